/*
 * Shows mobile-data warning dialogs for playback through a singleton built on the first
 * getInstance call. It also has static file helpers: one writes an encrypted lyric file and a
 * plain .lrc beside a song, and one renames or moves a file. showNetworkAlert shows a long
 * first-time dialog once, tracked by a MusicBoxPreference int. After that it shows a short
 * reminder kept in alertDialog. showNetworkAlertWithCallback passes CommonProvider's blocking
 * check to NetworkAlert. handleDownloadComplete has an empty body.
 */
package com.dalvotix.client.provider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.zaltatro.android.player.PlayerFacade;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.upload.provider.NetworkAlert;
import com.dalvotix.client.R;
import com.dalvotix.client.app.AppPreference;
import com.dalvotix.client.app.MusicBoxPreference;
import com.dalvotix.client.setting.QualityActivity;
import com.dalvotix.client.util.AESEncryptor;
import com.dalvotix.client.util.FileUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.LogoutDialog;

import java.io.File;

import org.json.JSONObject;

public class NetworkAlertManager {

    private static NetworkAlertManager instance;
    /**
     * Holds the reminder dialog. Each of its buttons sets this back to null.
     */
    public LogoutDialog alertDialog;

    private NetworkAlertManager() {

    }

    public static NetworkAlertManager getInstance() {
        if (instance == null) {
            instance = new NetworkAlertManager();
        }
        return instance;
    }

    public void showNetworkAlert(final Activity activity) {
        // Any exception while building or showing either dialog is caught and dropped.
        try {
            if (activity != null && !activity.isFinishing()) {
                // A stored 0 means the first-time dialog has not been shown yet. The flag is set
                // to 1 before show, so even if the activity finishes first, later calls go to the
                // reminder branch.
                if (MusicBoxPreference.getInstance().getInt(activity.getResources().getString(R.string.show_net_key), 0) == 0) {
                    MusicBoxPreference.getInstance().putInt(activity.getResources().getString(R.string.show_net_key), 1);
                    LogoutDialog logoutDialog = new LogoutDialog(activity);
                    logoutDialog.setMessage("当前正使用2G/3G/4G网络");
                    logoutDialog.setTitle("继续播放将耗费大量流量，快选择合适的音质节约流量吧！");
                    logoutDialog.setCancelText("立刻设置");
                    logoutDialog.setExitText("继续播放");
                    logoutDialog.setConfirmListener(new LogoutDialog.ConfirmListener() {
                        @Override
                        public void rightClick() {
                            // Continue turns on repeat and records that the user accepted the
                            // network alert.
                            PlayerFacade.setRepeat(true);
                            AppPreference.getInstance().setNetworkAlert(true);
                        }
                    });
                    logoutDialog.setCancelListener(new LogoutDialog.CancelListener() {
                        @Override
                        public void leftClick() {
                            // Opens the quality settings screen and also records acceptance.
                            activity.startActivity(new Intent(activity, QualityActivity.class));
                            AppPreference.getInstance().setNetworkAlert(true);
                        }
                    });
                    if (!activity.isFinishing()) {
                        logoutDialog.show();
                    }
                } else {
                    // A reminder already on screen is left alone. A dialog that is no longer
                    // showing is rebuilt for the current activity instead of stacking a new one.
                    if (alertDialog == null || !alertDialog.isShowing()) {
                        alertDialog = null;
                        if (alertDialog == null) {
                            // Each button clears alertDialog, so the next call after a click
                            // builds a new dialog for whichever activity is current.
                            alertDialog = new LogoutDialog(activity);
                            alertDialog.setExitText("继续");
                            alertDialog.setCancelText("取消");
                            alertDialog.setConfirmListener(new LogoutDialog.ConfirmListener() {
                                @Override
                                public void rightClick() {
                                    AppPreference.getInstance().setNetworkAlert(true);
                                    PlayerFacade.setRepeat(true);
                                    alertDialog = null;
                                }
                            });
                            alertDialog.setCancelListener(new LogoutDialog.CancelListener() {
                                @Override
                                public void leftClick() {
                                    alertDialog = null;
                                    // Cancel sets the player source to the init playback action.
                                    PlayerFacade.setSource("com.dalvotix.android.music.playback.init");
                                }
                            });
                        }
                        // The title is set on every call.
                        alertDialog.setTitle("您正在2G/3G/4G网络下，请注意流量哦");
                        alertDialog.show();
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Writes the encrypted lyric next to the song only when the song's extension matches the one
     * getExtName gives for lyricName. For example, if it returns ".mp3", "/music/a.mp3" yields
     * "/music/a.kg5s". A path with no '.' makes substring throw, which the catch below turns into
     * a return with nothing written.
     */
    public static void saveEncryptedLyric(String filePath, String oldContent, String lyricName) {
        String stringWords;
        try {
            KGLog.e("infox", "存放歌曲路径：" + filePath);
            KGLog.e("infox", "Uri：" + filePath);
            String substring = filePath.substring(filePath.lastIndexOf("."), filePath.length());
            String extName = ToolUtils.getExtName(lyricName);
            if (!substring.equals(extName)) return;
            String substring1 = filePath.substring(0, filePath.length() - extName.length());
            stringWords = substring1 + ".kg5s";
            KGLog.e("infox", "存放歌词路径：" + stringWords);
            File file = new File(stringWords);
            // Any existing file at the target is deleted first, then replaced with the
            // AES-encrypted content.
            if (file.isFile()) {
                file.delete();
            }
            String encrypt = AESEncryptor.encrypt(oldContent);
            ToolUtils.saveFileExt(file.getAbsolutePath(), encrypt);
            if (KGLog.isDebug()) {
            }
        } catch (Exception e) {
            // Any failure here returns before the .lrc step, so no plain lyric is written without
            // the encrypted one.
            e.printStackTrace();
            KGLog.e("infox", "解密字符出错：" + e.getMessage());
            return;
        }
        try {
            // When oldContent is JSON with a non-empty "SW" field, that text is saved with "kg5s"
            // replaced by "lrc", for example "/music/a.lrc". A parse failure is ignored and leaves
            // only the encrypted file.
            JSONObject jsonObject = new JSONObject(oldContent);
            if (!jsonObject.isNull("SW")) {
                String sw = jsonObject.getString("SW");
                if (!TextUtils.isEmpty(sw)) {
                    ToolUtils.saveFileExt(stringWords.replace("kg5s", "lrc"), sw);
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * Tries rename first and falls back to a move. songPath is deleted only when the fallback move
     * succeeds and deleteLyric is true. The result is true when either attempt succeeded.
     */
    public static boolean renameOrMoveFile(String songPath, String lyricPath, boolean deleteLyric) {
        boolean result = FileUtil.rename(songPath, lyricPath);
        if (!result) {
            result = FileUtil.moveFile(songPath, lyricPath);
            if (result) {
                if (deleteLyric)
                    FileUtil.deleteFile(songPath);
            }
        }
        return result;
    }

    /**
     * The callbacks passed here set CommonProvider's answer and wake its waiting thread.
     */
    public void showNetworkAlertWithCallback(Activity activity, NetworkAlert.NetworkAlertImpl impl) {
        NetworkAlert.show(activity, impl);
    }

    public void handleDownloadComplete(Bundle bundle, Context context) {
    }

}
