package com.dalvotix.client.musicbox;

import android.view.View;

/**
 * "否" of FindGradeFragment's "submit the score?" dialog: closes the dialog; nothing is sent.
 */
class ScoreCancelListener implements View.OnClickListener {

    private final FindGradeFragment fragment;

    ScoreCancelListener(FindGradeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.scoreDialog != null) {
            fragment.scoreDialog.dismiss();
        }
    }
}
