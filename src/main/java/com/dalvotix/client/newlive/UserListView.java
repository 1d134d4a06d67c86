package com.dalvotix.client.newlive;

import com.dalvotix.client.live.model.LiveUser;

/**
 * The user list of the video live room.
 */
public interface UserListView {

    /** Told when the list shows, when a user is picked in it and when it closes. */
    interface UserPresenterListener {
        void onShow();

        void onUserSelected(LiveUser user, int position);

        void onDismiss();
    }
}
