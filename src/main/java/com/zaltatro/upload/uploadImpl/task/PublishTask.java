/*
 * Base for the publish step: a subclass supplies getPublishCode(), and process() calls it up to
 * twice and succeeds as soon as it returns 0.
 */
package com.zaltatro.upload.uploadImpl.task;

import com.zaltatro.task.Task;

public abstract class PublishTask extends Task {

    public PublishTask() {
        super("PublishTask", 10);
    }

    protected abstract int getPublishCode();

    @Override
    public boolean process() {
        boolean publishSuccess = false;
        for (int count = 0; count <= 1; count++) {
            if (getPublishCode() == 0) {
                //发布作品接口成功
                publishSuccess = true;
            } else {
                //发布作品接口 失败
                publishSuccess = false;
            }
            if (publishSuccess) {
                break;
            }
        }
        return publishSuccess;
    }
}
