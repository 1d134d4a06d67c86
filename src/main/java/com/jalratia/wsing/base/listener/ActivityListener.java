package com.jalratia.wsing.base.listener;

import com.jalratia.wsing.base.contract.PathInfo;

/**
 * What a page module hands to the views and adapters it builds: the page's play-source path
 * ({@link PathInfo}).
 */
public interface ActivityListener extends PathInfo {
}
