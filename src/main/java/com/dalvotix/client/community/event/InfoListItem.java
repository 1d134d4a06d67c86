/*
 * Pairs an info-list detail entity with its position, and both public fields can be reassigned.
 */
package com.dalvotix.client.community.event;

import com.dalvotix.client.community.entity.CmyInfoListDetailEntity;

public class InfoListItem {
    public CmyInfoListDetailEntity info;
    public int position;

    public InfoListItem(CmyInfoListDetailEntity info, int position) {
        this.position = position;
        this.info = info;
    }
}
