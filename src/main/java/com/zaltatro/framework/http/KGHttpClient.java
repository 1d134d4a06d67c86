package com.zaltatro.framework.http;

public class KGHttpClient {
}
