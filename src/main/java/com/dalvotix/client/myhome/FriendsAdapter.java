/*
 * Backs a friend list with single-choice selection: checkedPosition holds the one checked row, or
 * -1 for none. Each row's check box carries its position as a tag and reports it to the shared
 * checkListener, which records it, redraws every row and passes the position to selectListener.
 * Tapping an avatar opens VisitorActivity for that user. The constructor registers a receiver for
 * two broadcast actions, so release() must be called once the adapter is done. One action redraws
 * and re-reports the current choice; the other finishes the hosting Activity and posts a message
 * through PlaybackNotifier.
 */
package com.dalvotix.client.myhome;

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

import com.zaltatro.android.player.PlaybackNotifier;
import com.dalvotix.client.R;
import com.dalvotix.client.live.util.HonorPicLoader;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.visitor.VisitorActivity;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.util.ArrayList;

/**
 * 朋友列表适配器
 */
public class FriendsAdapter extends BaseAdapter {
	
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<User> users;
	/**
	 * -1 means nothing is checked; hasChecked() and getCheckedUsers() both test for a value of at
	 * least 0.
	 */
	private Integer checkedPosition = -1;
	private UpdateReceiver updateReceiver;

	private FriendSelectListener selectListener;
	private int position;
	private CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// getView sets this tag to the row position before attaching this listener, so the
			// cast always finds an Integer.
			Integer position = (Integer) buttonView.getTag();
			checkedPosition = position;
			// Redrawing all rows makes the row that was checked before show as unchecked, because
			// getView derives each box from checkedPosition.
			notifyDataSetChanged();
			if (selectListener != null) {
				selectListener.onFriendSelected(checkedPosition);
			}
		}
	};
	
	private View.OnClickListener visitorClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The avatar's tag is rebound to the current position in getView, so a recycled row
			// opens the user it shows now.
			int position = (Integer) v.getTag();
			User user = users.get(position);
			Intent intent = new Intent();
			intent.setClass(context, VisitorActivity.class);
			intent.putExtra("com.dalvotix.client.userId", user.getId());
			intent.putExtra("com.dalvotix.client.userInfo", user);
			context.startActivity(intent);
		}
	};
	
	public FriendsAdapter(Context context, ArrayList<User> users, FriendSelectListener selectListener) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.selectListener = selectListener;
		setUsers(users);
		updateReceiver = new UpdateReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.friend.adapter.UPDATE");
		filter.addAction("com.firend.select.finish");
		// The registration lives as long as the context does unless release() is called. The
		// finish action later casts this context to Activity.
		context.registerReceiver(updateReceiver, filter);
	}
	
	public void release() {
		// Android throws IllegalArgumentException if the receiver is not registered, so calling
		// this a second time fails.
		context.unregisterReceiver(updateReceiver);
	}
	
			
	/**
	 * A null list becomes an empty one, so getCount() returns 0 instead of failing. A non-null
	 * list is kept by reference, so the caller's later changes show on the next redraw.
	 */
	public void setUsers(ArrayList<User> users) {
		if (users == null) {
			this.users = new ArrayList<User>();
		} else {
			this.users = users;
		}
	}
	
	public void refreshUsers(ArrayList<User> users) {
		// A new list clears the choice; the same list grown by a further page keeps it.
		if (users != this.users) {
			checkedPosition = -1;
		}
		setUsers(users);
		notifyDataSetChanged();
	}
	
	/**
	 * Unchecking a row that is not the checked one changes nothing and skips the redraw.
	 */
	public void setItemChecked(int position, boolean checked) {
		if (checked) {
			checkedPosition = position;
			notifyDataSetChanged();
		} else {
			if (checkedPosition == position) {
				checkedPosition = -1;
				notifyDataSetChanged();
			}
			
		}
	}
	
	public boolean hasChecked() {
		return (checkedPosition >= 0);
	}
	
	public boolean isPositionChecked(int position) {
		return (position == checkedPosition);
	}
	
	/**
	 * Returns either an empty list or a list with exactly one user.
	 */
	public ArrayList<User> getCheckedUsers() {
		ArrayList<User> result = new ArrayList<User>();
		if (checkedPosition >= 0) {
			result.add(users.get(checkedPosition));
		}
		return result;
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return getUserAt(position);
	}
	
	public User getUserAt(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id comes from the user rather than the position, so it stays with the same user when
		// rows shift.
		return users.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView;
		FriendViewHolder holder;
		if (convertView == null) {
			rowView = inflater.inflate(R.layout.item_friends, parent, false);
			holder = new FriendViewHolder();
			holder.checkBox = (CheckBox) rowView.findViewById(R.id.cb_friends_check);
			holder.vipIcon = (ImageView) rowView.findViewById(R.id.user_v);
			holder.avatarView = (FrescoDraweeView ) rowView.findViewById(R.id.iv_friends_icon);
			holder.nameView = (TextView) rowView.findViewById(R.id.tv_friends_name);
			rowView.setTag(holder);
		} else {
			rowView = convertView;
			holder = (FriendViewHolder) convertView.getTag();
		}
		
		// The listener is removed before setChecked. Otherwise binding a recycled box would fire
		// checkListener with the new tag, overwrite checkedPosition and trigger a further redraw.
		holder.checkBox.setOnCheckedChangeListener(null);
		holder.checkBox.setTag(position);
		holder.avatarView.setTag(position);
		holder.avatarView.setOnClickListener(visitorClickListener);
		
		User friend = getUserAt(position);
		
		// The checked state is rebuilt on every bind because a recycled box still holds the state
		// of the row it showed before.
		if (position == checkedPosition) {
			holder.checkBox.setChecked(true);
		} else {
			holder.checkBox.setChecked(false);
		}
		holder.checkBox.setOnCheckedChangeListener(checkListener);

		holder.nameView.setText(friend.getName());
        HonorPicLoader.loadHonorPic(friend.getBigv(),holder.vipIcon);
		holder.avatarView.setImageURI(friend.getPhoto());
		return rowView;
	}
	
	class FriendViewHolder {
		CheckBox checkBox;
		ImageView vipIcon;
		FrescoDraweeView  avatarView;
		TextView nameView;
		
	}
	
	private class UpdateReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// The UPDATE action redraws and reports the current choice again without changing it.
			if ("com.friend.adapter.UPDATE".equals(intent.getAction())) {
				notifyDataSetChanged();
				if (selectListener != null) {
					selectListener.onFriendSelected(checkedPosition);
				}
			} else if ("com.firend.select.finish".equals(intent.getAction())) {
				((Activity)FriendsAdapter.this.context).finish();
				PlaybackNotifier.getInstance().sendMessage("message_update");
			}
		}
	}

	interface FriendSelectListener {
		public void onFriendSelected(int position);
	}

}
