/*
 * Shows a list of users in a RecyclerView in one of two row styles, picked once by the mode passed
 * to the constructor. Mode 1 builds rows with a selection icon whose state comes from two maps
 * keyed by user id: lockedUsers, which wins and disables clicks, and selectedUsers. Any other mode
 * builds search-result rows that also show a popularity line. In both styles a click only hands
 * the row's User to the registered OnUserClickListener. Selection changes come from callers
 * through addSelectedUser, removeSelectedUser or getLockedUsers and appear once the rows are
 * rebound.
 */
package com.dalvotix.client.find.release.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.live.util.HonorPicLoader;
import com.dalvotix.client.loadimage.ImageLoaderManager;
import com.dalvotix.client.model.User;
import com.dalvotix.client.util.ToolUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class UserListAdapter extends RecyclerView.Adapter {
    private Context context;
    private ArrayList<User> users;
    /**
     * Fixed by the constructor: 1 gives selectable rows, any other value gives search-result rows.
     */
    private int mode = 0;


    /**
     * Keyed by user id in insertion order; created only when mode is 1, so it stays null in every
     * other mode.
     */
    private LinkedHashMap<Integer, User> selectedUsers;  // 已经选中的
    /**
     * The adapter never adds to this map itself; callers fill it through the live map returned by
     * getLockedUsers.
     */
    private LinkedHashMap<Integer, User> lockedUsers = new LinkedHashMap<>(); // 锁定的

    /**
     * May be null; each click handler checks it before calling.
     */
    private OnUserClickListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only returns holders built by
        // createItemViewHolder.
        bindItemViewHolder((BaseUserViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public UserListAdapter(Context context, ArrayList<User> users, int mode) {
        this.users = users;
        this.context = context;
        this.mode = mode;
        if (mode == 1) {
            selectedUsers = new LinkedHashMap<>();
        }
    }

    /**
     * Returns the live map, so a caller's changes show after the affected rows are rebound.
     */
    public LinkedHashMap<Integer, User> getLockedUsers() {
        return lockedUsers;
    }

    /**
     * A second user with the same id replaces the first entry instead of adding another. Relies on
     * mode 1, because only then does selectedUsers exist.
     */
    public void addSelectedUser(User user) {
        if (user != null) {
            selectedUsers.put(user.getId(), user);
        }
    }

    public void removeSelectedUser(User user) {
        if (user != null) {
            selectedUsers.remove(user.getId());
        }
    }

    public LinkedHashMap<Integer, User> getSelectedUsers() {
        return selectedUsers;
    }

    public interface OnUserClickListener {
        void onUserClick(User user);
    }

    public void setClickListener(OnUserClickListener listener) {
        this.listener = listener;
    }

    /**
     * Mode 1 inflates item_seach_for_user for UserItemViewHolder; other modes inflate
     * item_search_user for SearchUserViewHolder. viewType plays no part in the choice.
     */
    public BaseUserViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        if (mode == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_seach_for_user, parent, false);
            return new UserListAdapter.UserItemViewHolder(view);
        }
        View view2 = LayoutInflater.from(context).inflate(R.layout.item_search_user, parent, false);
        return new SearchUserViewHolder(view2);

    }

    public void bindItemViewHolder(BaseUserViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of failing.
        if (users == null) {
            return 0;
        } else {
            return users.size();
        }
    }

    /**
     * Gives onBindViewHolder one abstract bind call for both row styles.
     */
    abstract class BaseUserViewHolder extends RecyclerView.ViewHolder {
        public BaseUserViewHolder(View view) {
            super(view);
        }

        public abstract void bind(final int position);
    }

    class UserItemViewHolder extends BaseUserViewHolder {

        private ImageView avatarView;
        private TextView nameView;
        private ImageView vipIcon;
        private ImageView selectedIcon;

        public UserItemViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.user_icon);
            nameView = (TextView) itemView.findViewById(R.id.name);
            vipIcon = (ImageView) itemView.findViewById(R.id.user_v);
            // The selection icon is looked up only in mode 1, so selectedIcon stays null in other
            // modes.
            if (mode == 1) {
                selectedIcon = (ImageView) itemView.findViewById(R.id.new_tag);
            }
        }

        @Override
        public void bind(final int position) {
            // position indexes users directly, so changes to the list must be followed by a notify
            // call before rebinding.
            final User user = users.get(position);
            ImageLoaderManager.getInstance().displayByType(ToolUtils.getPhoto(user.getPhoto(), context), avatarView, 0, true);
            nameView.setText(user.getName());
            if (mode == 1) {
                // Locked is checked first, so a user in both maps shows the locked icon.
                if (lockedUsers.containsKey(user.getId())) { // 锁定的用户
                    selectedIcon.setImageResource(R.drawable.selectoked_icon);
                    // Clearing the listener matters because a recycled holder keeps the listener
                    // from the row it showed before.
                    itemView.setOnClickListener(null);
                } else {
                    if (selectedUsers.containsKey(user.getId())) { // 已选中
                        selectedIcon.setImageResource(R.drawable.selectok_icon);
                    } else { // 未选中
                        selectedIcon.setImageResource(R.drawable.selectno_icon);
                    }
                    // Clicking only reports the user; the icon changes after the caller updates
                    // selectedUsers and the row is bound again.
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (listener != null) {
                                listener.onUserClick(user);
                            }
                        }
                    });
                }
            }
            // The badge is loaded in every mode, after the selection state.
            HonorPicLoader.loadHonorPic(user.getBigv(), vipIcon);
        }
    }

    /**
     * Used for every mode other than 1; each row is clickable and has no selection icon.
     */
    class SearchUserViewHolder extends BaseUserViewHolder {

        private ImageView avatarView;
        private TextView nameView;
        private TextView rqView;
        private ImageView iconView;
        private ImageView vipIcon;

        public SearchUserViewHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_search_user_icon);
            nameView = (TextView) itemView.findViewById(R.id.tv_search_user_name);
            rqView = (TextView) itemView.findViewById(R.id.tv_search_user_rq);
            iconView = (ImageView) itemView.findViewById(R.id.imageView1);
            vipIcon = (ImageView) itemView.findViewById(R.id.user_v);
        }

        @Override
        public void bind(int position) {
            final User user = users.get(position);
            ImageLoaderManager.getInstance().displayByType(ToolUtils.getPhoto(user.getPhoto(), context), avatarView, 0, true);
            nameView.setText(user.getName());
            // Shows the fixed prefix "人气 " followed by ToolUtils.getFormatNumber applied to the
            // user's rq value.
            rqView.setText("人气 " + ToolUtils.getFormatNumber(user.getRq()));
            HonorPicLoader.loadHonorPic(user.getBigv(), vipIcon);
            // A new listener is attached on each bind so that it captures this row's user, not the
            // user from a recycled row.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onUserClick(user);
                    }
                }
            });
        }
    }
}
