/*
 * Shows a gift wall summary for a user and opens the full gift wall on a tap anywhere in the row.
 * bindGiftWall stores the User that the debounced click reads, so it must run before the row can
 * be tapped. It also sets the fans list visibility and the count text. The click opens the owner's
 * gift wall screen when the logged-in user views their own page, and the visitor screen otherwise.
 */
package com.dalvotix.client.myhome.visitor.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.live_audio.base.KKBaseViewHolder;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.giftwall.MyGiftWallActivity;
import com.dalvotix.client.myhome.giftwall.VisitorGiftWallActivity;
import com.dalvotix.client.myhome.visitor.entity.GiftWallFansParse;
import com.dalvotix.client.ums.SourcePathHelper;
import com.dalvotix.client.util.ToolUtils;
import com.jalratia.wsing.base.contract.PathInfo;

public class WorkSongGiftHold extends KKBaseViewHolder<Song> {
    private ImageView circleIcon;
    private RelativeLayout fansListLayout;
    private TextView giftCountText;
    private ImageView toGiftIcon;
    private TextView toGiftText;
    private User user;

    public WorkSongGiftHold(View rootView, PathInfo pathInfo) {
        super(rootView, pathInfo);
        circleIcon = (ImageView) rootView.findViewById(R.id.circle);
        fansListLayout = (RelativeLayout) rootView.findViewById(R.id.wall_fans_list);
        giftCountText = (TextView) rootView.findViewById(R.id.giftCount);
        toGiftIcon = (ImageView) rootView.findViewById(R.id.toGiftIv);
        toGiftText = (TextView) rootView.findViewById(R.id.toGift);

        circleIcon.setColorFilter(SkinManager.getInstance().getInteger(R.color.b_color_t1));

        rootView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                Intent intent = new Intent();
                // Own wall only when logged in and the bound user's id equals the current user id;
                // the login check comes first, so a logged-out viewer always gets the visitor
                // screen.
                if (MyApplication.getInstance().isLogin && user.getId() == UserApi.getUserId()) {
                    intent.setClass(getContext(), MyGiftWallActivity.class);
                } else {
                    intent.setClass(getContext(), VisitorGiftWallActivity.class);
                }
                // The user id goes in as "ID" and the whole User is serialized into a bundle under
                // the userInfo key; startActivityWithPath starts it with this holder's pathInfo.
                intent.putExtra("ID", user.getId());
                Bundle bundle = new Bundle();
                bundle.putSerializable("com.dalvotix.client.userInfo", user);
                intent.putExtras(bundle);

                SourcePathHelper.startActivityWithPath(intent, pathInfo, getContext());
            }
        });
    }

    public void bindGiftWall(User user, GiftWallFansParse giftWallFansParse, int memberCount) {
        this.user = user;
        // A null parse result hides the fans list and shows a first-gift prompt; otherwise the
        // list is shown and the formatted sum goes into the count text.
        if (giftWallFansParse == null) {
            fansListLayout.setVisibility(View.GONE);
            giftCountText.setText("送出第1个礼物，占据头条吧~");
        } else {
            fansListLayout.setVisibility(View.VISIBLE);
            giftCountText.setText(String.format("收到%s个礼物", ToolUtils.getFormatNumber(giftWallFansParse.sum)));
        }
    }

    @Override public void bindData(Song song, int position) {

    }
}
