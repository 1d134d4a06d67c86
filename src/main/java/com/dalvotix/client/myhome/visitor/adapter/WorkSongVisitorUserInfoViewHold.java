/*
 * Shows the visited user's introduction in one row. showIntro fills it, since bindData is empty.
 */
package com.dalvotix.client.myhome.visitor.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.dalvotix.client.R;
import com.dalvotix.client.live_audio.base.KKBaseViewHolder;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;

public class WorkSongVisitorUserInfoViewHold extends KKBaseViewHolder<Song> implements View.OnClickListener {
    private TextView infoText;

    public WorkSongVisitorUserInfoViewHold(View itemView, WorkSongVisitorAdapter.EventReporter eventReporter, PathInfo pathInfo) {
        super(itemView, pathInfo);
        infoText = itemView.findViewById(R.id.infoTv);
        itemView.setOnClickListener(this);
    }

    @Deprecated
    @Override
    public void bindData(Song data, int position) {

    }

    public void showIntro(User user) {
        // user must be non-null; its style info may be null.
        User.MusicianSttleInfo musicianSttleInfo = user.getMusicianSttleInfo();
        // Fallback order: the musician style intro if present and non-empty, then the user's memo,
        // then a fixed placeholder text. TextUtils.isEmpty treats null and empty the same.
        if (musicianSttleInfo != null && !TextUtils.isEmpty(musicianSttleInfo.getIntro())) {
            infoText.setText(musicianSttleInfo.getIntro());
        } else if (!TextUtils.isEmpty(user.getMemo())) {
            infoText.setText(user.getMemo());
        } else {
            infoText.setText("暂无简介~");
        }
    }

    @Override
    public void onClick(View v) {

    }
}
