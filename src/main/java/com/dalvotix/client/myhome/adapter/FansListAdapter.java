/*
 * Shows a list of users, optionally preceded by one header row that holds a horizontal top-ten
 * fans strip. The header exists only when setTopTenList has been given a non-null list. In that
 * case getItemCount adds one row, getItemViewType marks position 0 as type 1, and bindItem shifts
 * every later position down by one so users.get still lines up. User rows tag their views with the
 * User and send avatar, name, add-button and row clicks to one shared listener, which forwards the
 * view to the host's OnFansItemClickListener.
 */
package com.dalvotix.client.myhome.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.BasePathAdapter;
import com.jalratia.wsing.template.common.adapter.BasePathVH;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.R;
import com.dalvotix.client.doki.DokiEventReport;
import com.dalvotix.client.doki.entity.DokiFansTopTenEntity;
import com.dalvotix.client.doki.ui.DikiFansTopTenActivity;
import com.dalvotix.client.live.util.HonorPicLoader;
import com.dalvotix.client.model.User;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class FansListAdapter extends BasePathAdapter {
    private OnFansItemClickListener listener;
    /**
     * Held weakly; each use calls get() at that moment, for inflation, the header's layout manager
     * and starting the top-ten screen.
     */
    private WeakReference<Activity> activityRef;
    private ArrayList<User> users;
    private LayoutInflater inflater;
    private String type;
    private boolean canFollow;
    private User currentUser;
    private ArrayList<DokiFansTopTenEntity> topTenList;
    /**
     * Number of leading users that get the new tag. It is compared against the already-shifted
     * user index, so the header row never counts.
     */
    private long newFansCount;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createItemViewHolder only builds BaseVH subclasses.
        bindItem((BaseVH)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public FansListAdapter(Activity activity, ArrayList<User> users, String type, boolean canFollow, User user, PathInfo pathInfo) {
        super(pathInfo);
        this.activityRef = new WeakReference<>(activity);
        this.users = users;
        this.type = type;
        this.canFollow = canFollow;
        this.currentUser = user;
        inflater = LayoutInflater.from(activityRef.get());
        KGLog.d("lc","type："+type);
    }
    public void setListener(OnFansItemClickListener listener) {
        this.listener = listener;
    }

    public void setTopTenList(ArrayList<DokiFansTopTenEntity> topTenList) {
        this.topTenList = topTenList;
    }

    public void setNewFansCount(long newFansCount) {
        this.newFansCount = newFansCount;
    }

    public BaseVH createItemViewHolder(ViewGroup parent, int viewType) {
        BaseVH holder = null;
        // Type 1 builds the top-ten header; every other type, including 0, builds a user row.
        switch (viewType){
            default:
                holder = new ViewHolder(inflater.inflate(R.layout.item_fans, parent, false), this);
                break;
            case 1:
                holder = new TopTenViewHolder(inflater.inflate(R.layout.item_fans_top_ten, null), this);
                break;
        }

        return holder;
    }

    public void bindItem(BaseVH holder, int position) {
        // With a header present, adapter position p binds user p-1; for example, position 3 shows
        // users.get(2). The header itself receives -1, which TopTenViewHolder ignores.
        if (topTenList == null) {
            holder.bind(position);
        } else {
            holder.bind(position - 1);
        }
    }

    /**
     * Builds the nested horizontal list over topTenList once, in the constructor. Tapping anywhere
     * on the header reports the event and opens the top-ten activity with the current user and a
     * null dokiRank.
     */
    public class TopTenViewHolder extends BaseVH {
        private RecyclerView topTenRecycler;
        private FansTopTenAdapter topTenAdapter;

        public TopTenViewHolder(View v, PathInfo pathInfo) {
            super(v, pathInfo);
            topTenRecycler = v.findViewById(R.id.rv);
            topTenRecycler.setLayoutManager(new LinearLayoutManager(activityRef.get(), LinearLayoutManager.HORIZONTAL, false));
            topTenAdapter = new FansTopTenAdapter(activityRef.get(), topTenList, "");
            topTenRecycler.setAdapter(topTenAdapter);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DokiEventReport.reportFansLeaderboardMore();
                    Intent intent = new Intent(activityRef.get(), DikiFansTopTenActivity.class);
                    Bundle args = new Bundle();
                    args.putSerializable("user", currentUser);
                    args.putString("dokiRank", null);
                    intent.putExtras(args);
                    activityRef.get().startActivity(intent);
                }
            });
        }

        @Override
        public void bind(int position) {
            // Hands the latest topTenList to the inner adapter, so a list passed to setTopTenList
            // shows on the next bind.
            topTenAdapter.setData(topTenList);
            topTenAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        int size;
        // For example, 20 users with a top-ten list give 21 rows; without the list they give 20.
        if (topTenList == null) {
            size = users.size();
        } else {
            size = users.size() + 1;
        }
        return size;
    }

    @Override
    public int getItemViewType(int position) {
        if (topTenList == null) {
            return 0;
        } else {
            if (position == 0) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    public class BaseVH extends BasePathVH {
        public BaseVH(View v, PathInfo pathInfo) {
            super(v, pathInfo);
        }

        public void bind(int position) {}

    }

    public class ViewHolder extends BaseVH {
        private TextView nameText;
        private TextView addButton;
        private FrescoDraweeView avatar;
        private ImageView vipIcon;
        private ImageView newTagIcon;

        public ViewHolder(View v, PathInfo pathInfo) {
            super(v, pathInfo);
            nameText = (TextView) v.findViewById(R.id.name);
            addButton = (TextView) v.findViewById(R.id.add);
            avatar = (FrescoDraweeView)v.findViewById(R.id.user_icon);
            vipIcon = (ImageView)v.findViewById(R.id.user_v);
            newTagIcon = (ImageView)v.findViewById(R.id.new_tag);
            avatar.setOnClickListener(itemClickListener);
            addButton.setOnClickListener(itemClickListener);
        }
        @Override
        public void bind(int position) {
            final User user = users.get(position);
            HonorPicLoader.loadHonorPic(user.getBigv(), vipIcon);
            avatar.setTag(user);
            nameText.setTag(user);
            addButton.setTag(user);
            itemView.setTag(user);
            // The add button ends up visible only for type "listfriends" with canFollow true.
            // Every other type, listfanss included, leaves it hidden.
            if (type.equals("listfanss")) {
                addButton.setVisibility(View.GONE);
            }
            if (type.equals("listfriends") && canFollow) {
                addButton.setVisibility(View.VISIBLE);
            } else {
                addButton.setVisibility(View.GONE);
            }
            // Prefixing "" turns a null name into the text "null" instead of throwing.
            nameText.setText("" + user.getName());

            // position is already the user index here, so with newFansCount 3 the first three
            // users show the new tag.
            if (position < newFansCount) {
                newTagIcon.setVisibility(View.VISIBLE);
            } else {
                newTagIcon.setVisibility(View.GONE);
            }

            // The photo URL is requested at 200 by 200 through ToolUtils.getPhoto.
            avatar.setCustomImgUrl(ToolUtils.getPhoto(user.getPhoto(), 200, 200));
            // The same shared listener is attached again on every bind. This repeats the
            // constructor's setup and also covers the name and the row itself.
            nameText.setOnClickListener(itemClickListener);
            addButton.setOnClickListener(itemClickListener);
            avatar.setOnClickListener(itemClickListener);
            itemView.setOnClickListener(itemClickListener);
        }
    }


    public interface OnFansItemClickListener {
        void onFansListItemOnClick(View v);
    }
    /**
     * Shared by every user row, and it does nothing until setListener is called. The host receives
     * the clicked view, whose tag holds that row's User.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onFansListItemOnClick(v);
            }
        }
    };
}
