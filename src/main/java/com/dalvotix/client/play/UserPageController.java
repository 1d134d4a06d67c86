/*
 * Adds a photo view and a name view to a given container and fills them from the song's user,
 * falling back to the song's own user name. A click on the container opens VisitorActivity with
 * the user's id and user object. bindView and setSong may come in either order, because bind waits
 * until both a song and the views exist. onResume fills the views again, and onDestroy drops the
 * song.
 */
package com.dalvotix.client.play;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.visitor.LifecycleDispatcher;
import com.dalvotix.client.myhome.visitor.VisitorActivity;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;

/**
 * The singer page of the old play page (MusicHeartFragment): the playing song's singer with photo
 * and name; a tap opens the singer's visitor page.
 */
public class UserPageController implements LifecycleDispatcher.Lifecycle, View.OnClickListener {
    private final Activity activity;
    private FrescoDraweeView photoView;
    private TextView nameView;
    private Song song;

    public UserPageController(Activity activity) {
        this.activity = activity;
    }

    public void bindView(View page) {
        // If the page is not a ViewGroup, no views are made and nameView stays null, so every
        // later bind returns at once.
        if (!(page instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) page;
        if (group instanceof LinearLayout) {
            ((LinearLayout) group).setGravity(Gravity.CENTER);
        }
        // The 90 dp square photo is converted to pixels for the device's density.
        int size = ToolUtils.dip2px(activity, 90);
        photoView = new FrescoDraweeView(activity);
        group.addView(photoView, new ViewGroup.LayoutParams(size, size));
        nameView = new TextView(activity);
        nameView.setTextColor(Color.WHITE);
        nameView.setGravity(Gravity.CENTER);
        group.addView(nameView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        group.setOnClickListener(this);
        bind();
    }

    public void setSong(Song song) {
        this.song = song;
        bind();
    }

    private void bind() {
        // nameView is set together with photoView, so this one check also keeps photoView from
        // being used before bindView has run.
        if (song == null || nameView == null) {
            return;
        }
        User user = song.getUser();
        // A user without a name falls back to the song's user name, the same as a song with no
        // user.
        nameView.setText(user != null && user.getName() != null ? user.getName() : song.getUserName());
        photoView.setImageURI(user != null ? user.getPhoto() : null, null);
    }

    @Override
    public void onClick(View v) {
        // Without a user there is no id to pass, so the tap does nothing.
        if (song == null || song.getUser() == null) {
            return;
        }
        Intent intent = new Intent(activity, VisitorActivity.class);
        intent.putExtra("com.dalvotix.client.userId", song.getUser().getId());
        intent.putExtra("com.dalvotix.client.userInfo", song.getUser());
        activity.startActivity(intent);
    }

    @Override
    public void onResume() {
        bind();
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
        song = null;
    }
}
