/*
 * Binds one first-level comment (CmyReplyEntity) in a list. bindView fills the avatar, name,
 * floor, relative time, like state, an optional nested list of second-level replies and a pending
 * or failed marker. setupListeners wires taps for likes, the profile, the long-press menus and the
 * whole item. Likes are applied to data at once and sent through ReplyLikeApi, and likeListener
 * restores the state on failure. Actions that need a login go through showLoginDialog first,
 * subclasses supply onCommentAction and refreshCommentState, and effects beyond the row are posted
 * on the EventBus.
 */
package com.dalvotix.client.community.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.TempletBaseVH2;
import com.zaltatro.framework.component.utils.DateUtil;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.api.ReplyLikeApi;
import com.dalvotix.client.community.CommunityStats;
import com.dalvotix.client.community.event.ReplyCommentHolder;
import com.dalvotix.client.community.entity.CmyCommentEntity;
import com.dalvotix.client.community.entity.CmyReplyEntity;
import com.dalvotix.client.community.entity.TmpSendCommentEntity;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.live.util.HonorPicLoader;
import com.dalvotix.client.login.LoginActivity;
import com.dalvotix.client.login.LoginPanel;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.ConfigManager;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.BoldTextView;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.dalvotix.client.widget.LogoutDialog;
import com.ypy.eventbus.EventBus;

import java.lang.ref.WeakReference;

/**
 * 一级评论条目框架，一些粘性的东西，不会改变，不排除被复用
 * 在这个Viewholder里面不需要知道屏幕的点击事件，由子类分发
 */

public abstract class BaseOneCommentVH extends TempletBaseVH2<CmyReplyEntity> {

    private LinearLayout commentLayout; //评论布局
    private FrescoDraweeView userIcon; //头像
    private ImageView userVIcon;//v标识
    private TextView userNameView; //用户名
    private BoldTextView floorView; //楼层号数
    private TextView timeView; //评论时间
    private TextView ipFromView;//ip归属地

    private TextView parseNumView; //点赞数量
    private ImageView parseIcon; //点赞图标
    private View bottomPositionView; //滑过了底部
    private View topPositionView; //滑过了顶部

    private RecyclerView replyListView;
    private CmyTwoCommentAdapter replyAdapter;
    /**
     * The context is held weakly so the holder does not keep it alive; get() is called on it
     * whenever a dialog, adapter or navigation needs it.
     */
    private WeakReference<Context> contextRef2;
    private LogoutDialog loginDialog;

    /**
     * Compared with "form_post_detail" in bindView to choose when the reply list is shown.
     */
    private String fromPage;

    public BaseOneCommentVH(View view, WeakReference<Context> contextRef, PathInfo pathInfo, String fromPage) {
        super(view, pathInfo);
        this.contextRef2 = contextRef;
        this.fromPage = fromPage;
    }


    @Override
    protected void initViews(View view) {
        commentLayout = (LinearLayout) view.findViewById(R.id.one_comment_layout);
        userIcon = (FrescoDraweeView) view.findViewById(R.id.user_icon);
        userVIcon = (ImageView) view.findViewById(R.id.user_v);
        bottomPositionView = view.findViewById(R.id.last_position_bottom_tv);
        topPositionView = view.findViewById(R.id.last_position_top_tv);
        userNameView = (TextView) view.findViewById(R.id.user_name_tv);
        floorView = (BoldTextView) view.findViewById(R.id.floor_tv);
        timeView = (TextView) view.findViewById(R.id.time_tv);
        ipFromView = (TextView)view.findViewById(R.id.tv_ip_from);
        parseNumView = (TextView) view.findViewById(R.id.parse_num_tv);
        parseIcon = (ImageView) view.findViewById(R.id.is_parse_icon);
        replyListView = (RecyclerView) view.findViewById(R.id.reply_list);
    }

    @Override
    protected void setupListeners() {
        // The bottom marker goes through DebouncedClickListener.onDebouncedClick and the top one
        // through a plain listener; both end in dismissTmpComment.
        bottomPositionView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                dismissTmpComment(v);
            }
        });
        topPositionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissTmpComment(v);
            }
        });
        userIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openVisitorPage();
            }
        });
        userNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openVisitorPage();
            }
        });

        //底下差异很大的情况，提出来进行处理
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyItemClick();
            }
        });

        // Returning true consumes the long press, so the item's click listener does not also fire.
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showCommentMenu();
                return true;
            }
        });

        parseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//点赞系列
                if (!MyApplication.getInstance().isLogin) {
                    showLoginDialog();
                    return;
                }
                // The toggle happens before the request, e.g. like_cnt 3 with is_like 0 becomes 4
                // with is_like 1 and likeReply is sent; tapping again goes back to 3 and sends
                // dislikeReply.
                if (data.getIs_like() == 1) {
                    data.setLike_cnt(data.getLike_cnt() - 1);
                    data.setIs_like(0);

                    ReplyLikeApi.getInstance().dislikeReply(data, tag, likeListener);
                } else {
                    data.setLike_cnt(data.getLike_cnt() + 1);
                    data.setIs_like(1);

                    ReplyLikeApi.getInstance().likeReply(data, tag, likeListener);
                }
                // The like is reported in both directions, with an index derived from tag.
                CommunityStats.reportReplyLike(CommunityStats.getReplyLikeIndex(tag));
                // refreshLikeState redraws the icon and count, and refreshCommentState lets the
                // subclass update whatever else it shows.
                refreshLikeState();
                refreshCommentState();
            }
        });

    }


    /**
     * 显示评论弹框
     */
    protected void showCommentMenu() {
        if (!MyApplication.getInstance().isLogin) {
            showLoginDialog();
            return;
        }
        // Passes null as the second-level comment because type 1 acts on the whole reply.
        onCommentAction(1, data, null);
    }

    /**
     * 整个item被点击时
     */
    protected void notifyItemClick() {
        // Posts index 1 and the reply for subscribers; the holder itself does nothing else on an
        // item tap.
        ReplyCommentHolder replyCommentHolder = new ReplyCommentHolder();
        replyCommentHolder.setIndex(1);
        replyCommentHolder.setReply(data);
        EventBus.getDefault().post(replyCommentHolder);

    }

    /**
     * 层点赞接口回调
     */
    private ReplyLikeApi.ReplyCallback likeListener = new ReplyLikeApi.ReplyCallback() {
        // Nothing to do on success, because data and the views were already updated before the
        // request.
        @Override
        public void onSuccess(CmyReplyEntity reply) {

        }

        @Override
        public void onFail(CmyReplyEntity currentReply, String msg) {
            // The toast always appears, but state is restored only when the failed reply has the
            // same id as the one now bound, because a recycled holder may show another item by the
            // time the request fails.
            ToolUtils.showToast(itemView.getContext(), msg);
            if (!TextUtils.equals(String.valueOf(currentReply.getReply_id()), String.valueOf(data.getReply_id()))) {
                return;
            }
            // The like flag and count are copied from the reply the callback hands back, then both
            // views are redrawn.
            data.setIs_like(currentReply.getIs_like());
            data.setLike_cnt(currentReply.getLike_cnt());
            refreshLikeState();
            refreshCommentState();
        }

    };
    /**
     * 弹出登录框
     */
    public void showLoginDialog() {
        // If contextRef2 is set and LoginPanel.requireLogin returns true for its context, the
        // method returns without building or showing this dialog.
        if (contextRef2 != null && LoginPanel.requireLogin(contextRef2.get())) {
            return;
        }

        // The dialog is built once and reused on later calls; its right button starts
        // LoginActivity and cancels, and its left button only cancels.
        if (loginDialog == null) {
            loginDialog = new LogoutDialog(contextRef2.get()).setCancelText("取消").setExitText("登录")
                    .setTitle("该操作要登录才能使用哦!")
                    .setCancelListener(new LogoutDialog.CancelListener() {
                        @Override
                        public void leftClick() {
                            loginDialog.cancel();
                        }
                    })
                    .setConfirmListener(new LogoutDialog.ConfirmListener() {
                        @Override
                        public void rightClick() {
                            Intent intent = new Intent(contextRef2.get(), LoginActivity.class);
                            contextRef2.get().startActivity(intent);
                            loginDialog.cancel();
                        }
                    });
        }

        loginDialog.show();
    }

    /**
     * 跳转到主页
     */
    private void openVisitorPage() {
        // Does nothing when the reply has no user, so taps on a cleared avatar or name are
        // ignored.
        if (data.getUser() != null) {
            CommunityStats.reportGuestAll(9);
            ActivityUtils.toVisitorActivity(contextRef2.get(), data.getUser().getId(), null, this);
        }
    }


    /**
     * 删除临时评论
     *
     * @param v
     */
    private void dismissTmpComment(View v) {
        // Status 0 makes a later bind show neither marker. The tapped marker is hidden at once,
        // then an empty TmpSendCommentEntity is posted for subscribers.
        data.setStatus(0);
        v.setVisibility(View.GONE);
        TmpSendCommentEntity sendCommentEntity = new TmpSendCommentEntity();

        EventBus.getDefault().post(sendCommentEntity);
    }

    /**
     * Rebinds every view from data, setting each view both ways because holders are reused. The
     * create time is in seconds and is multiplied by 1000L so the product is a long, e.g.
     * 1,700,000,000 s becomes 1,700,000,000,000 ms without int overflow.
     */
    @Override
    protected void bindView(int position) {
        //有不同的地方，各自处理
        timeView.setText(DateUtil.twoDateDistance(contextRef2.get(), data.getCreate_time() * 1000L, System.currentTimeMillis()));

        // Without a user, the avatar, V mark and name are cleared.
        if (data.getUser() != null) {
            userIcon.setImageURI(data.getUser().getPhoto());
            HonorPicLoader.loadHonorPic(data.getUser().getBigv(), userVIcon); //v标识

            userNameView.setText(data.getUser().getName());
        } else {
            userIcon.setImageDrawable(null);
            userVIcon.setImageDrawable(null);
            userNameView.setText("");
        }
        // Floor text is the level followed by 楼, e.g. level 3 shows "3楼"; commentClickListener
        // later reads this text back.
        floorView.setText(data.getLevel() + "楼");

        //喜欢icon
        refreshLikeState();

        //回复列表
        if (TextUtils.equals("form_post_detail", fromPage)) {
            // On the post detail page the list is shown whenever comment_cnt is positive;
            // elsewhere the embedded comment list must be non-null and non-empty. Both branches
            // create a new adapter on every bind.
            if (data.getComment_cnt() > 0 ) {//在帖子详情主页，回复数大于0就显示
                replyListView.setVisibility(View.VISIBLE);
                replyAdapter = new CmyTwoCommentAdapter(contextRef2.get(), ((CmyReplyEntity) data).getComment(), tag, data.getComment_cnt());
                replyAdapter.setClickListener(commentClickListener);
                replyAdapter.setLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (!MyApplication.getInstance().isLogin) {
                            showLoginDialog();
                            // The long press is consumed so the click handler does not also fire.
                            return true;
                        }
                        // The second-level comment is read from the pressed row's tag, which must
                        // hold a CmyCommentEntity or the cast fails.
                        CmyCommentEntity comment = (CmyCommentEntity) v.getTag();
                        onCommentAction(2, data, comment);
                        return true;
                    }
                });

                replyListView.setLayoutManager(new LinearLayoutManager(contextRef2.get()));
                replyListView.setAdapter(replyAdapter);
            } else {
                replyListView.setVisibility(View.GONE);
            }

        } else {//在评论详情页面
            if (((CmyReplyEntity) data).getComment() != null && ((CmyReplyEntity) data).getComment().size() > 0) {
                replyListView.setVisibility(View.VISIBLE);
                replyAdapter = new CmyTwoCommentAdapter(contextRef2.get(), ((CmyReplyEntity) data).getComment(), tag, data.getComment_cnt());
                replyAdapter.setClickListener(commentClickListener);
                replyAdapter.setLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (!MyApplication.getInstance().isLogin) {
                            showLoginDialog();
                            return true;
                        }
                        CmyCommentEntity comment = (CmyCommentEntity) v.getTag();
                        onCommentAction(2, data, comment);
                        return true;
                    }
                });

                replyListView.setLayoutManager(new LinearLayoutManager(contextRef2.get()));
                replyListView.setAdapter(replyAdapter);
            } else {
                replyListView.setVisibility(View.GONE);
            }
        }

        //评论失败
        if (data.getStatus() == 4) {
            // Status 4 shows the top marker and status 5 the bottom one; any other status hides
            // both, and tapping a shown marker runs dismissTmpComment.
            topPositionView.setVisibility(View.VISIBLE);
            bottomPositionView.setVisibility(View.GONE);
        } else if (data.getStatus() == 5) {//评论中
            bottomPositionView.setVisibility(View.VISIBLE);
            topPositionView.setVisibility(View.GONE);
        } else {//默认
            bottomPositionView.setVisibility(View.GONE);
            topPositionView.setVisibility(View.GONE);
        }

        //按配置显示ip归属地
        if (ipFromView !=null && ConfigManager.shouldShowIpRegion()) {
            // Reached only when the view exists and the config allows it; otherwise the visibility
            // stays as the layout or an earlier bind left it. A null or empty region hides the
            // row.
            if (TextUtils.isEmpty(data.getIp_region())){
                ipFromView.setVisibility(View.GONE);
            }else {
                ipFromView.setVisibility(View.VISIBLE);
                ipFromView.setText("IP归属地:"+data.getIp_region());
            }
        }
    }

    protected void refreshLikeState(){
        // A zero or negative count hides the number with INVISIBLE, which keeps its layout space.
        if (data.getLike_cnt() > 0) {
            parseNumView.setVisibility(View.VISIBLE);
            parseNumView.setText(String.valueOf(data.getLike_cnt()));
        } else {
            parseNumView.setVisibility(View.INVISIBLE);
        }
        if (data.getIs_like() == 1) {
            parseIcon.setImageResource(R.drawable.cmy_post_comment_parse);
        } else {
            parseIcon.setImageResource(R.drawable.cmy_post_comment_unparse);
        }
    }

    View.OnClickListener commentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the comment detail for this reply, passing its id, the trimmed floor text such
            // as "3楼" and the reply itself.
            ActivityUtils.toCmyCommentDetail(contextRef2.get(), data.getReply_id(), floorView.getText().toString().trim(), data, 0);
        }
    };


    /**
     * 根据类型显示一个列表的dialog
     * @param type 1.长按一级评论 2.长按二级评论
     * @param comment 回复的对象
     */

    public abstract void onCommentAction(int type, CmyReplyEntity reply, CmyCommentEntity comment);
    /**
     * Called after a like toggle and after a failed like is rolled back, so the subclass can
     * redraw what it shows for this comment.
     */
    public abstract void refreshCommentState(); //点赞状态变化后刷新
}
