/*
 * Serializable bean holding a member's fields with plain getters and setters and no logic.
 */
package com.dalvotix.client.model;

import java.io.Serializable;

public class CertainMember implements Serializable {

    /**
     * Serialized instances are matched against this fixed value rather than a UID computed from
     * the class shape.
     */
    private static final long serialVersionUID = 1L;

    private String NN;
    private int ID;
    private String I;
    private long ycrq;
    private long fcrq;
    private int bigV;

    public int getBigV() {
        return bigV;
    }

    public void setBigV(int bigV) {
        this.bigV = bigV;
    }

    public String getNN() {
        return NN;
    }

    public void setNN(String nN) {
        NN = nN;
    }

    public int getID() {
        return ID;
    }

    public void setID(int iD) {
        ID = iD;
    }

    public String getI() {
        return I;
    }

    public void setI(String i) {
        I = i;
    }

    public long getYcrq() {
        return ycrq;
    }

    public void setYcrq(long ycrq) {
        this.ycrq = ycrq;
    }

    public long getFcrq() {
        return fcrq;
    }

    public void setFcrq(long fcrq) {
        this.fcrq = fcrq;
    }

}
