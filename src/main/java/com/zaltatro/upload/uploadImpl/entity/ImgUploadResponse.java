package com.zaltatro.upload.uploadImpl.entity;

/**
 * Server answer to a one-request image upload: error_code 0 is success, and data names the
 * stored file.
 */
public class ImgUploadResponse {

    private int error_code;
    private Data data;

    public int getError_code() {
        return error_code;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private String xbssfilename;

        public String getXbssfilename() {
            return xbssfilename;
        }
    }
}
