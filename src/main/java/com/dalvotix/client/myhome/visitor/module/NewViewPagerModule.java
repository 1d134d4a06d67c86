/*
 * Builds a five-tab visitor home page (songs, vlog, feed, videos, message board) inside a sticky
 * scrollable layout, and wires the message board's comment input. The constructor finds the views
 * and registers the scroll and page listeners. bindUser then creates the tab fragments, attaches
 * them to the pager and indicator, and calls initSendHelper, so the send callbacks work only after
 * a user is bound. On each page change the layout's scroll provider moves to the visible fragment,
 * and the comment input is shown on the message board tab. Sent messages and replies are first
 * inserted locally into the message board fragment's list, then refreshed and sent.
 */
package com.dalvotix.client.myhome.visitor.module;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.jalratia.wsing.base.contract.PathInfo;
import com.nineoldandroids.animation.ValueAnimator;
import com.zaltatro.common.widget.NewScrollableLayout;
import com.zaltatro.common.widget.ScrollableViewHelper;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.utils.DateUtil;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.model.Comments;
import com.dalvotix.client.model.PublishComments;
import com.dalvotix.client.model.Replys;
import com.dalvotix.client.model.User;
import com.dalvotix.client.model.UserSign;
import com.dalvotix.client.musicbox.input.CommentInputBar;
import com.dalvotix.client.myhome.message.adapter.LeaveMsgAdapter;
import com.dalvotix.client.myhome.message.entity.Sendable;
import com.dalvotix.client.myhome.ui.adapter.FragmentListPagerAdapter;
import com.dalvotix.client.myhome.visitor.MyHomeReport;
import com.dalvotix.client.myhome.visitor.fragments.DynamicVisitorFragment;
import com.dalvotix.client.myhome.visitor.fragments.LeaveMsgVisitorFragment;
import com.dalvotix.client.myhome.visitor.fragments.MVListVisitorFragment;
import com.dalvotix.client.myhome.visitor.fragments.VisitorFragment;
import com.dalvotix.client.myhome.visitor.fragments.WorkSongVisitorFragment;
import com.dalvotix.client.myhome.visitor.stats.VisitorSongStats;
import com.dalvotix.client.util.CommomSendHelper;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.util.magicIndicator.MagicIndicatorHelper;
import com.dalvotix.client.vlog.list.MyWorkVlogFragment;
import com.dalvotix.client.widget.StickyNavLayout.ZoomImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;

/**
 * <p>父Fragment中，上下滑动的操作模块</p>
 * <p>新模块响应上下滑动的viewpager</p>
 */
public class NewViewPagerModule implements PathInfo {

    /**
     * Its helper's provider is reset in bindUser and on every page selection; each fragment in
     * fragments must implement ScrollableViewProvider, or the cast there throws.
     */
    private NewScrollableLayout scrollableLayout;
    private ViewPager viewPager;
    private MagicIndicator magicIndicator;

    private LinearLayout bottomView;
    private CommomSendHelper sendHelper;
    private View commentsView;

    private View blurBgView;
    private ZoomImageView topBackImg;
    private TextView titleText;

    private final int animDuration = 300;
    /**
     * Set to 1 after hideBottomView, whose translation ends at 0, and to 2 after showBottomView,
     * whose translation ends at the view's full height. It starts at 1, so a first hideBottomView
     * call does nothing.
     */
    private int bottomState = 1;
    /**
     * Page index recorded when a swipe rests exactly on page 1, 2 or 3; it picks the height
     * formula for the next swipe.
     */
    private int pageType = 0;
    /**
     * Previous positionOffset seen while pageType is 2, used to tell which way the swipe is going.
     */
    private float lastOffset = 0;
    /**
     * 50dp in pixels: the full height the bottom view interpolates toward during a swipe.
     */
    private int maxHeight;

    /**
     * Order must match the fragments added in bindUser and the indices tested in onPageSelected,
     * where 4 is the message board.
     */
    private String[] titles = {"音乐", "Vlog", "动态", "视频", "留言板"};
    /**
     * Rebuilt by each bindUser call; a list index equals the pager position.
     */
    private List<SingBaseSupportFragment> fragments = new ArrayList<>();
    private User user;

    private VisitorFragment parentFragment;

    private Handler handler = new Handler();
    /**
     * Created in bindUser; initSendHelper dereferences it, so initSendHelper needs bindUser to
     * have run first.
     */
    LeaveMsgVisitorFragment leaveMsgFragment;
    /**
     * Stored by onReplyReply and read when the send target is a Replys.
     */
    private Replys currentReply;
    /**
     * Guest-book root built in bindUser from the user id; its root id and kind are copied onto
     * each new comment and onto each comment or reply being answered.
     */
    private PublishComments publishComments;

    /**
     * Used directly as an index into fragments in bindUser, so it must lie in 0–4.
     */
    private int initialPage;
    private Comments currentComment;

    /**
     * Nothing appears on screen until bindUser supplies the pages; initialPage and currentComment
     * are only read there.
     */
    public NewViewPagerModule(VisitorFragment fragment, View root, int initialPage, Comments currentComment) {
        this.parentFragment = fragment;
        maxHeight = ToolUtils.dip2px(fragment.getActivity(), 50);
        initViews(root);
        initPageListener();
        this.initialPage = initialPage;
        this.currentComment = currentComment;
    }


    @Override
    public String getSourcePath() {
        // For example, a parent path "A" gives "A-NewViewPagerModule".
        return parentFragment.getSourcePath() + "-" + this.getClass().getSimpleName();
    }

    @Override
    public String getOtherName() {
        return parentFragment.getOtherName();
    }

    @Override
    public String getPrePath() {
        return parentFragment.getPrePath();
    }

    /**
     * 初始化view
     */
    private void initViews(View root) {
        viewPager = root.findViewById(R.id.id_stickynavlayout_viewpager);
        magicIndicator = root.findViewById(R.id.magic_indicator);
        commentsView = root.findViewById(R.id.comments_view);
        bottomView = root.findViewById(R.id.botton_view);
        blurBgView = root.findViewById(R.id.blur_bg_view);
        scrollableLayout = root.findViewById(R.id.sl_root);
        titleText = root.findViewById(R.id.client_layer_title_text);
        topBackImg = root.findViewById(R.id.id_stickynavlayout_top_back_img);
        scrollableLayout.setOnScrollListener(new NewScrollableLayout.ScrollListener() {
            @Override
            public void onScrollChanged(int currentY, int maxY, int minY) {
                // Title fades in as the layout scrolls: at currentY 150 of maxY 300 the alpha is
                // 0.5.
                titleText.setAlpha((float) currentY / (float) (maxY));
            }

            @Override
            public void onScrollFling(MotionEvent e, int velocity, int currentY, int maxY) {

            }
        });
        // Styles the input area before initSendHelper wraps the same view.
        CommentInputBar.applyCommentStyle(commentsView);
    }

    public void setCurrentComment(Comments currentComment) {
        this.currentComment = currentComment;
    }

    private void initPageListener() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (titles.length == 4) {
                    adjustBottomView(position, positionOffset);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Moves the scroll provider to the new page so the sticky layout checks that
                // page's scroll position.
                scrollableLayout.getHelper().setProvider((ScrollableViewHelper.ScrollableViewProvider) fragments.get(position));
                if (position == 4) {
                    commentsView.setVisibility(View.VISIBLE);
                } else {
                    commentsView.setVisibility(View.GONE);
                }

                // Pages 1 and 3 report no statistic.
                switch (position) {
                    case 0://音乐
                        VisitorSongStats.reportSongPlayNext();
                        break;
                    case 2://动态
                        VisitorSongStats.reportSongRank();
                        break;
                    case 4://留言板
                        VisitorSongStats.reportSongTop();
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 底部区域滑入显示
     */
    public void hideBottomView() {
        if (bottomState != 1) {
            // Translation runs from the full height to 0; the height is read on each frame, so a
            // size change during the animation is used.
            ValueAnimator animator = ValueAnimator.ofFloat(1.0F, 0.0F);
            animator.setDuration(300L);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (Float) animation.getAnimatedValue();
                    bottomView.setTranslationY(bottomView.getHeight() * value);
                }
            });
            animator.start();
            // Set as soon as the animation starts, so a second call during the animation is
            // ignored.
            bottomState = 1;
        }
    }

    /**
     * 底部区域滑出隐藏，并刷新评论输入框
     */
    public void showBottomView() {
        if (bottomState != 2) {
            // Translation runs from 0 to the full height; when sendHelper exists it is reset and
            // its comment view shown on every frame.
            ValueAnimator animator = ValueAnimator.ofFloat(0.0F, 1.0F);
            animator.setDuration(300L);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (Float) animation.getAnimatedValue();
                    bottomView.setTranslationY(bottomView.getHeight() * value);
                    if (sendHelper != null) {
                        sendHelper.resetLayout();
                        sendHelper.showCommentView();
                    }
                }
            });
            animator.start();
            bottomState = 2;
        }
    }

    /**
     * 跟着viewpager的滑动调整底部区域的高度
     */
    private void adjustBottomView(int position, float positionOffset) {
        // Does nothing until bindUser has stored a user.
        if (user == null) {
            return;
        }
        bottomView.setVisibility(View.VISIBLE);
        // Assumes the bottom view sits in a RelativeLayout; missing params are replaced by
        // match-parent params.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bottomView.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        }
        // Pages 1–3 get an interpolated height; any other position collapses the view to height 0.
        if (position == 1 || position == 2 || position == 3) {
            hideBottomView();
            // An offset of exactly 0 means the swipe rests on this page, so it becomes the
            // reference for the next swipe.
            if (positionOffset == 0) {
                pageType = position;
            }
            if (position == 2 && positionOffset <= 0) {
                // New params replace the old ones, dropping any earlier interpolated height.
                layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            } else if (position == 3 && positionOffset <= 0) {
                layoutParams.height = 0;
            } else {
                if (pageType == 1) {
                    // Grows with the offset: with maxHeight 150px and offset 0.4 the height is
                    // 60px.
                    layoutParams.height = (int) (maxHeight * positionOffset);
                } else if (pageType == 3) {
                    // Shrinks as the offset rises: 150 - 150 * 0.4 = 90px.
                    layoutParams.height = (int) (maxHeight - maxHeight * positionOffset);
                } else if (pageType == 2) {
                    // 根据偏移量变化的方向决定高度是增长还是收缩
                    if (lastOffset > positionOffset) {
                        // Offset falling, e.g. 0.7 then 0.6 with maxHeight 150px, gives 90px; a
                        // rising offset uses 150 * (1 - offset) instead.
                        layoutParams.height = (int) (maxHeight * positionOffset);
                    } else {
                        layoutParams.height = (int) (maxHeight - maxHeight * positionOffset);
                    }
                    // Updated only in this branch, so swipes from pages 1 and 3 leave it
                    // unchanged.
                    lastOffset = positionOffset;
                }
            }
        } else {
            layoutParams.height = 0;
        }
        // Reapplied every time, so the new params built above take effect.
        bottomView.setLayoutParams(layoutParams);
    }


    /**
     * 初始化发送留言/回复的辅助类及留言板的操作回调
     */
    public void initSendHelper() {
        // Replaced on every initSendHelper call, which bindUser triggers for each bound user.
        sendHelper = new CommomSendHelper(commentsView,parentFragment.getActivity());
        sendHelper.setOnSendListener(new CommomSendHelper.OnSendListener() {
            @Override
            public void sendMessage(String content, Sendable reply_user) {
                KGLog.d("ksdf", "sendMessage");
                // Returns before any report or list change, leaving the input as it is.
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.show(parentFragment.getActivity(), "回复不能为空哦");
                    return;
                }
                // A null target means a new top-level message; otherwise it replies to a comment
                // or to a reply.
                if (reply_user == null) {//发表新留言
                    MyHomeReport.reportGuestMessage(parentFragment.getActivity(), "客态-留言", "评论");
                    Comments tempComment = new Comments();
                    // The author comes from a user object loaded from local storage; if it doesn't
                    // load, the comment has no user.
                    UserSign userSign = ToolUtils.loadObjectFromFile(parentFragment.getActivity(), "signsx.data");
                    if (userSign != null) {
                        tempComment.setUser(userSign.getUser());
                    }
                    tempComment.setRootId(publishComments.getRootId(), publishComments.getRootOwnerUserId());
                    tempComment.setRootKind(publishComments.getRootKind());
                    tempComment.setContent(content);
                    tempComment.setState(1);
                    // Both times are the current time, so the text is the formatter's result for
                    // zero elapsed time.
                    tempComment.setCreateTime(DateUtil.twoDateDistance(parentFragment.getActivity(), System.currentTimeMillis(),
                            System.currentTimeMillis()));
                    // Inserted at index 0 so it shows at the top, then the list is refreshed and
                    // the comment sent.
                    leaveMsgFragment.comments.add(0, tempComment);
                    leaveMsgFragment.refreshComments();
                    leaveMsgFragment.sendComment(tempComment, content, tempComment);
                } else {//回复指定人
                    MyHomeReport.reportGuestMessage(parentFragment.getActivity(), "客态-留言", "回复");
                    Replys tempReply = new Replys();
                    // A shared application counter is decremented first, so each local reply gets
                    // a new id.
                    tempReply.setId(String.valueOf(--MyApplication.getInstance().replyTid));
                    tempReply.setContent(content);
                    // Uses the client's own DateUtil to format the current time, unlike the
                    // relative time used for new comments.
                    tempReply.setCreateTime(com.dalvotix.client.util.DateUtil.getStrTime(System.currentTimeMillis()));
                    tempReply.setState(1);
                    tempReply.setSendable(reply_user);
                    UserSign userSign = ToolUtils.loadObjectFromFile(parentFragment.getActivity(), "signsx.data");
                    if (userSign != null) {
                        tempReply.setUser(userSign.getUser());
                    }
                    // For a Replys target the thread comes from currentReply. The reply is
                    // appended to the first comment whose id matches; with no match it is not
                    // shown locally but is still sent.
                    if (reply_user instanceof Replys) {//回复某条回复
                        tempReply.setComments_id(currentReply.getCommentId(), currentReply.getCommentUserId());
                        tempReply.setReplyUser(currentReply.getUser());
                        for (int i = 0; i < leaveMsgFragment.comments.size(); i++) {
                            if (!TextUtils.isEmpty(leaveMsgFragment.comments.get(i).getId())
                                    && leaveMsgFragment.comments.get(i).getId().equals(currentReply.getCommentId())) {
                                leaveMsgFragment.comments.get(i).getReplys().add(tempReply);
                                break;
                            }
                        }
                    } else {
                        // Otherwise the target is the comment stored by onCommentReply as the
                        // pending comment.
                        tempReply.setComments_id(leaveMsgFragment.getPendingComment().getId(),
                                leaveMsgFragment.getPendingComment().getCommentUserId());
                        tempReply.setReplyUser(leaveMsgFragment.getPendingComment().getUser());
                        for (int i = 0; i < leaveMsgFragment.comments.size(); i++) {
                            if (!TextUtils.isEmpty(leaveMsgFragment.comments
                                    .get(i).getId()))
                                if (leaveMsgFragment.comments.get(i).getId().equals(leaveMsgFragment.getPendingComment().getId())) {
                                    leaveMsgFragment.comments.get(i).getReplys().add(tempReply);
                                    break;
                                }
                        }
                    }
                    // Refresh first so the local reply shows, then send with the original target.
                    leaveMsgFragment.refreshComments();
                    leaveMsgFragment.sendComment(reply_user, content, tempReply);
                }
                // Input is reset after every send that passes the empty check.
                sendHelper.resetLayout();
                sendHelper.initCommentView();
            }
        });
        sendHelper.setOnStartSendListener(new CommomSendHelper.OnStartSendListener() {
            @Override
            public void startSend() {
                VisitorSongStats.reportSongComment();
            }
        });
        // The reply actions store the target, copy the root fields and open the input with an
        // "@name" hint.
        leaveMsgFragment.setActionListener(new LeaveMsgAdapter.CommentActionListener() {
            @Override
            public void onCommentReply(Comments comment) {
                hideBottomView();
                // Root fields are set before the comment becomes the pending target that the send
                // callback reads.
                comment.setRootId(publishComments.getRootId(), publishComments.getRootOwnerUserId());
                comment.setRootKind(publishComments.getRootKind());
                leaveMsgFragment.setPendingComment(comment);
                sendHelper.setCurrentSendable(comment);
                sendHelper.setinHintText("@" + comment.getUser().getName());
                sendHelper.show();
                sendHelper.showCommentView();
            }

            @Override
            public void onCommentHide(Comments comment) {
                // Hiding reuses the send path, with the comment as both target and item.
                leaveMsgFragment.sendComment(comment, comment.getContent(), comment);
            }

            @Override
            public void onCommentReport(Comments comment) {

            }

            @Override
            public void onReplyReply(Replys reply) {
                // Hides through the same animation as onCommentReply before opening the input for
                // the reply.
                hideBottomView();
                reply.setRootId(publishComments.getRootId(), publishComments.getRootOwnerUserId());
                reply.setRootKind(publishComments.getRootKind());
                currentReply = reply;
                sendHelper.setCurrentSendable(reply);
                sendHelper.setinHintText("@" + reply.getUser().getName());
                sendHelper.show();
                sendHelper.showCommentView();
            }

            @Override
            public void onReplyHide(Replys reply) {
                // The reply's own sendable is the target, matching how replies were sent.
                leaveMsgFragment.sendComment(reply.getSendable(), reply.getContent(), reply);
            }

            @Override
            public void onReplyReport(Replys reply) {

            }
        });
    }


    /**
     * 绑定用户并初始化各个页面
     */
    public void bindUser(final User user) {
        // A null user is ignored, and the previous pages stay in place.
        if (user == null) return;
        fragments.clear();
        this.user = user;
        publishComments = new PublishComments();
        publishComments.setRootKind("guestBook");
        publishComments.setRootId(String.valueOf(user.getId()), user == null ? -1 : user.getId());
        publishComments.setUserId(user.getId());
        // One bundle serves both the song and the feed fragments; putPlayArgs adds to it before
        // the song fragment receives it.
        final Bundle bundle = new Bundle();
        bundle.putSerializable("User", user);
        bundle.putSerializable("currentComment", currentComment);
        bundle.putInt("key_type", 1);
        WorkSongVisitorFragment songFragment = new WorkSongVisitorFragment();
        SingBaseSupportFragment.putPlayArgs(bundle, "个人主页", "个人主页作品");
        songFragment.setArguments(bundle);
        fragments.add(songFragment);
        MyWorkVlogFragment vlogFragment = MyWorkVlogFragment.newInstance(user.getId(), 1);
        fragments.add(vlogFragment);
        DynamicVisitorFragment dynamicFragment = new DynamicVisitorFragment();
        dynamicFragment.setArguments(bundle);
        fragments.add(dynamicFragment);
        MVListVisitorFragment mvFragment = MVListVisitorFragment.newInstance(user.getId(), 1);
        fragments.add(mvFragment);
        // A copy, so the message board's extra keys don't change the shared bundle.
        Bundle leaveBundle = new Bundle(bundle);
        leaveBundle.putInt("key_type", 1);
        leaveBundle.putSerializable("currentComment", currentComment);
        leaveMsgFragment = new LeaveMsgVisitorFragment();
        leaveMsgFragment.setArguments(leaveBundle);
        fragments.add(leaveMsgFragment);
        // Must follow creation of leaveMsgFragment, since it registers the action listener on it.
        initSendHelper();

        //初始化viewpager
        viewPager.setAdapter(new FragmentListPagerAdapter<SingBaseSupportFragment>(parentFragment.getChildFragmentManager(), fragments));
        // The limit equals the page count, so all five pages stay alive when off screen.
        viewPager.setOffscreenPageLimit(fragments.size());

        if (initialPage > 0) {
            // Jumps without animation before the indicator is set up, then the indicator is moved
            // to the same page.
            viewPager.setCurrentItem(initialPage, false);
            MagicIndicatorHelper.initVisitor(18, 16, this.parentFragment.getActivity(), magicIndicator, viewPager, Arrays.asList(titles));
            magicIndicator.a(this.initialPage);
            magicIndicator.b = 0;
            magicIndicator.postInvalidate();
        } else {
            MagicIndicatorHelper.initVisitor(18, 16, this.parentFragment.getActivity(), magicIndicator, viewPager, Arrays.asList(titles));
        }
        // Set here as well, because the pager sends no selection event when the first page is 0.
        scrollableLayout.getHelper().setProvider((ScrollableViewHelper.ScrollableViewProvider) fragments.get(initialPage));
    }

    /**
     * 评论区在屏幕上的Y坐标加上32dp
     */
    public int getCommentsBottomY() {
        int[] location = new int[2];
        commentsView.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];


        // For example, a top at 1200px on a screen with density 3 gives 1200 + 96 = 1296.
        return y + DisplayUtil.dip2px(commentsView.getContext(), 32);
    }

    public void showCommentLayout(boolean isShow) {
        // No-op until initSendHelper has created the helper.
        if (sendHelper == null) return;
        if (isShow) {
            sendHelper.showCommentView();
        } else {
            sendHelper.resetLayout();
            sendHelper.initCommentView();
        }
    }

}
