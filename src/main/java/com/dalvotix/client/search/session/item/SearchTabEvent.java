/*
 * Carries a finished SearchSession and the tab it ended on; SearchSessionManager posts it when a
 * session closes on one of four tabs.
 */
package com.dalvotix.client.search.session.item;

import com.dalvotix.client.search.session.SearchSession;

/**
 * 发出tab切换事件的东西，用于上下文判断
 */
public class SearchTabEvent {
    private SearchSession session;
    private final String tab;

    public SearchTabEvent(SearchSession session, String tab) {
        this.session = session;
        this.tab = tab;
    }

    public SearchSession getSession() {
        return session;
    }

    public String getTab() {
        return tab;
    }



}
