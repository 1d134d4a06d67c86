/*
 * Describes one rank list's settings: id, name, rule text, cycle and its start and end times, and
 * two int flags. Configurations are ordered by their sort field through compareTo.
 */
package com.dalvotix.client.doki.entity;

import java.io.Serializable;

public class RankConfig implements Serializable, Comparable {

    private int id;
    private String name;
    private String simple_rule;
    private int sort;
    private String cycle;
    /**
     * Start and end times are kept as the Strings received, with no parsing or range check here.
     */
    private String cy_starttime;
    private String cy_endtime;
    private int history_ranklist;
    private int ranklist_type;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSimple_rule() {
        return simple_rule;
    }

    public void setSimple_rule(String simple_rule) {
        this.simple_rule = simple_rule;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public String getCycle() {
        return cycle;
    }

    public void setCycle(String cycle) {
        this.cycle = cycle;
    }

    public String getCy_starttime() {
        return cy_starttime;
    }

    public void setCy_starttime(String cy_starttime) {
        this.cy_starttime = cy_starttime;
    }

    public String getCy_endtime() {
        return cy_endtime;
    }

    public void setCy_endtime(String cy_endtime) {
        this.cy_endtime = cy_endtime;
    }

    public int getHistory_ranklist() {
        return history_ranklist;
    }

    public void setHistory_ranklist(int history_ranklist) {
        this.history_ranklist = history_ranklist;
    }

    public int getRanklist_type() {
        return ranklist_type;
    }

    public void setRanklist_type(int ranklist_type) {
        this.ranklist_type = ranklist_type;
    }

    /**
     * These are only constants: nothing in this class checks ranklist_type or any other field
     * against them.
     */
    public static final int RANK_CHEERING = 1; // 加油榜
    public static final int RANK_POTENTIAL = 2; // 潜力榜
    public static final int RANK_QUICK_UPS = 3; // 飙升榜
    public static final int RANK_HOTS = 4; // 人气榜

    @Override
    public int compareTo(Object another) {
        // A null argument or one that is not a RankConfig compares as equal (0), so compareTo
        // never throws here.
        if(another == null) return 0;
        if(another instanceof RankConfig){
            RankConfig rankConfig = (RankConfig)another;
            // Orders by sort ascending: sort 2 against 5 gives -3, so the 2 comes first. Equal
            // sort values give 0 and keep their relative order under a stable sort.
            return this.sort - rankConfig.getSort();
        }
        return 0;
    }

}
