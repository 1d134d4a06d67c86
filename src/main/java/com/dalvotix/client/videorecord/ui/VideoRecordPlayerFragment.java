/*
 * Plays one video record in a fragment, showing a cover image until the first frame renders and
 * handing most UI work to three layout modules: comment, error/retry and the player detail holder.
 * newInstance packs the start values into arguments, and handleArguments reads them back into
 * fields. initState2 builds the shared components list, and most lifecycle, player and logic
 * callbacks then loop over it, so those hooks depend on initState2 having run. Player events from
 * the base class drive the loading bar and the cover fade, and are forwarded to the player holder.
 */
package com.dalvotix.client.videorecord.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.zaltatro.coolshot.maven.mv.entity.VideoModel;
import com.zaltatro.framework.component.base.BaseApplication;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.http.NetWorkUtil;
import com.zaltatro.framework.media.SingMediaPlayer;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.live_audio.widget.present.layout.ScreenMetrics;
import com.dalvotix.client.teenagers.TeenyManager;
import com.dalvotix.client.util.StatusBarHelper;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.videorecord.detail.CommentChatModule;
import com.dalvotix.client.videorecord.detail.ErrorStateModule;
import com.dalvotix.client.videorecord.detail.VideoLayoutModule;
import com.dalvotix.client.videorecord.detail.VideoRecordDetailHolder;
import com.dalvotix.client.videorecord.entity.VideoRecordDetailEntity;
import com.dalvotix.client.videorecord.entity.VideoRecordEntity;
import com.dalvotix.client.videorecord.utils.ErrorToast;
import com.dalvotix.client.videorecord.interaction.VideoRecordInteractor;
import com.dalvotix.client.videorecord.widget.HorizontalLoadingView;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.util.ArrayList;

public class VideoRecordPlayerFragment extends VideoRecordPlayerBaseFragment implements
		VideoRecordDetailHolder.PlayerControl {

	/**
	 * Holds the "key_position" argument; it is used only to build logTag and in log text.
	 */
	private int position2 = -1;
	/**
	 * Starts as the base tag and gets a position suffix. It also serves as the request-queue tag
	 * cancelled in stopVideo and onDestroy, so each fragment cancels only its own requests.
	 */
	private String logTag = tag;
	/**
	 * Cleared after the first showPopupIfVisible in onLogicCallback, so the popup appears at most
	 * once per fragment.
	 */
	private boolean isComment;

	// 控制器
	private VideoRecordDetailHolder playerController;
	private HorizontalLoadingView loadingView;
	private CommentChatModule commentController;
	private ErrorStateModule retryController;
	/**
	 * Start offset for seekTo, or -1 when there is none. onRenderStart uses it once and then
	 * resets it to -1.
	 */
	private long seekPosition;

	/**
	 * Null when newInstance received no record, since the key is then never put.
	 */
	private VideoRecordEntity recordEntity;

	protected int getLayoutId() {
		return R.layout.fragment_video_record_fullscreen;
	}

	@Override
	protected BaseLogic createLogic() {
		return createInteractor();
	}

	/** 原始的根View */
	protected View rootView;

	
	/**
	 * Filled in the order comment, error/retry, player holder, and every fan-out loop visits the
	 * modules in that order.
	 */
	private ArrayList<VideoLayoutModule> components;
	/**
	 * Bound in onCreateView rather than initViews, so it is set again on every view creation, even
	 * when rootView is reused.
	 */
	private FrescoDraweeView coverView;

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The root view is inflated once and reused when the fragment's view is created again.
		if (rootView == null) {
			rootView = inflater.inflate(getLayoutId(), container, false);
		}

		// A reused view may still sit in its old container, and Android refuses to add a view that
		// already has a parent, so it is detached first.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		this.initState();
		bindCoverView(rootView);
		return rootView;
	}

	public static VideoRecordPlayerFragment newInstance(int pos,long startPosition, int mvid, String coverUrl, int screenType,
			VideoRecordEntity record, VideoRecordDetailEntity detail, boolean isComment) {
		VideoRecordPlayerFragment playerFragment = new VideoRecordPlayerFragment();
		Bundle args = new Bundle();
		args.putInt("key_position", pos);
		args.putInt("key_mvId", mvid);
		args.putInt("key_screenType", screenType);
		args.putString("key_coverUrl", coverUrl);
		args.putBoolean("KEY_ISCOMMENT", isComment);
		// Stored as a long; handleArguments falls back to -1 when this key is missing or has been
		// removed.
		args.putLong("key_seek_position", startPosition);
		if (record != null) {
			args.putSerializable("key_videoRecordEntity", record);
		}
		if (detail != null) {
			args.putSerializable("key_videoRecordDetailEntity", detail);
		}

		playerFragment.setArguments(args);
		return playerFragment;
	}

	@Override
	protected boolean shouldRegisterPlayer() {
		return true;
	}

	protected VideoRecordInteractor createInteractor() {
		// Runs in onCreate, before handleArguments, so the per-fragment tag is built from the
		// arguments here.
		logTag = tag + "_" + getArguments().getInt("key_position");
		return new VideoRecordInteractor(logTag, this);
	}

	@Override
	protected void handleArguments(Bundle args) {
		position2 = args.getInt("key_position");
		// The position field receives the mvId argument and videoUrl receives the cover URL; both
		// are passed on to the modules, loadCover and the retry hint.
		position = args.getInt("key_mvId");
		videoUrl = args.getString("key_coverUrl");
		mode = args.getInt("key_screenType");
		isComment = args.getBoolean("KEY_ISCOMMENT");
		recordEntity = (VideoRecordEntity) args.getSerializable("key_videoRecordEntity");
		detailEntity = (VideoRecordDetailEntity) args.getSerializable("key_videoRecordDetailEntity");
		// onRenderStart removes this key after seeking, so a recreated fragment reads -1 and does
		// not seek again.
		seekPosition = args.getLong("key_seek_position",-1);
	}

	@Override
	protected void initState2() {
		// Rebuilt from the stored position, so the tag matches the one createInteractor produced.
		logTag = tag + "_" + position2;

		components = new ArrayList<>();

		playerController = new VideoRecordDetailHolder((SingBaseCompatActivity)getActivity(), (VideoRecordInteractor)logic, position, mode, this,this);
		playerController.setMvId(seekPosition);

		commentController = new CommentChatModule((SingBaseCompatActivity)getActivity(), (VideoRecordInteractor)logic, position, mode);
		commentController.setCommentListener(this);
		components.add(commentController);

		// A retry shows the error module's loading state and asks the player holder to compute its
		// layout again with argument 1.
		retryController = new ErrorStateModule((SingBaseCompatActivity)getActivity(), (VideoRecordInteractor)logic, position, mode, new ErrorStateModule.RetryListener(){
			@Override
			public void onRetry(int errorCode) {
				retryController.showLoading();
				playerController.computeLayout(1);
			}
		});
		retryController.setDarkBackground(true);
		components.add(retryController);
		
		// Added last, so the player holder handles each fan-out after the comment and error
		// modules.
		components.add(playerController);

		for (VideoLayoutModule component : components) {
			component.initData();
		}
	}

	@Override
	protected void initViews(View view) {
		super.initViews(view);
		for (VideoLayoutModule component : components) {
			component.bindViews(view);
		}
		KGLog.d(logTag, String.format("第%s个Fragment，findViews", position2));

		// Stays null until initViews runs, which is why showLoading and hideLoading check for
		// null.
		loadingView = (HorizontalLoadingView) view.findViewById(R.id.horizontalLoadingView);
	}

	@Override
	protected void initListeners() {
		for (VideoLayoutModule component : components) {
			component.setupAdapter();
			component.setVideoDetail(detailEntity);
		}

		// Pushes the title bar down by the status bar height when StatusBarHelper reports a status
		// bar.
		if (StatusBarHelper.isStatusBar()) {
			StatusBarHelper.setMargins(getView().findViewById(R.id.titleLayout), 0,
					getResources().getDimensionPixelSize(R.dimen.status_bar_height), 0, 0);
		}

		playerController.setRecordEntity(recordEntity);
	}

	@Override
	protected void initAdapter() {
		for (VideoLayoutModule component : components) {
			component.bindListeners();
		}
	}

	@Override
	protected void loadData() {
		for (VideoLayoutModule component : components) {
			component.refreshLayout();
		}
		//计算播放器的布局
		coverView.setLayoutParams(playerController.getLayoutParams());
		
		// Mode 1 keeps the size from the layout params; any other mode also sets a fixed aspect
		// ratio from VideoModel.getRate(mode).
		if (mode != 1) {
			coverView.setAspectRatio(VideoModel.getRate(mode));
		}
		loadCover();
		
		retryController.setHint(videoUrl);
		playerController.setMvId(seekPosition);
	}

	private void bindCoverView(View rootView) {
		coverView = (FrescoDraweeView)rootView.findViewById(R.id.coverView);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		for (VideoLayoutModule component : components) {
			component.resumeScroll();
		}

	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		for (VideoLayoutModule component : components) {
			component.pauseScroll();
		}
		
		hideLoading();
	}

	@Override
	public void onDestroy() {
		
		for (VideoLayoutModule component : components) {
			component.release();
		}
		
		KGLog.d(logTag,String.format("第%s个Fragment，onDestroy",position2));
		super.onDestroy();

		// Runs after super.onDestroy and cancels any queued requests tagged with this fragment's
		// logTag.
		MyApplication.getMyApplication().getRequestQueenManager().cancelAll(logTag);
		
	}

	/**
	 * Despite its name, this marks the fragment visible, shows the loading bar and asks each
	 * module to load if it needs to. It does nothing when the fragment is not added.
	 */
	public void removeCachedTask() {
		if (!isAdded())
			return;
		visibleToUser = true;
		showLoading();
		KGLog.d(logTag,String.format("第%s个Fragment，startVideo",position2));
		for (VideoLayoutModule component : components) {
			component.loadIfNeeded();
		}
	}

	public void buildPrecacheUrl() {
		if (!isAdded())
			return;
		
		attachSurfaceTexture();
	}

	public void attachSurfaceTexture() {
		if (playerController != null && playerController.getTextureView() != null) {

			// The stored surfaceTexture is set only when the view has none or has a different one,
			// which avoids resetting a texture that is already attached.
			if (surfaceTexture != null
					&& (playerController.getTextureView().getSurfaceTexture() == null || playerController.getTextureView()
							.getSurfaceTexture() != surfaceTexture)) {
				playerController.getTextureView().setSurfaceTexture(surfaceTexture);
			}
		}
	}

	/**
	 * 给Surface重新布局
	 */
	@Override
	protected void onSurfaceAttached() {
		// 重新布局并延迟重绘
		if (playerController != null && playerController.getTextureView() != null) {
			playerController.getTextureView().requestLayout();
			// Invalidates again 500 ms later, after the relayout has had time to finish.
			playerController.getTextureView().postInvalidateDelayed(500);
		}

	}

	@Override
	public void stopVideo() {
		// Play time is reported to TeenyManager only when playing or paused, and it is read before
		// super.stopVideo runs.
		if (isPlaying() || paused) {
			TeenyManager.getInstance().addVideoPlayTime(getCurrentPosition());
		}
		hideLoading();
		KGLog.d(logTag,String.format("第%s个Fragment，stopVideo",position2));
		MyApplication.getMyApplication().getRequestQueenManager().cancelAll(logTag);

		// Restores the cover at full opacity, undoing onRenderStart's fade, so the next start
		// shows the cover again until a frame renders.
		coverView.setVisibility(View.VISIBLE);
		com.nineoldandroids.view.ViewHelper.setAlpha(coverView,1.0f);

		super.stopVideo();
		
		for (VideoLayoutModule component : components) {
			component.reset();
		}
	}

	@Override
	protected void accumulatePlayTime() {
		super.accumulatePlayTime();
		for (VideoLayoutModule component : components) {
			component.show();
		}
	}

	@Override
	protected void scheduleReport() {
		super.scheduleReport();
		for (VideoLayoutModule component : components) {
			component.hide();
		}
	}

	@Override
	protected void onBufferingEnd(SingMediaPlayer player) {
		super.onBufferingEnd(player);
		
		hideLoading();
		playerController.onBufferingEnd(player);
	}

	@Override
	protected void onBufferingStart(SingMediaPlayer player) {
		super.onBufferingStart(player);
		showLoading();
		playerController.onBufferingStart(player);
	}

	@Override
	protected void onPlayerPrepared(SingMediaPlayer player) {

		playerController.onPrepared(player);
		
	}

	@Override
	protected void onRenderStart(SingMediaPlayer player) {
		super.onRenderStart(player);
		
		playerController.onRenderStart(player);

		hideLoading();

		// Fades the cover from 1 to 0 over 500 ms and then sets it GONE, so later render starts
		// skip the fade until stopVideo shows it again.
		if(coverView.getVisibility() != View.GONE){
			ObjectAnimator coverAnimator = ObjectAnimator.ofFloat(coverView,"alpha",1f,0f).setDuration(500);
			coverAnimator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationStart(Animator animation) {
					super.onAnimationStart(animation);
				}
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					coverView.setVisibility(View.GONE);
				}
			});
			coverAnimator.start();
		}
		
		// A pending start offset is applied on the first render. For example, 15000 calls
		// seekTo(15000), then becomes -1, and the argument is dropped so it is not reused.
		if(seekPosition > 0){
			seekTo(seekPosition);
			seekPosition = -1;
			playerController.setMvId(seekPosition);

			Bundle arguments = getArguments();
			if(arguments != null){
				arguments.remove("key_seek_position");
			}
		}
	}

	@Override
	protected void onPlayerError(SingMediaPlayer player, int framework_err, int impl_err) {

		// Only framework codes -10000 and -1004 also call clearCachedFile with true; the call with
		// false further down runs for every error.
		if(framework_err == -10000 || framework_err == -1004){
			retryController.clearCachedFile(position, true);
		}

		playerController.onVideoError(player);
		
		hideLoading();
		
		ErrorToast.show(getActivity(), "网络不给力~");

		retryController.clearCachedFile(position, false);

	}

	@Override
	protected void onPlayerCompletion(SingMediaPlayer player) {
		playerController.onCompletion(player);
		
		
		// On completion the same player is started again right away, which loops the video, and
		// the play state is marked started.
		player.start();
		setPlayStateStarted();
		KGLog.d(tag, "startState 3");
	}

	@Override
	protected boolean openUrl(String url) {
		boolean prepare = super.openUrl(url);
		KGLog.d(logTag,String.format("第%s个Fragment，prepare:%s",position2,prepare));
		return prepare;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Logged before the isAdded check, so calls made while the fragment is detached are still
		// recorded.
		KGLog.d(logTag,String.format(isAdded()+"  第%s个Fragment，setUserVisibleHint:%s",position2,isVisibleToUser));
		if (!isAdded()) {
			return;
		}
		
		for (VideoLayoutModule component : components) {
			component.onPlayStateChanged(isVisibleToUser);
		}

	}

	@Override
	public boolean resumeVideo(boolean userAction) {
		if (!isAdded()) {
			return false;
		}

		// Automatic resumes are ignored while the pause layer is visible, so a pause the user made
		// stays in place; only user actions pass this check.
		if(!userAction && playerController != null && playerController.isPauseLayerVisible()){
			return false;
		}
		return super.resumeVideo(userAction);
	}

	@Override
	public void pauseVideo(boolean userAction) {
		if (!isAdded()) {
			return;
		}

		// Uses the same rule as resumeVideo: a pause without a user action is skipped while the
		// pause layer shows.
		if(!userAction && playerController != null && playerController.isPauseLayerVisible()){
			return;
		}
		super.pauseVideo(userAction);

	}

	private void loadCover(){
		if(!TextUtils.isEmpty(videoUrl)){
			// Decodes the image resized to a square with the screen size on each side.
			int size = ScreenMetrics.screenSize;
			com.facebook.imagepipeline.request.ImageRequest imageRequest = com.facebook.imagepipeline.request.ImageRequestBuilder.newBuilderWithSource(ToolUtils.getBigPhotoUri(videoUrl))
					.setResizeOptions(new ResizeOptions(size,size)).setAutoRotateEnabled(true).build();
			// Passing the old controller lets Fresco reuse the existing controller when the cover
			// is reloaded.
			com.facebook.drawee.controller.AbstractDraweeController controller = ((com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder)com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
					.setOldController(coverView.getController()))
					.setImageRequest(imageRequest).build();
			coverView.setController(controller);
		}
	}

	private void showLoading() {
		if (loadingView != null) {
			loadingView.startLoading();
		}

	}

	private void hideLoading() {
		if (loadingView != null) {
			loadingView.stopLoading();
		}
	}

	public void pausePlayback(){
		// Only leaves full screen; when the holder is not full screen the method does nothing.
		if(playerController != null && playerController.isFullScreen()){
			playerController.setFullScreen2(false);
			return;
		}
	}

	@Override
	public void onLogicCallback(LogicResult lr, int flag) {
		// Every module sees each logic result before the fragment's own handling of the flag.
		for (VideoLayoutModule component : components) {
			component.onLogicCallback(lr, flag);
		}
		switch (flag) {
		case 4:
			VideoRecordDetailEntity detail = (VideoRecordDetailEntity) lr.getReturnObject();

			// When opened for comments and the fetched detail has status 0, the popup is shown
			// once.
			if(isComment && detail != null && detail.getStatus() == 0){
				playerController.showPopupIfVisible();
				isComment = false;
			}

			Bundle arguments = getArguments();
			// 开始时没有详情的，这里把详情存入参数
			if(detail != null && arguments != null && 
					arguments.get("key_videoRecordDetailEntity") == null){
				arguments.remove("key_videoRecordEntity");
				arguments.putSerializable("key_videoRecordDetailEntity", detail);
			}
			break;
		case 5:
			hideLoading();
			break;
		case 22:
			hideLoading();
			// Calls the base stopVideo directly, which skips this class's play-time report, cover
			// restore and module reset.
			super.stopVideo();
			break;
		default:
			break;
		}

	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		super.onSurfaceTextureAvailable(surface, width, height);
	}

	@Override
	public void onLoginSuccess() {

		super.onLoginSuccess();
		
		for (VideoLayoutModule component : components) {
			// Each module gets onFocusChanged(false); setMuted passes its flag to the same method.
			component.onFocusChanged(false);
		}

	}

	public void setMuted(boolean isMuted) {
		
		for (VideoLayoutModule component : components) {
			component.onFocusChanged(isMuted);
		}
	}

	@Override
	public void showToast2(String msg) {

		// Starts playback with the given text unless shouldPausePlayback says to hold it.
		if(!shouldPausePlayback()){
			startVideo(msg);
		}
	}

	@Override
	public boolean isInteractable() {
		// Play state 3 ignores the click, states 8 and 0 hand it to onIdleClick, and any other
		// state requests audio focus and toggles between play and pause as a user action.
		if(getPlayState() == 3){
			KGLog.d(logTag,"正在缓冲....");
			return false;
		}
		if (getPlayState() == 8 || getPlayState() == 0) {
			playerController.onIdleClick();
			return false;
		}
		requestAudioFocus2();
		if (isPlaying()) {
			pauseVideo(true);
		} else {
			resumeVideo(true);
		}
		return true;
	}

	@Override
	public boolean seekTo(long mesc) {
		boolean seek = super.seekTo(mesc);
		if(seek){
			playerController.onSeeked();
		}
		return seek;
	}

	@Override
	public long getDuration() {

		return super.getDuration();
	}

	@Override
	public void setFullScreen3(boolean isFullScreen) {
		// Only changes the visibility of the comment panel.
		commentController.setPanelVisible(isFullScreen);
	}

	@Override
	public long getCurrentPosition() {
		return super.getCurrentPosition();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	private void requestAudioFocus2(){
		// Audio focus is requested only when the host is a VideoRecordPlayerActivity.
		if(getActivity() instanceof VideoRecordPlayerActivity){
			((VideoRecordPlayerActivity)getActivity()).requestAudioFocus();
			return;
		}
	}

	public void checkNetworkAndPlay(){

		// Precaching happens only with a network whose type is "wifi". With a detail loaded, only
		// status 0 is precached; with no detail, it precaches anyway.
		if (ToolUtils.checkNetwork(getActivity())){
			if ((NetWorkUtil.getNetworkType(BaseApplication.getBaseContext())).equals("wifi")) {
				for (VideoLayoutModule component : components) {
					component.clearState();
				}
				if(detailEntity != null){
					if(detailEntity.getStatus() == 0){
						precache();
					}
					return;
				}
				precache();
			}
		}
	}

	public void onPausedByUser(){
		// Returns early when initState2 has not yet created the modules.
		if(components == null){
			return;
		}

		if(isPlaying()){
			// Passes false as a non-user action, so the pause is skipped while the pause layer is
			// visible.
			pauseVideo(false);
		}

		for (VideoLayoutModule component : components) {
			component.toggle();
		}
	}
}
