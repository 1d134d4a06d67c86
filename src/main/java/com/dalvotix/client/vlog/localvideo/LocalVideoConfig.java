package com.dalvotix.client.vlog.localvideo;

/**
 * Static thumbnail size that LocalVideoAdapter divides by five; it stays 0 until some code assigns
 * it.
 */
public class LocalVideoConfig {
    public static int thumbnailSize;
}
