/*
 * Adds nothing to BaseLogic; the constructor passes tag and callback straight through.
 */
package com.dalvotix.client.channal.subscribe;

import com.jalratia.wsing.base.BaseLogic;

public class ChannelBaseTask extends BaseLogic {
    public ChannelBaseTask(String tag, LogicCallback logicCallback) {
        super(tag, logicCallback);
    }
}
