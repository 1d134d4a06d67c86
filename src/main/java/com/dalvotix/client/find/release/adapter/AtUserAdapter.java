/*
 * Shows a RecyclerView list of users to choose from for mentions, and marks each row as picked
 * (locked), selected or unselected. Two EventBus events set up the state, and both redraw the
 * list. UserPage replaces the chosen count and adds users to the selection. UserListData adds
 * users to the picked set. Tapping an unlocked row toggles its selection, posts a RankedUser event
 * with 1 for removal or 2 for addition, and refreshes the list. The constructor registers with the
 * default EventBus, so unregisterEvents must be called once the adapter is no longer used.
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
import com.dalvotix.client.find.release.event.RankedUser;
import com.dalvotix.client.find.release.event.UserListData;
import com.dalvotix.client.find.release.event.UserPage;
import com.dalvotix.client.find.release.mention.MentionUtils;
import com.dalvotix.client.live.util.VipIconHelper;
import com.dalvotix.client.model.User;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.ypy.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class AtUserAdapter extends RecyclerView.Adapter {

    //已选择的用户总数
    private int chosenCount = 0;
    //选择的用户
    private LinkedHashMap<Integer, User> selectedUsers = new LinkedHashMap<>();
    //选择好的用户
    private LinkedHashMap<Integer, User> pickedUsers = new LinkedHashMap<>();
    /**
     * The inflater is built from this reference once, in the constructor, while the activity is
     * certainly alive.
     */
    private WeakReference<Activity> activityRef;//持有Activity的弱引用
    private LayoutInflater inflater;//解析item
    private ArrayList<User> users;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemHolder((UserViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public AtUserAdapter(Activity context, ArrayList<User> users) {
        this.activityRef = new WeakReference<Activity>(context);
        this.users = users;
        this.inflater = LayoutInflater.from(activityRef.get());
        // From here on, EventBus delivers UserPage and UserListData to the onEventMainThread
        // methods on the main thread until unregisterEvents runs.
        EventBus.getDefault().register(this);
    }

    /**
     * Null users are ignored, and the id key collapses repeated additions of the same user.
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

    public UserViewHolder createItemHolder(ViewGroup sender, int viewType) {
        View view = inflater.inflate(R.layout.item_seach_for_user, sender, false);
        UserViewHolder holder = new UserViewHolder(view);
        return holder;
    }

    public void bindItemHolder(UserViewHolder holder, int position) {
        holder.bind(position);
    }
    @Override
    public long getItemId(int index) {
        return 0;
    }
    @Override
    public int getItemCount() {
        // The list must be non-null, because size is called on it directly.
        return users.size();
    }


    public class UserViewHolder extends RecyclerView.ViewHolder {
        private ImageView vipIcon;
        private TextView nameView;
        private FrescoDraweeView iconView;
        private ImageView newTagIcon;//选中状态图标

        public UserViewHolder(View itemView) {
            super(itemView);
            vipIcon = (ImageView) itemView.findViewById(R.id.user_v);
            nameView = (TextView) itemView.findViewById(R.id.name);
            iconView = (FrescoDraweeView) itemView.findViewById(R.id.user_icon);
            newTagIcon = (ImageView) itemView.findViewById(R.id.new_tag);

            // This is only the initial listener; bind sets or clears the listeners again on every
            // bind, according to the row's state.
            iconView.setOnClickListener(itemClickListener);
        }

        @SuppressWarnings("deprecation")
        public void bind(int index) {
            final User user = users.get(index);

            // Tagging all three views with the user lets the one shared click listener recover the
            // tapped user from whichever view fired.
            iconView.setTag(user);
            nameView.setTag(user);
            itemView.setTag(user);

            nameView.setText(user.getName() + "");
            newTagIcon.setVisibility(View.VISIBLE);
            // Requests the avatar at 200 by 200 through ToolUtils.getPhoto.
            iconView.setCustomImgUrl(ToolUtils.getPhoto(user.getPhoto(), 200, 200));

            // Picked takes priority over selected. Such rows get the locked mark and lose every
            // click listener, so they can't be toggled. Because holders are recycled, the else
            // branch must attach the listeners again.
            if (pickedUsers.containsKey(user.getId())) {
                newTagIcon.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.selectoked_icon));

                nameView.setOnClickListener(null);
                iconView.setOnClickListener(null);
                itemView.setOnClickListener(null);
            } else {
                if (selectedUsers.containsKey(user.getId())) {
                    newTagIcon.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.selectok_icon));
                } else {
                    newTagIcon.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.selectno_icon));
                }
                nameView.setOnClickListener(itemClickListener);
                iconView.setOnClickListener(itemClickListener);
                itemView.setOnClickListener(itemClickListener);
            }
            VipIconHelper.showVipIcon(user.getBigv(), vipIcon);
        }
    }

    /**
     * The chosen count is replaced, not increased. The event's users are merged into the selection
     * by id.
     */
    public void onEventMainThread(UserPage event) {
        this.chosenCount = event.page;
        for (User user : event.users) {
            selectedUsers.put(user.getId(), user);
        }
        notifyDataSetChanged();
    }
    /**
     * 已选择的朋友集合传递到此处
     */
    public void onEventMainThread(UserListData event) {
        // Entries go only into pickedUsers, and the shown code adds to that map here alone, never
        // removing anything.
        for (User user : event.users) {
            pickedUsers.put(user.getId(), user);
        }
        notifyDataSetChanged();
    }


    /**
     * item 点击事件
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the user set in bind; a view that has never been bound yields null and is
            // ignored.
            final User user = (User) v.getTag();
            if (user != null) {
                // Names for which MentionUtils.containsMentionOrSpace is true are refused with a
                // toast before any state changes.
                if (MentionUtils.containsMentionOrSpace(user.getName())) {
                    ToolUtils.showToast(MyApplication.getContext(), MyApplication.getContext().getResources().getString(R.string.choose_at_user_regular_tips));
                    return;
                }
                // 点击选中和己选中的状态
                if (selectedUsers.containsKey(user.getId())) {
                    removeSelectedUser(user);
                    EventBus.getDefault().post(new RankedUser(user, 1));
                } else {
                    // 判断是否已经选择了10个
                    if (chosenCount + pickedUsers.size() >= 10) {
                        String tips = String.format(MyApplication.getContext().getResources().getString(R.string.max_choose_user_tips), String.valueOf(10));
                        ToolUtils.showToast(MyApplication.getContext(), tips);
                        return;
                    }
                   //将空格去掉
                    user.setName(user.getName().replaceAll(" ",""));
                    addSelectedUser(user);
                    EventBus.getDefault().post(new RankedUser(user, 2));
                }
                //这里更新adapter
                AtUserAdapter.this.notifyDataSetChanged();


            }

        }
    };

    /**
     * 注销事件
     */
    public void unregisterEvents() {
        // Needed because registration in the constructor keeps the adapter referenced by EventBus
        // until this call.
        EventBus.getDefault().unregister(this);
    }


}
