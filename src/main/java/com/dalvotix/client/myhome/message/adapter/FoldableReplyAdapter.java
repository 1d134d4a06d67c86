/*
 * Shows a comment's replies in a RecyclerView as reply rows plus one footer row once the list is
 * longer than foldLimit. While folded, only the first foldLimit replies appear; while expanded,
 * all of them do. getItemCount and getItemViewType both read replys, foldLimit and foldState, so
 * each position maps to the right holder: ReplyHolder for replies, MoreReplysHolder for the
 * footer. Reply rows pass taps, long presses and resend taps to an OnReplyActionListener; long
 * presses first check login and then show a CommentActionDialog whose delete and report entries
 * depend on the current user. The footer either hands the comment to a CommentClickListener or
 * toggles foldState and rebuilds the list.
 */
package com.dalvotix.client.myhome.message.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.dialog.CommentActionDialog;
import com.dalvotix.client.login.LoginActivity;
import com.dalvotix.client.login.LoginPanel;
import com.dalvotix.client.model.Comments;
import com.dalvotix.client.model.Replys;
import com.dalvotix.client.musicbox.adapter.CommentAdapter2;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.LogoutDialog;
import com.dalvotix.client.widget.ReplysView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 可折叠式的回复布局适配器， 回复数大于n折叠， 否则展开
 */

public class FoldableReplyAdapter extends RecyclerView.Adapter {
    private ArrayList<Replys> replys;
    private Comments comments;
    /**
     * Starts folded, and only matters once the list exceeds foldLimit. Changing it needs
     * notifyDataSetChanged, which setFoldState does not call.
     */
    private FoldState foldState = FoldState.FOLD;
    /**
     * Rows shown while folded. Nothing in this class changes it, so a list of up to two replies
     * never gets a footer.
     */
    private int foldLimit = 2;
    /**
     * Dialogs, toasts and the login screen read the context through this reference, so get returns
     * null once the context has been collected. The inflater is taken only once, in the
     * constructor.
     */
    private final WeakReference<Context> contextRef;
    private final LayoutInflater inflater;
    private OnReplyActionListener listener;
    /**
     * Compared with the current user's id on long press. When they match, the delete entry is
     * offered for every reply, not only the user's own.
     */
    private int userId;
    /**
     * Shared by all holders. It is set on each long press and read by the delete listener, so a
     * delete targets the reply most recently long-pressed in any row.
     */
    private Replys selectedReply;
    private CommentAdapter2.CommentClickListener commentClickListener;// 评论整体点击监听

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BaseReplyHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public void setCommentClickListener(CommentAdapter2.CommentClickListener commentClickListener) {
        this.commentClickListener = commentClickListener;
    }

    public FoldableReplyAdapter(Context context, ArrayList<Replys> replys, Comments comments, int userId) {
        contextRef = new WeakReference<>(context);
        inflater = LayoutInflater.from(contextRef.get());
        this.comments = comments;
        this.userId = userId;
        setReplys(replys);

    }

    public void setComments(Comments comments) {
        this.comments = comments;
    }


    /**
     * A null list becomes an empty one so the size checks never meet null. A non-null list is
     * stored as the same reference, so edits made to it elsewhere show only after another notify.
     */
    public void setReplys(ArrayList<Replys> replys) {
        if (replys == null) {
            this.replys = new ArrayList<>();
        } else {
            this.replys = replys;
        }
        notifyDataSetChanged();
    }

    public void setListener(OnReplyActionListener listener) {
        this.listener = listener;
    }

    /**
     * Only stores the state. The caller must notify the adapter for the row count and the footer
     * text to change.
     */
    public void setFoldState(FoldState foldState) {
        this.foldState = foldState;
    }

    @Override
    public int getItemViewType(int position) {
        // Marks the footer as type 1. Example with foldLimit 2: five replies folded give type 0 at
        // positions 0 and 1 and the footer at 2; expanded, positions 0 to 4 are replies and 5 is
        // the footer. With two or fewer replies every valid position is below the size, so no
        // footer appears.
        boolean isLast = false;
        if (replys.size() <= foldLimit) {
            isLast = position >= replys.size();
        } else {
            if (foldState == FoldState.EXPANDED) {
                isLast = position >= replys.size();
            } else {
                isLast = position >= foldLimit;
            }
        }
        return isLast ? 1 : 0;
    }

    public BaseReplyHolder createHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                return new ReplyHolder(inflater.inflate(R.layout.item_reply, parent, false));
            case 1:
                return new MoreReplysHolder(inflater.inflate(R.layout.item_reply_more, parent, false));
        }
        return new ReplyHolder(inflater.inflate(R.layout.item_reply, parent, false));
    }

    public void bindHolder(BaseReplyHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        // Must match getItemViewType. Five replies give 3 rows folded (two replies plus the
        // footer) and 6 rows expanded; two replies give exactly 2 rows with no footer.
        if (replys.size() <= foldLimit) {
            return replys.size();
        } else {
            return (foldState == FoldState.EXPANDED ? replys.size() : foldLimit) + 1;
        }
    }

    public enum FoldState {
        EXPANDED, FOLD
    }

    public abstract class BaseReplyHolder extends RecyclerView.ViewHolder {

        public BaseReplyHolder(View itemView) {
            super(itemView);
        }


        public abstract void bind(int position);
    }

    public class ReplyHolder extends BaseReplyHolder {
        private ReplysView contentView;
        private ProgressBar sendingView;
        private ImageView resendView;
        private LogoutDialog logoutDialog;


        public ReplyHolder(View itemView) {
            super(itemView);
            initViews(itemView);
        }

        private void initViews(View itemView) {
            contentView = (ReplysView) itemView.findViewById(R.id.replys);
            sendingView = (ProgressBar) itemView.findViewById(R.id.sending);
            resendView = (ImageView) itemView.findViewById(R.id.re_send);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A reply without a user cannot be answered (the listeners and the reply
                    // request need its author), so the tap does nothing then.
                    if (listener != null && reply.getUser() != null) {
                        // A user id of 0 means no login, so the self-reply check is skipped then.
                        if (UserApi.getUserId() != 0 && reply.getUser().getId() == UserApi.getUserId()) {
                            ToolUtils.showToast(contextRef.get(), "你不能给自己留言回复哦");
                        } else {
                            listener.onReplyClick(reply);
                        }
                    }
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // When the user is not logged in and LoginPanel.requireLogin handles it,
                    // nothing else happens. Otherwise a LogoutDialog, built once per holder,
                    // offers to open LoginActivity. Returning false leaves the press unconsumed.
                    if (!MyApplication.getInstance().isLogin) {
                        //没登录
                        if (contextRef != null) {
                            if (LoginPanel.requireLogin(contextRef.get())) {
                                return false;
                            }
                        }
                        if (logoutDialog == null) {
                            logoutDialog = new LogoutDialog(contextRef.get()).setCancelText("取消").setExitText("登录").setTitle("该操作要登录才能使用哦!")
                                    .setCancelListener(new LogoutDialog.CancelListener() {
                                        @Override
                                        public void leftClick() {
                                            logoutDialog.cancel();
                                        }
                                    }).setConfirmListener(new LogoutDialog.ConfirmListener() {
                                        @Override
                                        public void rightClick() {
                                            Intent intent = new Intent(contextRef.get(), LoginActivity.class);
                                            contextRef.get().startActivity(intent);
                                            logoutDialog.cancel();
                                        }
                                    });
                        }
                        logoutDialog.show();
                        return false;
                    }
                    selectedReply = reply;
                    // The dialog is created once per holder. It is then refreshed through update
                    // for whichever reply the recycled holder now shows.
                    if (actionDialog == null) {
                        actionDialog = new CommentActionDialog(contextRef.get(), comments, comments.getCommentId(),
                                6, reply.getId(), false);
                    }
                    // Listeners are set again on every long press. The delete listener reads
                    // selectedReply rather than this holder's reply field.
                    actionDialog.setReportListener(new CommentActionDialog.OnReportListener() {
                        @Override
                        public void onReport() {
                            if (listener != null) {
                                listener.onReport();
                            }
                        }
                    });
                    actionDialog.update(comments, comments.getCommentId(), 6, reply.getId());
                    actionDialog.setDeleteListener(new CommentActionDialog.OnDeleteListener() {
                        @Override
                        public void onDelete() {
                            if (listener != null) {
                                listener.onReplyDelete(selectedReply);
                            }
                        }
                    });
                    actionDialog.show();
                    // Example: with adapter userId 10, current user 10 and reply author 20, delete
                    // and report are both visible. An author equal to the current user shows
                    // delete, hides report and loads the reply text into the dialog. No match
                    // hides delete and shows report.
                    int userId = UserApi.getUserId();
                    if (FoldableReplyAdapter.this.userId == userId || (reply.getUser() != null && reply.getUser().getId() == userId)) {
                        actionDialog.setDeleteVisible(true);
                        if (reply.getUser() != null && reply.getUser().getId() == userId) {
                            actionDialog.setReportVisible(false);
                            actionDialog.setContent(selectedReply.getContent());
                        } else {
                            actionDialog.setReportVisible(true);
                        }
                    } else {
                        actionDialog.setDeleteVisible(false);
                        actionDialog.setReportVisible(true);
                    }
                    actionDialog.setCopyVisible(true);
                    actionDialog.setInsertPlayVisible(false);
                    // Returning true consumes the long press, so the tap listener does not also
                    // run.
                    return true;
                }
            });
            resendView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // State 1 is set and drawn first, so the progress bar shows before the
                        // listener starts the resend.
                        reply.setState(1);
                        updateState();
                        listener.onReplyResend(reply);
                    }
                }
            });
        }

        private CommentActionDialog actionDialog;


        private Replys reply;

        @Override
        public void bind(int position) {
            this.reply = replys.get(position);
            // Without comments, the ReplysView keeps whatever the recycled holder last showed; the
            // send-state views are still refreshed.
            if (FoldableReplyAdapter.this.comments != null) {
                contentView.setReplyComment(reply, comments);
            }
            updateState();
        }

        protected void updateState() {
            // States 0 and 2 hide both views, 1 shows the progress bar and 3 shows the resend
            // icon. Any other value leaves the visibilities from the previous binding.
            switch (reply.getState()) {
                case 0:
                case 2:
                    sendingView.setVisibility(View.GONE);
                    resendView.setVisibility(View.GONE);
                    break;
                case 1:
                    sendingView.setVisibility(View.VISIBLE);
                    resendView.setVisibility(View.GONE);
                    break;
                case 3:
                    sendingView.setVisibility(View.GONE);
                    resendView.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    public class MoreReplysHolder extends BaseReplyHolder {
        private TextView moreText;

        public MoreReplysHolder(View itemView) {
            super(itemView);
            initViews(itemView);
        }

        private void initViews(View itemView) {
            moreText = (TextView) itemView.findViewById(R.id.replys);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A set CommentClickListener takes the tap over entirely. Only without one
                    // does the footer toggle foldState and rebuild, which grows or shrinks
                    // getItemCount by the hidden replies.
                    if(commentClickListener!=null){
                        commentClickListener.onCommentClick(comments);
                    }else{

                        if (foldState == FoldState.FOLD) {
                            setFoldState(FoldState.EXPANDED);

                        } else {
                            setFoldState(FoldState.FOLD);
                        }
                        notifyDataSetChanged();
                    }
                }
            });
        }

        @Override
        public void bind(int position) {
            // The folded text shows the total reply count, for example 共5条回复> for five replies,
            // not the number hidden.
            if (foldState == FoldState.FOLD) {
                moreText.setText(String.format("共%s条回复>", replys.size()));
            } else {
                moreText.setText("收起评论");
            }
        }
    }

    /**
     * Row actions. onReplyClick does not fire for replies without a user, or for replies written
     * by the current user when that user's id is non-zero.
     */
    public interface OnReplyActionListener {
        void onReplyClick(Replys reply);

        void onReplyResend(Replys reply);

        void onReplyDelete(Replys reply);

        void onReport();
    }
}
