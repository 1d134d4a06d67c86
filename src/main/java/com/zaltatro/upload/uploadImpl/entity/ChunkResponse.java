package com.zaltatro.upload.uploadImpl.entity;

/**
 * Server answer to a chunk upload or a chunk query: status 1 is success; data names the part
 * the server holds and the length received so far.
 */
public class ChunkResponse {

    public int status;
    public int error_code;
    public Data data;

    public static class Data {
        public int partnumber;
        public long total_length;
    }
}
