package com.dalvotix.client.videorecord.core;

/**
 * Shoot-together upload state shared with the home screen: while suppressed is true the home
 * screen shows no dialog for an upload result.
 */
public class VideoInfo {
    public static boolean suppressed;
}
