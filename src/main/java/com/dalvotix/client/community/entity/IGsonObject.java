package com.dalvotix.client.community.entity;

/**
 * Implementers return a Class object through getGsonClass, the only member declared.
 */
public interface IGsonObject {
    /**
     * 获取对象的Class对象
     */
    Class getGsonClass();
}
