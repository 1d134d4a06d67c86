/*
 * Holds four string-to-string maps, for type, area, genre and extra values, behind plain getters
 * and setters. Each setter stores the map reference it is given, and each getter returns that same
 * reference, so changes made through either are visible to the other. A field stays null until its
 * setter is called.
 */
package com.dalvotix.client.inducted.entity;

import java.util.Map;

public class InductedFilterMaps {

    private Map<String,String> typeMap;
    private Map<String,String> areaMap;
    private Map<String,String> genreMap;
    private Map<String,String> extraMap;

    public Map<String, String> getTypeMap() {
        return typeMap;
    }

    public void setTypeMap(Map<String, String> typeMap) {
        this.typeMap = typeMap;
    }

    public Map<String, String> getAreaMap() {
        return areaMap;
    }

    public void setAreaMap(Map<String, String> areaMap) {
        this.areaMap = areaMap;
    }

    public Map<String, String> getGenreMap() {
        return genreMap;
    }

    public void setGenreMap(Map<String, String> genreMap) {
        this.genreMap = genreMap;
    }

    public Map<String, String> getExtraMap() {
        return extraMap;
    }

    public void setExtraMap(Map<String, String> extraMap) {
        this.extraMap = extraMap;
    }
}
