/*
 * Shows block notification messages as rows that each open a destination chosen by the message
 * kind when tapped, and that can be deleted after a long press. Each row is a BlockViewHolder
 * bound to one BlockMessageEntity. A confirmed long press sends the entity to BlockMessageApi
 * together with the adapter's tag. The adapter-level actionListener receives the result: it
 * removes the entity from the adapter's list on success, or shows the error text on failure. Every
 * holder shares that single callback object.
 */
package com.dalvotix.client.myhome.message.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter;
import com.jalratia.wsing.template.common.adapter.TempletViewHolder;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.utils.DateUtil;
import com.dalvotix.client.ApiUrls;
import com.dalvotix.client.R;
import com.dalvotix.client.api.BlockMessageApi;
import com.dalvotix.client.community.CommunityStats;
import com.dalvotix.client.community.CreatePlateActivity;
import com.dalvotix.client.farm.FarmTopicActivity;
import com.dalvotix.client.farm.model.Topic;
import com.dalvotix.client.mv.ui.custom_view.Dynamic_MVS_JZVideoPlayerStandard;
import com.dalvotix.client.myhome.message.entity.BlockMessageEntity;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.dalvotix.client.widget.LogoutDialog;
import com.dalvotix.client.widget.ReplysView;

import java.util.ArrayList;

public class BlockNotityAdapter extends TempletRecyclerViewAdapter<BlockMessageEntity> {
    /**
     * Shared by every row's delete request, so the entity handed back by the API identifies which
     * row to drop.
     */
    private BlockMessageApi.BlockMessageCallback actionListener = new BlockMessageApi.BlockMessageCallback() {
        // Removes the returned entity from the adapter's list and redraws the whole list, because
        // the removed row's position is not tracked.
        @Override
        public void onSuccess(BlockMessageEntity dynamicMessageEntity) {
            data.remove(dynamicMessageEntity);
            notifyDataSetChanged();
        }

        // Shows the server or API error text as a toast in the adapter's context; the list is left
        // untouched.
        @Override
        public void onFailure(BlockMessageEntity dynamicMessageEntity, String errorMsg) {
            ToolUtils.showToast(contextRef.get(), errorMsg);
        }
    };

    /**
     * The Tag string is kept by the base adapter and is later passed as the tag of each delete
     * request.
     */
    public BlockNotityAdapter(Context context, ArrayList data, String Tag) {
        super(context, data, Tag);
    }

    @Override
    public TempletViewHolder createTempletHolder(ViewGroup parent, int viewType) {
        // Every row uses the same system-message layout, so viewType is ignored.
        BlockViewHolder vh = new BlockViewHolder(inflater.inflate(R.layout.item_system_message, null));
        return vh;
    }

    /**
     * Binds one BlockMessageEntity, which the holder reads through its data field. It wires both
     * the tap navigation and the long-press delete to that entity.
     */
    public class BlockViewHolder extends TempletViewHolder<BlockMessageEntity> {
        private FrescoDraweeView coverView;//封面
        private TextView songNameView;//歌曲名称或者当前作品的title
        private TextView authorView;//歌手名称
        private ReplysView contentView;
        private ImageView playButton;//播放按钮
        private FrescoDraweeView avatarView;//用户头像
        private TextView timeView;//时间
        private RelativeLayout songLayout;//用来添加歌曲名字和歌手名称的布局
        private CardView sourceCard;//来源布局
        private ImageView rightPicView;//右边的图标
        private Dynamic_MVS_JZVideoPlayerStandard videoPlayer;
        /**
         * Created on the first long press and then reused by this holder for later presses.
         */
        private LogoutDialog menuDialog;

        public BlockViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void initViews(View itemView) {
            avatarView = (FrescoDraweeView) itemView.findViewById(R.id.user_head_img);
            coverView = (FrescoDraweeView) itemView.findViewById(R.id.cover_icon);
            timeView = (TextView) itemView.findViewById(R.id.time);
            songNameView = (TextView) itemView.findViewById(R.id.song_name);
            authorView = (TextView) itemView.findViewById(R.id.author);
            contentView = (ReplysView) itemView.findViewById(R.id.title);
            playButton = (ImageView) itemView.findViewById(R.id.play_bt);
            rightPicView = (ImageView) itemView.findViewById(R.id.right_pic);
            songLayout = (RelativeLayout) itemView.findViewById(R.id.song_rl);
            sourceCard = (CardView) itemView.findViewById(R.id.layourt_sorce);
            videoPlayer = (Dynamic_MVS_JZVideoPlayerStandard) itemView.findViewById(R.id.videoplayer2);
        }

        @Override
        protected void setupListeners() {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Topic topic;
                    // The kind decides where a tap goes; kinds outside 1 to 7 do nothing.
                    switch (data.getKind()) {
                        case 1://帖子
                            // Integer.parseInt throws NumberFormatException if the target id is
                            // not numeric; the same applies to kinds 2, 3, 4 and 6.
                            ActivityUtils.toCmyPostDetailActivity(itemView.getContext(), Integer.parseInt(data.getTargetId()), null, 8);
                            break;
                        // Kinds 2 and 3 open the same comment detail screen with the same
                        // arguments.
                        case 2:
                            ActivityUtils.toCmyCommentDetail(itemView.getContext(), Integer.parseInt(data.getTargetId()), "", null, 1);
                            break;
                        case 3://评论
                            ActivityUtils.toCmyCommentDetail(itemView.getContext(), Integer.parseInt(data.getTargetId()), "", null, 1);
                            break;
                        case 4:
                            ActivityUtils.toCmyInfoListActivity(itemView.getContext(), "", Integer.parseInt(data.getTargetId()), "", 13);
                            break;
                        case 5://申请板块管理员
                            Intent intent = new Intent();
                            intent.setClass(contextRef.get(), FarmTopicActivity.class);
                            intent.putExtra("com.client.sing.web.to.action", "com.client.sing.web.to.app");
                            // Builds a web page address from the block id (target id), the
                            // applicant id and the apply type, and hands it to FarmTopicActivity
                            // wrapped in a Topic.
                            topic = new Topic("-1", "", ApiUrls.webBaseUrl + "m/home/H5ManagerApply?blockid=" + data.getTargetId()
                                    + "&userid=" + data.getApplyId() + "&apply_type=" + data.getApply_type(), "", -1L, "-1");
                            topic.setFromType("com.client.sing.web.to.app");
                            intent.putExtra("topic", topic);
                            contextRef.get().startActivity(intent);
                            break;
                        case 6:
                            // Opens plate creation with the target id as an integer apply_id
                            // extra.
                            Intent intent1 = new Intent(contextRef.get(), CreatePlateActivity.class);
                            intent1.putExtra("apply_id", Integer.parseInt(data.getTargetId()));
                            contextRef.get().startActivity(intent1);
                            break;
                        case 7:
                            // Nothing happens unless the message carries a plate; the stats report
                            // is sent before the send screen opens.
                            if (data.getPlate() != null) {
                                Bundle bundle = new Bundle();
                                CommunityStats.reportPostGatherEdit(6);
                                ActivityUtils.toSendCommunityActivity(contextRef.get(), bundle, data.getPlate());
                            }
                            break;
                    }
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if(menuDialog == null){
                        menuDialog = new LogoutDialog(itemView.getContext());
                    }
                    // The title, button texts and confirm listener are set again on every press,
                    // so the reused dialog always acts on the currently bound entity.
                    menuDialog.setTitle("确定删除？");
                    menuDialog.setExitText("确定");
                    menuDialog.setCancelText("取消");
                    menuDialog.setConfirmListener(new LogoutDialog.ConfirmListener() {
                        @Override
                        public void rightClick() {
                            deleteMessage();
                            // Redraws right after sending the request; the row itself only
                            // disappears once actionListener's onSuccess removes it.
                            notifyDataSetChanged();
                        }
                    });
                    menuDialog.show();
                    // Returning true consumes the long press, so the tap navigation does not also
                    // fire.
                    return true;
                }
            });
        }

        @Override
        protected void bindView(int position) {
            avatarView.setCustomImgUrl(ToolUtils.getPhoto(data.getSenduser().getPhoto(), 200, 200));
            // Recycled holders may carry another row's state, so every optional part is hidden and
            // the cover reset before each bind.
            sourceCard.setVisibility(View.GONE);
            songLayout.setVisibility(View.GONE);
            playButton.setVisibility(View.GONE);
            rightPicView.setVisibility(View.GONE);
            coverView.setBackgroundResource(R.drawable.newslist_newmusic_music);

            // createTime is in seconds. Multiplying by 1000L keeps the product in long arithmetic:
            // for example, 1,700,000,000 s becomes 1,700,000,000,000 ms, far above the int limit.
            String time = DateUtil.twoDateDistance(itemView.getContext(), data.getCreateTime() * 1000L, System.currentTimeMillis());
            // When no distance text is produced, the view keeps whatever text it already had.
            if (!TextUtils.isEmpty(time)) {
                timeView.setText(time);
            }

            // The content must be built before the action link is appended, or the link would be
            // replaced.
            contentView.buildContentText(data.getContent());

            // Kinds 1 to 6 get a "go and look" link and kind 7 a "go post" link; any other kind
            // gets no link.
            switch (data.getKind()){
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                    SpannableString s = new SpannableString("去看看>>");
                    // The skin color spans the whole appended string, from 0 to its length.
                    s.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getInteger(R.color.b_color_c8)), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    contentView.append(s);
                    break;
                case 7:
                    SpannableString s2 = new SpannableString("前往发贴>>");
                    s2.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getInteger(R.color.b_color_c8)), 0, s2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    contentView.append(s2);
                    break;
            }

            // Adds 7dp of extra spacing on top of a 1.2 line multiplier.
            contentView.setLineSpacing(DisplayUtil.dip2px(contentView.getContext(), 7), 1.2f);
        }

        public void deleteMessage(){
            // Without a bound entity there is nothing to send, so no request is made.
            if(data == null){
                return;
            }
            BlockMessageApi.getInstance().blockMessage(data, tag, actionListener);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every holder comes from createTempletHolder, whatever the view type.
        return createTempletHolder(parent, viewType);
    }
}
