/*
 * Lays out the letter list as the letters first and then, when a push entity is set, one extra row
 * at index letters.size(). getItemViewType chooses between the two holders by position alone, and
 * both inflate the same row layout but fill its views from different sources. Taps on letters
 * leave the adapter as EventBus events from the static postClick, so whoever listens on the
 * default bus decides what happens. A tap on the push row is handled here: it marks the entity
 * read and redraws only that row. Both setters call notifyDataSetChanged themselves.
 */
package com.dalvotix.client.myhome.message.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.BasePathAdapter;
import com.zaltatro.framework.component.utils.DateUtil;
import com.dalvotix.client.R;
import com.dalvotix.client.adapter.BaseViewHolder;
import com.dalvotix.client.message.MessageInfo;
import com.dalvotix.client.myhome.message.event.LetterClickEvent;
import com.dalvotix.client.push.entity.MusicianWorkPushEntity;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;

/**
 * Private letters of the letter tab, one row a conversation, in the order of the list it is given
 * (the fragment's own list, so rows follow that list's positions). A tap posts a LetterClickEvent
 * with action 101 (open) and a long press one with action 102 (delete); the position is the
 * letter's index in the list. The latest musician-work push, when set, is one more row after the
 * letters; tapping it marks it read.
 */
public class MyLetterAdapter extends BasePathAdapter<BaseViewHolder> {

    /**
     * View type of a row at a position below letters.size().
     */
    private static final int TYPE_LETTER = 0;
    /**
     * View type of the single trailing row shown while pushEntity is non-null.
     */
    private static final int TYPE_PUSH = 1;

    private Context context;
    private LayoutInflater inflater;
    /**
     * Starts empty so getItemCount works before setLetters is called.
     */
    private ArrayList<MessageInfo> letters = new ArrayList<>();
    /**
     * Null means there is no trailing push row.
     */
    private MusicianWorkPushEntity pushEntity;

    public MyLetterAdapter(Context context, PathInfo pathInfo) {
        super(pathInfo);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public Context getContext() {
        return context;
    }

    public void setLetters(ArrayList<MessageInfo> letters) {
        // A null list becomes empty; a non-null list is kept as given, so later changes to it show
        // up after a notify.
        this.letters = letters == null ? new ArrayList<MessageInfo>() : letters;
        notifyDataSetChanged();
    }

    public void setPushEntity(MusicianWorkPushEntity pushEntity) {
        this.pushEntity = pushEntity;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 letters and a push set, positions 0 to 2 are letters and position 3 is the push
        // row; getItemCount never reaches 3 without a push.
        return position < letters.size() ? TYPE_LETTER : TYPE_PUSH;
    }

    @Override
    public int getItemCount() {
        // For example, 3 letters plus a push give 4 rows; 3 letters alone give 3.
        return letters.size() + (pushEntity != null ? 1 : 0);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_message_instation, parent, false);
        // Both row kinds share one layout; only the holder class differs.
        return viewType == TYPE_PUSH ? new PushHolder(view) : new LetterHolder(view);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Each holder type fills the row from its own source, either letters or pushEntity.
        holder.bindData(position);
    }

    /**
     * Static, so it reads no adapter state; the event carries only the action code and the
     * letter's index in the list.
     */
    private static void postClick(int action, int position) {
        LetterClickEvent event = new LetterClickEvent();
        event.setAction(action);
        event.setPosition(position);
        EventBus.getDefault().post(event);
    }

    private class LetterHolder extends BaseViewHolder {
        private FrescoDraweeView avatarView;
        private TextView descView;
        private TextView timeView;
        private TextView userNameView;
        private ImageView unreadView;

        LetterHolder(View itemView) {
            super(itemView, MyLetterAdapter.this);
            avatarView = (FrescoDraweeView) itemView.findViewById(R.id.iv_head);
            descView = (TextView) itemView.findViewById(R.id.message_desc);
            userNameView = (TextView) itemView.findViewById(R.id.userName);
            timeView = (TextView) itemView.findViewById(R.id.time);
            unreadView = (ImageView) itemView.findViewById(R.id.iv_isread);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is -1 while the row has no settled position, and the
                    // upper bound drops taps on a row whose letter is no longer in the list.
                    if (getAdapterPosition() >= 0 && getAdapterPosition() < letters.size()) {
                        postClick(101, getAdapterPosition());
                    }
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (getAdapterPosition() >= 0 && getAdapterPosition() < letters.size()) {
                        // Returning true consumes the long press so no click follows; false lets
                        // it pass on.
                        postClick(102, getAdapterPosition());
                        return true;
                    }
                    return false;
                }
            });
        }

        @Override
        public void bindData(int position) {
            // Only letter rows reach this holder, so position is a valid index into letters.
            MessageInfo message = letters.get(position);
            // Without a relation user, the name and avatar are not set in this bind.
            if (message.getRelationUser() != null) {
                userNameView.setText(message.getRelationUser().getNickname());
                avatarView.setImageURI(message.getRelationUser().getPic());
            }
            // The update time is in seconds.
            timeView.setText(DateUtil.twoDateDistance(context, message.getUpdateTime() * 1000L,
                    System.currentTimeMillis()));
            // Content is rendered as HTML; empty or null content shows an empty text.
            descView.setText(TextUtils.isEmpty(message.getContent()) ? "" : Html.fromHtml(message.getContent()));
            // "0" or nothing is read; any other value is the unread message id.
            unreadView.setVisibility(TextUtils.isEmpty(message.getRead()) || "0".equals(message.getRead())
                    ? View.GONE : View.VISIBLE);
        }
    }

    private class PushHolder extends BaseViewHolder {
        private FrescoDraweeView avatarView;
        private TextView descView;
        private TextView timeView;
        private TextView userNameView;
        private ImageView unreadView;

        PushHolder(View itemView) {
            super(itemView, MyLetterAdapter.this);
            avatarView = (FrescoDraweeView) itemView.findViewById(R.id.iv_head);
            descView = (TextView) itemView.findViewById(R.id.message_desc);
            userNameView = (TextView) itemView.findViewById(R.id.userName);
            timeView = (TextView) itemView.findViewById(R.id.time);
            unreadView = (ImageView) itemView.findViewById(R.id.iv_isread);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pushEntity != null) {
                        // Marks the entity itself as read; the push row always sits at index
                        // letters.size(), so only that row is redrawn.
                        pushEntity.setRead(true);
                        notifyItemChanged(letters.size());
                    }
                }
            });
        }

        @Override
        public void bindData(int position) {
            // Guards against a bind that arrives after the push was cleared.
            if (pushEntity == null) {
                return;
            }
            userNameView.setText(pushEntity.getTitle());
            descView.setText(pushEntity.getContent());
            // Push rows show no time.
            timeView.setText("");
            // The icon is set only when both data and its list are present.
            if (pushEntity.getData() != null && pushEntity.getData().getList() != null) {
                avatarView.setImageURI(pushEntity.getData().getList().getIcon());
            }
            // Shows the unread mark until the push row is tapped.
            unreadView.setVisibility(pushEntity.isRead() ? View.GONE : View.VISIBLE);
        }
    }
}
