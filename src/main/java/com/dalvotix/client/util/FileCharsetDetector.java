/*
 * Detects a file's character encoding with the Mozilla chardet nsDetector. The file is streamed
 * through the detector in 1 KB chunks, and the detector's observer records a definite charset in
 * the shared fields. When none is reported, the first probable charset is used instead. A lazily
 * created single instance holds these result fields, and each call resets them first.
 */
package com.dalvotix.client.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.mozilla.intl.chardet.nsDetector;
import org.mozilla.intl.chardet.nsICharsetDetectionObserver;

/**
 * 获取文件编码
 */
public class FileCharsetDetector {
    private static FileCharsetDetector instance;

    protected boolean found = false;
    protected String encoding = null;

    private FileCharsetDetector() {
    }


    public static FileCharsetDetector getInstance() {
        if (instance == null) {
            instance = new FileCharsetDetector();
        }
        return instance;
    }

    /**
     * 获取文件编码
     */
    public String getFileIncode(File file, nsDetector detector) throws IOException {
        // The fields belong to the shared instance, so results from an earlier file must be
        // cleared.
        found = false;
        encoding = null;

        detector.Init(new nsICharsetDetectionObserver() {
            @Override
            public void Notify(String charset) {
                found = true;
                encoding = charset;
            }
        });

        BufferedInputStream imp = new BufferedInputStream(new FileInputStream(file));

        byte[] buf = new byte[1024];
        boolean done = false;
        boolean isAscii = true;
        int lengthOfBytesRead;

        while ((lengthOfBytesRead = imp.read(buf, 0, buf.length)) != -1) {
            // Once a chunk is non-ASCII, later chunks skip the ASCII check; chunks go to DoIt only
            // from then on and stop once DoIt returns true. Earlier all-ASCII chunks are never
            // passed to DoIt.
            if (isAscii) isAscii = detector.isAscii(buf, lengthOfBytesRead);

            if (!isAscii && !done) done = detector.DoIt(buf, lengthOfBytesRead, false);
        }
        detector.DataEnd();

        // An all-ASCII file, including an empty one where read returns -1 at once, reports ASCII
        // whatever the observer said.
        if (isAscii) {
            encoding = "ASCII";
            found = true;
        }

        if (!found) {
            // If nothing was found and there is no probable charset, null is returned.
            String[] prob = detector.getProbableCharsets();
            if (prob.length > 0) {
                encoding = prob[0];
            }
        }

        imp.close();
        return encoding;
    }

}
