package com.zaltatro.common.share.callback;

public interface ShareChannelCallback {
}
