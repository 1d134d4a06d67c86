/*
 * Backs a RecyclerView of a community's managers. Each User in data becomes a row showing avatar,
 * name and honor badge. While fewer than maxCount users are listed, one extra apply cell follows
 * them; getItemCount, getItemViewType and getItem agree on that trailing cell, which is built as
 * an ApplyViewHolder and yields a null item. Tapping a manager row opens that user's visitor page,
 * and a long press hands the user and roleType to the adapter listener. Tapping the apply cell
 * checks login and the BSRule from setBsRule before opening the application screen.
 */
package com.dalvotix.client.community.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.template.common.adapter.ItemHolder;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter;
import com.jalratia.wsing.template.common.adapter.TempletViewHolder;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.community.CommunityStats;
import com.dalvotix.client.community.entity.BSRule;
import com.dalvotix.client.community.ui.CommunityApplyManagerActivity;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.live.util.HonorPicLoader;
import com.dalvotix.client.model.User;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.util.ArrayList;

/**
 * 圈子介绍 - 版主列表 的适配器
 */
public class CommunityIntroduceAdapter extends TempletRecyclerViewAdapter<User> {

	String communityId;
	/**
	 * Role being recruited. The apply cell treats 2 as the small manager role and 1 as the big
	 * manager role; any other value passes an empty name to the application screen.
	 */
	int roleType;
	private String smallManagerName;
	private String bigManagerName;
	private BSRule bsRule;
	private final int headerViewType = 1;
	/**
	 * Limit on listed managers. The apply cell is shown only while data holds fewer users than
	 * this, so zero or less never shows it.
	 */
	private int maxCount;
	/**
	 * One ItemHolder is reused by every long press, so each press overwrites the type and user
	 * left by the previous one before it reaches the listener.
	 */
	private ItemHolder callbackData;
	private boolean manageEnabled;

	public CommunityIntroduceAdapter(Context context, ArrayList<User> data, String sourse, int maxRecruitment ,  String communityId ,  int roleType , String smallManagerName , String bigManagerName  , boolean manageEnabled){
		super(context ,  data ,  sourse);

		this.maxCount = maxRecruitment;
		this.communityId = communityId;
		this.roleType = roleType;
		this.smallManagerName = smallManagerName;
		this.bigManagerName = bigManagerName;
		this.callbackData = new ItemHolder();
		this.manageEnabled =manageEnabled;
	}

	/**
	 * Stays null until called, and while null a logged-in tap on the apply cell does nothing.
	 */
	public void setBsRule(BSRule bsRule){
		this.bsRule = bsRule;
	}

	@Override
	public TempletViewHolder createTempletHolder(ViewGroup parent, int viewType) {
		switch (viewType){

			case headerViewType:
				return new ApplyViewHolder(inflater.inflate(R.layout.item_community_introduce, parent ,false));
			default:
				return new UserViewHolder(inflater.inflate(R.layout.item_community_introduce, parent ,false));
		}
	}

	@Override
	public int getItemViewType(int position) {

		// An empty list means any requested position can only be the apply cell.
		if(data.size() == 0){
			return headerViewType;
		}
		// Example: maxCount 3 and two managers make positions 0 and 1 users and position 2 the
		// apply cell; with three managers there is no extra position.
		if(position==data.size()&&data.size()<maxCount){

			return headerViewType;
		}else {

			return super.getItemViewType(position);
		}
	}

	@Override
	public int getItemCount() {
		// Adds one slot for the apply cell only while the list is below maxCount, matching
		// getItemViewType.
		if(data.size()<maxCount){

			return super.getItemCount()+1;
		}else {
			return super.getItemCount();
		}

	}

	@Override
	public Object getItem(int position) {
		// This local roleType holds a view type, not the field. The apply cell has no User, so
		// callers get null for it.
		int roleType = getItemViewType(position);
		if(roleType==headerViewType){

			return null;
		}else {

			return super.getItem(position);
		}
	}

	private abstract class BaseUserViewHolder extends TempletViewHolder<User>{

		protected FrescoDraweeView userIcon;
		protected ImageView newTag;
		protected ImageView userVerified;
		protected TextView nameView;

		public BaseUserViewHolder(View itemView) {
			super(itemView);
		}

		@Override
		protected void initViews(View itemView) {
			userIcon = (FrescoDraweeView) itemView.findViewById(R.id.user_icon);
			newTag = (ImageView) itemView.findViewById(R.id.new_tag);
			userVerified = (ImageView) itemView.findViewById(R.id.user_v);
			nameView  = (TextView) itemView.findViewById(R.id.user_name);
		}

	}

	private class UserViewHolder extends  BaseUserViewHolder{

		public UserViewHolder(View itemView) {
			super(itemView);
		}

		@Override
		protected void initViews(View itemView) {
			super.initViews(itemView);
			userIcon.setBackground(SkinManager.getInstance().getDrawable(R.drawable.default_user_bg));
		}

		@Override
		protected void setupListeners() {

			itemView.setOnClickListener(new DebouncedClickListener() {
				@Override
				public void onDebouncedClick(View v) {
					CommunityStats.reportGuestAll(11);
					// Opens the visitor page of the user bound to this row, passing both the id
					// and the User.
					ActivityUtils.toVisitorActivity(contextRef.get(), data.getId(), data);
				}
			});
			itemView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {

					// Returning true consumes the long press even without a listener, so no click
					// follows it.
					if(listener!=null){

						callbackData.setType(roleType);
						callbackData.setData(data);

						listener.itemCallBack(callbackData);
					}

					return true;
				}
			});
		}

		@Override
		protected void bindView(int position) {

			userIcon.setImageURI(data.getPhoto());
			nameView.setText(data.getName());
			HonorPicLoader.loadHonorPic(data.getBigv(), userVerified);

		}
	}

	private class ApplyViewHolder extends BaseUserViewHolder{

		public ApplyViewHolder(View itemView) {
			super(itemView);
		}

		@Override
		protected void initViews(View itemView) {
			super.initViews(itemView);
			userIcon.setImageResource(R.drawable.icon_community_apply);
		}

		@Override
		protected void setupListeners() {

			itemView.setOnClickListener(new DebouncedClickListener() {
				@Override
				public void onDebouncedClick(View v) {
					// A logged-out user is sent to login only when the holder's context is a
					// SingBaseCompatActivity; otherwise the tap just ends.
					if(!MyApplication.getInstance().isLogin){

						if(contextRef.get() instanceof SingBaseCompatActivity){

							((SingBaseCompatActivity) contextRef.get()).toLogin();
						}

						return;
					}

					if(bsRule==null) return ;

					// With manageEnabled, a rule value of 0 for the recruited role blocks the
					// application and shows that role's text instead. Example: roleType 2 with
					// getSmall_manager() 0 shows getSmall_text() and returns.
					if(manageEnabled && roleType == 2 && bsRule.getSmall_manager()==0){
						ToastUtils.show(contextRef.get() ,  bsRule.getSmall_text());
						return;
					}else if(manageEnabled && roleType == 1 && bsRule.getBig_manager()==0){
						ToastUtils.show(contextRef.get() ,  bsRule.getBig_text());
						return;
					}

					// Reported only for taps that pass every check. The screen then gets the small
					// manager name for roleType 2, the big manager name for 1, or an empty string
					// otherwise.
					CommunityStats.reportCircleDetailApply();
					//进入申请版主界面
					CommunityApplyManagerActivity.toCommunityApplyManagerActivity(contextRef.get() ,  communityId ,  roleType , roleType == 2 ? smallManagerName : (roleType==1 ? bigManagerName : ""));
				}
			});

		}

		@Override
		protected void bindView(int position) {

			// The apply cell ignores any item and always shows this fixed label beside the apply
			// icon set in initViews.
			nameView.setText("申请版主");

		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Routes creation through createTempletHolder so the apply cell and manager rows get their
		// own holders.
		return createTempletHolder(parent ,  viewType);
	}

	public static class SpacingDecoration extends RecyclerView.ItemDecoration {

		private int topSpacing;

		public SpacingDecoration(Context context){
			// Computed once per decoration from the context given here.
			this.topSpacing = DisplayUtil.dip2px(context, 10);
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			// Every item, the first included, gets the same top offset and no side or bottom
			// offset.
			outRect.top = topSpacing;
			outRect.right = 0;
			outRect.left = 0;
			outRect.bottom = 0;
		}

	}

}
