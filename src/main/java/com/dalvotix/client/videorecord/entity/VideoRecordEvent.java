/*
 * Wraps one MVEntity in a public field, set by the only constructor.
 */
package com.dalvotix.client.videorecord.entity;

import com.dalvotix.client.mv.entity.MVEntity;

public class VideoRecordEvent {
    public MVEntity mvDetailEntity;

    public VideoRecordEvent(MVEntity mvDetailEntity) {
        this.mvDetailEntity = mvDetailEntity;
    }
}
