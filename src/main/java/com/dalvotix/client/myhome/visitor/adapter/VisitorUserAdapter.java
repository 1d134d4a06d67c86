package com.dalvotix.client.myhome.visitor.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.model.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of users for the visitor's about page, one row a user, showing the user's introduction:
 * the musician intro when there is one, else the memo, else a fixed placeholder.
 */
public class VisitorUserAdapter extends RecyclerView.Adapter<VisitorUserAdapter.UserHolder> {

    private final List<User> users = new ArrayList<>();

    public void clearData() {
        users.clear();
        notifyDataSetChanged();
    }

    /** Appends the given users; the list passed in is copied, not kept. */
    public void addData(List<User> list) {
        if (list != null) {
            users.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public UserHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new UserHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_visitor_work_user_info, parent, false));
    }

    @Override
    public void onBindViewHolder(UserHolder holder, int position) {
        User user = users.get(position);
        User.MusicianSttleInfo styleInfo = user.getMusicianSttleInfo();
        if (styleInfo != null && !TextUtils.isEmpty(styleInfo.getIntro())) {
            holder.infoText.setText(styleInfo.getIntro());
        } else if (!TextUtils.isEmpty(user.getMemo())) {
            holder.infoText.setText(user.getMemo());
        } else {
            holder.infoText.setText("暂无简介~");
        }
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    static class UserHolder extends RecyclerView.ViewHolder {
        final TextView infoText;

        UserHolder(View itemView) {
            super(itemView);
            infoText = (TextView) itemView.findViewById(R.id.infoTv);
        }
    }
}
