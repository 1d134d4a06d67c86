package com.dalvotix.client.leaders.entity;

/**
 * A guide (新手引导) step event posted on the EventBus: the guide's name (e.g. "NAME_MUSICIAN"),
 * the step's lead id and what happened to it (action).
 */
public class LeaderEntity {

    private String name;
    private int leadId;
    private int action;

    public LeaderEntity(String name, int leadId, int action) {
        this.name = name;
        this.leadId = leadId;
        this.action = action;
    }

    public String getName() {
        return name;
    }

    public int getLeadId() {
        return leadId;
    }

    public int getAction() {
        return action;
    }
}
