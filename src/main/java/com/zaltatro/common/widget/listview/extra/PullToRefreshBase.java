package com.zaltatro.common.widget.listview.extra;

public class PullToRefreshBase {
}
