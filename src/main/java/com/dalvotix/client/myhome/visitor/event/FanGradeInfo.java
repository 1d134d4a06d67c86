/*
 * A read-only pair of a numeric level and a grade entity, both fixed by the constructor, since the
 * class has no setters.
 */
package com.dalvotix.client.myhome.visitor.event;

import com.dalvotix.client.doki.entity.FansGradeEntity;

/**
 * 粉丝的等级和积分
 */
public class FanGradeInfo {
    private int level;
    private FansGradeEntity grade;

    public int getLevel() {
        return level;
    }

    public FansGradeEntity getGrade() {
        return grade;
    }

    public FanGradeInfo(int level, FansGradeEntity grade) {
        this.level = level;
        this.grade = grade;
    }
}
