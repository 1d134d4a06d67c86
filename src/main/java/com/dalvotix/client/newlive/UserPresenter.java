package com.dalvotix.client.newlive;

import android.view.View;

import com.jalratia.wsing.base.SingBaseCompatActivityWithLogicView;

/**
 * The user area of the video live room; its listener hears the user list's events.
 */
class UserPresenter extends RoomPartPresenter {
    private UserListView.UserPresenterListener listener;

    UserPresenter(String tag, SingBaseCompatActivityWithLogicView activity, View view) {
        super(tag, activity, view);
    }

    public void setListener(UserListView.UserPresenterListener listener) {
        this.listener = listener;
    }
}
