/*
 * Backs a single-choice friend list on the same row layout as the multi-select adapter. The only
 * selection state is selectedPosition, an index into the current user list, with -1 meaning none.
 * getView checks a box only when its position equals selectedPosition, and any checkbox change
 * moves the selection to that row and redraws so the other boxes clear. Changes are reported to
 * the OnSingleSelectListener, and the same two broadcasts as FriendCheckAdapter redraw the list or
 * finish the hosting Activity until unregister() is called.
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
import com.dalvotix.client.R;
import com.dalvotix.client.live.util.VipIconHelper;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.visitor.VisitorActivity;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.util.ArrayList;

public class FriendSingleAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<User> users;
	private UpdateReceiver updateReceiver;
	private Context context;
	private OnSingleSelectListener selectListener;
	/**
	 * Holds an index rather than a User, so it has to be reset whenever the list is replaced.
	 */
	private Integer selectedPosition = -1;
	private int selectedCount;

	@SuppressLint("UseSparseArrays")
	public FriendSingleAdapter(Context context, ArrayList<User> users, OnSingleSelectListener listener) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.selectListener = listener;
        setUsers(users);
		this.updateReceiver = new UpdateReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.friend.adapter.UPDATE");
		filter.addAction("com.firend.select.finish");
		context.registerReceiver(updateReceiver, filter);
	}

	public void unregister() {
		context.unregisterReceiver(updateReceiver);
	}

	public void setUsers(ArrayList<User> users) {
		if (users == null) this.users = new ArrayList<User>();
		else this.users = users;
	}

	/**
	 * Clears the selection because the old index would point at another user, or past the end, in
	 * the new list.
	 */
	public void refreshUsers(ArrayList<User> users) {
		setUsers(users);
		selectedPosition = -1;
		this.notifyDataSetChanged();
	}

	/**
	 * Selecting replaces any earlier choice; deselecting clears only the current position, so
	 * setSelected(4, false) while 2 is selected changes nothing.
	 */
	public void setSelected(int position, boolean selected) {
		if (selected) {
			selectedPosition = position;
			notifyDataSetChanged();
		} else {
			if (selectedPosition == position) {
				selectedPosition = -1;
				notifyDataSetChanged();
			}
		}
	}

	public boolean hasSelection() {
		return selectedPosition >= 0;
	}

	public boolean isSelected(int position) {
		return position == selectedPosition;
	}

	/**
	 * Returns zero or one user, looked up by index in the current list.
	 */
	public ArrayList<User> getSelectedUsers() {
		ArrayList<User> selectedUsers = new ArrayList<User>();
		if (selectedPosition >= 0) {
			selectedUsers.add(users.get(selectedPosition));
		}
		return selectedUsers;
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return getUser(position);
	}

	@Override
	public long getItemId(int position) {
		return users.get(position).getId();
	}

	public User getUser(int position) {
		return users.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		FriendSingleViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_friends, viewGroup, false);
			viewHolder = new FriendSingleViewHolder();
			viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_friends_check);
			viewHolder.vipIcon = (ImageView) convertView.findViewById(R.id.user_v);
			viewHolder.avatarView = (FrescoDraweeView) convertView.findViewById(R.id.iv_friends_icon);
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_friends_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (FriendSingleViewHolder) convertView.getTag();
		}
		viewHolder.checkBox.setTag(position);
		viewHolder.avatarView.setTag(position);
		final User user = getUser(position);
		// The listener is removed while binding so that setChecked() here is not taken as a tap
		// that moves the selection.
		viewHolder.checkBox.setOnCheckedChangeListener(null);
		if (position == selectedPosition) {
			viewHolder.checkBox.setChecked(true);
		} else
			viewHolder.checkBox.setChecked(false);
		viewHolder.checkBox.setOnCheckedChangeListener(selectChangeListener);
		viewHolder.nameView.setText(user.getName());
		VipIconHelper.setVipIcon(user.getBigv(),viewHolder.vipIcon);
		viewHolder.avatarView.setImageURI(user.getPhoto());
		return convertView;
	}

	private CompoundButton.OnCheckedChangeListener selectChangeListener = new CompoundButton.OnCheckedChangeListener() {
		// Fires on unchecking too, so tapping the checked row keeps it selected and the redraw
		// checks it again; tapping row 3 while row 1 is selected sets selectedPosition to 3, and
		// the redraw unchecks row 1.
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			int position = (Integer) buttonView.getTag();
			selectedPosition = position;
			notifyDataSetChanged();
			if (selectListener != null) {
				selectListener.onSelectChanged(selectedPosition);
			}
		}
	};

	/**
	 * UPDATE redraws and repeats the current selection to the listener, even when it is -1; the
	 * finish action casts the context to Activity, so it needs one.
	 */
	private class UpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.friend.adapter.UPDATE".equals(intent.getAction())) {
				notifyDataSetChanged();
				if (selectListener != null) {
					selectListener.onSelectChanged(selectedPosition);
				}
			} else if("com.firend.select.finish".equals(intent.getAction())){
                ((Activity)FriendSingleAdapter.this.context).finish();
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
	 * Row views, looked up once per inflated row and kept in its tag.
	 */
	class FriendSingleViewHolder {
		FrescoDraweeView avatarView;
		ImageView vipIcon;
		TextView nameView;
		CheckBox checkBox;
	}

	/**
	 * Receives the selected index, or -1 when an UPDATE broadcast arrives with nothing selected.
	 */
	interface OnSingleSelectListener {
		void onSelectChanged(int selectedPosition);
	}
}
