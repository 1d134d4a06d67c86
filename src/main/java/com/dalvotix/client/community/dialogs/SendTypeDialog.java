/*
 * A bottom sheet that lets the user choose how to start a community post: pictures, a recording or
 * music. It can be built from a Fragment or an Activity; both are held weakly, and a
 * Fragment-built dialog starts activities through the fragment so that results reach that
 * fragment. Each choice reports a stats event with the type given at construction, opens the next
 * screen and cancels the sheet. The host must forward its activity results to onSendResult, which
 * maps request and result codes to the matching send or edit screen. That screen also gets the
 * optional CircleActive and detail entity set through the chained setters.
 */
package com.dalvotix.client.community.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.upload.provider.UploadInfo;
import com.dalvotix.client.R;
import com.dalvotix.client.community.CommunityStats;
import com.dalvotix.client.community.active.entity.CircleActive;
import com.dalvotix.client.community.entity.CmyInfoListDetailEntity;
import com.dalvotix.client.community.entity.KuGouSongBookEntity;
import com.dalvotix.client.community.entity.SendRecordEntity;
import com.dalvotix.client.community.ui.RecordCommunityActivity;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.videorecord.entity.DynamicSendEvent;
import com.ypy.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SendTypeDialog extends Dialog {


    /**
     * Both constructors set this; fragmentRef stays null when the dialog is built from an
     * Activity. launchActivityForResult and the music choice use that null to decide which
     * component starts the next screen.
     */
    private WeakReference<Activity> activityRef;
    private WeakReference<Fragment> fragmentRef;
    private ViewGroup picLayout;
    private ViewGroup recordLayout;
    private ViewGroup musicLayout;
    private CmyInfoListDetailEntity detailEntity;
    private ChooseSongDialog shareSheet;
    /**
     * This is the first argument of every CommunityStats.reportPostGather call. The second
     * argument, 1, 2 or 3, marks the picture, music or recording choice.
     */
    private int type;
    private CircleActive circleActive;


    public SendTypeDialog(Fragment activity, int mType) {
        // The fragment's activity serves as the dialog context and is also kept for launching
        // screens, so the fragment must be attached when this constructor runs.
        super(activity.getActivity(), R.style.shareV2Dialog);
        this.activityRef = new WeakReference<>(activity.getActivity());
        this.fragmentRef = new WeakReference<>(activity);
        type = mType;
    }

    public SendTypeDialog(Activity activity, int mType) {
        super(activity, R.style.shareV2Dialog);
        this.activityRef = new WeakReference<>(activity);
        type = mType;
    }


    public SendTypeDialog setDetailEntity(CmyInfoListDetailEntity entity) {
        this.detailEntity = entity;
        return this;
    }

    public SendTypeDialog setCircleActive(CircleActive circleActive) {
        this.circleActive = circleActive;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_community_send);
        musicLayout = (ViewGroup) findViewById(R.id.muiscLayout);
        recordLayout = (ViewGroup) findViewById(R.id.recordLayout);
        picLayout = (ViewGroup) findViewById(R.id.picLayout);
        picLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                CommunityStats.reportPostGather(type,1);
                // With a CircleActive set, the overload that takes it is used; otherwise only
                // detailEntity is passed, which is null unless setDetailEntity ran.
                if (circleActive != null) {
                    ActivityUtils.toSendCommunityActivity((Context) activityRef.get(), circleActive, detailEntity);
                } else {
                    ActivityUtils.toSendCommunityActivity((Context) activityRef.get(), detailEntity);
                }
                cancel();
            }
        });
        recordLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                CommunityStats.reportPostGather(type,3);
                // Request code 100 pairs with the first branch of onSendResult, which also needs
                // result code 100.
                launchActivityForResult(RecordCommunityActivity.class, 100);
                cancel();
            }
        });
        musicLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                // A live fragment is preferred as the song chooser's host; otherwise the activity
                // is used.
                if (fragmentRef != null && fragmentRef.get() != null) {
                    shareSheet = new ChooseSongDialog(fragmentRef.get());
                } else {
                    shareSheet = new ChooseSongDialog(activityRef.get());
                }
                shareSheet.setSongBookId(2);
                CommunityStats.reportPostGather(type,2);
                // The new ChooseSongDialog replaces any earlier one held in shareSheet, and this
                // sheet cancels right after showing it.
                shareSheet.buildView().show();
                cancel();
            }
        });

        findViewById(R.id.cancel).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                cancel();
            }
        });
        initWindow();
    }

    /**
     * Anchors a full-width sheet 230 dp tall to the bottom of the screen and applies the
     * AnimationDialog enter and exit animations.
     */
    protected void initWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        lp.width = ToolUtils.getWidth(getContext());
        lp.height = ToolUtils.dip2px(getContext(), 230);
        window.setWindowAnimations(R.style.AnimationDialog);
        window.setAttributes(lp);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }


    @Override
    public void show() {
        super.show();
        // Every show posts a new DynamicSendEvent on the default EventBus before the option views
        // are animated.
        EventBus.getDefault().post(new DynamicSendEvent());
        // Each option layout replays its child layout animation on every show; the null checks
        // skip layouts that onCreate has not bound yet.
        if (picLayout != null) {
            picLayout.startLayoutAnimation();
        }
        if (recordLayout != null) {
            recordLayout.startLayoutAnimation();
        }
        if (musicLayout != null) {
            musicLayout.startLayoutAnimation();
        }
    }

    private void launchActivityForResult(Class target, int requestCode) {
        // When built from a Fragment, the result goes to that fragment, and nothing starts if the
        // fragment has been collected. Otherwise the activity starts the screen.
        if (fragmentRef != null) {
            Fragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.startActivityForResult(new Intent(activityRef.get(), target), requestCode);
            }
        } else if (activityRef != null) {
            activityRef.get().startActivityForResult(new Intent(activityRef.get(), target), requestCode);
        }
    }

    public void onSendResult(int requestCode, int resultCode, Intent data) {
        // Each branch needs matching codes: 100/100 for a recording, 101/101 for an uploaded song,
        // 102/102 for a song or song-book entry, and 1001 with RESULT_OK for picked images. Any
        // other pair is ignored.
        if (requestCode == 100 && resultCode == 100) {
            if (data != null) {
                // The recording arrives under key record_file_path; if it is missing, nothing
                // opens.
                SendRecordEntity mSendRecordEntity = data.getParcelableExtra("record_file_path");
                if (mSendRecordEntity != null) {
                    if (circleActive != null) {
                        ActivityUtils.toSendCommunityActivity(activityRef.get(), mSendRecordEntity, circleActive, detailEntity);
                    } else {
                        ActivityUtils.toSendCommunityActivity(activityRef.get(), mSendRecordEntity, detailEntity);
                    }
                }
            }
        } else if (requestCode == 101 && resultCode == 101) {
            if (data != null) {
                // The uploaded item is read from key_ugc_song and passed to the edit screen
                // together with the circle active, when one is set, and the detail entity.
                UploadInfo uploadInfo = data.getParcelableExtra("key_ugc_song");
                if (circleActive != null) {
                    ActivityUtils.toEditMusicActivity(activityRef.get(), uploadInfo, circleActive, detailEntity);
                } else {
                    ActivityUtils.toEditMusicActivity(activityRef.get(), uploadInfo, detailEntity);
                }
            }
        } else if (requestCode == 102 && resultCode == 102) {
            if (data != null) {
                // A Song under key_song takes priority. key_kugou_song is read only when key_song
                // is absent, and if both are missing nothing opens.
                Song song = data.getParcelableExtra("key_song");
                if (song != null) {
                    if (circleActive != null) {
                        ActivityUtils.toEditMusicActivity(activityRef.get(), song, circleActive, detailEntity);
                    } else {
                        ActivityUtils.toEditMusicActivity(activityRef.get(), song, detailEntity);
                    }
                } else {
                    KuGouSongBookEntity songBookEntity = data.getParcelableExtra("key_kugou_song");
                    if (songBookEntity != null) {
                        if (circleActive != null) {
                            ActivityUtils.toEditMusicActivity(activityRef.get(), songBookEntity, circleActive, detailEntity);
                        } else {
                            ActivityUtils.toEditMusicActivity(activityRef.get(), songBookEntity, detailEntity);
                        }
                    }
                }
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 1001) {
            KGLog.d("多选图集返回...");
            if (data == null) {
                return;
            }
            // Picked image paths come from RESULT_IMG_PATH. This branch ignores circleActive and
            // always uses the overload that takes only the detail entity.
            ArrayList<String> imgs = data.getStringArrayListExtra("RESULT_IMG_PATH");
            ActivityUtils.toSendCommunityActivity(activityRef.get(), imgs, detailEntity);
        }
    }
}
