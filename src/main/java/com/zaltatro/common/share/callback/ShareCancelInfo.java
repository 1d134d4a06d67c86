package com.zaltatro.common.share.callback;

public class ShareCancelInfo {
}
