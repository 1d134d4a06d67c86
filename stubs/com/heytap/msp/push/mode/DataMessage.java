// Stand-in for the OPPO HeyTap push SDK (not served; push service): only the members this project calls.
package com.heytap.msp.push.mode;

public class DataMessage {
    private String content;

    public String getContent() {
        return content;
    }
}
