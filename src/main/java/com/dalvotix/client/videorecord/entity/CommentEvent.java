/*
 * Subclass of CommentEvent2 adding no members, so it behaves exactly like its parent.
 */
package com.dalvotix.client.videorecord.entity;

import com.dalvotix.client.musicbox.event.CommentEvent2;

public class CommentEvent extends CommentEvent2 {
}
