package com.dalvotix.client.find;

import android.os.Message;

import com.dalvotix.client.widget.ConfirmDialog;

/**
 * Confirm of the feed's "delete?" dialog: shows the loading dialog and asks the feed's worker to
 * delete the post at position (background message 4, answered by UI message 4).
 */
public class DeleteConfirmListener implements ConfirmDialog.RightClickListener {

    private final FindDynamicFragment fragment;
    private final int position;

    public DeleteConfirmListener(FindDynamicFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void rightClick() {
        if (position < 0 || position >= fragment.getCurrentList().size()) {
            return;
        }
        fragment.loadingDialog.show();
        Message msg = Message.obtain();
        msg.what = 4;
        msg.arg1 = position;
        msg.obj = fragment.getCurrentList().get(position);
        fragment.sendBackgroundMessage(msg);
    }
}
