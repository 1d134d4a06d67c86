/*
 * Adds nothing to MVDetailEntity and gives the same MV fields a second type name.
 */
package com.dalvotix.client.mv.entity;

public class MVEntity extends MVDetailEntity {
}
