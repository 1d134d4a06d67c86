/*
 * Shows one row per user in a musician list with no header, so adapter position n is musicians[n].
 * A row tap opens that user's visitor page. The follow button flips the user's follow flag
 * locally, tells the optional OnFollowListener which state was requested and redraws itself.
 * displayMode, set by the host, decides whether the secondary text is blank or shows the time
 * since the user registered.
 */
package com.dalvotix.client.classify.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.BasePathAdapter;
import com.jalratia.wsing.template.common.adapter.BasePathVH;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.utils.DateUtil;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.classify.model.Type;
import com.dalvotix.client.model.User;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ClassifyMusicianAdapter extends BasePathAdapter {
    private WeakReference<Context> contextRef;
    private LayoutInflater inflater;

    /**
     * Never null after construction; setMusicians keeps the caller's list by reference and turns
     * null into an empty list.
     */
    private ArrayList<User> musicians;
    private OnFollowListener followListener;
    private Type classifyType;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((VH) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public ClassifyMusicianAdapter(Context context, ArrayList<User> musicians, Type classifyType, PathInfo pathInfo) {
        super(pathInfo);
        setMusicians(musicians);
        this.contextRef = new WeakReference<>(context);
        this.inflater = LayoutInflater.from(context);
        this.classifyType = classifyType;
    }

    public void setFollowListener(OnFollowListener followListener) {
        this.followListener = followListener;
    }

    /**
     * 0 leaves the secondary text blank and 1 shows the time since registration; it is read on
     * each bind, so a change shows only after a rebind.
     */
    private int displayMode;

    public void setDisplayMode(int mode) {
        this.displayMode = mode;
    }

    public VH createHolder(ViewGroup parent, int viewType) {
        // There is a single row type, so viewType is ignored.
        return new VH(inflater.inflate(R.layout.item_classify_musician_item, parent, false), this);
    }

    public void setMusicians(ArrayList<User> musicians) {
        if (musicians == null) {
            this.musicians = new ArrayList<>();
        } else {
            this.musicians = musicians;
        }
    }

    public void bindViewHolder(VH holder, int position) {
        holder.bindData();
    }

    @Override
    public int getItemCount() {
        return musicians.size();
    }

    public class VH extends BasePathVH {
        private FrescoDraweeView avatar;
        private TextView nameView;
        private TextView listenersView;
        private TextView memoView;
        private TextView followButton;

        private User user;

        public VH(View v,PathInfo pathInfo) {
            super(v,pathInfo);
            initViews(v);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // user is the one set by the last bind of this holder.
                    ActivityUtils.toVisitorActivity((Context) contextRef.get(), user.getId(), user, VH.this);
                    MyApplication.getInstance().addClassifyLog(classifyType);
                }
            });
            followButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A logged-out user is sent to login and nothing changes, which needs the
                    // context to be a SingBaseCompatActivity.
                    if (!MyApplication.getInstance().isLogin) {
                        ((SingBaseCompatActivity) contextRef.get()).toLogin();
                        return;
                    }

                    // The listener is optional; without it the button still toggles locally.
                    if (followListener != null) {
                        KGLog.d("fcous", "user.getFollow()=" + VH.this.user.getFollow());
                        // The flag passed is the state being requested: true when the user is not
                        // yet followed (follow != 1) and is about to be.
                        followListener.onFollowChanged(VH.this.user.getFollow() != 1, VH.this.user);
                    }
                    // The local flag flips at once, so the row shows the new state before any
                    // request result is known; 1 becomes 0 and any other value becomes 1.
                    VH.this.user.setFollow(VH.this.user.getFollow() == 1 ? 0 : 1);
                    updateFollowButton();
                    // Disabling the button for 500 ms drops rapid repeat taps that would otherwise
                    // toggle the state again.
                    followButton.setEnabled(false);
                    followButton.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            followButton.setEnabled(true);
                        }
                    }, 500);
                }
            });
        }

        private void updateFollowButton() {
            // Only a follow value of 1 counts as followed; any other value gets the follow prompt
            // and its styling.
            followButton.setText(user.getFollow() == 1 ? "已关注" : "+关注");
            if (user.getFollow() == 1) {
                followButton.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t3));
                followButton.setBackground(SkinManager.getInstance().getDrawable(R.drawable
                        .item_dynamic_follow_un_bg));
            } else {
                followButton.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
                followButton.setBackground(SkinManager.getInstance().getDrawable(R.drawable
                        .item_dynamic_follow_bg));
            }
        }

        private void initViews(View v) {
            avatar = (FrescoDraweeView) v.findViewById(R.id.pic);
            nameView = (TextView) v.findViewById(R.id.name);
            listenersView = (TextView) v.findViewById(R.id.listeners);
            memoView = (TextView) v.findViewById(R.id.memo);
            followButton = (TextView) v.findViewById(R.id.fcous);
        }

        public void bindData() {
            // Binds directly by adapter position because there is no header row.
            this.user = musicians.get(getAdapterPosition());
            nameView.setText(user.getName());
            memoView.setText(user.getMemo());
            avatar.setImageURI(user.getPhoto());
            updateFollowButton();
            // Any mode other than 0 or 1 leaves the previous text of a recycled row.
            switch (displayMode) {
                case 0:
                    listenersView.setText("");
                    break;
                case 1:
                    // registTime is in seconds; multiplying by 1000L turns it into milliseconds in
                    // long arithmetic before it is compared with the current time.
                    listenersView.setText(DateUtil.twoDateDistance(MyApplication.getContext(), user.getRegistTime() *
                            1000L, System.currentTimeMillis()));
                    break;
            }
        }

    }

    public interface OnFollowListener {

        /**
         * isFollowed is the state the user asked for, sent before the local flag flips.
         */
        public void onFollowChanged(boolean isFollowed, User user);

    }

}
