/*
 * Each row is a VH that pairs a CommentViewHolder for the message with a nested RecyclerView and
 * its own FoldableReplyAdapter for the replies; both are built once per holder and refilled on
 * each bind. Every tap goes through the holder's current comment, set in bind, so a recycled
 * holder always acts on the message it now shows. The ActionListener is read at tap time, and taps
 * are dropped while it is null. Resend taps set the item's state to 1 before passing it on.
 */
package com.dalvotix.client.myhome.message.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.BasePathAdapter;
import com.dalvotix.client.R;
import com.dalvotix.client.model.Comments;
import com.dalvotix.client.model.Replys;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.reply.CommentViewHolder;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.widget.BottomSpaceDecoration;

import java.util.ArrayList;

/**
 * The messages of the user's own message board, one row a message with its replies under it. A
 * tap on a message or a reply asks to reply to it, a long press asks to delete it, and the resend
 * button of one that failed to send asks to send it again; the ActionListener hears each of these.
 */
public class MessageAdapter extends BasePathAdapter<MessageAdapter.VH> {

    public interface ActionListener {
        void onReply(Comments comment);

        void onDelete(Comments comment);

        void onResend(Comments comment);

        void onReply(Replys reply);

        void onDelete(Replys reply);

        void onResend(Replys reply);
    }

    private final Context context;
    private final LayoutInflater inflater;
    private ArrayList<Comments> comments;
    private ActionListener actionListener;

    public MessageAdapter(Context context, ArrayList<Comments> comments) {
        // The base adapter gets no path info.
        super((PathInfo) null);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // Uses setData so a null list becomes empty; nothing is attached yet, so no notify is
        // needed here.
        setData(comments);
    }

    @Override
    public Context getContext() {
        return context;
    }

    /** Keeps the given list itself (null counts as empty); the caller notifies. */
    public void setData(ArrayList<Comments> comments) {
        this.comments = comments == null ? new ArrayList<Comments>() : comments;
    }

    public void setActionListener(ActionListener actionListener) {
        // The listener is looked up on every tap rather than stored in the holders, so it can be
        // set or replaced after rows exist.
        this.actionListener = actionListener;
    }

    /** Redraws the row of the message with this id, e.g. when a reply to it was sent or failed. */
    public void refreshReplyState(String commentId) {
        // Does not stop at the first match: every row whose message has this id is redrawn; a null
        // commentId matches none, since equals(null) is false.
        for (int i = 0; i < comments.size(); i++) {
            if (comments.get(i).getId() != null && comments.get(i).getId().equals(commentId)) {
                notifyItemChanged(i);
            }
        }
    }

    @Override
    public int getItemCount() {
        // One row per message; replies add no rows because they live in each row's nested list.
        return comments.size();
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VH(inflater.inflate(R.layout.item_my_message, parent, false));
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        holder.bind(comments.get(position));
    }

    class VH extends RecyclerView.ViewHolder {
        /**
         * The message last bound to this holder; the listeners below read it when tapped, not when
         * created.
         */
        private Comments comment;
        private final CommentViewHolder commentHolder;
        private final RecyclerView replyList;
        private final FoldableReplyAdapter replyAdapter;

        VH(View itemView) {
            super(itemView);
            commentHolder = new CommentViewHolder(itemView, MessageAdapter.this);
            commentHolder.setActionListener(new CommentViewHolder.CommentActionListener() {
                @Override
                public void onLikeClick(View view) {
                    // A tap on the like control is treated as a tap on the row, so it asks to
                    // reply.
                    onItemClick(view);
                }

                @Override
                public void onAvatarClick(View view) {
                }

                @Override
                public void onResendClick(View view) {
                    if (actionListener != null) {
                        // The state is changed before the listener runs, so the listener already
                        // sees it; with no listener the state stays as it was.
                        comment.setState(1);
                        actionListener.onResend(comment);
                    }
                }

                @Override
                public void onItemLongClick(View view) {
                    if (actionListener != null) {
                        actionListener.onDelete(comment);
                    }
                }

                @Override
                public void onItemClick(View view) {
                    if (actionListener != null) {
                        actionListener.onReply(comment);
                    }
                }
            });
            replyList = (RecyclerView) itemView.findViewById(R.id.rv_reply);
            // Leaves a 6 dp gap under each reply, converted to pixels for this context's screen
            // density.
            replyList.addItemDecoration(new BottomSpaceDecoration(DisplayUtil.dip2px(context, 6)));
            replyList.setLayoutManager(new LinearLayoutManager(context));
            // One reply adapter per holder, reused across binds; only the signed-in user's id is
            // passed at creation.
            replyAdapter = new FoldableReplyAdapter(context, null, null, UserApi.getUserId());
            replyList.setAdapter(replyAdapter);
            replyAdapter.setListener(new FoldableReplyAdapter.OnReplyActionListener() {
                @Override
                public void onReplyClick(Replys reply) {
                    if (actionListener != null) {
                        actionListener.onReply(reply);
                    }
                }

                @Override
                public void onReplyResend(Replys reply) {
                    if (actionListener != null) {
                        // As for messages, the reply's state is set to 1 before it is passed on.
                        reply.setState(1);
                        actionListener.onResend(reply);
                    }
                }

                @Override
                public void onReplyDelete(Replys reply) {
                    if (actionListener != null) {
                        actionListener.onDelete(reply);
                    }
                }

                @Override
                public void onReport() {
                }
            });
        }

        void bind(Comments comment) {
            this.comment = comment;
            commentHolder.showComment(comment);
            // The parent message is handed to the reply adapter on every bind, even when it has no
            // replies.
            replyAdapter.setComments(comment);
            // A null or empty reply list hides the nested list; otherwise the replies are set and
            // the whole nested list is redrawn.
            if (comment.getReplys() != null && comment.getReplys().size() > 0) {
                replyList.setVisibility(View.VISIBLE);
                replyAdapter.setReplys(comment.getReplys());
                replyAdapter.notifyDataSetChanged();
            } else {
                replyList.setVisibility(View.GONE);
            }
        }
    }
}
