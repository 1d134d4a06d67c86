/*
 * Subclass of BaseLogic that adds nothing beyond handing the request tag and callback to the
 * superclass constructor.
 */
package com.dalvotix.client.localmusic.lyric;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.BaseLogic.LogicCallback;

public class LocalMusicScanTask extends BaseLogic {
    public LocalMusicScanTask(String requestTag, LogicCallback caller) {
        super(requestTag, caller);
    }
}
