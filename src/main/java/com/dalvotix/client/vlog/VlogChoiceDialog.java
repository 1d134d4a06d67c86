/*
 * Bottom dialog offering two actions: picking a song file to upload, or starting the vlog
 * recorder. Each choice runs its own checks, then asks for runtime permissions through
 * PermissionUtils.requestWithRationale, and starts the target activity through the ContextProvider
 * rather than through the dialog. The vlog path passes an upload-in-progress check, a network
 * check and a TeenyManager check before checkRecordPermission, which leads on to launchRecorder.
 * onCreate binds the views and calls applyWindowLayout, and show() starts the layout animations
 * once those views exist.
 */
package com.dalvotix.client.vlog;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.jalratia.wsing.base.contract.ContextProvider;
import com.zaltatro.api.upload.VideoUploader;
import com.zaltatro.common.player.PlayerController;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.zaltatro.publish.entity.PublishState;
import com.zaltatro.svcommon.utils.ToastUtils2;
import com.zaltatro.svedit.dynamicres.loader.DynamicResManager;
import com.dalvotix.client.R;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.permissions.PermissionUtils;
import com.dalvotix.client.teenagers.TeenyCheckDialog;
import com.dalvotix.client.teenagers.TeenyManager;
import com.dalvotix.client.uploads.v663.GetFileActivity;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.vlog.kgsdk.record.KGRecordActivityIn5sing;

import java.util.ArrayList;

/**
 * Bottom dialog to choose between uploading a song and recording a vlog.
 */
public class VlogChoiceDialog extends Dialog {

    private View tipsView;
    private ViewGroup songLayout;
    private ViewGroup vlogLayout;
    /**
     * Supplies the context for the dialog, the toasts and the intents, and starts whichever
     * activity the user chose.
     */
    private ContextProvider hostView;
    private int sourceType;
    /**
     * May be null; launchRecorder checks it before overriding the transition, and it is also
     * handed to TeenyManager for the check dialog.
     */
    private Activity hostActivity;

    /**
     * Builds the dialog on the host's context with the shareV2Dialog theme and keeps the host
     * references for the click handlers.
     */
    public VlogChoiceDialog(ContextProvider hostView, Activity hostActivity, int sourceType){
        super(hostView.getContext(), R.style.shareV2Dialog);

        this.hostView = hostView;
        this.sourceType = sourceType;
        this.hostActivity = hostActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_works_send);


        songLayout = (ViewGroup) findViewById(R.id.songLayout);
        vlogLayout = (ViewGroup) findViewById(R.id.vlogLayout);

        tipsView = findViewById(R.id.tips);

        // Song upload asks only for the two storage permissions, while the vlog path asks for
        // audio and camera as well.
        songLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                ArrayList<String> permissions = new ArrayList<>();
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

                // The picker opens either from the first callback or directly when this call
                // returns true. The second callback does nothing, and cancel() below runs in
                // either case.
                if (PermissionUtils.requestWithRationale("rational_upload_music_key",
                        VlogChoiceDialog.this.getContext(),
                        permissions,
                        "用于上传歌曲到5sing。",
                        new Runnable() {
                            @Override
                            public void run() {
                                openFilePicker();
                            }
                        },
                        new Runnable() {
                            @Override
                            public void run() {
                            }
                        })) {
                    openFilePicker();
                }
                cancel();

            }
        });

        vlogLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Recording is refused while VideoUploader is running or a publish payload is
                // still held. This returns early without closing the dialog.
                if (VideoUploader.getInstance().isRunning() || (PublishState.getInstance().getPayload() != null)) {
                    ToastUtils.show(hostView.getContext(), "有视频还在上传中，稍等下呗");
                    return;
                }


                // A missing network also returns early, after a toast, and leaves the dialog open.
                if (!ToolUtils.checkNetwork(hostView.getContext())) {
                    ToastUtils2.showShortToast(hostView.getContext(), SkinManager.getInstance().getString(R.string
                            .http_net_unavailable));
                    return;
                }
                // When showCheckIfNeeded returns false, the handler returns without cancelling,
                // and the permission check then runs only from onVerified. When it returns true,
                // the check runs below and the dialog closes.
                if (!TeenyManager.getInstance().showCheckIfNeeded(hostActivity, new TeenyCheckDialog.CheckCallback() {
                    @Override
                    public void onDismissed() {

                    }

                    @Override
                    public void onVerified() {
                        checkRecordPermission();
                    }
                })) {
                    return;
                }
                checkRecordPermission();
                cancel();
            }
        });



        findViewById(R.id.cancel).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                cancel();
            }
        });

        applyWindowLayout();
    }



    /**
     * Requests storage, audio and camera together under a separate rationale key. launchRecorder
     * runs from the first callback or directly when the call returns true.
     */
    private void checkRecordPermission() {
        ArrayList<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.RECORD_AUDIO);
        permissions.add(Manifest.permission.CAMERA);

        if (PermissionUtils.requestWithRationale("rational_record_vlog_key",
                VlogChoiceDialog.this.getContext(),
                permissions,
                "用于录制Vlog视频。",
                new Runnable() {
                    @Override
                    public void run() {
                        launchRecorder();
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                    }
                })) {
            launchRecorder();
        }
    }

    private void launchRecorder() {
        // Pauses playback, sets up the FileDownloader library with this dialog's context, and
        // calls DynamicResManager.init only when isAllReady2 is false. It then opens the recorder
        // activity.
        PlayerController.pause();
        com.liulishuo.filedownloader.FileDownloader.setup(getContext());


        if (!DynamicResManager.getInstance().isAllReady2()) {
            DynamicResManager.getInstance().init();
        }

        Intent intent = new Intent();
        intent.setClass(hostView.getContext(), KGRecordActivityIn5sing.class);
        hostView.startActivity(intent);
        if (hostActivity != null) {
            // Passing 0 for both animations removes the activity switch animation.
            hostActivity.overridePendingTransition(0, 0);
        }

    }

    private void openFilePicker() {
        Intent intent = new Intent();
        intent.setClass(hostView.getContext(), GetFileActivity.class);
        // Adds the boolean extra key_permission set to true for GetFileActivity to read.
        intent.putExtra("key_permission", true);
        hostView.startActivity(intent);
    }

    /**
     * Pins the window to the bottom at the width from ToolUtils.getWidth and a height of 156 + 36
     * = 192 dp, converted by dip2px. The changed attributes take effect only through
     * setAttributes, and the dialog can then be closed with back or an outside touch.
     */
    protected void applyWindowLayout() {
        Window window = getWindow();
        final WindowManager.LayoutParams attributes = window.getAttributes();

        window.setGravity(android.view.Gravity.BOTTOM);
        attributes.width = ToolUtils.getWidth(getContext());
        attributes.height = ToolUtils.dip2px(getContext(), 156 + 36);

        window.setWindowAnimations(R.style.AnimationDialog);
        window.setAttributes(attributes);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void show() {
        // super.show() must come first because the dialog's onCreate runs during its first show,
        // so the views are bound only after it. The null checks cover a lookup that found no view.
        super.show();

        if (songLayout != null) {
            songLayout.startLayoutAnimation();
        }

        if (vlogLayout != null) {
            vlogLayout.startLayoutAnimation();
        }

        if (tipsView != null) {
            showTips();
        }
    }

    private void showTips(){
    }


}
