/*
 * Mutable holder for two string fields with plain getters and setters; both fields stay null until
 * set.
 */
package com.syririo.scan.model;

public class AcademyBeanS {
    private String acaIdx;
    private String acaName;

    public String getAcaIdx() {
        return acaIdx;
    }

    public void setAcaIdx(String acaIdx) {
        this.acaIdx = acaIdx;
    }

    public String getAcaName() {
        return acaName;
    }

    public void setAcaName(String acaName) {
        this.acaName = acaName;
    }
}
