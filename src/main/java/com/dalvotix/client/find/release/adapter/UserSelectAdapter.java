/*
 * Backs the list used to pick users, with a selection icon on each row that follows two maps keyed
 * by user id. Locked users show a locked icon and cannot be clicked. Selected users toggle through
 * one shared click listener, which reads the User from the view's tag, blocks names with illegal
 * characters, applies a cap of 10 and posts a UserRankHolder event on each change. Both maps and
 * the preselected count are also fed by EventBus events that arrive on the main thread. Because
 * the constructor registers the adapter with the bus, unregisterFromBus must be called when the
 * list is no longer used.
 */
package com.dalvotix.client.find.release.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.find.release.event.UserListHolder;
import com.dalvotix.client.find.release.event.UserPage;
import com.dalvotix.client.find.release.event.UserRankHolder;
import com.dalvotix.client.find.release.util.AtUserNameChecker;
import com.dalvotix.client.live.util.HonorPicLoader;
import com.dalvotix.client.model.User;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.ypy.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * @Description: <@用户选择列表RecyclerView的适配器>
 */
public class UserSelectAdapter extends RecyclerView.Adapter {

    /**
     * Holds the activity weakly so the adapter does not keep it alive; the inflater is taken from
     * it once, in the constructor.
     */
    private WeakReference<Activity> activityRef;
    private LayoutInflater inflater;
    private ArrayList<User> users;

    /**
     * Set only by UserPage events and counted against the limit of 10 selections.
     */
    private int preselectedCount = 0;

    private LinkedHashMap<Integer, User> selectedUsers = new LinkedHashMap<>();  // 已经选中的
    private LinkedHashMap<Integer, User> lockedUsers = new LinkedHashMap<>(); // 锁定的

    public UserSelectAdapter(Activity activity, ArrayList<User> users) {
        this.activityRef = new WeakReference<>(activity);
        this.users = users;
        this.inflater = LayoutInflater.from(activityRef.get());
        // From here EventBus keeps a reference to the adapter and delivers UserPage and
        // UserListHolder events until unregisterFromBus runs.
        EventBus.getDefault().register(this);
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The user comes from the tag set in bind; a view without a tag is ignored.
            User user = (User) v.getTag();
            if (user == null) return;
            // 如果是正则名称
            if (AtUserNameChecker.containsIllegalChars(user.getName())) {
                ToolUtils.showToast(MyApplication.getContext(),
                        MyApplication.getContext().getResources().getString(R.string.choose_at_user_regular_tips));
                return;
            }
            // Removal posts a UserRankHolder with 1 and addition posts one with 2, after the map
            // has changed.
            if (selectedUsers.containsKey(user.getId())) {
                removeSelectedUser(user);
                EventBus.getDefault().post(new UserRankHolder(user, 1));
            } else {
                // The cap counts preselectedCount plus locked users. For example, 4 preselected
                // plus 6 locked gives 10, which blocks every new selection while removals still go
                // through.
                if (preselectedCount + lockedUsers.size() >= 10) { // 超出可选人数上限
                    String tip = String.format(MyApplication.getContext().getResources().
                            getString(R.string.max_choose_user_tips), String.valueOf(10));
                    ToolUtils.showToast(MyApplication.getContext(), tip);
                    return;
                }
                // Removes every space from the name before storing the user, for example "A B"
                // becomes "AB". This changes the same User object held in users, so the row shows
                // the new name after refresh.
                user.setName(user.getName().replaceAll(" ",""));
                addSelectedUser(user);
                EventBus.getDefault().post(new UserRankHolder(user, 2));
            }
            // A full refresh redraws every row's icon from the updated maps.
            notifyDataSetChanged();
        }
    };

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

    public UserViewHolder createUserViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_seach_for_user, parent, false);
        return new UserViewHolder(view);
    }

    public void bindUserViewHolder(UserViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        // Expects a non-null users list.
        return users.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only returns UserViewHolder instances.
        bindUserViewHolder((UserViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createUserViewHolder(parent, viewType);
    }

    public class UserViewHolder extends RecyclerView.ViewHolder {

        private FrescoDraweeView avatarView;
        private TextView nameView;
        private ImageView vipIcon;
        private ImageView selectedIcon;

        public UserViewHolder(View itemView) {
            super(itemView);
            vipIcon = (ImageView) itemView.findViewById(R.id.user_v);
            nameView = (TextView) itemView.findViewById(R.id.name);
            avatarView = (FrescoDraweeView) itemView.findViewById(R.id.user_icon);
            selectedIcon = (ImageView) itemView.findViewById(R.id.new_tag);
            // bind later sets or clears this listener for each row.
            avatarView.setOnClickListener(itemClickListener);
        }

        public void bind(int position) {
            final User user = users.get(position);
            // The same user is set as the tag on all three clickable views, so the shared listener
            // finds it whichever view was clicked.
            avatarView.setTag(user);
            nameView.setTag(user);
            itemView.setTag(user);
            nameView.setText("" + user.getName());
            selectedIcon.setVisibility(View.VISIBLE);
            avatarView.setCustomImgUrl(ToolUtils.getPhoto(user.getPhoto(),200,200)); // 请求200*200的头像
            // Locked is checked before selected, and all three listeners are cleared because
            // recycled holders keep the listeners of earlier rows.
            if (lockedUsers.containsKey(user.getId())) { // 锁定的用户
                selectedIcon.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.selectoked_icon));
                nameView.setOnClickListener(null);
                avatarView.setOnClickListener(null);
                itemView.setOnClickListener(null);
            } else {
                if (selectedUsers.containsKey(user.getId())) { // 已选中
                    selectedIcon.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.selectok_icon));
                } else { // 未选中
                    selectedIcon.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.selectno_icon));
                }
                nameView.setOnClickListener(itemClickListener);
                avatarView.setOnClickListener(itemClickListener);
                itemView.setOnClickListener(itemClickListener);
            }
            HonorPicLoader.loadHonorPic(user.getBigv(), vipIcon);
        }
    }


    /**
     * Replaces preselectedCount with the event's page value and merges its users into
     * selectedUsers; a repeated id overwrites the earlier entry.
     */
    public void onEventMainThread(UserPage count) {
        preselectedCount = count.page;
        for (User user : count.users) {
            selectedUsers.put(user.getId(), user);
        }
        notifyDataSetChanged();
    }

    /**
     * Adds the event's users to lockedUsers, so after the refresh their rows show the locked icon
     * and lose their click handlers.
     */
    public void onEventMainThread(UserListHolder model) {
        for (User tempUser : model.users) {
            lockedUsers.put(tempUser.getId(), tempUser);
        }
        notifyDataSetChanged();
    }

    /**
     * Must be called before the adapter is dropped, or the bus keeps a reference to it and keeps
     * delivering events.
     */
    public void unregisterFromBus() {
        EventBus.getDefault().unregister(this);
    }
}
