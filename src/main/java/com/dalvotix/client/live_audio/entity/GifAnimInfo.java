/*
 * Pairs a GIF url with a loop count. Two instances are equal when their urls match, whatever their
 * loop counts.
 */
package com.dalvotix.client.live_audio.entity;

public class GifAnimInfo{
    public String url;
    public int loopCount;

    @Override
    public boolean equals(Object obj) {
        if(obj instanceof GifAnimInfo){
            return ((GifAnimInfo) obj).url.equals(url);
        }
        return super.equals(obj);
    }
}
