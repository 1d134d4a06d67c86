package com.dalvotix.client.localmusic.service;

import com.jalratia.wsing.base.BaseLogic;

/**
 * The logic of the folder picker of the local music scan; the folders are read by its adapter.
 */
public class ScanRequest extends BaseLogic {

    public ScanRequest(String tag, LogicCallback callback) {
        super(tag, callback);
    }
}
