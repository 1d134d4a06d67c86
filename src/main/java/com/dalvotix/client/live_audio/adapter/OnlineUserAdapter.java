/*
 * Binds a room's online users to rows inflated from the same adapter_gift_rank layout, with its
 * jd_tv field holding a state label built from the admin flag and talkLimit. setBanChatState edits
 * a row's ban flag in the held list and redraws that row. Taps reach callers through
 * OnItemClickListener.
 */
package com.dalvotix.client.live_audio.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.live_audio.entity.OnLineUserEntity;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.util.List;

/**
 * Rows of a room's online audience: avatar, nickname, and whether the user is an admin or banned
 * from chatting. A tap on a row goes to the item click listener with its position.
 */
public class OnlineUserAdapter extends RecyclerView.Adapter<OnlineUserAdapter.UserHolder> {

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    private final List<OnLineUserEntity> dataList;
    /**
     * May be null; taps are then ignored.
     */
    private OnItemClickListener onItemClickListener;

    public OnlineUserAdapter(List<OnLineUserEntity> dataList) {
        this.dataList = dataList;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * Returns the held list itself, so a caller's edits change what the adapter shows once it is
     * notified.
     */
    public List<OnLineUserEntity> getDataList() {
        return dataList;
    }

    /** Sets the row's chat-ban flag ("1" banned, "0" not) and redraws it. */
    public void setBanChatState(int position, String state) {
        // An out-of-range position is ignored instead of throwing.
        if (position < 0 || position >= dataList.size()) {
            return;
        }
        dataList.get(position).setTalkLimit(state);
        notifyItemChanged(position);
    }

    @Override
    public UserHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new UserHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_gift_rank, parent, false));
    }

    @Override
    public void onBindViewHolder(final UserHolder holder, int position) {
        OnLineUserEntity user = dataList.get(position);
        holder.photoView.setImageURI(user.getUserlogo());
        holder.nameText.setText(user.getNickname());
        // Admin 1 with talkLimit "1" shows both labels separated by a space. talkLimit "1" alone
        // shows only the ban label, and neither shows an empty text.
        String state = user.getAdmin() == 1 ? "管理员" : "";
        if (TextUtils.equals("1", user.getTalkLimit())) {
            state = TextUtils.isEmpty(state) ? "禁言" : state + " 禁言";
        }
        holder.stateText.setText(state);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // getAdapterPosition is read at tap time, so it stays correct after rows move;
                    // it can be NO_POSITION (-1) while a change is pending.
                    onItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return dataList == null ? 0 : dataList.size();
    }

    static class UserHolder extends RecyclerView.ViewHolder {
        final FrescoDraweeView photoView;
        final TextView nameText;
        final TextView stateText;

        UserHolder(View itemView) {
            super(itemView);
            photoView = (FrescoDraweeView) itemView.findViewById(R.id.photo);
            nameText = (TextView) itemView.findViewById(R.id.name_tv);
            stateText = (TextView) itemView.findViewById(R.id.jd_tv);
        }
    }
}
