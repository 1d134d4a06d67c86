/*
 * Base for types that keep a reference to one upload.
 */
package com.zaltatro.upload.model;

public abstract class UploadHolder {
    protected BaseUpload upload;

    public UploadHolder(BaseUpload upload) {
        this.upload = upload;
    }
}
