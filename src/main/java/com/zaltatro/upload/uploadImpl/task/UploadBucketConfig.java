/*
 * Video and image bucket names, read from SvUploadConfig once, when the interface is first
 * initialized.
 */
package com.zaltatro.upload.uploadImpl.task;

import com.zaltatro.api.upload.SvUploadConfig;

public interface UploadBucketConfig {

    String videoBucket = SvUploadConfig.getInstance().getUploadVideoBucket();
    String imgBucket = SvUploadConfig.getInstance().getUploadImgBucket();
}
