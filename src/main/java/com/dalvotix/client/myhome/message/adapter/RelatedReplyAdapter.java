/*
 * Shows every reply of a Related item as a plain list of reply rows, with no folding. The item
 * count is simply replies.size(). Taps pass to an OnReplyClickListener unless the reply is the
 * signed-in user's own, and long presses pass on only for the user's own replies.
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

public class RelatedReplyAdapter extends RecyclerView.Adapter {
  private final WeakReference<Context> contextRef;
  private final LayoutInflater inflater;
  private Related related;
  private ArrayList<Replys> replies;

  private ExpandState expandState = ExpandState.FOLD;
  private int foldThreshold = 3;
  private OnReplyClickListener replyListener;

  public enum ExpandState {
    EXPANDED, FOLD
  }

  public RelatedReplyAdapter(Context context, ArrayList<Replys> replies, Related related) {
    contextRef = new WeakReference<>(context);
    inflater = LayoutInflater.from(contextRef.get());
    setRelated(related);
    setReplies(replies);
  }

  public void setRelated(Related related) {
    this.related = related;
  }

  public void setReplies(ArrayList<Replys> replies) {
      // A null list becomes an empty one, so getItemCount and bind never see null.
      if (replies == null){
          this.replies = new ArrayList<>();
      }else{
          // ArrayList.equals compares element by element, so an equal list skips the refresh.
          // Passing back the same list object after changing it in place also counts as equal, so
          // no refresh happens then either.
          if (this.replies != null && this.replies.equals(replies)){
           return;
      }else {
          this.replies = replies;
      }
      }
    notifyDataSetChanged();
  }

  public void setReplyListener(OnReplyClickListener replyListener) {
    this.replyListener = replyListener;
  }

  @Override public BaseViewHolder2 onCreateViewHolder(ViewGroup parent, int viewType) {
    return createHolder(parent, viewType);
  }

  public BaseViewHolder2 createHolder(ViewGroup parent, int viewType) {
    BaseViewHolder2 viewHolder = null;
    // Every position uses the same reply row layout, whatever viewType is.
    viewHolder = new ReplyViewHolder(inflater.inflate(R.layout.item_reply, parent, false));
    return viewHolder;
  }

  @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindViewHolder((BaseViewHolder2) holder, position);
  }

  public void bindViewHolder(BaseViewHolder2 holder, int position) {
    holder.bind(position);
  }

  @Override public int getItemCount() {
    return replies.size();
  }

  public class ReplyViewHolder extends BaseViewHolder2 {

    private ReplysView replysView;
    private Replys reply;

    public ReplyViewHolder(View itemView) {
      super(itemView);
      bindViews(itemView);
    }

    private void bindViews(View itemView) {
      replysView = (ReplysView) itemView.findViewById(R.id.replys);
      replysView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          // A user id of 0 counts as signed out, so every tap is forwarded; a signed-in user's
          // taps reach the listener only for replies written by someone else.
          if (replyListener != null && (UserApi.getUserId() == 0 || reply.getUser().getId() !=
              UserApi.getUserId())) {
            replyListener.onReplyClick(reply);
          }
        }
      });

      replysView.setOnLongClickListener(new View.OnLongClickListener() {
        @Override public boolean onLongClick(View v) {
          // Only the author's own replies are passed to onReplyLongClick.
          if (reply.getUser().getId() == UserApi.getUserId()) {
            if (replyListener != null) {
              replyListener.onReplyLongClick(reply);
            }
          }
          // Always returns true, so the long press is consumed even when nothing was passed to the
          // listener.
          return true;
        }
      });
    }

    @Override public void bind(int position) {
      this.reply = replies.get(position);
      // With no Related set, the row keeps whatever it showed before; only the reply reference is
      // updated for the click handlers.
      if (related != null) {
        replysView.setRelatedReply(reply, related);
      }
    }
  }

  public abstract class BaseViewHolder2 extends RecyclerView.ViewHolder {

    public BaseViewHolder2(View itemView) {
      super(itemView);
    }

    public abstract void bind(int position);
  }

  public interface OnReplyClickListener {
    void onReplyClick(Replys reply);
    void onReplyLongClick(Replys reply);
  }
}
