/*
 * Defines the three operations every upload engine must provide.
 */
package com.zaltatro.upload.model;

public interface UploadActions {
    void start(BaseUpload upload);

    void remove(BaseUpload upload);

    void cancel(BaseUpload upload);
}
