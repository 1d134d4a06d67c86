package com.dalvotix.client.find;

import android.os.Message;

import com.dalvotix.client.db.DynamicDbHelper;

/**
 * Fills the feed's pending list with the posts cached for a tab, then tells the feed (UI message
 * 7, tab in arg2).
 */
public class DbLoadTask implements Runnable {

    private final FindDynamicFragment fragment;
    private final int tab;

    public DbLoadTask(FindDynamicFragment fragment, int tab) {
        this.fragment = fragment;
        this.tab = tab;
    }

    @Override
    public void run() {
        if (fragment.getActivity() == null) {
            return;
        }
        fragment.pendingList.addAll(DynamicDbHelper.load(fragment.getActivity(), fragment.dynamicType + tab, fragment.ownerId));
        Message msg = Message.obtain();
        msg.what = 7;
        msg.arg2 = tab;
        fragment.sendUiMessage(msg);
    }
}
