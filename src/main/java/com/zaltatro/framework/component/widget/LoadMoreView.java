package com.zaltatro.framework.component.widget;

import android.content.Context;

/**
 * 列表末尾的“加载更多”视图（状态同 XListViewFooter：0 普通，1 松手加载，2 加载中）
 */
public class LoadMoreView extends XListViewFooter {

    public LoadMoreView(Context context) {
        super(context);
    }
}
