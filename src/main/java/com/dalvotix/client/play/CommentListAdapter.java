/*
 * Binds song comments to an expandable list, with each Comments as a group row and each of its
 * Replys as a child row beneath it. A row's state (0 to 3 in the code) decides whether it shows
 * the like button, a sending label or a resend label, and which click listener it gets. Taps open
 * the author's profile, open a reply dialog, resend on a background SendCommentTask, or like or
 * unlike through PlayApi. Results come back by changing the shared Comments objects and sending
 * message codes to the caller's Handler. setSong must be called before likes work, and
 * refreshCurrentUserId after the login changes.
 */
package com.dalvotix.client.play;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.http.JsonResponseListener;
import com.jalratia.wsing.http.ResponseParser;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.utils.DateUtil;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.live.util.VipIconHelper;
import com.dalvotix.client.login.LoginActivity;
import com.dalvotix.client.model.Comments;
import com.dalvotix.client.model.PublishComments;
import com.dalvotix.client.model.Replys;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;
import com.dalvotix.client.model.UserSign;
import com.dalvotix.client.myhome.BaseExpandableAdapter;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.visitor.VisitorActivity;
import com.dalvotix.client.play.api.PlayApi;
import com.dalvotix.client.setting.bind.BindAccountActivity;
import com.dalvotix.client.util.TipUtils;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.ConfirmDialog;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.dalvotix.client.widget.MedalLevelView;
import com.dalvotix.client.widget.ReplysView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Implements Action so that perform() can show the bind-account prompt.
 */
public class CommentListAdapter extends BaseExpandableAdapter  implements Action {
    private Activity activity;
    /**
     * The caller's own list, not a copy. Each CommentLongClickListener gets it too, and
     * getComments hands it out, so changes made through any of them show on the next redraw.
     */
    private ArrayList<Comments> comments;
    /**
     * Receives the codes this adapter sends: 30 after a resend starts, 1365 with a comment whose
     * like changed, and 0x999999 when a reply is tried while logged out. praise also posts its
     * toasts through it.
     */
    private Handler handler;
    private Resources resources;
    private LayoutInflater inflater;
    /**
     * Supplies the root id, kind and owner and the user id that are written into every Replys
     * bound or built here. It is also the root for replies opened from the dialog.
     */
    private PublishComments publishComments;
    private int sourceType;
    private String sourceTag;
    private int retryCount;
    /**
     * Read from UserApi at construction and compared with each comment's userId to decide liked
     * state. It keeps the old value after a login change until refreshCurrentUserId runs.
     */
    private int currentUserId;
    /**
     * Null until setSong is called. The like click returns early while it is null, because both
     * like requests take its id and type.
     */
    private Song song;

    public CommentListAdapter(Activity activity, ArrayList<Comments> comments, PublishComments publishComments,
                              Handler handler, int sourceType, String sourceTag) {
        this.activity = activity;
        this.comments = comments;
        this.publishComments = publishComments;
        this.handler = handler;
        inflater = LayoutInflater.from(activity);
        resources = activity.getResources();
        this.sourceType = sourceType;
        this.sourceTag = sourceTag;
        currentUserId = UserApi.getUserId();
    }

    /**
     * Swaps in the new list reference and redraws. Later edits to the old list no longer reach the
     * adapter.
     */
    public void setComments(ArrayList<Comments> comments) {
        this.comments = comments;
        notifyDataSetChanged();
    }

    /**
     * Call after login or logout so that the liked-state check and the like/unlike choice use the
     * new user.
     */
    public void refreshCurrentUserId() {
        currentUserId = UserApi.getUserId();
    }

    public void setSong(Song song) {
        this.song = song;
    }

    /**
     * Also serves as the group count, so each comment is exactly one group row.
     */
    public int getCommentCount() {
        return comments.size();
    }

    /**
     * Caches the group row's views in the row's tag so a recycled row skips findViewById.
     */
    private class GroupViewHolder {
        public TextView userName;
        public ImageView likeIcon;
        public TextView resendText;
        public ViewGroup likeLayout;
        public TextView likeText;
        public ReplysView msgView;
        public TextView timeText;
        public FrescoDraweeView userIcon;
        private ImageView userVIcon;
        private MedalLevelView medalView;
    }

    /**
     * Caches the reply row's views in the row's tag in the same way.
     */
    private class ChildViewHolder {
        public ReplysView replysView;
        public View replysLayout;
        public TextView statusText;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    public ArrayList<Comments> getComments() {
        return comments;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    /**
     * A comment whose reply list is null has no child rows.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        return comments.get(groupPosition).getReplys() != null ? comments
                .get(groupPosition).getReplys().size() : 0;
    }

    /**
     * Binds one reply of a comment, writes the comment and root identifiers into the reply so
     * later long-press and resend actions carry them, then sets the status label and tap handler
     * from the reply's state.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder childViewHolder = null;
        // Only a new row is inflated, with no parent; a recycled row brings its holder back from
        // the tag.
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.music_detail_comment_list_item_child, null);
            childViewHolder = new ChildViewHolder();
            childViewHolder.replysView = (ReplysView) convertView
                    .findViewById(R.id.replysView);
            childViewHolder.replysLayout = convertView
                    .findViewById(R.id.replysView_layout);
            childViewHolder.statusText = (TextView) convertView
                    .findViewById(R.id.anew);
            convertView.setTag(childViewHolder);
        } else {
            childViewHolder = (ChildViewHolder) convertView.getTag();
        }
        Comments comment = (Comments) comments.get(groupPosition);
        Replys reply = (Replys) comment.getReplys().get(childPosition);
        if (comment != null && reply != null) {
            childViewHolder.replysView.setReplyComment((Replys) comment
                    .getReplys().get(childPosition), comment);
            // The parent comment's id and author and the root fields from publishComments are
            // stored on the reply itself, because the resend request is later rebuilt from these
            // reply fields.
            reply.setComments_id(comment.getId(), comment.getCommentUserId());
            reply.setRootId(publishComments.getRootId(), publishComments.getRootOwnerUserId());
            reply.setRootKind(publishComments.getRootKind());
            reply.setUserID(publishComments.getUserId());
            // The long-press handler gets type 2, both positions and the reply.
            childViewHolder.replysLayout
                    .setOnLongClickListener(new CommentLongClickListener(
                            activity, comments, handler, 2, groupPosition,
                            childPosition, reply));
        }
        // States 0 and 2 both allow replying to the reply's author. State 1 shows the sending
        // label and disables taps. State 3 shows the resend label in a different skin color and
        // makes a tap on the row resend.
        switch (((Replys) comment.getReplys().get(childPosition)).getState()) {
            case 0:
                // Each branch sets text, visibility, color and the row click, so a recycled row
                // keeps nothing from the reply it showed before.
                childViewHolder.statusText.setText("");
                childViewHolder.statusText.setVisibility(View.GONE);
                childViewHolder.statusText.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t3));
                childViewHolder.replysLayout.setOnClickListener(new ReplyClickListener(publishComments,
                        comment, 2, reply.getUser(), reply.getId(), 6));
                break;
            case 1:
                childViewHolder.statusText.setText("正在发送");
                childViewHolder.statusText.setVisibility(View.VISIBLE);
                childViewHolder.statusText.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t3));
                childViewHolder.replysLayout.setOnClickListener(null);
                break;
            case 2:
                childViewHolder.statusText.setText("");
                childViewHolder.statusText.setVisibility(View.GONE);
                childViewHolder.statusText.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t3));
                childViewHolder.replysLayout.setOnClickListener(new ReplyClickListener(publishComments,
                        comment, 2, reply.getUser(), reply.getId(), 6));
                break;
            case 3:
                childViewHolder.statusText.setVisibility(View.VISIBLE);
                childViewHolder.statusText.setTextColor(SkinManager.getInstance()
                        .getInteger(R.color.b_color_c18));
                childViewHolder.statusText.setText("重发");
                childViewHolder.replysLayout.setOnClickListener(new ResendClickListener(2, reply));
                break;
        }
        // The status label gets a resend listener in every state. ResendClickListener acts on a
        // reply only in state 3, so taps in other states do nothing.
        childViewHolder.statusText.setOnClickListener(new ResendClickListener(2, reply));
        return convertView;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public int getGroupCount() {
        // One group per comment, matching getCommentCount.
        return getCommentCount();
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        GroupViewHolder groupViewHolder = null;
        // The avatar, name and like listeners are attached once per new row. They read the comment
        // or position from view tags, and those tags are refreshed on every bind.
        if (convertView == null) {
            convertView = inflater
                    .inflate(R.layout.music_detail_comment_item, null);
            groupViewHolder = new GroupViewHolder();
            groupViewHolder.userName = (TextView) convertView
                    .findViewById(R.id.user_name);
            groupViewHolder.resendText = (TextView) convertView
                    .findViewById(R.id.anew);
            groupViewHolder.likeLayout = (ViewGroup) convertView.findViewById(R.id.likeLayout);
            groupViewHolder.likeText = (TextView) convertView.findViewById(R.id.like_tv);
            groupViewHolder.likeIcon = (ImageView) convertView.findViewById(R.id.like_iv);
            groupViewHolder.msgView = (ReplysView) convertView.findViewById(R.id.msg);
            groupViewHolder.timeText = (TextView) convertView.findViewById(R.id.time);
            groupViewHolder.userIcon = (FrescoDraweeView) convertView
                    .findViewById(R.id.user_icon);
            groupViewHolder.userVIcon = (ImageView) convertView.findViewById(R.id.user_v);
            groupViewHolder.medalView = (MedalLevelView) convertView.findViewById(R.id.medalLevelView);
            groupViewHolder.userIcon.setOnClickListener(userClickListener);
            groupViewHolder.userName.setOnClickListener(userClickListener);
            groupViewHolder.likeLayout.setOnClickListener(praiseClickListener);
            convertView.setTag(groupViewHolder);
        } else {
            groupViewHolder = (GroupViewHolder) convertView.getTag();
        }

        Comments comment = (Comments) comments.get(groupPosition);
        // praiseClickListener reads the position from this tag. The avatar, name and resend label
        // hold the comment itself instead.
        groupViewHolder.likeLayout.setTag(groupPosition);
        groupViewHolder.userIcon.setCustomImgUrl(ToolUtils.getPhoto(comment.getUser().getPhoto(),200,200));
        // The medal shows only when the user has a tag with a positive ID. Otherwise it is hidden
        // so a recycled row does not keep the previous medal.
        if (comment.getUser().getTag() != null && comment.getUser().getTag().getID() > 0) {
            groupViewHolder.medalView.setVisibility(View.VISIBLE);
            groupViewHolder.medalView.setMedal(comment.getUser().getTag().getLevel(), comment.getUser().getTag().getI(), comment.getUser().getTag().getID());
        } else {
            groupViewHolder.medalView.setVisibility(View.GONE);
        }
        VipIconHelper.setVipIcon(comment.getUser().getBigv(), groupViewHolder.userVIcon);

        groupViewHolder.userIcon.setTag(comment);
        groupViewHolder.userName.setTag(comment);
        groupViewHolder.userName.setText(comment.getUser().getName());
        groupViewHolder.timeText.setText("" + comment.getCreateTime());
        groupViewHolder.resendText.setTag(comment);
        // States 0 and 2 show the like button, state 1 shows the sending label, and state 3 shows
        // the resend label.
        switch (comment.getState()) {
            case 0:
            case 2:
                groupViewHolder.resendText.setVisibility(View.GONE);
                groupViewHolder.likeLayout.setVisibility(View.VISIBLE);
                // Liked state is recomputed on every bind: the comment counts as liked only when
                // its userId string equals the current user id, e.g. userId "57" with
                // currentUserId 57. praise and cancelPraise keep userId in step with this rule.
                if (!TextUtils.isEmpty(comment.getUserId()) && comment.getUserId().equals(String.valueOf(currentUserId))) {
                    comment.setIsPraise(true);
                } else {
                    comment.setIsPraise(false);
                }
                if (comment.isPraise()) {
                    groupViewHolder.likeIcon.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.good_28beb4_icon));
                    groupViewHolder.likeText.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
                } else {
                    groupViewHolder.likeIcon.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.good_a0a0a0_icon));
                    groupViewHolder.likeText.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t3));
                }
                // A count of 0 or below leaves the label empty rather than showing 0.
                if (comment.getPraiseCount() > 0) {
                    groupViewHolder.likeText.setText(String.valueOf(comment.getPraiseCount()));
                } else {
                    groupViewHolder.likeText.setText("");
                }
                break;
            case 1:
                // While sending, the like button is hidden and the label ignores taps.
                groupViewHolder.likeLayout.setVisibility(View.GONE);
                groupViewHolder.resendText.setVisibility(View.VISIBLE);
                groupViewHolder.resendText.setText("正在发送");
                groupViewHolder.resendText.setOnClickListener(null);
                groupViewHolder.resendText.setTextColor(resources
                        .getColor(R.color.music_detail_time));
                break;
            // A failed comment hides likes, and a tap on the label resends it as type 1.
            case 3:
                groupViewHolder.resendText.setVisibility(View.VISIBLE);
                groupViewHolder.likeLayout.setVisibility(View.GONE);
                groupViewHolder.resendText.setTextColor(resources
                        .getColor(R.color.music_detail_anew));
                groupViewHolder.resendText.setText("重发");
                groupViewHolder.resendText
                        .setOnClickListener(new ResendClickListener(1,
                                comment));
                break;
        }
        // The text cache key joins content and id, e.g. "hello" and "12" give "hello12". The
        // spannable conversion runs only when nothing is cached under that key, and its result is
        // then stored there.
        String key = comment.getContent() + comment.getId();
        if (ReplysView.findCachedText(key,
                groupViewHolder.msgView) == null) {
            CharSequence spannableString = ToolUtils.convertNormalStringToSpannableString(
                    activity, comment.getContent(), groupViewHolder.msgView.getSpanHeight());
            groupViewHolder.msgView.setTextSafe(spannableString,
                    spannableString.toString());
            ReplysView.cacheAndShow(key, spannableString, groupViewHolder.msgView);
        }
        // Builds a Replys from the comment itself, with a null id, so the comment row can use the
        // same reply-based long-press and tap handlers as the child rows.
        Replys reply = new Replys();
        reply.setComments_id(comment.getId(), comment.getCommentUserId());
        reply.setContent(comment.getContent());
        reply.setCreateTime(comment.getCreateTime());
        reply.setUser(comment.getUser());
        reply.setReplyUser(comment.getUser());
        reply.setRootId(publishComments.getRootId(), publishComments.getRootOwnerUserId());
        reply.setRootKind(publishComments.getRootKind());
        reply.setId(null);
        reply.setUserID(publishComments.getUserId());
        // Type 1 marks a comment row. groupPosition fills both position arguments because a
        // comment has no child index.
        convertView.setOnLongClickListener(new CommentLongClickListener(
                activity, comments, handler, 1, groupPosition,
                groupPosition, reply));
        // A tap on the row opens the reply dialog aimed at the comment's author, with source 6.
        convertView.setOnClickListener(new ReplyClickListener(publishComments, comment, 1,
                comment.getUser(), reply.getReplyId(), 6));
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Every id is 0, so the list is told that ids are not stable.
        return false;
    }

    /**
     * Resends a failed item. Type 1 carries a Comments and type 2 a Replys; any other type does
     * nothing.
     */
    private class ResendClickListener implements View.OnClickListener {
        private int type;
        private Object data;

        private ResendClickListener(int type, Object data) {
            super();
            this.type = type;
            this.data = data;
        }

        @Override
        public void onClick(View v) {
            // The stored sign is loaded from the file on every tap. When it is missing, the user
            // goes to login and nothing is sent.
            UserSign userSign = (UserSign) ToolUtils.loadObjectFromFile(
                    activity, "signsx.data");
            switch (type) {
                case 1:
                    Comments comment = (Comments) data;
                    if (userSign == null) {
                        activity.startActivity(new Intent(activity, LoginActivity.class));
                        break;
                    }
                    // The state becomes 1 and the time text becomes the distance from now to now
                    // before code 30 is sent, so rows bound after this show the sending label with
                    // a fresh time.
                    comment.setState(1);
                    comment.setCreateTime(DateUtil.twoDateDistance(activity, System
                            .currentTimeMillis(), System.currentTimeMillis()));
                    handler.sendEmptyMessage(30);
                    // The request is rebuilt from the comment's own root fields, with no reply
                    // user, because this is a top-level comment.
                    ReplyParams requestParams = new ReplyParams(comment.getRootId(),
                            comment.getRootKind(), comment.getRootOwnerUserId());
                    requestParams.setReplyUser(null);
                    requestParams.setSign(userSign.getSign());
                    requestParams.setContent(comment.getContent());
                    // The signed-in user becomes the row's author, so the resent comment shows
                    // under the sender.
                    if (userSign != null && userSign.getUser() != null) {
                        comment.setUser(userSign.getUser());
                    }
                    // The send runs on a new thread. SendCommentTask gets the handler, the type,
                    // the request, the comment and this adapter.
                    new Thread(new SendCommentTask(handler, type, requestParams, comment,
                            CommentListAdapter.this)).start();
                    break;

                case 2:
                    Replys reply = (Replys) data;
                    // Only a reply in state 3 is resent. Its target user, reply id and parent
                    // comment come from the fields written in getChildView.
                    if (reply.getState() == 3) {
                        if (userSign == null) {
                            activity.startActivity(new Intent(activity, LoginActivity.class));
                            break;
                        }
                        ReplyParams reqParams = new ReplyParams(reply.getRootId(), reply.getRootKind(), reply.getRootOwnerUserId());
                        reqParams.setReplyUser(reply.getReplyUser());
                        reqParams.setReplyId(reply.getReplyId());
                        reqParams.setSign(userSign.getSign());
                        reqParams.setContent(reply.getContent());
                        reqParams.setCommentsId(reply.getComments_id(), reply.getCommentUserId());
                        if (userSign != null && userSign.getUser() != null) {
                            reply.setUser(userSign.getUser());
                        }
                        reply.setCreateTime(DateUtil.twoDateDistance(activity, System.currentTimeMillis(), System.currentTimeMillis()));
                        // The state is marked sending, and code 30 is sent only after the author
                        // and time are updated.
                        reply.setState(1);
                        handler.sendEmptyMessage(30);
                        new Thread(new SendCommentTask(handler, type, reqParams, reply,
                                CommentListAdapter.this).setRetryCount(retryCount)).start();
                    }
                    break;
            }
        }
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Copies the like flag, liker id and count onto every entry whose id equals the given
     * comment's, then redraws. The given comment's id must not be null, since equals is called on
     * it.
     */
    public void updateComment(Comments comment) {
        int count = comments.size();
        for (int i = 0; i < count; i++) {
            Comments c = comments.get(i);
            if (comment.getId().equals(c.getId())) {
                c.setIsPraise(comment.isPraise());
                c.setUserId(comment.getUserId());
                c.setPraiseCount(comment.getPraiseCount());
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Action callback that asks the user to bind a phone or email, and opens BindAccountActivity
     * from the dialog's right button.
     */
    @Override
    public void perform() {
        TipUtils.showTipsDialog(activity,
                activity.getString(R.string.tips_bang_phone_or_email), new ConfirmDialog.RightClickListener() {
                    @Override
                    public void rightClick() {
                        Intent intent = new Intent(activity, BindAccountActivity.class);
                        activity.startActivity(intent);
                    }
                }, activity.getString(R.string.button_bang));
    }

    /**
     * Shared by the avatar and name of every group row. It opens the profile of the comment author
     * held in the view's tag, passing both the user id and the serialized User.
     */
    private View.OnClickListener userClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Comments comment = (Comments) v.getTag();
            if (comment != null && comment.getUser() != null) {
                Intent intent = new Intent();
                intent.setClass(activity, VisitorActivity.class);
                intent.putExtra("com.dalvotix.client.userId", comment.getUser().getId());
                Bundle bundle = new Bundle();
                bundle.putSerializable("com.dalvotix.client.userInfo", comment.getUser());
                intent.putExtras(bundle);
                activity.startActivity(intent);
            }
        }
    };

    /**
     * Opens the reply dialog for a comment row or a reply row. replyUser is the person being
     * answered, and replyId is passed through to the request.
     */
    public class ReplyClickListener implements View.OnClickListener {
        private PublishComments publishComments;
        private Comments comment;
        private int type;
        private User replyUser;
        private int source;
        private String replyId;

        public ReplyClickListener(PublishComments publishComments, Comments comment, int type,
                                  User replyUser, String replyId, int source) {
            this.publishComments = publishComments;
            this.comment = comment;
            this.type = type;
            this.replyUser = replyUser;
            this.source = source;
            this.replyId = replyId;
        }

        @Override
        public void onClick(View v) {
            // A logged-out tap only sends code 0x999999. A logged-in tap still needs the stored
            // sign, otherwise login opens.
            if (!MyApplication.getInstance().isLogin) {
                handler.sendEmptyMessage(0x999999);
            } else {
                CommentPageTracker.trackCommentReply();
                UserSign sign = (UserSign) ToolUtils.loadObjectFromFile(
                        activity, "signsx.data");
                if (sign == null) {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    activity.startActivity(intent);
                } else {
                    if (comment != null) {
                        // Only comments in state 0 or 2 accept replies. A comment that is still
                        // sending or has failed ignores the tap.
                        switch (comment.getState()) {
                            case 0:
                            case 2:
                                // Replying to oneself is refused with a toast when the signed-in
                                // user's id equals the target user's id.
                                if (replyUser != null && sign != null && sign.getUser() != null) {
                                    if (sign.getUser().getId() == replyUser.getId()) {
                                        ToolUtils.showToast(activity, "不能回复自己哦!");
                                        return;
                                    }
                                }
                                // The root comes from publishComments and the parent from the
                                // tapped comment, so a reply to a reply still hangs under its
                                // top-level comment.
                                ReplyParams requestParams = new ReplyParams(publishComments.getRootId(), publishComments.getRootKind(), publishComments.getRootOwnerUserId());
                                requestParams.setCommentsId(comment.getId(), comment.getCommentUserId());
                                requestParams.setReplyUser(replyUser);
                                requestParams.setSign(new UserApi().getLoginSign(activity));
                                requestParams.setReplyId(replyId);
                                // The dialog always gets type 2, whether the tap came from a
                                // comment row or a reply row.
                                CommentDialog commentDialog = new CommentDialog(
                                        activity, handler, 2, requestParams,
                                        comment, source);
                                commentDialog.show();
                                break;
                            case 1:
                                break;
                            case 3:
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Toggles the like of the comment at the position stored in the like layout's tag.
     */
    private View.OnClickListener praiseClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            CommentPageTracker.trackCommentLike();
            if (!MyApplication.getInstance().isLogin) {
                ((SingBaseCompatActivity) activity).toLogin();
            } else {
                SongDetailTracker.trackCommendLike();
                // Without a song there is no id and type for the request, so the tap is dropped.
                if (song == null) {
                    return;
                }
                int position = (int) v.getTag();
                final Comments comment = comments.get(position);
                // A comment whose userId equals the current user counts as liked, so the tap
                // unlikes it; otherwise the tap likes it.
                if (!TextUtils.isEmpty(comment.getUserId()) && comment.getUserId().equals(String.valueOf(currentUserId))) {
                    cancelPraise(comment);
                } else {
                    praise(comment);
                }
            }
        }
    };

    /**
     * Sends the unlike request for this comment on the current song. On success it changes the
     * comment in place and hands it to the handler with code 1365.
     */
    private void cancelPraise(final Comments comment) {
        PlayApi.getInstance().cancelSongCommentLike(new JsonResponseListener() {

            @Override
            public void onResponseJson(JSONObject response, int taskId) {
                LogicResult result = ResponseParser.getInstance().parse(response);
                if (result.isSuccess()) {
                    // Only this exact success message changes the count, e.g. 5 becomes 4. Any
                    // other success message is only shown as a toast.
                    if (result.getMessage().equals("取消点赞成功")) {
                        comment.setPraiseCount(comment.getPraiseCount() - 1);
                        comment.setIsPraise(false);
                        // Clearing userId makes the next bind and the next tap treat the comment
                        // as not liked.
                        comment.setUserId("");
                        Message msg = handler.obtainMessage();
                        msg.obj = comment;
                        msg.what = 1365;
                        handler.sendMessage(msg);
                    } else {
                        if (!TextUtils.isEmpty(result.getMessage())) {
                            ToolUtils.showToast(activity, result.getMessage());
                        }
                    }
                } else {
                    // A failure whose message contains the like-failed text is answered by sending
                    // a like instead, and no toast is shown.
                    if (result.getMessage().contains("点赞失败")) {
                        praise(comment);
                        return;
                    }
                    if (!TextUtils.isEmpty(result.getMessage())) {
                        ToolUtils.showToast(activity, result.getMessage());
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int taskId) {
                ToolUtils.showToast(activity, error.getMessage());
            }
        }, String.valueOf(song.getId()), song.getType(),
                UserApi.getLoginSign(activity), comment.getId(), comment.getCommentUserId(), 4116, getClass().getName());
    }

    /**
     * Works like cancelPraise in reverse. On the exact success message the count rises by one
     * (e.g. 0 to 1), the flag is set and userId becomes the current user, then the comment goes to
     * the handler with code 1365.
     */
    private void praise(final Comments comment) {
        PlayApi.getInstance().likeSongComment(new JsonResponseListener() {

            @Override
            public void onResponseJson(JSONObject response, int taskId) {
                final LogicResult result = ResponseParser.getInstance().parse(response);
                if (result.isSuccess()) {
                    if (result.getMessage().equals("点赞成功")) {
                        comment.setPraiseCount(comment.getPraiseCount() +1);
                        comment.setIsPraise(true);
                        // getGroupView and the like click read this stored id to treat the comment
                        // as liked.
                        comment.setUserId(String.valueOf(currentUserId));
                        Message msg = handler.obtainMessage();
                        msg.obj = comment;
                        msg.what = 1365;
                        handler.sendMessage(msg);
                    } else {
                        if (!TextUtils.isEmpty(result.getMessage())) {
                            // Toasts from this callback are posted through the handler rather than
                            // shown directly.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ToolUtils.showToast(activity, result.getMessage());
                                }
                            });
                        }
                    }
                } else {
                    if (!TextUtils.isEmpty(result.getMessage())) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ToolUtils.showToast(activity, result.getMessage());
                            }
                        });
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int taskId) {

                // Server errors and network errors get fixed messages. A network error is reported
                // as no connection only when checkNetwork fails; other error types show nothing.
                switch (error.getType()) {
                    case SERVER:
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ToolUtils.showToast(activity, activity.getResources().getString(R.string.server_err));
                            }
                        });
                        break;
                    case NETWORK:
                        if (!ToolUtils.checkNetwork(MyApplication
                                .getContext())) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ToolUtils.showToast(activity, activity.getResources().getString(R.string.http_net_unavailable));
                                }
                            });
                            break;
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ToolUtils.showToast(activity, activity.getResources().getString(R.string.other_net_err));
                            }
                        });
                        break;
                }

            }
        }, String.valueOf(song.getId()), song.getType(), UserApi.getLoginSign(activity), comment.getId(), comment.getCommentUserId(), 4116, sourceTag);
    }

}
