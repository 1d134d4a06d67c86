/*
 * Bottom-sheet dialog that offers three kinds of post: text, picture and video. Each option first
 * reports a click event tagged with sourceType. Text and picture ask for login when the user is
 * signed out and otherwise open their screen. Video is refused while an upload is still pending
 * and otherwise starts recording. Each launch closes the dialog. The host activity, and the
 * fragment when one is given, are held weakly. The "key_position" preference persists the hidden
 * state of the video hint icon across dialogs, and show() also posts a DynamicSendEvent on the
 * default EventBus.
 */
package com.dalvotix.client.interaction;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.app.AppPreferences;
import com.dalvotix.client.find.release.FindDynamicReleaseActivity;
import com.dalvotix.client.find.release.album.ImageGridChoiceActivity;
import com.dalvotix.client.find.release.album.picker.ImagePathStore;
import com.dalvotix.client.listener.SafeClickListener;
import com.dalvotix.client.subject.entity.SubjectDetail;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.videorecord.entity.DynamicSendEvent;
import com.dalvotix.client.videorecord.report.UmsEventReporter;
import com.dalvotix.client.videorecord.util.VideoRecordManager;
import com.ypy.eventbus.EventBus;

import java.lang.ref.WeakReference;

public class DynamicSendDialog extends Dialog {
    /**
     * fragmentRef stays null when the dialog is built from an activity; openImagePicker uses that
     * to choose which host receives the image result.
     */
    private WeakReference<Activity> activityRef;
    private WeakReference<Fragment> fragmentRef;
    /**
     * Optional; when set, text posts and video recordings are bound to this subject's ID and
     * title.
     */
    private SubjectDetail subject;
    private ViewGroup textLayout, videoLayout, picLayout;
    private int sourceType;

    public DynamicSendDialog(@NonNull Fragment fragment, int sourceType) {
        super(fragment.getActivity(), R.style.shareV2Dialog);
        this.activityRef = new WeakReference<>(fragment.getActivity());
        this.fragmentRef = new WeakReference<>(fragment);
        this.sourceType = sourceType;
    }

    public DynamicSendDialog(@NonNull Activity activity, int sourceType) {
        super(activity, R.style.shareV2Dialog);
        this.activityRef = new WeakReference<>(activity);
        this.sourceType = sourceType;
    }

    public DynamicSendDialog setSubject(SubjectDetail subject) {
        this.subject = subject;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_dynamic_send);
        // The video hint icon stays hidden once video recording has been opened
        if (AppPreferences.getInstance().getBoolean("key_position", false)) {
            findViewById(R.id.videoIcon).setVisibility(View.INVISIBLE);
        }

        // The three option layouts are kept as fields because show() replays their layout
        // animations.
        textLayout = (ViewGroup) findViewById(R.id.textLayout);
        videoLayout = (ViewGroup) findViewById(R.id.videoLayout);
        picLayout = (ViewGroup) findViewById(R.id.picLayout);
        textLayout.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                UmsEventReporter.reportWholeTextPublish(sourceType);
                if (!MyApplication.getInstance().isLogin) {
                    // When signed out, login is opened only if the host is a
                    // SingBaseCompatActivity; the dialog stays open in either case.
                    if (activityRef.get() instanceof SingBaseCompatActivity)
                        ((SingBaseCompatActivity) activityRef.get()).toLogin();
                } else {
                    if (subject != null)
                        ActivityUtils.toPostSubject((Context) activityRef.get(), subject, null);
                    else {
                        Intent intent = new Intent(getContext(), FindDynamicReleaseActivity.class);
                        getContext().startActivity(intent);
                    }
                    // The dialog closes only after a launch; the signed-out branch leaves it
                    // showing.
                    cancel();
                }
            }
        });
        picLayout.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                UmsEventReporter.reportWholePicturePublish(sourceType);
                if (!MyApplication.getInstance().isLogin) {
                    if (activityRef.get() instanceof SingBaseCompatActivity)
                        ((SingBaseCompatActivity) activityRef.get()).toLogin();
                } else {
                    openImagePicker();
                    cancel();
                }
            }
        });
        videoLayout.setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                UmsEventReporter.reportWholeVideoPublish(sourceType);
                UmsEventReporter.reportWholeChooseTemplate(0);
                // A result of 0 or more from queryNextId blocks the option, and the toast tells
                // the user a video is still uploading; unlike text and picture, this option does
                // not check login.
                if (MyApplication.getInstance().getUploadVideoManager().queryNextId(getContext()) >= 0) {
                    ToolUtils.showToast(getContext(), "有视频还在上传中，稍等下呗");
                } else {
                    if (subject != null)
                        VideoRecordManager.getInstance().startRecordWithArgs(activityRef.get(), String.valueOf(subject.getID()), subject.getTitle());
                    else
                        VideoRecordManager.getInstance().startRecord(activityRef.get());
                    // The flag is persisted and the icon hidden at once, so both this dialog and
                    // later ones keep the icon hidden.
                    AppPreferences.getInstance().putBoolean("key_position", true);
                    findViewById(R.id.videoIcon).setVisibility(View.INVISIBLE);
                    cancel();
                }
            }
        });

        findViewById(R.id.cancel).setOnClickListener(new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                DynamicSendDialog.this.cancel();
            }
        });

        // The window is configured at the end of onCreate, after the content view has been set.
        configureWindow();
    }

    /**
     * Anchors the dialog to the bottom at full screen width and 230dp height, with its own enter
     * and exit animation; back and outside touches cancel it.
     */
    protected void configureWindow() {
        final Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        lp.width = ToolUtils.getWidth(getContext());
        lp.height = ToolUtils.dip2px(getContext(), 230.0f);
        window.setWindowAnimations(R.style.AnimationDialog);
        window.setAttributes(lp);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    /**
     * ImagePathStore.clearPaths() is called before the multi-select image grid opens, capped at 9 images.
     * The result comes back with request code 1001.
     */
    public void openImagePicker() {
        ImagePathStore.clearPaths();
        int maxNum = 9;
        // The fragment is preferred, so the code-1001 result goes to that fragment's
        // onActivityResult rather than to the activity's.
        if (fragmentRef != null)
            fragmentRef.get().startActivityForResult(new Intent(activityRef.get(), ImageGridChoiceActivity.class).putExtra("MULTI_SELECT", true).putExtra("UPLOAD_IMG_SIZE", maxNum), 1001);
        else if (activityRef != null)
            activityRef.get().startActivityForResult(new Intent(activityRef.get(), ImageGridChoiceActivity.class).putExtra("MULTI_SELECT", true).putExtra("UPLOAD_IMG_SIZE", maxNum), 1001);
    }

    @Override
    public void show() {
        // super.show() runs onCreate on the first show, which assigns the three layouts before the
        // animations below start.
        super.show();
        // The event is posted on every show, not only the first one.
        EventBus.getDefault().post(new DynamicSendEvent());
        if (videoLayout != null)
            videoLayout.startLayoutAnimation();
        if (picLayout != null)
            picLayout.startLayoutAnimation();
        if (textLayout != null)
            textLayout.startLayoutAnimation();
    }
}
