/*
 * Shows the replies under one comment in a RecyclerView, folding a list longer than foldThreshold
 * (3) down to its first three rows plus a toggle row. getItemCount and getItemViewType both work
 * from the same inputs (replies.size(), foldThreshold and expandState), so they must stay in step;
 * the toggle row flips expandState and calls notifyDataSetChanged to rebuild the list. Reply rows
 * pass taps, resends, deletes and dialog completion to an OnReplyActionListener. A long press
 * either asks the user to log in or opens an action dialog whose options depend on whether the
 * current user is ownerId or the reply's author.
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
import com.dalvotix.client.dialog.FeedActionDialog;
import com.dalvotix.client.login.LoginActivity;
import com.dalvotix.client.login.LoginPanel;
import com.dalvotix.client.model.Comments;
import com.dalvotix.client.model.Replys;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.ConfirmDialog;
import com.dalvotix.client.widget.ReplysView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ExpandableReplyAdapter extends RecyclerView.Adapter {
  /**
   * A weak reference, so the adapter does not keep the context alive; get() can return null once
   * that context has been collected.
   */
  private final WeakReference<Context> contextRef;
  private final LayoutInflater inflater;
  private Comments comments;
  private ArrayList<Replys> replies;

  private ExpandState expandState = ExpandState.FOLD;
  /**
   * Fixed at 3: up to this many replies show with no toggle row, and more than this are cut to
   * this many while folded.
   */
  private int foldThreshold = 3;
  private int ownerId;
  private OnReplyActionListener replyListener;
  /**
   * Shared by every row, so it holds the reply from the most recent long press; the delete
   * callback reports this one.
   */
  private Replys selectedReply;

  public enum ExpandState {
    EXPANDED, FOLD
  }

  public ExpandableReplyAdapter(Context context, ArrayList<Replys> replies, Comments comments, int ownerId) {
    contextRef = new WeakReference<>(context);
    inflater = LayoutInflater.from(contextRef.get());
    this.comments = comments;
    this.ownerId = ownerId;
    setReplies(replies);
  }

  public void setComments(Comments comments) {
    this.comments = comments;
  }

  /**
   * Keeps the list it is given rather than a copy, and a null list becomes an empty one so the
   * size checks never hit null.
   */
  public void setReplies(ArrayList<Replys> replies) {
    if (replies == null){
      this.replies = new ArrayList<>();
    }else{
      this.replies = replies;
    }
    notifyDataSetChanged();
  }

  public void setReplyListener(OnReplyActionListener replyListener) {
    this.replyListener = replyListener;
  }

  /**
   * Does not refresh the list itself; the caller must call notifyDataSetChanged afterwards, as
   * MoreViewHolder does.
   */
  public void setExpandState(ExpandState expandState) {
    this.expandState = expandState;
  }

  // 0: reply row, 1: expand/collapse row
  @Override public int getItemViewType(int position) {
    // With 3 or fewer replies there is no toggle row, and getItemCount returns exactly
    // replies.size().
    if (replies.size() <= foldThreshold) {
      return position < replies.size() ? 0 : 1;
    }

    if (expandState == ExpandState.EXPANDED) {
      return position < replies.size() ? 0 : 1;
    }

    // Folded with 5 replies: positions 0 to 2 are reply rows and position 3 is the toggle row,
    // matching the count of 4 from getItemCount.
    return position < foldThreshold ? 0 : 1;
  }

  @Override public BaseViewHolder2 onCreateViewHolder(ViewGroup parent, int viewType) {
    return createHolder(parent, viewType);
  }

  public BaseViewHolder2 createHolder(ViewGroup parent, int viewType) {
    BaseViewHolder2 viewHolder = null;
    switch (viewType) {
      case 0:
        viewHolder = new ReplyViewHolder(inflater.inflate(R.layout.item_reply, parent, false));
        break;
      case 1:
        viewHolder = new MoreViewHolder(inflater.inflate(R.layout.item_reply_more, parent, false));
        break;
      default:
        // Only types 0 and 1 are ever returned by getItemViewType; any other value falls back to a
        // reply row.
        viewHolder = new ReplyViewHolder(inflater.inflate(R.layout.item_reply, parent, false));
        break;
    }
    return viewHolder;
  }

  @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindViewHolder((BaseViewHolder2) holder, position);
  }

  public void bindViewHolder(BaseViewHolder2 holder, int position) {
    holder.bind(position);
  }

  @Override public int getItemCount() {
    int itemCount;
    if (replies.size() <= foldThreshold) {
      itemCount = replies.size();
    } else if (expandState == ExpandState.EXPANDED) {
      // The extra item is the toggle row after the last reply; 5 replies expanded give 6 items,
      // with the toggle at position 5.
      itemCount = replies.size() + 1;
    } else {
      itemCount = foldThreshold + 1;
    }
    return itemCount;
  }

  public class ReplyViewHolder extends BaseViewHolder2 {

    private ReplysView replysView;
    private Replys reply;
    private ProgressBar sendingProgress;
    private ImageView resendIcon;
    private FeedActionDialog commentDialog;
    private ConfirmDialog loginDialog;

    public ReplyViewHolder(View itemView) {
      super(itemView);
      bindViews(itemView);
    }

    private void bindViews(View itemView) {
      replysView = (ReplysView) itemView.findViewById(R.id.replys);
      sendingProgress = (ProgressBar) itemView.findViewById(R.id.sending);
      resendIcon = (ImageView) itemView.findViewById(R.id.re_send);

      replysView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          if (replyListener != null) {
            // A user id of 0 counts as not signed in, so signed-out taps always reach the
            // listener; a signed-in user tapping their own reply gets a toast instead.
            if (UserApi.getUserId() != 0 && reply.getUser() != null && reply.getUser().getId() == UserApi.getUserId()) {
              ToolUtils.showToast(contextRef.get(), "你不能给自己留言回复哦");

            } else {
              replyListener.onReplyClick(reply);
            }
          }
        }
      });

      replysView.setOnLongClickListener(new View.OnLongClickListener() {
        @Override public boolean onLongClick(View v) {
            if (!MyApplication.getInstance().isLogin) {
                //没有登录
                boolean redirect = false;
                if (contextRef != null) {
                    // When requireLogin returns true it has already dealt with the login, so no
                    // dialog is shown.
                    redirect = LoginPanel.requireLogin(contextRef.get());
                }
                if (redirect) {
                } else {
                    if (loginDialog == null) {
                        // Built once per holder and reused on later long presses; the right button
                        // opens LoginActivity and then closes the dialog.
                        loginDialog = new ConfirmDialog(contextRef.get()).setLeftText("取消").setRightText("登录").setMessage
                                ("该操作要登录才能使用哦!").setLeftClickListener(
                                new ConfirmDialog.LeftClickListener() {
                                    public void leftClick() {
                                        loginDialog.cancel();
                                    }
                                }).setRightClickListener(new ConfirmDialog.RightClickListener() {
                            @Override public void rightClick() {
                                Intent intent = new Intent(contextRef.get(), LoginActivity.class);
                                contextRef.get().startActivity(intent);
                                loginDialog.cancel();
                            }
                        });
                    }
                    loginDialog.show();
                }
            }else {
                //登录了
                selectedReply = reply;
                // Created once per holder with the first reply's ids, so setData below has to
                // refresh it each time, because the holder is rebound to other replies.
                if (commentDialog == null) {
                    commentDialog = new FeedActionDialog(contextRef.get(),
                            comments, comments.getCommentId(), 6, reply.getId(),false);
                }
                commentDialog.setReportListener(new FeedActionDialog.ReportListener() {
                    @Override
                    public void onSelected() {
                        if (replyListener != null) {
                            replyListener.onDialogDone();
                        }
                    }
                });
                commentDialog.setData(comments, comments.getCommentId(), 6, reply.getId());
                commentDialog.setDeleteListener(new FeedActionDialog.DeleteListener() {
                    @Override
                    public void onSelected() {
                        if (replyListener != null) {
                            replyListener.onReplyDelete(selectedReply);
                        }
                    }
                });
                commentDialog.show();
                int userId = UserApi.getUserId();

                // The delete option shows for the owner given as ownerId and for the reply's
                // author. The author also gets copy but not report. An owner who is not the author
                // keeps report, and everyone else sees report only.
                if (ownerId == userId || (reply.getUser() != null && reply.getUser().getId() ==
                        userId)) {
                    commentDialog.setDeleteVisible(true);
                    if (reply.getUser() != null && reply.getUser().getId() ==
                            userId){
                        commentDialog.setReportVisible(false);
                        commentDialog.setCopyVisible(true);
                        commentDialog.setCopyText(selectedReply.getContent());

                    }else{
                        commentDialog.setReportVisible(true);
                    }

                } else {
                    commentDialog.setDeleteVisible(false);
                    commentDialog.setReportVisible(true);
                }
                commentDialog.setInsertPlayVisible(false);
                return true;

            }
         // Reached only on the not-logged-in path, so that long press is not consumed.
         return false;
        }
      });

      resendIcon.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          if (replyListener != null) {
            // Marks the reply as sending and redraws before calling the listener, so the spinner
            // replaces the resend icon at once.
            reply.setState(1);
            updateSendingState();
            replyListener.onResendClick(reply);
          }
        }
      });
    }

    @Override public void bind(int position) {
      this.reply = replies.get(position);
      // With no comment set, the reply text is left unbound, but the send state below is still
      // refreshed.
      if (comments != null) {
        replysView.setReplyComment(reply, comments);
      }
      updateSendingState();
    }

    // state 1: sending, 3: failed (offers resend)
    protected void updateSendingState() {
      switch (reply.getState()) {
        case 1:
          sendingProgress.setVisibility(View.VISIBLE);
          resendIcon.setVisibility(View.GONE);
          break;
        case 3:
          sendingProgress.setVisibility(View.GONE);
          resendIcon.setVisibility(View.VISIBLE);
          break;
        case 0:
        case 2:
          sendingProgress.setVisibility(View.GONE);
          resendIcon.setVisibility(View.GONE);
          break;
        // Other state values leave both views as they were from the last bind.
        default:
          break;
      }
    }
  }

  public class MoreViewHolder extends BaseViewHolder2 {

    private TextView moreText;

    public MoreViewHolder(View itemView) {
      super(itemView);
      bindViews(itemView);
    }

    private void bindViews(View itemView) {
      moreText = (TextView) itemView.findViewById(R.id.replys);
      itemView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          if (expandState == ExpandState.FOLD) {
            setExpandState(ExpandState.EXPANDED);
          } else {
            setExpandState(ExpandState.FOLD);
          }
          // Flipping the state changes both the item count and the row types, so the whole list is
          // refreshed rather than one item.
          notifyDataSetChanged();
        }
      });
    }

    @Override public void bind(int position) {
      if (expandState == ExpandState.FOLD) {
        // Shows how many replies are hidden; with 5 replies that is 5 - 3 = 2.
        moreText.setText("还有 " + (replies.size() - foldThreshold) + "条评论>");
      } else {
        moreText.setText("收起评论");
      }
    }
  }

  /**
   * A shared base class so both row types can be created and bound through the same bind(position)
   * call.
   */
  public abstract class BaseViewHolder2 extends RecyclerView.ViewHolder {

    public BaseViewHolder2(View itemView) {
      super(itemView);
    }

    public abstract void bind(int position);
  }

  public interface OnReplyActionListener {
    void onReplyClick(Replys reply);

    void onResendClick(Replys reply);

    void onReplyDelete(Replys reply);

    void onDialogDone();
  }
}
