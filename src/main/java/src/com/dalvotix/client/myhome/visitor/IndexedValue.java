/*
 * Holds one integer index alongside any object value in a single mutable pair.
 */
package com.dalvotix.client.myhome.visitor;

public class IndexedValue{
    public int index;
    public  Object value;
    public IndexedValue(int index, Object value) {
        this.index = index;
        this.value = value;
    }
}
