// Stand-in for the Sina Weibo SDK (not served; sign-in/share service): only the members this project calls.
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
}
