/*
 * Backs a multi-select friend list in which each row shows a user's name, VIP icon and avatar with
 * a checkbox. Check state lives in an application-wide map from User to Boolean held by
 * MyApplication, not in the adapter. getView binds each checkbox from that map, and the shared
 * checkedChangeListener writes changes back, updates a local counter and reports it to the
 * OnCheckCountListener. A broadcast receiver registered in the constructor either redraws the list
 * or finishes the hosting Activity, and it stays registered until unregister() is called.
 */
package com.dalvotix.client.myhome;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.player.NewChatObservable;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.live.util.VipIconHelper;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.visitor.VisitorActivity;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.util.ArrayList;

public class FriendCheckAdapter extends BaseAdapter {

    /**
     * Net count of check minus uncheck events seen by checkedChangeListener in this adapter,
     * starting at zero; rows already checked in the shared map when the adapter is built are not
     * included.
     */
    private int checkedCount;
    private LayoutInflater inflater;
    private ArrayList<User> users;
    private UpdateReceiver updateReceiver;
    private Context context;
    private OnCheckCountListener countListener;

    /**
     * The context is cast to Activity when the finish broadcast arrives, so it must be an Activity
     * then. FriendSingleAdapter registers the same two actions, so one broadcast reaches every
     * live adapter of either kind.
     */
    @SuppressLint("UseSparseArrays")
    public FriendCheckAdapter(Context context, ArrayList<User> users, OnCheckCountListener listener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.countListener = listener;
        setUsers(users);
        this.updateReceiver = new UpdateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.friend.adapter.UPDATE");
        filter.addAction("com.firend.select.finish");
        context.registerReceiver(updateReceiver, filter);
    }

    /**
     * Pairs with the registration in the constructor; a second call throws
     * IllegalArgumentException from unregisterReceiver.
     */
    public void unregister() {
        context.unregisterReceiver(updateReceiver);
    }

    /**
     * A null list becomes an empty one so getCount() needs no check; a non-null list is kept by
     * reference, not copied.
     */
    public void setUsers(ArrayList<User> users) {
        if (users == null) this.users = new ArrayList<User>();
        else this.users = users;
    }

    public void refreshUsers(ArrayList<User> users) {
        setUsers(users);
        this.notifyDataSetChanged();
    }

    /**
     * Writes straight to the shared map and redraws, without touching checkedCount or applying the
     * 30 limit, which only the checkbox listener does.
     */
    public void setChecked(int position, boolean checked) {
        MyApplication.getMyApplication().putInItemCheckedMap(getUser(position), checked);
        this.notifyDataSetChanged();
    }

    /**
     * A user with no map entry counts as unchecked.
     */
    public boolean isChecked(int position) {
        return MyApplication.getMyApplication().getItemIsCheckedMap().get(getUser(position)) != null ?
                MyApplication.getMyApplication().getItemIsCheckedMap().get(getUser(position)) : false;
    }

    /**
     * Walks the whole shared map rather than this adapter's list, so any user stored as true is
     * returned, even one not shown here.
     */
    public ArrayList<User> getCheckedUsers() {
        ArrayList<User> checkedUsers = new ArrayList<User>();
        for (User user : MyApplication.getMyApplication().getItemIsCheckedMap().keySet()) {
            if (MyApplication.getMyApplication().getItemIsCheckedMap().get(user))
                checkedUsers.add(user);
        }
        return checkedUsers;
    }


    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int arg0) {
        return getUser(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // Row ids are user ids, not positions.
        return users.get(arg0).getId();
    }

    public User getUser(int position) {
        return users.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        FriendViewHolder viewHolder;
        // Views are inflated and looked up only when no recycled row is given; a recycled row
        // reuses the holder kept in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_friends, arg2, false);
            viewHolder = new FriendViewHolder();
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_friends_check);
            viewHolder.vipIcon = (ImageView) convertView.findViewById(R.id.user_v);
            viewHolder.checkBox.setOnCheckedChangeListener(this.checkedChangeListener);
            viewHolder.avatarView = (FrescoDraweeView) convertView.findViewById(R.id.iv_friends_icon);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_friends_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (FriendViewHolder) convertView.getTag();
        }
        // The listener is detached while setChecked() below binds the row, so rebinding a recycled
        // row is not counted as a user change. The tag lets the listener choose the User to write.
        viewHolder.checkBox.setTag(position);
        viewHolder.avatarView.setTag(position);
        final User user = getUser(position);
        viewHolder.checkBox.setOnCheckedChangeListener(null);
        // A missing entry and a false entry both leave the box unchecked.
        if (MyApplication.getMyApplication().getItemIsCheckedMap().get(getUser(position)) != null
                && MyApplication.getMyApplication().getItemIsCheckedMap().get(getUser(position))) {
            viewHolder.checkBox.setChecked(true);
        } else
            viewHolder.checkBox.setChecked(false);
        viewHolder.checkBox.setOnCheckedChangeListener(this.checkedChangeListener);
        viewHolder.nameView.setText(user.getName());
        VipIconHelper.setVipIcon(user.getBigv(),viewHolder.vipIcon);
        viewHolder.avatarView.setImageURI(user.getPhoto());
        return convertView;
    }

    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The position comes from the tag set in getView, so it follows whichever user the
            // recycled row shows now.
            int position = (Integer) buttonView.getTag();
            MyApplication.getMyApplication().putInItemCheckedMap(getUser(position), isChecked);
            if (isChecked) {
                checkedCount++;
            } else {
                checkedCount--;
            }

            // The limit of 30 uses the application-wide count. The entry that went over is stored
            // back as unchecked, the count is lowered again and the checkbox is cleared at once; a
            // setChecked() from inside this listener does not call it again.
            if (MyApplication.getMyApplication().getCheckedCount() > 30) {
                MyApplication.getMyApplication()
                        .putInItemCheckedMap(getUser(position), false);
                checkedCount--;
                buttonView.setChecked(false);
                ToolUtils.showToast(context, "您一次最多选择30位好友");
            }
            // The listener gets the local count, which after a rejected tap is back where it was:
            // 5 becomes 6, then 5 again.
            if (countListener != null) {
                countListener.onCheckCountChanged(checkedCount);
            }
        }
    };

    /**
     * On UPDATE it redraws rows from the shared map and reports the local count again; on the
     * finish action it closes the hosting Activity and passes message_update to the
     * NewChatObservable singleton.
     */
    private class UpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.friend.adapter.UPDATE".equals(intent.getAction())) {
                notifyDataSetChanged();
                if (countListener != null) {
                    countListener.onCheckCountChanged(checkedCount);
                }
            } else if ("com.firend.select.finish".equals(intent.getAction())) {
                ((Activity) FriendCheckAdapter.this.context).finish();
                NewChatObservable.getInstance().setData("message_update");
            }
        }
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent visitor = new Intent();
            Integer position = (Integer) v.getTag();
            User user = users.get(position);
            visitor.setClass(context, VisitorActivity.class);
            visitor.putExtra("com.dalvotix.client.userId", user.getId());
            visitor.putExtra("com.dalvotix.client.userInfo", user);
            context.startActivity(visitor);
        }
    };

    /**
     * Views of one row, looked up once at inflation and stored as the row's tag so rebinding skips
     * findViewById.
     */
    class FriendViewHolder {
        FrescoDraweeView avatarView;
        ImageView vipIcon;
        TextView nameView;
        CheckBox checkBox;
    }

    /**
     * Called with checkedCount after each checkbox change and on each UPDATE broadcast; the
     * adapter accepts a null listener.
     */
    interface OnCheckCountListener {
        void onCheckCountChanged(int count);
    }
}
