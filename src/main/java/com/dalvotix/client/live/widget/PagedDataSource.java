package com.dalvotix.client.live.widget;

/**
 * A pager adapter whose pages are tabs with ids: the tab count and titles, and the mapping between
 * a page position and its tab id (an unknown id maps to position 0).
 */
public interface PagedDataSource {
    int getTabCount();

    CharSequence getPageTitle(int position);

    int getPageId(int position);

    int getPagePosition(int pageId);
}
