package com.zaltatro.upload.uploadImpl.entity;

/**
 * Server answer to the upload authorisation request: data is the authorisation string, msg the
 * server's message when there is none.
 */
public class UploadAuthEntity {

    public String data;
    public String msg;
}
