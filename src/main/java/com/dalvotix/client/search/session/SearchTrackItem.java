/*
 * One tracked step: report key and value, log text, session update, validity.
 */
package com.dalvotix.client.search.session;

/**
 * 统计触发记录项
 */
public interface SearchTrackItem {
    String getKey();

    String getValue();

    String getDescription();

    void applyTo(SearchSession session);

    boolean isValid();

}
