package com.zaltatro.framework.component.widget;

public interface XListViewListener {
}
