package com.zaltatro.framework.component.widget;

public class XListView {
}
