/*
 * Feeds a RecyclerView of user search results in one of two modes fixed at construction. Mode 1
 * uses a selectable row that shows a picked, selected or unselected mark, and only in that mode is
 * the selection map created. Any other mode uses a plain row with avatar, name, popularity and VIP
 * icon. In both modes a row tap only forwards the row's user to the OnUserClickListener. The
 * adapter changes no selection on click; the caller does that through addSelectedUser,
 * removeSelectedUser and the map getters, and then refreshes the list.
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
import com.dalvotix.client.live.util.VipIconHelper;
import com.dalvotix.client.loadimage.ImageLoaderManager;
import com.dalvotix.client.model.User;
import com.dalvotix.client.util.ToolUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class SearchUserListAdapter extends RecyclerView.Adapter {

    private ArrayList<User> users;
    //模式，1 为带选中状态的搜索(用于@朋友页面)，其余为普通搜索
    private int mode;


    private Context context;

    //已选择的用户
    private LinkedHashMap<Integer, User> selectedUsers;
    //选择好的用户
    private LinkedHashMap<Integer, User> pickedUsers = new LinkedHashMap<>();

    /**
     * Returns the live map, so entries the caller puts into it decide which rows bind as locked on
     * the next refresh.
     */
    public LinkedHashMap<Integer, User> getPickedUsers() {
        return this.pickedUsers;
    }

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

    /**
     * Also the live map, and null outside mode 1.
     */
    public LinkedHashMap<Integer, User> getSelectedUsers() {
        return selectedUsers;
    }

    public interface OnUserClickListener {
        void onUserClick(User user);
    }

    /**
     * Read at click time, so a listener set after rows are bound still receives taps; while it is
     * null, taps do nothing.
     */
    private OnUserClickListener listener;//item点击事件监听

    public void setOnUserClickListener(OnUserClickListener listener) {
        this.listener = listener;
    }


    /**
     * The list may be null; getItemCount then reports zero rows.
     */
    public SearchUserListAdapter(Context context, ArrayList<User> list, int mode) {
        this.users = list;
        this.context = context;
        this.mode = mode;
        if (mode == 1) {
            this.selectedUsers = new LinkedHashMap<>();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindUserViewHolder((BaseUserViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createUserViewHolder(parent, viewType);
    }

    public BaseUserViewHolder createUserViewHolder(ViewGroup parent, int viewType) {
        BaseUserViewHolder holder;
        // The holder type depends on the mode, not on the position. getItemViewType defers to the
        // base class, which gives every position the same type.
        if (mode == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_seach_for_user, parent, false);
            holder = new SelectUserViewHolder(view);
        } else {
            // Inflated against the parent, like the mode 1 layout, so the row's XML layout params
            // are applied.
            View view = LayoutInflater.from(context).inflate(R.layout.item_search_user, parent, false);
            holder = new SearchUserViewHolder(view);
        }
        return holder;
    }

    /**
     * Dispatches to the bind of the mode-specific holder chosen in createUserViewHolder.
     */
    public void bindUserViewHolder(BaseUserViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        // Treats a null list as empty, so the adapter can be shown before any results arrive.
        return users == null ? 0 : users.size();
    }


//  -----------------------------模式选择------------------------------------

    abstract class BaseUserViewHolder extends RecyclerView.ViewHolder {

        /**
         * Gives onBindViewHolder one type to cast to, whichever mode built the holder.
         */
        public BaseUserViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void bind(int position);
    }

    /**
     * 普通的使用
     */
    class SearchUserViewHolder extends BaseUserViewHolder {
        private ImageView iconView;
        private TextView nameView, rqView;
        private ImageView genderIcon;
        private ImageView vipIcon;

        public SearchUserViewHolder(View pView) {
            super(pView);
            iconView = (ImageView) pView.findViewById(R.id.iv_search_user_icon);
            nameView = (TextView) pView.findViewById(R.id.tv_search_user_name);
            rqView = (TextView) pView.findViewById(R.id.tv_search_user_rq);
            genderIcon = (ImageView) pView.findViewById(R.id.imageView1);
            vipIcon = (ImageView) pView.findViewById(R.id.user_v);
        }

        @Override
        public void bind(int position) {
            final User user = users.get(position);
            ImageLoaderManager.getInstance().displayByType(ToolUtils.getPhoto(user.getPhoto(),context), iconView,0,true);
            nameView.setText(user.getName());
            // The popularity count is formatted by ToolUtils.getFormatNumber and placed after a
            // fixed label.
            rqView.setText("人气 " + ToolUtils.getFormatNumber(user.getRq()));
            VipIconHelper.showVipIcon(user.getBigv(), vipIcon);
            // A new listener on each bind captures this row's user, so a recycled holder reports
            // the user it currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onUserClick(user);
                    }
                }
            });

        }
    }

    /**
     * 带选中模式的使用
     */
    class SelectUserViewHolder extends BaseUserViewHolder {
        private ImageView iconView;
        private TextView nameView;
        private ImageView newTagIcon;//选中状态图标
        private ImageView vipIcon;//vip

        public SelectUserViewHolder(View pView) {
            super(pView);

            iconView = (ImageView) pView.findViewById(R.id.user_icon);
            nameView = (TextView) pView.findViewById(R.id.name);
            vipIcon = (ImageView) pView.findViewById(R.id.user_v);
            // This holder is only built when mode is 1, so this check passes whenever the
            // constructor runs.
            if (mode == 1) {
                newTagIcon = (ImageView) pView.findViewById(R.id.new_tag);
            }
        }

        @Override
        public void bind(int position) {
            final User user = users.get(position);
            ImageLoaderManager.getInstance().displayByType(ToolUtils.getPhoto(user.getPhoto(),context), iconView,0,true);
            nameView.setText(user.getName());

            if (mode == 1) {
                // Picked rows show the locked mark and lose their click listener. The else branch
                // must set a listener again, because a recycled holder may have had it cleared.
                if (pickedUsers.containsKey(user.getId())) {
                    newTagIcon.setImageResource(R.drawable.selectoked_icon);
                    itemView.setOnClickListener(null);
                } else {
                    if (selectedUsers.containsKey(user.getId())) {
                        newTagIcon.setImageResource(R.drawable.selectok_icon);
                    } else {
                        newTagIcon.setImageResource(R.drawable.selectno_icon);
                    }
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onUserClick(user);
                            }
                        }
                    });
                }
            }

            VipIconHelper.showVipIcon(user.getBigv(), vipIcon);

        }
    }


}
