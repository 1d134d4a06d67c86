/*
 * Shows upload progress for the next queued video and reacts to upload results received through
 * EventBus. onCreate registers for events and for a content observer on the uploads URI, and
 * dismissal unregisters both and clears the static isVisible flag. Each UploadVideoHolder event
 * opens one of three follow-up dialogs chosen by error code. Most choices end in abortUpload,
 * which stops the upload service, deletes every queued upload, cancels this dialog and reports to
 * the callback. A VideoRecordEvent that carries a detail entity closes the dialog with an empty
 * result.
 */
package com.dalvotix.client.videorecord.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;

import com.zaltatro.coolshot.config.AppServices;
import com.zaltatro.coolshot.maven.draft.DraftManager2;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.listener.SafeClickListener;
import com.dalvotix.client.inducted.PropagandaActivity;
import com.dalvotix.client.myhome.MyWorkActivity;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.verification.dialog.BindPhoneTipsDialog;
import com.dalvotix.client.videorecord.entity.VideoRecordEvent;
import com.dalvotix.client.videorecord.entity.VideoRecordSave;
import com.dalvotix.client.videorecord.upload.UploadApi;
import com.dalvotix.client.videorecord.upload.UploadVideoContract;
import com.dalvotix.client.videorecord.upload.UploadVideoDao;
import com.dalvotix.client.videorecord.upload.UploadVideoHolder;
import com.dalvotix.client.videorecord.upload.UploadVideoInfo;
import com.dalvotix.client.videorecord.widget.MediaSeekBar;
import com.dalvotix.client.widget.ConfirmDialog;
import com.ypy.eventbus.EventBus;

import java.lang.ref.WeakReference;

@Deprecated
public class UploadProgressDialog extends Dialog {


    protected UploadProgressDialog() {
        super(null);
    }

    /**
     * Shared by all instances: set true in show, set false on dismissal, by the cancel button and
     * in abortUpload.
     */
    public static boolean isVisible;
    private View confirmButton;
    private View cancelButton;
    private AppServices.Callback<String> callback;
    private MediaSeekBar progressBar;
    private OnDismissListener dismissListener;
    private WeakReference<Activity> activityRef;
    private ContentObserver uploadObserver;

    @Override
    public void setOnDismissListener(@Nullable OnDismissListener listener) {
        dismissListener = listener;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_video_record_upload);

        // Back and outside touches are ignored, so only the buttons or upload events close this
        // dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        // Registered here and unregistered in the dismiss listener below; onCreate runs once per
        // instance, so this pairing holds for a single show and dismiss cycle.
        EventBus.getDefault().register(this);
        activityRef.get().getContentResolver().registerContentObserver(UploadVideoContract.uploadsUri, true, uploadObserver);

        super.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isVisible = false;
                EventBus.getDefault().unregister(UploadProgressDialog.this);
                activityRef.get().getContentResolver().unregisterContentObserver(uploadObserver);
                if (null != dismissListener)
                    dismissListener.onDismiss(dialog);
            }
        });

        progressBar = (MediaSeekBar) findViewById(R.id.mediaBar);

        cancelButton = findViewById(R.id.coolshot_btn_cancel);

        confirmButton = findViewById(R.id.coolshot_btn_confirm);

        bindButtons();

        updateProgress();

    }


    /**
     * Reads the next queued upload and clamps its progress to 99, so 100 is shown as 99 and the
     * bar never reads complete while the dialog is open. Any exception is printed and the bar is
     * left as it was. This runs only from onCreate.
     */
    private void updateProgress() {
        try {
            if (progressBar != null) {
                UploadVideoInfo info = MyApplication.getInstance().getUploadVideoManager().queryNextUpload(getContext());
                if (info != null) {
                    int pro = info.status.progress;
                    if (pro >= 99) pro = 99;
                    progressBar.setCurrentProgress(pro);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void show() {

        super.show();

        isVisible = true;


    }

    private void bindButtons() {
        // Reports a null result, closes the dialog and opens MyWorkActivity with home type 2,
        // ZP_TYPE 8 and the current user id; unlike abortUpload, it leaves the upload service and
        // queue running.
        cancelButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                isVisible = false;
                if (callback != null) callback.onResult(null, null);
                cancel();
                Intent intent = new Intent();
                intent.setClass(activityRef.get(), MyWorkActivity.class);
                intent.putExtra("com.dalvotix.client.type_home", 2);
                intent.putExtra(MyWorkActivity.ZP_TYPE, 8);
                intent.putExtra("ID", UserApi.getUserId());
                activityRef.get().startActivity(intent);
            }
        });


        // Confirming aborts the whole upload with result -1.
        confirmButton.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                abortUpload(-1);
            }
        });
    }

    /**
     * The result reaches the callback as a string: -1 becomes "-1" on the abort paths and 1
     * becomes "1" after a draft save. The callback runs after the upload service has stopped and
     * the queue has been deleted.
     */
    private void abortUpload(int result) {
        isVisible = false;
        MyApplication.getInstance().stopUploadVideoService();
        MyApplication.getInstance().getUploadVideoManager().deleteAll();
        cancel();
        if (callback != null) callback.onResult(null, String.valueOf(result));
    }

    /**
     * EventBus main-thread handler; events are ignored when there is no activity reference or the
     * activity is finishing.
     */
    public void onEventMainThread(final UploadVideoHolder holder) {

        if (activityRef != null) {

            if (activityRef.get().isFinishing()) return;


            // For error code 200067, the draft for this mix key is set to state 1 and a
            // VideoRecordSave is posted. A non-cancelable tips dialog then shows the error message
            // with the serialized upload info, and both of its buttons abort.
            if (holder.info.errorCode == 200067) {
                DraftManager2.updateDraftState(1, holder.info.mixInfo.key);
                EventBus.getDefault().post(new VideoRecordSave());
                BindPhoneTipsDialog bindPhoneTipsDialog = new BindPhoneTipsDialog(activityRef.get());
                bindPhoneTipsDialog.setChildGravity(Gravity.CENTER);
                bindPhoneTipsDialog.setCanceledOnTouchOutside(false);
                bindPhoneTipsDialog.setCancelable(false);
                bindPhoneTipsDialog.setTips(holder.info.status.errorMessage);
                bindPhoneTipsDialog.setExtend(UploadApi.toUploadVideoString(holder.info));
                bindPhoneTipsDialog.setCallback(new BindPhoneTipsDialog.TipsActionListener() {
                    @Override
                    public void onCancel() {
                        abortUpload(-1);
                    }

                    @Override
                    public void onConfirm() {
                        abortUpload(-1);
                    }
                });
                bindPhoneTipsDialog.show();
            } else if (holder.info.errorCode == 200059) {
                DraftManager2.updateDraftState(1, holder.info.mixInfo.key);
                EventBus.getDefault().post(new VideoRecordSave());
                ConfirmDialog confirmDialog = new ConfirmDialog(activityRef.get());
                confirmDialog.setMessage("申请成为音乐人，才能发布合拍视频哦！");
                confirmDialog.setRightText("申请");
                confirmDialog.setLeftText("取消");
                confirmDialog.setRightClickListener(new ConfirmDialog.RightClickListener() {
                    @Override
                    public void rightClick() {
                        abortUpload(-1);
                        Intent intent = new Intent(activityRef.get(), PropagandaActivity.class);
                        activityRef.get().startActivity(intent);
                    }
                });
                confirmDialog.setLeftClickListener(new ConfirmDialog.LeftClickListener() {
                    @Override
                    public void leftClick() {
                        abortUpload(-1);
                    }
                });
                confirmDialog.show();
            } else {

                ConfirmDialog dialog = new ConfirmDialog(activityRef.get());
                dialog.setLeftText("存草稿箱");
                dialog.setRightText("重试");
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setMessage(holder.info.status.errorMessage);
                dialog.setRightClickListener(new ConfirmDialog.RightClickListener() {
                    @Override
                    public void rightClick() {
                        UploadVideoDao dao = MyApplication.getInstance().getUploadVideoManager();
                        if (dao != null)
                            dao.markUploading(holder.info.recordId);
                    }
                });
                dialog.setLeftClickListener(new ConfirmDialog.LeftClickListener() {
                    @Override
                    public void leftClick() {
                        DraftManager2.updateDraftState(1, holder.info.mixInfo.key);
                        EventBus.getDefault().post(new VideoRecordSave());
                        ToolUtils.showToast(getContext(), "保存草稿箱成功，可前往我的作品-视频页查看");
                        abortUpload(1);
                    }
                });
                dialog.show();
            }

        }


    }

    /**
     * Closes with a null result only when the event carries a detail entity; the upload service is
     * not stopped here.
     */
    public void onEventMainThread(VideoRecordEvent event) {


        if (event.mvDetailEntity != null) {

            if (callback != null) callback.onResult(null, null);
            cancel();
        }
    }


}
