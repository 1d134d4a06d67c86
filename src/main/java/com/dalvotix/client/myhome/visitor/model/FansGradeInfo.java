package com.dalvotix.client.myhome.visitor.model;

import com.dalvotix.client.doki.entity.FansGradeEntity;

/**
 * Holds a rank together with a fan grade entity. Both are set only in the constructor and read
 * through getters, because there are no setters.
 */
public class FansGradeInfo {

    private int rank;
    private FansGradeEntity fansGrade;

    public int getRank() {
        return rank;
    }

    public FansGradeEntity getFansGrade() {
        return fansGrade;
    }

    public FansGradeInfo(int rank, FansGradeEntity fansGrade) {
        this.rank = rank;
        this.fansGrade = fansGrade;
    }
}
