/*
 * Integer codes for a song's source: unknown, recommended, or DJLIST.
 */
package com.dalvotix.client.model;

public class SongSource {
    /** 未知 */
    public final static int UNKNOWN = 0;
    /** 推荐 */
    public final static int RECOMMENT = 1;
    public final static int DJLIST = 2;
}
