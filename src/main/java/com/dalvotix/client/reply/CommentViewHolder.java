/*
 * Binds one row of a comment list, either a top-level comment through showComment or a reply under
 * one through showReply. It fills in the avatar, name, time, text, optional IP region, send-state
 * icons and the like row. The bound item is kept in data2 as an Expand, which also stores the
 * expanded flag and a cached line count used by the six-line fold. Every click, long press and
 * retry goes to a CommentActionListener when one is set; otherwise it posts a CommentEvent2 or
 * CommentTarget on EventBus with a numeric type. For replies, the parent comment is stored as an
 * itemView tag under R.id.user_name so those events can carry both objects.
 */
package com.dalvotix.client.reply;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.TempletBaseVH2;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.live.util.HonorPicLoader;
import com.dalvotix.client.live_audio.widget.present.layout.ScreenMetrics;
import com.dalvotix.client.login.LoginPanel;
import com.dalvotix.client.model.Comments;
import com.dalvotix.client.model.Replys;
import com.dalvotix.client.model.User;
import com.dalvotix.client.musicbox.event.CommentEvent2;
import com.dalvotix.client.musicbox.event.CommentTarget;
import com.dalvotix.client.myhome.message.entity.Expand;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.visitor.VisitorActivity;
import com.dalvotix.client.util.ConfigManager;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.BoldTextView;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.dalvotix.client.widget.MedalLevelView;
import com.dalvotix.client.widget.ReplysView;
import com.ypy.eventbus.EventBus;

public class CommentViewHolder extends TempletBaseVH2<Replys> {
    protected RelativeLayout userLayout;
    protected FrescoDraweeView userIcon;
    protected ImageView vIcon;
    protected BoldTextView userName;
    protected MedalLevelView medalView;
    protected RelativeLayout anewLayout;
    /**
     * Public so a hosting screen can hide the like row for item types that have no likes.
     */
    public LinearLayout likeLayout;
    protected TextView likeText;
    protected ImageView likeIcon;
    protected ImageView anewIcon;
    protected TextView timeText;
    protected ReplysView msgView;
    protected TextView expandText;
    protected TextView ipFromText;
    private ProgressBar sendingProgress;

    /**
     * The item currently shown, set by showComment or showReply. Every listener reads it, and the
     * fold logic writes its expand flag and line count back onto it, so a later bind of the same
     * item reuses the cached count instead of measuring again.
     */
    private Expand data2;
    /**
     * When non-null, it takes over every default EventBus path: like, avatar, click, long press
     * and resend.
     */
    private CommentActionListener actionListener;
    /**
     * Number of lines shown while the text is folded; only text with more lines than this gets the
     * toggle.
     */
    protected final int maxLines = 6;
    protected int contentWidth;

    public CommentViewHolder(View view, PathInfo pathInfo) {
        super(view, pathInfo);
        // Estimated width of the text: screen width minus 82dp for the rest of the row. It is used
        // only to pre-measure text with StaticLayout before msgView is laid out. For example,
        // 1080px at density 3 gives 1080 − 246 = 834px.
        contentWidth = ScreenMetrics.screenWidth - DisplayUtil.dip2px(getContext(), 82);
    }

    /**
     * The handlers read the field when a click happens, so a listener set after binding still
     * takes effect.
     */
    public void setActionListener(CommentActionListener listener) {
        this.actionListener = listener;
    }

    @Override
    protected void initViews(View view) {
        userLayout = (RelativeLayout) view.findViewById(R.id.commentUserLayout);
        userIcon = (FrescoDraweeView) view.findViewById(R.id.user_icon);
        vIcon = (ImageView) view.findViewById(R.id.user_v);
        userName = (BoldTextView) view.findViewById(R.id.user_name);
        medalView = (MedalLevelView) view.findViewById(R.id.medalLevelView);
        anewLayout = (RelativeLayout) view.findViewById(R.id.anewLayout);
        likeLayout = (LinearLayout) view.findViewById(R.id.likeLayout);
        likeText = (TextView) view.findViewById(R.id.like_tv);
        likeIcon = (ImageView) view.findViewById(R.id.like_iv);
        anewIcon = (ImageView) view.findViewById(R.id.anew);
        timeText = (TextView) view.findViewById(R.id.time);
        msgView = (ReplysView) view.findViewById(R.id.msg);
        expandText = (TextView) view.findViewById(R.id.tv_expand);

        // ipFromText and medalView are null-checked where they are bound, so this holder accepts
        // layouts that do not contain them.
        ipFromText = (TextView) view.findViewById(R.id.tv_ip_from);
        sendingProgress = (ProgressBar) view.findViewById(R.id.sending);
    }

    @Override
    protected void setupListeners() {
        // 点赞事件
        likeLayout.setOnClickListener(new DebouncedClickListener(1000) {

            @Override
            public void onDebouncedClick(View v) {
                // With no listener, only a top-level comment has a default: it posts a
                // CommentTarget of type 101 that carries the comment.
                if (actionListener != null) {
                    actionListener.onLikeClick(v);
                } else {// 默认使用事件中心处理
                    if (data2 instanceof Comments) {
                        CommentTarget praseEvent = new CommentTarget();
                        praseEvent.setType(101);
                        praseEvent.setComments((Comments) data2);
                        EventBus.getDefault().post(praseEvent);

                    } else if (data2 instanceof Replys) {
                        //二级评论暂不处理
                    }
                }

            }
        });

        // 头像点击事件
        userIcon.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // The default opens the visitor page for the user of whichever item is bound,
                // comment or reply.
                if (actionListener != null) {
                    actionListener.onAvatarClick(v);
                } else {
                    // 默认使用默认操作
                    if (data2 instanceof Comments) {
                        openVisitor(v.getContext(), ((Comments) data2).getUser());
                    } else if (data2 instanceof Replys) {
                        openVisitor(v.getContext(), ((Replys) data2).getUser());
                    }
                }
            }
        });

        // 长按事件
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the item's click handler does not
                // also fire for the same touch.
                if (actionListener != null) {
                    actionListener.onItemLongClick(v);
                    return true;
                } else {
                    // 默认使用事件中心处理
                    boolean reuslt = true;
                    // When logged out, LoginPanel.requireLogin is checked first. If it returns
                    // true, the press is consumed without posting anything; if it returns false,
                    // the event is still posted below.
                    if (!MyApplication.getInstance().isLogin) {
                        reuslt = LoginPanel.requireLogin(v.getContext());
                        if (reuslt) {
                            return true;
                        }
                    }

                    // Type 104 carries the comment. Type 105 carries the reply together with the
                    // parent comment taken from the R.id.user_name tag set in showReply.
                    if (data2 instanceof Comments) {
                        KGLog.d("一级长按事件");
                        CommentEvent2 event = new CommentEvent2();
                        event.setEventType(104);
                        event.setComments((Comments) data2);
                        EventBus.getDefault().post(event);

                    } else if (data2 instanceof Replys) {
                        KGLog.d("二级长按事件");
                        CommentEvent2 event = new CommentEvent2();
                        event.setEventType(105);
                        // 一级评论
                        event.setComments((Comments) itemView.getTag(R.id.user_name));
                        event.setReplys((Replys) data2);
                        EventBus.getDefault().post(event);

                    }
                }
                return true;
            }
        });

        // 点击事件
        itemView.setOnClickListener(new DebouncedClickListener(1000) {
            @Override
            public void onDebouncedClick(View v) {
                if (actionListener != null) {
                    actionListener.onItemClick(v);
                } else {//默认使用事件中心
                    // Click types mirror the long press: 102 for a comment, and 103 for a reply
                    // with its parent comment taken from the same tag.
                    if (data2 instanceof Comments) {
                        KGLog.d("一级评论点击事件....");
                        CommentEvent2 event = new CommentEvent2();
                        event.setEventType(102);
                        event.setComments((Comments) data2);
                        EventBus.getDefault().post(event);

                    } else if (data2 instanceof Replys) {
                        KGLog.d("二级评论点击事件....");
                        CommentEvent2 event = new CommentEvent2();
                        event.setEventType(103);
                        event.setComments((Comments) itemView.getTag(R.id.user_name));
                        event.setReplys((Replys) data2);
                        EventBus.getDefault().post(event);
                    }
                }

            }
        });

        // 展开
        expandText.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {

                // The flag is flipped first, then msgView's height is animated from its current
                // value. The height per line is the current height divided by the lines on screen:
                // maxLines when unfolding, the full count when folding. Example: folded at 300px
                // over 6 lines gives 50px per line, so a 10-line text grows by 50 × 10 − 300 =
                // 200px to 500px. Folding back from 500px gives 50 × 6 − 500 = −200px.
                data2.setExpand(!data2.isExpand());
                final int height = msgView.getHeight();
                int currentmlines = data2.isExpand() ? maxLines : msgView.getLineCount();
                final int bflines = height / currentmlines;

                final int animOffset;
                if (data2.isExpand()) {
                    animOffset = bflines * msgView.getLineCount() - height;
                    expandText.setText("收起");
                } else {
                    animOffset = bflines * maxLines - height;
                    expandText.setText("展开");
                }

                // Runs from 0 to 1 over 350ms. Each frame sets the height to start + offset ×
                // fraction, so the last frame lands on the target height.
                ValueAnimator animator = ObjectAnimator.ofFloat(0, 1).setDuration(350);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float fraction = (float) animation.getAnimatedValue();
                        msgView.setHeight(height + (int) (animOffset * fraction));
                    }
                });
                animator.start();
            }
        });
    }

    /**
     * Binding is done by showComment and showReply, not through this position callback.
     */
    @Override
    protected void bindView(int position) {
    }

    //显示二级评论
    public void showReply(final Replys replys, Comments comments) {
        // The parent comment is stored as a tag so the click and long-press handlers can attach it
        // to reply events.
        data2 = replys;
        itemView.setTag(R.id.user_name, comments);

        // The base-class data field is also set; the rest of this method and the retry handler
        // read the reply from it.
        data = replys;

        // 二级评论的点赞暂时设置为不可见
        likeLayout.setVisibility(View.INVISIBLE);


        CharSequence mMsg = ToolUtils.convertNormalStringToSpannableString(MyApplication.getContext(),
                data.getContent(), msgView.getSpanHeight());
        // A reply addressed to the comment's own author is shown as plain converted text; any
        // other reply is passed whole to msgView.setReply. This needs comments.getUser() to be
        // non-null.
        if (replys.getReplyUser() != null && replys.getReplyUser().getId() == comments.getUser().getId()) {
            msgView.setTextSafe(mMsg, mMsg.toString());
        } else {
            msgView.setReply(replys);
        }

        // Replies are never folded, so the toggle is always hidden for them.
        expandText.setVisibility(View.GONE);

        // The avatar, name and badge are updated only when the reply has a user.
        if (data.getUser() != null) {
            userIcon.setCustomImgUrl(ToolUtils.getPhoto(data.getUser().getPhoto(), 150, 150));
            userName.setText(data.getUser().getName());
            HonorPicLoader.loadHonorPic(data.getUser().getBigv(), vIcon);
        }
        timeText.setText(data.getCreateTime());


        // The IP line is left as it is when the view is absent or the config flag is off.
        // Otherwise it is hidden for an empty region and shown with the prefix otherwise.
        if (ipFromText != null && ConfigManager.shouldShowIpRegion()) {
            if (TextUtils.isEmpty(replys.getIpRegion())) {
                ipFromText.setVisibility(View.GONE);
            } else {
                ipFromText.setVisibility(View.VISIBLE);
                ipFromText.setText("IP归属地:" + replys.getIpRegion());
            }
        }

        // Send state drives the indicators: 0 and 2 show neither, 1 shows the progress spinner,
        // and 3 shows the error icon as a retry button. Any other value leaves both views as they
        // were.
        switch (data.getState()) {
            case 0:
            case 2:
                anewIcon.setVisibility(View.GONE);
                sendingProgress.setVisibility(View.GONE);
                break;

            case 1:
                anewIcon.setVisibility(View.GONE);
                sendingProgress.setVisibility(View.VISIBLE);
                break;

            case 3:
                if (data != null) {
                    data.setId("-1");
                }
                anewIcon.setVisibility(View.VISIBLE);
                sendingProgress.setVisibility(View.GONE);
                anewIcon.setImageDrawable(SkinManager.
                        getInstance().getDrawable(R.drawable.massage_icon_error));
                // Retry goes to onResendClick, or else posts type 106 with the reply held in data
                // when the icon is tapped.
                anewIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (actionListener != null) {
                            actionListener.onResendClick(view);
                        }else {
                            CommentEvent2 event = new CommentEvent2();
                            event.setEventType(106);
                            event.setReplys(data);
                            EventBus.getDefault().post(event);
                        }

                    }
                });
                break;

        }

    }

    //显示一级评论
    public void showComment(final Comments comment) {
        // showComment tags the comment on the like row, the text and the item view under
        // R.id.djsong_comment_item, which showReply does not do.
        data2 = comment;
        updateMedal(comment.getUser());
        likeLayout.setTag(R.id.djsong_comment_item, comment);
        msgView.setTag(R.id.djsong_comment_item, comment);
        itemView.setTag(R.id.djsong_comment_item, comment);

        // The user is read without a null check here, so a top-level comment must carry a user.
        userIcon.setCustomImgUrl(ToolUtils.getPhoto(comment.getUser().getPhoto(), 150, 150));
        HonorPicLoader.loadHonorPic(comment.getUser().getBigv(), vIcon);
        userName.setText(comment.getUser().getName());
        timeText.setText(comment.getCreateTime());


        anewIcon.setVisibility(View.GONE);

        // 显示内容
        CharSequence mMsg = ToolUtils.convertNormalStringToSpannableString(MyApplication.getContext(),
                comment.getContent(), msgView.getSpanHeight());
        msgView.setTextSafe(mMsg, mMsg.toString());

        // Must come after setTextSafe, because the deferred line count in updateContentLayout is
        // read from the text just set.
        updateContentLayout(mMsg);

        if (ipFromText != null && ConfigManager.shouldShowIpRegion()) {
            if (TextUtils.isEmpty(comment.getIpRegion())) {
                ipFromText.setVisibility(View.GONE);
            } else {
                ipFromText.setVisibility(View.VISIBLE);
                ipFromText.setText("IP归属地:" + comment.getIpRegion());
            }
        }

        // Same states as replies, but the like row is visible only in states 0 and 2 and hidden
        // while sending or failed. The visibility chosen here decides whether updatePraise does
        // anything.
        switch (comment.getState()) {
            case 0:
            case 2:
                anewIcon.setVisibility(View.GONE);
                sendingProgress.setVisibility(View.GONE);
                likeLayout.setVisibility(View.VISIBLE);
                break;

            case 1:
                anewIcon.setVisibility(View.GONE);
                sendingProgress.setVisibility(View.VISIBLE);
                likeLayout.setVisibility(View.INVISIBLE);
                break;

            case 3:

                likeLayout.setVisibility(View.INVISIBLE);
                anewIcon.setVisibility(View.VISIBLE);
                sendingProgress.setVisibility(View.GONE);
                anewIcon.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.massage_icon_error));
                anewIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (actionListener != null) {//默认使用actionListener来处理事件
                            actionListener.onResendClick(view);
                        } else {
                            CommentEvent2 event = new CommentEvent2();
                            // With no listener, resending a comment posts type 107 with the
                            // comment.
                            event.setEventType(107);
                            event.setComments(comment);
                            EventBus.getDefault().post(event);
                        }
                    }
                });
                break;
            default:
                break;
        }
        // After the switch, so the like row shown for this comment gets its own icon and count.
        updatePraise(comment);


    }

    // 更新点赞
    public void updatePraise(Comments comment) {
        // Does nothing while the like row is not visible, so the row's visibility must be settled
        // before this is called.
        if (likeLayout.getVisibility() == View.VISIBLE) {

            // The praised flag is recomputed and written to the model: true only when the
            // comment's userId equals the logged-in user id as a string. For example, userId "123"
            // with UserApi.getUserId() 123 gives praised; an empty userId gives not praised.
            if (!TextUtils.isEmpty(comment.getUserId()) &&
                    comment.getUserId().equals(UserApi.getUserId() + "")) {
                comment.setIsPraise(true);
            } else {
                comment.setIsPraise(false);
            }

            if (comment.isPraise()) {
                likeText.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
                likeIcon.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.liked_6990));
            } else {
                likeText.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c34));
                likeIcon.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.like_6990));
            }

            // A count of zero or less shows an empty label instead of a number.
            if (comment.getPraiseCount() <= 0) {
                likeText.setText("");
            } else {
                likeText.setText(String.valueOf(comment.getPraiseCount()));
            }
        }

    }

    /**
     * Each callback receives only the tapped view. showComment tags the item view and the like row
     * with the comment under R.id.djsong_comment_item.
     */
    public interface CommentActionListener {
        void onLikeClick(View view);

        void onAvatarClick(View view);

        void onResendClick(View view);

        void onItemLongClick(View view);

        void onItemClick(View view);
    }

    /**
     * Empty text hides both views. Otherwise a cached line count on data2 is applied directly;
     * with no cache, the text is measured now and the real count is read after layout.
     */
    private void updateContentLayout(CharSequence mMsg) {
        if (TextUtils.isEmpty(mMsg)) {
            msgView.setVisibility(View.GONE);
            expandText.setVisibility(View.GONE);
        } else {
            msgView.setVisibility(View.VISIBLE);
            if (data2.getLineCount() > 0) {
                updateExpandState(data2, data2.getLineCount());
            } else {
                // Pre-measures the text at contentWidth so the toggle can show before layout. For
                // example, 7 lines at 40px give 280 > 40 × 6 = 240, so 展开 is shown.
                int h = new StaticLayout(mMsg, msgView.getPaint(),
                        contentWidth, Layout.Alignment.ALIGN_NORMAL,
                        msgView.getLineSpacingMultiplier(), msgView.getLineSpacingExtra(), true).getHeight();

                if (h > msgView.getLineHeight() * maxLines) {
                    expandText.setVisibility(View.VISIBLE);
                    expandText.setText("展开");
                } else {
                    expandText.setVisibility(View.GONE);
                }
                // 等待文本完成排版后再记录行数
                msgView.post(new Runnable() {
                    @Override
                    public void run() {
                        // getLineCount is 0 until the view is laid out, so the runnable re-posts
                        // itself every 100ms until it is non-zero. It then caches the count on
                        // data2, resets to folded and applies the real line limit.
                        if (msgView.getLineCount() == 0) {
                            msgView.postDelayed(this, 100);
                        } else {
                            data2.setLineCount(msgView.getLineCount());
                            data2.setExpand(false);
                            updateExpandState(data2, msgView.getLineCount());
                        }
                    }
                });
            }
        }
    }

    /**
     * The toggle shows only when nlines exceeds maxLines. Folded text is capped at maxLines: 9
     * lines show 6 with 展开, 4 lines show 4 with no toggle. Unfolded text shows every line.
     */
    private void updateExpandState(Expand e, final int nlines) {
        expandText.setVisibility(nlines > maxLines ? View.VISIBLE : View.GONE);
        if (e.isExpand()) {
            expandText.setText("收起");
            msgView.setLines(nlines);
        } else {
            expandText.setText("展开");

            msgView.setLines(nlines >= maxLines ? maxLines : nlines);
        }
    }

    private void updateMedal(User user) {
        // A null user leaves the medal view unchanged. Otherwise the view is hidden when the user
        // has no tag or the tag's getI() is empty.
        if (user == null) return;
        if (medalView != null) {
            if (user.getTag() == null || TextUtils.isEmpty(user.getTag().getI())) {
                medalView.setVisibility(View.GONE);
            } else {
                medalView.setVisibility(View.VISIBLE);
                medalView.setMedal(user.getTag().getLevel(), user.getTag().getI(), user.getTag().getID());
            }
        }
    }

    /**
     * Passes both the numeric id and the serialized User in the bundle, so user must be non-null.
     */
    private void openVisitor(Context context, User user) {
        Intent t = new Intent();
        t.setClass(context, VisitorActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("com.dalvotix.client.userId", user.getId());
        bundle.putSerializable("com.dalvotix.client.userInfo", user);
        t.putExtras(bundle);
        context.startActivity(t);
    }

}
