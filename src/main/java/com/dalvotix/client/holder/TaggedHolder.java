/*
 * A mutable box pairing a value, null until setValue, with an int kind fixed by the constructor.
 */
package com.dalvotix.client.holder;

public class TaggedHolder<T> {
    private T value;
    private int kind;

    public TaggedHolder(int kind) {
        this.kind = kind;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }

    public int getKind() {
        return kind;
    }
}
