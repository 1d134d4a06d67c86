/*
 * Drives a loading indicator and an error panel for the video record screen in response to logic
 * callbacks. The views come either from an inflated view (bindViews) or from the activity
 * (findViewsInActivity), and must be found before showLoading, hideLoading, onSetup or onPause
 * run. Result code 4 hides both and unbinds the panel click, 5 with non-zero arg1 shows the panel
 * and binds a retry click through onPause, and 22 deletes the source's cache file, shows a
 * not-found panel and drops the retry listener via release. The retry click checks the network
 * first, then hands the source type to OnRetryListener. The other overridden hooks do nothing.
 */
package com.dalvotix.client.videorecord.loadstate;

import android.app.Activity;
import android.graphics.Color;
import android.support.annotation.IntegerRes;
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
import com.dalvotix.client.listener.SafeClickListener;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.videorecord.data.VideoRecordApi;
import com.dalvotix.client.videorecord.widget.AVLoadingIndicatorView;

import java.io.File;

public class LoadErrorView extends BaseVideoModule<VideoRecordApi> {

    private ImageView errorImage;
    private TextView errorText;

    private View errorLayout;
    private AVLoadingIndicatorView loadingView;
    private OnRetryListener retryListener;
    private String requestTag;
    /**
     * hasError is set only on result code 22; darkenBackground both tints the error panel and
     * keeps it on screen after a retry click.
     */
    private boolean hasError = false, darkenBackground;

    /**
     * retryListener may be null; release also clears it, after which panel clicks can no longer
     * retry.
     */
    public LoadErrorView(SingBaseCompatActivity activity, VideoRecordApi api, int mainSize, int subSize, OnRetryListener retryListener) {
        super(activity, api, mainSize, subSize);
        this.retryListener = retryListener;
    }

    @Override
    public void onLogicCallback(LogicResult result, int resultCode) {
        switch (resultCode) {
            case 4://隐藏加载和错误页
                // Success removes the click handler. A later load error binds it again.
                hideLoading();
                hideErrorLayout();
                if (errorLayout != null)
                    errorLayout.setOnClickListener(null);
                break;
            case 5://arg1 不为 0 时显示错误页
                // A zero arg1 leaves the current loading and error views unchanged.
                if (result.getArg1() != 0) {
                    hideLoading();
                    showErrorLayout();
                    // onPause is what binds the retry click.
                    if (errorLayout != null && retryListener != null) onPause();
                    if (darkenBackground && errorLayout != null)
                        errorLayout.setBackgroundColor(Color.parseColor("#CC000000"));
                }
                break;
            case 22://出错：删除缓存文件并显示错误页
                hideLoading();
                hasError = true;
                // Forced, so the cached copy of the failed source is removed whatever its size.
                deleteCachedFile(getSourceType(), true);
                showErrorLayout();
                // Unlike code 5, this clears the listener and click handler, so the not-found
                // panel offers no retry.
                release();
                // Falls back to the built-in message when the result carries none.
                setErrorText(TextUtils.isEmpty(result.getMessage()) ? "视频找不到啦" : result.getMessage());
                setErrorImage(R.drawable.delmv_pic);
                if (darkenBackground&&errorLayout != null)
                    errorLayout.setBackgroundColor(Color.parseColor("#CC000000"));
                break;
        }
    }

    /**
     * Runs on a new background thread so file I/O stays off the caller's thread; returns before
     * the delete happens. Without forceDelete only small files are removed.
     */
    public void deleteCachedFile(final int id, final boolean forceDelete) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Cache files are keyed by the MD5 of the id's decimal text, e.g. id 42 hashes
                    // the string "42".
                    File file = new CacheFile(CacheUtils.md5(String.valueOf(id))).getFile();
                    if (file.isFile()) {
                        // Unforced: a 8000-byte file is deleted (8000 <= 10240), a 20000-byte file
                        // is kept.
                        if (forceDelete)
                            file.delete();
                        else if (file.length() <= 10240)
                            file.delete();
                    }
                } catch (Exception e) {
                    // Failures are only printed; the caller is never told.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void setRequestTag(String requestTag) {
        this.requestTag = requestTag;
    }

    /**
     * Acts only while the indicator is GONE, so repeated calls don't restart it; the image and
     * text are hidden while it runs.
     */
    public void showLoading() {
        if (loadingView.getVisibility() == View.GONE) {
            errorImage.setVisibility(View.GONE);
            errorText.setVisibility(View.GONE);
            loadingView.setIndicator(new BallPulseIndicator());
            loadingView.setVisibility(View.VISIBLE);
            loadingView.b();
        }
    }

    /**
     * Mirror of showLoading: acts only while the indicator is VISIBLE and brings the image and
     * text back.
     */
    public void hideLoading() {
        if (loadingView.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(View.GONE);
            errorImage.setVisibility(View.VISIBLE);
            errorText.setVisibility(View.VISIBLE);
            loadingView.a();
        }
    }

    @Override
    public void onInit() {

    }

    @Override
    public void bindViews(View view) {
        errorLayout = view.findViewById(R.id.errorLayout);
        errorImage = (ImageView) view.findViewById(R.id.errorIv);
        errorText = (TextView) view.findViewById(R.id.errorTv);
        loadingView = (AVLoadingIndicatorView) view.findViewById(R.id.errorLoadView);
    }

    /**
     * Same ids as bindViews, for layouts where the views live directly in the activity.
     */
    public void findViewsInActivity(Activity activity) {
        errorLayout = activity.findViewById(R.id.errorLayout);
        errorImage = (ImageView) activity.findViewById(R.id.errorIv);
        errorText = (TextView) activity.findViewById(R.id.errorTv);
        loadingView = (AVLoadingIndicatorView) activity.findViewById(R.id.errorLoadView);
    }

    @Override
    public void onSetup() {
        // Dereferences loadingView, so one of the view-finding methods must run first.
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        // errorLayout must be non-null here; a new listener replaces any earlier one each call.
        errorLayout.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Without network the retry is not attempted and the panel stays.
                if (!ToolUtils.checkNetwork(getActivity()))
                    ToolUtils.showToast(getActivity(), R.string.http_net_unavailable);
                else {
                    if (retryListener != null) retryListener.onRetry(getSourceType());
                    // In darkened mode the panel stays visible after a retry.
                    if (!darkenBackground) hideErrorLayout();
                }
            }
        });
    }

    @Override
    public void onReset() {

    }

    @Override
    public void onRelease() {

    }


    @Override
    public void onDestroy() {

    }

    public interface OnRetryListener {//加载失败后，主动调用重新加载时的用户操作接口
        void onRetry(int sourceType);
    }

    public void setErrorText(String text) {
        // Empty or null text is ignored, keeping the previous message.
        if (errorText != null && !TextUtils.isEmpty(text))
            errorText.setText(text);
    }

    public void setErrorImage(@IntegerRes int resId) {
        if (errorImage != null) {
            errorImage.setImageResource(resId);
        }
    }


    @Override
    public void onExpand() {

    }

    @Override
    public void onCollapse() {

    }

    @Override
    public void onVisibilityChanged(boolean visible) {

    }

    @Override
    public void onChatVisibilityChanged(boolean visible) {

    }

    @Override
    public void onToggle() {

    }

    /**
     * Also called from result code 22; afterwards the retry listener is gone until a new instance
     * is made.
     */
    public void release() {
        retryListener = null;
        if (errorLayout != null)
            errorLayout.setOnClickListener(null);
    }

    public void showErrorLayout() {
        // Null-safe, and skips setVisibility when already shown.
        if (errorLayout != null && errorLayout.getVisibility() != View.VISIBLE)
            errorLayout.setVisibility(View.VISIBLE);
    }

    public void hideErrorLayout() {
        if (errorLayout != null && errorLayout.getVisibility() != View.GONE)
            errorLayout.setVisibility(View.GONE);
    }

    public void setDarkenBackground(boolean darkenBackground) {
        this.darkenBackground = darkenBackground;
    }

    @Override
    public void onScrollToLatest() {

    }

    @Override
    public void onPauseScroll() {

    }

    @Override
    public void onLoad() {

    }

    @Override
    public void onShow() {

    }

}
