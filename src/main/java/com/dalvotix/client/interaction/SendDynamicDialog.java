/*
 * Bottom sheet with three ways to publish a post: text, pictures or a duet video. Each option
 * reports analytics, checks a precondition, opens the target screen and closes the dialog. Text
 * and pictures require login; video is refused while an upload is pending. The host activity, and
 * the fragment when one is given, are held through weak references. setSubject presets a topic for
 * the text and video flows. show posts a DynamicSendEvent and starts the item animations.
 */
package com.dalvotix.client.interaction;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.find.release.FindDynamicReleaseActivity;
import com.dalvotix.client.find.release.album.ImageGridChoiceActivity;
import com.dalvotix.client.find.release.album.picker.ImagePathStore;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.subject.entity.SubjectDetail;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.videorecord.entity.DynamicSendEvent;
import com.dalvotix.client.videorecord.utils.VideoRecordUtils;
import com.dalvotix.client.videorecord.report.UmsEventReporter;
import com.ypy.eventbus.EventBus;

import java.lang.ref.WeakReference;

/**
 * 功能: 底部的　发布动态　Dialog
 */
public class SendDynamicDialog extends Dialog {

    private ViewGroup textLayout, videoLayout, picLayout;
    /**
     * Weak references keep the dialog from holding its screen alive, so get() can return null once
     * that screen has been collected.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Set only by the fragment constructor. openImageChooser uses it to pick who receives the
     * picker result.
     */
    private WeakReference<Fragment> fragmentRef;
    private int sourceType;
    private SubjectDetail subject;

    public SendDynamicDialog(Fragment context, int sourceType){
        // The fragment must be attached, since getActivity supplies both the dialog's context and
        // the activity reference.
        super(context.getActivity(), R.style.shareV2Dialog);
        this.activityRef = new WeakReference<>(context.getActivity());
        this.fragmentRef = new WeakReference<>(context);
        this.sourceType = sourceType;
    }

    public SendDynamicDialog(Activity context, int sourceType){
        super(context, R.style.shareV2Dialog);
        this.activityRef = new WeakReference<>(context);
        this.sourceType = sourceType;
    }

    /**
     * Returns this so that calls can be chained, for example new SendDynamicDialog(activity,
     * type).setSubject(subject).show().
     */
    public SendDynamicDialog setSubject(SubjectDetail subject) {
        this.subject = subject;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_dynamic_send);
        textLayout = (ViewGroup) findViewById(R.id.textLayout);
        videoLayout = (ViewGroup) findViewById(R.id.videoLayout);
        picLayout = (ViewGroup) findViewById(R.id.picLayout);
        textLayout.setOnClickListener(new DebouncedClickListener() {

            @Override
            public void onDebouncedClick(View v) {
                UmsEventReporter.reportWholeTextPublish(sourceType);
                DynamicUmsReporter.reportUserTypeClick(String.valueOf(UserApi.getUserId()), "文字");
                // When logged out, a login prompt is opened only if the host is a
                // SingBaseCompatActivity. In either case the dialog stays open.
                if (!MyApplication.getInstance().isLogin) {
                    if (activityRef.get() instanceof SingBaseCompatActivity)
                        ((SingBaseCompatActivity)activityRef.get()).toLogin();
                    return;
                }
                // With a subject, the text post goes to the subject posting flow. Otherwise the
                // generic release screen is started from the dialog's context.
                if (subject != null) {
                    ActivityUtils.toPostSubject(activityRef.get(), subject,  null);
                } else {
                    Intent intent = new Intent(getContext(), FindDynamicReleaseActivity.class);
                    getContext().startActivity(intent);
                }
                cancel();
            }
        });
        picLayout.setOnClickListener(new DebouncedClickListener() {

            @Override
            public void onDebouncedClick(View v) {
                DynamicUmsReporter.reportUserTypeClick(String.valueOf(UserApi.getUserId()), "图片");
                UmsEventReporter.reportWholePicturePublish(sourceType);
                if (!MyApplication.getInstance().isLogin) {
                    if (activityRef.get() instanceof SingBaseCompatActivity)
                        ((SingBaseCompatActivity)activityRef.get()).toLogin();
                    return;
                }
                // The picker is opened before cancel, while the activity and fragment references
                // are still in use.
                openImageChooser();
               cancel();
            }
        });
        videoLayout.setOnClickListener(new DebouncedClickListener() {

            @Override
            public void onDebouncedClick(View v) {
                DynamicUmsReporter.reportUserTypeClick(String.valueOf(UserApi.getUserId()), "合拍视频");
                UmsEventReporter.reportWholeVideoPublish(sourceType);
                UmsEventReporter.reportWholeChooseTemplate(0);
                // A non-negative id from queryNextId blocks recording and keeps the dialog open.
                // This option does not check login.
                if (MyApplication.getInstance().getUploadVideoManager().queryNextId(getContext()) >= 0) {
                    ToolUtils.showToast(getContext(), "有视频还在上传中，稍等下呗");
                    return;
                }
                if (subject != null) {
                    // The subject's numeric id is passed as a string together with its title.
                    VideoRecordUtils.getInstance().startRecordWithText(activityRef.get(), String.valueOf(subject.getID()), subject.getTitle());
                } else {
                    VideoRecordUtils.getInstance().startRecord(activityRef.get());
                }
                cancel();
            }
        });
        findViewById(R.id.cancel).setOnClickListener(new DebouncedClickListener() {

            @Override
            public void onDebouncedClick(View v) {
                cancel();
            }
        });

        // Called after setContentView so the window is set up, and before the dialog is first
        // drawn.
        applyWindowLayout();
    }

    protected void applyWindowLayout() {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        // Full screen width, 230dp tall, anchored to the bottom.
        params.width = ToolUtils.getWidth(getContext());
        params.height = ToolUtils.dip2px(getContext(), 230);
        window.setWindowAnimations(R.style.AnimationDialog);
        window.setAttributes(params);
        // Back and outside touches both close the sheet.
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
    }

    public void openImageChooser() {
        // Clears previously picked paths so an earlier selection does not carry over.
        ImagePathStore.clearPaths();
        // The fragment is preferred so the result reaches its onActivityResult. Request code 1001
        // allows multi-select of up to 9 images.
        if (fragmentRef != null) {
            fragmentRef.get().startActivityForResult(new Intent(activityRef.get(), ImageGridChoiceActivity.class).putExtra("MULTI_SELECT", true).putExtra("UPLOAD_IMG_SIZE", 9), 1001);
        } else if (activityRef != null) {
            activityRef.get().startActivityForResult(new Intent(activityRef.get(), ImageGridChoiceActivity.class).putExtra("MULTI_SELECT", true).putExtra("UPLOAD_IMG_SIZE", 9), 1001);
        }
    }

    @Override
    public void show() {
        super.show();
        // The event is posted on every show, after super.show.
        EventBus.getDefault().post(new DynamicSendEvent());
        // The views are assigned in onCreate, which Dialog runs during the first show(), so they
        // are set here once super.show() returns.
        if (videoLayout != null)
            videoLayout.startLayoutAnimation();
        if (picLayout != null)
            picLayout.startLayoutAnimation();
        if (textLayout != null)
            textLayout.startLayoutAnimation();
    }
}
