/*
 * Records a tab switch. applyTo overwrites the session's tab, and that tab decides whether
 * SearchSessionManager posts an event when the session ends. An empty or null tab becomes "全部".
 * isValid is false, so the "unDefined" key never enters the report map.
 */
package com.dalvotix.client.search.session.item;

import android.text.TextUtils;

import com.dalvotix.client.search.session.SearchSession;
import com.dalvotix.client.search.session.SearchTrackItem;

/**
 * 切换tab的项目
 */
public class TabSwitchItem implements SearchTrackItem {
    private String tab;

    public TabSwitchItem(String tab) {
        this.tab = TextUtils.isEmpty(tab) ? "全部" : tab;
    }

    @Override
    public String getKey() {
        return "unDefined";
    }

    @Override
    public String getValue() {
        return tab;
    }

    @Override
    public String getDescription() {
        return "切换搜索tab至:" + tab;
    }

    @Override
    public void applyTo(SearchSession session) {
        session.getState().setTab(tab);
    }


    @Override
    public boolean isValid() {
        return false;
    }
}
