/*
 * Mutable holder for the subscriber identity and data-state text of up to two SIM slots, plus a
 * dual-SIM flag. The strings start null and the flag false until the setters are called.
 */
package com.zaltatro.common.dfid.utils;

public class ImsiInfo {
    private String imsi0;
    private String dataState0;
    private String imsi1;
    private String dataState1;
    private boolean doubleSim; // 是否双卡

    public String getImsi0() {
        return imsi0;
    }
    public void setImsi0(String imsi0) {
        this.imsi0 = imsi0;
    }

    public String getImsi1() {
        return imsi1;
    }
    public void setImsi1(String imsi1) {
        this.imsi1 = imsi1;
    }

    public String getDataState0() {
        return dataState0;
    }
    public void setDataState0(String dataState0) {
        this.dataState0 = dataState0;
    }

    public String getDataState1() {
        return dataState1;
    }
    public void setDataState1(String dataState1) {
        this.dataState1 = dataState1;
    }

    public boolean isDoubleSim() {
        return doubleSim;
    }
    public void setDoubleSim(boolean doubleSim) {
        this.doubleSim = doubleSim;
    }

    /**
     * Labels here differ from the field names (dataState_0, isDoubleSim), and unset strings print
     * as null inside the quotes.
     */
    @Override
    public String toString() {
        return "IMSIInfo{" +
                "imsi0='" + imsi0 + '\'' +
                ", imsi1='" + imsi1 + '\'' +
                ", dataState_0='" + dataState0 + '\'' +
                ", dataState_1='" + dataState1 + '\'' +
                ", isDoubleSim=" + doubleSim+
                '}';
    }
}
