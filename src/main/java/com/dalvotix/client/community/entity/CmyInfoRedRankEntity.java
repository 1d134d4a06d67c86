/*
 * Serializable wrapper around one list of ranking entries; the setter stores the caller's list
 * itself rather than a copy.
 */
package com.dalvotix.client.community.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class CmyInfoRedRankEntity implements Serializable {
    private ArrayList<CommunityHotRankEntity> data_list;


    public ArrayList<CommunityHotRankEntity> getData_list() {
        return data_list;
    }

    public void setData_list(ArrayList<CommunityHotRankEntity> data_list) {
        this.data_list = data_list;
    }

}
