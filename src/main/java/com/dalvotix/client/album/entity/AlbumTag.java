/*
 * Pairs a string key with a count, set only through the constructor.
 */
package com.dalvotix.client.album.entity;

public class AlbumTag {
    private String key;
    private int count;

    public AlbumTag(){}
    public AlbumTag(String key,int count)
    {
        this.key=key;
        this.count=count;
    }
}
