/*
 * Shows the replies under one comment as a RecyclerView list, with a footer row that switches
 * between a collapsed view of at most two replies and the full list. setData supplies the reply
 * list and the parent Comments, and it must run before setShowAll or any binding, because both
 * read comments. Reply rows post CommentEvent2 objects on the default EventBus for taps, long
 * presses and taps on the error icon. The footer toggles expansion through setShowAll, which
 * copies the flag into the Comments object and redraws the whole list, unless the
 * CommentClickListener takes the tap first.
 */
package com.dalvotix.client.musicbox.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.R;
import com.dalvotix.client.model.Comments;
import com.dalvotix.client.model.Replys;
import com.dalvotix.client.musicbox.event.CommentEvent2;
import com.dalvotix.client.widget.ReplysView;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;

public class CommentAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Replies in display order; every row before the footer maps straight to an index in this
     * list.
     */
    private ArrayList<Replys> replys;
    private Comments comments;
    /**
     * When false, at most two replies are shown; when true, every reply is shown plus the footer.
     */
    private boolean showAll = false;
    private CommentClickListener listener;

    public CommentAdapter2() {
        replys = new ArrayList<>();
    }

    public void setShowAll(boolean showAll) {
        this.showAll = showAll;
        // The flag is also stored on the Comments model, so comments must already be set by
        // setData or this throws.
        comments.setShowAll(showAll);
        notifyDataSetChanged();
    }

    /**
     * Does not call notifyDataSetChanged, so the RecyclerView shows the new data only after a
     * later notify.
     */
    public void setData(ArrayList<Replys> replys, Comments comments) {
        this.replys = replys;
        this.comments = comments;
    }

    public void setListener(CommentClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 is a reply row; any other type, which is 2 from getItemViewType, gets the
        // show/hide footer.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_djsong_comment, parent, false);
            return new ReplysHolder(view);
        }

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_djsong_comment_show_hide, parent, false);
        return new ShowMoreHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ReplysHolder) {
            ((ReplysHolder) holder).bind(replys.get(position));
        } else if (holder instanceof ShowMoreHolder) {
            ((ShowMoreHolder) holder).bindExpanded(showAll);
        }
    }

    @Override
    public int getItemCount() {
        // With five replies, collapsed gives 3 rows (replies 0 and 1, footer at 2) and expanded
        // gives 6 rows (replies 0–4, footer at 5). With two or fewer replies, collapsed has no
        // footer, but expanded still adds one.
        if (showAll) {
            return replys.size() + 1;
        } else if (replys.size() > 2) {
            return 3;
        } else {
            return replys.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The footer type is used when expanded or when there are more than two replies, and then
        // always on the last row.
        if ((showAll || replys.size() > 2) && position == getItemCount() - 1) {
            return 2;
        }
        return 1;
    }

    public class ReplysHolder extends RecyclerView.ViewHolder {

        private ReplysView replysView;
        private ImageView stateIcon;

        public ReplysHolder(View itemView) {
            super(itemView);
            replysView = (ReplysView) itemView.findViewById(R.id.msg);
            stateIcon = (ImageView) itemView.findViewById(R.id.anew);
        }

        /**
         * The state code picks the status icon: 0 and 2 hide it, 1 shows a loading icon with no
         * tap action, and 3 shows an error icon whose tap posts event type 106 with this reply.
         * Other codes leave the icon as it was.
         */
        public void bind(final Replys replys) {
            replysView.setReplyComment(replys, comments);
            switch (replys.getState()) {
                case 0:
                case 2:
                    stateIcon.setVisibility(View.GONE);
                    break;
                case 3:
                    if (replys != null) {
                        // A state-3 reply has its id set to "-1" while binding, before its error
                        // icon can post it.
                        replys.setId("-1");
                    }
                    stateIcon.setVisibility(View.VISIBLE);
                    stateIcon.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.massage_icon_error));
                    stateIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CommentEvent2 event = new CommentEvent2();
                            event.setEventType(106);
                            event.setReplys(replys);
                            EventBus.getDefault().post(event);
                        }
                    });
                    break;
                case 1:
                    stateIcon.setVisibility(View.VISIBLE);
                    stateIcon.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.massage_icon_loading));
                    stateIcon.setOnClickListener(null);
                    break;
                default:
                    break;
            }

            // The reply is kept on the view tag and read back inside the listeners, so each posted
            // event carries the reply this recycled view was last bound to.
            itemView.setTag(R.id.djsong_comment_item_replys, replys);

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    KGLog.d("二级长按事件");
                    CommentEvent2 event = new CommentEvent2();
                    // The long press posts type 105 with the parent comment and the reply, and
                    // returns true to consume the long click.
                    event.setEventType(105);
                    event.setComments(comments);
                    event.setReplys((Replys) v.getTag(R.id.djsong_comment_item_replys));
                    EventBus.getDefault().post(event);
                    return true;
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    KGLog.d("二级评论点击事件....");
                    CommentEvent2 event = new CommentEvent2();
                    // A plain tap posts type 103 with the same comment and reply payload.
                    event.setEventType(103);
                    event.setComments(comments);
                    event.setReplys((Replys) v.getTag(R.id.djsong_comment_item_replys));
                    EventBus.getDefault().post(event);
                }
            });
        }
    }

    public class ShowMoreHolder extends RecyclerView.ViewHolder {

        /**
         * Copy of the adapter's showAll from the last bind; the tap handler inverts it to expand
         * or collapse.
         */
        private boolean expanded = false;
        private TextView countView;

        public ShowMoreHolder(View itemView) {
            super(itemView);
            countView = (TextView) itemView.findViewById(R.id.msg);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A listener that returns true consumes the tap and leaves the expansion state
                    // unchanged.
                    if (listener != null && listener.onCommentClick(comments)) {
                        return;
                    }
                    setShowAll(!expanded);
                }
            });
        }

        public void bindExpanded(boolean expanded) {
            this.expanded = expanded;
            // Uses newRepliesCount when it is 0 or more; -1 or lower falls back to the number of
            // loaded replies. For example, -1 with 4 loaded replies shows 4.
            int newComments = (comments.getNewRepliesCount() > -1 ? comments.getNewRepliesCount() : replys.size());
            countView.setText(String.format("共%s条回复>", newComments));
        }
    }

    /**
     * Lets the owner intercept footer taps; returning true skips the default expand/collapse
     * toggle.
     */
    public interface CommentClickListener {
        boolean onCommentClick(Comments comments);
    }
}
