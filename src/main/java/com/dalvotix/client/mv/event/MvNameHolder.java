/*
 * Wraps a single public, mutable name string given at construction.
 */
package com.dalvotix.client.mv.event;

public class MvNameHolder {
    public String name;
    public MvNameHolder(String s){
        this.name=s;
    }
}
