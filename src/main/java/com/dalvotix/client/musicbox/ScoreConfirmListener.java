package com.dalvotix.client.musicbox;

import android.os.Message;

import com.dalvotix.client.widget.ConfirmDialog;

/**
 * "是" of FindGradeFragment's "submit the score?" dialog: closes the dialog and submits the rating
 * on the worker thread (65538, the rating in arg1), unless the song is already scored or unrated.
 */
class ScoreConfirmListener implements ConfirmDialog.RightClickListener {

    private final FindGradeFragment fragment;

    ScoreConfirmListener(FindGradeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void rightClick() {
        if (fragment.scoreDialog != null) {
            fragment.scoreDialog.dismiss();
        }
        int rate = (int) fragment.ratingBar.getRating();
        if (!fragment.scored && rate > 0) {
            Message msg = Message.obtain();
            msg.what = 65538;
            msg.arg1 = rate;
            fragment.sendBackgroundMessage(msg);
        }
    }
}
