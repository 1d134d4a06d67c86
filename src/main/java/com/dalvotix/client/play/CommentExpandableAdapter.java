/*
 * Backs an expandable list in which each group row is a comment and each child row is one of that
 * comment's replies, both read by position from the shared comments list. Rows show a status label
 * driven by the model's state: 1 while sending, 3 after failure, and 0 or 2 drawn alike. Reply
 * clicks open a CommentDialog. Resend clicks set the model to state 1, post message 30 to the
 * owner's handler, and run a SendCommentTask on a new thread. That task later sets the same model
 * object to 2 or 3, and through the Action interface it calls perform() back on this adapter.
 */
package com.dalvotix.client.play;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.framework.component.utils.DateUtil;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.live.util.HonorPicLoader;
import com.dalvotix.client.login.LoginActivity;
import com.dalvotix.client.model.Comments;
import com.dalvotix.client.model.PublishComments;
import com.dalvotix.client.model.Replys;
import com.dalvotix.client.model.User;
import com.dalvotix.client.model.UserSign;
import com.dalvotix.client.myhome.BaseExpandableAdapter;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.visitor.VisitorActivity;
import com.dalvotix.client.setting.bind.BindAccountActivity;
import com.dalvotix.client.util.TipUtils;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.ConfirmDialog;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.dalvotix.client.widget.ReplysView;

import java.util.ArrayList;

/**
 * @ClassName: CommentExpandableAdapter
 * @Description: 评论适配器
 */
public class CommentExpandableAdapter extends BaseExpandableAdapter implements Action {

    private Activity activity;
    private ArrayList<Comments> comments;
    private Handler handler;
    private LayoutInflater inflater;
    private Resources resources;
    /**
     * Supplies the root id, root kind, root owner and user id that are stamped onto every reply
     * and every ReplyParams built here.
     */
    private PublishComments publishComments;// 发表评论列表的参数
    /**
     * When 1, each newly inflated row gets the view_bg2 background; any other value leaves the
     * layout's own background.
     */
    private int style;
    /**
     * Passed unchanged to every SendCommentTask this adapter starts.
     */
    private int retryCount;

    /**
     * The list is stored by reference, so getComments() and the sending task see and change the
     * same Comments objects the rows are drawn from.
     */
    public CommentExpandableAdapter(Activity activity, ArrayList<Comments> comments, PublishComments commentlist, Handler handler) {
        super();
        this.activity = activity;
        this.comments = comments;
        this.publishComments = commentlist;
        this.handler = handler;
        this.inflater = LayoutInflater.from(activity);
        resources = activity.getResources();
    }

    /**
     * Row backgrounds are applied only when a row is first inflated, so a style set after rows
     * exist affects only rows created later.
     */
    public void setStyle(int style) {
        this.style = style;
    }

    /**
     * @return the commentCount
     */
    public int getCommentCount() {
        return comments.size();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Rows are bound straight from comments by position, so neither this method nor getGroup
        // returns a model object.
        return null;
    }

    public ArrayList<Comments> getComments() {
        return comments;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Requires getReplys() to be non-null for every comment; the expandable list calls this
        // for each expanded group.
        return comments.get(groupPosition).getReplys().size();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ReplyHolder holder;
        // Each recycled row reuses its ReplyHolder through the view tag, so findViewById runs once
        // per inflated row and not once per bind.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.music_detail_item_ch, null);
            holder = new ReplyHolder();
            holder.replysView = (ReplysView) convertView.findViewById(R.id.replysView);
            holder.statusView = (TextView) convertView.findViewById(R.id.anew);
            holder.seatView = (TextView) convertView.findViewById(R.id.seatView);
            holder.nullView = convertView.findViewById(R.id.null_view);
            holder.bottomView = convertView.findViewById(R.id.bottomView);
            if (style == 1) {
                convertView.setBackgroundColor(activity.getResources().getColor(R.color.view_bg2));
            }
            convertView.setTag(holder);
        } else {
            holder = (ReplyHolder) convertView.getTag();
        }
        final Comments comment = comments.get(groupPosition);
        // The seat view appears only above the first reply of a group. For three replies, child 0
        // shows it and children 1 and 2 hide it.
        if (childPosition == 0) {
            holder.seatView.setVisibility(View.VISIBLE);
        } else {
            holder.seatView.setVisibility(View.GONE);
        }
        // Only the last reply shows the bottom view. With three replies, 3 - 1 == 2, so only child
        // 2 shows it; nullView at the end uses the same test.
        if (getChildrenCount(groupPosition) - 1 == childPosition) {
            holder.bottomView.setVisibility(View.VISIBLE);
        } else {
            holder.bottomView.setVisibility(View.GONE);
        }
        Replys replys = (Replys) comment.getReplys().get(childPosition);
        if (comment != null) {
            holder.replysView.setReplyComment((Replys) comment.getReplys().get(childPosition), comment);
            // The reply is re-stamped with its comment's id and author and the root fields on
            // every bind, so a later resend or long click has what it needs to build ReplyParams.
            replys.setComments_id(comment.getId(), comment.getCommentUserId());
            replys.setRootId(publishComments.getRootId(), publishComments.getRootOwnerUserId());
            replys.setRootKind(publishComments.getRootKind());
            replys.setUserID(publishComments.getUserId());
            // Type 2 tells CommentLongClickListener that it is handling a reply, identified by
            // both its group and child positions.
            holder.replysView.setOnLongClickListener(new CommentLongClickListener(activity, comments, handler,
                    2, groupPosition, childPosition, replys));
        }
        // State 1 (sending) removes the row's click listener, state 3 (failed) makes a row tap
        // resend, and states 0 and 2 open the reply dialog with position 6.
        switch (((Replys) comments.get(groupPosition).getReplys().get(childPosition)).getState()) {
            case 0:
                holder.statusView.setText("");
                holder.statusView.setVisibility(View.GONE);
                holder.statusView.setTextColor(resources.getColor(R.color.music_detail_name));
                holder.replysView.setOnClickListener(new ReplyClickListener(publishComments, comment, 2, replys.getUser(), 6));
                break;
            case 1:
                holder.statusView.setText("正在发送");
                holder.statusView.setVisibility(View.VISIBLE);
                holder.statusView.setTextColor(resources.getColor(R.color.music_detail_time));
                holder.replysView.setOnClickListener(null);
                break;
            case 2:
                holder.statusView.setText("");
                holder.statusView.setVisibility(View.GONE);
                holder.statusView.setTextColor(resources.getColor(R.color.music_detail_name));
                holder.replysView.setOnClickListener(new ReplyClickListener(publishComments, comment, 2, replys.getUser(), 6));
                break;
            case 3:
                holder.statusView.setVisibility(View.VISIBLE);
                holder.statusView.setTextColor(resources.getColor(R.color.music_detail_anew));
                holder.statusView.setText("重发");
                holder.replysView.setOnClickListener(new ResendClickListener(2, replys));
                break;
        }
        // The status label always gets a resend listener, but ResendClickListener acts on a reply
        // only when its state is 3, so taps in the other states do nothing.
        holder.statusView.setOnClickListener(new ResendClickListener(2, replys));
        if (childPosition == comment.getReplys().size() - 1) {
            holder.nullView.setVisibility(View.VISIBLE);
        } else {
            holder.nullView.setVisibility(View.GONE);
        }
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
        return getCommentCount();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Like child rows, group rows keep their views in a CommentHolder stored as the view tag.
        CommentHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.music_detail_item, null);
            holder = new CommentHolder();
            holder.lineView = convertView.findViewById(R.id.line);

            holder.userNameView = (TextView) convertView.findViewById(R.id.user_name);
            holder.statusView = (TextView) convertView.findViewById(R.id.anew);
            holder.contentView = (ReplysView) convertView.findViewById(R.id.msg);
            holder.timeView = (TextView) convertView.findViewById(R.id.time);
            holder.userIconView = (FrescoDraweeView) convertView.findViewById(R.id.user_icon);
            holder.vipIconView = (ImageView) convertView.findViewById(R.id.user_v);
            // One listener serves every row: it is attached once at inflate time and finds the
            // current comment through the tags set on each bind.
            holder.userIconView.setOnClickListener(visitorClickListener);
            holder.userNameView.setOnClickListener(visitorClickListener);
            convertView.setTag(holder);
            if (style == 1) {
                convertView.setBackgroundColor(activity.getResources().getColor(R.color.view_bg2));
            }
        } else {
            holder = (CommentHolder) convertView.getTag();
        }
        // The divider line is hidden above the first comment and shown above all the others.
        if (groupPosition == 0) {
            holder.lineView.setVisibility(View.GONE);
        } else {
            holder.lineView.setVisibility(View.VISIBLE);
        }
        final Comments comment = comments.get(groupPosition);
        HonorPicLoader.loadHonorPic(comment.getUser().getBigv(), holder.vipIconView);
        holder.userIconView.setImageURI(comment.getUser().getPhoto(), activity);
        holder.userIconView.setTag(comment);
        holder.userNameView.setTag(comment);
        holder.userNameView.setText(comment.getUser().getName());
        // The creation time is stored as display text, which ResendClickListener and
        // SendCommentTask refresh through DateUtil.twoDateDistance.
        holder.timeView.setText(comment.getCreateTime() + "");
        holder.statusView.setTag(comment);
        // Same state mapping as reply rows, but the label reads "回复" (reply) in states 0 and 2 and
        // opens the reply dialog with position 5.
        switch (comment.getState()) {
            case 0:
                holder.statusView.setText("回复");
                holder.statusView.setOnClickListener(new ReplyClickListener(publishComments, comment, 1, comment.getUser(), 5));
                holder.statusView.setTextColor(resources.getColor(R.color.music_detail_name));
                break;
            case 1:
                holder.statusView.setText("正在发送");
                holder.statusView.setOnClickListener(null);
                holder.statusView.setTextColor(resources.getColor(R.color.music_detail_time));
                break;
            case 2:
                holder.statusView.setText("回复");
                holder.statusView.setOnClickListener(new ReplyClickListener(publishComments, comment, 1, comment.getUser(), 5));
                holder.statusView.setTextColor(resources.getColor(R.color.music_detail_name));
                break;
            case 3:
                holder.statusView.setTextColor(resources.getColor(R.color.music_detail_anew));
                holder.statusView.setText("重发");
                holder.statusView.setOnClickListener(new ResendClickListener(1, comment));
                break;
        }
        // 根据评论内容id做缓存
        String key = comment.getContent() + comment.getId();
        // 如果没有缓存的内容，就解析表情并缓存
        if (ReplysView.findCachedText(key, holder.contentView) == null) {
            CharSequence cs = ToolUtils.convertNormalStringToSpannableString(activity, comment.getContent(),
                    holder.contentView.getSpanHeight());
            // The parsed emoji text is set first and then stored, so later binds of the same
            // content and id take the cached path.
            holder.contentView.setTextSafe(cs, cs.toString());
            ReplysView.cacheAndShow(key, cs, holder.contentView);
        }
        Replys replys = new Replys();
        replys.setComments_id(comment.getId(), comment.getCommentUserId());
        replys.setContent(comment.getContent());
        replys.setCreateTime(comment.getCreateTime());
        replys.setUser(comment.getUser());
        replys.setReplyUser(comment.getUser());
        replys.setRootId(publishComments.getRootId(), publishComments.getRootOwnerUserId());
        replys.setRootKind(publishComments.getRootKind());
        replys.setId(null);
        replys.setUserID(publishComments.getUserId());
        // Type 1 marks a comment; groupPosition is passed in both the group and child slots
        // because a comment has no child index.
        holder.contentView.setOnLongClickListener(new CommentLongClickListener(activity, comments, handler,
                1, groupPosition, groupPosition, replys));
        holder.contentView.setOnClickListener(new ReplyClickListener(publishComments, comment, 1, comment.getUser(), 5));
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Opens the visitor page of the tapped row's author. It reads the Comments set as the tag and
     * returns if there is no tag or no user.
     */
    private View.OnClickListener visitorClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            Comments comment = (Comments) tag;
            if (tag == null || comment.getUser() == null)
                return;
            Intent intent = new Intent();
            intent.setClass((Activity) activity, VisitorActivity.class);
            // The user id goes in as a plain extra and the whole User as a Serializable extra,
            // under separate keys.
            intent.putExtra("com.dalvotix.client.userId", comment.getUser().getId());
            Bundle bundle = new Bundle();
            bundle.putSerializable("com.dalvotix.client.userInfo", comment.getUser());
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
    };

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets child rows receive selection and click events from the list.
        return true;
    }

    private class CommentHolder {
        public FrescoDraweeView userIconView;
        public TextView userNameView;
        public ReplysView contentView;
        public TextView statusView;
        public TextView timeView;
        public View lineView;
        private ImageView vipIconView;
    }

    private class ReplyHolder {
        public ReplysView replysView;
        public TextView statusView;
        public TextView seatView;
        public View nullView;
        public View bottomView;
    }

    @Override
    public void perform() {
        TipUtils.showTipsDialog(activity, activity.getString(R.string.tips_bang_phone_or_email), new ConfirmDialog.RightClickListener() {
            @Override
            public void rightClick() {
                Intent intent = new Intent(activity, BindAccountActivity.class);
                activity.startActivity(intent);
            }
        }, activity.getString(R.string.button_bang));
    }

    /**
     * Opens the reply dialog for a comment or reply once login checks pass. position is handed
     * through to CommentDialog: 5 for comment rows, 6 for reply rows.
     */
    private class ReplyClickListener implements View.OnClickListener {

        private PublishComments publishComments;
        private Comments comment;
        private int type;
        private User user;
        private int position;

        public ReplyClickListener(PublishComments publishComments, Comments comment, int type, User user, int position) {
            super();
            this.publishComments = publishComments;
            this.comment = comment;
            this.type = type;
            this.user = user;
            this.position = position;
        }

        @Override
        public void onClick(final View v) {
            // When the app flag says the user is not logged in, only message 10066329 is posted to
            // the owner's handler and no dialog opens.
            if (!MyApplication.getInstance().isLogin) {
                handler.sendEmptyMessage(10066329);
                return;
            }

            // The stored login sign is read from the file "signsx.data" on every click; if it is
            // absent, LoginActivity opens.
            UserSign sign = (UserSign) ToolUtils.loadObjectFromFile(activity, "signsx.data");
            if (sign == null) {
                Intent i = new Intent(activity, LoginActivity.class);
                activity.startActivity(i);
                return;
            }
            if (comment != null) {
                // Only sent entries (states 0 and 2) open the dialog; taps while sending or after
                // a failure are ignored.
                switch (comment.getState()) {
                    case 0:
                    case 2:
                        // 判断被评论人是不是自己
                        boolean ifMe = false;
                        // A null target user counts as not-self; otherwise the ids of the
                        // signed-in user and the target user are compared.
                        if (user == null) {
                            ifMe = false;
                        } else {
                            if (sign != null && sign.getUser() != null && sign.getUser().getId() == user.getId())
                                ifMe = true;
                        }
                        if (!ifMe) {
                            // The request inherits its root from the adapter's PublishComments,
                            // and its sign comes from UserApi rather than from the sign loaded
                            // above.
                            ReplyParams params = new ReplyParams(publishComments.getRootId(), publishComments.getRootKind(), publishComments.getRootOwnerUserId());
                            params.setCommentsId(comment.getId(), comment.getCommentUserId());
                            params.setReplyUser(user);
                            params.setSign(new UserApi().getLoginSign(activity));
                            new CommentDialog(activity, handler, 2, params, (Comments) comment, position).show();
                        }

                        break;
                }
            }
        }
    }

    /**
     * Resends a failed post. type 1 expects target to be a Comments object and type 2 expects a
     * Replys object; any other type does nothing.
     */
    private class ResendClickListener implements View.OnClickListener {

        private int type;
        private Object target;

        private ResendClickListener(int type, Object target) {
            super();
            this.type = type;
            this.target = target;
        }

        @Override
        public void onClick(View v) {
            UserSign sign = (UserSign) ToolUtils.loadObjectFromFile(activity, "signsx.data");
            switch (type) {
                case 1:
                    Comments comment = (Comments) target;
                    if (sign == null) {
                        activity.startActivity(new Intent(activity, LoginActivity.class));
                        break;
                    }
                    // The order matters: the comment is set to sending and its time label
                    // refreshed before message 30 is posted, so the handler redraws it as "正在发送".
                    comment.setState(1);
                    // Passing the same current time twice gives twoDateDistance a zero interval,
                    // so the label reflects a post made just now.
                    comment.setCreateTime(DateUtil.twoDateDistance(activity, System.currentTimeMillis(), System.currentTimeMillis()));
                    CommentExpandableAdapter.this.handler.sendEmptyMessage(30);
                    // For a comment resend, both the reply user and the reply id are set to null,
                    // and the root comes from the comment's own fields.
                    ReplyParams params = new ReplyParams(comment.getRootId(), comment.getRootKind(), comment.getRootOwnerUserId());
                    params.setReplyUser((User) null);
                    params.setSign(sign.getSign());
                    params.setContent(comment.getContent());
                    params.setReplyId((String) null);
                    if (sign != null && sign.getUser() != null) {
                        // The comment is shown under the signed-in user's profile from the stored
                        // sign.
                        comment.setUser(sign.getUser());
                    }
                    // Each tap starts a new thread; from that thread the task sets the same
                    // Comments object to state 2 or 3 and sends message 29 or 32.
                    new Thread(new SendCommentTask(CommentExpandableAdapter.this.handler, type, params, (Comments) target, CommentExpandableAdapter.this).setRetryCount(retryCount)).start();
                    break;
                case 2:
                    Replys reply = (Replys) target;
                    // Only failed replies (state 3) are resent; a reply in any other state ignores
                    // the tap.
                    if (reply.getState() == 3) {
                        if (sign == null) {
                            activity.startActivity(new Intent(activity, LoginActivity.class));
                            break;
                        }
                        params = new ReplyParams(reply.getRootId(), reply.getRootKind(), reply.getRootOwnerUserId());
                        params.setReplyUser(reply.getReplyUser());
                        params.setReplyId(reply.getReplyId());
                        params.setSign(sign.getSign());
                        params.setContent(reply.getContent());
                        // The comment id and comment author written onto the reply at bind time
                        // are what let the resend target the right parent comment.
                        params.setCommentsId(reply.getComments_id(), reply.getCommentUserId());
                        if (sign != null && sign.getUser() != null) {
                            reply.setUser(sign.getUser());
                        }
                        reply.setCreateTime(DateUtil.twoDateDistance(activity, System.currentTimeMillis(), System.currentTimeMillis()));
                        reply.setState(1);
                        CommentExpandableAdapter.this.handler.sendEmptyMessage(30);
                        new Thread(new SendCommentTask(CommentExpandableAdapter.this.handler, type, params, (Replys) target, CommentExpandableAdapter.this).setRetryCount(retryCount)).start();
                    }
                    break;
            }
        }
    }

}
