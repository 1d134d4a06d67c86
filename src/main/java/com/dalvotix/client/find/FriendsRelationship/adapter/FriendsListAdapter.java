/*
 * Binds a list of friend records to recycled rows that show avatar, nickname, real name, a
 * verification badge and a follow button. Each holder keeps its current friend and writes the row
 * position, follow flag and numeric user id into tags on the follow button. A shared follow
 * listener reads those tags, flips the stored status, redraws the list and posts an event
 * describing the change. A row tap opens the visitor screen for the friend's user id.
 */
package com.dalvotix.client.find.FriendsRelationship.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.find.FriendsRelationship.entity.FriendsInfo;
import com.dalvotix.client.find.FriendsRelationship.entity.PhoneCareEntity;
import com.dalvotix.client.live.util.VipIconHelper;
import com.dalvotix.client.myhome.visitor.VisitorActivity;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FollowTextView;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;

public class FriendsListAdapter extends RecyclerView.Adapter {

	private Context context;
	/**
	 * The caller's list is held by reference, and the follow listener changes its entries' status
	 * in place.
	 */
	private ArrayList<FriendsInfo> friends;
	private int pageType;

	public FriendsListAdapter(Context context, ArrayList<FriendsInfo> friends, int pageType) {
		this.friends = friends;
		this.context = context;
		this.pageType = pageType;
	}


	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new FriendViewHolder ( LayoutInflater.from(context).inflate(R.layout.item_recommend_friends, parent, false));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof FriendViewHolder) {
			((FriendViewHolder) holder).bindItem(position);
		}
	}


	@Override
	public int getItemViewType(int position) {
		return super.getItemViewType(position);
	}

	@Override
	public int getItemCount() {
		// A null list gives zero rows rather than failing.
		return friends != null ? friends.size() : 0;
	}

	/**
	 * One listener serves every row, so all per-row data must come from the tags set in
	 * setFollowState rather than from a holder.
	 */
	private View.OnClickListener careClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			PhoneCareEntity entity = new PhoneCareEntity();
			entity.eventTag = 2;
			if (null != v.getTag(R.id.rank_devote_care_)) {
				entity.userId = (Integer) v.getTag(R.id.rank_devote_care_);
			}
			// The flag is the state shown before the click. For example, a friend with status 1
			// binds as true, so the click sets status 0, the reverse of the current state.
			entity.care = (Boolean) v.getTag(R.id.care_tv);
			int position = (int) v.getTag(R.id.add_photo_tag);

			if (null != friends && null != friends.get(position)) {
				if (entity.care) {
					friends.get(position).setStatus(0);
				}else {
					friends.get(position).setStatus(1);
				}
				// Redrawing rebinds each row, so the button label and its tags match the new
				// status before the next click.
				notifyDataSetChanged();
			}

			// The event carries the pre-click follow flag and, when a uid was present, the numeric
			// user id.
			EventBus.getDefault().post(entity);
		}
	};


	public class FriendViewHolder extends RecyclerView.ViewHolder {
		private TextView nameView;
		private FollowTextView careView;
		private TextView realNameView;
		private FrescoDraweeView iconView;
		/**
		 * Set by bindItem and read later by the row click listener, so it always refers to the
		 * friend most recently bound to this holder.
		 */
		private FriendsInfo friend;
		private ImageView  vIcon;

		public FriendViewHolder(View itemView) {
			super(itemView);

			nameView = (TextView) itemView.findViewById(R.id.user_name);
			careView = (FollowTextView) itemView.findViewById(R.id.care_tv);
			realNameView = (TextView) itemView.findViewById(R.id.new_friends_name);
			iconView = (FrescoDraweeView) itemView.findViewById(R.id.user_icon);
			vIcon = (ImageView) itemView.findViewById(R.id.user_v);

			nameView.setOnClickListener(itemClickListener);
			iconView.setOnClickListener(itemClickListener);
			itemView.setOnClickListener(itemClickListener);
		}


		public void bindItem(int position) {
			// A position outside the list leaves the row showing whatever it was last bound with.
			if (position >= 0 && position < friends.size()) {
				if (null != (friend = friends.get(position))) {
					iconView.setTag(friend);
					nameView.setTag(friend);
					itemView.setTag(friend);
					nameView.setText("" + friend.getNickname());
					realNameView.setText(friend.getRealname());
					// The avatar is requested at 200 by 200.
					iconView.setCustomImgUrl(ToolUtils.getPhoto(friend.getImg(), 200, 200));
					VipIconHelper.setBigVIcon(friend.getBigv(),vIcon);
					//0 未关注  1已关注
					if (friend.getStatus()==1) {
						setFollowState(true,position);
					}else {
						setFollowState(false,position);
					}
				}
			}
		}

		private void setFollowState(boolean isCare, int position) {
			careView.setTag(R.id.add_photo_tag, position);
			careView.setTag(R.id.care_tv, isCare);
			String friendId = friend.getUid();
		    if (!TextUtils.isEmpty(friendId)) {
                careView.setTag(R.id.rank_devote_care_, Integer.parseInt(friendId));
            } else {
                // Clearing the id tag stops a recycled button from reporting the previous friend's
                // id.
                careView.setTag(R.id.rank_devote_care_, null);
            }
			careView.setOnClickListener(careClickListener);
			if (isCare) {
				careView.applyFollowState(true, "已关注");
			} else {
				careView.applyFollowState(false, "关注");
			}

		}

		private View.OnClickListener itemClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					int userId;
					// A missing friend or an empty uid falls back to user id 0.
					if ((null !=friend) && (!TextUtils.isEmpty(friend.getUid()))){
						userId = Integer.parseInt(friend.getUid());
					}else {
						userId = 0;
					}

					context.startActivity(new Intent(context, VisitorActivity.class).putExtra("com.dalvotix.client.userId", userId));

				} catch (Exception e) {
					Intent mIntent = new Intent(context, VisitorActivity.class);
					mIntent.putExtra("com.dalvotix.client.userId", 0);
					context.startActivity(mIntent);
				}
			}
		};
	}
}
