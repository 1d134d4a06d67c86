/*
 * Builds a comment detail list with one root reply at the top, then a title row and the flat list
 * of comments held in the adapter's data, or a placeholder row when there are none.
 * getItemViewType and getItemCount agree on this layout, and bindViewHolder offsets data by two to
 * skip the root and title rows. The root reply is drawn by one of three holders: text only, text
 * with pictures, or a voice recording. Long presses lead to showCommentMenu, which checks login
 * and the current user's role to choose what CommentOperateDialog offers. The results of that
 * dialog are posted as EventBus events.
 */
package com.dalvotix.client.community.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalratia.wsing.template.common.adapter.TempletBaseVH2;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter2;
import com.jalratia.wsing.base.contract.PathInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zaltatro.framework.component.utils.DateUtil;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.api.PostApi;
import com.dalvotix.client.community.event.ReplyCommentHolder;
import com.dalvotix.client.community.event.ReplyCommentState;
import com.dalvotix.client.community.event.ReplyHolder;
import com.dalvotix.client.community.event.CommentPage;
import com.dalvotix.client.community.CommunityManager;
import com.dalvotix.client.community.CommunityStats;
import com.dalvotix.client.community.dialogs.CommentOperateDialog;
import com.dalvotix.client.community.util.CommentPermission;
import com.dalvotix.client.community.entity.CmyCommentEntity;
import com.dalvotix.client.community.entity.CmyReplyEntity;
import com.dalvotix.client.community.entity.PostImage;
import com.dalvotix.client.community.entity.RecordEntity;
import com.dalvotix.client.community.widget.RecordPlayStateView;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.live.util.HonorPicLoader;
import com.dalvotix.client.loadimage.ImageLoaderManager;
import com.dalvotix.client.login.LoginActivity;
import com.dalvotix.client.login.LoginPanel;
import com.dalvotix.client.model.User;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.ConfigManager;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.dalvotix.client.widget.LogoutDialog;
import com.dalvotix.client.widget.ReplysView;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Items in data are CmyCommentEntity comments; rootReply is held apart from data and always
 * occupies position 0.
 */
public class CmyCommentDetailAdapter extends TempletRecyclerViewAdapter2<CmyCommentEntity> {
    private CmyReplyEntity rootReply;
    private User currentUser;
    private LogoutDialog loginDialog;
    /**
     * Sets the item count when there are no comments: 1 shows the root reply alone, and any other
     * value adds the placeholder row. showCommentMenu sets it to 3 after the last comment is
     * removed.
     */
    private int emptyState = 1;

    public CmyCommentDetailAdapter(ArrayList data, PathInfo contorl) {
        super(contorl, data);
    }

    public void setCurrentUser(User currentUser) {
        this.currentUser = currentUser;
    }

    public void setEmptyState(int emptyState) {
        this.emptyState = emptyState;
    }

    /**
     * Expects a non-null reply. Its own comment list is replaced with an empty one, so the
     * comments shown come only from the adapter's data. Only position 0 is refreshed.
     */
    public void setRootReply(CmyReplyEntity rootReply) {
        this.rootReply = rootReply;
        rootReply.setComment(new ArrayList<CmyCommentEntity>());
        notifyItemChanged(0);
    }

    /**
     * Position 0 binds rootReply, and comment rows read data at pos - 2, so position 2 shows
     * data.get(0). Title and placeholder holders get no bind call here.
     */
    @Override
    public void bindViewHolder(TempletBaseVH2 holder, int pos) {
        if (holder instanceof BaseOneCommentVH) {
            ((BaseOneCommentVH) holder).bind(rootReply, pos);
        }
        if (holder instanceof CommentListVH){
            ((CommentListVH) holder).bind(data.get(pos-2),pos);
        }
    }

    /**
     * Types 100 to 102 are the root reply layouts that rootReply.getViewType() selects. Types 2, 3
     * and 4 are the comment, empty placeholder and title rows set by getItemViewType.
     */
    @Override
    public TempletBaseVH2 onCreateViewHolder(ViewGroup parent, int viewType) {
        super.onCreateViewHolder(parent, viewType);
        switch (viewType) {
            case 100:
                return new OneCommentVH_Word(inflater.inflate(R.layout.item_cmy_one_comment_word, parent, false),this);
            case 101:
                return new OneCommentVH_Pics(inflater.inflate(R.layout.item_cmy_one_comment_pics, parent, false),this);
            case 102:
                return new OneCommentVH_Record(inflater.inflate(R.layout.item_cmy_one_comment_record, parent, false),this);
            case 2:
                return new CommentListVH(inflater.inflate(R.layout.item_cmy_post_comment_item, parent, false),this);
            case 3:
                return new NoCommentVH(inflater.inflate(R.layout.item_cmy_post_two_comment_not, parent, false),this);
            case 4:
                return new CommentTitleVH(inflater.inflate(R.layout.item_cmy_comment_title, parent, false),this);
        }
        return null;
    }


    /**
     * A new options object is built for each image in the picture holder. The same default cover
     * appears while loading, for an empty URI and on failure. RGB_565 uses two bytes per pixel
     * instead of four and has no alpha.
     */
    public DisplayImageOptions createImageOptions() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.cover_picdefault_pic)
                .showImageForEmptyUri(R.drawable.cover_picdefault_pic)
                .showImageOnFail(R.drawable.cover_picdefault_pic)
                .showImageOnFail(R.drawable.cover_picdefault_pic)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }


    /**
     * Wraps the current root reply in a ReplyHolder and posts it on the default EventBus. Each
     * root holder's refreshCommentState calls this.
     */
    private void postReplyEvent() {
        ReplyHolder replyHolder = new ReplyHolder(rootReply);
        EventBus.getDefault().post(replyHolder);
    }

    /**
     * With comments, position 1 is the title (4) and every later position is a comment (2).
     * Without comments, position 1 is the placeholder (3), which getItemCount only exposes when
     * emptyState is not 1.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {//root reply
            return rootReply.getViewType();
        } else {//title or comment
            if (data != null && data.size() > 0) {
                if (position == 1) {
                    return 4;
                } else {
                    return 2;
                }
            } else {
                return 3;
            }
        }
    }

    /**
     * Example: 5 comments give 7 items (root, title and five comments). With no comments the count
     * is 1 when emptyState is 1 and 2 otherwise. With no root reply the count is 0, so nothing is
     * bound before setRootReply.
     */
    @Override
    public int getItemCount() {
        if (rootReply == null) {
            return 0;
        } else if (data != null && data.size() > 0) {
            return data.size() + 2;
        }else if (emptyState==1){
            return 1;
        }
        return 2;
    }

    /**
     * A logged-out user gets the login prompt instead of a menu. When a comment is given the
     * comment-level role is used, otherwise the reply-level role. The ids passed to the dialog
     * fall back to 0 when the reply or comment is null.
     */
    private void showCommentMenu(int showType, CmyReplyEntity reply, CmyCommentEntity comment) {
        if (!MyApplication.getInstance().isLogin) {
            showLoginDialog();
            return;
        }

        int actionType;
        if (comment == null) {
            actionType = getReplyActionType(reply);
        } else {
            actionType = getCommentActionType(reply, comment);
        }

        // Only getReplyActionType returns -1; getCommentActionType always yields a value from 1 to
        // 4.
        if (actionType == -1) {
            return;
        }

        final CommentOperateDialog dialog = new CommentOperateDialog(contextRef.get(), tag);
        // The result of CommentPermission.canDelete is passed as the dialog's last flag.
        boolean pushTop = CommentPermission.canDelete(currentUser, reply, comment);
        dialog.showOptions(showType, actionType, reply != null ? reply.getReply_id() : 0, comment != null ? comment.getComment_id() : 0, false, pushTop);
        dialog.setDeleteListener(new PostApi.PostCallback() {
            // Posts a ReplyCommentState with position 1 that carries only the reply; this
            // adapter's own list is not changed here.
            @Override
            public void onSuccess(int type) {
                ReplyCommentState state = new ReplyCommentState();
                state.setReply(reply);
                state.setPosition(1);
                EventBus.getDefault().post(state);
            }
            @Override
            public void onFail(int type, String msg) {
                ToastUtils.show(contextRef.get(), msg);
            }
        });
        dialog.setReportListener(new PostApi.PostPairCallback() {
            // Removes the comment with the returned id. When the list becomes empty, emptyState
            // switches to 3 so getItemCount returns 2 and the placeholder row appears.
            // notifyDataSetChanged covers the title row disappearing together with the comment.
            // The event posted afterwards has position 2 and carries both the reply and the
            // comment.
            @Override
            public void onSuccess(int type, int comment_id) {
                removeComment(data, comment_id);
                ToastUtils.show(contextRef.get(), "删除成功");
                if (data.size()==0){
                    emptyState = 3;
                }
                notifyDataSetChanged();
                ReplyCommentState state = new ReplyCommentState();
                state.setReply(reply);
                state.setComment(comment);
                state.setPosition(2);
                EventBus.getDefault().post(state);
            }

            @Override
            public void onFail(int type, int code, String msg) {
                ToastUtils.show(contextRef.get(), msg);
            }
        });
        dialog.show();
    }

    /**
     * Removes only the first entry whose id matches, then returns; an id with no match leaves the
     * list unchanged. Removing through the iterator avoids a ConcurrentModificationException
     * during the loop.
     */
    private void removeComment(ArrayList<CmyCommentEntity> data, int comment_id) {
        Iterator<CmyCommentEntity> iterator = data.iterator();
        while (iterator.hasNext()) {
            CmyCommentEntity entity = iterator.next();
            if (entity.getComment_id() == comment_id) {
                iterator.remove();
                return;
            }
        }

    }

    /**
     * One comment row; data is the CmyCommentEntity that bindViewHolder took from pos - 2.
     */
    private class CommentListVH extends TempletBaseVH2<CmyCommentEntity>{

        private View lastPositionTop;
        private FrescoDraweeView userIcon;
        private ImageView userVIcon;
        private TextView userNameTv;
        private TextView timeTv;
        private ReplysView contentView;
        private TextView ipTv;
        public CommentListVH(View itemView, PathInfo c) {
            super(itemView, c);
        }

        @Override
        protected void initViews(View itemView) {
            this.userIcon = (FrescoDraweeView) itemView.findViewById(R.id.user_icon);
            this.userVIcon = (ImageView) itemView.findViewById(R.id.user_v);
            this.userNameTv = (TextView) itemView.findViewById(R.id.user_name_tv);
            this.timeTv = (TextView) itemView.findViewById(R.id.time_tv);
            this.ipTv = (TextView) itemView.findViewById(R.id.tv_ip_from);
            this.contentView = (ReplysView) itemView.findViewById(R.id.comment_content_tv);
            this.lastPositionTop = itemView.findViewById(R.id.last_position_top_tv);
        }

        /**
         * Resets the comment's status from 4, the value that shows the marker, to 0. It hides the
         * clicked marker directly without rebinding the row, then posts a CommentPage event.
         */
        private void setupViews(View view){
            data.setStatus(0);//默认的
            view.setVisibility(View.GONE);
            CommentPage commentpage = new CommentPage();
            EventBus.getDefault().post(commentpage);
        }

        @Override
        protected void setupListeners() {
            this.lastPositionTop.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View view) {
                    setupViews(view);
                }
            });
            this.userIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openVisitorPage();
                }
            });
            this.userNameTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openVisitorPage();
                }
            });
            // Tapping the row posts a ReplyCommentHolder with this comment and index 2 instead of
            // handling it here.
            this.itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View view) {
                    ReplyCommentHolder replyCommentHolder = new ReplyCommentHolder();
                    replyCommentHolder.setComment(data);
                    replyCommentHolder.setIndex(2);
                    EventBus.getDefault().post(replyCommentHolder);
                }
            });

            // Opens the menu for this comment under the root reply with showType 2. Returning true
            // consumes the long press, so a click does not also fire.
            this.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    showCommentMenu(2, rootReply, data);
                    return true;
                }
            });
        }

        /**
         * Reports a guest statistic with 10, then opens the visitor page of the comment's author.
         */
        private void openVisitorPage(){
            CommunityStats.reportGuestAll(10);
            ActivityUtils.toVisitorActivity(contextRef.get(), data.getFrom_user_id(), null);
        }

        @Override
        protected void bindView(int position) {

            HonorPicLoader.loadHonorPic(data.getFrom_is_sv(), userVIcon);
            this.userIcon.setImageURI(data.getFrom_img());
            this.userNameTv.setText(data.getFrom_nickname());
            // The timestamp is multiplied by 1000 as a long to get milliseconds, e.g. 90 becomes
            // 90000, then measured against the current time.
            this.timeTv.setText(DateUtil.twoDateDistance(contextRef.get(), data.getTimestamp() * 1000l, System.currentTimeMillis()));
            this.contentView.setCmyCommentDetailText(data);

            // Visibility changes only when the layout has this view and the config enables IP
            // display. Otherwise the view stays as it was.
            if (ipTv != null && ConfigManager.shouldShowIpRegion()) {
                if (TextUtils.isEmpty(data.getIp_region())) {
                    ipTv.setVisibility(View.GONE);
                } else {
                    ipTv.setVisibility(View.VISIBLE);
                    ipTv.setText("IP归属地:" + data.getIp_region());
                }
            }
            // Both branches are set because holders are recycled. A status of 4 shows the marker;
            // any other status hides it.
            if (data.getStatus()==4){
                lastPositionTop.setVisibility(View.VISIBLE);
            }else {
                lastPositionTop.setVisibility(View.GONE);
            }

        }

    }

    /**
     * Title row whose content comes entirely from its layout; bindViewHolder never binds it.
     */
    private class CommentTitleVH extends TempletBaseVH2<String>{

        public CommentTitleVH(View itemView, PathInfo c) {
            super(itemView, c);
        }

        @Override
        protected void initViews(View itemView) {

        }

        @Override
        protected void setupListeners() {

        }

        @Override
        protected void bindView(int position) {

        }

    }

    private class NoCommentVH extends TempletBaseVH2<CmyCommentEntity>{
        private TextView commentNumTv;
        private TextView sortTv;
        public NoCommentVH(View itemView, PathInfo c) {
            super(itemView, c);
        }

        @Override
        protected void initViews(View itemView) {
            this.commentNumTv = (TextView) itemView.findViewById(R.id.cmy_comment_num_tv);
            this.sortTv = (TextView) itemView.findViewById(R.id.cmy_comment_sort_tv);
            // INVISIBLE rather than GONE hides the count and sort text while keeping their space
            // in the layout.
            commentNumTv.setVisibility(View.INVISIBLE);
            sortTv.setVisibility(View.INVISIBLE);
        }

        @Override
        protected void setupListeners() {

        }

        @Override
        protected void bindView(int position) {

        }
    }

    /**
     * Root reply holder that adds only the text content to what BaseOneCommentVH binds.
     */
    private class OneCommentVH_Word extends BaseOneCommentVH {

        private ReplysView contentView;

        public OneCommentVH_Word(View itemView, PathInfo c) {
            super(itemView, CmyCommentDetailAdapter.this.contextRef, c,null);
        }

        @Override
        protected void initViews(View itemView) {
            super.initViews(itemView);
            this.contentView = (ReplysView) itemView.findViewById(R.id.content);
        }

        @Override
        protected void bindView(int position) {
            super.bindView(position);
            // Null or empty content hides the view rather than leaving a blank text area.
            if (!TextUtils.isEmpty(data.getContent())) {
                this.contentView.setVisibility(View.VISIBLE);
                this.contentView.buildContentText(data.getContent());
            } else {
                this.contentView.setVisibility(View.GONE);
            }
        }

        @Override
        public void refreshCommentState() {
            postReplyEvent();
        }

        /**
         * Forwards the base holder's action request to the adapter's menu, which applies the login
         * and role checks.
         */
        @Override
        public void onCommentAction(int showType, CmyReplyEntity reply, CmyCommentEntity comment) {
            CmyCommentDetailAdapter.this.showCommentMenu(showType, reply, comment);
        }

    }

    /**
     * Root reply holder that shows the optional text and then one inflated image view per picture.
     */
    private class OneCommentVH_Pics extends BaseOneCommentVH {

        private ReplysView contentView;
        private LinearLayout picsLayout;
        private ArrayList<String> picUrls = new ArrayList<>();

        public OneCommentVH_Pics(View itemView, PathInfo c) {
            super(itemView, CmyCommentDetailAdapter.this.contextRef, c,null);
        }

        @Override
        protected void initViews(View itemView) {
            super.initViews(itemView);
            this.contentView = (ReplysView) itemView.findViewById(R.id.content);
            this.picsLayout = (LinearLayout) itemView.findViewById(R.id.cmy_comment_pics_layout);
        }

        @Override
        public void bindView(int position) {
            super.bindView(position);
            if (!TextUtils.isEmpty(data.getContent())) {
                this.contentView.setVisibility(View.VISIBLE);
                this.contentView.buildContentText(data.getContent());
            } else {
                this.contentView.setVisibility(View.GONE);
            }

            if (data.getImages() != null && data.getImages().size() > 0) {
                this.picsLayout.setVisibility(View.VISIBLE);
                // Clearing the old child views and picUrls first stops a recycled holder from
                // piling up images from an earlier binding.
                this.picsLayout.removeAllViews();
                picUrls.clear();

                for (int i = 0; i < data.getImages().size(); i++) {
                    View view = CmyCommentDetailAdapter.this.inflater.inflate(R.layout.item_cmy_one_comment_pics_img, picsLayout, false);
                    ImageView iv = view.findViewById(R.id.iv_pic);
                    // The tag carries the image index so a click opens the pager at that picture.
                    // picUrls is complete before any click can occur, so the pager always gets the
                    // whole list.
                    iv.setTag(i);
                    iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ActivityUtils.toImagePagerActivity(view.getContext(), picUrls, (int) view.getTag());
                        }
                    });
                    PostImage image = data.getImages().get(i);
                    picUrls.add(image.getPath());
                    // Displays the big-photo form of each path, while the pager receives the plain
                    // paths stored in picUrls.
                    ImageLoaderManager.getInstance().getImageLoader().displayImage(ToolUtils.getBigPhoto(image.getPath()), iv, createImageOptions());

                    picsLayout.addView(view);
                    // Available width is the screen width minus 50dp and 16dp. The same value is
                    // recomputed on every pass of the loop.
                    final int maxPicWidth = ToolUtils.getWidth(CmyCommentDetailAdapter.this.contextRef.get()) - ToolUtils.dip2px(CmyCommentDetailAdapter.this.contextRef.get(), 50) - ToolUtils.dip2px(CmyCommentDetailAdapter.this.contextRef.get(), 16);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iv.getLayoutParams();
                    // Wider images are scaled down to maxPicWidth with the aspect ratio kept;
                    // multiplying before dividing keeps integer precision. Example: with a limit
                    // of 1000, a 2000x1500 image becomes 1000x750. Narrower images keep their
                    // pixel size, and a width of 0 also takes the else branch, so there is no
                    // division by zero.
                    if (image.getW() > maxPicWidth) {
                        params.width = maxPicWidth;
                        params.height = maxPicWidth * image.getH() / image.getW();
                    } else {
                        params.width = image.getW();
                        params.height = image.getH();
                    }
                    iv.setLayoutParams(params);
                }
            } else {
                this.picsLayout.removeAllViews();
                this.picsLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public void refreshCommentState() {
            postReplyEvent();
        }

        @Override
        public void onCommentAction(int showType, CmyReplyEntity reply, CmyCommentEntity comment) {

        }
    }

    /**
     * Root reply holder that hands the whole reply to a RecordPlayStateView.
     */
    private class OneCommentVH_Record extends BaseOneCommentVH {

        private RecordPlayStateView playStateView;

        public OneCommentVH_Record(View itemView, PathInfo c) {
            super(itemView, CmyCommentDetailAdapter.this.contextRef, c,null);
        }

        @Override
        protected void initViews(View itemView) {
            super.initViews(itemView);
            this.playStateView = (RecordPlayStateView) itemView.findViewById(R.id.recordPlayStateView);
            this.playStateView.setTAG(tag);
        }

        @Override
        protected void bindView(int position) {
            super.bindView(position);
            // The root reply must be a RecordEntity for this layout, or the cast throws a
            // ClassCastException.
            this.playStateView.setEntity((RecordEntity) data);
        }

        @Override
        public void refreshCommentState() {
            postReplyEvent();
        }

        @Override
        public void onCommentAction(int showType, CmyReplyEntity reply, CmyCommentEntity comment) {

        }
    }

    /**
     * If LoginPanel.requireLogin returns true for the context, nothing else is shown. Otherwise
     * the dialog is built once and reused. Its confirm button starts LoginActivity, and both
     * buttons close the dialog.
     */
    public void showLoginDialog() {
        if (contextRef != null && LoginPanel.requireLogin(contextRef.get()))
            return;
        if (loginDialog == null)
            loginDialog = new LogoutDialog(contextRef.get()).setCancelText("取消").setExitText("登录").setTitle("该操作要登录才能使用哦!").setCancelListener(new LogoutDialog.CancelListener() {
                @Override
                public void leftClick() {
                    loginDialog.cancel();
                }
            }).setConfirmListener(new LogoutDialog.ConfirmListener() {
                @Override
                public void rightClick() {
                    Intent loginIntent = new Intent(contextRef.get(), LoginActivity.class);
                    contextRef.get().startActivity(loginIntent);
                    loginDialog.cancel();
                }
            });
        loginDialog.show();
    }

    /**
     * Checks run in order: a member of the root reply's block, the post's author, or the reply's
     * author all get 6. Anyone else, or no user at all, gets -1, so no menu opens. Block and post
     * come from rootReply, not from the reply argument.
     */
    private int getReplyActionType(CmyReplyEntity reply) {
        if (currentUser==null){
            return -1;
        }else if(CommunityManager.getInstance().isMember(currentUser,rootReply.getBlock_id())){
            //是管理员
            return 6;
        }else if (currentUser.getId() == rootReply.getPost_user_id()) {//楼主
            return 6;
        } else if (reply != null && reply.getUser_id() == currentUser.getId()) {//自己
            return 6;
        }
        return -1;
    }

    /**
     * The first match wins, so a block member who also wrote the comment gets 4 rather than 2. The
     * codes are 4 for a block member, 3 for the post author, 2 for the author of the reply or the
     * comment, and 1 for everyone else. A missing user also gets 1.
     */
    private int getCommentActionType(CmyReplyEntity reply, CmyCommentEntity comment) {
        if (currentUser==null){
            return 1;
        }else if(CommunityManager.getInstance().isMember(currentUser,rootReply.getBlock_id())) {
            //是管理员
            return 4;
        }else if (currentUser.getId() == rootReply.getPost_user_id()) {//楼主
            return 3;
        } else if (reply != null && reply.getUser_id() == currentUser.getId()) {//自己
            return 2;
        } else if (comment != null && comment.getFrom_user_id() == currentUser.getId()) {//自己
            return 2;
        } else {
            return 1;
        }
    }


}
