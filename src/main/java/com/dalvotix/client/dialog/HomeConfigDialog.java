/*
 * Shows a non-cancelable popup for one AppHomeConfig entry. onCreate loads the entry's image into
 * the icon view and wires two buttons: the close button reports and cancels, and the icon reports
 * the config id and calls openContent. openContent picks a target screen from getContent_type and
 * then cancels the dialog. The static pair hasShownConfig and markConfigShown keep a per-id
 * timestamp in a private preferences file, so callers can check and record whether a config was
 * already shown; the dialog itself calls neither.
 */
package com.dalvotix.client.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.common.player.PlayerController;
import com.dalvotix.client.EventReporter;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.dj.DjListDetailActivity2;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.farm.FarmTopicActivity;
import com.dalvotix.client.farm.model.Topic;
import com.dalvotix.client.model.AppHomeConfig;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.visitor.VisitorActivity;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.videorecord.stats.ReportEvents;
import com.dalvotix.client.widget.FrescoDraweeView;

/**
 * 首页配置弹窗
 *
 */
public class HomeConfigDialog extends Dialog {
    /**
     * Held separately from getContext() because the navigation helpers and startActivity calls in
     * openContent take this Activity.
     */
    private Activity activity;
    private FrescoDraweeView iconView;
    private AppHomeConfig config;
    private HomeConfigCallback callback;

    public HomeConfigDialog(@NonNull Activity context, AppHomeConfig config, HomeConfigCallback callback) {
        super(context, R.style.dialogStyle);
        this.activity = context;
        this.config = config;
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_home_config_dialog);
        iconView = (FrescoDraweeView) findViewById(R.id.icon);
        // With both flags off, the back key and outside touches do nothing, so the close button
        // and openContent are the only ways this dialog calls cancel().
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventReporter.onHomeConfigClose();
                cancel();
            }
        });
        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventReporter.onHomeConfigClick(null == config ? "" : config.getId());
                openContent();
            }
        });
        iconView.setCustomImgUrl(ToolUtils.getBigPhoto(config.getImg()));
    }

    /**
     * 点击事件
     */
    private void openContent() {
        // Each case builds a different navigation target from config fields, and unknown types
        // fall to default.
        switch (config.getContent_type()) {
            case 1:
                ActivityUtils.toSubjectDetail(getContext(), config.getContent_id(), "");
                break;
            case 2:
                String songType = config.getSongType();
                int songId = config.getSongId();
                // Playback only starts when both a song type and a positive id are present;
                // otherwise nothing is opened, but the dialog is still cancelled.
                if (!TextUtils.isEmpty(songType) && (songId > 0)) {
                    Song s = new Song();
                    s.setId(songId);
                    s.setType(songType);
                    PlayerController.play(s);
                    // The player screen is posted on the icon view to open 300 ms after
                    // PlayerController.play, so the play request is issued first.
                    iconView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ActivityUtils.toPlayerActivity(activity);
                        }
                    }, 300);
                }
                break;
            case 3:
                DJSongList djList = new DJSongList();
                djList.setId(config.getContent_id());
                // The detail screen receives a DJSongList holding only the id, under the key
                // djsonglist_bundle_data, plus the origin marker fromWhere=Dynamic.
                Intent intent = new Intent(activity, DjListDetailActivity2.class);
                Bundle data = new Bundle();
                data.putSerializable("djsonglist_bundle_data", djList);
                intent.putExtras(data);
                intent.putExtra("fromWhere", "Dynamic");
                activity.startActivity(intent);
                break;
            case 4:
                String albumId = config.getAlbumId();
                // Album state 1 sends the user to the purchase screen; any other state opens the
                // album detail.
                if (1 == config.getAlbumState()) {
                    ActivityUtils.toBuyAlbumActivity(activity, albumId, "");
                } else {
                    ActivityUtils.toAlbumDetailActivity(activity, albumId);
                }
                break;
            case 5:
                // For mvType 1 the id is parsed as an int for the video record player, so a
                // non-numeric getMvId throws NumberFormatException; other types pass the id string
                // to the MV detail screen.
                if (config.getMvType() == 1) {
                    ReportEvents.setPlaySource(9);
                    ActivityUtils.toVideoRecordPlayerActivity(activity, Integer.parseInt(config.getMvId()), "");
                } else {
                    ActivityUtils.toMvDetail(activity, config.getMvId());
                }
                break;
            // Types 100, 6 and 7 share one path: content_id becomes the Topic URL handed to
            // FarmTopicActivity.
            case 100:
            case 6:
            case 7:
                Intent intent_t = new Intent(activity, FarmTopicActivity.class);
                Topic topic = new Topic();
                topic.setUrl(config.getContent_id());
                intent_t.putExtra("topic",topic);
                activity.startActivity(intent_t);
                break;
            case 8:
                // content_id must be a decimal user id here, or parseInt throws; the empty Bundle
                // added below contributes no extras.
                int userId = Integer.parseInt(config.getContent_id());
                Intent home = new Intent();
                Bundle data1 = new Bundle();
                home.putExtra("com.dalvotix.client.userId", userId);
                home.putExtras(data1);
                home.setClass(activity, VisitorActivity.class);
                activity.startActivity(home);
                break;
            case 10: //话题/动态详情
                // content_id is read as a URI whose postId query parameter holds the post id, so a
                // URI ending in ?postId=42 opens post 42; a missing parameter gives null and
                // parseInt throws.
                Uri uri_topic_details = Uri.parse(config.getContent_id());
                String postId = uri_topic_details.getQueryParameter("postId");
                int postId_t = Integer.parseInt(postId);
                ActivityUtils.toCmyPostDetailActivity(activity, postId_t, null, 15);
                break;
            case 11: //话题/动态列表
                // Same pattern as type 10, but reads the blockId parameter and opens the list
                // screen for that id.
                Uri uri_pics_list = Uri.parse(config.getContent_id());
                String roundTableId = uri_pics_list.getQueryParameter("blockId");
                int roundTableId_t = Integer.parseInt(roundTableId);
                ActivityUtils.toCmyInfoListActivity(activity, "", roundTableId_t, "", 19);
                break;
            default:
                break;
        }
        // Reached after every case that returns normally, including default, so the dialog closes
        // even when nothing was opened.
        cancel();
    }

    public interface HomeConfigCallback {
    }

    public static boolean hasShownConfig(String configId) {
        SharedPreferences preferences = MyApplication.getContext().getSharedPreferences("AppHomeConfig", Context.MODE_PRIVATE);
        // Any stored value above zero counts as shown, and an absent key returns the default -1.
        // Every id shares one AppHomeConfig file under the AppConfig_ prefix.
        return preferences.getLong("AppConfig_" + configId, -1) > 0;
    }

    /**
     * Stores the current time under the same key hasShownConfig reads. commit writes
     * synchronously, so a check right after this returns true.
     */
    public static void markConfigShown(String configId) {
        MyApplication.getContext().getSharedPreferences("AppHomeConfig", Context.MODE_PRIVATE)
                .edit().putLong("AppConfig_" + configId, System.currentTimeMillis()).commit();
    }
}
