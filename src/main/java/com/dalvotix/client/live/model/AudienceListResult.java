package com.dalvotix.client.live.model;

import com.dalvotix.client.live.entity.AudienceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The audience of one room, as MessageParser.parseAudienceList reads it.
 */
public class AudienceListResult {
    public List<AudienceInfo> users = new ArrayList<AudienceInfo>();

    public List<AudienceInfo> getUsers() {
        return users;
    }
}
