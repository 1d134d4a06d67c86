/*
 * Pages through a list of player fragments and can force those pages to be rebuilt on the next
 * notifyDataSetChanged. markFragmentsStale has to be called first; getItemPosition then answers
 * POSITION_NONE for that many queries before returning to the default.
 */
package com.dalvotix.client.videorecord.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.dalvotix.client.videorecord.ui.VideoRecordPlayerFragment;

import java.util.ArrayList;

public class VideoRecordPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Held by reference; getItem returns these instances as they are, so the list decides what
     * each page shows.
     */
    private ArrayList<VideoRecordPlayerFragment> fragments;
    boolean refreshPending;// 是否处于更新数据的状态

    private int refreshCount = 0;// 还需要重建的item个数

    public VideoRecordPagerAdapter(FragmentManager fm, ArrayList<VideoRecordPlayerFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);

    }



    /**
     * 标记fragment集合为dirty，当前台显示fragment被通知更新
     *
     * @param count 在当前item个数之上额外需要重建的item个数
     */
    public void markFragmentsStale(int count) {
        refreshPending = true;
        // With 3 fragments and a count of 1, the next 4 position queries return POSITION_NONE.
        refreshCount = getCount() + count;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // 只要数据刷新的时候 这个Fragment就做了重建 不管是有变化的还是没变化的Fragment
        if (refreshPending) {
            if (refreshCount > 0) {
                refreshCount--;
                return POSITION_NONE;
            }
            // Once the budget is spent the flag clears, so later queries get the default answer
            // until the adapter is marked again.
            refreshPending = false;
        }
        return super.getItemPosition(object);
    }
}
