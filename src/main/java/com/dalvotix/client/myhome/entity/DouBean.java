/*
 * Holds two public double amounts whose getters report NaN as 0, while the setters store any value
 * unchanged and direct field reads still see NaN.
 */
package com.dalvotix.client.myhome.entity;

import java.io.Serializable;

public class DouBean implements Serializable {
    public double jindou;
    public double doudou;

    public double getJindou() {
        if(Double.isNaN(jindou)){
            return 0;
        }
        return jindou;
    }

    public void setJindou(double jindou) {
        this.jindou = jindou;
    }

    public double getDoudou() {
        if(Double.isNaN(doudou)){
            return 0;
        }
        return doudou;
    }

    public void setDoudou(double doudou) {
        this.doudou = doudou;
    }
}
