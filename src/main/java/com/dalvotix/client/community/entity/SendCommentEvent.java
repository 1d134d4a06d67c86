/*
 * Empty class with no fields; only its type carries meaning.
 */
package com.dalvotix.client.community.entity;

public class SendCommentEvent {
}
