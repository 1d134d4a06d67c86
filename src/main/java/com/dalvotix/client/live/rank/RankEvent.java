/*
 * EventBus event that DankuRankHelper posts with type 1.
 */
package com.dalvotix.client.live.rank;

public class RankEvent {
    public int type;
    public RankEvent(int type){
        this.type = type;
    }
}
