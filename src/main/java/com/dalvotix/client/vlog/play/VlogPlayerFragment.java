/*
 * Plays one full-screen vlog page and keeps a list of two presenters, the cover/error presenter
 * first and then the player presenter. Lifecycle, playback and data callbacks from the base
 * fragment are passed to every presenter in that order. The cover image stays on top until the
 * first video frame renders, then fades out over 500 ms. A pending start offset from the arguments
 * is applied once at that moment and then cleared. onHostPause and onPause record in lastIsPlay
 * whether video was playing, so a later resume that does not come from audio focus only restarts
 * playback that was running before.
 */
package com.dalvotix.client.vlog.play;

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
import com.nineoldandroids.view.ViewHelper;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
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
import com.dalvotix.client.videorecord.utils.ErrorToast;
import com.dalvotix.client.videorecord.widget.HorizontalLoadingView;
import com.dalvotix.client.vlog.VlogEntity;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.util.ArrayList;

public class VlogPlayerFragment extends VlogPlayerBaseFragment implements VlogDetailsViewModule.PlayerCallback {
    /**
     * When true, the comment panel opens once the details result (source 4) arrives with status 1,
     * then the flag is cleared so it opens only once.
     */
    private boolean isComment;
    private FrescoDraweeView coverView;
    private VlogErrorPresenter coverController;
    private VlogDetailsViewModule playerController;
    /**
     * Filled in initState2. Callbacks walk the list in insertion order, so the cover presenter
     * always sees an event before the player presenter.
     */
    private ArrayList<VlogItemPresenter> components;
    private HorizontalLoadingView loadingView;
    /**
     * Kept across view recreation so onCreateView can return the same inflated tree instead of
     * inflating it again.
     */
    protected View rootView;

    @Override
    protected BaseLogic createLogic() {
        return createInteractor();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false);
        } //否则 先前绑定过的rootView 显示
        // A reused view may still be attached to its previous container, and Android lets a View
        // have only one parent, so it is detached before it is returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        initState();
        initCoverView(rootView);
        return rootView;
    }

    protected int getLayoutId() {
        return R.layout.fragment_vlog_fullscreen;
    }

    /**
     * Becomes tag + "_" + page index, so onDestroy and stopVideo cancel only the requests queued
     * under this page's tag.
     */
    private String logTag = tag;
    private String coverUrl;

    /**
     * Page index read from key_position; -1 until handleArguments runs.
     */
    private int position3 = -1;
    private boolean lastIsPlay;
    /**
     * Set by onHostPause and cleared in onResume. While it is true, onPause keeps the lastIsPlay
     * value that onHostPause already captured.
     */
    private boolean paused;
    /**
     * Start offset in ms. Only values above 0 trigger a seek; -1 is the "none pending" value.
     */
    private long seekPosition;

    /**
     * position2 is the seek offset stored under key_seek_position, and id is stored under key_mvId
     * and later becomes the inherited position field. A null entity is left out, so
     * handleArguments reads null for it.
     */
    public static VlogPlayerFragment newInstance(int position, long position2, int id, String coverUrl, VlogEntity vlogEntity, boolean isComment) {
        VlogPlayerFragment fragment = new VlogPlayerFragment();
        Bundle args = new Bundle();
        args.putInt("key_position", position);
        args.putInt("key_mvId", id);
        args.putString("key_coverUrl", coverUrl);
        args.putBoolean("KEY_ISCOMMENT", isComment);
        args.putLong("key_seek_position", position2);
        if (vlogEntity != null) {
            args.putSerializable("key_videoRecordEntity", vlogEntity);
        }
        fragment.setArguments(args);
        return fragment;
    }

    protected VlogInteractor createInteractor() {
        // Runs in onCreate, before handleArguments, so the per-page tag is built from the
        // arguments here.
        logTag = tag + "_" + getArguments().getInt("key_position");
        return new VlogInteractor(logTag, this);
    }

    @Override
    protected void handleArguments(Bundle bundle) {
        position3 = bundle.getInt("key_position");
        position = bundle.getInt("key_mvId");
        coverUrl = bundle.getString("key_coverUrl");
        isComment = bundle.getBoolean("KEY_ISCOMMENT");
        vlogEntity = (VlogEntity) bundle.getSerializable("key_videoRecordEntity");
        // Defaults to -1 when the key is absent, which is the case after onVideoRenderStart
        // removed it following an earlier seek.
        seekPosition = bundle.getLong("key_seek_position", -1L);
    }

    @Override
    protected void initState2() {
        // Rebuilt here because position3 is only known once handleArguments has run.
        logTag = tag + "_" + position3;
        components = new ArrayList<>();
        playerController = new VlogDetailsViewModule((SingBaseCompatActivity) getActivity(), (VlogInteractor) logic, position, this, this);
        playerController.setStartPosition(seekPosition);
        // On retry the error layout is hidden before the player presenter is asked for play mode
        // 1.
        coverController = new VlogErrorPresenter((SingBaseCompatActivity) getActivity(), (VlogInteractor) logic, position, new VlogErrorPresenter.RetryListener() {
            @Override
            public void onRetry(int position) {
                coverController.hideErrorLayout();
                playerController.requestPlayMode(1);
            }
        });
        coverController.setKeepErrorVisible(true);
        components.add(coverController);
        components.add(playerController);
        for (VlogItemPresenter item : components) {
            item.onShow();
        }
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        for (VlogItemPresenter item : components) {
            item.bindViews(rootView);
        }
        KGLog.d(logTag, String.format("第%s个Fragment，findViews", position3));
        loadingView = (HorizontalLoadingView) rootView.findViewById(R.id.horizontalLoadingView);
    }

    @Override
    protected void initListeners() {
        for (VlogItemPresenter item : components) {
            item.dismissLoading();
            item.setVlogEntity(vlogEntity);
        }
        if (StatusBarHelper.isStatusBar()) {
            KGLog.d("data", "fragment 上:");
            StatusBarHelper.setMargins(getView().findViewById(R.id.titleLayout), 0, getResources().getDimensionPixelSize(R.dimen.status_bar_height), 0, 0);
        }
        playerController.setPreviewVlog(vlogEntity);
    }

    @Override
    protected void initAdapter() {
        for (VlogItemPresenter item : components) {
            item.setRetryListener();
        }
    }

    @Override
    protected void loadData() {
        for (VlogItemPresenter item : components) {
            item.onStart();
        }
        // The cover takes the player's layout params so it covers the same area the video will
        // occupy.
        coverView.setLayoutParams(playerController.getLayoutParams());
        loadCoverImage();
        coverController.setMessage(coverUrl);
        playerController.setStartPosition(seekPosition);
    }

    private void initCoverView(View rootView) {
        coverView = (FrescoDraweeView) rootView.findViewById(R.id.coverView);
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        for (VlogItemPresenter item : components) {
            // Each presenter's onStop hook is what this fragment calls on its own resume.
            item.onStop();
        }
    }

    @Override
    public void onPause() {
        // If onHostPause ran first, it already stored the pre-pause state and paused the video.
        // Reading isPlaying() now would overwrite that with false.
        if (!paused)
            this.lastIsPlay = isPlaying();
        KGLog.d("音频焦点 子类 onPause() state:" + state);
        KGLog.d("音频焦点 子类 onPause() lastIsPlay:" + lastIsPlay);
        super.onPause();
        for (VlogItemPresenter item : components) {
            item.onResume();
        }
        hideLoading();
    }

    @Override
    public void onDestroy() {
        for (VlogItemPresenter item : components) {
            item.onPause();
        }
        KGLog.d(logTag, String.format("第%s个Fragment，onDestroy", position3));
        super.onDestroy();
        // Runs after the base teardown and drops any request still queued under this page's tag.
        MyApplication.getMyApplication().getRequestQueenManager().cancelAll(this.logTag);
    }

    /*
    显示当前Fragment时
    * */
    public void handleResume() {
        // Ignored until the fragment is attached. Otherwise it marks the page visible, starts the
        // loading bar and sends each presenter its onDestroy hook.
        if (!isAdded()) {
            return;
        }
        isVisible = true;
        showLoading();
        KGLog.d(logTag, String.format("第%s个Fragment，startVideo", position3));
        for (VlogItemPresenter item : components) {
            item.onDestroy();
        }
    }

    public void stopPlayer() {
        if (!isAdded()) {
            return;
        }
        releaseMediaCache();
    }

    public void releaseMediaCache() {
        // Re-attaches the fragment's SurfaceTexture to the object returned by initSizes() when
        // that object holds none or a different one. It does nothing if the controller, that
        // object or the texture is missing.
        if (playerController != null && playerController.initSizes() != null && surfaceTexture != null) {

            if (playerController.initSizes().getSurfaceTexture() == null || playerController.initSizes().getSurfaceTexture() != surfaceTexture) {
                playerController.initSizes().setSurfaceTexture(surfaceTexture);
            }
        }
    }

    @Override
    protected void onSurfaceReady() {
        if (playerController != null && playerController.initSizes() != null) {
            playerController.initSizes().requestLayout();
            // Layout is requested now, and a redraw is posted 500 ms later.
            playerController.initSizes().postInvalidateDelayed(500);
        }
    }

    @Override
    public void stopVideo() {
        // Watch time is credited only if playback had started, whether playing or paused. The
        // position is read before super.stopVideo() runs.
        if (isPlaying() || isPaused) {
            TeenyManager.getInstance().addVideoPlayTime(getCurrentPosition());
        }
        hideLoading();
        KGLog.d(logTag, String.format("第%s个Fragment，stopVideo", position3));
        MyApplication.getMyApplication().getRequestQueenManager().cancelAll(this.logTag);
        // The cover is made visible and fully opaque again, so the next start shows it until
        // onVideoRenderStart fades it out.
        coverView.setVisibility(View.VISIBLE);
        ViewHelper.setAlpha(coverView, 1.0f);
        super.stopVideo();
        for (VlogItemPresenter item : components) {
            item.onPlayStart();
        }
    }

    @Override
    protected void updatePlayedTime() {
        super.updatePlayedTime();
        for (VlogItemPresenter item : components) {
            item.onPlayEnd();
        }
    }

    @Override
    protected void syncDuration() {
        super.syncDuration();
        // After the duration sync, presenters get their onPrepared hook through onStartPlaying.
        onStartPlaying();
    }

    @Override
    protected void onStartPlaying() {
        super.onStartPlaying();
        for (VlogItemPresenter item : components) {
            item.onPrepared();
        }
    }

    @Override
    protected void onBufferingEnd(SingMediaPlayer unifiedPlayer) {
        super.onBufferingEnd(unifiedPlayer);
        hideLoading();
        playerController.onBufferEnd(unifiedPlayer);
    }

    @Override
    protected void onBufferingStart(SingMediaPlayer unifiedPlayer) {
        super.onBufferingStart(unifiedPlayer);
        showLoading();
        playerController.onBufferStart(unifiedPlayer);
    }

    @Override
    protected void onPlayerPrepared(SingMediaPlayer unifiedPlayer) {
        // Does not call super; the prepared player is only forwarded to the player presenter.
        playerController.onPrepared(unifiedPlayer);
    }

    @Override
    protected void onVideoRenderStart(SingMediaPlayer unifiedPlayer) {
        super.onVideoRenderStart(unifiedPlayer);
        hideLoading();
        // The fade is skipped if the cover is already GONE, which happens on a second render start
        // with no stopVideo in between.
        if (coverView.getVisibility() != View.GONE) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(coverView, "alpha", 1.0f, 0.0f).setDuration(500);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // GONE is set only when the fade ends, so the fade stays visible. stopVideo
                    // restores VISIBLE and alpha 1.
                    coverView.setVisibility(View.GONE);

                }
            });
            animator.start();
        }
        // For example, when opened with position2 = 15000, the first render seeks to 15000 ms.
        // seekPosition then becomes -1, the presenter receives -1 and the argument is removed, so
        // a recreated fragment reads the -1 default and starts from 0.
        if (seekPosition > 0) {
            seekVideo(seekPosition);
            seekPosition = -1;
            playerController.setStartPosition(seekPosition);
            Bundle bundle = getArguments();
            if (bundle != null) {
                bundle.remove("key_seek_position");
            }
        }
        playerController.showVideo();
    }

    @Override
    protected void onPlayerError(SingMediaPlayer unifiedPlayer, int what, int extra) {
        // These two codes also clear the cache with flag true. Every error then clears it with
        // flag false after the toast.
        if (what == -10000 || what == -1004) {
            coverController.clearCacheFile(position, true);
        }
        playerController.onError4(unifiedPlayer, what, extra);
        hideLoading();
        ErrorToast.show(getActivity(), "播放失败,请稍后再试");
        coverController.clearCacheFile(position, false);
    }

    @Override
    protected void onPlayerCompletion(SingMediaPlayer unifiedPlayer) {
        playerController.onCompletion(unifiedPlayer);
        // On completion the same player is started again, so the video loops, and the playing
        // state is set afterwards.
        unifiedPlayer.start();
        setPlayingState();
        KGLog.d(tag, "startState 3");
    }

    @Override
    protected boolean openVideo(String videoUrl) {
        boolean prepare = super.openVideo(videoUrl);
        KGLog.d(logTag, String.format("第%s个Fragment，prepare:%s", position3, prepare));
        return prepare;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        KGLog.d(logTag, String.format(this.isAdded() + "  第%s个Fragment，setUserVisibleHint:%s", position3, isVisibleToUser));
        // The base hint is always updated; presenters are told only while the fragment is
        // attached.
        if (!isAdded()) {
            return;
        }
        for (VlogItemPresenter item : components) {
            item.onLoadingStateChanged(isVisibleToUser);
        }
    }

    @Override
    public boolean resumeVideo2(boolean fromAudioFocus) {
        KGLog.d("音频焦点 子类 resumeVideo()方法进入:" + isAdded());
        if (!isAdded()) {
            return false;
        }
        KGLog.d("音频焦点 子类 resumeVideo() auto:" + fromAudioFocus);
        KGLog.d("音频焦点 子类 resumeVideo() lastIsPlay:" + lastIsPlay);
        // A resume that does not come from audio focus only proceeds if video was playing at the
        // last pause. For example, if the user paused and the app then went to the background,
        // lastIsPlay is false, so returning does not restart playback.
        if (!fromAudioFocus && !lastIsPlay)
            return false;

        return super.resumeVideo2(fromAudioFocus);
    }

    @Override
    public void pauseVideo2(boolean fromAudioFocus) {
        if (!isAdded()) {
            return;
        }
        // A pause that does not come from audio focus is ignored while the player presenter's
        // controls are showing.
        if (!fromAudioFocus) {
            if (playerController != null && playerController.isControlsVisible())
                return;
        }
        super.pauseVideo2(fromAudioFocus);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        super.onSurfaceTextureAvailable(surface, width, height);
    }

    @Override
    public void onLoginSuccess() {
        super.onLoginSuccess();
        for (VlogItemPresenter item : components) {
            item.onVisibilityChanged(false);
        }
    }

    public void onInteractionChanged(boolean isComment) {
        // Runs the base onLoginSuccess and then passes the given flag to each presenter's
        // onVisibilityChanged. onLoginSuccess itself always passes false.
        super.onLoginSuccess();
        for (VlogItemPresenter item : components) {
            item.onVisibilityChanged(isComment);
        }
    }

    @Override
    public void setVideoUrl(String url) {
        // Playback starts only when shouldPause() reports false.
        if (!shouldPause())
            this.startVideo2(url);
    }

    @Override
    public boolean togglePause() {
        // 3: buffering
        if (getState2() == 3){
            KGLog.d(logTag, "正在缓冲....");
            return false;
        }
        // 8 and 0: nothing to pause or resume
        if (getState2() == 8 || getState2() == 0) {
            playerController.onDestroy();
            return false;
        }
        // Focus is requested from the host first when the host is a VlogPlayerActivity. Passing
        // true below makes resumeVideo2 skip the lastIsPlay check and pauseVideo2 skip the
        // controls check.
        requestAudioFocus3();
        if (isPlaying()) {
            pauseVideo2(true);
        } else {
            resumeVideo2(true);
        }
        return true;
    }

    @Override
    public boolean seekVideo(long msec) {
        boolean prepare = super.seekVideo(msec);
        // After a successful seek the player presenter's no-argument onPrepared is called.
        if (prepare) {
            playerController.onPrepared();
        }
        return prepare;
    }

    @Override
    public long getDuration() {
        return super.getDuration();
    }

    @Override
    public long getCurrentPosition() {
        return super.getCurrentPosition();
    }

    @Override
    public boolean isPlaying() {
        return super.isPlaying();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return true;
    }

    private void loadCoverImage() {
        if (!TextUtils.isEmpty(coverUrl)) {
            // Asks Fresco to downsample the cover to fit a square of screen width on each side.
            // For example, a 1080-pixel-wide screen requests about 1080x1080. An empty URL leaves
            // the view untouched.
            int size = ScreenMetrics.screenWidth;
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(ToolUtils.getBigPhotoUri(coverUrl))
                    .setResizeOptions(new ResizeOptions(size, size))
                    .setAutoRotateEnabled(true).build();
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setOldController(coverView.getController())
                    .setImageRequest(request)
                    .build();
            coverView.setController(controller);
        }
    }

    private void showLoading() {
        if (loadingView != null)
            loadingView.startLoading();
    }

    private void hideLoading() {
        if (loadingView != null)
            loadingView.stopLoading();
    }

    private void requestAudioFocus3() {
        // Only a VlogPlayerActivity host is asked for focus; any other host gets no request.
        if (getActivity() instanceof VlogPlayerActivity)
            ((VlogPlayerActivity) getActivity()).requestAudioFocus();
    }

    @Override
    public void onLogicCallback(LogicResult logicResult, int dataSource) {
        // Every presenter sees each result before the fragment handles it itself.
        for (VlogItemPresenter item : components) {
            item.onLogicCallback(logicResult, dataSource);
        }
        switch (dataSource) {
            case 4://Vlog 详情
                VlogEntity vlogEntity = (VlogEntity) logicResult.getReturnObject();
                if (isComment && vlogEntity != null && vlogEntity.getStatus() == 1) {
                    playerController.openCommentsIfReady();
                    isComment = false;
                }
                Bundle arguments = getArguments();
                // The fetched entity is stored only when none was passed in, so a recreated
                // fragment reads it from key_videoRecordEntity.
                if (vlogEntity != null && arguments != null && arguments.get("key_videoRecordEntity") == null) {
                    arguments.remove("key_videoRecordEntity");
                    arguments.putSerializable("key_videoRecordEntity", vlogEntity);
                }
                break;
            case 5:
                hideLoading();
                break;
            case 22:
                hideLoading();
                // Stops through the base stopVideo rather than this class's override, so no watch
                // time is credited and the cover is not shown again.
                super.stopVideo();
                break;
        }
    }

    public void getVideoUrl() {
        // Preloading needs a connection of type wifi, and presenters get their onCompletion hook
        // first. With an entity only status 1 preloads; with no entity it preloads anyway.
        if (!ToolUtils.checkNetwork(getActivity())) {
            return;
        }
        String type = NetWorkUtil.getNetworkType(BaseApplication.getBaseContext());
        if (!type.equals("wifi")) {
            return;
        }
        for (VlogItemPresenter item : components) {
            item.onCompletion();
        }
        if (vlogEntity != null) {
            if (vlogEntity.getStatus() == 1) {
                preloadCache();
            }
        } else {
            preloadCache();
        }
    }

    public void onHostPause() {
        paused = true;
        // lastIsPlay is captured only while the page is user-visible, and before the pause below
        // changes isPlaying().
        if (userVisible)
            this.lastIsPlay = isPlaying();
        // Skipped until initState2 has created the presenter list.
        if (components != null) {
            if (isPlaying()) {
                pauseVideo2(false);
            }
            for (VlogItemPresenter item : components) {
                item.onError();
            }
        }
    }


}
