/*
 * Typed base for entity list adapters, adding nothing to BaseListAdapter.
 */
package com.zaltatro.svedit.backgroundmusic.adapter;

import com.zaltatro.svedit.backgroundmusic.musicselect.adapter.BaseListAdapter;

public abstract class BaseEntityAdapter<T> extends BaseListAdapter<T> {
}
