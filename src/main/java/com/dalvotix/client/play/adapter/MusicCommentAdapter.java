/*
 * Builds a song's comment page as one RecyclerView. A song header row comes first, then a loading
 * row, an error row, or the comment sections, chosen from loading, errorMode and the comment data
 * held in the adapter. countHeaders works out how many fixed rows come before the hot and newest
 * sections. getItemViewType, getItemCount and bindViewHolder all use that same count to map a
 * position to an index in the hot or newest list. Callers push state through the setters, and the
 * header passes its button taps to an OnActionClickListener.
 */
package com.dalvotix.client.play.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.TempletBaseVH2;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter3;
import com.zaltatro.common.player.PlayerController;
import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.R;
import com.dalvotix.client.doki.DokiEventReport;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.model.Comments;
import com.dalvotix.client.model.PublishComments;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.musicbox.adapter.CommentAdapter2;
import com.dalvotix.client.play.SongCollectionManager;
import com.dalvotix.client.play.entity.CommentEntity;
import com.dalvotix.client.reply.CommnetTitleViewHolder;
import com.dalvotix.client.teenagers.TeenyCheckDialog;
import com.dalvotix.client.teenagers.TeenyManager;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.ErrViewUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.BottomSpaceDecoration;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.dalvotix.client.widget.LogoutDialog;

public class MusicCommentAdapter extends TempletRecyclerViewAdapter3 {

	private SingBaseCompatActivity activity;
	private OnActionClickListener actionListener;
	/**
	 * Starts true, so until setLoading(false) every row after the header is the loading row.
	 */
	private boolean loading = true;
	private boolean errorMode = false;
	/**
	 * Chooses which error view ErrorViewHolder shows. Values with no case, including the default
	 * 0, leave that view as inflated.
	 */
	private int loadState = 0;
	private Song song;
	private String emptyHint;
	/**
	 * Shown in the header's support and share labels; both are set together through setCounts.
	 */
	private int supportCount;
	private int shareCount;
	//dialog
	private LogoutDialog playDialog;
	private CommentEntity commentEntity;
	/**
	 * A single highlighted comment. When it is set and commentEntity is non-empty, it adds a title
	 * row and a comment row at positions 1 and 2.
	 */
	private Comments currentComments;
	private PublishComments publishComments = new PublishComments();

	public MusicCommentAdapter(SingBaseCompatActivity activity, PathInfo pathInfo) {
		super(pathInfo,null);
		this.activity = activity;
		commentEntity = null;
	}

	public void setCommentEntity(CommentEntity commentEntity) {
		this.commentEntity = commentEntity;
	}

	
	/**
	 * Does not refresh the list itself; the change shows on the next notify.
	 */
	public void setLoading(boolean loading) {
		this.loading = loading;
	}
	

	/**
	 * Like setLoading, this only stores state and does not notify the list.
	 */
	public void setErrorState(boolean errorMode, int loadState) {
		this.errorMode = errorMode;
		this.loadState = loadState;
	}
	
	public interface OnActionClickListener {
		
		void onSupperClick(Song song);
		void onCollectionClick(Song song);
		void onDownloadClick(Song song);
		void onShareClick(Song song);
		void onRequestClick();
	}
	
	public void setEmptyHint(String hint) {
		this.emptyHint = hint;
	}
	
	public void setListener(OnActionClickListener l) {
		this.actionListener = l;
	}

	/**
	 * Refreshes only when commentEntity has entries. Only then do countHeaders and getItemViewType
	 * add the current-comment rows, so otherwise there is no row to redraw.
	 */
	public void setCurrentComments(Comments comm){
		this.currentComments = comm;
		if(commentEntity!=null && !commentEntity.isEmpty()){
			notifyDataSetChanged();
		}
	}
	
	public void setSong(Song song) {
		this.song = song;
		notifyDataSetChanged();
	}
	
	/**
	 * Refreshes only once a song is set, since the header binds nothing while song is null.
	 */
	public void setCounts(int support, int share) {
		this.supportCount = support;
		this.shareCount = share;
		if (song != null) {
			notifyDataSetChanged();
		}
	}

	private class HeadViewHolder extends TempletBaseVH2 {
		
		private RelativeLayout infoLayout;
		
		private FrescoDraweeView songIcon;
		private TextView songNameView;
		private TextView userNameView;
		private LinearLayout rankLayout;
		private TextView rankNumView;
		private ImageView arrowView;
		
		private TextView supportView;
		private TextView collectionView;
		private TextView shareView;
		private TextView downloadView;

		public HeadViewHolder(View view, PathInfo pathInfo) {
			super(view, pathInfo);
		}

		@Override
		protected void initViews(View view) {
			infoLayout = (RelativeLayout) view.findViewById(R.id.song_info_layout);
			songIcon = (FrescoDraweeView) view.findViewById(R.id.songIcon);
			songNameView = (TextView) view.findViewById(R.id.songName);
			userNameView = (TextView) view.findViewById(R.id.userName);
			rankLayout = (LinearLayout) view.findViewById(R.id.doki_rank_desc_layout);
			rankNumView = (TextView) view.findViewById(R.id.doki_rank_num_tv);
			arrowView = (ImageView) view.findViewById(R.id.arrow);
			supportView = (TextView) view.findViewById(R.id.tv_support);
			collectionView = (TextView) view.findViewById(R.id.tv_collection);
			shareView = (TextView) view.findViewById(R.id.tv_share);
			downloadView = (TextView) view.findViewById(R.id.tv_download);
		}

		@Override
		protected void setupListeners() {
			infoLayout.setOnClickListener(new DebouncedClickListener() {
	
				@Override
				public void onDebouncedClick(View v) {
					if (song == null) {
						return;
					}
					// If the song is already the player's current one, this goes straight to the
					// play screen; otherwise it asks first through a confirm dialog.
					Song pSong = PlayerController.fetchCurrentSong();
					if (song.equals(pSong)) {
						ToolUtils.toPlayActivity(activity);
					} else {
						// The dialog is built once and reused. Its confirm action reads the song
						// field when clicked, so it starts whichever song is set then, and the
						// title is reset before every show.
						if (playDialog == null) {
							playDialog = new LogoutDialog(activity);
							playDialog.setConfirmListener(new LogoutDialog.ConfirmListener() {
								
								@Override
								public void rightClick() {
									PlayerController.startSong(song);
									ToolUtils.toPlayActivity(activity);
								}
							});
						}
						playDialog.setTitle("开始播放《" + song.getName() + "》?");
						playDialog.show();
					}
				}
			});
			
			rankLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					DokiEventReport.reportSongCommentSupport();
					ActivityUtils.toCheeringMuiscian(activity,1);
				}
			});
			
			collectionView.setOnClickListener(new DebouncedClickListener() {
				
				@Override
				public void onDebouncedClick(View v) {
					if (song != null && actionListener != null) {
						actionListener.onCollectionClick(song);
					}
				}
			});
			
			downloadView.setOnClickListener(new DebouncedClickListener() {
				
				@Override
				public void onDebouncedClick(View v) {
					if (song != null && actionListener != null) {
						actionListener.onDownloadClick(song);
					}
				}
			});
			
			shareView.setOnClickListener(new DebouncedClickListener() {
				
				@Override
				public void onDebouncedClick(View v) {
					if (song != null && actionListener != null) {
						actionListener.onShareClick(song);
					}
				}
			});
			
			supportView.setOnClickListener(new DebouncedClickListener() {
				
				@Override
				public void onDebouncedClick(View v) {
					if (song != null) {

						// When guardPlayback returns false the action is held back: onVerified
						// later calls onSupperClick, and dismissing does nothing. When it returns
						// true the listener is called directly below, so each path calls
						// onSupperClick once.
						if (!TeenyManager.getInstance().guardPlayback(activity, new TeenyCheckDialog.CheckCallback() {
							@Override
							public void onVerified() {
								if (actionListener != null) {
									actionListener.onSupperClick(song);
								}
							}

							@Override
							public void onDismissed() {
							}
						})){
							return;
						}

						if (actionListener != null) {
							actionListener.onSupperClick(song);
						}

					}
				}
			});
		}
	
		
		@Override
		protected void bindView(int position) {
			// With no song the header keeps whatever it showed before.
			if (song == null) {
				return;
			}
			songNameView.setText(song.getName());
			downloadView.setText(buildCountText("下载", song.getDownloadCount()));
			
			// The boolean result of addSongFromMedia is used as the collected state for the
			// collection button.
			boolean collected = (SongCollectionManager.getInstance().addSongFromMedia(song, activity));
			updateCollectState(collected);
			
			if (song.getUser() != null) {
				songIcon.setImageURI(song.getUser().getPhoto());
				userNameView.setText(song.getUser().getName());
			}
			
			// A rank of zero or less hides the rank badge; rank 3 shows NO.3.
			if(song.getRank() <= 0){
				rankLayout.setVisibility(View.GONE);
			}else{
				rankLayout.setVisibility(View.VISIBLE);
				rankNumView.setText(String.format("NO.%s", song.getRank()));
			}
			
			supportView.setText(buildCountText("支持", supportCount));
			shareView.setText(buildCountText("分享",  shareCount));
			
		}
		
		/**
		 * Only a positive count is appended. Label 支持 with count 0 stays 支持; with count 12 it gets
		 * the formatted 12 in parentheses, and the whole parenthesized part is colored with the
		 * skin's b_color_t3 value.
		 */
		private SpannableStringBuilder buildCountText(String label, long count) {
			String countStr;
			SpannableStringBuilder spanableStr = new SpannableStringBuilder(label);
			if (count > 0) {
				countStr = "(" + ToolUtils.getFormatNumber(count) + ")";
				SpannableString span = new SpannableString(countStr);
				span.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getInteger(R.color.b_color_t3)), 0, span.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				spanableStr.append(span);
			} 
			return spanableStr;
		}
		
		/**
		 * When collected, the stored collect count is raised by one, so a song with 10 collects
		 * shows 已收藏 with 11. The selected state also drives the button's look.
		 */
		private void updateCollectState(boolean changeState) {
			int collectCount = song.getCollect();
			String text = "收藏";
			if (changeState) {
				collectCount++;
				text = "已收藏";
			}
			collectionView.setSelected(changeState);
			collectionView.setText(buildCountText(text, collectCount));
		}
	}

	/**
	 * These empty subclasses let bindViewHolder tell by type which source a comment row reads
	 * from: currentComments, the hot list or the newest list.
	 */
	private class CommentCurrentViewHolder extends CommentViewHolder{

		public CommentCurrentViewHolder(View itemView, PathInfo pathInfo) {
			super(itemView, pathInfo);
		}
	}
	private class CommentHotViewHolder extends CommentViewHolder {
		
		public CommentHotViewHolder(View itemView, PathInfo pathInfo) {
			super(itemView, pathInfo);
		}
	}
	
	private class CommentNewViewHolder extends CommentViewHolder {
		
		public CommentNewViewHolder(View itemView, PathInfo pathInfo) {
			super(itemView, pathInfo);
		}
	}
	
	private class CommentViewHolder extends com.dalvotix.client.reply.CommentViewHolder {

		RecyclerView replyList;

		public CommentViewHolder(View itemView, PathInfo pathInfo) {
			super(itemView, pathInfo);
			replyList = (RecyclerView) itemView.findViewById(R.id.disong_comment_item_recyclerview);
			// The 6dp bottom spacing is added once at creation, so rebinding does not stack
			// decorations.
			replyList.addItemDecoration(new BottomSpaceDecoration(DisplayUtil.dip2px(getContext(), 6.0F)));
		}


		public void bindComments(Comments data) {
			// Fills in missing root data from the song. The root id pair is set only when the song
			// has an owner; the root kind is set whenever the song is set. Comments that already
			// carry a root id are left alone.
			if(song!=null && data.getRootId()==null){
				if(song.getUser()!=null){
					data.setRootId(String.valueOf(song.getId()),song.getUser().getId());
				}
				data.setRootKind(song.getType());
			}
			showComment(data);

			// Missing or empty replies hide the nested list, which matters because holders are
			// recycled.
			if (data.getReplys() == null || data.getReplys().size() <= 0) {
				replyList.setVisibility(View.GONE);

			} else {
				showReplies(data);
			}
		}

		private void showReplies(final Comments data) {
			replyList.setVisibility(View.VISIBLE);
			// A new reply adapter and layout manager are made on every bind.
			CommentAdapter2 adapter = new CommentAdapter2();
			adapter.setData(data.getReplys(), data);
			adapter.setListener(new CommentAdapter2.CommentClickListener() {
				@Override
				public boolean onCommentClick(Comments comments) {
					if (song != null) {
						// Opens the reply page with the song id as text, its type, the owner's id
						// (or -1 with no owner) and 1. The callback always returns true.
						ActivityUtils.toCommentReplyActivity(getContext(), song.getId() + "", song.getType(), song.getUser() != null ? song.getUser().getId() : -1, 1, comments);
					}
					return true;
				}
			});
			adapter.setShowAll(data.isShowAll());
			replyList.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
			replyList.setAdapter(adapter);
		}

	}
	
	private class ErrorViewHolder extends TempletBaseVH2 {

		private View errorFlipper;
		private View deletedHint;
		private ErrViewUtil errViewHelper;

		public ErrorViewHolder(View view, PathInfo pathInfo) {
			super(view, pathInfo);
			deletedHint = view.findViewById(R.id.song_is_delete);
			errorFlipper = (ViewFlipper) view.findViewById(R.id.data_error);
			errViewHelper = new ErrViewUtil(view);
			// All three error callbacks lead to one retry path. With no network it shows a toast
			// and stops; otherwise it asks the listener to request again.
			errViewHelper.setErrCallback(new ErrViewUtil.ErrCallback() {
				
				@Override
				public void onNoWifiClick() {
					onNoDataClick();
				}
				
				@Override
				public void onNetOrServerErrClick() {
					onNoDataClick();
				}
				
				@Override
				public void onNoDataClick() {
					if (!ToolUtils.checkNetwork(getContext())) {
						ToolUtils.showToast(getContext(), getContext().getString(R.string.http_net_unavailable));
						return;
					}
					if(actionListener!=null) {
						actionListener.onRequestClick();
					}
				}
			});
		}

		@Override
		protected void setupListeners() {
			
		}

		@Override
		protected void initViews(View view) {
			
		}

		@Override
		protected void bindView(int position) {
			// Case 2 checks connectivity at bind time to pick between the no-network and
			// network-error views. Case 4 uses emptyHint with a fallback text, and case 3 always
			// uses the fallback. Case 5 shows the deleted hint and hides the error flipper.
			switch (loadState) {
			case 2:
				if (!ToolUtils.checkNetwork(getContext())) {
					errViewHelper.showNoWifi();
				} else {
					errViewHelper.showNetErr();
				}
				break;
			case 1:
				errViewHelper.showServerErr();
				break;
			case 4:
				if (!TextUtils.isEmpty(emptyHint)) {
					errViewHelper.showNoData(emptyHint);
				} else {
					errViewHelper.showNoData("说点什么吧~");
				}
				break;
			case 3:
				errViewHelper.showNoData("说点什么吧~");
				break;
			case 5:
				deletedHint.setVisibility(View.VISIBLE);
				errorFlipper.setVisibility(View.GONE);
				break;
			}
		}
		
	}
	
	/**
	 * A fixed loading row; its layout needs no binding.
	 */
	private class LoadViewHolder extends TempletBaseVH2 {

		public LoadViewHolder(View view, PathInfo pathInfo) {
			super(view, pathInfo);
			
		}

		@Override
		protected void setupListeners() {
			
		}

		@Override
		protected void bindView(int position) {
			
		}

		@Override
		protected void initViews(View view) {
			
		}
	}


	/**
	 * Maps each type from getItemViewType to a holder: 1 and 2 are the hot and newest titles, 3
	 * and 4 their comment rows, 5 the header, 6 error, 7 loading, and 8 and 9 the current-comment
	 * title and row. The hot title takes the extra 12 and -2 arguments when there is no current
	 * comment. The newest title takes them when there are no hot comments. An unknown type returns
	 * null.
	 */
	public TempletBaseVH2 createHolder(ViewGroup parent, int viewType) {
		switch(viewType){
			case 1:
				if (currentComments != null) {
					return new CommnetTitleViewHolder(inflate2(R.layout.adapter_comment_list_title_view, parent, false), "热门评论", R.drawable.hot_6990,this);
				}else{
					return new CommnetTitleViewHolder(inflate2(R.layout.adapter_comment_list_title_view, parent, false), "热门评论", R.drawable.hot_6990, 12, -2,this);
				}
			case 2:
				if(commentEntity != null && commentEntity.getHotComments().size()>0) {
					return new CommnetTitleViewHolder(inflate2(R.layout.adapter_comment_list_title_view, parent, false), "最新评论", R.drawable.comment_6990,this);
				}else{
					return new CommnetTitleViewHolder(inflate2(R.layout.adapter_comment_list_title_view, parent, false), "最新评论", R.drawable.comment_6990, 12, -2,this);
				}
			case 3:
				return new CommentHotViewHolder(inflate2(R.layout.djsong_comment_list_comment_view, parent, false),this);
			case 4:
				return new CommentNewViewHolder(inflate2(R.layout.djsong_comment_list_comment_view, parent, false),this);
			case 5:
				return new HeadViewHolder(inflate2(R.layout.adapter_music_commnet_head, parent, false),this);
			case 6:
				return new ErrorViewHolder(inflate2(R.layout.adapter_music_commnet_error, parent, false),this);
			case 7:
				return new LoadViewHolder(inflate2(R.layout.adapter_music_commnet_loading, parent, false),this);

			case 8:
				return new CommnetTitleViewHolder(inflate2(R.layout.adapter_comment_list_title_view, parent, false), "当前评论", R.drawable.comment_6990, 12, -2,this);
			case 9:
				return new CommentCurrentViewHolder(inflate2(R.layout.djsong_comment_list_comment_view, parent, false),this);

		}
		return null;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindViewHolder((TempletBaseVH2) holder,position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent,viewType);
	}

	@Override
	public void bindViewHolder(TempletBaseVH2 holder, int position) {
		// Error and header holders are checked first. Comment holders turn the position into a
		// list index by subtracting the fixed rows.
		int headerCount = countHeaders();
		if (holder instanceof ErrorViewHolder) {
			((ErrorViewHolder)holder).bindView(position);
		} else if (holder instanceof HeadViewHolder) {
			((HeadViewHolder)holder).bindView(position);
		} else if (holder instanceof CommentCurrentViewHolder) {
			((CommentCurrentViewHolder)holder).bindComments(currentComments);
		} else if (holder instanceof CommentHotViewHolder) {
			// The hot index is the position minus headerCount minus the hot title. With
			// headerCount 3, position 4 gives 0.
			Comments comms = commentEntity.getHotComments().get(position - 1 - headerCount);
			((CommentHotViewHolder)holder).bindComments(comms);
		} else if (holder instanceof CommentNewViewHolder) {
			if(commentEntity.getHotComments().size() > 0){
				// The hot title, the hot rows and the newest title all come before these rows.
				// With 2 hot comments and headerCount 3, position 7 gives 7-2-2-3 = 0.
				int index = position - 2 - commentEntity.getHotComments().size() - headerCount;
				Comments comms = commentEntity.getCommentses().get(index);
				((CommentNewViewHolder)holder).bindComments(comms);
			}else{
				((CommentNewViewHolder)holder).bindComments(commentEntity.getCommentses().get(position - 1 - headerCount));
			}
		}
	}

	@Override
	public int getItemViewType(int position) {
		int headerCount = countHeaders();
		// The header always sits at position 0. While loading, and otherwise while errorMode is
		// set, that row type takes every later position, so the comment sections appear only when
		// both flags are false.
		if (position==0) {
			return 5;
		} else if(loading) {
			return 7;
		} else if (errorMode){
			return 6;
		} else if(commentEntity!=null && !commentEntity.isEmpty() && currentComments!=null){
			// Current-comment rows take positions 1 and 2 only while countHeaders counts them.
			// Other positions fall through to the sections below.
			if(position == 1){
				return 8;
			}else if(position == 2){
				return 9;
			}
		}
		// Sections begin at headerCount. With headerCount 3, 2 hot and 3 newest: 3 is the hot
		// title, 4 and 5 are hot rows, 6 is the newest title, and 7 to 9 are newest rows.
		if (commentEntity.getHotComments().size() > 0) {
			if (position == 0 + headerCount) {
				return 1;
			} else if (position < 1 + commentEntity.getHotComments().size() + headerCount) {
				return 3;
			} else if (position == 1 + commentEntity.getHotComments().size() + headerCount) {
				return 2;
			} else {
				return 4;
			}
		} else if (commentEntity.getCommentses().size() > 0) {
			if (position == 0 + headerCount) {
				return 2;
			} else {
				return 4;
			}
		} else {
			// Returned when both lists are empty.
			return -1;
		}
	}

	@Override
	public int getItemCount() {
		// Each non-empty list adds its rows plus one title. With 3 newest, 2 hot and 3 header rows
		// this gives 4 + 3 + 3 = 10.
		int count = 0;
		//最新评论
		if(commentEntity.getCommentses().size()>0){
			count += commentEntity.getCommentses().size()+1;
		}
		//热门评论
		if(commentEntity.getHotComments().size()>0){
			count += commentEntity.getHotComments().size()+1;
		}
		return count+countHeaders();
	}

	/**
	 * Counts the rows before the sections. There is 1 for the song header, or 2 in error mode
	 * (header plus error row), one more while loading, and two more for the current-comment title
	 * and row when commentEntity is non-empty and currentComments is set.
	 */
	private int countHeaders(){
		int headers = 1;
		if(errorMode){
			headers = 2;
		}
		if(loading){
			headers = headers+1;
		}
		if(commentEntity!=null && !commentEntity.isEmpty() && currentComments!=null){
			headers = headers+2;
		}
		return headers;
	}

}
