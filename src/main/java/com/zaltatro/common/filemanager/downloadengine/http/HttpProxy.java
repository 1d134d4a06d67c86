package com.zaltatro.common.filemanager.downloadengine.http;

import org.apache.http.Header;
import org.apache.http.HttpHost;

/**
 * Proxy settings for the download engine's HTTP requests.
 */
public final class HttpProxy {

    private HttpProxy() {
    }

    /** Gives the proxy host and extra headers for a request URL. */
    public interface ProxyHeaderProvider {
        HttpHost getProxyHost(String url);

        Header[] getHeaders(String url);
    }
}
