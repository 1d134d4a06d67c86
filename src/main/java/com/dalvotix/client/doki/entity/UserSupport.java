/*
 * Holds three plain values, an int ID and the Strings NN and I, and is Serializable so it can go
 * through Java serialization.
 */
package com.dalvotix.client.doki.entity;

import java.io.Serializable;

public class UserSupport implements Serializable {
    private int ID;
    private String NN;
    private String I;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getNN() {
        return NN;
    }

    public void setNN(String NN) {
        this.NN = NN;
    }

    public String getI() {
        return I;
    }

    public void setI(String I) {
        this.I = I;
    }
}
