/*
 * Shows recommended users in a RecyclerView, one row per DataBean, with avatar, nickname, memo
 * line, VIP badge and follow button. Rows are built by createItemViewHolder and filled by each
 * holder's bind. Delete and follow taps are reported to InteractionReporter and then passed, with
 * position and bean, to an optional OnActionListener. Taps on the avatar, name, memo or badge open
 * the visitor screen for that user's uid.
 */
package com.dalvotix.client.interaction.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.find.FriendsRelationship.entity.RecommendInfo;
import com.dalvotix.client.interaction.InteractionReporter;
import com.dalvotix.client.live.util.VipIconHelper;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 推荐关注的人列表适配器
 */

public class RecommendAdapter2 extends RecyclerView.Adapter<RecommendAdapter2.ItemViewHolder> {

    /**
     * Every holder reads this list by position; it is never null after construction, so
     * getItemCount can call size() directly.
     */
    private ArrayList<RecommendInfo.DataBean> data;
    /**
     * Held weakly so the adapter does not keep the context reachable; get() may return null once
     * it is collected.
     */
    private WeakReference<Context> contextRef;
    private LayoutInflater inflater;
    /**
     * Optional; while it is null, delete and follow taps are only reported.
     */
    private OnActionListener listener;

    public RecommendAdapter2(Context context, ArrayList<RecommendInfo.DataBean> data) {
        this.contextRef = new WeakReference<>(context);
        this.inflater = LayoutInflater.from(context);
        setData(data);
    }

    /**
     * A null list becomes an empty one; otherwise the caller's own list is kept, not a copy.
     * Nothing here redraws the rows.
     */
    public void setData(ArrayList<RecommendInfo.DataBean> data) {
        if (data == null) {
            this.data = new ArrayList<>();
        } else {
            this.data = data;
        }
    }

    public void setOnActionListener(OnActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        bindItemViewHolder(holder, position);
    }

    /**
     * Every row uses this one layout and UserViewHolder, whatever viewType is.
     */
    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new UserViewHolder(inflater.inflate(R.layout.item_inad_probably_more, parent, false));
    }

    public void bindItemViewHolder(ItemViewHolder holder, int position) {
        holder.bind(position);
    }

    public class UserViewHolder extends ItemViewHolder {
        private FrescoDraweeView photo;
        private TextView nameView;
        private TextView memoView;
        private ImageView careView;
        private ImageView vipIcon;

        public UserViewHolder(View itemView) {
            super(itemView);
            // bindViews must run first, because setListeners attaches handlers to the fields it
            // fills.
            bindViews(itemView);
            setListeners();
            initEmpty();
        }

        private void bindViews(View itemView) {
            this.photo = (FrescoDraweeView) itemView.findViewById(R.id.photo);
            this.nameView = (TextView) itemView.findViewById(R.id.name);
            this.memoView = (TextView) itemView.findViewById(R.id.memo);
            this.careView = (ImageView) itemView.findViewById(R.id.care_tv);
            this.vipIcon = (ImageView) itemView.findViewById(R.id.user_v);
        }

        private void setListeners() {
            itemView.findViewById(R.id.iv_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InteractionReporter.onRecommendDeleteClick();
                    // getAdapterPosition returns NO_POSITION while the row has no valid adapter
                    // position, so such taps are dropped instead of indexing the list.
                    if (listener != null && data.size() > 0) {
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            listener.onDelete(position, data.get(position));
                        }
                    }
                }
            });

            careView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InteractionReporter.onRecommendFollowClick();
                    if (listener != null && data.size() > 0) {
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            listener.onFollow(position, data.get(position));
                        }
                    }
                }
            });

            // All four views share one handler, so a tap on any of them opens the same user's
            // screen.
            nameView.setOnClickListener(clickListener);
            memoView.setOnClickListener(clickListener);
            photo.setOnClickListener(clickListener);
            vipIcon.setOnClickListener(clickListener);
        }

        private void initEmpty() {
        }

        /**
         * The uid string is parsed to an int; a non-numeric uid or an out-of-range position
         * throws, is caught, and only prints a stack trace.
         */
        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ActivityUtils.toVisitorActivity(contextRef.get(),
                            Integer.parseInt(data.get(getAdapterPosition()).getUid()), null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        @Override
        public void bind(int position) {
            // Every view is set from this bean, so a recycled holder keeps nothing from its
            // previous row.
            RecommendInfo.DataBean ui = data.get(position);
            photo.setImageURI(ui.getImg());
            nameView.setText(ui.getNickname());
            // An empty or null real name falls back to a fixed placeholder text.
            memoView.setText(TextUtils.isEmpty(ui.getRealname()) ? "这家伙很懒" : ui.getRealname());
            VipIconHelper.showBigV(ui.getBigv(), vipIcon);
            // Status 1 is the only value shown as followed. The selected state then picks the
            // button icon.
            careView.setSelected(ui.getStatus() == 1);
            // Example: status 0 leaves the button unselected with follow_6999; status 1 shows
            // followed_grey_6999.
            if (careView.isSelected()) {
                careView.setImageResource(R.drawable.followed_grey_6999);
            } else {
                careView.setImageResource(R.drawable.follow_6999);
            }
        }
    }

    /**
     * Subclasses own their views and fill them in bind, reached from onBindViewHolder through
     * bindItemViewHolder; as an inner class it reads the adapter's fields.
     */
    public abstract class ItemViewHolder extends RecyclerView.ViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void bind(int position);
    }

    /**
     * Receives the tapped row's position and the bean taken from the list at tap time.
     */
    public interface OnActionListener {
        void onDelete(int position, RecommendInfo.DataBean data);

        void onFollow(int position, RecommendInfo.DataBean data);
    }
}
