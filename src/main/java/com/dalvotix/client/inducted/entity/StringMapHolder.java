/*
 * Holds four separate string-to-string maps behind plain getters and setters, with no required
 * call order and nothing linking one map to another.
 */
package com.dalvotix.client.inducted.entity;

import java.util.Map;

public class StringMapHolder {
    /**
     * All four fields start null and stay null until their setter runs, so each getter can return
     * null.
     */
    private Map<String,String> firstMap;
    private Map<String,String> secondMap;
    private Map<String,String> thirdMap;
    private Map<String,String> fourthMap;

    public Map<String, String> getFirstMap() {
        return firstMap;
    }

    /**
     * Each setter stores the caller's map reference without copying it, so later changes made
     * through either reference show up through the matching getter.
     */
    public void setFirstMap(Map<String, String> firstMap) {
        this.firstMap = firstMap;
    }

    public Map<String, String> getSecondMap() {
        return secondMap;
    }

    public void setSecondMap(Map<String, String> secondMap) {
        this.secondMap = secondMap;
    }

    public Map<String, String> getThirdMap() {
        return thirdMap;
    }

    public void setThirdMap(Map<String, String> thirdMap) {
        this.thirdMap = thirdMap;
    }

    public Map<String, String> getFourthMap() {
        return fourthMap;
    }

    public void setFourthMap(Map<String, String> fourthMap) {
        this.fourthMap = fourthMap;
    }
}
