/*
 * Lists users with an avatar, name, memo, honor badge and follow button, each holder bound to one
 * User from the adapter's data. The follow button writes a changed follow state back into the
 * bound User, so a rebound row shows the latest state. Taps on the name, memo or badge are relayed
 * to the avatar, so each of these areas opens the user's visitor page the same way.
 */
package com.dalvotix.client.interaction.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.TempletBaseVH2;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter3;
import com.dalvotix.client.R;
import com.dalvotix.client.live.util.HonorPicLoader;
import com.dalvotix.client.model.User;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.dalvotix.client.widget.business.CareView;

import java.util.ArrayList;

public class DynamicUserAdapter2 extends TempletRecyclerViewAdapter3 {


    public DynamicUserAdapter2(PathInfo path, ArrayList results) {
        super(path, results);
    }


    class VH extends TempletBaseVH2<User> {
        private FrescoDraweeView photoView;
        private TextView nameView;
        private TextView memoView;
        private ImageView vipIconView;
        private CareView careView;

        public VH(View itemView,PathInfo path) {
            super(itemView,path);
        }

        @Override
        protected void initViews(View rootView) {
            photoView = (FrescoDraweeView) rootView.findViewById(R.id.photo);
            nameView = (TextView) rootView.findViewById(R.id.name);
            memoView = (TextView) rootView.findViewById(R.id.memo);
            vipIconView = (ImageView) rootView.findViewById(R.id.user_v);
            careView = (CareView)rootView.findViewById(R.id.care_tv);
            // Sets the follow button to mode 1 once, when the views are found and before any user
            // is bound.
            careView.setModel(1);
        }

        @Override
        protected void setupListeners() {
            careView.setCareCallback(new CareView.OnCareChangeListener() {
                @Override
                public void onFollowChanged(int userId, boolean isFollow) {
                    // The callback reports a user id, and only a match with the bound user updates
                    // it, storing 1 when followed and 0 otherwise.
                    if (data.getId()==userId){
                        if (isFollow) {
                            data.setIsFollow(1);
                        }else{
                            data.setIsFollow(0);
                        }
                    }
                }
            });
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes both the id and the whole User object to the visitor screen.
                    ActivityUtils.toVisitorActivity(VH.this,data.getId(),data);
                }
            });
            nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // performClick runs the avatar's listener, which keeps the navigation in one
                    // place.
                    photoView.performClick();
                }
            });
            vipIconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    photoView.performClick();
                }
            });
            memoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    photoView.performClick();
                }
            });
        }

        @Override
        protected void bindView(int position) {
            photoView.setImageURI(data.getPhoto());
            nameView.setText(data.getName());
            memoView.setText(data.getMemo());
            // The badge image comes from the user's bigv value through HonorPicLoader.
            HonorPicLoader.loadHonorPic(data.getBigv(), vipIconView);
            // The follow button gets the same User object whose follow field the callback above
            // updates.
            careView.bind(data);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public TempletBaseVH2 createHolder(ViewGroup parent, int viewType) {
        // Every viewType uses the same row layout, with the adapter as PathInfo.
        return new VH(inflate2(R.layout.item_dynamic_user2, parent, false),this);
    }
}
