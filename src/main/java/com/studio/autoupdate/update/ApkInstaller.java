/*
 * Opens the system installer for the APK at apkPath through an ACTION_VIEW intent in a new task.
 * From API 24 the file is passed as a FileProvider content URI with a read grant for the receiving
 * app; older versions get a plain file URI. getUriForFile throws if no provider is declared for
 * that authority.
 */
package com.studio.autoupdate.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

public class ApkInstaller {
    public static void install(Context context, String apkPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Uri data;
        // 判断版本大于等于7.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // authority为包名加".fileprovider"
            data = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider",
                    new File(apkPath));
            // 给目标应用一个临时授权
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            data = Uri.fromFile(new File(apkPath));
        }
        intent.setDataAndType(data, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
