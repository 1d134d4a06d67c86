/*
 * Records one page turn: applyTo reads the session's page count, adds one and writes it back, so a
 * first turn from 0 gives 1. isValid is false, so buildReportMap never takes its key, and the
 * count reaches the report through the state instead.
 */
package com.dalvotix.client.search.session.item;

import com.dalvotix.client.search.session.SearchSession;
import com.dalvotix.client.search.session.SearchTrackItem;

/**
 * 翻页项目，永远是无效的
 */
public class PageTurnItem implements SearchTrackItem {
    private int pageCount = 0;

    @Override
    public String getKey() {
        return "pagecount";
    }

    @Override
    public String getValue() {
        return String.valueOf(pageCount);
    }

    @Override
    public String getDescription() {
        return "进行了一次翻页";
    }

    @Override
    public void applyTo(SearchSession session) {
        pageCount = session.getState().getPageCount() + 1;
        session.getState().setPageCount(pageCount);
    }

    @Override
    public boolean isValid() {
        return false;
    }
}
