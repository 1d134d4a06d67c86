/*
 * Shows a list of Active entries in a RecyclerView, one VH per row, each inflated from
 * item_active. The adapter holds the list, a weak reference to the host activity and one share
 * dialog that all rows reuse. onCreateViewHolder and onBindViewHolder route to createHolder and
 * bindHolder, which end in VH.bind. bind stores the row's Active in the holder, and the click
 * listeners set up in the VH constructor read that field, so they act on whatever item was last
 * bound to that holder. A row click opens FarmTopicActivity, the share button opens the dialog,
 * and the organizer avatar or name opens the organizer's visitor page.
 */
package com.dalvotix.client.active.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.BasePathAdapter;
import com.jalratia.wsing.template.common.adapter.BasePathVH;
import com.zaltatro.common.share.HorizontalShareDialog;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.R;
import com.dalvotix.client.active.entity.Active;
import com.dalvotix.client.farm.FarmTopicActivity;
import com.dalvotix.client.farm.RecommendStatistics;
import com.dalvotix.client.farm.model.Topic;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.ums.events.PageEvents;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ActiveAdapter extends BasePathAdapter {

    private ArrayList<Active> activities;
    /**
     * Held weakly so the rows do not keep the activity alive. get() returns null once the activity
     * has been collected, and each launch and each dialog creation below reads it again.
     */
    private final WeakReference<Activity> activityRef;
    private final LayoutInflater inflater;
    /**
     * Created on the first share click and then reused by every row. Each click replaces its
     * content through setShareContent.
     */
    private HorizontalShareDialog shareDialog;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder is built by createHolder.
        bindHolder((VH) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public ActiveAdapter(Activity activity, ArrayList<Active> activities, PathInfo pathInfo) {
        super(pathInfo);
        activityRef = new WeakReference<>(activity);
        // The inflater is taken from the activity once, at construction time.
        inflater = LayoutInflater.from(activityRef.get());
        setActivities(activities);
    }

    /**
     * A null list is replaced by an empty one, so getItemCount returns 0. A non-null list is
     * stored by reference, not copied, so later changes the caller makes to it show up in later
     * binds. No RecyclerView notification is sent from here.
     */
    public void setActivities(ArrayList<Active> activities) {
        if (activities == null) {
            this.activities = new ArrayList<>();
        } else {
            this.activities = activities;
        }
    }

    public VH createHolder(ViewGroup parent, int viewType) {
        // The adapter itself is passed as the holder's PathInfo. attachToRoot is false because
        // RecyclerView attaches the row view itself.
        return new VH(inflater.inflate(R.layout.item_active, parent, false), this);
    }

    public void bindHolder(VH holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return activities.size();
    }

    public class VH extends BasePathVH {
        /**
         * Null until bind runs for this holder. Every listener below dereferences it, so clicks
         * only make sense after a bind.
         */
        private Active active;

        private FrescoDraweeView icon, userIcon, typeIcon;
        private TextView titleView, describeView, shareView, statusView, typeView, userNameView, joinCountView;
        private ImageView endIconView;
        private View endMaskView, endMaskView2;

        public VH(View itemView, final PathInfo pathInfo) {
            super(itemView, pathInfo);
            bindViews(itemView);
            // Builds a Topic from the bound item's title, url, icon and share icon, then launches
            // FarmTopicActivity with it under the "topic" extra. A statistics report is sent
            // before the launch and a click event after it.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RecommendStatistics.reportSubjectMore();
                    Topic t = new Topic("-1", active.getTitle(), active.getUrl(), active.getIcon(),
                            -1L, null);
                    t.setShareImageUrl(active.getShareIcon());
                    Intent intent = new Intent();
                    intent.setClass(activityRef.get(), FarmTopicActivity.class);
                    intent.putExtra("topic", t);
                    startActivity(intent);
                    // The item id is turned into a String by concatenation before it is reported.
                    PageEvents.reportClick20146(active.getType() == 0 ? "" : "",
                            "" + active.getId());
                }
            });
            shareView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An anonymous Topic subclass is used so that the share subtitle comes from
                    // the item's description.
                    Topic t = new Topic("-1", active.getTitle(), active.getUrl(), active.getIcon(),
                            -1L, null) {
                        @Override
                        public String getShareSubtitleTitle() {
                            return active.getDescribe();
                        }
                    };
                    // For type 1 the organizer image is used as the share image; for every other
                    // type the share icon is used.
                    if (active.getType() == 1) {
                        t.setShareImageUrl(active.getOrganizer_img());
                    } else {
                        t.setShareImageUrl(active.getShareIcon());
                    }
                    KGLog.d("active", "share" + t.toString());
                    // The dialog is constructed with the first topic shared. The setShareContent
                    // call that follows makes later clicks show their own topic.
                    if (shareDialog == null) {
                        shareDialog = new HorizontalShareDialog(activityRef.get(), t);
                    }
                    shareDialog.setShareContent(t);
                    shareDialog.show();
                    PageEvents.reportClick20147(active.getType() == 0 ? "" : "",
                            "" + active.getId());
                }
            });
            userIcon.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // Only positive organizer ids navigate. This matches bind, which shows the
                    // avatar only for type 1 items whose organizer id is positive.
                    if (active.getOrganizer_id() > 0) {
                        ActivityUtils.toVisitorActivity(activityRef.get(), active.getOrganizer_id(),
                                null, pathInfo);
                    }
                }
            });
            userNameView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // Delegates to the avatar, so a name click runs the same organizer-id check as
                    // an avatar click.
                    userIcon.performClick();
                }
            });
        }

        /**
         * Looks up every child view once per holder, so bind never has to search the view tree.
         */
        private void bindViews(View itemView) {
            icon = (FrescoDraweeView) itemView.findViewById(R.id.iv_icon);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            joinCountView = (TextView) itemView.findViewById(R.id.tv_joincount);
            describeView = (TextView) itemView.findViewById(R.id.tv_describe);
            shareView = (TextView) itemView.findViewById(R.id.share);
            statusView = (TextView) itemView.findViewById(R.id.iv_finish);
            typeView = (TextView) itemView.findViewById(R.id.type);
            userIcon = (FrescoDraweeView) itemView.findViewById(R.id.user_icon);
            userNameView = (TextView) itemView.findViewById(R.id.user_name);
            endIconView = (ImageView) itemView.findViewById(R.id.active_end_icon);
            endMaskView = itemView.findViewById(R.id.active_end_mask);
            endMaskView2 = itemView.findViewById(R.id.active_end_mask2);
            typeIcon = (FrescoDraweeView) itemView.findViewById(R.id.typeIV);
        }

        /**
         * Recycled holders are bound again with new positions, so every view below is set or
         * hidden on each call. Otherwise values left from a previous item would stay visible.
         */
        public void bind(int position) {
            active = activities.get(position);
            // An empty or null icon URL falls back to the bundled active_default drawable.
            if (!TextUtils.isEmpty(active.getIcon())) {
                icon.setImageURI(active.getIcon());
            } else {
                icon.setImageResId(R.drawable.active_default);
            }
            // Pins the image focus point to the top-left corner (0,0), the point Fresco keeps in
            // view when it focus-crops the image.
            PointF pointF = new PointF(0, 0);
            icon.getHierarchy().setActualImageFocusPoint(pointF);
            titleView.setText(active.getTitle());
            describeView.setText(active.getDescribe());
            joinCountView.setText(ToolUtils.getFormatNumber(active.getJoinCount()) + "");
            // mutate() gives this view its own drawable, so setColor does not recolor other views
            // that share the same background resource.
            GradientDrawable drawable = (GradientDrawable) statusView.getBackground().mutate();
            int status = active.getStatus();
            if (status == 1) {
                statusView.setText("");
                drawable.setColor(SkinManager.getInstance().getInteger(R.color.color_trsasure_jd));
            } else if (status == 2) {
                statusView.setText("");
                drawable.setColor(SkinManager.getInstance().getInteger(R.color.b_color_c10));
            } else if (status == 3 || status == 4) {
                statusView.setText("");
                drawable.setColor(SkinManager.getInstance().getInteger(R.color.b_color_c3));
            }
            // Status 3 or 4 shows the end icon and both masks. Any other status hides all three,
            // which clears them from a recycled row that showed them before.
            if (status == 3 || status == 4) {
                endIconView.setVisibility(View.VISIBLE);
                endMaskView.setVisibility(View.VISIBLE);
                endMaskView2.setVisibility(View.VISIBLE);
            } else {
                endIconView.setVisibility(View.GONE);
                endMaskView.setVisibility(View.GONE);
                endMaskView2.setVisibility(View.GONE);
            }
            // Only types 0 and 1 show a type label and icon. Type 0 gets active_type_0 and type 1
            // gets active_type_1; any other type hides both views.
            if (active.getType() == 0 || active.getType() == 1) {
                typeView.setVisibility(View.VISIBLE);
                typeIcon.setVisibility(View.VISIBLE);
                typeView.setText(active.getType() == 0 ? "" : "");
                typeIcon.setImageResId(active.getType() == 0 ?
                        R.drawable.active_type_0 : R.drawable.active_type_1);
            } else {
                typeView.setVisibility(View.GONE);
                typeIcon.setVisibility(View.GONE);
            }
            // The organizer avatar and name appear only for type 1 with a positive organizer id.
            // The avatar URL is built by ToolUtils.getPhoto with 100 and 100.
            if (active.getType() == 1 && active.getOrganizer_id() > 0) {
                userIcon.setVisibility(View.VISIBLE);
                userNameView.setVisibility(View.VISIBLE);
                userIcon.setImageURI(ToolUtils.getPhoto(active.getOrganizer_img(), 100, 100));
                userNameView.setText(active.getOrganizer_name());
            } else {
                userIcon.setVisibility(View.GONE);
                userNameView.setVisibility(View.GONE);
            }
        }

    }
}
