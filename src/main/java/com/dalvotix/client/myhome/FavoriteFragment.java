package com.dalvotix.client.myhome;

import android.view.View;

/**
 * The collected-songs page of DJCollectionlistActivity: the list of FavoriteFragment2 with the
 * edit-bar members that the activity's back key reads. The list page has no edit bar of its own,
 * so editBar and headerButton stay null until a layout supplies them; clickListener closes a
 * shown edit bar.
 */
public class FavoriteFragment extends FavoriteFragment2 {
    public View editBar;
    public View headerButton;

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (editBar != null && editBar.getVisibility() == View.VISIBLE) {
                editBar.setVisibility(View.GONE);
            }
        }
    };
}
