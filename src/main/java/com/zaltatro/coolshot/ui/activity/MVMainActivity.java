/*
 * Hosts the MV recording screen. onCreate adds an MvRecordFragment to the content area, tagged
 * with its class name, and onNewIntent and onBackPressed look it up by that tag. A screen-dim wake
 * lock is held between onResume and onPause. Pressing back first stops an active PreviewRecorder
 * recording; otherwise it hands the press to the fragment. Permission results are passed to
 * PermissionManager, and a denial shows a dialog that offers this app's system settings page and
 * finishes the activity when dismissed.
 */
package com.zaltatro.coolshot.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.Window;

import com.zaltatro.coolshot.config.PermissionManager;
import com.zaltatro.coolshot.dialog.TipsDialog;
import com.zaltatro.coolshot.file.Logger;
import com.zaltatro.coolshot.maven.mv.preview.PreviewRecorder;
import com.zaltatro.coolshot.ui.base.BaseActivity;

public class MVMainActivity extends BaseActivity implements PermissionManager.PermissionCallback
{
    private PermissionManager permissionHelper;
    private TipsDialog permissionDialog;
    private PowerManager.WakeLock wakeLock;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Created first so that permission results arriving later can be routed to it.
        permissionHelper = new PermissionManager(this, this);
        // requestFeature has to run before any content is attached to the window.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Only on first creation; after recreation the fragment manager restores the tagged
        // fragment itself.
        if (savedInstanceState == null)
        {
            final MvRecordFragment socialLiveFragment = new MvRecordFragment();
            socialLiveFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, socialLiveFragment, MvRecordFragment.class.getName())
                    .commit();
        }
        // The lock is only created here; onResume acquires it and onPause releases it.
        PowerManager pM = (PowerManager) getSystemService(POWER_SERVICE);
        if (pM != null)
            wakeLock = pM.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "WakeLock");
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // When the "_path" extra is present, the existing fragment saves the screen to that path.
        // If no fragment is found, the extra is ignored.
        String key_path = intent.getStringExtra("_path");
        if (key_path != null)
        {
            Logger.debug("dev", "key_path:" + key_path);
            MvRecordFragment fragment = (MvRecordFragment) getSupportFragmentManager().findFragmentByTag(MvRecordFragment.class.getName());
            if (fragment != null)
                fragment.saveScreen(key_path);
        }
    }

    @Override
    public void onBackPressed()
    {
        // A back press during recording only stops the recording and does not leave the screen.
        if (PreviewRecorder.getInstance().isRecording())
            PreviewRecorder.getInstance().stopRecord();
        else
        {
            MvRecordFragment fragment = (MvRecordFragment) getSupportFragmentManager().findFragmentByTag(MvRecordFragment.class.getName());
            if (fragment != null) fragment.onClickBack();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionHelper.handleRequestResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onPermissionApplySuccess()
    {

    }


    @Override
    public void onPermissionApplyFailure(String permission)
    {
        // Only the first failure builds and shows the dialog. Once the field is set, later
        // failures show nothing.
        if (permissionDialog == null)
        {
            permissionDialog = new TipsDialog(this);
            permissionDialog.setConfirmListener(new TipsDialog.TipsConfirmListener()
            {
                @Override
                public void onConfirm()
                {
                    Intent intent = getAppDetailSettingIntent(getApplicationContext());
                    // startActivity throws if no activity handles the settings intent; the error
                    // is printed and the dialog stays as it is.
                    try
                    {
                        startActivity(intent);
                    } catch (Throwable e)
                    {
                        e.printStackTrace();
                    }
                }
            });
            // Any dismissal, including the one after confirming, closes this activity.
            permissionDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
            {
                @Override
                public void onDismiss(DialogInterface dialog)
                {
                    MVMainActivity.this.finish();
                }
            });
            // Sets the confirm and cancel button labels.
            permissionDialog.setConfirmText("去设置");
            permissionDialog.setCancelText("取消");
            permissionDialog.setCanceledOnTouchOutside(false);
            // Message text is set only for the camera and audio permissions; other permissions
            // leave the content unset.
            if (Manifest.permission.CAMERA.equals(permission))
                permissionDialog.setContent("需要开启相机权限后才能使用");
            else if (Manifest.permission.RECORD_AUDIO.equals(permission))
                permissionDialog.setContent("需要开启录音权限后才能使用");
            permissionDialog.show();
        }
    }

    public Intent getAppDetailSettingIntent(Context context)
    {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        // Builds a "package:" URI with this app's package name so the settings screen opens for
        // this app.
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        return intent;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Each resume acquires the lock once and each pause releases it once, keeping the two
        // calls paired.
        if (wakeLock != null)
            wakeLock.acquire();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if (wakeLock != null)
            wakeLock.release();
    }
}
