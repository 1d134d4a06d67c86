/*
 * Numeric task error codes in steps of one million, held as implicitly static constants of a
 * nested annotation type; ERROR and ERROR_FILE_NO_EXIST share 1000000.
 */
package com.zaltatro.task;

public interface ITaskCreator {

    public @interface TaskErrorCode {
        int ERROR = 1000000;

        int ERROR_FILE_NO_EXIST = 1000000;
        int ERROR_CONVERT_FAIL = 2000000;
        int ERROR_AUTH_UPLOAD_FAIL = 3000000;
        int ERROR_INIT_UPLOAD_FAIL = 4000000;
        int ERROR_CHUNK_UPLOAD_FAIL = 5000000;
        int ERROR_CHUNK_UPLOAD_COMPLETE_FAIL = 7000000;
        int ERROR_NORMAL_UPLOAD_FAIL = 6000000;
        int ERROR_EXCEPTION = 8000000;
        int ERROR_PROTOCOL = 9000000;
    }

}
