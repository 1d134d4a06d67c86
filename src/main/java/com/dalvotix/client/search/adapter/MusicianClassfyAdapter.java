/*
 * Lists musician users, optionally preceded by a "create" entry in the first row. setUser decides
 * whether that entry shows, and getItemCount, getItemViewType and bindViewHolder all shift by one
 * so that adapter row 1 maps to data index 0. Tapping a musician opens their visitor page and
 * reports an event. Tapping the create entry passes the stored user to the OnUserClickListener
 * given at construction.
 */
package com.dalvotix.client.search.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter;
import com.jalratia.wsing.template.common.adapter.TempletViewHolder;
import com.dalvotix.client.R;
import com.dalvotix.client.doki.DokiEventReport;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.live.util.HonorPicLoader;
import com.dalvotix.client.model.User;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.util.ArrayList;

public class MusicianClassfyAdapter extends TempletRecyclerViewAdapter<User> {

    private OnUserClickListener clickListener;
    /**
     * Starts false and becomes true only after setUser is called with a null user or with one
     * whose getNewMC is false.
     */
    private boolean showCreateItem = false;
    private User user;

    public interface OnUserClickListener {
        void onUserClick(User user);
    }

    public MusicianClassfyAdapter(Context context, ArrayList<User> data,
                                  String activityTag, OnUserClickListener listener) {
        super(context, data, activityTag);
        this.clickListener = listener;
    }

    @Override
    public TempletViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 1 comes from getItemViewType for the create entry, and any other type gets a
        // musician row.
        if (viewType == 1) {
            return new CreateViewHolder(inflater.inflate(R.layout.item_classfy_create_musician, parent, false));
        }
        return new MusicianViewHolder(inflater.inflate(R.layout.item_classfy_musician, parent, false));
    }

    @Override
    public void bindViewHolder(TempletViewHolder holder, int position) {
        // Create rows need no data, so only musician rows are bound here.
        if (holder instanceof MusicianViewHolder) {
            // 首项为创建入口时，数据下标后移一位
            if (showCreateItem) {
                // Example: with the create row shown, adapter position 3 binds data index 2, and
                // the shifted index is also what bind receives.
                position -= 1;
                holder.bind(getItem(position), position);
            } else {
                holder.bind(getItem(position), position);
            }
        }
    }

    public void setUser(User user) {
        this.user = user;
        if (user != null && user.getNewMC()) {
            showCreateItem = false;
        } else {
            showCreateItem = true;
        }
        // A full refresh is needed because the item count and every row's position change when the
        // create row appears or disappears.
        notifyDataSetChanged();
    }

    public class MusicianViewHolder extends TempletViewHolder<User> {

        private FrescoDraweeView avatarView;
        private ImageView vIconView;
        private TextView nameView;

        public MusicianViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void initViews(View itemView) {
            avatarView = (FrescoDraweeView) itemView.findViewById(R.id.iv_search_user_icon);
            vIconView = (ImageView) itemView.findViewById(R.id.user_v);
            nameView = (TextView) itemView.findViewById(R.id.tv_search_user_name);
        }

        @Override
        protected void setupListeners() {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityUtils.toVisitorActivity(contextRef.get(), data.getId(), data);
                    DokiEventReport.reportMusicianSortPortrait();
                }
            });
        }

        @Override
        protected void bindView(int position) {
            avatarView.setImageURI(data.getPhoto());
            HonorPicLoader.loadHonorPic(data.getBigv(), vIconView);
            nameView.setText(data.getName());
        }
    }

    public class CreateViewHolder extends TempletViewHolder {

        public CreateViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void initViews(View itemView) {

        }

        @Override
        protected void setupListeners() {
            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // user may be null here if setUser received null.
                    if (clickListener != null) {
                        clickListener.onUserClick(user);
                    }
                }
            });
        }

        @Override
        protected void bindView(int position) {

        }
    }

    @Override
    public int getItemCount() {
        int count = super.getItemCount();
        // With an empty list no create row is added, so three users give four rows but zero users
        // give zero.
        if (showCreateItem && count > 0) {
            return count + 1;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the create row only while the flag is set and the list is non-empty, which
        // matches the extra row counted in getItemCount.
        if (showCreateItem && position == 0 && getItemCount() > 0) {
            return 1;
        }
        return super.getItemViewType(position);
    }
}
