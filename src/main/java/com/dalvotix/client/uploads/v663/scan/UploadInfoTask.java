/*
 * Fetches all upload records from an UploadManager on a new thread, either at once or after a
 * delay, and reports them through logicCallback. It sends code 1 with an empty string when there
 * are no records and code 2 with the list otherwise.
 */
package com.dalvotix.client.uploads.v663.scan;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.BaseLogic.LogicCallback;
import com.jalratia.wsing.base.LogicResult;
import com.zaltatro.framework.upload.provider.UploadInfo;
import com.zaltatro.framework.upload.provider.UploadManager;

import java.util.ArrayList;

/**
 * 获取上传列表
 *
 */

public class UploadInfoTask extends BaseLogic {
    public UploadInfoTask(String key, LogicCallback callback) {
        super(key, callback);
    }

    public void loadUploadInfos(final UploadManager uploadManager) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<UploadInfo> uploadInfos = uploadManager.getAllUploadInfos();
                // A null list and an empty list are treated alike.
                if (uploadInfos == null || uploadInfos.isEmpty()) {
                    logicCallback("", 1);
                } else {
                    LogicResult result = new LogicResult();
                    result.setReturnObject(uploadInfos);
                    logicCallback(result, 2);
                }
            }
        }).start();
    }

    public void loadUploadInfosDelayed(final UploadManager uploadManager, final long delayMillis) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // An interrupt ends the wait early; the exception is printed and the load still
                // runs.
                try {
                    Thread.sleep(delayMillis);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                ArrayList<UploadInfo> uploadInfos = uploadManager.getAllUploadInfos();
                if (uploadInfos == null || uploadInfos.isEmpty()) {
                    logicCallback("", 1);
                } else {
                    LogicResult result = new LogicResult();
                    result.setReturnObject(uploadInfos);
                    logicCallback(result, 2);
                }
            }
        }).start();

    }

}
