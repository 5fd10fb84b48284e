package com.syririo.scan.model;

/**
 * One row of an academy's class list: a unit within a class. A class with three units arrives as
 * three rows sharing classIdx. Two beans are equal when their classIdx strings are equal, so a
 * HashSet of the rows keeps one entry per class.
 */
public class AcademyClassAllBeanS {
    private String acaClassIdx;
    private String classIdx;
    private String className;
    private String unitIdx;
    private String unitName;

    public String getAcaClassIdx() {
        return acaClassIdx;
    }

    public void setAcaClassIdx(String acaClassIdx) {
        this.acaClassIdx = acaClassIdx;
    }

    public String getClassIdx() {
        return classIdx;
    }

    public void setClassIdx(String classIdx) {
        this.classIdx = classIdx;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getUnitIdx() {
        return unitIdx;
    }

    public void setUnitIdx(String unitIdx) {
        this.unitIdx = unitIdx;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    /**
     * Compares classIdx only; the other four fields are ignored. Two null classIdx values are
     * equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        AcademyClassAllBeanS that = (AcademyClassAllBeanS) o;
        return classIdx != null ? classIdx.equals(that.classIdx) : that.classIdx == null;
    }

    @Override
    public int hashCode() {
        return classIdx != null ? classIdx.hashCode() : 0;
    }
}
