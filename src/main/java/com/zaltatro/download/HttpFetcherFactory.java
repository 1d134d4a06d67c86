/*
 * Creates a new HttpFetcher on each call, with or without the proxy.
 */
package com.zaltatro.download;

/**
 * HTTP/1.1协议单线程默认下载器工厂类
 *
 */
public class HttpFetcherFactory {
    public static Fetcher createFetcher(boolean useProxy) {
        return new HttpFetcher(useProxy);
    }
}
