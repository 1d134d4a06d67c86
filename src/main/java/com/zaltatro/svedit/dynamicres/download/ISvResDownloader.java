/*
 * Holds the download state codes, from NONE (0) to MOCK_WAITING (6), as int constants in a nested
 * annotation.
 */
package com.zaltatro.svedit.dynamicres.download;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface ISvResDownloader<T> {
    /**
     * With SOURCE retention the annotation is dropped at compile time; only its constant values
     * are used.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface State {
        int NONE = 0;
        int WAITING = 1;
        int DOWNLOADING = 2;
        int STOP = 3;
        int FAILED = 4;
        int SUCCEEDED = 5;
        int MOCK_WAITING = 6;
    }

}
