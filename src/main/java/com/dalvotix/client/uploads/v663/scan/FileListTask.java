/*
 * Subclass of BaseLogic that only passes its key and callback to the parent constructor.
 */
package com.dalvotix.client.uploads.v663.scan;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.BaseLogic.LogicCallback;

public class FileListTask extends BaseLogic {
    public FileListTask(String key, LogicCallback callback) {
        super(key, callback);
    }
}
