/*
 * Single-method callback that receives an int position through onSelect.
 */
package com.dalvotix.client.rank;

public interface RankSelectListener {

    void onSelect(int position);
}
