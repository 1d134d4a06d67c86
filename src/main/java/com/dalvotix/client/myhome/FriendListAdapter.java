/*
 * Shows users with a check box each and keeps the checked state in an application-wide map in
 * MyApplication, keyed by User, so selections outlive this adapter's list. Each check change
 * updates that map and a local counter, enforces a limit of 30 against the application's count,
 * and reports the local count to CheckCountListener. The constructor registers a broadcast
 * receiver that refreshes the rows on one action and finishes the hosting activity on another;
 * unregisterUpdates must be called before the context goes away.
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
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.live.util.HonorPicLoader;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.visitor.VisitorActivity;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.util.ArrayList;

public class FriendListAdapter extends BaseAdapter {

	/**
	 * Changed only by this adapter's check listener; setChecked and entries already in the shared
	 * map do not move it.
	 */
	private int checkedCount;
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<User> users;
	private UpdateReceiver updateReceiver;
	private CheckCountListener listener;
	public FriendListAdapter(Context context,ArrayList<User> users,CheckCountListener listener){
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.listener = listener;
		// A null list is replaced by an empty one, so getCount and getUser never see null.
		setUsers(users);
		updateReceiver = new UpdateReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.friend.adapter.UPDATE");
		filter.addAction("com.firend.select.finish");
		// Registered on the given context; it stays registered until unregisterUpdates is called.
		context.registerReceiver(updateReceiver, filter );
	}
	
	public void unregisterUpdates(){
		context.unregisterReceiver(updateReceiver);
	}
	public void setUsers(ArrayList<User> users){
		if(users==null){
			this.users = new ArrayList<User>();
		}else{
			this.users = users;
		}
		
	}
	public void updateUsers(ArrayList<User> users){
		setUsers(users);
		notifyDataSetChanged();
	}
	
	/**
	 * Writes the shared map directly, so neither checkedCount nor the listener is updated.
	 */
	public void setChecked(int position,boolean isChecked){
		MyApplication.getMyApplication().putInItemCheckedMap(getUser(position),isChecked);
	    notifyDataSetChanged();
	}
	
	public boolean isChecked(int position){
		// A user with no map entry counts as unchecked; the null check avoids unboxing null.
		if(MyApplication.getMyApplication().getItemIsCheckedMap().get(getUser(position))!=null){
            return MyApplication.getMyApplication().getItemIsCheckedMap().get(getUser(position));			
		}
		return false;
	}
	
	/**
	 * Walks the whole shared map, so it can return checked users that are not in this adapter's
	 * list.
	 */
	public ArrayList<User> getCheckedUsers(){
		ArrayList<User> list = new ArrayList<User>();
		for(User user:MyApplication.getMyApplication().getItemIsCheckedMap().keySet()){
			if(MyApplication.getMyApplication().getItemIsCheckedMap().get(user)){
				list.add(user);
			}
		}
		return list;
	}
	@Override
	public int getCount() {
		return this.users.size();
	}
	
	public User getUser(int position){
		return this.users.get(position);
	} 

	@Override
	public Object getItem(int position) {
		return getUser(position);
	}

	@Override
	public long getItemId(int position) {
		return this.users.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			convertView = inflater.inflate(R.layout.item_friends, parent,false);
			
			holder = new ViewHolder();
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_friends_check);
			holder.vipView = (ImageView) convertView.findViewById(R.id.user_v);
			holder.checkBox.setOnCheckedChangeListener(checkChangeListener);
			holder.icon = (FrescoDraweeView) convertView.findViewById(R.id.iv_friends_icon);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_friends_name);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
			}
		// The listener finds the row's user through this position tag, which is refreshed on each
		// bind because views are recycled.
		holder.checkBox.setTag(position);
		holder.icon.setTag(position);
		User user = getUser(position);
		// The listener is detached while restoring the box, so setting state on a recycled view
		// does not count as a user change.
		holder.checkBox.setOnCheckedChangeListener(null);
        if(MyApplication.getMyApplication().getItemIsCheckedMap().get(getUser(position))!=null&&MyApplication.getMyApplication().getItemIsCheckedMap().get(getUser(position))){
            holder.checkBox.setChecked(true);
        }else{
            holder.checkBox.setChecked(false);
        }
		holder.checkBox.setOnCheckedChangeListener(checkChangeListener);
		holder.nameView.setText(user.getName());
		HonorPicLoader.loadHonorPic(user.getBigv(), holder.vipView);
		holder.icon.setImageURI(user.getPhoto());
		return convertView;
	}
	
	private CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			Integer position = (Integer) buttonView.getTag();
			MyApplication.getMyApplication().putInItemCheckedMap(getUser(position),isChecked);
			if(isChecked){
				checkedCount++;
			}else{
				checkedCount--;
			}
			//最多只能选择30个好友
			if(MyApplication.getMyApplication().getCheckedCount()>30){
				MyApplication.getMyApplication().putInItemCheckedMap(getUser(position), false);
				checkedCount--;
				buttonView.setOnCheckedChangeListener(null);
				buttonView.setChecked(false);
				buttonView.setOnCheckedChangeListener(this);
				ToolUtils.showToast(context, "您一次最多选择30位好友");
			}
			if(listener!=null){
				listener.onCheckedCountChanged(checkedCount);
			}
		}
	};
	
	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Integer position = (Integer) v.getTag();
			User user = users.get(position);
			Intent mIntent = new Intent();
			mIntent.setClass(context,VisitorActivity.class);
			mIntent.putExtra("com.dalvotix.client.userId", user.getId());
			mIntent.putExtra("com.dalvotix.client.userInfo", user);
			context.startActivity(mIntent);
		}
	};
	
	private class UpdateReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// A refresh broadcast redraws the rows and reports the current count again.
			if("com.friend.adapter.UPDATE".equals(intent.getAction())){
				notifyDataSetChanged();
				if(listener!=null){
					listener.onCheckedCountChanged(checkedCount);
				}
			}else if("com.firend.select.finish".equals(intent.getAction())){
				((Activity) FriendListAdapter.this.context).finish();
				PlaybackNotifier.getInstance().sendMessage("message_update");
			}
		}
	}
	
	interface CheckCountListener{
	    void onCheckedCountChanged(int count);
	}
	 class ViewHolder{
		CheckBox checkBox;
		ImageView vipView;
		FrescoDraweeView icon;
		TextView nameView;
	}
}
