// Stand-in for the OPPO ColorOS push SDK (not served; push service): only the members this project calls.
package com.coloros.mcssdk.mode;

public class SubscribeResult {
    private String content;

    public String getContent() {
        return content;
    }
}
