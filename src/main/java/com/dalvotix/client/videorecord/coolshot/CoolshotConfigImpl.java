/*
 * Supplies the recording SDK's UI services through AppServices.UiHelper: stored video templates,
 * screens for subject choice, local videos and the user's works, a loading dialog, two bundled
 * bitmaps and three length limits. release() caches the limits in fields. The constructor calls
 * it, and updateConfig calls it again after writing new values to AppPreferences. The getters only
 * read the cached fields, so a preference change takes effect only after release() runs.
 */
package com.dalvotix.client.videorecord.coolshot;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.zaltatro.coolshot.config.AppManager;
import com.zaltatro.coolshot.config.AppServices;
import com.zaltatro.coolshot.maven.mv.entity.VideoModelList;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.myhome.MyWorkActivity;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.prefs.PreferenceHelper;
import com.dalvotix.client.app.AppPreferences;
import com.dalvotix.client.subject.SubjectListActivity;
import com.dalvotix.client.util.GsonUtil;
import com.dalvotix.client.videorecord.dialog.LoadingDialog;
import com.dalvotix.client.videorecord.ui.LocalVideoListActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * description：CoolShot SDK配置
 */
public class CoolshotConfigImpl implements AppServices.UiHelper {

    /**
     * Set only by release(). After it runs, each of these fields is at least 1, because stored
     * values of zero or below are replaced.
     */
    private int coverLength;//封面时长
    private int minLength;//最小时长
    private int maxLength;//最大时长

    public CoolshotConfigImpl() {
        release();
    }

    @Override
    public void reset() {
    }

    @Override
    public ArrayList<VideoModelList> getVideoModels() {
        // Templates are kept as one JSON array string under "VideoModelList.dt". An empty or
        // missing value returns null, not an empty list.
        String templates = PreferenceHelper.getString(MyApplication.getContext(), "VideoModelList.dt");
        JSONArray jsonArray;
        try {
            if (!TextUtils.isEmpty(templates)) {
                jsonArray = new JSONArray(templates);
                // Each element is parsed with Gson. An exception from any element is caught below,
                // so one bad entry makes the whole call return null.
                ArrayList<VideoModelList> data = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    data.add(GsonUtil.getInstall().fromJson(jsonArray.get(i).toString(), VideoModelList.class));
                }
                return data;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void attachFragment(Fragment fragment) {
        // Opens SubjectListActivity in mode 3 with request code 1, so the result returns to this
        // fragment's onActivityResult. The empty Bundle adds no extras.
        Intent i = new Intent(fragment.getActivity(), SubjectListActivity.class);
        Bundle b = new Bundle();
        i.putExtras(b);
        i.putExtra("SubjectListActivityType", 3);
        fragment.startActivityForResult(i, 1);
    }

    @Override
    public void detachFragment(Fragment fragment) {
        Intent intent = new Intent(fragment.getActivity(), LocalVideoListActivity.class);
        fragment.startActivity(intent);
    }

    @Override
    public Dialog createDialog(Activity activity, String defauleTips) {
        return new LoadingDialog(activity);
    }

    @Override
    public Bitmap getCoverBitmap() {
        return BitmapFactory.decodeResource(AppManager.getInstance()
                .getApplication().getResources(), R.drawable.coolshot_watermark);
    }

    @Override
    public Bitmap getThumbnail() {
        return BitmapFactory.decodeResource(AppManager.getInstance()
                .getApplication().getResources(), R.drawable.coolshot_mvcooperation_empty_icon);
    }

    /**
     * 更新时间控制参数
     */
    public static void updateConfig(JSONObject jsonObject) {
        // A null object changes nothing. optInt gives 0 for a missing key, and that 0 is stored.
        // For example, {"max":60000} stores min 0 and cover 0, and the cached limits then become
        // 60000, 10000 and 1000.
        if (jsonObject != null) {
            try {
                AppPreferences.getInstance().putInt("max", jsonObject.optInt("max"));
                AppPreferences.getInstance().putInt("min", jsonObject.optInt("min"));
                AppPreferences.getInstance().putInt("curCoverLength", jsonObject.optInt("curCoverLength"));
                // Refreshes the instance that AppManager holds. That is this class's state only if
                // this class is the registered UiHelper.
                AppManager.getInstance().getConfig().getUiHelper().release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 重置数据
     */
    @Override
    public void release() {
        // When a key was never written, the values are 120000, 10000 and 300. A stored value of
        // zero or below falls back to 1000 for the cover length instead.
        maxLength = AppPreferences.getInstance().getInt("max", 120000);
        minLength = AppPreferences.getInstance().getInt("min", 10000);
        coverLength = AppPreferences.getInstance().getInt("curCoverLength", 300);
        if (maxLength <= 0) {
            maxLength = 120000;
        }
        if (minLength <= 0) {
            minLength = 10000;
        }
        if (coverLength <= 0) {
            coverLength = 1000;
        }
    }

    /**
     * Returns the cached maximum length. getCurrentFrame returns the minimum and getTotalFrames
     * returns the cover length.
     */
    @Override
    public int getFrameCount() {
        return maxLength;
    }

    @Override
    public int getCurrentFrame() {
        return minLength;
    }

    @Override
    public int getTotalFrames() {
        return coverLength;
    }

    @Override
    public void attachActivity(Activity activity) {
        // A null activity starts nothing. Otherwise MyWorkActivity opens with home type 2, work
        // type 8 and the current user's id.
        if (activity != null) {
            Intent intent = new Intent();
            intent.setClass(activity, MyWorkActivity.class);
            intent.putExtra("com.dalvotix.client.type_home", 2);
            intent.putExtra(MyWorkActivity.ZP_TYPE, 8);
            intent.putExtra("ID", UserApi.getUserId());
            activity.startActivity(intent);
        }
    }
}
