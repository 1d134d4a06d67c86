package com.zaltatro.upload.uploadImpl.entity;

/**
 * Server answer to the call that completes a chunked upload: error_code 0 is success, and data
 * names the stored file and its hash.
 */
public class UploadCompleteResponse {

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
        private String xbsshash;

        public String getXbssfilename() {
            return xbssfilename;
        }

        public String getXbsshash() {
            return xbsshash;
        }
    }
}
