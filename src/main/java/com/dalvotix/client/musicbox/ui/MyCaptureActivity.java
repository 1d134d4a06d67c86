/*
 * Scanning screen built on the ZXing library's CaptureActivity that also records where it was
 * opened from. The source path arrives in the SING_PRE_PATH_KEY extra and is kept in prePath. Any
 * activity started from here gets a default path in that extra when it lacks one. Opening and
 * finishing the screen are reported through UmsReporter.
 */
package com.dalvotix.client.musicbox.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.TextUtils;

import com.jalratia.wsing.base.contract.ContextProvider;
import com.jalratia.wsing.base.contract.PathInfo;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.ums.SourcePathHelper;
import com.yzq.zxinglibrary.android.CaptureActivity;

public class MyCaptureActivity extends CaptureActivity implements ContextProvider, PathInfo {
    public final String TAG = getClass().getSimpleName();

    //来源
    protected String prePath = "";


    /**
     * Android calls this overload only for activities declared with a persistable mode. The
     * one-argument onCreate below handles a normal launch.
     */
    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);

        String prePathExtra = getIntent().getStringExtra("SING_PRE_PATH_KEY");

        if (!TextUtils.isEmpty(prePathExtra)) {
            prePath = prePathExtra;
        }

        if (KGLog.isDebug()) {
            SourcePathHelper.getPrePath(this);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        String prePathKey = intent.getStringExtra("SING_PRE_PATH_KEY");
        if (TextUtils.isEmpty(prePathKey)) {
            // A path supplied by the caller is kept. Only a missing or empty path is filled in
            // from SourcePathHelper.
            intent.putExtra("SING_PRE_PATH_KEY", getDefaultPrePath());
        }
        super.startActivityForResult(intent, requestCode, options);
    }


    protected String getDefaultPrePath() {
        return SourcePathHelper.getPrePath(this);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String prePathExtra = getIntent().getStringExtra("SING_PRE_PATH_KEY");
        if (!TextUtils.isEmpty(prePathExtra)) {
            prePath = prePathExtra;
        }
        UmsReporter.reportExposure2102();
    }

    @Override
    public void finish() {
        super.finish();
        // Reported after the base finish has run.
        UmsReporter.reportClick2103();
    }

    @Override
    public String getSourcePath() {
        // The source path reported is the simple class name.
        return TAG;
    }

    @Override
    public String getPrePath() {
        return prePath;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public String getOtherName() {
        return "";
    }
}
