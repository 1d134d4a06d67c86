package com.dalvotix.client;

/**
 * The page a follow action was started from (for example "歌曲播放页"), set just before the follow
 * request is sent.
 */
public class FollowSource {
    private static String source;

    public static void setSource(String source) {
        FollowSource.source = source;
    }
}
