/*
 * Shows a comment's replies in a RecyclerView with a folding rule. While folded it shows up to
 * foldLimit replies and a footer row; while expanded it shows all replies and a footer; with
 * foldLimit or fewer replies there is no footer. The constructor's autoFold picks the starting
 * fold state, and no code in the adapter changes it afterwards. Reply rows send taps, resend taps
 * and long presses to a ReplyListener, and long presses are first checked against login. The
 * footer reports its comment through onMoreClick.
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

import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.login.LoginActivity;
import com.dalvotix.client.login.LoginPanel;
import com.dalvotix.client.model.Comments;
import com.dalvotix.client.model.Replys;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.LogoutDialog;
import com.dalvotix.client.widget.ReplysView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 可折叠式的回复布局适配器， 回复数大于n折叠， 否则展开
 */

public class ReplyAdapter extends RecyclerView.Adapter {
    private ArrayList<Replys> replys;
    private Comments comments;
    /**
     * Set by the constructor and read by the row count and the footer text; no code here toggles
     * it.
     */
    private FoldState foldState = FoldState.FOLD;
    /**
     * Fixed at 2, so lists of up to two replies show no footer.
     */
    private int foldLimit = 2;
    /**
     * Read at each toast, dialog or login start, so get returns null once the context has been
     * collected. The inflater is taken only once, at construction.
     */
    private final WeakReference<Context> contextRef;
    private final LayoutInflater inflater;
    private ReplyListener listener;
    /**
     * Assigned on each long press just before it is handed to onReplyDelete.
     */
    private Replys selectedReply;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BaseReplyHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public ReplyAdapter(Context context, ArrayList<Replys> replys, Comments comments, boolean autoFold) {
        contextRef = new WeakReference<>(context);
        inflater = LayoutInflater.from(contextRef.get());
        this.comments = comments;
        // autoFold true starts folded and false starts expanded; the three-argument constructor
        // passes true.
        foldState = autoFold ? FoldState.FOLD : FoldState.EXPANDED;
        setReplys(replys);

    }

    public ReplyAdapter(Context context, ArrayList<Replys> replys, Comments comments) {
        this(context, replys, comments, true);
    }

    public void setComments(Comments comments) {
        this.comments = comments;
    }


    /**
     * Null becomes an empty list so the size checks never fail. A non-null list is kept by
     * reference, and the adapter is notified either way.
     */
    public void setReplys(ArrayList<Replys> replys) {
        if (replys == null) {
            this.replys = new ArrayList<>();
        } else {
            this.replys = replys;
        }
        notifyDataSetChanged();
    }

    public void setListener(ReplyListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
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
        // Must agree with getItemViewType. Four replies give 3 rows folded and 5 expanded; two
        // replies give 2 rows with no footer.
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
                    if (listener != null) {
                        // When the current user id is non-zero and matches the reply's author, a
                        // toast shows instead of a reply. Any other tap is logged with the
                        // author's name and passed to onReplyClick.
                        if (UserApi.getUserId() != 0 && reply.getUser().getId() == UserApi.getUserId()) {
                            ToolUtils.showToast(contextRef.get(), "你不能给自己留言回复哦");
                        } else {
                            KGLog.d("sendReply", "replyView:" + reply.getUser().getName());
                            listener.onReplyClick(reply);
                        }
                    }
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // When the user is not logged in and requireLogin handles it, nothing else
                    // happens. Otherwise a LogoutDialog, made once per holder, offers
                    // LoginActivity. Both paths return false, so the press is not consumed.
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
                    // When logged in, the long press goes straight to onReplyDelete with no dialog
                    // in this class. It returns true even when no listener is set.
                    selectedReply = reply;

                    if (ReplyAdapter.this.listener != null) {
                        listener.onReplyDelete(selectedReply);
                    }

                    return true;
                }
            });
            resendView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // State 1 is drawn before the listener runs, so the progress bar appears
                        // right away.
                        reply.setState(1);
                        updateState();
                        listener.onReplyResend(reply);
                    }
                }
            });
        }


        private Replys reply;

        @Override
        public void bind(int position) {
            this.reply = replys.get(position);
            // Without comments, the text from the previous binding stays; the send-state views are
            // still refreshed.
            if (ReplyAdapter.this.comments != null) {
                contentView.setReplyComment(reply, comments);
            }
            updateState();
        }

        protected void updateState() {
            // States 0 and 2 hide both views, 1 shows the progress bar and 3 shows the resend
            // icon. Other values keep the previous visibilities.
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
                    // Tapping "more" only reports the comment to the listener. Nothing here
                    // changes foldState, so it keeps the state set by the constructor.
                    if (listener != null) {
                        listener.onMoreClick(comments);
                    }
                }
            });
        }

        @Override
        public void bind(int position) {
            // When folded, the footer shows the total count, such as 共4条回复> for four replies; when
            // expanded, it shows 收起评论.
            if (foldState == FoldState.FOLD) {
                moreText.setText(String.format("共%s条回复>", replys.size()));
            } else {
                moreText.setText("收起评论");
            }
        }
    }

    /**
     * Receives every row action. Without a listener, taps, resends and the more row do nothing,
     * while a long press still records selectedReply.
     */
    public interface ReplyListener {
        void onReplyClick(Replys reply);

        void onReplyResend(Replys reply);

        void onReplyDelete(Replys reply);
        void onMoreClick(Comments comment);
    }
}
