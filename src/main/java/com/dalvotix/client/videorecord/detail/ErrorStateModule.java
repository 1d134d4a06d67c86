package com.dalvotix.client.videorecord.detail;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.zaltatro.framework.widget.avi.indicators.BallPulseIndicator;
import com.zaltatro.player.cache.CacheFile;
import com.zaltatro.player.cache.CacheUtils;
import com.dalvotix.client.R;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.videorecord.interaction.VideoRecordInteractor;
import com.dalvotix.client.videorecord.widget.AVLoadingIndicatorView;

import java.io.File;

/**
 * Module that manages error and loading state overlays.
 */
public class ErrorStateModule extends VideoLayoutModule<VideoRecordInteractor> {

    /**
     * Error and loading overlay for the video detail page. Its views come from bindViews or
     * bindActivityViews, and either must run before showLoading, hideLoading or setupAdapter.
     */
    private View errorLayout;
    private ImageView errorIcon;
    private TextView errorText;
    private AVLoadingIndicatorView loadingView;
    private String hint;
    private boolean darkBackground;
    private boolean errorShown = false;
    private RetryListener retryListener;

    /**
     * Listener invoked when error state retry is requested.
     */
    public interface RetryListener {
        /**
         * Called when retry is requested.
         *
         * @param mvId the mv id to retry loading
         */
        void onRetry(int mvId);
    }

    public ErrorStateModule(SingBaseCompatActivity activity,
                            VideoRecordInteractor presenter,
                            int mvId,
                            int displayMode,
                            RetryListener retryListener) {
        super(activity, presenter, mvId, displayMode);
        this.retryListener = retryListener;
    }

    @Override
    public void bindViews(View rootView) {
        errorLayout = rootView.findViewById(R.id.errorLayout);
        errorIcon = (ImageView) rootView.findViewById(R.id.errorIv);
        errorText = (TextView) rootView.findViewById(R.id.errorTv);
        loadingView = (AVLoadingIndicatorView) rootView.findViewById(R.id.errorLoadView);
    }

    /**
     * Bind views from the activity.
     *
     * @param activity host activity
     */
    public void bindActivityViews(Activity activity) {
        errorLayout = activity.findViewById(R.id.errorLayout);
        errorIcon = (ImageView) activity.findViewById(R.id.errorIv);
        errorText = (TextView) activity.findViewById(R.id.errorTv);
        loadingView = (AVLoadingIndicatorView) activity.findViewById(R.id.errorLoadView);
    }

    @Override
    public void initData() {
        // no-op
    }

    @Override
    public void setupAdapter() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void bindListeners() {
        // The retry click is ignored offline and shows a toast instead.
        errorLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (!ToolUtils.checkNetwork(getActivity())) {
                    ToolUtils.showToast(getActivity(), R.string.http_net_unavailable);
                    return;
                }
                if (retryListener != null) {
                    retryListener.onRetry(getMvId());
                }
                // With a dark background the overlay stays up after retry. Otherwise it is hidden
                // at once.
                if (!darkBackground) {
                    hideErrorLayout();
                }
            }
        });
    }

    @Override
    public void refreshLayout() {
        // no-op
    }

    @Override
    public void resumeScroll() {
        // no-op
    }

    @Override
    public void pauseScroll() {
        // no-op
    }

    @Override
    public void release() {
        // no-op
    }

    @Override
    public void loadIfNeeded() {
        // no-op
    }

    @Override
    public void reset() {
        // no-op
    }

    @Override
    public void show() {
        // no-op
    }

    @Override
    public void hide() {
        // no-op
    }

    @Override
    public void toggle() {
        // no-op
    }

    @Override
    public void onPlayStateChanged(boolean isPlaying) {
        // no-op
    }

    @Override
    public void onFocusChanged(boolean hasFocus) {
        // no-op
    }

    @Override
    public void clearState() {
        // no-op
    }

    @Override
    public void onLogicCallback(LogicResult logicResult, int type) {
        switch (type) {
            case 4:
                hideLoading();
                hideErrorLayout();
                // Success removes the click handler. A later load error binds it again.
                if (errorLayout != null) {
                    errorLayout.setOnClickListener(null);
                }
                break;
            case 5:
                // Only a nonzero arg1 brings up the error overlay.
                if (logicResult.getArg1() != 0) {
                    hideLoading();
                    showErrorLayout();
                    if (errorLayout != null && retryListener != null) {
                        bindListeners();
                    }
                    if (darkBackground && errorLayout != null) {
                        // ARGB: alpha 0xCC (204/255, about 80%) over black.
                        errorLayout.setBackgroundColor(Color.parseColor("#CC000000"));
                    }
                }
                break;
            case 22:
                errorShown = true;
                hideLoading();
                // Deletes the whole cached file for this mv regardless of size.
                clearCachedFile(getMvId(), true);
                // hideLoading has already made the icon and text visible again.
                showErrorLayout();
                clearRetry();
                // Fallback text used when the result has no message.
                setErrorText(TextUtils.isEmpty(logicResult.getMessage()) ? "视频找不到啦" : logicResult.getMessage());
                setErrorIcon(R.drawable.delmv_pic);
                if (darkBackground && errorLayout != null) {
                    errorLayout.setBackgroundColor(Color.parseColor("#CC000000"));
                }
                break;
        }
    }

    /**
     * Delete the cached video file for the given mv id.
     *
     * @param mvId       mv id used as cache key
     * @param deleteAll  true to delete the file regardless of size, false to delete it only when it is at most 10 KB
     */
    public void clearCachedFile(final int mvId, final boolean deleteAll) {
        // Runs on its own thread to keep disk work off the main thread. Errors are only printed,
        // and the delete result is ignored.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The cache key is the md5 of the decimal id, e.g. "123" for mvId 123.
                    File file = new CacheFile(CacheUtils.md5(String.valueOf(mvId))).getFile();
                    if (file.isFile()) {
                        if (deleteAll) {
                            file.delete();
                        } else {
                            // 10 * 1024 = 10240 bytes. Larger files are kept when deleteAll is
                            // false.
                            if (file.length() <= 10 * 1024) {
                                file.delete();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Set the hint text.
     *
     * @param hint hint text
     */
    public void setHint(String hint) {
        this.hint = hint;
    }

    /**
     * Set error text displayed to the user.
     *
     * @param text error message
     */
    public void setErrorText(String text) {
        // An empty or null text keeps the previous message.
        if (errorText != null && !TextUtils.isEmpty(text)) {
            errorText.setText(text);
        }
    }

    /**
     * Set the error icon resource.
     *
     * @param resId icon resource id
     */
    public void setErrorIcon(int resId) {
        if (errorIcon != null) {
            errorIcon.setImageResource(resId);
        }
    }

    /**
     * Show the loading indicator in place of the error icon and text.
     */
    public void showLoading() {
        // Guarded by visibility so repeated calls do not restart the indicator.
        if (loadingView.getVisibility() == View.GONE) {
            errorIcon.setVisibility(View.GONE);
            errorText.setVisibility(View.GONE);
            loadingView.setIndicator(new BallPulseIndicator());
            loadingView.setVisibility(View.VISIBLE);
            loadingView.b();
        }
    }

    /**
     * Hide the loading indicator and show the error icon and text.
     */
    public void hideLoading() {
        if (loadingView.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(View.GONE);
            errorIcon.setVisibility(View.VISIBLE);
            errorText.setVisibility(View.VISIBLE);
            loadingView.a();
        }
    }

    /**
     * Clear the retry listener and the click listener of the error overlay.
     */
    public void clearRetry() {
        retryListener = null;
        if (errorLayout != null) {
            errorLayout.setOnClickListener(null);
        }
    }

    /**
     * Show the error overlay.
     */
    public void showErrorLayout() {
        if (errorLayout != null && errorLayout.getVisibility() != View.VISIBLE) {
            errorLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hide the error overlay.
     */
    public void hideErrorLayout() {
        if (errorLayout != null && errorLayout.getVisibility() != View.GONE) {
            errorLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Set whether the error overlay should use dark background.
     *
     * @param darkBackground true to use dark background
     */
    public void setDarkBackground(boolean darkBackground) {
        this.darkBackground = darkBackground;
    }
}
