/*
 * Shows a list of competition entries, one row per CompetitionSearchEntity, with the organizer's
 * avatar, nickname, title, sign-up count and a colored status badge. The adapter holds the
 * caller's list directly, and every row uses one layout and one holder type. bindData stores the
 * bound entity in the holder, so the row click and the share click act on whichever entity was
 * last bound there. Tapping a row opens FarmTopicActivity with a Topic built from the entity;
 * tapping share shows a dialog that is created once per adapter and then reused.
 */
package com.dalvotix.client.interaction.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.BasePathAdapter;
import com.jalratia.wsing.template.common.adapter.BasePathVH;
import com.zaltatro.common.share.HorizontalShareDialog;
import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.R;
import com.dalvotix.client.farm.FarmTopicActivity;
import com.dalvotix.client.farm.model.Topic;
import com.dalvotix.client.interaction.entity.CompetitionSearchEntity;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.util.ArrayList;

public class CompetitionSearchAdapter extends BasePathAdapter<RecyclerView.ViewHolder> {

    /**
     * Used for inflation and for starting the detail screen, and cast to Activity for the share
     * dialog, so it must be an Activity if share is ever tapped.
     */
    private Context context;
    private ArrayList<CompetitionSearchEntity> entities;
    /**
     * Built on the first share tap and kept for the adapter's lifetime; later taps only swap its
     * content.
     */
    private HorizontalShareDialog shareDialog;

    public CompetitionSearchAdapter(Context context, ArrayList<CompetitionSearchEntity> entities, PathInfo PathInfo) {
        super(PathInfo);
        this.context = context;
        this.entities = entities;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The adapter itself is passed as the holder's PathInfo, so the adapter type must be a
        // PathInfo.
        return new ContentVH(LayoutInflater.from(context).inflate(R.layout.item_self_competition, parent, false),this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder made by onCreateViewHolder is a ContentVH, so this check passes for them.
        if(holder instanceof ContentVH)
            ((ContentVH)holder).bindData(position);
    }

    @Override
    public int getItemCount() {
        return entities.size();
    }
    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    private class ContentVH extends BasePathVH {

        private FrescoDraweeView userIcon;
        private TextView nameView, titleView, numView, stateView,shareView;
        private CompetitionSearchEntity entity;

        public ContentVH(View itemView,PathInfo PathInfo) {
            super(itemView,PathInfo);
            userIcon = (FrescoDraweeView) itemView.findViewById(R.id.user_icon);
            nameView = (TextView) itemView.findViewById(R.id.join_name);
            titleView = (TextView) itemView.findViewById(R.id.join_title);
            numView = (TextView) itemView.findViewById(R.id.join_num);
            stateView = (TextView) itemView.findViewById(R.id.join_state);
            shareView = (TextView) itemView.findViewById(R.id.share);
            setListeners();
        }

        private void setListeners() {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //跳转到活动详情
                    if (entity==null)
                        return;
                    Intent intent = new Intent();
                    intent.setClass(context, FarmTopicActivity.class);
                    // The Topic gets the fixed id "-1", the entity's title and URL, -1L as its
                    // numeric field and null for the rest, and travels under the "topic" extra.
                    intent.putExtra("topic", new Topic("-1", entity.getActivity_title(), entity.getUrl(), null, -1L, null));
                    startActivity(intent);
                }
            });
            shareView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (entity==null)
                        return;
                    // The first tap builds the dialog with this row's entity; later taps from any
                    // row reuse it and only call setShareContent, so one dialog serves the whole
                    // list.
                    if (shareDialog==null){
                        shareDialog = new HorizontalShareDialog((Activity) context, entity);
                    }else {
                        shareDialog.setShareContent(entity);
                    }
                    shareDialog.show();
                }
            });
        }

        public void bindData(int position) {
            // Binding is skipped when the list is empty; otherwise position must lie within the
            // list, since get throws for an out-of-range index.
            if (entities.size() > 0) {
                entity = entities.get(position);
                if (entity!=null) {
                    userIcon.setCustomImgUrl(ToolUtils.getPhoto(entity.getUserImg(), 200, 200));
                    nameView.setText(entity.getNickName());
                    titleView.setText(entity.getActivity_title());
                    numView.setText(String.format("%s人参赛",ToolUtils.getFormatNumber(entity.getSignup_number())));
                    int state = entity.getStatus();
                    // mutate() gives this view its own drawable state, so setting the color does
                    // not change the same background shown in other rows.
                    GradientDrawable stateBG = (GradientDrawable) stateView.getBackground().mutate();
                    // Status codes map to badge text and color: 0 under review, 1 not started, 2
                    // in progress, 3 awaiting judging, 4 ended, -1 review failed. Any other code
                    // keeps the text and color from whatever entity this recycled view showed
                    // before.
                    if (state == 0){
                        stateView.setText("审核中");
                        stateBG.setColor(SkinManager.getInstance().getInteger(R.color.b_color_c10));
                    }else if (state == 1){
                        stateView.setText("待开始");
                        stateBG.setColor(SkinManager.getInstance().getInteger(R.color.color_trsasure_jd));
                    }else if (state == 2){
                        stateView.setText("进行中");
                        stateBG.setColor(SkinManager.getInstance().getInteger(R.color.b_color_c10));
                    }else if (state == 3){
                        stateView.setText("待评选");
                        stateBG.setColor(SkinManager.getInstance().getInteger(R.color.color_trsasure_jd));
                    }else if (state == 4){
                        stateView.setText("已结束");
                        stateBG.setColor(SkinManager.getInstance().getInteger(R.color.b_color_c3));
                    }else if (state == -1){
                        stateView.setText("审核失败");
                        stateBG.setColor(SkinManager.getInstance().getInteger(R.color.b_color_c3));
                    }
                }
            }
        }
    }
}
