/*
 * Accepts the per-part event texts and returns an empty reply string.
 */
package com.zaltatro.bi;

import java.util.HashMap;

public class ServerUploader {
    public String sendEvents(HashMap<String, String> events) throws Exception {
		return "";
    }
}
