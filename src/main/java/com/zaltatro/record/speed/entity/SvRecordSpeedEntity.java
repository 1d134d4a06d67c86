/*
 * Plain holder for one speed option: its list position, display label and speed code.
 */
package com.zaltatro.record.speed.entity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SvRecordSpeedEntity {
    public int position;
    public String label;
    public @SvRecordSpeed int speedType;

    public SvRecordSpeedEntity(int position,int speed,String label) {
        this.position = position;
        this.label = label;
        this.speedType = speed;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface SvRecordSpeed{
        int SPEED_QUARTER = 4;
        int SPEED_FOUR_TIMES = 0x01;
        int SPEED_DOUBLE = 2;
        int SPEED_HALF = 3;
        int SPEED_NORMAL = 0;
    }
}
