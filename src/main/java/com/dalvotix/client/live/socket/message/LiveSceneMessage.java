package com.dalvotix.client.live.socket.message;

/**
 * The live show moved to another scene.
 */
public class LiveSceneMessage extends ContentMessage {
}
