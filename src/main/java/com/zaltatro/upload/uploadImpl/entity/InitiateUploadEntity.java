package com.zaltatro.upload.uploadImpl.entity;

/**
 * Server answer to starting a chunked upload: the upload id and the host that takes the chunks.
 */
public class InitiateUploadEntity {

    public Data data;

    public static class Data {
        public String upload_id;
        public String external_host;
    }
}
