/*
 * Supplies the recording module's UI hooks and tuning values: screen launches, a dialog, watermark
 * and thumbnail bitmaps, a permission prompt and stored templates. release reads three ints from
 * AppPreference, and getScreenWidth, getScreenHeight and getStatusBarHeight return them. The
 * constructor loads these values. The static updateConfig writes new values and then calls release
 * on the registered dialog handler, so the instance reloads them.
 */
package com.dalvotix.client.videorecord.bridge;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.coolshot.config.AppContext;
import com.zaltatro.coolshot.config.ModuleProvider;
import com.zaltatro.coolshot.maven.mv.entity.VideoModelList;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.app.AppPreference;
import com.dalvotix.client.myhome.MyWorkActivity;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.permissions.PermissionUtils;
import com.dalvotix.client.prefs.PrefsHelper;
import com.dalvotix.client.subject.SubjectListActivity;
import com.dalvotix.client.util.GsonUtil;
import com.dalvotix.client.util.OnAgreementListener;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.videorecord.dialog.LoadingDialog;
import com.dalvotix.client.videorecord.ui.LocalVideoListActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoRecordConfig implements ModuleProvider.DialogHandler {


    /**
     * Loaded by release from the max, min and curCoverLength preferences; release keeps each one
     * above zero.
     */
    private int maxDuration;
    private int minDuration;
    private int coverLength;

    public VideoRecordConfig() {
        release();
    }

    @Override
    public void showLoading(Fragment fragment) {
        // Opens SubjectListActivity in type 3 with request code 1, so the result comes back to
        // this fragment's onActivityResult.
        Intent intent = new Intent(fragment.getActivity(), SubjectListActivity.class);
        intent.putExtras(new Bundle());
        intent.putExtra("SubjectListActivityType", 3);
        fragment.startActivityForResult(intent, 1);
    }

    @Override
    public void hideLoading(Fragment fragment) {
        fragment.startActivity(new Intent(fragment.getActivity(), LocalVideoListActivity.class));
    }

    @Override
    public Dialog createDialog(Activity activity, String message) {
        return new LoadingDialog(activity);
    }

    @Override
    public Bitmap getWatermark() {
        // Each call decodes the drawable again into a new Bitmap.
        return BitmapFactory.decodeResource(AppContext.getInstance().getApplication().getResources(), R.drawable.coolshot_watermark);
    }

    @Override
    public Bitmap getThumbnail() {
        return BitmapFactory.decodeResource(AppContext.getInstance().getApplication().getResources(), R.drawable.coolshot_mvcooperation_empty_icon);
    }

    @Override
    public void release() {
        maxDuration = AppPreference.getInstance().getInt("max", 120000);
        minDuration = AppPreference.getInstance().getInt("min", 10000);
        coverLength = AppPreference.getInstance().getInt("curCoverLength", 300);

        // Fallbacks apply only to stored zero or negative values, since an absent key already
        // yields the defaults above; for coverLength an absent key gives 300 but a stored 0 gives
        // 1000.
        if (maxDuration <= 0) {
            maxDuration = 120000;
        }
        if (minDuration <= 0) {
            minDuration = 10000;
        }
        if (coverLength <= 0) {
            coverLength = 1000;
        }
    }

    @Override
    public int getScreenWidth() {
        // Returns the stored max value whatever the method name says; the next two getters
        // likewise return the min value and the cover length.
        return maxDuration;
    }

    @Override
    public int getScreenHeight() {
        return minDuration;
    }

    @Override
    public int getStatusBarHeight() {
        return coverLength;
    }

    @Override
    public void showLoading(Activity activity) {
        // A null activity is ignored; otherwise MyWorkActivity opens with home type 2, work type 8
        // and the current user id.
        if (activity == null) return;
        Intent intent = new Intent();
        intent.setClass(activity, MyWorkActivity.class);
        intent.putExtra("com.dalvotix.client.type_home", 2);
        intent.putExtra(MyWorkActivity.ZP_TYPE, 8);
        intent.putExtra("", UserApi.getUserId());
        activity.startActivity(intent);
    }

    @Override
    public void hideLoading() {

    }

    @Override
    public boolean confirm(Context context, Runnable accept, Runnable deny) {
        ArrayList<String> permissionList = new ArrayList<>();
        permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissionList.add(Manifest.permission.RECORD_AUDIO);
        permissionList.add(Manifest.permission.CAMERA);
        // Asks for storage, audio and camera together under one rationale key; the boolean result
        // and the accept/deny handling come from PermissionUtils.
        return PermissionUtils.requestWithRationale("rational_record_video_key", context, permissionList, "用于录制合拍视频。", accept, deny);
    }

    @Override
    public void showPopup(Context context, View v) {
        OnAgreementListener.showToast(v, context);
    }

    @Override
    public void hidePopup(Context context, View v) {
        new OnAgreementListener().onClick(v);
    }

    @Override
    public boolean isLoading(Activity activity) {
        // Delegates to a ToolUtils device check on the activity.
        return ToolUtils.isOppoSuper(activity);
    }

    @Override
    public ArrayList<VideoModelList> getVideoModels() {
        //模板
        JSONArray ja = null;
        // Templates are stored as a JSON array string; each element is turned back into a string
        // and parsed with Gson.
        String vml = PrefsHelper.getString(MyApplication.getContext(), "VideoModelList.dt");
        try {
            if (!TextUtils.isEmpty(vml)) {
                ja = new JSONArray(vml);
                ArrayList<VideoModelList> vmls = new ArrayList<VideoModelList>();
                for (int i = 0; i < ja.length(); i++) {
                    VideoModelList vm = GsonUtil.getInstall().fromJson(ja.get(i).toString(), VideoModelList.class);
                    vmls.add(vm);
                }
                return vmls;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void updateConfig(final JSONObject obj) {
        if (obj != null) {
            try {
                // optInt gives 0 for a missing or non-numeric key, and release then replaces the
                // zero with its fallback; for example, an object without min ends with minDuration
                // 10000.
                AppPreference.getInstance().putInt("max", obj.optInt("max"));
                AppPreference.getInstance().putInt("min", obj.optInt("min"));
                AppPreference.getInstance().putInt("curCoverLength", obj.optInt("curCoverLength"));
                // Reloads through the handler registered in AppContext, which is how a running
                // instance picks up the new values.
                AppContext.getInstance().getHandler().getDialogHandler().release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
