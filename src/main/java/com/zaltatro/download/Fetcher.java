/*
 * Declares how a downloader reads a URL: whole, from a start offset, or over a start–end range,
 * reporting errors to a DownloadErrorCode; it also queries length and closes.
 */
package com.zaltatro.download;

import java.io.IOException;

/**
 * 下载器取数据的接口，HttpFetcher 是基于 HTTP/1.1 的实现
 */
public interface Fetcher {
    HttpResponse fetch(String resUrl, DownloadErrorCode listener) throws IOException;

    HttpResponse fetchFrom(String resUrl, long start, DownloadErrorCode listener) throws IOException;

    HttpResponse fetchRange(String resUrl, long start, long end, DownloadErrorCode listener) throws IOException;

    long getContentLength(String resUrl) throws IOException;

    void close() throws Exception;
}
