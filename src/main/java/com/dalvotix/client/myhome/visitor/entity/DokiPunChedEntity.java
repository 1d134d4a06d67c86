/*
 * Two string fields, need and y_num, each with a getter and setter; both stay null until set.
 */
package com.dalvotix.client.myhome.visitor.entity;

public class DokiPunChedEntity {
    private String need;
    private String y_num;

    public String getNeed() {
        return need;
    }

    public void setNeed(String need) {
        this.need = need;
    }

    public String getY_num() {
        return y_num;
    }

    public void setY_num(String y_num) {
        this.y_num = y_num;
    }
}
