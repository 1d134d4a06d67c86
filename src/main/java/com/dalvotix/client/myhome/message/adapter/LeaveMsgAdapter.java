/*
 * Lists message-board comments, each with a nested list of replies. Setting a current comment pins
 * it at the top: row 0 is a "current message" title, row 1 is the pinned comment, row 2 is an "all
 * messages" title, and the regular comments start at row 3. Each comment row combines a
 * CommentViewHolder for the comment itself with a FoldableReplyAdapter for its replies. Taps, long
 * presses, resends and reply actions are forwarded to the CommentActionListener set from outside.
 * recordAction reports stats according to sourceType.
 */
package com.dalvotix.client.myhome.message.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.BasePathAdapter;
import com.jalratia.wsing.template.common.adapter.BasePathVH;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.dialog.CommentActionDialog;
import com.dalvotix.client.model.Comments;
import com.dalvotix.client.model.Replys;
import com.dalvotix.client.musicbox.adapter.CommentAdapter2;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.message.entity.CurrentCommentEvent;
import com.dalvotix.client.myhome.visitor.stats.VisitorHomeStats;
import com.dalvotix.client.myhome.visitor.stats.VisitorSongStats;
import com.dalvotix.client.reply.CommentViewHolder;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.widget.BottomSpaceDecoration;
import com.ypy.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class LeaveMsgAdapter extends BasePathAdapter {

    /**
     * Never null after construction, because setComments replaces null with an empty list.
     */
    private ArrayList<Comments> comments;
    private WeakReference<Context> contextRef;
    private LayoutInflater inflater;
    /**
     * Id of the board owner; the owner may delete any comment and the id is also passed to each
     * reply adapter.
     */
    private int ownerId;
    private CommentActionListener listener;
    /**
     * Set on a long press and read later by the dialog's delete listener, so the delete applies to
     * the comment that was pressed.
     */
    private Comments selectedComment;
    /**
     * When non-null, it adds three rows to the count and switches the row layout to the pinned
     * mode.
     */
    private Comments currentComment;

    private CommentAdapter2.CommentClickListener musicListener;
    /**
     * Selects the stats report in recordAction: 1 goes to song stats, 3 goes to visitor-home
     * stats, and any other value reports nothing.
     */
    private int sourceType;

    /**
     * canDeleteReply is accepted but not stored. The listener argument becomes musicListener, not
     * the action listener, which is set through setListener.
     */
    public LeaveMsgAdapter(Context context, ArrayList<Comments> comments, boolean canDeleteReply,int ownerId,
                           PathInfo pathInfo, CommentAdapter2.CommentClickListener listener, int sourceType) {
        super(pathInfo);
        contextRef = new WeakReference<>(context);
        this.ownerId = ownerId;
        inflater = LayoutInflater.from(contextRef.get());
        this.musicListener = listener;
        this.sourceType = sourceType;
        setComments(comments);
    }

    public void setListener(CommentActionListener listener) {
        this.listener = listener;
    }

    public void setComments(ArrayList<Comments> comments) {
        if (comments == null) {
            this.comments = new ArrayList<>();
        } else {
            // ArrayList.equals compares the elements, so an equal list skips the refresh. The same
            // instance changed in place also counts as equal.
            if (this.comments != null && this.comments.equals(comments))
                return;
            this.comments = comments;
        }
        notifyDataSetChanged();
    }

    public void updateComment(String id) {
        // Scans every comment rather than stopping at the first match. Comments with an empty id
        // are never matched.
        int index = 0;
        while (index < comments.size()) {
            Comments comment = comments.get(index);
            if (!TextUtils.isEmpty(comment.getId()) && comment.getId().equals(id)) {
                notifyDataSetChanged();
                // When the updated comment is the pinned one, its state and replies are copied
                // into currentComment, and CurrentCommentEvent(2, …) is posted so listeners
                // receive the refreshed object.
                if (currentComment != null && comment.getId().equals(currentComment.getId())) {
                    currentComment.setState(comment.getState());
                    currentComment.setReplys(comment.getReplys());
                    EventBus.getDefault().post(new CurrentCommentEvent(2, currentComment));
                    notifyDataSetChanged();
                }
            }
            index++;
        }
    }

    public void setCurrentComment(Comments comment) {
        this.currentComment = comment;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // With a pinned comment and five comments there are eight rows. Row 0 maps to type 1, row
        // 2 to type 2, and rows 1 and 3 to 7 map to type 0.
        if (currentComment != null && position == 0) {
            return 1;
        } else if (currentComment != null && position == 2) {
            return 2;
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createItemViewHolder only returns BaseVH subclasses.
        bindViewHolder((BaseVH) holder, position);
    }

    public BaseVH createItemViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1:
                return new TitleViewHolder(inflater.inflate(R.layout.djsong_comment_list_title_view, parent, false), "当前留言", this);
            case 2:
                return new TitleViewHolder(inflater.inflate(R.layout.djsong_comment_list_title_view, parent, false), "全部留言", this);
            default:
                return new VH(inflater.inflate(R.layout.item_my_message, parent, false), this);
        }
    }

    public void bindViewHolder(BaseVH holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        // Adds the two title rows and the pinned comment row only while a current comment is set.
        return currentComment == null ? comments.size() : comments.size() + 3;
    }

    /**
     * The title text is fixed at construction, so bind has nothing to update.
     */
    class TitleViewHolder extends BaseVH {

        public TitleViewHolder(View v, String titleText, PathInfo pathInfo) {
            super(v, pathInfo);
            TextView tvTitle = v.findViewById(R.id.djsong_title_tv);
            tvTitle.setText(titleText);
        }

        @Override
        public void bind(int position) {
        }
    }

    /**
     * Provides a no-op bind, so onBindViewHolder can call bind on any row type.
     */
    public class BaseVH extends BasePathVH<Object> {
        public BaseVH(View itemview, PathInfo pathInfo) {
            super(itemview, pathInfo);
        }

        public void bind(int position) {
        }
    }

    /**
     * One comment row. The comment field is reassigned on each bind and read by every callback, so
     * the callbacks always act on the comment currently shown.
     */
    public class VH extends BaseVH {
        private Comments comment;
        CommentViewHolder commentHolder;
        private RecyclerView replyList;
        private FoldableReplyAdapter replyAdapter;
        private CommentActionDialog menuDialog;

        public VH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
            // Overrides updatePraise so the like icon always shows the same fixed image, whatever
            // the comment's praise state.
            commentHolder = new CommentViewHolder(itemView, pathInfo) {
                @Override
                public void updatePraise(Comments comments) {
                    likeIcon.setImageResource(R.drawable.comment_a0a0a0_icon2);
                }
            };
            commentHolder.setActionListener(new CommentViewHolder.CommentActionListener() {
                @Override
                public void onItemClick(View view) {
                    recordAction(comment, "回复");
                    // A logged-in user (id not 0) gets a toast instead of a reply when the comment
                    // is their own. The "回复" stat is recorded either way.
                    if (UserApi.getUserId() != 0 && comment.getUser().getId() == UserApi.getUserId())
                        ToastUtils.show(contextRef.get(), "自己不能回复自己");
                    else if (listener != null)
                        listener.onCommentReply(comment);
                }

                @Override
                public void onItemLongClick(View view) {
                    // A logged-out user is sent to login, and no menu appears.
                    if (!checkLogin())
                        return;
                    selectedComment = comment;

                    if (menuDialog == null) {
                        // The dialog is created once with the first comment pressed; update() then
                        // rebinds it to the current comment on every later press.
                        menuDialog = new CommentActionDialog(contextRef.get(), comment, comment.getCommentId(), 6, "0", false);
                    }
                    menuDialog.setReportListener(new CommentActionDialog.OnReportListener() {
                        @Override
                        public void onReport() {
                            recordAction(comment, "举报");
                        }
                    });
                    menuDialog.update(comment, comment.getCommentId(), 6, "0");
                    // Deleting from this menu is forwarded as onCommentReport with
                    // selectedComment.
                    menuDialog.setDeleteListener(new CommentActionDialog.OnDeleteListener() {
                        @Override
                        public void onDelete() {
                            if (listener != null)
                                listener.onCommentReport(selectedComment);
                        }
                    });
                    menuDialog.show();
                    int userId = UserApi.getUserId();
                    // The board owner or the comment's author can delete. The author cannot report
                    // their own comment and gets its content set on the dialog. Anyone else can
                    // only report.
                    if (ownerId == userId || (comment.getUser() != null && comment.getUser().getId() == userId)) {//留言板主人或留言作者
                        menuDialog.setDeleteVisible(true);
                        if (comment.getUser() != null && comment.getUser().getId() == userId) {//自己祖先级别的评论/回复
                            menuDialog.setReportVisible(false);
                            menuDialog.setContent(selectedComment.getContent());
                        } else {//别人祖先级别的评论/回复
                            menuDialog.setReportVisible(true);
                        }
                    } else {
                        menuDialog.setDeleteVisible(false);
                        menuDialog.setReportVisible(true);
                    }
                    menuDialog.setCopyVisible(true);
                    menuDialog.setInsertPlayVisible(false);
                }

                @Override
                public void onLikeClick(View btnLike) {
                    // A like tap goes through the same path as a reply tap, including the
                    // self-reply check.
                    onItemClick(btnLike);
                }

                @Override
                public void onResendClick(View btnResend) {
                    if (listener != null) {
                        // The state is set to 1 before the listener receives the comment, and only
                        // when a listener exists.
                        comment.setState(1);
                        listener.onCommentHide(comment);
                    }
                }

                @Override
                public void onAvatarClick(View view) {
                    ActivityUtils.toVisitorActivity(contextRef.get(), comment.getUser().getId(), comment.getUser(), VH.this);
                    recordAction(comment, "用户头像前往用户个人页");
                }
            });
            initReplyList(itemView);
        }

        private void initReplyList(View v) {
            replyList = v.findViewById(R.id.rv_reply);
            // Adds 6dp of spacing below each reply in a vertical list. The reply adapter starts
            // with no data until bind supplies it.
            replyList.addItemDecoration(new BottomSpaceDecoration(DisplayUtil.dip2px(getContext(), 6)));
            replyList.setLayoutManager(new LinearLayoutManager(contextRef.get()));
            replyAdapter = new FoldableReplyAdapter(contextRef.get(), null, null, ownerId);
            replyList.setAdapter(replyAdapter);

            // This local listener hides the field of the same name, which is why the reply
            // callbacks below use LeaveMsgAdapter.this.listener.
            CommentAdapter2.CommentClickListener listener = null;
            if (musicListener != null) {
                listener = new CommentAdapter2.CommentClickListener() {
                    @Override
                    public boolean onCommentClick(Comments comments) {
                        // 点击评论
                        musicListener.onCommentClick(comment);
                        return false;
                    }
                };
            }
            replyAdapter.setCommentClickListener(listener);
            replyAdapter.setListener(new FoldableReplyAdapter.OnReplyActionListener() {
                @Override
                public void onReplyClick(Replys replys) {
                    if (LeaveMsgAdapter.this.listener != null)
                        LeaveMsgAdapter.this.listener.onReplyReply(replys);
                }

                @Override
                public void onReplyDelete(Replys reply) {
                    if (LeaveMsgAdapter.this.listener != null)
                        LeaveMsgAdapter.this.listener.onReplyReport(reply);
                }

                @Override
                public void onReplyResend(Replys replys) {
                    if (LeaveMsgAdapter.this.listener != null) {
                        LeaveMsgAdapter.this.listener.onReplyHide(replys);
                        // The "回复" stat is recorded only when a listener handled the resend.
                        recordAction(comment, "回复");
                    }
                }

                @Override
                public void onReport() {
                    recordAction(comment, "举报");
                }
            });
        }

        @Override
        public void bind(int position) {
            // With a pinned comment, row 1 shows it and rows 3 and above map back to
            // comments[position - 3]; for example, row 5 shows comments[2].
            if (currentComment != null) {
                if (position == 1) {
                    comment = currentComment;
                } else {
                    comment = comments.get(position - 3);
                }
            } else {
                comment = comments.get(position);
            }
            commentHolder.showComment(comment);
            // The reply adapter receives the parent comment before its replies. The reply list is
            // hidden when the comment has no replies or they are null.
            replyAdapter.setComments(comment);
            if (comment.getReplys() != null && comment.getReplys().size() > 0) {
                replyList.setVisibility(View.VISIBLE);
                replyAdapter.setReplys(comment.getReplys());
                replyAdapter.notifyDataSetChanged();
            } else
                replyList.setVisibility(View.GONE);
        }
    }

    private boolean checkLogin() {
        // Returns false and opens login only when the user is logged out and the context is a live
        // SingBaseCompatActivity; in every other case it returns true.
        if (!MyApplication.getInstance().isLogin && contextRef.get() != null && contextRef.get() instanceof SingBaseCompatActivity) {
            ((SingBaseCompatActivity) contextRef.get()).toLogin();
            return false;
        }
        return true;
    }


    /**
     * Receives user actions from comment rows and their reply lists; every call is skipped while
     * no listener is set.
     */
    public interface CommentActionListener {
        void onCommentReply(Comments comment);

        void onReplyReply(Replys reply);

        void onCommentReport(Comments comment);

        void onReplyReport(Replys reply);

        void onCommentHide(Comments comment);

        void onReplyHide(Replys reply);
    }

    private void recordAction(Comments comment, String type) {
        // A null comment is not reported.
        if (comment != null) {
            switch (sourceType) {
                case 1:
                    VisitorSongStats.reportSongXxType(comment.getId(), type);
                    break;
                case 3:
                    VisitorHomeStats.reportXxClick(comment.getId(), type, "留言板");
                    break;
            }
        }
    }
}
