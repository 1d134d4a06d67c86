/*
 * Builds explicit intents for the video template, publish and main editing screens and starts
 * them. Arguments travel as extras under string keys, which the target activities must read back
 * under the same names. Overloads differ only in which extras they set.
 */
package com.zaltatro.coolshot.file;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.zaltatro.coolshot.maven.mv.entity.VideoModel;
import com.zaltatro.coolshot.maven.mv.entity.ViewPort;
import com.zaltatro.coolshot.ui.activity.MVMainActivity;
import com.zaltatro.coolshot.ui.activity.MVPublishActivity;
import com.zaltatro.coolshot.ui.activity.VideoModelActivity;

import java.util.ArrayList;

public class ActivityNavigator {
    public static void startVideoModelActivity(Activity activity) {
        activity.startActivity(new Intent(activity, VideoModelActivity.class));
    }

    /**
     * The ViewPort list travels as a parcelable array list, so ViewPort must implement Parcelable.
     */
    public static void startVideoModelActivity(Activity activity, int defaultTplId, int mvId, ArrayList<ViewPort> videoData) {
        Intent intent = new Intent(activity, VideoModelActivity.class);
        intent.putExtra("default_tpl_id", defaultTplId);
        intent.putExtra("mv_id", mvId);
        intent.putParcelableArrayListExtra("video_data", videoData);
        activity.startActivity(intent);
    }

    public static void startVideoModelActivity(Activity activity, String topicId, String topicName) {
        Intent intent = new Intent(activity, VideoModelActivity.class);
        intent.putExtra("topic_name", topicName);
        intent.putExtra("topic_id", topicId);
        activity.startActivity(intent);
    }

    public static void startPublishActivity(Activity activity, VideoModel model) {
        Intent intent = new Intent(activity, MVPublishActivity.class);
        // The cast selects the Parcelable overload of putExtra. A non-null model that does not
        // implement Parcelable throws ClassCastException here.
        intent.putExtra("data", (Parcelable) model);
        activity.startActivity(intent);
    }

    public static void startMainActivity(Activity activity, VideoModel data) {
        Intent intent = new Intent(activity, MVMainActivity.class);
        intent.putExtra("data", (Parcelable) data);
        activity.startActivity(intent);
    }

    /**
     * Accepts a plain Context so it can be called from code outside an activity.
     */
    public static void startMainActivity(Context context, int defaultTplId, int mvId,
                                         int gridId, ArrayList<ViewPort> videoData) {
        Intent intent = new Intent(context, MVMainActivity.class);
        intent.putExtra("default_tpl_id", defaultTplId);
        intent.putExtra("grid_id", gridId);
        intent.putExtra("mv_id",mvId);
        intent.putParcelableArrayListExtra("video_data",videoData);
        // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK;
        // without it, Android throws on startActivity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
