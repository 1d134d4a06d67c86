/*
 * Holds an integer code paired with any payload object, both publicly mutable.
 */
package com.dalvotix.client.myhome.visitor;

public class IndexedValue {
    public int code;
    public Object payload;
    public IndexedValue(int code,Object obj){
        this.code=code;
        this.payload=obj;
    }
}
