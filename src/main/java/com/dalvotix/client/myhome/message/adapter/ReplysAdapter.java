/*
 * Shows a list of nested replies in a RecyclerView, one ReplysView per row, each drawn against the
 * item being replied to (related). The adapter holds both the reply list and related; setReplys
 * swaps the list and refreshes. Each ReplyHolder reads its row from that list when bound and
 * forwards clicks and long presses to an OnReplyActionListener, filtered by whether the signed-in
 * user wrote the reply. A row's view is only updated when related is non-null.
 */
package com.dalvotix.client.myhome.message.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalvotix.client.R;
import com.dalvotix.client.model.Related;
import com.dalvotix.client.model.Replys;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.widget.ReplysView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ReplysAdapter extends RecyclerView.Adapter {
    private final WeakReference<Context> contextRef;
    private final LayoutInflater inflater;
    private OnReplyActionListener listener;

    // 回复的被回复
    private Related related;

    // 嵌套回复
    private ArrayList<Replys> replys;

    public enum ExpandState { EXPANDED, FOLD }
    private ExpandState state = ExpandState.FOLD;
    private int foldLimit = 3;

    public interface OnReplyActionListener {
        void onReplyClick(Replys reply);

        void onReplyLongClick(Replys reply);
    }

    /**
     * The inflater is taken from the context right away, so the context must still be reachable at
     * construction. setRelated runs before setReplys, so related is already in place when
     * setReplys triggers the first refresh.
     */
    public ReplysAdapter(Context context, ArrayList<Replys> replys, Related related) {
        this.contextRef = new WeakReference<>(context);
        this.inflater = LayoutInflater.from(contextRef.get());
        setRelated(related);
        setReplys(replys);
    }

    public void setRelated(Related related) {
        this.related = related;
    }

    /**
     * A null list becomes an empty one, so getItemCount never sees null. A different list equal
     * element by element to the current one skips the refresh. The list is held by reference, not copied.
     */
    public void setReplys(ArrayList<Replys> replys) {
        if (null == replys) {
            this.replys = new ArrayList<>();
        } else {
            // Only a different list object with equal elements is skipped. Passing the same
            // instance again still refreshes, because in-place changes to the held list would
            // otherwise go unseen.
            if (this.replys != null && this.replys != replys && this.replys.equals(replys)) {
                return;
            }
            this.replys = replys;
        }
        notifyDataSetChanged();
    }

    public void setListener(OnReplyActionListener listener) {
        this.listener = listener;
    }

    @Override
    public BaseReplyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createReplyHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindReplyHolder((BaseReplyHolder) holder, position);
    }

    /**
     * viewType is ignored, so every row inflates item_reply.
     */
    public BaseReplyHolder createReplyHolder(ViewGroup parent, int viewType) {
        return new ReplyHolder(inflater.inflate(R.layout.item_reply, parent, false));
    }

    public void bindReplyHolder(BaseReplyHolder holder, final int position) {
        holder.bindData(position);
    }

    @Override
    public int getItemCount() {
        return replys.size();
    }

    public abstract class BaseReplyHolder extends RecyclerView.ViewHolder {
        public BaseReplyHolder(View itemView) {
            super(itemView);
        }

        public abstract void bindData(int position);
    }

    /**
     * The click listeners are attached once per holder and read the reply field, so they act on
     * whichever row was bound last.
     */
    public class ReplyHolder extends BaseReplyHolder {

        // 正在处理的数据
        private Replys reply;

        private ReplysView repliesView;

        public ReplyHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        private void bindViews(View itemView) {
            repliesView = (ReplysView) itemView.findViewById(R.id.replys);
            repliesView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on a reply whose author id matches a non-zero current user id is
                    // dropped. When the user id is 0, the author check is skipped and every tap
                    // reaches the listener.
                    if (null != listener) {
                        if (UserApi.getUserId() != 0 && reply.getUser().getId() == UserApi.getUserId()) {
                            return;
                        }
                        listener.onReplyClick(reply);
                    }
                }
            });
            repliesView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Long presses reach the listener only for replies whose author id equals the
                    // current user id, the reverse of the click rule. Returning true in every
                    // branch consumes the press, so no click follows it.
                    if (reply.getUser().getId() != UserApi.getUserId()) {
                        return true;
                    }
                    if (null != listener) {
                        listener.onReplyLongClick(reply);
                    }
                    return true;
                }
            });
        }

        @Override
        public void bindData(int position) {
            // The reply is stored before drawing so the handlers above act on this row.
            reply = replys.get(position);
            if(related != null) {
                repliesView.setRelatedReply(reply, related);
            }
        }
    }

}
