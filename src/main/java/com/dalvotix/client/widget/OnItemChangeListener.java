/*
 * Callback for an item that was moved, removed along with an item count, or inserted, by position.
 */
package com.dalvotix.client.widget;

/**
 * Item改变监听接口
 */
public interface OnItemChangeListener {

    void onItemMoved(int fromPosition, int toPosition);

    void onItemRemoved(int posotion, int itemCnt);

    void onItemInserted(int position);
}
