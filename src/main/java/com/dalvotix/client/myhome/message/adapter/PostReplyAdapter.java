/*
 * Lists PostReply items in a single row type, each bound by VH through the holder's data field.
 * Every row's header shows the source user's avatar, name, honor icon and the time since creation.
 * The body and the source line depend on the operation kind: kind 6 shows the reply content under
 * the post title, and kind 7 shows this reply's content under a summary of the reply it answers.
 * Taps on the row, the source line and the avatar open comment detail, post detail or the visitor
 * page through ActivityUtils. The row and source-line taps act only for kinds 6 and 7.
 */
package com.dalvotix.client.myhome.message.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.TempletBaseVH2;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter3;
import com.zaltatro.framework.component.utils.DateUtil;
import com.dalvotix.client.R;
import com.dalvotix.client.community.CommunityStats;
import com.dalvotix.client.community.entity.Post;
import com.dalvotix.client.community.entity.PostReply;
import com.dalvotix.client.live.util.HonorPicLoader;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.dalvotix.client.widget.ReplysView;
import com.dalvotix.client.widget.business.CareView;

import java.util.ArrayList;

/**
 * 图文评论被回复的适配器
 */

public class PostReplyAdapter extends TempletRecyclerViewAdapter3<PostReply> {

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createHolder(parent, viewType);
    }

    /**
     * pathInfo goes to the base adapter.
     */
    public PostReplyAdapter(PathInfo pathInfo, ArrayList<PostReply> data) {
        super(pathInfo, data);
    }

    public TempletBaseVH2 createHolder(ViewGroup parent, int viewType) {
        // Every view type gets the same layout and VH, and the adapter itself is passed where VH
        // expects its PathInfo.
        return new VH(inflate3(parent, R.layout.item_community_post_reply, false), this);
    }


    public class VH extends TempletBaseVH2<PostReply> {
        private FrescoDraweeView photoView;
        private TextView nameView;
        private ImageView vipIcon;
        protected TextView doWhatView;
        private TextView timeView;
        private CareView careView;
        private ReplysView contentView;
        private TextView srcClassView;
        private TextView titleView;
        private View srcLayout;
        private TextView deleteView;

        public VH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
        }

        @Override
        protected void initViews(View itemView) {
            // Header views are looked up in setupViews first, then the content and source-line
            // views that bindView fills.
            setupViews(itemView);
            contentView = itemView.findViewById(R.id.content);
            srcLayout = itemView.findViewById(R.id.src_layout);
            srcClassView = itemView.findViewById(R.id.src_class);
            titleView = itemView.findViewById(R.id.title);
        }

        protected void setupViews(View itemView) {
            photoView = (FrescoDraweeView) itemView.findViewById(R.id.photo);
            nameView = (TextView) itemView.findViewById(R.id.name);
            vipIcon = (ImageView) itemView.findViewById(R.id.user_v);
            doWhatView = (TextView) itemView.findViewById(R.id.do_what);
            deleteView = (TextView) itemView.findViewById(R.id.delete);
            timeView = (TextView) itemView.findViewById(R.id.time);

            careView = itemView.findViewById(R.id.care_tv);

        }

        @Override
        protected void setupListeners() {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Kind 6 opens comment detail by the comment id and kind 7 by the belong id;
                    // any other kind ignores the tap.
                    switch (data.getOperationKind()) {
                        case 6:
                            ActivityUtils.toCmyCommentDetail(VH.this, data.getCommentId(), "", null, 1);

                            break;
                        case 7:
                            ActivityUtils.toCmyCommentDetail(VH.this, data.getBelongId(), "", null, 1);

                            break;
                    }
                }
            });
            srcLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // For kind 6 the source line is the post, opened by belong id. For kind 7 it
                    // opens the same comment detail as the row tap.
                    switch (data.getOperationKind()) {
                        case 6:
                            ActivityUtils.toCmyPostDetailActivity(VH.this, data.getBelongId(), null, 8);
                            break;
                        case 7:
                            //回复别人回复
                            ActivityUtils.toCmyCommentDetail(VH.this, data.getBelongId(), "", null, 1);
                            break;
                    }
                }
            });
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no item bound there is nothing to open. Otherwise the statistic is
                    // reported before going to the source user's page.
                    if (data == null) {
                        return;
                    }
                    CommunityStats.reportGuestAll(7);

                    ActivityUtils.toVisitorActivity(VH.this, data.getSrcUser().getId(), data.getSrcUser());

                }
            });
        }

        @Override
        protected void bindView(int position) {

            // The header binds the same way for every kind. careView is always hidden and
            // doWhatView cleared, so a recycled row keeps neither.
            photoView.setImageURI(data.getSrcUser().getPhoto());
            nameView.setText(data.getSrcUser().getName());
            HonorPicLoader.loadHonorPic(data.getSrcUser().getBigv(), vipIcon);
            careView.setVisibility(View.GONE);
            // createTime is in seconds and is multiplied by the long literal 1000l, so the product
            // is a long in milliseconds. For example, 90 becomes 90,000 before it is compared with
            // currentTimeMillis.
            timeView.setText(DateUtil.twoDateDistance(itemView.getContext(), data.getCreateTime() * 1000l, System.currentTimeMillis()));
            doWhatView.setText("");

            // Kinds other than 6 and 7 leave the content and title text from the previous binding.
            switch (data.getOperationKind()) {
                case 6:
                    // A voice record replaces the text with 【录音】. Otherwise one 【图片】 is appended
                    // per image, so the content hi with two images shows hi【图片】【图片】.
                    if (!TextUtils.isEmpty(data.getPostReplyRecord())) {
                        contentView.setText("【录音】");
                    } else {
                        StringBuilder content = new StringBuilder(data.getPostReplyContent());
                        int imgCount = 0;
                        if (data.getPostReplyImage() != null && data.getPostReplyImage().size() > 0) {
                            imgCount = data.getPostReplyImage().size();
                        }
                        for (int i = 0; i < imgCount; i++) {
                            content.append("【图片】");
                        }
                        contentView.buildContentText(content.toString());
                    }
                    srcClassView.setText("贴子:");
                    // The title line names the post this reply belongs to, wrapped in 《》.
                    Post postInfo = data.getPostInfo();
                    titleView.setText("《" + postInfo.getTitle() + "》");

                    break;
                case 7://回复回复
                    // Kind 7 shows this reply's own content as the body. The title line gets the
                    // answered reply's summary, built the same way as kind 6's body.
                    contentView.buildContentText(data.getContent());
                    srcClassView.setText("回复:");
                    if (!TextUtils.isEmpty(data.getPostReplyRecord())) {
                        titleView.setText("【录音】");
                    } else {
                        StringBuilder content = new StringBuilder(data.getPostReplyContent());
                        int imgCount = 0;
                        if (data.getPostReplyImage() != null && data.getPostReplyImage().size() > 0) {
                            imgCount = data.getPostReplyImage().size();
                        }
                        for (int i = 0; i < imgCount; i++) {
                            content.append("【图片】");
                        }
                        titleView.setText(content.toString());
                    }

                    break;
            }
        }

    }
}
