package com.zaltatro.common.player.manager.queue;

import java.util.List;

/**
 * Receives the changes of a play queue so they can be stored, and loads the stored queue back.
 */
public interface PlayQueueListener {

    void onClear();

    void onItemsAdded(List items);

    List loadItems();

    void onInsertPlayChanged(String key, boolean add);

    void onIndexSaved(String key, int position);

    int loadPosition();

    void onPositionChanged(int position);

    int loadPlayMode();

    void onModeChanged(int playMode);

    void onItemReplaced(Object oldItem, Object newItem);

    void onItemsInserted(Object selected, List items);

    void onItemRemoved(Object item);

    void onItemAdded(Object item);
}
