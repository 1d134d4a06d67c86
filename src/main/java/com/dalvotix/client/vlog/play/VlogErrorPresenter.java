/*
 * Drives the error and loading overlay of one vlog page from logic callbacks. State 4 hides the
 * overlay and drops its click handler. State 5 with a nonzero arg1 shows the overlay and binds a
 * debounced retry click. State 22 marks the video as gone: it force-deletes the video's cache file
 * on a background thread, shows fixed error text and image, and removes retry. The spinner and the
 * error image and text take turns through initSizes and showErrorContent. Both methods dereference
 * loadingView without a check, so a bindViews overload must run first.
 */
package com.dalvotix.client.vlog.play;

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
import com.dalvotix.client.videorecord.widget.AVLoadingIndicatorView;

import java.io.File;

public class VlogErrorPresenter extends VlogItemPresenter<VlogInteractor> {
    private View errorLayout;
    private ImageView errorImage;
    private TextView errorText;
    private AVLoadingIndicatorView loadingView;
    private String message;
    /**
     * When true, error states darken the overlay to semi-transparent black, and a retry click
     * leaves the overlay visible.
     */
    private boolean keepErrorVisible;
    private boolean errorShown = false;
    /**
     * The retry listener is set only here. After clearRetryListener (state 22) it stays null for
     * good, so retry can never fire again for this page.
     */
    public VlogErrorPresenter(SingBaseCompatActivity activity, VlogInteractor logic, int index, RetryListener listener) {
        super(activity, logic, index);
        this.retryListener = listener;
    }

    @Override
    public void onLogicCallback(LogicResult result, int state) {
        switch (state) {
            // Success: if the spinner is still up, the error content is swapped back in, and then
            // the whole overlay is hidden.
            case 4:
                showErrorContent();
                hideErrorLayout();
                // Success removes the click handler. A later load error binds it again.
                if (errorLayout != null) {
                    errorLayout.setOnClickListener(null);
                }
                break;
            case 5:
                // When arg1 is zero, a state 5 callback changes nothing.
                if(result.getArg1() != 0){
                    showErrorContent();
                    showErrorLayout();
                    if (errorLayout != null && retryListener != null) {
                        // The retry click is bound only while retryListener is non-null. After
                        // state 22, a later state 5 shows the overlay with no click handler.
                        setRetryListener();
                    }
                    if(keepErrorVisible){
                        if (errorLayout != null) {
                            errorLayout.setBackgroundColor(Color.parseColor("#CC000000"));
                        }
                    }
                }
                break;
            case 22:
                showErrorContent();
                errorShown = true;
                // force is true, so the cached file is deleted whatever its size.
                clearCacheFile(getIndex(), true);
                showErrorLayout();
                clearRetryListener();
                // An empty or null message falls back to a fixed built-in text.
                setErrorText(!TextUtils.isEmpty(result.getMessage()) ? result.getMessage() : "视频找不到啦");
                setErrorImage(R.drawable.delmv_pic);
                if(keepErrorVisible){
                    if (errorLayout != null) {
                        errorLayout.setBackgroundColor(Color.parseColor("#CC000000"));
                    }
                }
                break;
        }
    }

    /**
     * Looks up the cache entry keyed by the md5 of the decimal vid (for example, vid 42 uses the
     * key for "42") on a new thread. With force, any regular file is deleted. Without it, only
     * files of at most 10240 bytes are deleted. Exceptions are printed and do not reach the
     * caller.
     */
    public void clearCacheFile(final int vid, final boolean force) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    CacheFile file = new CacheFile(CacheUtils.md5(String.valueOf(vid)));
                    File f = file.getFile();
                    if (f.isFile()) {
                        if (force) {
                            f.delete();
                        } else if (f.length() <= 1024 * 10) { //小于10KB的才删除
                            f.delete();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public void onLoadingStateChanged(boolean loading) {

    }

    @Override
    public void onVisibilityChanged(boolean isInstantiateItem) {

    }

    @Override
    public void onShow() {

    }


    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onPlayStart() {

    }

    @Override
    public void onPlayEnd() {

    }

    @Override
    public void onPrepared() {

    }

    @Override
    public void onError() {

    }

    @Override
    public void onCompletion() {

    }

    /**
     * Acts only when the spinner is GONE. It hides the error image and text, installs a fresh
     * pulse indicator, shows the spinner and calls b() on it. A second call while the spinner is
     * visible does nothing.
     */
    public void initSizes(){
        if (loadingView.getVisibility() == View.GONE) {
            errorImage.setVisibility(View.GONE);
            errorText.setVisibility(View.GONE);

            loadingView.setIndicator(new BallPulseIndicator());
            loadingView.setVisibility(View.VISIBLE);
            loadingView.b();
        }
    }
    /**
     * The reverse of initSizes, guarded on the spinner being VISIBLE, so repeated calls are
     * harmless.
     */
    public void showErrorContent(){
        if (loadingView.getVisibility() == View.VISIBLE){
            loadingView.setVisibility(View.GONE);
            errorImage.setVisibility(View.VISIBLE);
            errorText.setVisibility(View.VISIBLE);
            loadingView.a();
        }
    }

    @Override
    public void bindViews(View itemView) {
        errorLayout = itemView.findViewById(R.id.errorLayout);
        errorImage = (ImageView) itemView.findViewById(R.id.errorIv);
        errorText = (TextView) itemView.findViewById(R.id.errorTv);

        loadingView = (AVLoadingIndicatorView) itemView.findViewById(R.id.errorLoadView);
    }

    /**
     * Same lookups as the View overload, resolved against the activity's content view instead of
     * an item view.
     */
    public void bindViews(Activity itemView){
        errorLayout = itemView.findViewById(R.id.errorLayout);
        errorImage = (ImageView) itemView.findViewById(R.id.errorIv);
        errorText = (TextView) itemView.findViewById(R.id.errorTv);

        loadingView = (AVLoadingIndicatorView) itemView.findViewById(R.id.errorLoadView);
    }

    @Override
    public void dismissLoading() {
        // Unlike showErrorContent, this hides only the spinner and leaves the error image and text
        // as they were.
        loadingView.setVisibility(View.GONE);
    }



    private RetryListener retryListener;

    @Override
    public void setRetryListener(){
        // errorLayout is used without a null check, so callers must check it first, as
        // onLogicCallback does. Without network, the click only shows a toast and the overlay
        // stays. Otherwise it calls onRetry with this page's index and hides the overlay unless
        // keepErrorVisible is set.
        errorLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                if (!ToolUtils.checkNetwork(getActivity())){
                    ToolUtils.showToast(getActivity(), R.string.http_net_unavailable);
                    return;
                }
                if (retryListener != null) {
                    retryListener.onRetry(getIndex());
                }
                if(!keepErrorVisible){
                    hideErrorLayout();
                }
            }
        });
    }

    public void setErrorText(String error) {
        // A null or empty string is ignored, so the previous text stays.
        if (errorText != null && !TextUtils.isEmpty(error)) {
            errorText.setText(error);
        }
    }

    public void setErrorImage(int resId) {
        if (errorImage != null) {
            errorImage.setImageResource(resId);
        }
    }

    public void clearRetryListener() {
        retryListener = null;
        if (errorLayout != null) {
            errorLayout.setOnClickListener(null);
        }
    }

    public void showErrorLayout() {
        if (errorLayout != null) {
            // Visibility is set only when it actually changes. A null errorLayout, meaning views
            // are not bound yet, is skipped.
            if (errorLayout.getVisibility() != View.VISIBLE) {
                errorLayout.setVisibility(View.VISIBLE);
            }
        }

    }

    public void hideErrorLayout() {
        if (errorLayout != null) {
            if (errorLayout.getVisibility() != View.GONE) {
                errorLayout.setVisibility(View.GONE);
            }
        }
    }

    public void setKeepErrorVisible(boolean visible){
        this.keepErrorVisible = visible;
    }

    public interface RetryListener {
        void onRetry(int id);
    }
}
