/*
 * Wraps a LeadEntity with a selected flag, which stays false when the one-argument constructor is
 * used.
 */
package com.dalvotix.client.myhome.event;

import com.dalvotix.client.myhome.visitor.entity.LeadEntity;

public class LeadEvent {
    public boolean selected;
    public LeadEntity lead;

    public LeadEvent(LeadEntity lead) {
        this.lead = lead;
    }

    public LeadEvent(LeadEntity lead, boolean selected) {
        this.lead = lead;
        this.selected = selected;
    }
}
