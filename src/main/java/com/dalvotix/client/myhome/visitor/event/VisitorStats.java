/*
 * Pairs a label, empty by default, with an integer count.
 */
package com.dalvotix.client.myhome.visitor.event;

public class VisitorStats {

    public String label = "";
    public int count;
}
