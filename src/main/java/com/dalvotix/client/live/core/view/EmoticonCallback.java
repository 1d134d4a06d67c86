package com.dalvotix.client.live.core.view;

import com.dalvotix.client.live.entity.Emoticon;

/**
 * Told which cell of an emoticon grid page was tapped, and its emoticon.
 */
public interface EmoticonCallback {
    void callback(int position, Emoticon emoticon);
}
