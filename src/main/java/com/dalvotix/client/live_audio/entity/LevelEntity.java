/*
 * Holds a base URL and four string-to-string maps named fan, prop_fan, singer and guard. Each map
 * starts empty, so its getter returns a non-null map until a setter replaces it. Getters hand out
 * the live map, so a caller's edits change this object.
 */
package com.dalvotix.client.live_audio.entity;

import java.util.HashMap;
import java.util.Map;

public class LevelEntity {
    String baseUrl;
    Map<String,String> fan=new HashMap<>();
    Map<String,String> prop_fan=new HashMap<>();
    Map<String,String> singer=new HashMap<>();
    Map<String,String> guard=new HashMap<>();

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public Map<String, String> getFan() {
        return fan;
    }

    /**
     * Each setter swaps the whole map reference and does not merge entries into the existing map.
     */
    public void setFan(Map<String, String> fan) {
        this.fan = fan;
    }

    public Map<String, String> getProp_fan() {
        return prop_fan;
    }

    public void setProp_fan(Map<String, String> prop_fan) {
        this.prop_fan = prop_fan;
    }

    public Map<String, String> getSinger() {
        return singer;
    }

    public void setSinger(Map<String, String> singer) {
        this.singer = singer;
    }

    public Map<String, String> getGuard() {
        return guard;
    }

    public void setGuard(Map<String, String> guard) {
        this.guard = guard;
    }
}
