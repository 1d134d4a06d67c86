/*
 * Binds one community Post to a feed row: the title with its manage badge, the text content with a
 * collapse and expand control, an image grid or list, author details, joined activities, and the
 * like, reply and share counts. bindView runs bindTitleAndContent, updateImages, updateUserInfo
 * and bindPostData in that order, and each reads the inherited data field. The fromPage string set
 * through setFromPage switches both layout and statistics, and "form_post_detail" selects the full
 * detail layout. Click handlers from setupListeners update the post locally, then send requests
 * through PostVoteApi, PostReportApi or PostActionApi. The callback fields then confirm or roll
 * back that state, post EventBus events and notify an optional PostEventListener. The share, login
 * and action dialogs are built on first use and reused across rebinds, so their listeners read
 * whichever post is bound when they fire.
 */
package com.dalvotix.client.community.adapter;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.TempletBaseVH2;
import com.zaltatro.common.share.HorizontalShareDialog;
import com.zaltatro.common.share3.ShareCancel;
import com.zaltatro.common.share3.ShareCompleteInfo;
import com.zaltatro.common.share3.ShareError;
import com.zaltatro.common.share3.ShareListener;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.utils.DateUtil;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.StatisticsReporter;
import com.dalvotix.client.api.PostActionApi;
import com.dalvotix.client.api.PostReportApi;
import com.dalvotix.client.api.PostVoteApi;
import com.dalvotix.client.community.CommunityManager;
import com.dalvotix.client.community.CommunityStats;
import com.dalvotix.client.community.active.CircleActiveDetailActivity;
import com.dalvotix.client.community.active.entity.CircleActive;
import com.dalvotix.client.community.dialogs.ManageUserDialog;
import com.dalvotix.client.community.entity.DeletePostEvent;
import com.dalvotix.client.community.entity.Post;
import com.dalvotix.client.community.entity.PostImage;
import com.dalvotix.client.community.entity.SendCommentEvent;
import com.dalvotix.client.community.event.PostDetailClickEvent;
import com.dalvotix.client.community.event.PostHolder;
import com.dalvotix.client.community.ui.CommunityDetailActivity;
import com.dalvotix.client.dialog.PostActionDialog;
import com.dalvotix.client.farm.FarmStatistics;
import com.dalvotix.client.farm.FarmTopicActivity;
import com.dalvotix.client.farm.model.Topic;
import com.dalvotix.client.interaction.DynamicUmsReporter;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.live.util.HonorPicLoader;
import com.dalvotix.client.loadimage.ImageLoaderManager;
import com.dalvotix.client.login.LoginPanel;
import com.dalvotix.client.login.LoginActivity;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.visitor.stats.VisitorSongStats;
import com.dalvotix.client.ums.SourcePathHelper;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.ConfigManager;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.dalvotix.client.widget.LogoutDialog;
import com.dalvotix.client.widget.ReplysView;
import com.dalvotix.client.widget.SpaceItemDecoration;
import com.dalvotix.client.widget.business.CareView;
import com.ypy.eventbus.EventBus;

import java.util.List;

/**
 * Generic over Post through TempletBaseVH2, which supplies the data, tag, pathInfo, itemView,
 * getContext and startActivity members used here. The protected methods such as bindContent,
 * updateImages and hideTimeView are the points a subclass can override.
 */
public class BasePostVH extends TempletBaseVH2<Post> {
    protected View expandLayout;
    protected TextView fromPlateText;
    protected RecyclerView photosView;
    protected ReplysView contentView;
    protected TextView titleText;
    protected TextView titleTopText;

    /**
     * Page identifier compared with fixed strings such as "form_post_detail", "form_plate_detail",
     * "from_post_fanslist", "from_post_visitor" and "from_cos_list". A null value matches none of
     * them, which gives the plain list behaviour everywhere.
     */
    protected String fromPage;
    /**
     * Created on the first share tap with the post bound at that moment; later taps only swap its
     * content through setShareContent.
     */
    private HorizontalShareDialog shareDialog;
    /**
     * Optional receiver for deletions and follow changes; every call site checks it for null
     * first.
     */
    private PostEventListener eventListener;

    protected RelativeLayout optLayout;
    protected TextView optText;
    protected RelativeLayout moreLayout;
    protected RelativeLayout shareLayout;
    protected TextView shareText;
    protected RelativeLayout commentLayout;
    protected TextView commentText;
    /** The bar that holds the like, comment and share buttons. */
    protected View bottomBar;
    protected TextView doWhatText;
    private LinearLayout medalLayout;
    private TextView nameView;
    private FrescoDraweeView avatar;
    private CareView careView;
    private TextView deleteView;
    protected TextView timeView;
    protected View timeLayout;
    private ImageView vipIcon;
    /**
     * imageAdapter feeds the grid used outside the detail page and photoAdapter the vertical list
     * used on it. prepareImageAdapter creates each at most once per holder.
     */
    private PostImageAdapter imageAdapter;
    private PostPhotoAdapter photoAdapter;
    private LogoutDialog loginDialog;
    private PostActionDialog actionDialog;
    private TextView activeText;
    private TextView ipView;
    private ImageView expandArrow;
    private TextView expandText;
    /**
     * Lines shown while collapsed. bindTitleAndContent resets it on each bind: 3 in lists and
     * Integer.MAX_VALUE on the detail page, where no line count can exceed it and the expand bar
     * stays hidden.
     */
    private int collapsedLines = 3;
    /**
     * The four moderation callbacks share one pattern. On success each shows a toast, writes the
     * new manage_type (10 for the essence badge, 20 for pinned, 0 for none, matching
     * updateManageIcon), redraws the badge and posts a PostHolder with a numeric code. On failure
     * each shows the server message and redraws the badge from the unchanged manage_type.
     */
    private PostReportApi.ReportTypeCallback essenceCallback = new PostReportApi.ReportTypeCallback() {
        @Override
        public void onSuccess(Post post) {
            ToolUtils.showToast(itemView.getContext(), "加精成功");
            data.setManage_type(10);
            updateManageIcon();
            // Code 0 here; the other callbacks post 1, 2, 3, 4 and 5, so receivers can tell the
            // six actions apart by code.
            EventBus.getDefault().post(new PostHolder(0, post));
        }

        @Override
        public void onFailure(Post post, String message) {
            ToolUtils.showToast(itemView.getContext(), message);
            updateManageIcon();
        }
    };
    private PostReportApi.ReportQuickCallback cancelTopCallback = new PostReportApi.ReportQuickCallback() {
        @Override
        public void onSuccess(Post post) {
            ToolUtils.showToast(itemView.getContext(), "取消置顶成功");
            data.setManage_type(0);
            updateManageIcon();
            EventBus.getDefault().post(new PostHolder(3, post));
        }

        @Override
        public void onFailure(Post post, String message) {
            ToolUtils.showToast(itemView.getContext(), message);
            updateManageIcon();
        }
    };
    private PostReportApi.ReportAnonymousCallback setTopCallback = new PostReportApi.ReportAnonymousCallback() {
        @Override
        public void onSuccess(Post post) {
            ToolUtils.showToast(itemView.getContext(), "置顶成功");
            data.setManage_type(20);
            updateManageIcon();
            EventBus.getDefault().post(new PostHolder(2, post));
        }

        @Override
        public void onFailure(Post post, String message) {
            ToolUtils.showToast(itemView.getContext(), message);
            updateManageIcon();
        }
    };
    /**
     * Used by both ban flows in showMoreMenu. The row is announced as deleted only when the server
     * reports a positive count, so a successful call that affected nothing just shows the toast.
     */
    private PostReportApi.ReportCountCallback deleteCountCallback = new PostReportApi.ReportCountCallback() {
        @Override
        public void onSuccessWithCount(Post post, int count) {
            ToolUtils.showToast(itemView.getContext(), "操作成功");
            if (count > 0) {
                EventBus.getDefault().post(new DeletePostEvent(data));
                if (eventListener != null) {
                    eventListener.onPostDeleted(post);
                }
            }
        }

        @Override
        public void onFailure(Post post, String message) {
            ToolUtils.showToast(itemView.getContext(), message);
        }
    };
    /**
     * The like flag and count are flipped before the request goes out, so success only broadcasts
     * code 4 and reports statistics, while failure undoes the local like.
     */
    private PostVoteApi.PostVoteCallback likeCallback = new PostVoteApi.PostVoteCallback() {
        @Override
        public void onSuccess(Post post) {
            EventBus.getDefault().post(new PostHolder(4, post));
            StatisticsReporter.reportIvarEvent("贴子", String.valueOf(data.getPost_id()),
                    String.valueOf(data.getBlock_id()), "");
        }

        @Override
        public void onFailure(Post post, String message) {
            ToolUtils.showToast(itemView.getContext(), message);
            // Resets the flag first. If the failed post is still the bound one, refreshLikeState
            // sees is_like 0, lowers like_cnt and redraws the icon. If the row has since been
            // rebound, only the old post's count is lowered, floored at 0, and the views are left
            // alone.
            post.setIs_like(0);
            if (post == data) {
                refreshLikeState();
            } else {
                post.setLike_cnt(post.getLike_cnt() > 0 ? post.getLike_cnt() - 1 : 0);
            }
        }
    };
    /**
     * Mirror of likeCallback for removing a like: success broadcasts code 5, and failure puts the
     * like back.
     */
    private PostVoteApi.PostVoteDetailCallback unlikeCallback = new PostVoteApi.PostVoteDetailCallback() {
        @Override
        public void onSuccess(Post post) {
            EventBus.getDefault().post(new PostHolder(5, post));
        }

        @Override
        public void onFailure(Post post, String message) {
            ToolUtils.showToast(itemView.getContext(), message);
            // Restores is_like to 1; refreshLikeState then adds the count back, or for a post that
            // is no longer bound the count is raised directly.
            post.setIs_like(1);
            if (post == data) {
                refreshLikeState();
            } else {
                post.setLike_cnt(post.getLike_cnt() + 1);
            }
        }
    };
    private PostReportApi.ReportCallback cancelEssenceCallback = new PostReportApi.ReportCallback() {
        @Override
        public void onSuccess(Post post) {
            ToolUtils.showToast(itemView.getContext(), "取消加精成功");
            data.setManage_type(0);
            updateManageIcon();
            EventBus.getDefault().post(new PostHolder(1, post));
        }

        @Override
        public void onFailure(Post post, String message) {
            ToolUtils.showToast(itemView.getContext(), message);
            updateManageIcon();
        }
    };
    /**
     * Result of the author's confirmed delete: it broadcasts DeletePostEvent and tells the
     * listener, so the owning list can drop the row.
     */
    private PostActionApi.PostCallback deleteCallback = new PostActionApi.PostCallback() {
        @Override
        public void onSuccess(Post post) {
            ToolUtils.showToast(itemView.getContext(), "删除成功");
            EventBus.getDefault().post(new DeletePostEvent(data));
            if (eventListener != null) {
                eventListener.onPostDeleted(post);
            }
        }

        @Override
        public void onFailure(Post post, String message) {
            ToolUtils.showToast(itemView.getContext(), message);
        }
    };
    /**
     * Width the content text is measured against with StaticLayout before the view has been laid
     * out. It is the screen width minus the left and right margin dimens and 12dp padding on each
     * side. For example, a 1080px screen with 45px margins at density 3 gives 1080 - (45 + 45 + 36
     * * 2) = 918px.
     */
    private int contentWidth;

    /**
     * Edge in pixels of the square like icon: 18dp, so 54px at density 3.
     */
    private int iconSize;

    /**
     * Computes contentWidth and iconSize once per holder from the screen width and density,
     * because both are read on every bind.
     */
    public BasePostVH(View itemView, PathInfo pathInfo) {
        super(itemView, pathInfo);
        Context context = itemView.getContext();
        contentWidth = ToolUtils.getWidth(context) - (
                context.getResources().getDimensionPixelOffset(R.dimen.b_size_left_margin) +
                        context.getResources().getDimensionPixelOffset(R.dimen.b_size_right_margin) +
                        DisplayUtil.dip2px(context, 12.0F) * 2);
        iconSize = DisplayUtil.dip2px(context, 18.0F);
    }

    @Override
    public String getSourcePath() {
        return pathInfo.getSourcePath();
    }

    public void setEventListener(PostEventListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * updateLikeCount first moves like_cnt one step toward the new is_like, then updateLikeIcon
     * draws the count and icon from it. Callers must flip is_like before calling, or the count
     * moves the wrong way.
     */
    private void refreshLikeState() {
        updateLikeCount();
        updateLikeIcon();
    }

    @Override
    protected void initViews(View itemView) {
        // Looks up each view once per holder; setupViews and setupExpandView are protected, so a
        // subclass with a different layout can replace them.
        setupViews(itemView);
        initContentViews(itemView);
        initActionViews(itemView);
        setupExpandView(itemView);
    }

    private void initActionViews(View itemView) {
        optLayout = (RelativeLayout) itemView.findViewById(R.id.layout_opt);
        moreLayout = (RelativeLayout) itemView.findViewById(R.id.layout_more);

        commentLayout = (RelativeLayout) itemView.findViewById(R.id.layout_comment);
        bottomBar = itemView.findViewById(R.id.bottom_layout);
        optText = (TextView) itemView.findViewById(R.id.tv_opt);
        commentText = (TextView) itemView.findViewById(R.id.tv_comment);

        shareLayout = (RelativeLayout) itemView.findViewById(R.id.layout_share);
        shareText = (TextView) itemView.findViewById(R.id.tv_share);
        fromPlateText = (TextView) itemView.findViewById(R.id.from_plate);
        activeText = (TextView) itemView.findViewById(R.id.tv_active);
    }

    private void initContentViews(View itemView) {
        contentView = (ReplysView) itemView.findViewById(R.id.content);
        contentView.setPath(pathInfo);
        photosView = (RecyclerView) itemView.findViewById(R.id.photos);

        titleText = (TextView) itemView.findViewById(R.id.tv_post_title);
        titleTopText = (TextView) itemView.findViewById(R.id.tv_post_title_top);
    }

    /**
     * Placeholder for posts this client cannot render. The content view is stretched to full width
     * and shows centred upgrade text, while the photos and both title views are hidden. The cast
     * requires the content view's parent to be a LinearLayout.
     */
    protected void showUnsupportedContent() {
        contentView.setVisibility(View.VISIBLE);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentView.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        contentView.setLayoutParams(layoutParams);
        contentView.setText("当前版本不支持显示贴子内容\n赶紧去升级客户端吧");
        contentView.setGravity(Gravity.CENTER_HORIZONTAL);
        photosView.setVisibility(View.GONE);
        titleText.setVisibility(View.GONE);
        titleTopText.setVisibility(View.GONE);
    }

    protected void setupViews(View itemView) {
        avatar = (FrescoDraweeView) itemView.findViewById(R.id.photo);
        medalLayout = (LinearLayout) itemView.findViewById(R.id.medalLevel_layout);
        nameView = (TextView) itemView.findViewById(R.id.name);
        vipIcon = (ImageView) itemView.findViewById(R.id.user_v);
        doWhatText = (TextView) itemView.findViewById(R.id.do_what);
        deleteView = (TextView) itemView.findViewById(R.id.delete);
        timeView = (TextView) itemView.findViewById(R.id.time);
        timeLayout = itemView.findViewById(R.id.time_layout);
        ipView = (TextView) itemView.findViewById(R.id.tv_ip_from);
        careView = (CareView) itemView.findViewById(R.id.care_tv);
    }

    protected void setupExpandView(View itemView) {
        expandArrow = (ImageView) itemView.findViewById(R.id.expand_view);
        expandLayout = itemView.findViewById(R.id.layout_expand_view);
        expandText = (TextView) itemView.findViewById(R.id.tv_expand);
        expandLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Outside the fans list page the expand bar does not animate. It forwards the tap
                // to the row, whose click handler then runs.
                if (!"from_post_fanslist".equals(fromPage)) {
                    itemView.performClick();
                    return;
                }

                // Toggles first, so every branch below reads the new state.
                data.setExpand(!data.isExpand());
                //当前高度
                final int beforeHeight = contentView.getHeight();
                //行高
                int lineHeight = beforeHeight / (data.isExpand() ? collapsedLines : contentView.getLineCount());

                // Worked example: collapsed at 3 lines and 60px gives lineHeight 20. If there are
                // 8 lines, expanding gives offset 20 * 8 - 60 = 100, so the view grows to 160px.
                // Collapsing from 160px gives lineHeight 160 / 8 = 20 and offset 20 * 3 - 160 =
                // -100.
                final int offset;
                if (data.isExpand()) {
                    offset = lineHeight * contentView.getLineCount() - beforeHeight;
                    expandText.setText("收起");
                    expandArrow.setRotation(180);
                } else {
                    offset = lineHeight * collapsedLines - beforeHeight;
                    //> 小箭头
                    expandText.setText("展开");
                    expandArrow.setRotation(0);
                }
                // Animates a fraction from 0 to 1 over 350ms, and on each frame fixes the height
                // at beforeHeight plus that fraction of offset.
                ValueAnimator va = ObjectAnimator.ofFloat(0, 1).setDuration(350);
                va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float animatedValue = (float) animation.getAnimatedValue();
                        contentView.setHeight(beforeHeight + (int) (offset * animatedValue));
                    }
                });
                va.start();
            }
        });
    }

    @Override
    protected void setupListeners() {
        // On the detail page a row tap only posts PostDetailClickEvent for the host screen. On
        // other pages it reports page-specific statistics and then opens the detail activity.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.equals(fromPage, "form_post_detail")) {
                    PostDetailClickEvent detailClickEvent = new PostDetailClickEvent();
                    EventBus.getDefault().post(detailClickEvent);
                    return;
                }
                if(TextUtils.equals(fromPage,"from_post_visitor")&&data!=null){
                    VisitorSongStats.reportSongXxTypeAlt(String.valueOf(data.getPost_id()),"进入详情");

                }
                if (TextUtils.equals(fromPage,"from_cos_list")&&data!=null){
                    com.dalvotix.client.farm.FarmStatistics.reportClick20252();
                }
                openDetailPage();
            }
        });

        // Null-checked, so layouts without a follow button still bind.
        if (careView != null) {
            careView.setCareCallback(new CareView.OnCareChangeListener() {
                @Override
                public void onFollowChanged(int user, boolean followed) {
                    if (eventListener != null) {
                        eventListener.onFollowChanged(user, followed);
                        // The visitor-page statistic sits inside the listener check, so it is
                        // reported only when a PostEventListener is registered.
                        if(TextUtils.equals(fromPage, "from_post_visitor") && data!=null){
                            VisitorSongStats.reportSongXxTypeAlt(String.valueOf(data.getPost_id()),followed?"关注":"取消关注");
                        }
                    }
                }
            });
        }

        if (avatar != null) {
            // Debounced with an 800ms window.
            avatar.setOnClickListener(new DebouncedClickListener(800) {
                @Override
                public void onDebouncedClick(View v) {
                    int sIndex = CommunityStats.getPostLikeIndex(tag);
                    // The index from CommunityStats changes from 5 to 6 unless the viewer is
                    // logged in and wrote the post. The same rule, with other pivot values, recurs
                    // in the share, circle and detail handlers.
                    if (sIndex == 5 && (!MyApplication.getInstance().isLogin || data.getUser_id() != UserApi.getUserId())) {
                        sIndex = 6;
                    }
                    CommunityStats.reportGuestAll(sIndex);

                    openUserPage(itemView.getContext(), data.getUser().getId(), data.getUser(), data);
                }
            });
        }

        optLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Taps from a logged-out user end at the login prompt, with no request and no
                // state change.
                if (!MyApplication.getMyApplication().isLogin) {
                    showLoginDialog();
                    return;
                }

                // Runs before is_like flips, so the hook reports the action about to happen, such
                // as a like while is_like is still 0.
                onLikeClick(data, getAdapterPosition());

                if (data != null) {
                    if (data.getIs_like() == 0) {
                        int sIndex = CommunityStats.getCommunityTabIndex(tag);
                        if (sIndex == 5 && (!MyApplication.getInstance().isLogin || data.getUser_id() != UserApi.getUserId())) {
                            sIndex = 6;
                        }

                        CommunityStats.reportPostLike(sIndex);
                        // Local update: the request goes out, then is_like flips and
                        // refreshLikeState adjusts the count and icon at once. likeCallback and
                        // unlikeCallback undo this if the server rejects it.
                        PostVoteApi.getInstance().votePost(data, tag, likeCallback);
                        data.setIs_like(1);
                    } else {
                        PostVoteApi.getInstance().votePostWithCallback(data, tag, unlikeCallback);
                        data.setIs_like(0);
                    }
                    refreshLikeState();
                }

                //每次点击后最多 1000ms 内疯狂点击无效
                optLayout.setEnabled(false);
                // The button is disabled on top of the debounce and re-enabled 1000ms later,
                // whatever the request's outcome.
                optLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        optLayout.setEnabled(true);
                    }
                }, 1000);
            }
        });

        shareLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                onShareClick(data, getAdapterPosition());
                if (shareDialog == null) {
                    // The cast requires the row's context to be an Activity.
                    shareDialog = new HorizontalShareDialog((Activity) itemView.getContext(), data);
                    shareDialog.setShareListener(new ShareListener() {
                        @Override
                        public void onStart(int i) {
                            // A share is counted as soon as sharing starts. The cancel, error and
                            // complete callbacks leave the count unchanged.
                            data.setShare_cnt(data.getShare_cnt() + 1);
                            updateShareText();
                            int sIdx = CommunityStats.getDetailTabIndex(tag);
                            if (sIdx == 5 && (!MyApplication.getInstance().isLogin || data.getUser_id() != UserApi.getUserId())) {
                                sIdx = 6;
                            }
                            CommunityStats.reportPostShare(sIdx,
                                    CommunityStats.getPageTypeIndex(i));

                            //上报统计
                            if (TextUtils.equals(fromPage,"from_cos_list"))
                                com.dalvotix.client.farm.FarmStatistics.reportClick20256();
                        }

                        @Override
                        public void onCancel(int i, ShareCancel shareCancel) {

                        }

                        @Override
                        public void onError(int i, ShareError shareError) {

                        }

                        @Override
                        public void onComplete(int i, ShareCompleteInfo shareCompleteInfo) {

                        }
                    });
                } else {
                    // A reused dialog receives the current post, so a recycled row shares the
                    // right content.
                    shareDialog.setShareContent(data);
                }
                shareDialog.show();
            }
        });

        fromPlateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens before a post is bound.
                if (data == null) return;
                if(TextUtils.equals(fromPage, "from_post_visitor")){
                    VisitorSongStats.reportSongXxTypeAlt(String.valueOf(data.getPost_id()),"前往圈子");
                }
                if(TextUtils.equals(fromPage, "from_post_fanslist")){
                    DynamicUmsReporter.reportQzIdClick20127(String.valueOf(data.getBlock_id()));
                }
                if (TextUtils.equals(fromPage,"from_cos_list"))
                    com.dalvotix.client.farm.FarmStatistics.reportClick20254();

                int sIdx = CommunityStats.getCircleOpenIndex(tag);
                // Here the pivot is 10, changed to 11 under the same viewer and author rule.
                if (sIdx == 10 && (!MyApplication.getInstance().isLogin || data.getUser_id() != UserApi.getUserId())) {
                    sIdx = 11;
                }
                // Opens the circle list for the post's block with its name, id, the adjusted index
                // and this holder.
                ActivityUtils.toCmyInfoListActivity(itemView.getContext(), data.getBlock_name(), data.getBlock_id(), "", sIdx, BasePostVH.this);
            }
        });

        moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the bound post; showMoreMenu reads data for most choices and uses the
                // post argument only in the ban visibility check.
                showMoreMenu(data, getAdapterPosition());
            }
        });

        commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the detail page the comment button only posts SendCommentEvent for the host.
                // Elsewhere it opens the detail page, then runs the onReplyClick hook.
                if (TextUtils.equals(fromPage, "form_post_detail")) {
                    SendCommentEvent sendCommentEvent = new SendCommentEvent();
                    EventBus.getDefault().post(sendCommentEvent);
                    return;
                }

                openDetailPage();
                onReplyClick(data, getAdapterPosition());
            }
        });
    }

    /**
     * Pivot 6 becomes 7 under the viewer and author rule. The extras carry both the post id and
     * the whole Serializable Post.
     */
    private void openDetailPage() {
        int sIdx = CommunityStats.getPostOpenIndex(tag);
        if (sIdx == 6 && (!MyApplication.getInstance().isLogin || data.getUser_id() != UserApi.getUserId())) {
            sIdx = 7;
        }

        if(TextUtils.equals(fromPage,"from_post_fanslist")){
            DynamicUmsReporter.reportTzQzClick(String.valueOf(data.getPost_id()),String.valueOf(data.getBlock_id()));
        }
        CommunityStats.reportPostOpen(sIdx);

        Intent gd = new Intent(getContext(), CommunityDetailActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putInt("post_id", data.getPost_id());
        mBundle.putSerializable("post_entity", data);
        gd.putExtras(mBundle);
        startActivity(gd);
    }

    /**
     * Shows the formatted share count, or the word label when the count is 0 or less.
     */
    private void updateShareText() {
        if (data.getShare_cnt() > 0) {
            shareText.setText(ToolUtils.getFormatNumber(data.getShare_cnt()));
        } else {
            shareText.setText("分享");
        }
    }

    /**
     * Moves like_cnt toward the current is_like: +1 when liked, otherwise -1 floored at 0, so 0
     * stays 0. It does not check whether the count already matches, so it must run exactly once
     * per flip.
     */
    private void updateLikeCount() {
        if (data.getIs_like() == 1) {
            data.setLike_cnt(data.getLike_cnt() + 1);

        } else {
            data.setLike_cnt(data.getLike_cnt() > 0 ? data.getLike_cnt() - 1 : 0);
        }
    }

    public void setFromPage(String fromPage) {
        this.fromPage = fromPage;
    }

    /**
     * Public, overridable hooks run just before their actions; here they only report statistics
     * for the visitor and cos list pages.
     */
    public void onLikeClick(Post data, int position) {
        if (TextUtils.equals(this.fromPage,"from_post_visitor") && data!=null){
            VisitorSongStats.reportSongXxTypeAlt(String.valueOf(data.getPost_id()),data.getIs_like()==0?"点赞":"取消点赞");

        }

        if (TextUtils.equals(this.fromPage,"from_cos_list")){
            com.dalvotix.client.farm.FarmStatistics.reportClick20255();
        }
    }

    /**
     * Reports the share tap on the visitor page only.
     */
    public void onShareClick(Post data, int position) {
        if (TextUtils.equals(this.fromPage,"from_post_visitor") && data!=null)
            VisitorSongStats.reportSongXxTypeAlt(String.valueOf(data.getPost_id()),"分享");
    }

    /**
     * Reports the reply tap on the visitor page only.
     */
    public void onReplyClick(Post data, int position) {
        if (TextUtils.equals(this.fromPage,"from_post_visitor") && data!=null)
            VisitorSongStats.reportSongXxTypeAlt(String.valueOf(data.getPost_id()),"回复");

    }

    /**
     * Runs when the dialog's report entry fires; it reports on the visitor and cos list pages.
     */
    public void onReportClick(Post data, int position) {
        if (TextUtils.equals(this.fromPage,"from_post_visitor") && data!=null)
            VisitorSongStats.reportSongXxTypeAlt(String.valueOf(data.getPost_id()),"举报");
        if (TextUtils.equals(fromPage,"from_cos_list")){
            com.dalvotix.client.farm.FarmStatistics.reportClick20257();

        }

    }

    /**
     * Opens the post action menu for a logged-in user, with entries decided by authorship and
     * page. Report and delete entries depend on whether the viewer wrote the post. Essence, pin,
     * filter and ban entries appear only on the detail or plate pages.
     */
    public void showMoreMenu(final Post post, int position) {
        if (!MyApplication.getInstance().isLogin) {
            showLoginDialog();
            return;
        }

        final String postId = String.valueOf(data.getPost_id());

        // Built once per holder. Every listener reads data when it fires, so after a rebind it
        // acts on the new post, not the one that created the dialog.
        if (actionDialog == null) {
            actionDialog = new PostActionDialog(itemView.getContext(), null, postId, 1, "0", false);
            actionDialog.setReportListener(new PostActionDialog.OnReportListener() {
                @Override
                public void onReport() {
                    onReportClick(data, getAdapterPosition());
                }
            });
            actionDialog.setEssenceListener(new PostActionDialog.OnEssenceListener() {
                @Override
                public void onEssence() {
                    // manage_type 10 means the post already has the essence badge, so the same
                    // entry removes it through reportPostWithType; otherwise reportPost sets it.
                    if (data.getManage_type() == 10) {
                        PostReportApi.getInstance().reportPostWithType(data, tag, cancelEssenceCallback);
                    } else {
                        PostReportApi.getInstance().reportPost(data, tag, essenceCallback);
                    }
                }
            }).setDeleteListener(new PostActionDialog.OnDeleteListener() {
                @Override
                public void onDelete() {
                    LogoutDialog dialog = new LogoutDialog(itemView.getContext());
                    dialog.setTitle("确认删除该贴子？");
                    dialog.setConfirmListener(new LogoutDialog.ConfirmListener() {
                        @Override
                        public void rightClick() {
                            PostActionApi.getInstance().deletePost(data, tag, deleteCallback);
                        }
                    });
                    dialog.show();
                }
            }).setSetTopListener(new PostActionDialog.OnSetTopListener() {
                @Override
                public void onSetTop() {
                    // 20 means pinned, so the entry switches between unpinning through
                    // reportPostQuick and pinning through reportPostAnonymously.
                    if (data.getManage_type() == 20) {
                        PostReportApi.getInstance().reportPostQuick(data, tag, cancelTopCallback);
                    } else {
                        PostReportApi.getInstance().reportPostAnonymously(data, tag, setTopCallback);
                    }
                }
            }).setBanListener(new PostActionDialog.OnBanListener() {
                @Override
                public void onBan() {
                    // Takes a snapshot of data when the entry is tapped, so the later confirmation
                    // acts on that post even if the row is rebound while the dialog is open.
                    final Post banPost = data;
                    final ManageUserDialog manageUserDialog = new ManageUserDialog(itemView.getContext(), banPost.getUser().getName());
                    manageUserDialog.setResultListener(new ManageUserDialog.ManageUserListener() {
                        @Override
                        public void onConfirm(int manageType, int manageTime) {
                            // Passes 0 as the post id. The flow below passes the real post id
                            // instead.
                            PostReportApi.getInstance().reportPostDetailed(banPost, banPost.getBlock_id(), 0,
                                    banPost.getUser_id(), manageType, manageTime, tag, deleteCountCallback);
                        }
                    });
                    manageUserDialog.show();
                }
            }).setUnbanListener(new PostActionDialog.OnUnbanListener() {
                @Override
                public void onUnban() {
                    // Asks for confirmation in a LogoutDialog before opening the ManageUserDialog.
                    LogoutDialog deleteDialog = new LogoutDialog(itemView.getContext());
                    deleteDialog.setTitle("确认删除该贴子？");
                    deleteDialog.setConfirmListener(new LogoutDialog.ConfirmListener() {
                        @Override
                        public void rightClick() {
                            // Takes the snapshot at confirmation time, and the manage dialog then
                            // works on that post.
                            final Post banPost = data;
                            final ManageUserDialog manageUserDialog = new ManageUserDialog(itemView.getContext(), banPost.getUser().getName());
                            manageUserDialog.setResultListener(new ManageUserDialog.ManageUserListener() {
                                @Override
                                public void onConfirm(int manageType, int manageTime) {
                                    PostReportApi.getInstance().reportPostDetailed(banPost, banPost.getBlock_id(), banPost.getPost_id(),
                                            banPost.getUser_id(), manageType, manageTime, tag, deleteCountCallback);
                                }
                            });
                            manageUserDialog.show();
                        }
                    });
                    deleteDialog.show();
                }
            });
        }
        // Refreshes the reused dialog with the current post id each time it opens.
        actionDialog.update(null, postId, 8, "0");
        actionDialog.show();

        CommunityStats.reportPostMore(CommunityStats.getCircleTabIndex(tag));

        // The author sees delete and not report; everyone else sees report and not delete.
        if (data.getUser() != null && data.getUser().getId() == UserApi.getUserId()) {
            //删除
            actionDialog.setDeleteVisible(true);
            //举报
            actionDialog.setReportVisible(false);
        } else {
            actionDialog.setReportVisible(true);
            actionDialog.setDeleteVisible(false);
        }

        // The moderation entries appear only on the detail and plate pages, and the membership
        // check below can turn delete back on after the authorship choice above.
        if (TextUtils.equals(fromPage, "form_post_detail") || TextUtils.equals(fromPage,"form_plate_detail")) {
            actionDialog.updateEssence(data);
            actionDialog.updateSetTop(data);
            if (TextUtils.equals(fromPage, "form_post_detail")) {
                actionDialog.showFilterUser();
            }
            // Ban entries are offered only on other users' posts; this check compares against the
            // post argument, not data.
            if ((UserApi.getUserId() != post.getUser_id())){
                actionDialog.showBanned(data);
                actionDialog.showDelBanned(data);
            }


            // If CommunityManager reports the stored user as a member of the post's block, delete
            // becomes visible even on another author's post.
            if (CommunityManager.getInstance().isMember(ToolUtils.loadObjectFromFile(itemView.getContext(), "").getUser(), data.getBlock_id())) {
                actionDialog.setDeleteVisible(true);
            }
        }
        actionDialog.setInsertPlayVisible(false);
    }

    /**
     * Both branches set the count text, then draw the liked or unliked selector drawable at
     * iconSize with the matching skin colour. setCompoundDrawables draws nothing without bounds,
     * hence setBounds.
     */
    private void updateLikeIcon() {
        if (data.getIs_like() == 1) {
            updateLikeText();
            Drawable drawable = ResourcesCompat.getDrawable(itemView.getContext().getResources(), R.drawable.selector_like_pressed, null);
            drawable.setBounds(0, 0, iconSize, iconSize);
            optText.setCompoundDrawables(drawable, null, null, null);

            optText.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
        } else {
            updateLikeText();
            Drawable drawable = ResourcesCompat.getDrawable(itemView.getContext().getResources(), R.drawable.selector_unlike_pressed, null);
            drawable.setBounds(0, 0, iconSize, iconSize);
            optText.setCompoundDrawables(drawable, null, null, null);

            optText.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t3));
        }
    }

    /**
     * Shows the formatted count, or the word label when the count is 0 or less.
     */
    private void updateLikeText() {
        if (data.getLike_cnt() > 0) {
            optText.setText(ToolUtils.getFormatNumber(data.getLike_cnt()));
        } else {
            optText.setText("赞");
        }
    }

    private void showLoginDialog() {
        // If LoginPanel.requireLogin returns true, the method stops here. Otherwise the fallback
        // confirmation dialog is built once and reused.
        if (itemView != null && LoginPanel.requireLogin(itemView.getContext())) {
            return;
        }

        if (loginDialog == null) {
            loginDialog = new LogoutDialog(itemView.getContext())
                    .setCancelText("取消").setExitText("登录")
                    .setTitle("该操作要登录才能使用哦!").setCancelListener(new LogoutDialog.CancelListener() {
                        @Override
                        public void leftClick() {
                            loginDialog.cancel();
                        }
                    }).setConfirmListener(new LogoutDialog.ConfirmListener() {

                        @Override
                        public void rightClick() {
                            // Starts LoginActivity from the row's context and then dismisses the
                            // dialog.
                            Intent intent = new Intent(itemView.getContext(), LoginActivity.class);
                            itemView.getContext().startActivity(intent);
                            loginDialog.cancel();
                        }
                    });
        }
        loginDialog.show();
    }

    @Override
    protected void bindView(final int index) {
        bindTitleAndContent();

        updateImages();

        updateUserInfo();

        bindPostData();
    }

    private void bindPostData() {
        fromPlateText.setText(data.getBlock_name());

        updateLikeIcon();
        updateReplyCount();
        updateShareText();

        bindActivities();
    }

    /**
     * Builds text of the form "活动#A#,#B#参与中" for activities A and B, with each title as its own
     * link. With no activities the view is hidden.
     */
    private void bindActivities() {
        List<CircleActive> joinActivityList = ((Post) data).getJoin_activity();
        if (joinActivityList != null && joinActivityList.size() > 0) {
            // Cleared first because the reused TextView would otherwise keep the previous post's
            // text, as append adds to it.
            activeText.setText("");
            activeText.append("活动");

            for (int i = 0; i < joinActivityList.size(); i++) {
                CircleActive active = joinActivityList.get(i);
                CharSequence coloredText = buildActivityLink(active);
                activeText.append(coloredText);
                if (i != joinActivityList.size() - 1) {
                    activeText.append(",");
                }
            }
            activeText.append("参与中");
            activeText.setVisibility(View.VISIBLE);
            // LinkMovementMethod lets the ClickableSpans in the appended text receive taps.
            activeText.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            activeText.setVisibility(View.GONE);
        }
    }

    /**
     * Wraps the title in # marks, as in "#A#", colours it and makes it open
     * CircleActiveDetailActivity with the activity id.
     */
    private CharSequence buildActivityLink(final CircleActive active) {
        SpannableString coloredText = new SpannableString("#" + active.getTitle() + "#");
        coloredText.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getInteger(R.color.b_color_c8)), 0, coloredText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        coloredText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View v) {
                int sIdx;
                // Reports index 5 when tag is "CommunityDetailActivity" and 4 for any other tag.
                switch (tag) {
                    case "CommunityDetailActivity":
                        sIdx = 5;
                        break;
                    default:
                        sIdx = 4;
                }
                CommunityStats.reportCircleEventEnter(sIdx);
                Intent intent = new Intent(getContext(), CircleActiveDetailActivity.class);
                intent.putExtra("active", active.getId());
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
                ds.setUnderlineText(false);
            }
        }, 0, coloredText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return coloredText;
    }

    /**
     * Shows the formatted reply count, or the word label when the count is 0 or less.
     */
    protected void updateReplyCount() {
        if (data.getReply_cnt() > 0) {
            commentText.setText(ToolUtils.getFormatNumber(data.getReply_cnt()));
        } else {
            commentText.setText("回复");
        }
    }

    protected void updateUserInfo() {
        // Clears the text and the medal views first, since the row may still show a previous post.
        doWhatText.setText("");
        medalLayout.removeAllViews();
        // Medals appear only on the detail, plate and visitor pages and only when the list is
        // non-empty. Each medal adds one inflated ImageView loaded from its URL.
        if ((TextUtils.equals(fromPage, "form_post_detail") || TextUtils.equals(fromPage,"form_plate_detail") || TextUtils.equals(fromPage, "from_post_visitor"))
                && ((Post) data).getMedal() != null && ((Post) data).getMedal().size() > 0) {
            medalLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < ((Post) data).getMedal().size(); i++) {
                LayoutInflater inflater = LayoutInflater.from(medalLayout.getContext());
                ImageView textView = (ImageView) inflater.inflate(R.layout.item_cmy_post_medal_tv, medalLayout, false);
                ImageLoaderManager.getInstance().displayImage(((Post.MedalBean) ((Post) data).getMedal().get(i)).getUrl(), textView);
                medalLayout.addView(textView);
            }
        } else {
            medalLayout.setVisibility(View.GONE);
        }

        bindCareView();

        // An empty photo falls back to default_image; otherwise a 70 by 70 variant is requested
        // through ToolUtils.getPhoto.
        if (TextUtils.isEmpty(data.getUser().getPhoto())) {
            avatar.setImageResId(R.drawable.default_image);
        } else {
            avatar.setCustomImgUrl(ToolUtils.getPhoto(data.getUser().getPhoto(), 70, 70));
        }

        nameView.setText(data.getUser().getName());
        HonorPicLoader.loadHonorPic(data.getUser().getBigv(), vipIcon);

        // create_time is in seconds, and multiplying by 1000 gives milliseconds: 1,000 s becomes
        // 1,000,000 ms, formatted as a distance from now. hideTimeView runs afterwards, so an
        // override can hide what was just set.
        timeView.setText(DateUtil.twoDateDistance(itemView.getContext(), data.getCreate_time() * 1000L, System.currentTimeMillis()));
        hideTimeView();

        // The IP region appears only when the config flag allows it; with the flag off, ipView is
        // not touched at all.
        if (ipView != null && ConfigManager.shouldShowIpRegion()) {
            if (TextUtils.isEmpty(data.getIp_region())) {
                ipView.setVisibility(View.GONE);
            } else {
                ipView.setVisibility(View.VISIBLE);
                ipView.setText("IP归属地:" + data.getIp_region());
            }
        }
    }

    /** Posts that show their time elsewhere hide the time text here; the others keep it. */
    protected void hideTimeView() {
    }

    /**
     * Shows the post's images, or hides the photo area when the list is null or empty.
     */
    protected void updateImages() {
        List<PostImage> imageList = ((Post) data).getImages();
        if (imageList != null && !imageList.isEmpty()) {
            photosView.setVisibility(View.VISIBLE);
            prepareImageAdapter();
            // The detail page uses a vertical list through photoAdapter. Elsewhere a grid's column
            // count follows the image count: 1 gives 1 column, 2 gives 2, 3 gives 3, 4 gives 2 (a
            // 2 by 2 grid), and 5 or more give 3.
            if (TextUtils.equals(fromPage, "form_post_detail")) {
                photosView.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
                photoAdapter.setImages(imageList);
                photoAdapter.notifyDataSetChanged();
            } else {
                if (imageList.size() == 1) {
                    photosView.setLayoutManager(new GridLayoutManager(itemView.getContext(), 1));
                } else if (imageList.size() == 3) {
                    photosView.setLayoutManager(new GridLayoutManager(itemView.getContext(), 3));
                } else if (imageList.size() <= 4) {
                    photosView.setLayoutManager(new GridLayoutManager(itemView.getContext(), 2));
                } else {
                    photosView.setLayoutManager(new GridLayoutManager(itemView.getContext(), 3));
                }

                if (imageAdapter != null) {
                    imageAdapter.setImages(imageList);
                    imageAdapter.notifyDataSetChanged();
                }
            }
        } else {
            photosView.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the line limit before the content is bound, because updateExpandState compares line
     * counts with collapsedLines.
     */
    protected void bindTitleAndContent() {
        if (TextUtils.equals(fromPage, "form_post_detail")) {
            collapsedLines = Integer.MAX_VALUE;
        }else {
            collapsedLines = 3;
        }
        contentView.setMaxLines(collapsedLines);
        titleText.setText(data.getTitle());
        titleTopText.setText(data.getTitle());

        updateManageIcon();
        bindContent();
    }

    /**
     * An empty content hides the content view.
     */
    protected void bindContent() {
        if (TextUtils.isEmpty(data.getContent())) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setVisibility(View.VISIBLE);
            // Outside the detail page, newlines become spaces, so "a\nb" shows as "a b" in the
            // collapsed preview.
            String content = data.getContent().trim();
            if (!TextUtils.equals(fromPage, "form_post_detail")) {//贴子详情页保留换行
                content = content.replace("\n", " ");
            }

            CharSequence contentText = contentView.buildContentText(content);

            // Only non-detail pages go through applyContentText, which sets the text and decides
            // on the expand bar.
            if (!"form_post_detail".equals(fromPage)) {
                SpannableStringBuilder sb = new SpannableStringBuilder();
                sb.append(contentText);
                applyContentText(sb);
            }
        }
    }

    /**
     * Returns early when titleText or data is null. Otherwise it picks the badge drawable at its
     * minimum size for manage_type 10 or 20, or clears it for any other value.
     */
    private void updateManageIcon() {
        if (titleText == null || data == null) return;
        switch (data.getManage_type()) {
            case 10:
                //精华
                Drawable drawable10 = ResourcesCompat.getDrawable(itemView.getResources(), R.drawable.manage_10, null);
                drawable10.setBounds(0, 0, drawable10.getMinimumWidth(), drawable10.getMinimumHeight());
                titleText.setCompoundDrawables(drawable10, null, null, null);
                titleTopText.setCompoundDrawables(drawable10, null, null, null);
                break;
            case 20:
                //置顶
                Drawable drawable20 = ResourcesCompat.getDrawable(itemView.getResources(), R.drawable.manage_20, null);
                drawable20.setBounds(0, 0, drawable20.getMinimumWidth(), drawable20.getMinimumHeight());
                titleText.setCompoundDrawables(drawable20, null, null, null);
                titleTopText.setCompoundDrawables(drawable20, null, null, null);
                break;
            default:
                titleText.setCompoundDrawables(null, null, null, null);
                titleTopText.setCompoundDrawables(null, null, null, null);
        }

        // The detail page shows the title in titleTopText and other pages in titleText; both hold
        // the same text and badge.
        if (TextUtils.equals(fromPage, "form_post_detail")) {
            titleText.setVisibility(View.GONE);
            titleTopText.setVisibility(View.VISIBLE);
        } else {
            titleText.setVisibility(View.VISIBLE);
            titleTopText.setVisibility(View.GONE);
        }
    }

    /**
     * The expand bar shows only when lineCount exceeds collapsedLines. For example, 5 lines
     * against 3 shows the bar and, while collapsed, 3 lines. With 2 lines the bar is hidden and 2
     * lines show.
     */
    private void updateExpandState(final int lineCount) {
        expandLayout.setVisibility(lineCount > collapsedLines ? View.VISIBLE : View.GONE);
        if (data.isExpand()) {
            expandText.setText("收起");
            expandArrow.setRotation(180);
            contentView.setLines(lineCount);
        } else {
            //> 小箭头
            expandText.setText("展开");
            expandArrow.setRotation(0);
            contentView.setLines(lineCount >= collapsedLines ? collapsedLines : lineCount);
        }
    }

    /**
     * Empty text hides both the content and the expand bar.
     */
    protected void applyContentText(SpannableStringBuilder sb) {
        if (TextUtils.isEmpty(sb)) {
            contentView.setVisibility(View.GONE);
            expandLayout.setVisibility(View.GONE);
        } else {
            contentView.setText(sb);
            contentView.setVisibility(View.VISIBLE);

            // A line count cached on the Post from an earlier bind skips measuring, and the post
            // keeps its expanded or collapsed state.
            if (data.getLineCount() > 0) {
                updateExpandState(data.getLineCount() );
            } else {
                // Estimates the height before layout with a StaticLayout over contentWidth, using
                // the view's paint and spacing. If it is taller than collapsedLines line heights,
                // for example 4 lines of 40px = 160px against 3 * 40 = 120px, the expand bar shows
                // at once.
                StaticLayout layout = new StaticLayout(sb, contentView.getPaint(),
                        contentWidth,
                        Layout.Alignment.ALIGN_NORMAL, contentView.getLineSpacingMultiplier(),
                        contentView.getLineSpacingExtra(),
                        /* includepad = */true);
                if (layout.getHeight() > contentView.getLineHeight() * collapsedLines) {
                    expandLayout.setVisibility(View.VISIBLE);
                    expandText.setText("展开");
                } else {
                    expandLayout.setVisibility(View.GONE);
                }

                // 等待布局完成后取得实际行数，未完成时稍后重试
                contentView.post(new Runnable() {
                    @Override
                    public void run() {
                        final int lineCount = contentView.getLineCount();
                        if(lineCount == 0){
                            contentView.postDelayed(this,100);
                            return;
                        }
                        // Caches the real count on the Post and resets it to collapsed, so later
                        // binds of the same post take the cached path above.
                        data.setLineCount(contentView.getLineCount());
                        data.setExpand(false);
                        updateExpandState(contentView.getLineCount());
                    }
                });
            }
        }
    }

    /**
     * Each branch creates its adapter only once. Decorations and focus settings are applied at
     * creation, because adding a decoration on every bind would stack the spacing.
     */
    private void prepareImageAdapter() {
        if (TextUtils.equals(fromPage, "form_post_detail")) {
            if (photoAdapter == null) {
                photoAdapter = new PostPhotoAdapter();
                photoAdapter.setWorkTitle(tag);
                photosView.setFocusable(false);
                photosView.setFocusableInTouchMode(false);
                photosView.setAdapter(photoAdapter);
                photosView.addItemDecoration(new PostPhotoAdapter.ImageSpaceDecoration());
                if (nameView != null) {
                    nameView.setFocusable(true);
                }
                if (nameView != null) {
                    nameView.setFocusableInTouchMode(true);
                }
            }
        } else {
            if (imageAdapter == null) {
                // The listener passed to the adapter runs the row's own click handler.
                imageAdapter = new PostImageAdapter(itemView.getContext(), null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemView.performClick();
                    }
                }, fromPage);
                photosView.setFocusable(false);
                photosView.setFocusableInTouchMode(false);
                photosView.addItemDecoration(new SpaceItemDecoration(itemView.getContext().getResources().getDimensionPixelSize(R.dimen.b_size_round_arc)));
                photosView.setAdapter(imageAdapter);
                if (nameView != null) {
                    nameView.setFocusable(true);
                }
                if (nameView != null) {
                    nameView.setFocusableInTouchMode(true);
                }
            }
        }
    }

    /**
     * Builds "name：" as a link to the author's page when there is a user, then the bold title,
     * then a newline and the emoji-rendered content if that is non-empty. For example, user A,
     * title T and content c give "A：T\nc".
     */
    protected SpannableStringBuilder buildSummaryText() {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        if (data.getUser() != null) {
            ClickableSpan click = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    openUserPage(getContext(), data.getUser().getId(), data.getUser(), data);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
                    ds.setUnderlineText(false);
                }
            };
            SpannableString userNameSpan = new SpannableString(data.getUser().getName() + "：");
            userNameSpan.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getInteger(R.color.dynamic_tv_expand)), 0, userNameSpan.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            userNameSpan.setSpan(click, 0, userNameSpan.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            sb.append(userNameSpan);
        }

        SpannableString titleSpan = new SpannableString(data.getTitle());

        titleSpan.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getInteger(R.color.b_color_t1)), 0, titleSpan.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        titleSpan.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, titleSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        sb.append(titleSpan);

        SpannableString contentSpan = contentView.buildEmojiText(getContext(), data.getContent().trim(), contentView.getSpanHeight());
        if (contentSpan != null && contentSpan.length() > 0) {
            sb.append("\n");
            sb.append(contentSpan);
        }

        return sb;
    }

    /**
     * Posts with a non-zero cosama_uid make the follow button INVISIBLE, so it keeps its space.
     * Other posts bind it with the author, the current follow state and tag.
     */
    private void bindCareView() {
        if (careView == null || data == null) return;

        if (data.getCosama_uid()!=0){
            careView.setVisibility(View.INVISIBLE);
        } else {
            if (data != null && data.getUser() != null) {
                careView.bindWithSource(data.getUser(), data.getIs_follow() == 1, tag);
            }
        }
    }

    /**
     * When the post has a non-zero cosama_uid, opens FarmTopicActivity with a Topic whose page URL
     * carries the author's name, photo, that uid and the post id, and reports the click. Otherwise
     * it opens the visitor page for userId.
     */
    protected void openUserPage(Context context, int userId, User target, Post post){
        //cos来源进入
        if (post.getCosama_uid()!=0){
            String pUrl = "https://music.example/topic/modalpage?name=%s&headImg=%s&uid=%s&pid=%s";
            // The name and photo are URI-encoded before being formatted into the query string; the
            // two ids go in as plain numbers.
            String userName = Uri.encode(target.getName());
            String headImg = Uri.encode(target.getPhoto());
            int cosama_uid = post.getCosama_uid();
            int postId = post.getPost_id();
            pUrl = String.format(pUrl, userName, headImg, cosama_uid, postId);

            Intent intent = new Intent(context, FarmTopicActivity.class);
            Topic topic = new Topic();
            topic.setUrl(pUrl);
            topic.setTitle("");
            topic.setImgUrl(target.getPhoto());
            intent.putExtra("topic", topic);
            // Started through SourcePathHelper with this holder, so the source path travels with
            // the intent.
            SourcePathHelper.startActivityWithPath(intent, BasePostVH.this, context);

            FarmStatistics.reportClick20258(SourcePathHelper.getPrePath(BasePostVH.this), post.getPost_id() + "");
            return;
        }

        ActivityUtils.toVisitorActivity(context, userId, target,BasePostVH.this);
    }

    /**
     * Implemented by the list owner. onPostDeleted fires after a confirmed delete, or after a ban
     * call that reports a positive count. onFollowChanged fires when the follow button reports a
     * change.
     */
    public interface PostEventListener {
        void onPostDeleted(Post post);

        void onFollowChanged(int userId, boolean followed);
    }
}
