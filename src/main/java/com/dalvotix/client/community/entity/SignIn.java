package com.dalvotix.client.community.entity;

/**
 * The signed-in user's check-in state in a circle: is_sign 1 when checked in today, and the number
 * of days checked in.
 */
public class SignIn implements java.io.Serializable {
    private int is_sign;
    private int days;

    public int getIs_sign() {
        return is_sign;
    }

    public void setIs_sign(int is_sign) {
        this.is_sign = is_sign;
    }

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }
}
