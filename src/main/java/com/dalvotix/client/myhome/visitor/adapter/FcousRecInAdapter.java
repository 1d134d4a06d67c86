/*
 * Lists recommended users. Each row shows an avatar, an honor badge, a follow button, a name and a
 * nested list of that user's songs. Each VH creates its own FcousRecInSongAdapter once in
 * initViews, and bindView refills it with the user's belongs list or clears it when there is none.
 * Tapping the avatar opens the visitor page of the bound user. A follow change from CareView
 * updates the bound user's follow flag and reports a click event only on follow.
 */
package com.dalvotix.client.myhome.visitor.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.TempletBaseVH2;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter3;
import com.dalvotix.client.R;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.live.util.HonorPicLoader;
import com.dalvotix.client.myhome.analytics.UmsEventLogger;
import com.dalvotix.client.myhome.visitor.entity.FcousRecUser;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.dalvotix.client.widget.business.CareView;

import java.util.ArrayList;

public class FcousRecInAdapter extends TempletRecyclerViewAdapter3 {

    public FcousRecInAdapter(PathInfo pathInfo, ArrayList data) {
        super(pathInfo,data);
    }

    @Override
    public TempletBaseVH2 onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflate2(R.layout.item_singer_visitor_in_fcous_rec,parent,false);
        return new VH(view,this);
    }

    class VH extends TempletBaseVH2<FcousRecUser>{

        private FrescoDraweeView avatar;
        private ImageView vipIcon;
        private CareView careView;
        private TextView nameText;
        private TextView rqText;
        private RecyclerView songRecycler;
        private FcousRecInSongAdapter songAdapter;

        public VH(View view, PathInfo pathInfo) {
            super(view, pathInfo);
        }

        @Override
        protected void initViews(View view) {
            avatar = (FrescoDraweeView) view.findViewById(R.id.iv_user_icon);
            vipIcon = (ImageView) view.findViewById(R.id.user_v);
            nameText = (TextView) view.findViewById(R.id.name);
            rqText = (TextView) view.findViewById(R.id.rq);
            careView = (CareView) view.findViewById(R.id.care_tv);
            songRecycler = (RecyclerView) view.findViewById(R.id.song_rv);
            careView.setModel(1);
            songRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
            // One nested adapter per holder, created empty and kept across binds, so rebinding
            // only swaps its data and user. The holder itself is passed as the PathInfo.
            songAdapter = new FcousRecInSongAdapter(this, null);
            songRecycler.setAdapter(songAdapter);
        }

        @Override
        protected void setupListeners() {
            avatar.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    ActivityUtils.toVisitorActivity(getContext(), data.getId(), data);
                }
            });
            careView.setCareCallback(new CareView.OnCareChangeListener() {
                @Override
                public void onFollowChanged(int userId, boolean isFollow) {
                    // The flag changes only when the callback's id matches the bound user; a
                    // change for any other id is ignored.
                    if (data.getId() == userId) {
                        if (isFollow) {
                            // 1 means followed and 0 means not followed. Only a follow sends the
                            // click event, tagged with the user id.
                            data.setIsFollow(1);
                            UmsEventLogger.reportClick20168(String.valueOf(data.getId()));
                        } else {
                            data.setIsFollow(0);
                        }
                    }
                }
            });
        }

        @Override
        protected void bindView(int position) {
            avatar.setImageURI(data.getPhoto());
            HonorPicLoader.loadHonorPic(data.getBigv(), vipIcon);
            careView.bind(data);
            nameText.setText(data.getName());
            // Null and empty belongs lists both clear the nested data and its user, so a recycled
            // row shows no songs left from an earlier user.
            if (data.getBelongs() == null || data.getBelongs().isEmpty()) {
                songAdapter.setData((ArrayList) null);
                songAdapter.setRecUser(null);
            } else {
                songAdapter.setData(data.getBelongs());
                songAdapter.setRecUser(data);
            }
            // The nested list is refreshed after every bind, whether its data was filled or
            // cleared.
            songAdapter.notifyDataSetChanged();
        }
    }
}
