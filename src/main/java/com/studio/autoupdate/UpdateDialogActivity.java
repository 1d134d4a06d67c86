/*
 * Shows a new-version dialog for either of two update info types and, on confirm, hands the info
 * to AutoUpdater. A forced update leaves the confirm button as the only way to close the dialog.
 */
package com.studio.autoupdate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import java.io.Serializable;

/**
 * 新版本提示窗口。extra "UpdateInfo" 为 com.studio.autoupdate.UpdateInfo（AutoUpdater 检查结果）
 * 或 com.studio.autoupdate.update.UpdateInfo（UpdateChecker 检查结果）；确定后开始下载安装包，
 * 强制更新时不能取消。
 */
public class UpdateDialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The key is the simple class name "UpdateInfo", which both info types share.
        Serializable extra = getIntent().getSerializableExtra(UpdateInfo.class.getSimpleName());
        if (extra == null) {
            finish();
            return;
        }
        String message;
        boolean force;
        if (extra instanceof UpdateInfo) {
            UpdateInfo info = (UpdateInfo) extra;
            message = info.desc;
            // Only the value 1 counts as forced; any other value lets the user decline.
            force = info.forceUpdate == 1;
        } else if (extra instanceof com.studio.autoupdate.update.UpdateInfo) {
            com.studio.autoupdate.update.UpdateInfo info = (com.studio.autoupdate.update.UpdateInfo) extra;
            message = info.getContent();
            force = info.getForce() == 1;
        } else {
            finish();
            return;
        }
        // A final copy, because the anonymous listener below reads it.
        final Serializable updateInfo = extra;
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle("更新提示")
                .setMessage(message)
                .setCancelable(!force)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The application context is used because this activity finishes right
                        // after the call.
                        AutoUpdater updater = AutoUpdater.getInstance(getApplicationContext());
                        // AutoUpdater's own info starts a download directly; the other info type
                        // goes to setDownloadStateListener instead.
                        if (updateInfo instanceof UpdateInfo) {
                            updater.startDownload((UpdateInfo) updateInfo);
                        } else {
                            updater.setDownloadStateListener((com.studio.autoupdate.update.UpdateInfo) updateInfo);
                        }
                        finish();
                    }
                });
        if (!force) {
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
        }
        AlertDialog dialog = builder.create();
        // Touching outside never dismisses the dialog, even when the update is optional.
        dialog.setCanceledOnTouchOutside(false);
        // A back-key cancel, possible only when the update is not forced, also finishes the
        // activity, so it does not stay open after the dialog is gone.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        dialog.show();
    }
}
