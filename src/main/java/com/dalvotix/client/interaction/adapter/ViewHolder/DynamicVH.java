/*
 * Binds one feed entry (a Dynamic) into a list row and handles every tap on that row. The row
 * shows the author, text that can fold and unfold, an image grid, a like count with the likers'
 * avatars, a hot comment with its own like, share and follow buttons, and an optional forwarded
 * source. The constructor stores the activity weakly and measures the text width. bindViews must
 * run once before bindItem, because it looks up the views, creates the adapters and sets the
 * listeners. The current `dynamic` and `sourceType` fields are shared by all binding and click
 * code. Like taps update the model first, redraw the row and post the Dynamic on EventBus; a
 * failed comment-like request flips the state back.
 */
package com.dalvotix.client.interaction.adapter.ViewHolder;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.AdapterListener;
import com.jalratia.wsing.template.common.adapter.ItemHolder;
import com.zaltatro.common.share.ShareDialog;
import com.zaltatro.common.share3.ShareCancel;
import com.zaltatro.common.share3.ShareCompleteInfo;
import com.zaltatro.common.share3.ShareError;
import com.zaltatro.common.share3.ShareListener;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.utils.DateUtil;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.StatisticsReporter;
import com.dalvotix.client.UmengEventReporter;
import com.dalvotix.client.adapter.BaseViewHolder;
import com.dalvotix.client.api.CommentActions;
import com.dalvotix.client.api.CommentApi;
import com.dalvotix.client.api.MusicBoxCommentManager;
import com.dalvotix.client.api.SongCommentManager;
import com.dalvotix.client.database.UserCache;
import com.dalvotix.client.farm.starcircle.analytics.StarCircleReport;
import com.dalvotix.client.find.FriendsRelationship.request.UserRelationListLoader;
import com.dalvotix.client.interaction.DynamicUmsReporter;
import com.dalvotix.client.interaction.adapter.DynamicImageAdapter;
import com.dalvotix.client.interaction.entity.Dynamic;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.live.model2.IntStringHolder;
import com.dalvotix.client.live.util.HonorPicLoader;
import com.dalvotix.client.login.LoginActivity;
import com.dalvotix.client.login.LoginPanel;
import com.dalvotix.client.model.Comments;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.visitor.MyHomeReport;
import com.dalvotix.client.myhome.visitor.stats.VisitorHomeStats;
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
import com.ypy.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Subclasses must supply onContentClick and isContentVisible. The hooks onDynamicBound,
 * onDynamicBoundAt, onCommentPraised, the onShare* methods, getShareType and getDataPosition do
 * nothing or return defaults here, so subclasses can override them to add behaviour.
 */
public abstract class DynamicVH extends BaseViewHolder {
    /**
     * The activity is held weakly so a recycled holder does not keep it alive. Dialogs, layout
     * managers, toasts and resource lookups all take it through get().
     */
    private WeakReference<Activity> activityRef;
    protected FrescoDraweeView avatarView;
    protected TextView nameText;
    protected ImageView verifiedIcon;
    protected TextView deleteText;
    protected TextView timeText;
    protected TextView actionText;
    protected ReplysView contentView;
    protected ImageView starIcon;

    protected ImageView expandArrow;
    protected TextView expandText;
    protected View expandLayout;
    /**
     * Text longer than this many lines starts folded to exactly this many lines, with the expand
     * control shown below it.
     */
    private final int expandLineLimit = 5;
    protected DynamicImageAdapter photosAdapter;
    /**
     * This is the width the text gets inside the row. bindContent uses it as the StaticLayout
     * width.
     */
    private int contentWidth;

    protected RelativeLayout likeLayout;
    protected RelativeLayout moreLayout;//点赞部分
    protected RelativeLayout commentLayout;//点赞部分
    protected TextView likeText;//点赞部分
    protected ImageView likedIcon;
    protected ImageView unlikedIcon;
    protected RecyclerView photosList;
    /**
     * The share dialog is built on the first share tap and reused after that. Later taps only swap
     * in the current entry.
     */
    private ShareDialog shareDialog;
    /**
     * The login prompt is built lazily by showLoginDialog and reused on later calls.
     */
    protected LogoutDialog loginDialog;
    private TextView ipFromText;

    protected RelativeLayout shareLayout;//分享部分
    protected TextView shareCountText;//分享部分
    protected TextView commentCountText;//点赞部分
    protected TextView followText;

    protected TextView hotCommentText;
    protected LinearLayout hotCommentLayout;
    protected LikedUsersAdapter likedUsersAdapter;
    protected RecyclerView likedUsersList;

    /**
     * This is the entry the row currently shows. This class reads it everywhere but never assigns
     * it, so it must hold the entry before bindItem or any tap handler runs.
     */
    protected Dynamic dynamic;
    protected ImageView commentLikeIcon;
    protected TextView commentLikeCountText;
    protected LinearLayout commentLikeLayout;
    /**
     * The default is 0 until setSourceType is called. The value picks which analytics calls run,
     * the share tracking value, whether the follow button and hot comment show, and which report
     * an image tap sends.
     */
    private int sourceType;

    public DynamicVH(Activity activity, View itemView, PathInfo pathInfo) {
        super(itemView,pathInfo);
        activityRef = new WeakReference<>(activity);
        // Example: a screen 1080 px wide with 48 px left and right margins gives a contentWidth of
        // 1080 - 96 = 984.
        contentWidth = ToolUtils.getWidth(activity) - (activity.getResources().getDimensionPixelOffset(R.dimen.b_size_left_margin) + activity.getResources().getDimensionPixelOffset(R.dimen.b_size_right_margin));
    }

    @Override
    public String getSourcePath() {
        // The suffix comes from DynamicVH.class rather than getClass(), so every subclass gets the
        // same "-DynamicVH" ending.
        return pathInfo.getSourcePath() + "-" + DynamicVH.class.getSimpleName();
    }

    /**
     * Call this once per holder, before any bind. setupPhotos and setListeners use fields assigned
     * here, so the lookups must come first and those two calls must stay at the end.
     */
    public void bindViews(View root) {
        this.expandArrow = (ImageView) root.findViewById(R.id.expand_view);
        this.expandLayout = root.findViewById(R.id.layout_expand_view);
        this.expandText = (TextView) root.findViewById(R.id.tv_expand);
        this.photosList = (RecyclerView) root.findViewById(R.id.photos);
        this.avatarView = (FrescoDraweeView) root.findViewById(R.id.photo);
        this.nameText = (TextView) root.findViewById(R.id.name);
        this.verifiedIcon = (ImageView) root.findViewById(R.id.user_v);

        this.actionText = (TextView) root.findViewById(R.id.do_what);
        this.deleteText = (TextView) root.findViewById(R.id.delete);
        this.timeText = (TextView) root.findViewById(R.id.time);
        this.contentView = (ReplysView) root.findViewById(R.id.content);
        this.starIcon = (ImageView) root.findViewById(R.id.starter_iv);

        //点赞部分
        this.likeLayout = (RelativeLayout) root.findViewById(R.id.layout_opt);
        this.moreLayout = (RelativeLayout) root.findViewById(R.id.layout_more);
        this.commentLayout = (RelativeLayout) root.findViewById(R.id.layout_comment);
        this.likeText = (TextView) root.findViewById(R.id.tv_opt);
        this.likedIcon = (ImageView) root.findViewById(R.id.iv_opt);
        this.unlikedIcon = (ImageView) root.findViewById(R.id.iv_opt_unlike);
        this.commentCountText = (TextView) root.findViewById(R.id.tv_comment);

        //分享部分
        this.shareLayout = (RelativeLayout) root.findViewById(R.id.layout_share);
        this.shareCountText = (TextView) root.findViewById(R.id.tv_share);
        this.followText = (TextView) root.findViewById(R.id.care_tv);
        this.ipFromText = (TextView) root.findViewById(R.id.tv_ip_from);
        // 评论相关
        this.hotCommentText = (TextView) root.findViewById(R.id.hot_comment);
        this.hotCommentLayout = (LinearLayout) root.findViewById(R.id.hot_comment_layout);
        this.commentLikeIcon = (ImageView) root.findViewById(R.id.like_comment);
        this.commentLikeCountText = (TextView) root.findViewById(R.id.like_comment_num);
        this.commentLikeLayout = (LinearLayout) root.findViewById(R.id.like_comment_layout);
        likedUsersList = (RecyclerView) root.findViewById(R.id.rv_like_users);

        // The grey "not liked" heart is tinted with the skin's t2 colour. This tint is never
        // changed on rebinds.
        unlikedIcon.setColorFilter(SkinManager.getInstance().getInteger(R.color.b_color_t2), PorterDuff.Mode.SRC_IN);

        // 初始化头像列表
        likedUsersList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // The adapter starts with no data. updateLikedUsers fills it on every bind and every like
        // toggle.
        likedUsersAdapter = new LikedUsersAdapter(this, null);
        likedUsersList.setAdapter(likedUsersAdapter);
        // Every avatar except the first gets a negative left offset, so the avatars overlap by 3
        // dp each. For example, at density 2 each later avatar shifts 6 px left.
        likedUsersList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                if (parent.getChildAdapterPosition(view) != 0) {
                    outRect.left = -DisplayUtil.dip2px(getContext(), 3);
                }
            }
        });
        // Index 0 of getCompoundDrawables is the left drawable. It is tinted to match the unliked
        // icon colour.
        if (commentCountText.getCompoundDrawables() != null && commentCountText.getCompoundDrawables().length > 0) {
            commentCountText.getCompoundDrawables()[0].setColorFilter(new PorterDuffColorFilter(SkinManager.getInstance().getInteger(R.color.b_color_t2), PorterDuff.Mode.SRC_IN));
        }
        if (shareCountText.getCompoundDrawables() != null && shareCountText.getCompoundDrawables().length > 0) {
            shareCountText.getCompoundDrawables()[0].setColorFilter(new PorterDuffColorFilter(SkinManager.getInstance().getInteger(R.color.b_color_t2), PorterDuff.Mode.SRC_IN));
        }
        commentLikeIcon.setColorFilter(SkinManager.getInstance().getInteger(R.color.b_color_t2));
        // setupPhotos needs photosList and setListeners needs every view and likedUsersAdapter, so
        // both calls come after all the lookups above.
        setupPhotos();
        setListeners();
    }


    /**
     * Builds the image adapter and its item spacing once per holder. bindImages later supplies the
     * images and the column count.
     */
    private void setupPhotos() {
        photosAdapter = new DynamicImageAdapter(activityRef.get(), null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getItemView().performClick();  // 点击图片区域时触发上一层item点击逻辑
            }
        });
        photosAdapter.setOnImageClickListener(new DynamicImageAdapter.OnImageClickListener() {
            @Override
            public void onImageClick(Dynamic.DynamicImage image) {
                // A sourceType of 1004 sends the report without a prefix path. Every other source
                // also passes the prefix path taken from this holder.
                if (sourceType == 1004){
                    DynamicUmsReporter.reportViewOriginalOnly(dynamic.getId());
                } else {
                    DynamicUmsReporter.reportViewOriginal(dynamic.getId(), SourcePathHelper.getPrePath(DynamicVH.this));
                }
            }
        });
        // The image list is made non-focusable and the name text focusable. Both are set here once
        // rather than on each bind.
        photosList.setFocusable(false);
        photosList.setFocusableInTouchMode(false);
        photosList.addItemDecoration(new SpaceItemDecoration(activityRef.get().getResources().getDimensionPixelSize(R.dimen.b_size_round_arc)));
        photosList.setAdapter(photosAdapter);
        nameText.setFocusable(true);
        nameText.setFocusableInTouchMode(true);
    }
    /**
     * Runs on taps on the whole row, on the text, on the photo grid's own click listener (through
     * the row) and on the comment button.
     */
    protected abstract void onContentClick();

    /**
     * 点赞评论
     * @param comments 被点赞评论对象
     */
    private void praiseComment(Comments comments ) {
        // Sends the new "liked" state of a comment, with the target chosen by the entry's type.
        // Types 1–3 go through SongCommentManager with the entry's song. Types 5 and 15 go through
        // MusicBoxCommentManager with belongId. Type 7 goes through CommentActions.deleteComment
        // with belongId. Any other type uses CommentApi.praiseComment.
        int dtype = dynamic.getDynamicType();
        switch (dtype) {
            case 1:
            case 2:
            case 3:
                Song song = dynamic.getSong();
                // This returns before any request, so the toggle already shown by the click
                // handler stays as it is.
                if (song == null || comments == null)
                    return;
                SongCommentManager.getInstance().postSongComment(song, comments, tag,
                        new SongCommentManager.CommentCallback() {
                            // The success callbacks are empty because the UI already shows the new
                            // state. Only a failure reaches onPraiseResult, which undoes it.
                            @Override
                            public void onFailure(Comments comment, String message) {
                                onPraiseResult(comment, message);
                            }

                            @Override
                            public void onSuccess(Comments comment) {
                            }
                        });
                break;
            case 5:
            case 15:
                if (comments == null)
                    return;
                MusicBoxCommentManager.getInstance().postMusicBoxComment(dynamic.getBelongId(), comments, tag,
                        new MusicBoxCommentManager.MusicBoxCommentCallback() {
                            @Override
                            public void onFailure(Comments comment, String message) {
                                onPraiseResult(comment, message);
                            }

                            @Override
                            public void onSuccess(Comments comment) {
                            }
                        });
                break;
            case 7:
                if (comments == null)
                    return;
                CommentActions.getInstance().deleteComment(dynamic.getBelongId(), comments, tag,
                        new CommentActions.CommentDeleteCallback() {
                            @Override
                            public void onSuccess(Comments comment) {
                            }

                            @Override
                            public void onFailed(Comments comment, String message) {
                                onPraiseResult(comment, message);
                            }
                        });
                break;
            default:
                if (comments == null)
                    return;
                CommentApi.getInstance().praiseComment(dynamic, comments, tag, new CommentApi.CommentActionCallback() {
                    @Override
                    public void onSuccess(Comments comments) {
                    }

                    @Override
                    public void onFail(Comments comments, String message ) {
                        onPraiseResult(comments, message);
                    }
                });
                break;
        }

    }

    /**
     * 取消点赞
     */
    private void cancelCommentPraise(Comments comments) {
        // Uses the same type dispatch as praiseComment. Types 1–3, 5/15 and 7 call the same
        // manager methods there, with different callback interfaces. Only the default branch calls
        // a different method, CommentApi.cancelPraiseComment.
        int dtype = dynamic.getDynamicType();
        switch (dtype) {
            case 1:
            case 2:
            case 3:
                Song song = dynamic.getSong();
                if (song == null || comments == null)
                    return;
                SongCommentManager.getInstance().postSongComment(song, comments, tag,
                        new SongCommentManager.SongCommentCallback() {
                            @Override
                            public void onSuccess(Comments comment) {
                            }

                            @Override
                            public void onFailure(Comments comment, String message) {
                                onPraiseResult(comment, message);
                            }
                        });
                break;
            case 5:
            case 15:
                if (comments == null)
                    return;
                MusicBoxCommentManager.getInstance().postMusicBoxComment(dynamic.getBelongId(), comments, tag,
                        new MusicBoxCommentManager.MusicBoxCommentListener() {
                            @Override
                            public void onSuccess(Comments comments) {
                            }

                            @Override
                            public void onFailure(Comments comment, String message) {
                                onPraiseResult(comment, message);
                            }
                        });
                break;
            case 7:
                if (comments == null)
                    return;
                CommentActions.getInstance().deleteComment(dynamic.getBelongId(), comments, tag,
                        new CommentActions.CommentDeleteListener() {
                            @Override
                            public void onSuccess(Comments comment) {
                            }

                            @Override
                            public void onFailed(Comments comment, String message) {
                                onPraiseResult(comment, message);
                            }
                        });
                break;
            default:
                if (comments == null)
                    return;
                CommentApi.getInstance().cancelPraiseComment(dynamic, comments, tag, new CommentApi.CommentCallback() {
                    @Override
                    public void onSuccess(Comments comments) {
                    }

                    @Override
                    public void onFail(Comments comments, String message ) {
                        onPraiseResult(comments, message);
                    }
                });
                break;
        }
    }

    /**
     * 评论点赞失败回调
     * @param comments 评论对象
     * @param message 提示信息
     */
    private void onPraiseResult (Comments comments, String message) {
        // Shows the server message, flips isPraise back and lets updatePraiseState undo the count.
        // Example: a count of 10 becomes 11 on the tap, then 10 again after a failure. comments is
        // not null here, because every caller returns early on a null comment.
        ToastUtils.show(getContext(), message);
        comments.setIsPraise(!comments.isPraise());
        updatePraiseState(comments);
    }

    /**
     * Every handler except the more and comment buttons is debounced. Most of them read `dynamic`
     * when the tap happens, so a rebound holder acts on its new entry.
     */
    private void setListeners() {
        // Tapping any liker avatar acts as a tap on the like button, so it toggles the like.
        likedUsersAdapter.setListener(new AdapterListener() {
            @Override
            public void itemCallBack(ItemHolder itemHolder) {
                likeLayout.performClick();
            }
        });
        itemView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                onContentClick();
            }
        });

        contentView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                onContentClick();
            }
        });

        avatarView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (dynamic != null) {
                    openUserVisitor(dynamic.getUser());
                }
            }
        });

        nameText.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (dynamic != null) {
                    openUserVisitor(dynamic.getUser());
                }
            }
        });

        expandLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // The flag is flipped first, so the branch below decides from the new state.
                dynamic.setExpand(!dynamic.isExpand());
                final int height = contentView.getHeight();
                // Gives the height of one line in integer pixels. Folded text shows
                // expandLineLimit lines, and unfolded text shows every line. Example: a folded
                // height of 250 with 12 text lines gives l = 50 and change = 50 × 12 - 250 = 350,
                // so the view grows from 250 to 600 px. Folding back gives l = 600 / 12 = 50 and
                // change = 250 - 600 = -350.
                int l = height / (dynamic.isExpand() ? expandLineLimit : contentView.getLineCount());
                final int change;
                if (dynamic.isExpand()) {
                    change = l * contentView.getLineCount() - height;
                    expandText.setText("收起");
                    expandArrow.setRotation(180);

                } else {
                    change = l * expandLineLimit - height;
                    expandText.setText("展开");
                    expandArrow.setRotation(0);

                }

                // Runs from 0 to 1 over 350 ms. Each frame sets height + change × fraction,
                // truncated to whole pixels. The next bind resets the height through
                // updateExpandState.
                ValueAnimator animator = ObjectAnimator.ofFloat(0, 1).setDuration(350);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float cc = (float) animation.getAnimatedValue();
                        contentView.setHeight(height + (int) (change * cc));
                    }
                });
                animator.start();
            }
        });

        likeLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // A guest gets the login prompt and nothing else changes.
                if (!MyApplication.getMyApplication().isLogin){
                    showLoginDialog();
                    return;
                }
                if (dynamic != null) {
                    int index = getAdapterPosition();
                    // reportLike runs before the flip, so it still sees the old state and can
                    // label the tap as liking or unliking.
                    reportLike(dynamic, getDataPosition(index));
                    dynamic.setLiked(!dynamic.isLiked());
                    updateLikeState();
                    // This class sends no like request. The new state leaves the row only through
                    // this EventBus post of the whole Dynamic.
                    EventBus.getDefault().post(dynamic);
                }
                // On top of the debounce, the button stays disabled for 1000 ms after each tap.
                // The delayed runnable turns it back on.
                likeLayout.setEnabled(false);
                likeLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        likeLayout.setEnabled(true);
                    }
                }, 1000);
            }
        });

        commentLikeLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (!MyApplication.getMyApplication().isLogin){
                    showLoginDialog();
                    return;
                }
                // Only the first hot comment can be liked from the row, and only when the list is
                // not empty.
                if (dynamic != null && dynamic.getHotComments() != null && dynamic.getHotComments().size() > 0) {
                    Comments comment = (Comments) dynamic.getHotComments().get(0);
                    int position = getAdapterPosition();
                    // The hook gets the comment before its flag flips. The request sent below
                    // matches the flipped state.
                    onCommentPraised(dynamic, comment, getDataPosition(position));
                    comment.setIsPraise(!comment.isPraise());
                    updatePraiseState(comment);
                    EventBus.getDefault().post(dynamic);
                    if (comment.isPraise()) {
                        praiseComment(comment);
                    } else {
                        cancelCommentPraise(comment);
                    }
                }

            }
        });

        shareLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (dynamic == null) {
                    return;
                }
                showShareDialog();
            }
        });

        followText.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // This check reads isLogin through MyApplication.getInstance(), while the like
                // handlers use getMyApplication().
                if (!MyApplication.getInstance().isLogin) {
                    showLoginDialog();
                    return;
                }
                UmengEventReporter.reportRetransmissionFollow();
                // The follow-tap event gets a label chosen from sourceType 0, 3, 4, 7, 1001, 1002
                // or 1003. Sources 1001 and 1002 also report to StarCircleReport, with 1 or 2, and
                // 1003 also reports to VisitorHomeStats. Any other value sends only the general
                // follow event.
                if (sourceType == 0){
                    UmengEventReporter.reportConcern("关注列表");
                } else if (sourceType == 3 || sourceType == 4 || sourceType == 7) {
                    if (sourceType == 3){
                        UmengEventReporter.reportConcern("近况");
                    } else {
                        UmengEventReporter.reportConcern("客态动态");
                    }
                } else if (sourceType == 1001){
                    UmengEventReporter.reportConcern("乐库--星圈--关注");
                    StarCircleReport.reportFollowClick(1);
                } else if (sourceType == 1002){
                    UmengEventReporter.reportConcern("乐库--星圈--热门");
                    StarCircleReport.reportFollowClick(2);
                } else if(sourceType == 1003){
                    UmengEventReporter.reportConcern("个人主页--后援会");
                    VisitorHomeStats.reportXxClick(dynamic.getId(),"关注","后援动态");
                }
                if (dynamic != null) {
                    DynamicUmsReporter.reportUserClick(dynamic.getId(), String.valueOf(dynamic.getUser().getId()), SourcePathHelper.getPrePath(DynamicVH.this));
                }
                if (dynamic == null){
                    return;
                }
                final User user = dynamic.getUser();
                if (user == null) return;
                // Flag 5 sets isFollow to 1, hides the button, shows a toast and posts an
                // IntStringHolder with 1 and the author id on EventBus. Flag 7 keeps the button
                // visible and shows the result's message. Other flags do nothing.
                new UserRelationListLoader("DynamicAdapter", new BaseLogic.LogicCallback() {
                    @Override
                    public void onLogicCallback(LogicResult result, int flag) {
                        switch (flag){
                            case 5:
                                dynamic.getUser().setIsFollow(1);
                                followText.setVisibility(View.GONE);
                                ToolUtils.showToast(activityRef.get(),"关注成功");
                                EventBus.getDefault().post(new IntStringHolder(1,String.valueOf(user.getId())));
                                break;
                            case 7:
                                followText.setVisibility(View.VISIBLE);
                                ToolUtils.showToast(activityRef.get(),result.getMessage());
                                break;

                        }
                    }
                }).follow(user.getId());
            }
        });

        moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = getAdapterPosition();
                // The data position comes from getDataPosition, so a subclass that overrides it
                // changes what this hook receives.
                onDynamicBoundAt(dynamic, getDataPosition(position));
            }
        });

        commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = getAdapterPosition();
                // The comment button opens the content first and then sends the comment report.
                onContentClick();
                reportComment(dynamic, getDataPosition(index));
            }
        });
    }

    /**
     * A true result makes bindContent show the text block even when the text is empty, and adds
     * the "[stick]" marker in front of it.
     */
    protected abstract boolean isContentVisible(Dynamic dynamic, int position);

    /**
     * Runs when the forwarded source block is tapped, with the source Dynamic rather than the
     * row's own.
     */
    public void onDynamicBound(Dynamic dynamic) {
    }

    public void onDynamicBoundAt(Dynamic dynamic, int position) {

    }

    public void onCommentPraised(Dynamic dynamic, Comments comment, int position) {

    }

        /**
         * Only the first call builds the dialog, reports the share, sets up the listener and calls
         * trackShareEvent. Later calls only swap in the current entry through setShareContent, so
         * the tracking value stays the one from the first open.
         */
        private void showShareDialog() {
            if (shareDialog == null) {
                // The tracking value is 7 by default, 10 when sourceType is 3, and 9 when
                // sourceType is 4 or 7.
                int dynamicFrom = 7;
                if (sourceType == 3){
                    dynamicFrom = 10;
                } else if (sourceType == 4 || sourceType == 7){
                    dynamicFrom = 9;
                }
                int position = getAdapterPosition();
                reportShare(dynamic, getDataPosition(position));
                shareDialog = new ShareDialog(activityRef.get(), dynamic, getShareType());
                shareDialog.setShareListener(new ShareListener() {
                    @Override
                    public void onStart(int sharePlatform) {
                        DynamicVH.this.onShareStart(sharePlatform);
                    }

                    @Override
                    public void onError(int sharePlatform, ShareError error) {
                        DynamicVH.this.onShareError(sharePlatform, error);
                    }

                    @Override
                    public void onComplete(int sharePlatform, ShareCompleteInfo completeInfo) {
                        DynamicVH.this.onShareComplete(sharePlatform, completeInfo);
                    }

                    @Override
                    public void onCancel(int sharePlatform, ShareCancel shareCancel) {
                        DynamicVH.this.onShareCancel(sharePlatform, shareCancel);
                    }
                });
                shareDialog.trackShareEvent(dynamicFrom);
            } else {
                shareDialog.setShareContent(dynamic);
            }
            shareDialog.show();
        }

        /**
         * 更新点赞相关信息
         */
        private void updateLikeText() {
            // A like count that formats to empty or "0" shows the label "点赞" instead of a number.
            String liked = ToolUtils.getFormatNumber(dynamic.getLikes());
            if (TextUtils.isEmpty(liked) || "0".equals(liked)) {
                likeText.setText("点赞");
            } else {
                likeText.setText(ToolUtils.getFormatNumber(dynamic.getLikes()));
            }
        }

        /**
         * 更新评论点赞数
         */
        private void updatePraiseCountText(Comments comment) {
            // Zero shows the label "赞". Other counts show the raw number and stop at "999+". For
            // example, 999 shows "999" and 1000 shows "999+".
            String likeCount = ToolUtils.getFormatNumber(comment.getPraiseCount());
            if (TextUtils.isEmpty(likeCount) || "0".equals(likeCount)) {
                commentLikeCountText.setText("赞");
            } else {
                int count = comment.getPraiseCount();
                likeCount = String.valueOf(count);
                if (comment.getPraiseCount() > 999) {
                    likeCount = "999+";
                }
                commentLikeCountText.setText(likeCount);
            }
        }

        /**
         * 更新点赞状态
         */
        private void updateLikeState() {
            // Reads the signed-in user from the local user cache by the current user id. A null
            // result means the liker list is left unchanged in both branches.
            UserCache userCache = new UserCache(getContext(), "client_user_cache8");
            User myUser = userCache.getUser(String.valueOf(UserApi.getUserId()));
            if (dynamic.isLiked()) {
                if (sourceType == 4 || sourceType == 7){
                    MyHomeReport.reportGuestRecentSupport(activityRef.get());
                }
                // The liked branch adds one, shows the animated heart and puts the current user at
                // the front of the liker list. It creates the list when it is null.
                dynamic.setLikes(dynamic.getLikes() + 1);
                updateLikeText();
                unlikedIcon.setVisibility(View.INVISIBLE);
                likedIcon.setVisibility(View.VISIBLE);
                likedIcon.setImageResource(R.drawable.anim_list_dynamic_like);
                AnimationDrawable animationDrawable = (AnimationDrawable) likedIcon.getDrawable();
                // The animation starts only when it is not already running.
                if (!animationDrawable.isRunning()) {
                    animationDrawable.start();
                }
                likeText.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
                if (myUser != null) {
                    if (dynamic.getLikePersons() == null) {
                        ArrayList<User> likePersons = new ArrayList<>();
                        likePersons.add(myUser);
                        dynamic.setLikePersons(likePersons);
                    } else {
                        dynamic.getLikePersons().add(0,myUser);
                    }
                    updateLikedUsers();
                }
            } else {
                // The unliked branch subtracts one but never goes below 0. It then removes the
                // first liker equal to the current user, and refreshes the avatars only when one
                // was found.
                dynamic.setLikes(dynamic.getLikes() > 0 ? dynamic.getLikes() - 1 : 0);
                updateLikeText();
                unlikedIcon.setVisibility(View.VISIBLE);
                likedIcon.setVisibility(View.INVISIBLE);
                likeText.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t2));
                if (myUser != null) {
                    ArrayList<User> likePersons = dynamic.getLikePersons();
                    if (likePersons != null && likePersons.size() > 0) {
                        for (int i = 0; i < likePersons.size(); i++) {
                            if (likePersons.get(i).equals(myUser)){
                                // The loop returns right after remove(), so removing during the
                                // index loop never skips or repeats an item.
                                likePersons.remove(myUser);
                                dynamic.setLikePersons(likePersons);
                                updateLikedUsers();
                                return;
                            }
                        }
                    }
                }
            }
        }

        /**
         * 更新热评点赞状态
         */
        private void updatePraiseState(Comments comment) {
            // Used both by a tap and by the rollback in onPraiseResult. The count goes up when
            // liked and down when not, never below 0, and the icon and text colour follow.
            if (comment.isPraise()) {
                comment.setPraiseCount(comment.getPraiseCount() + 1);
                updatePraiseCountText(comment);
                commentLikeIcon.setImageResource(R.drawable.selector_like_pressed);
                commentLikeCountText.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
            } else {
                comment.setPraiseCount(comment.getPraiseCount() > 0 ? comment.getPraiseCount() - 1 : 0);
                updatePraiseCountText(comment);
                commentLikeIcon.setImageResource(R.drawable.selector_unlike_pressed);
                commentLikeCountText.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t2));
            }
        }

        /**
         * bindDetails and bindContent both read `dynamic`, so it must be set first. The like label
         * is refreshed before everything else, and images come last.
         */
        protected void bindItem(int position) {
            updateLikeText();
            //绑定数据部分
            bindDetails();
            //绑定内容
            bindContent(position);
            bindImages();
            //点亮明星认证
            HonorPicLoader.hideHonorPic(dynamic.getStarFind(), starIcon);
        }

        protected void bindContent(int position) {
            // The text is hidden only when it is empty, not essence and not forced visible. A
            // forward with no text of its own shows the placeholder "转发" instead.
            if (TextUtils.isEmpty(dynamic.getContent()) && !dynamic.isEssenceEd() && !isContentVisible(dynamic, position)) {
                expandLayout.setVisibility(View.GONE);
                if (dynamic.isForward()){
                    contentView.setVisibility(View.VISIBLE);
                    contentView.setText("转发");
                } else {
                    contentView.setVisibility(View.GONE);
                }
            } else {
                contentView.setVisibility(View.VISIBLE);
                // Lifts any line limit left over from the holder's last entry before the text is
                // rebuilt.
                contentView.setMaxLines(Integer.MAX_VALUE);
                CharSequence text = buildContentText(contentView, dynamic.getContent(), dynamic.isEssenceEd(), isContentVisible(dynamic,position));
                int lc;
                // The line count is measured once per entry and cached in the Dynamic. Later binds
                // reuse it and keep the entry's expand flag, so a folded or unfolded post keeps
                // that state when scrolled back into view.
                if (dynamic.getLineCount() > 0){
                    lc = dynamic.getLineCount();
                    updateExpandState(lc);
                } else {
                    StaticLayout layout = new StaticLayout(text, contentView.getPaint(), contentWidth, Layout.Alignment.ALIGN_NORMAL,
                            contentView.getLineSpacingMultiplier(), contentView.getLineSpacingExtra(), true);
                    int height = layout.getHeight();
                    int lineHeight = contentView.getLineHeight();
                    // The line count is taken against the screen width minus 32 dp. A measured
                    // count of 0 stays uncached, so it is measured again on the next bind.
                    lc = TextLayoutUtils.getVisibleLineCount(contentView, ToolUtils.getWidth(activityRef.get()) - DisplayUtil.dip2px(activityRef.get(), 32));
                    if (lc > expandLineLimit) {
                        expandLayout.setVisibility(View.VISIBLE);
                        expandText.setText("展开");
                    } else {
                        expandLayout.setVisibility(View.GONE);
                    }
                    KGLog.d("sssline", "content.getMeasuredWidth()" + contentView.getMeasuredWidth());
                    dynamic.setLineCount(lc);
                    KGLog.d("sssline", "lc" + lc);
                    // A freshly measured entry always starts folded.
                    dynamic.setExpand(false);
                    updateExpandState(lc);
                }
            }
        }

        protected void bindImages() {
            ArrayList<Dynamic.DynamicImage> images = dynamic.getImages();
            if (images == null || images.isEmpty()) {
                photosList.setVisibility(View.GONE);
            } else {
                photosList.setVisibility(View.VISIBLE);
                // A single image uses a one-column grid; two or more images use three columns. A
                // new layout manager is made on each bind.
                if (images.size() == 1){
                    photosList.setLayoutManager(new GridLayoutManager(activityRef.get(),1));
                } else {
                    photosList.setLayoutManager(new GridLayoutManager(activityRef.get(),3));
                }
                photosAdapter.setImages(images);
                photosAdapter.notifyDataSetChanged();
            }
        }

        public void bindDetails() {
            //评论点赞相关
            updateLikedUsers();
            // The hot comment is hidden when sourceType is 1004 or when the list is null or empty.
            if (sourceType != 1004 && dynamic.getHotComments() != null && dynamic.getHotComments().size() > 0) {
                hotCommentLayout.setVisibility(View.VISIBLE);
                Comments hotComment = (Comments) dynamic.getHotComments().get(0);
                // The author name and a full-width colon get a bold span in the t1 colour. The
                // comment text is appended after it without those spans.
                SpannableString sp = new SpannableString(hotComment.getUser().getName() + "：");
                int color = SkinManager.getInstance().getInteger(R.color.b_color_t1);
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
                StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
                sp.setSpan(colorSpan, 0, sp.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                sp.setSpan(boldSpan, 0, sp.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                hotCommentText.setText(sp);
                hotCommentText.append(ToolUtils.convertNormalStringToSpannableString(MyApplication.getContext(),
                        hotComment.getContent(), contentView.getSpanHeight() / 3 * 2));
                updatePraiseCountText(hotComment);
                if (hotComment.isPraise()) {
                    commentLikeIcon.setImageResource(R.drawable.selector_like_pressed);
                    commentLikeCountText.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
                } else {
                    commentLikeIcon.setImageResource(R.drawable.selector_unlike_pressed);
                    commentLikeCountText.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t2));
                }
            } else {
                hotCommentLayout.setVisibility(View.GONE);
            }
            //点赞相关
            if (dynamic.isLiked()) {
                likedIcon.setVisibility(View.VISIBLE);
                unlikedIcon.setVisibility(View.INVISIBLE);
                likeText.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
            } else {
                unlikedIcon.setVisibility(View.VISIBLE);
                likedIcon.setVisibility(View.INVISIBLE);
                likeText.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t2));
            }
            int comments = dynamic.getComments();
            // Negative counts are treated as 0 for the check, so they show the label "评论". The raw
            // number is only shown when it is positive.
            int c = comments < 0 ? 0 : comments;
            String commentText = ToolUtils.getFormatNumber(c);
            if (TextUtils.isEmpty(commentText) || "0".equals(commentText)) {
                commentCountText.setText("评论");
            } else {
                commentCountText.setText(ToolUtils.getFormatNumber(dynamic.getComments()));
            }

            //分享相关
            String shareText = ToolUtils.getFormatNumber(dynamic.getShares());
            if (TextUtils.isEmpty(shareText) || "0".equals(shareText)) {
                shareCountText.setText("转发");
            } else {
                shareCountText.setText(ToolUtils.getFormatNumber(dynamic.getShares()));
            }
            // The follow button is always hidden for sourceType 4 or 7. Otherwise it shows only
            // when the author is not followed (isFollow not equal to 1) and is not the signed-in
            // user. A null author leaves the button as it was on the last bind.
            if (sourceType == 4 || sourceType == 7){
                followText.setVisibility(View.GONE);
            } else if (dynamic != null && dynamic.getUser() != null){
                if (dynamic.getUser().getIsFollow() != 1 && dynamic.getUser().getId() != UserApi.getUserId()){
                    followText.setVisibility(View.VISIBLE);
                } else {
                    followText.setVisibility(View.GONE);
                }
            }
            //基本信息相关
            if (dynamic.getUser() != null) {
                if (TextUtils.isEmpty(dynamic.getUser().getPhoto()))
                    avatarView.setImageResId(R.drawable.default_image);
                else
                    avatarView.setCustomImgUrl(ToolUtils.getPhoto(dynamic.getUser().getPhoto(), 70, 70));
                nameText.setText(dynamic.getUser().getName());
            }
            // createtime is in seconds, so it is multiplied by 1000 to get milliseconds before the
            // relative time is formatted.
            timeText.setText(DateUtil.twoDateDistance(activityRef.get(),
                    dynamic.getCreatetime() * 1000l, System.currentTimeMillis()));
            // This returns when the layout has no IP field or the config turns the feature off, so
            // the field keeps its previous visibility.
            if(ipFromText == null || !ConfigManager.shouldShowIpRegion()){
                return;
            }
            if(TextUtils.isEmpty(dynamic.getIpRegion())){
                ipFromText.setVisibility(View.GONE);
            }else{
                ipFromText.setVisibility(View.VISIBLE);
                ipFromText.setText("IP归属地:"+dynamic.getIpRegion());
            }
        }

        private void updateLikedUsers() {
            if (dynamic.getLikePersons() != null && dynamic.getLikePersons().size() > 0) {
                likedUsersAdapter.setData(dynamic.getLikePersons());
            } else {
                // Empty or missing likers clear the adapter. The cast picks the ArrayList overload
                // of setData.
                likedUsersAdapter.setData((ArrayList<User>) null);
            }
            likedUsersAdapter.notifyDataSetChanged();
        }


        public View getItemView() {
            return itemView;
        }

        /**
         * Returns the adapter position unchanged. Overriding it changes the position passed to
         * every report and hook in this class.
         */
        public int getDataPosition(int adapterPosition) {
            return adapterPosition;
        }

        public void openUserVisitor(User user) {
            // Opens the user's page with this holder passed along, then sends the avatar-tap
            // report for sourceType 4, 1003 or 7.
            ActivityUtils.toVisitorActivity(activityRef.get(), user.getId(), user, this);
            if (sourceType == 4){
                VisitorSongStats.reportSongXxClick(dynamic.getId(),"用户头像","动态");
            }else if (sourceType == 1003){
                VisitorHomeStats.reportXxClick(dynamic.getId(),"用户头像","后援动态");
            }else if (sourceType == 7){
                VisitorHomeStats.reportStyClick(dynamic.getId(),"用户头像","动态");
            }
        }

        /**
         * The expand control shows only above expandLineLimit lines. Folded text is fixed at
         * min(lc, 5) lines and unfolded text at lc lines. Example: lc 8 folded shows 5 lines with
         * the control, and lc 5 shows 5 lines without it.
         */
        private void updateExpandState(int lc) {
            expandLayout.setVisibility(lc > expandLineLimit ? View.VISIBLE : View.GONE);
            if (dynamic.isExpand()) {
                expandText.setText("收起");
                expandArrow.setRotation(180);
                contentView.setLines(lc);
            } else {
                expandText.setText("展开");
                expandArrow.setRotation(0);
                contentView.setLines(lc >= expandLineLimit ? expandLineLimit : lc);
            }
        }

        /**
         * Adds the "[essen]" and/or "[stick]" markers, each followed by two spaces, then the
         * trimmed text, then a zero-width space. ReplysView.buildContentText turns the result into
         * the displayed text. content must not be null because trim() is called on it.
         */
        public CharSequence buildContentText(ReplysView contentView, String content, boolean essence, boolean visible) {
            StringBuffer sb = new StringBuffer();
            if (essence) {
                sb.append("[essen]" + "  ");
            }
            if (visible) {
                sb.append("[stick]" + "  ");
            }
            sb.append(content.trim()).append("\u200B");
            return contentView.buildContentText(sb.toString());
        }

        /**
         * Passed to the ShareDialog constructor on the first share only. Subclasses return their
         * own type.
         */
        public int getShareType(){
            return 0;
        }

        public void showLoginDialog(){
            // When LoginPanel.requireLogin returns true for the activity, it has handled the
            // prompt and the fallback dialog is skipped.
            if (activityRef != null && LoginPanel.requireLogin(activityRef.get())) return;
            if (loginDialog == null) {
                loginDialog = new LogoutDialog(activityRef.get())
                        .setCancelText("取消").setExitText("登录")
                        .setTitle("该操作要登录才能使用哦!")
                        .setCancelListener(new LogoutDialog.CancelListener() {
                            @Override
                            public void leftClick() {
                                loginDialog.cancel();
                            }
                        }).setConfirmListener(new LogoutDialog.ConfirmListener() {
                            @Override
                            public void rightClick() {
                                // The login button starts LoginActivity and closes the dialog. The
                                // cancel button only closes it.
                                Intent intent = new Intent(activityRef.get(), LoginActivity.class);
                                activityRef.get().startActivity(intent);
                                loginDialog.cancel();
                            }
                        });
            }
            loginDialog.show();
        }

        /**
         * Forwarded from the share dialog listener; empty here so subclasses can react.
         */
        public void onShareStart(int platform) {}
        public void onShareError(int platform, ShareError shareError) {}
        public void onShareComplete(int platform, ShareCompleteInfo info) {}
        public void onShareCancel(int sharePlatform, ShareCancel shareCancel) {}

    /**
     * The forward fields stay null unless bindForwardView ran. That method fills them only when
     * the layout has the source views.
     */
    protected ViewGroup forwardSrcLayout;
    protected ReplysView forwardSrcContent;
    protected RecyclerView forwardPhotosList;
    protected DynamicImageAdapter forwardPhotosAdapter;

    /**
     * Called only by rows that have a forwarded-source block, after bindViews.
     */
    public void bindForwardView(View root) {
        forwardSrcLayout = (ViewGroup) root.findViewById(R.id.layourt_src);
        forwardSrcContent = (ReplysView) root.findViewById(R.id.src_content);
        forwardPhotosList = (RecyclerView) root.findViewById(R.id.src_photos);

        setupForwardView();
    }

    /**
     * The source image adapter and the source block's click listener are both set up only when the
     * layout has the source photo list.
     */
    private void setupForwardView() {
        if (forwardPhotosList != null) {
            forwardPhotosAdapter = new DynamicImageAdapter(activityRef.get(), null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    forwardSrcLayout.performClick(); // 点转发的图片部分时触发转发块的点击逻辑
                }
            });
            forwardPhotosList.addItemDecoration(new SpaceItemDecoration(activityRef.get().getResources().getDimensionPixelSize(R.dimen.b_size_round_arc)));
            forwardPhotosList.setAdapter(forwardPhotosAdapter);
            setupForwardClick();
        }
    }

    private void setupForwardClick() {
        forwardSrcLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the forwarded source, not the row's own entry, to the onDynamicBound hook.
                onDynamicBound(dynamic.getForwardSrc());
            }
        });
    }

    /**
     * Uses the same one- or three-column grid rule as bindImages, applied to the forwarded
     * source's images. getForwardSrc() must not be null here.
     */
    protected void bindForwardImages(int position) {
        if (forwardPhotosList != null) {
            ArrayList<Dynamic.DynamicImage> images = dynamic.getForwardSrc().getImages();
            if (images == null || images.isEmpty()) {
                forwardPhotosList.setVisibility(View.GONE);
            } else {
                forwardPhotosList.setVisibility(View.VISIBLE);
                if (images.size() == 1){
                    forwardPhotosList.setLayoutManager(new GridLayoutManager(activityRef.get(),1));
                } else {
                    forwardPhotosList.setLayoutManager(new GridLayoutManager(activityRef.get(),3));
                }
                forwardPhotosAdapter.setImages(images);
                forwardPhotosAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Maps the forwarded source's type code to an action label. With isAtMe set the label ends in
     * a full-width colon. Example: type "yc" with dynamicType 3 and isAtMe true gives "发布原创：".
     * Codes "fc", "yc" and "bz" with dynamicType 16 return the single-song share label straight
     * away. An unknown code gives "".
     */
    public String getForwardTypeLabel(boolean isAtMe) {
        String type = "";
        if (isAtMe) {
            if ("fc".equals(dynamic.getForwardSrc().getType()) || "yc".equals(dynamic.getForwardSrc().getType()) || "bz".equals(dynamic.getForwardSrc().getType())) {
                if (dynamic.getForwardSrc().getDynamicType() == 16)
                    return "分享单曲：";
                String creationType = "伴奏";
                if ("fc".equals(dynamic.getForwardSrc().getType())) {
                    creationType = "翻唱";
                } else if ("yc".equals(dynamic.getForwardSrc().getType())) {
                    creationType = "原创";
                } else if ("bz".equals(dynamic.getForwardSrc().getType())) {
                    creationType = "伴奏";
                }
                type = "发布" + creationType + "：";

            } else if ("tw".equals(dynamic.getForwardSrc().getType())) {
                // Type "tw" gets the image-share label when the first image is present; otherwise
                // the label is just "：".
                if (dynamic.getForwardSrc() != null && dynamic.getForwardSrc().getImages() != null && dynamic.getForwardSrc().getImages().get(0) != null)
                    type = "分享图片：";
                else
                    type = "：";
            } else if ("zj".equals(dynamic.getForwardSrc().getType())) {
                if (dynamic.getForwardSrc().getDynamicType() == 16)
                    type = "分享专辑：";
                else
                    type = "创建专辑：";
            } else if ("gd".equals(dynamic.getForwardSrc().getType())) {
                if (dynamic.getForwardSrc().getDynamicType() == 16)
                    type = "分享歌单：";
                else
                    type = "创建歌单：";
            }
        } else {
            if ("fc".equals(dynamic.getForwardSrc().getType()) || "yc".equals(dynamic.getForwardSrc().getType()) || "bz".equals(dynamic.getForwardSrc().getType())) {
                if (dynamic.getForwardSrc().getDynamicType() == 16)
                    return "分享单曲";
                String creationType = "伴奏";
                if ("fc".equals(dynamic.getForwardSrc().getType())) {
                    creationType = "翻唱";
                } else if ("yc".equals(dynamic.getForwardSrc().getType())) {
                    creationType = "原创";
                } else if ("bz".equals(dynamic.getForwardSrc().getType())) {
                    creationType = "伴奏";
                }
                type = "发布" + creationType ;

            } else if ("tw".equals(dynamic.getForwardSrc().getType())) {
                if (dynamic.getForwardSrc() != null && dynamic.getForwardSrc().getImages() != null && dynamic.getForwardSrc().getImages().get(0) != null)
                    type = "分享图片";
                else
                    type = "：";
            } else if ("zj".equals(dynamic.getForwardSrc().getType())) {
                if (dynamic.getForwardSrc().getDynamicType() == 16)
                    type = "分享专辑";
                else
                    type = "创建专辑";
            } else if ("gd".equals(dynamic.getForwardSrc().getType())) {
                if (dynamic.getForwardSrc().getDynamicType() == 16)
                    type = "分享歌单";
                else
                    type = "创建歌单";
            }
        }
        return type;
    }

    //客态动态相关埋点
        public void reportLike(Dynamic dynamic,int position){
            if (dynamic == null){
                return;
            }
            if (!dynamic.isLiked()){
                StatisticsReporter.reportIvarEvent("动态",dynamic.getId(),"","");
            }
            if (sourceType == 4){
                VisitorSongStats.reportSongXxClick(dynamic.getId(),dynamic.isLiked()?"取消点赞":"点赞","动态");
            } else if (sourceType == 1003){
                VisitorHomeStats.reportXxClick(dynamic.getId(),dynamic.isLiked()?"取消点赞":"点赞","后援动态");
            } else if (sourceType == 7){
                VisitorHomeStats.reportStyClick(dynamic.getId(),dynamic.isLiked()?"取消点赞":"点赞","动态");
            }
        }

        /**
         * Runs only when the share dialog is first built. sourceType 1003 labels the action "转发",
         * while 4 and 7 label it "分享".
         */
        public void reportShare(Dynamic dynamic,int position){
            if (dynamic == null){
                return;
            }
            if (sourceType == 4){
                VisitorSongStats.reportSongXxClick(dynamic.getId(),"分享","动态");
            } else if (sourceType == 1003){
                VisitorHomeStats.reportXxClick(dynamic.getId(),"转发","后援动态");
            } else if (sourceType == 7){
                VisitorHomeStats.reportStyClick(dynamic.getId(),"分享","动态");
            }
        }

        /**
         * Sent after onContentClick from the comment button, with the same three source branches.
         */
        public void reportComment(Dynamic dynamic,int position){
            if (dynamic == null){
                return;
            }
            if (sourceType == 4){
                VisitorSongStats.reportSongXxClick(dynamic.getId(),"评论","动态");
            } else if (sourceType == 1003){
                VisitorHomeStats.reportXxClick(dynamic.getId(),"评论","后援动态");
            } else if (sourceType == 7){
                VisitorHomeStats.reportStyClick(dynamic.getId(),"评论","动态");
            }
        }

        /**
         * Uses the same three source branches with the label "下一首播放". The song argument is not
         * used in the report.
         */
        public void reportNextPlay(Song song,Dynamic dynamic){
            if (dynamic == null){
                return;
            }
            if (sourceType == 4){
                VisitorSongStats.reportSongXxClick(dynamic.getId(),"下一首播放","动态");
            } else if (sourceType == 1003){
                VisitorHomeStats.reportXxClick(dynamic.getId(),"下一首播放","后援动态");
            } else if (sourceType == 7){
                VisitorHomeStats.reportStyClick(dynamic.getId(),"下一首播放","动态");
            }
        }

        /**
         * Sends the "举报" action through the same three source branches; other values send nothing.
         */
        public void reportComplaint(Dynamic dynamic,int position){
            if (dynamic == null){
                return;
            }
            if (sourceType == 4){
                VisitorSongStats.reportSongXxClick(dynamic.getId(),"举报","动态");
            } else if (sourceType == 1003){
                VisitorHomeStats.reportXxClick(dynamic.getId(),"举报","后援动态");
            } else if (sourceType == 7){
                VisitorHomeStats.reportStyClick(dynamic.getId(),"举报","动态");
            }
        }

        /**
         * Set this before binding. bindDetails, the click handlers and the first showShareDialog
         * call all read it, and the share tracking value is fixed when the dialog is first built.
         */
        public void setSourceType(int type){
            this.sourceType = type;
        }
}
