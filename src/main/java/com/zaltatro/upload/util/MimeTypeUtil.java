/*
 * Guesses a MIME type from the file name's extension using the JDK's file name map.
 */
package com.zaltatro.upload.util;

import java.net.URLConnection;

public class MimeTypeUtil {
    public static String getMimeType(String path) {
        String type = null;
        try {
            type = URLConnection.getFileNameMap().getContentTypeFor(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null when the extension is unknown or the lookup throws.
        return type;
    }
}
