package com.syririo.scan.model;

/**
 * One week choice: weekNum is the value sent, for example "1", and weekName the label shown,
 * for example "1 Week". Both stay null until set.
 */
public class WeekBeanS {
    private String weekNum;
    private String weekName;

    public String getWeekNum() {
        return weekNum;
    }

    public void setWeekNum(String weekNum) {
        this.weekNum = weekNum;
    }

    public String getWeekName() {
        return weekName;
    }

    public void setWeekName(String weekName) {
        this.weekName = weekName;
    }
}
