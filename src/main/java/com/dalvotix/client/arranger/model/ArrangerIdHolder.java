/*
 * Wraps one int resource id in a public, mutable field.
 */
package com.dalvotix.client.arranger.model;

public class ArrangerIdHolder {

    public int resId;

    public ArrangerIdHolder(int resId){
        this.resId = resId;
    }
}
