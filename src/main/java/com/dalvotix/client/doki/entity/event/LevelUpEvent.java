/*
 * Holds one DokiSignStatus as an event payload; the constructor sets it, and the getter and setter
 * read and replace it.
 */
package com.dalvotix.client.doki.entity.event;

import com.dalvotix.client.doki.entity.DokiSignStatus;

public class LevelUpEvent {

    private DokiSignStatus dokiSignStatus;

    public LevelUpEvent(DokiSignStatus dokiSignStatus) {
        this.dokiSignStatus = dokiSignStatus;
    }

    public DokiSignStatus getDokiSignStatus() {
        return dokiSignStatus;
    }

    public void setDokiSignStatus(DokiSignStatus dokiSignStatus) {
        this.dokiSignStatus = dokiSignStatus;
    }
}
