/*
 * Plain holder pairing an index with a name and description; all fields are public and mutable.
 */
package com.dalvotix.client.mv.model;

public class MvRecord {
    public String description;
    public String name;
    public int index;

    public MvRecord(int index, String name, String description) {
        this.index = index;
        this.description = description;
        this.name = name;
    }
}
