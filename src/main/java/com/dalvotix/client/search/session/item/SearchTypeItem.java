/*
 * Records the search that opens a session. applyTo writes the keyword, tab and type into the
 * session state, and the type is also reported under the inputtype key. An empty or null tab is
 * replaced by "全部", one of the four tabs that SearchSessionManager accepts when it ends a session.
 */
package com.dalvotix.client.search.session.item;

import android.text.TextUtils;

import com.dalvotix.client.search.session.SearchSession;
import com.dalvotix.client.search.session.SearchTrackItem;

/**
 * 由于搜索触发而新开session的搜索项目
 */
public class SearchTypeItem implements SearchTrackItem {
    private String keyword;
    private String tab;
    private String type = "1";

    public SearchTypeItem(String type, String keyword, String tab) {
        this.type = type;
        this.keyword = keyword;
        this.tab = TextUtils.isEmpty(tab) ? "全部" : tab;

    }

    @Override
    public String getKey() {
        return "inputtype";
    }

    @Override
    public String getValue() {
        return type;
    }

    @Override
    public String getDescription() {
        return "进行了一次搜索,类型为:" + type;
    }

    @Override
    public void applyTo(SearchSession session) {
        //构建SearchState
        session.getState().setInputString(keyword);
        session.getState().setTab(tab);
        session.getState().setType(type);
    }

    @Override
    public boolean isValid() {
        return true;
    }
}
