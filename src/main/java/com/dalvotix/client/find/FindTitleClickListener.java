package com.dalvotix.client.find;

import android.content.Intent;
import android.view.View;

import com.dalvotix.client.find.FriendsRelationship.FindFriendsActivity;

/**
 * The icon in the find screen's title bar opens the find-friends page.
 */
class FindTitleClickListener implements View.OnClickListener {

    private final FindFragment fragment;

    FindTitleClickListener(FindFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.startActivity(new Intent(fragment.getActivity(), FindFriendsActivity.class));
    }
}
