package com.dalvotix.client.newlive;

import android.app.Activity;

import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.ConfirmDialog;

/**
 * The first-visit guide of the start settings: explains the settings once and records that it
 * was shown (preference "first_in_audio_setting" in "FirstIn").
 */
public class AudioSettingGuide {
    private final Activity activity;

    public AudioSettingGuide(Activity activity) {
        this.activity = activity;
    }

    public void showGuide(Activity host) {
        if (host == null || host.isFinishing()) {
            return;
        }
        ConfirmDialog dialog = new ConfirmDialog(host);
        dialog.setTitleText("开播设置");
        dialog.setMessage("填写本期话题、选择封面后即可开始直播；也可以设置直播预告，到时间再开播。");
        dialog.show();
        ToolUtils.writePrefValue("FirstIn", activity, "first_in_audio_setting", false);
    }
}
