/*
 * Shows the progress of a video publish inside a supplied layout, driven by
 * UploadProgressManager's shared progress LiveData, which it observes for the given lifecycle
 * owner. Each update either marks success or updates the bar and percent text. Success deletes the
 * edit session's draft, cancels the uploader and schedules a dismissal after five seconds. A
 * normal update switches to failure tips when its extras carry a true "Failed" flag. The
 * uploadBusy flag is shared between these updates and the root click handler: progress sets it and
 * a failure clears it, so a tap restarts the upload only after a failure. Dismissal posts to a
 * main-thread handler and then notifies the registered listener.
 */
package com.dalvotix.client.vlog.kgsdk.publish;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltatro.api.draft.DraftManager;
import com.zaltatro.api.session.SvEditSessionManager;
import com.zaltatro.api.upload.VideoUploader;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.publish.entity.PublishState;
import com.zaltatro.publish.entity.PublishSvEntity;
import com.zaltatro.svcommon.utils.KGSvLog;
import com.zaltatro.upload.uploadImpl.UploadProgressManager;
import com.zaltatro.upload.uploadImpl.entity.UploadProgressEntity;
import com.dalvotix.client.R;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.vlog.VlogEntity;
import com.dalvotix.client.vlog.VlogTracker;

import java.util.concurrent.atomic.AtomicBoolean;

public class UploadProgressView {

    /**
     * Set by every progress update and by a retry tap, and cleared only when failure tips are
     * shown; while it is true, taps on the root view do nothing.
     */
    private boolean uploadBusy = false;
    private UploadDismissListener dismissListener;
    private Handler handler;
    private View rootView;
    /**
     * Tracks whether rootView is shown. dismiss clears it only when its posted runnable runs, so
     * isVisible can still return true just after dismiss is called.
     */
    private AtomicBoolean visible;
    private ProgressBar progressBar;
    private TextView progressText;
    private TextView tipsText;

    public UploadProgressView(LifecycleOwner lifecycleOwner, ViewGroup rootView) {

        this.rootView = rootView;
        visible = new AtomicBoolean(false);
        // Bound to the main looper, so delayed and posted dismissals always run on the UI thread,
        // whichever thread schedules them.
        handler = new Handler(Looper.getMainLooper());
        progressBar = rootView.findViewById(R.id.progress);
        progressText = rootView.findViewById(R.id.tv_progress);
        tipsText = rootView.findViewById(R.id.tv_tips);
        // Tied to lifecycleOwner, so LiveData stops delivering updates once that owner is
        // destroyed.
        UploadProgressManager.getInstance().getProgressLiveData().observe(lifecycleOwner, new Observer() {
            @Override
            public void onChanged(Object uploadProgress) {
                // The raw Observer receives Object, and the cast expects the LiveData to carry
                // only UploadProgressEntity values.
                handleProgress((UploadProgressEntity) uploadProgress);
            }

            public void handleProgress(UploadProgressEntity uploadProgress) {
                if (uploadProgress == null) {
                    return;
                } else {
                    // state 10 without extras means the upload finished successfully
                    if (uploadProgress.step == 10
                            && uploadProgress.extras == null) {
                        showSuccess(uploadProgress.data);
                        // Only a success whose PublishSvEntity wraps a VlogEntity reports that
                        // vlog's pid; other payloads just show the success state.
                        if (uploadProgress.data instanceof PublishSvEntity) {
                            Object object = ((PublishSvEntity) uploadProgress.data).data;
                            if (object instanceof VlogEntity) {
                                VlogTracker.clickVlogOptional(String.valueOf(((VlogEntity) object).getPid()));
                            }
                        }
                        return;
                    }
                    // Logs step, progress and the Failed flag, or the text "null" when the update
                    // has no extras.
                    KGLog.d("发布进度:", uploadProgress.step + ":"
                            + uploadProgress.progress
                            + ":" + (uploadProgress.extras != null ? uploadProgress.extras.getBoolean("Failed") : "null"));
                    // This does not run after showSuccess, so the success text and 100% stay on
                    // screen for that update.
                    showProgress(uploadProgress.step, uploadProgress.progress, uploadProgress.extras);
                }
            }
        });
        // A tap retries the publish. Clearing the stored message makes later failure tips fall
        // back to the default text, and setting uploadBusy before startUpload makes further taps
        // return early until a failure clears it.
        rootView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (uploadBusy) {
                    return;
                } else {
                    PublishState.getInstance().message = "";
                    uploadBusy = true;
                    VideoUploader.getInstance().startUpload();
                }
            }
        });


    }

    public void setDismissListener(UploadDismissListener listener) {
        this.dismissListener = listener;
    }

    public boolean isVisible() {
        return visible.get();
    }

    /**
     * Every non-success update makes the view visible and busy again, even after a dismissal.
     * Example: stage 3 and progress 40 with Failed=false show 40% and the publishing text; the
     * same update with Failed=true keeps 40% but replaces the tips with failure text.
     */
    private void showProgress(int stage, int progress, Bundle bundle) {
        tipsText.setText("正在发布...");
        uploadBusy = true;
        rootView.setVisibility(View.VISIBLE);
        visible.set(true);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(progress);
        // The %% escape yields a literal percent sign, so 40 is shown as "40%".
        progressText.setText(String.format("%s%%", progress));

        if (bundle == null) {
            return;
        } else {
            // Bundle.getBoolean returns false for a missing key, so extras without the flag count
            // as still in progress.
            boolean failed = bundle.getBoolean("Failed");
            if (failed) {
                showFailure(stage, progress, bundle);
            }
        }
    }

    /**
     * Failure reports an empty id, while success reports the vlog's pid.
     */
    private synchronized void showFailure(int stage, int progress, Bundle bundle) {
        KGSvLog.d("IUploadView", "fail show mErrorDialog");
        showFailureTips();
        VlogTracker.clickVlogOptional("");
    }

    private void showFailureTips() {
        // The message stored in PublishState takes precedence. When it is empty, the default text
        // tells the user that publishing failed and a tap resends. Clearing uploadBusy is what
        // lets the next tap on the root view start a retry.
        tipsText.setText(TextUtils.isEmpty(PublishState.getInstance().message) ? "发布失败了噢,点击可重发" : PublishState.getInstance().message);
        uploadBusy = false;
    }

    private void showSuccess(Object extra) {
        tipsText.setText("发布成功");
        // The dismissal is only posted here, so the 100% bar and the success text set below stay
        // on screen for five seconds before the view hides.
        dismissDelayed(5 * 1000);
        // Deletes the draft that belongs to the current edit session id, so a published video does
        // not remain as a draft.
        DraftManager.getInstance().deleteDraftBySessionId(SvEditSessionManager.getInstance().getSessionId());
        progressBar.setProgress(100);
        progressText.setText(String.format("%s%%", 100));
        VideoUploader.getInstance().cancel();
    }


    /**
     * Negative delays are clamped to zero. The listener is called in the same runnable right after
     * dismiss, but dismiss posts another runnable, so the listener runs before the view is
     * actually hidden.
     */
    private void dismissDelayed(int delay) {
        if (delay < 0) {
            delay = 0;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        }, delay);
    }

    /**
     * Hides through the main handler, so callers on any thread get the same result; visible is
     * cleared together with the view change, not at call time.
     */
    public void dismiss() {
        KGSvLog.d("IUploadView", "dismissUploadView");
        handler.post(new Runnable() {
            @Override
            public void run() {
                rootView.setVisibility(View.GONE);
                visible.getAndSet(false);
            }
        });
    }

    /**
     * Unlike dismiss, shows the view immediately on the calling thread, so it has to be called
     * from the UI thread.
     */
    public void show() {
        rootView.setVisibility(View.VISIBLE);
        visible.set(true);
    }


    /**
     * Called after the delayed dismissal that follows a successful publish.
     */
    public interface UploadDismissListener {
        public void onDismiss();
    }

}
