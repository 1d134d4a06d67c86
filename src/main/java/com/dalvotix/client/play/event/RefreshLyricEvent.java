package com.dalvotix.client.play.event;

/**
 * Posted on the event bus when the lyrics on show should be read again (for example after the
 * lyric settings changed). It carries nothing.
 */
public class RefreshLyricEvent {
}
