package com.dalvotix.client.interaction.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.common.adapter.BasePathAdapter;
import com.zaltatro.common.share3.ShareListener;
import com.zaltatro.coolshot.maven.mv.entity.VideoModel;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.dialog.CommentActionDialog;
import com.dalvotix.client.dialog.MessageLoadingDialog;
import com.dalvotix.client.farm.starcircle.ui.ParentStarCircleFragment;
import com.dalvotix.client.find.FriendsRelationship.FriendsListActivity;
import com.dalvotix.client.find.FriendsRelationship.entity.RecommendInfo;
import com.dalvotix.client.find.FriendsRelationship.logic.UserRelationListLoader;
import com.dalvotix.client.interaction.entity.Dynamic;
import com.dalvotix.client.interaction.entity.InAD;
import com.dalvotix.client.interaction.entity.MVObject;
import com.dalvotix.client.interaction.entity.SubjectObject;
import com.dalvotix.client.interaction.InteractionUmengStats;
import com.dalvotix.client.live.model2.IntStringHolder;
import com.dalvotix.client.live.util.HonorPicLoader;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;
import com.dalvotix.client.mv.support.NotchUtils;
import com.dalvotix.client.mv.ui.custom_view.Dynamic_MVS_JZVideoPlayerStandard;
import com.dalvotix.client.mv.ui.custom_view.Dynamic_MV_JZVideoPlayerStandard;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.setting.SettingPrefs;
import com.dalvotix.client.ums.SourcePathHelper;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.videorecord.entity.VideoRecordEntity;
import com.dalvotix.client.widget.BoldTextView;
import com.dalvotix.client.widget.LogoutDialog;
import com.ypy.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

@SuppressWarnings("unchecked")
public class DynamicAdapter extends BasePathAdapter implements ShareListener {

	private final int fromType;
	/**
	 * Held weakly so the adapter does not keep the activity alive; get() returns null once the
	 * activity has been collected.
	 */
	private final WeakReference<Activity> activityRef;
	protected final LayoutInflater inflater;
	private ArrayList<Dynamic> dynamics;
	protected long lastId;
	private DynamicActionListener listener;
	private int currentPosition = 0;
	private boolean hideFooter;
	private MessageLoadingDialog progressDialog;


	/**
	 * Positions passed to these callbacks are data positions from
	 * getDataPosition(getAdapterPosition()), not raw adapter positions.
	 */
	public interface DynamicActionListener {
		public void onItemClick(Dynamic dynamic, int position);
		public void onDelete(Dynamic dynamic, int position);
		public void onDynamicReport(Dynamic dynamic, int position);
	}

	public class UnknowVH extends BaseVH {

		public UnknowVH(View convertView,PathInfo pathInfo) {
			super(convertView,pathInfo);
			findBaseViews(convertView);
			initLayout(convertView);
			updateLikeText();
		}

		private void initLayout(View convertView) {
			// Gives the placeholder text a fixed 150dp, full-width, centered area.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ToolUtils.dip2px(activityRef.get(), 150));
			contentText.setLayoutParams(params);
			contentText.setGravity(Gravity.CENTER);
			// Only fromType 1004 keeps the bottom bar and hot comment layouts; every other source
			// hides them.
			if (fromType != 1004) {
				convertView.findViewById(R.id.base_dynamic_bottom_layout).setVisibility(View.GONE);
				convertView.findViewById(R.id.hot_comment_layout).setVisibility(View.GONE);
			}
		}

		private void updateLikeText() {
			contentText.setOnClickListener(clickListener);
			itemView.setOnClickListener(clickListener);
			contentLayout.setOnClickListener(clickListener);
			commentView.setOnClickListener(clickListener);
			likeView.setOnClickListener(clickListener);
		}

		// Any tap on an unsupported item starts the update check
		private View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the content layout listener is cleared by the first tap. The text, item,
				// comment and like views still start another check when tapped.
				contentLayout.setOnClickListener(null);
				progressDialog.showMessage("正在检查,请稍候...");
				progressDialog.setCancelable(true);
				MyApplication.initUpdateApp(updateListener);
			}
		};

		@Override
		public void updateExpandState(int pos) {
			// This only ever hides the footer; nothing in this method makes it visible again on a
			// reused holder.
			if (hideFooter) footerView.setVisibility(View.GONE);
			dynamic = dynamics.get(pos);
			bindUserInfo();
			contentText.setText("当前版本不支持显示此条动态内容\n赶紧去升级客户端吧");
			labelView.setVisibility(View.GONE);
			setFrom(fromType);
			setListeners();
			hideSignLayout(dynamic.getUser().getSignDays());
			bindSupport(processUserSupport(dynamic.getUserSupport()));
			HonorPicLoader.loadHonorPic(dynamic.getUser().getBigv(),bigvIcon);
			actionText.setText("发布动态");
		}

		@Override
		public void onDynamicBoundAt(Dynamic data, int pos) {
			super.onDynamicBoundAt(data, pos);
		}

	}

	public class DeleteVH extends BaseVH {

		private CommentActionDialog deleteDialog;


		public DeleteVH(View convertView,PathInfo pathInfo) {
			super(convertView,pathInfo);
			findBaseViews(convertView);
			findForwardViews(convertView);
			initLayout(convertView);
			updateLikeText();
		}

		private void initLayout(View convertView) {
			// This reuses the existing params, so the text view's parent must be a LinearLayout or
			// the cast fails.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) forwardContentText.getLayoutParams();
			params.width = LinearLayout.LayoutParams.MATCH_PARENT;
			forwardContentText.setGravity(Gravity.CENTER);
		}

		private void updateLikeText() {
			// A deleted item has no click action on its content.
			contentText.setOnClickListener(null);
			contentLayout.setOnClickListener(null);
		}

		@Override
		public void updateExpandState(int pos) {
			if (hideFooter)
				footerView.setVisibility(View.GONE);
			dynamic = dynamics.get(pos);
			bindForwardInfo(pos);
			forwardContentText.setText("该动态已被主人删除");
			labelView.setVisibility(View.GONE);
			setFrom(fromType);
			setListeners();
			hideSignLayout(dynamic.getUser().getSignDays());
			bindSupport(processUserSupport(dynamic.getUserSupport()));
			HonorPicLoader.loadHonorPic(dynamic.getUser().getBigv(),bigvIcon);
			actionText.setText("转发动态");
		}

		@Override
		public void onDynamicBoundAt(Dynamic data, int pos) {
			super.onDynamicBoundAt(data, pos);
			Song mShowSong = data.getSong();
			// A dynamic without a song gets no action dialog.
			if (mShowSong==null) return;
			// An empty User is put in place of a missing one, so the song passed on to prepareSong
			// and the dialog always carries a User.
			if (mShowSong.getUser() == null) {
				mShowSong.setUser(new User());
			}
			prepareSong(mShowSong);
			// Falls back to "1" for the listed dynamic types or when there is no dynamic id
			String mResId = data.getDynamicType()!=1 &&data.getDynamicType()!=2&&data.getDynamicType()!=3&&data.getDynamicType()!= 5&&data.getDynamicType()!=15&&
					!TextUtils.isEmpty(data.getDynamicId())?data.getDynamicId():"1";
			deleteDialog = new CommentActionDialog(activityRef.get(), mShowSong, mResId, 1, "0", false);
			deleteDialog.setInsertPlayListener(new CommentActionDialog.OnInsertPlayListener() {
				@Override
				public void onClick4(Song song) {
					insertPlay(song, data);
				}
			});
			deleteDialog.setReportListener(new CommentActionDialog.OnReportListener() {
				@Override
				public void onClick5() {
					report(data, pos);
				}
			});
			deleteDialog.setEssenceListener(new CommentActionDialog.OnEssenceClickListener() {
				@Override
				public void onClick3() {
					if (listener != null) {
						if (data != null) {
							// The data position is resolved at click time, so the listener
							// receives the item's current position rather than the one it was
							// bound at.
							listener.onDynamicReport(data, getDataPosition(getAdapterPosition()));
						}
					}
				}
			});

			deleteDialog.setDeleteListener(new CommentActionDialog.OnDeleteListener() {
				@Override
				public void onClick2() {
					if (listener != null) {
						if (data != null) {
							listener.onDelete(data, getDataPosition(getAdapterPosition()));
						}
					}
				}
			});
			deleteDialog.update(mShowSong, mResId, 1, "0");
			deleteDialog.show();
			deleteDialog.updateEssence(data);
			// The owner sees delete and not report; everyone else, including an item with no user,
			// sees report and not delete. The two options are never shown together.
			if(data.getUser()!= null && data.getUser().getId() == UserApi.getUserId()) {
				deleteDialog.setDeleteVisible(true);
				deleteDialog.setReportVisible(false);
			} else {
				deleteDialog.setDeleteVisible(false);
				deleteDialog.setReportVisible(true);
			}
			deleteDialog.setInsertPlayVisible(true);
		}
	}

	public class LittleCardVH extends BaseVH {

		private View moreView;
		private BoldTextView titleView;
		private RecyclerView recyclerView;
		private LittleCardAdapter cardAdapter;
		private ArrayList<SubjectObject> subjects;
		private Dynamic dynamic2;
		private InAD inAD;

		private View.OnClickListener moreClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InteractionUmengStats.reportHotTopicMore();
				ActivityUtils.toSubjectList(activityRef.get(), 2);
			}
		};

		public LittleCardVH(View convertView,PathInfo pathInfo) {
			super(convertView,pathInfo);
			findViews(convertView);
			updateLikeText();
			updateLikeState();
			// The display event is reported once per holder creation, not on every bind.
			InteractionUmengStats.reportHotTopicDisplay();
		}

		private void updateLikeText() {
			recyclerView.setLayoutManager(new LinearLayoutManager(activityRef.get(),
					LinearLayoutManager.HORIZONTAL, false));
			// The decoration is added once per holder in the constructor. Each addItemDecoration
			// call adds another decoration, so doing this on every bind would stack the spacing.
			recyclerView.addItemDecoration(new ParentStarCircleFragment.SpacingItemDecoration(activityRef.get().getResources().getDimensionPixelSize(R.dimen.b_size_right_margin),DisplayUtil.dip2px(activityRef.get(),6),0));
			// subjects is still null at this point; the real list arrives through setItems in
			// updateExpandState.
			cardAdapter = new LittleCardAdapter(activityRef.get(),subjects,this);
			recyclerView.setAdapter(cardAdapter);
			titleView.setText("热门话题");
		}

		private void findViews(View cell) {
			titleView = (BoldTextView) cell.findViewById(R.id.tv_title);
			moreView = cell.findViewById(R.id.bt_more);
			recyclerView = (RecyclerView) cell.findViewById(R.id.content);
		}

		private void updateLikeState() {
			titleView.setOnClickListener(moreClickListener);
			moreView.setOnClickListener(moreClickListener);
		}

		@Override
		public void updateExpandState(int pos) {
			dynamic2 = dynamics.get(pos);
			inAD = dynamic2.getmInAD();
			// This replaces the fixed "热门话题" title set in the constructor with the ad's own title.
			titleView.setText(inAD.getTitle());
			// The ad data must be a list of SubjectObject. The unchecked cast is covered by the
			// class-level suppression.
			subjects = (ArrayList<SubjectObject>) inAD.getData();
			cardAdapter.setItems(subjects);
			cardAdapter.notifyDataSetChanged();
		}
	}

	public class ProbablyVH extends BaseVH {

		private View moreButton;
		private RecyclerView recyclerView;
		private ArrayList<RecommendInfo.DataBean> beans;
		private ProbablyUserAdapter userAdapter;
		private Dynamic dynamic3;

		private View.OnClickListener moreClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activityRef.get(), FriendsListActivity.class);
				startActivity(intent);
			}
		};

		private ProbablyUserAdapter.FollowListener userClickListener = new ProbablyUserAdapter.FollowListener() {
			@Override
			public void onFollowClick(int position, RecommendInfo.DataBean bean) {
				// An empty uid is ignored. A status other than 0 or 1 also does nothing.
				if (!TextUtils.isEmpty(bean.getUid())) {
					// 1: already followed, ask before unfollowing; 0: follow directly
					switch (bean.getStatus()) {
						case 1:
							LogoutDialog dialog = new LogoutDialog(activityRef.get());
							dialog.setTitle(String.format("确认取消关注%s吗？", bean.getNickname()));
							dialog.setConfirmListener(new LogoutDialog.ConfirmListener() {
								@Override
								public void rightClick() {
									unfollowUser(bean.getUid(), position);
								}
							});
							dialog.show();
							break;
						case 0:
							followUser(bean.getUid(), position);
							break;
					}
				}
			}
		};

		private View.OnClickListener moreClickListener1 = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap on the title is forwarded to the more button, so both open the friends
				// list.
				moreButton.performClick();
			}
		};

		public ProbablyVH(View convertView,PathInfo pathInfo) {
			super(convertView,pathInfo);
			moreButton = convertView.findViewById(R.id.bt_more);
			moreButton.setOnClickListener(moreClickListener);
			convertView.findViewById(R.id.tv_title).setOnClickListener(moreClickListener1);
			recyclerView = (RecyclerView) convertView.findViewById(R.id.content);
			updateLikeText();
		}

		private void updateLikeText() {
			recyclerView.setLayoutManager(new LinearLayoutManager(activityRef.get(),
					LinearLayoutManager.HORIZONTAL, false));
			// beans is still null at this point; the data is supplied by setDataList when the
			// holder is bound.
			userAdapter = new ProbablyUserAdapter(activityRef.get(), beans, this);
			userAdapter.setFollowListener(userClickListener);
			recyclerView.setAdapter(userAdapter);
		}

		@Override
		public void updateExpandState(int pos) {
			dynamic3 = dynamics.get(pos);
			beans = dynamic3.getProbablyArr();
			userAdapter.setDataList(beans);
			userAdapter.notifyDataSetChanged();
		}

		/**
		 * A uid that does not parse as an int is caught below, and no follow request is sent.
		 */
		private void followUser(String uid, final int pos) {
			try {
				new UserRelationListLoader("DynamicAdapter", new BaseLogic.LogicCallback() {
					@Override
					public void onLogicCallback(LogicResult result, int id) {
						// 5: follow succeeded, 7: follow failed
						switch (id) {
							case 5:
								ToolUtils.showToast(activityRef.get(), "关注成功");
								// Posts 1 with the uid after a follow; unfollowUser posts 0 for
								// the same uid.
								EventBus.getDefault().post(new IntStringHolder(1, String.valueOf(uid)));
								getPendingPosition();
								break;
							case 7:
								ToolUtils.showToast(activityRef.get(), result.getMessage());
								break;
						}
					}
				}).follow(Integer.parseInt(uid));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}

		private void unfollowUser(String uid, int pos) {
			try {
				new UserRelationListLoader("DynamicAdapter", new BaseLogic.LogicCallback() {
					@Override
					public void onLogicCallback(LogicResult result, int id) {
						// 4: unfollow succeeded, 6: unfollow failed
						switch (id) {
							case 4:
								ToolUtils.showToast(activityRef.get(), "取消关注成功");
								EventBus.getDefault().post(new IntStringHolder(0, String.valueOf(uid)));
								break;
							case 6:
								ToolUtils.showToast(activityRef.get(), result.getMessage());
								break;
						}
					}
				}).unfollow(Integer.parseInt(uid));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	}

	public class ADMVVH extends AdBaseVH {

		private Dynamic_MV_JZVideoPlayerStandard player;
		private MVObject mvObject;
		private InAD inAD;

		public ADMVVH(View convertView,PathInfo pathInfo) {
			super(convertView,pathInfo);
			findViews(convertView);
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The data position is read when the click happens, not captured at bind time,
					// so it still matches after items above have been inserted or removed.
					confirmRemoveInAd(dynamic,inAD, getDataPosition(getAdapterPosition()));
				}
			});
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (inAD == null) {
						return;
					}
					InteractionUmengStats.reportContentRecommendClick(inAD.getContent_name());
					ActivityUtils.toMvDetail(activityRef.get(),mvObject.getContent_id(),player.getmSeekTimePosition());
				}
			});
		}

		private void findViews(View view) {
			player = (Dynamic_MV_JZVideoPlayerStandard) view.findViewById(R.id.videoplayer2);
		}

		@Override
		public void updateExpandState(int pos) {
			dynamic = dynamics.get(pos);
			inAD = dynamic.getmInAD();
			titleView.setText(inAD.getTitle());
			// The ad data must be an MVObject for this layout; any other type fails the cast here.
			mvObject = (MVObject) inAD.getData();
			String slogan = inAD.getSlogan();
			// Visibility is set in both branches because holders are reused; an empty or null
			// slogan hides the line.
			if (TextUtils.isEmpty(slogan)){
				contentView4.setVisibility(View.GONE);
			}else{
				contentView4.setVisibility(View.VISIBLE);
				contentView4.setText(slogan);
			}
			String url = NotchUtils.buildMvPlayUrl(mvObject.getContent_id());
			player.setMvReportInfo(dynamic);
			player.setFo(SourcePathHelper.getPrePath(this));
			player.setCanStartActivity(this);
			player.setUp(url, 0, Integer.valueOf(0), mvObject.getTitle());
			player.setMVid(mvObject.getContent_id());
			if (!TextUtils.isEmpty(mvObject.getCover_url())) {
				player.setThrumImg(mvObject.getCover_url());
			}
			player.setPlayNum(ToolUtils.getFormatNumber(mvObject.getPlay()));
			player.setPlayDuration(mvObject.getDuration());
			// Both branches set the animation flag explicitly, so a recycled holder never keeps
			// the previous item's value. The animation is turned on only when the auto-play
			// setting is on and the player state is 3.
			if(SettingPrefs.isMvAutoPlay() && player.currentState == 3) {
				player.setToolbarAnimation(true);
			} else {
				player.setToolbarAnimation(false);
			}
		}

	}
	public class ADMVSVH extends AdBaseVH {

		private Dynamic_MVS_JZVideoPlayerStandard player;
		private MVObject mvObject;
		private InAD inAD;

		public ADMVSVH(View convertView,PathInfo pathInfo) {
			super(convertView,pathInfo);
			findViews(convertView);
			closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmRemoveInAd(dynamic,inAD, getDataPosition(getAdapterPosition()));
				}
			});
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (inAD == null) {
						return;
					}
					VideoRecordEntity model = new VideoRecordEntity();
					// The content id must parse as an int; this handler does not catch
					// NumberFormatException.
					model.setId(Integer.parseInt(mvObject.getContent_id()));
					model.setCover_url(mvObject.getCover_url());
					model.setScreen_type(mvObject.getScreenType());
					model.setTitle(mvObject.getTitle());
					ActivityUtils.toVideoRecordPlayerActivity(activityRef.get(), model, player.getmSeekTimePosition());
				}
			});
			player.setJumpInterface(new Dynamic_MVS_JZVideoPlayerStandard.JumpCallback() {
				@Override
				public void onJump(int skipUrl) {
					if (inAD == null) {
						return;
					}
					VideoRecordEntity model = new VideoRecordEntity();
					model.setId(Integer.parseInt(mvObject.getContent_id()));
					model.setCover_url(mvObject.getCover_url());
					model.setScreen_type(mvObject.getScreenType());
					model.setTitle(mvObject.getTitle());
					// onJump passes -1 as the start position, while onJumpAt passes the position
					// reported by the player.
					ActivityUtils.toVideoRecordPlayerActivity(activityRef.get(), model, -1L);
				}

				@Override
				public void onJumpAt(int skipUrl, long positon) {
					if (inAD == null) {
						return;
					}
					VideoRecordEntity model = new VideoRecordEntity();
					model.setId(Integer.parseInt(mvObject.getContent_id()));
					model.setCover_url(mvObject.getCover_url());
					model.setScreen_type(mvObject.getScreenType());
					model.setTitle(mvObject.getTitle());
					ActivityUtils.toVideoRecordPlayerActivity(activityRef.get(), model, positon);
				}
			});
		}

		private void findViews(View view) {
			player = (Dynamic_MVS_JZVideoPlayerStandard) view.findViewById(R.id.videoplayer2);
		}

		@Override
		public void updateExpandState(int pos) {
			dynamic = dynamics.get(pos);
			inAD = dynamic.getmInAD();
			titleView.setText(inAD.getTitle());
			mvObject = (MVObject) inAD.getData();
			String slogan = inAD.getSlogan();
			if (TextUtils.isEmpty(slogan)){
				contentView4.setVisibility(View.GONE);
			}else{
				contentView4.setVisibility(View.VISIBLE);
				contentView4.setText(slogan);
			}
			String url = NotchUtils.buildMvPlayUrl(mvObject.getContent_id());
			player.setMvReportInfo(dynamic);
			player.setFo(SourcePathHelper.getPrePath(this));
			player.setCanStartActivity(this);
			player.setUp(url, 0, Integer.valueOf(0), mvObject.getTitle());
			player.setMVid(mvObject.getContent_id());
			if (!TextUtils.isEmpty(mvObject.getCover_url())) {
				player.setThrumImg(mvObject.getCover_url());
			}
			player.setPlayNum(ToolUtils.getFormatNumber(mvObject.getPlay()));
			player.setPlayDuration(mvObject.getDuration());
			float w_h = VideoModel.getRate(mvObject.getScreenType());
			// Ratios below 1 are raised to 1, so the player is never taller than it is wide. A
			// rate of 0.5625 becomes 1, while 1.78 is kept as is.
			player.setWH(w_h<1?1:w_h);
			if(SettingPrefs.isMvAutoPlay() && player.currentState == 3) {
				player.setToolbarAnimation(true);
			} else {
				player.setToolbarAnimation(false);
			}
		}
	}

	/**
	 * This is the shared base for ad holders. Every ad layout must contain the content, close and
	 * tv_top_title views.
	 */
	public abstract class AdBaseVH extends BaseVH {

		protected ImageView closeButton;
		protected TextView titleView;
		protected TextView contentView4;

		public AdBaseVH(View convertView,PathInfo pathInfo) {
			super(convertView,pathInfo);
			contentView4 = (TextView) convertView.findViewById(R.id.content);
			closeButton = (ImageView) convertView.findViewById(R.id.close);
			titleView = (TextView) convertView.findViewById(R.id.tv_top_title);
		}
    }
}
