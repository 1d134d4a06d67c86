package com.dalvotix.client.farm.view;

/**
 * Loads a URL (or a javascript: call) into a page; what SingJsInterface uses to answer the page
 * when it has no WebView of its own.
 */
public interface UrlLoader {
    void loadUrl2(String url);
}
