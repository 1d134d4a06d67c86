/*
 * Builds a one-item menu in code whose label is recomputed each time it is shown, from whether the
 * playing song is collected. Tapping the item closes the menu, then collects or un-collects that
 * song through CollectionManager and reports the new state to the listener. Nothing changes and
 * the listener is not called when no song is playing or the user is not logged in.
 */
package com.dalvotix.client.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.player.PlaybackServiceUtil;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.play.CollectionManager;
import com.dalvotix.client.util.AppUtil;

/**
 * Menu of the playing song on the old play page: collect or un-collect it. The page hears of the
 * change through {@link OnMenuActionListener#onCollectChanged(boolean)}.
 */
public class MusicMenuDialog extends Dialog {

    public interface OnMenuActionListener {
        /** The playing song was collected (true) or un-collected (false). */
        void onCollectChanged(boolean isLiked);

        void onSlide(float degree);
    }

    private final OnMenuActionListener listener;
    private final TextView collectItem;

    /**
     * listener may be null; toggleCollect checks it before calling.
     */
    public MusicMenuDialog(Context context, OnMenuActionListener listener) {
        super(context, R.style.MyDialog);
        this.listener = listener;
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        collectItem = new TextView(context);
        int padding = AppUtil.dip2px(context, 14.0F);
        collectItem.setTextColor(Color.BLACK);
        collectItem.setGravity(Gravity.CENTER);
        collectItem.setPadding(padding, padding, padding, padding);
        collectItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first closes the menu even when toggleCollect returns early.
                dismiss();
                toggleCollect();
            }
        });
        list.addView(collectItem, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(list);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void show() {
        // The state is read on every show because the playing song or its collection state may
        // have changed since the last one; with no song the label is "收藏".
        Song song = PlaybackServiceUtil.getPlayerSong();
        boolean collected = song != null && CollectionManager.getInstance().isSongCollected(song, getContext());
        collectItem.setText(collected ? "取消收藏" : "收藏");
        super.show();
    }

    private void toggleCollect() {
        Song song = PlaybackServiceUtil.getPlayerSong();
        // This early return skips the listener, so the page hears nothing when there is no song or
        // no login.
        if (song == null || !MyApplication.getInstance().isLogin) {
            return;
        }
        boolean liked;
        if (CollectionManager.getInstance().isSongCollected(song, getContext())) {
            // The reported state is the opposite of what cancelCollectSong returns, so a true
            // return reports false (un-collected); for collectSong the return value is reported as
            // it is.
            liked = !CollectionManager.getInstance().cancelCollectSong(song, getContext());
        } else {
            liked = CollectionManager.getInstance().collectSong(song, getContext());
        }
        if (listener != null) {
            listener.onCollectChanged(liked);
        }
    }
}
