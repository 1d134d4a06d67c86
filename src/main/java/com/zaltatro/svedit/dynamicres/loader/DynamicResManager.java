/*
 * Fetches the dynamic resource configuration once, decides which of three named resources are
 * missing or outdated on disk, and hands those to the shared ResDownloader. init starts the fetch
 * on a thread pool, and onConfigLoaded parses the response into resItems and calls startDownloads.
 * Download events come back through downloadListener, which records each completed version in
 * private preferences and passes every event on to the listeners list. allReady turns true either
 * when nothing needs downloading or when the downloader reports that its job map is empty.
 */
package com.zaltatro.svedit.dynamicres.loader;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.zaltatro.SvEnvInnerManager;
import com.zaltatro.shortvideo.media.api.effect.utils.FileUtil;
import com.zaltatro.shortvideo.media.utils.GsonUtil;
import com.zaltatro.svcommon.svedit.dynamicres.SvDyResSigner;
import com.zaltatro.svcommon.svedit.paths.SvEditPaths;
import com.zaltatro.svcommon.utils.HttpUtils;
import com.zaltatro.svcommon.utils.KGSvLog;
import com.zaltatro.svcommon.utils.ThreadPoolManager;
import com.zaltatro.svcommon.utils.ToastUtils2;
import com.zaltatro.svedit.dynamicres.SvResItem;
import com.zaltatro.svedit.dynamicres.download.DownloadCallback;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动态资源管理类
 */
public class DynamicResManager {
    private static volatile DynamicResManager instance;

    private List<DownloadCallback<SvResItem>> listeners;

    private ResDownloader downloader;

    private Map<String, SvResItem> resItems;

    private boolean initStarted = false;
    private volatile boolean loaded = false;

    private volatile boolean allReady = false;

    private SharedPreferences prefs;

    public static DynamicResManager getInstance() {
        if (instance == null) {
            synchronized (DynamicResManager.class) {
                if (instance == null) {
                    instance = new DynamicResManager();
                }
            }
        }
        return instance;
    }

    /**
     * Registers downloadListener on the shared downloader, which keeps a single listener, so
     * download events reach outside listeners through this manager.
     */
    private DynamicResManager() {
        listeners = new ArrayList<>();
        downloader = ResDownloader.getInstance();
        downloader.setListener(downloadListener);
        prefs = SvEnvInnerManager.getInstance().getContext()
                .getSharedPreferences(".svdyres", Context.MODE_PRIVATE);

    }

    /**
     * The first call only starts the config request. Later calls re-run the download check when a
     * config has been parsed and not everything is ready, and do nothing otherwise.
     */
    public void init() {
        Log.d("svdyres", " init "+initStarted+" isAllReady() = " + isAllReady2());
        if (initStarted) {
            if (isAllReady2()) {
            } else if (hasResItems()) {
                startDownloads();
            }
        } else {
            initStarted = true;
            ThreadPoolManager.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    String data = HttpUtils.get(SvDyResSigner
                            .appendQuery("https://api.example/mfx-shortvideo/conf/dynamic-resource", null));

                    onConfigLoaded(data);
                }
            });
        }
    }

    public boolean isAllReady2() {
        return allReady;
    }

    /**
     * Stores only String and Integer values; any other type is dropped without a write.
     */
    private <T> void putPref(String key, T value) {
        if (value instanceof String) {
            prefs.edit().putString(key, (String) value).apply();
        } else if (value instanceof Integer) {
            prefs.edit().putInt(key, (int) value).apply();
        }
    }

    /**
     * The default's type picks the getter, so passing -1 reads an int; a default of any other type
     * returns null.
     */
    private <T> T getPref(String key, T defValue) {
        if (defValue instanceof String) {
            return (T) prefs.getString(key, (String) defValue);
        } else if (defValue instanceof Integer) {
            return (T) (Integer) (prefs.getInt(key, (int) defValue));
        }
        return null;
    }

    /**
     * Expects a JSON object whose data member maps resource names to item objects. An empty
     * response or a JSON error leaves resItems unchanged, and a missing data member shows the
     * response msg as a toast.
     */
    private void onConfigLoaded(String data) {
        KGSvLog.d("SvDynamicResManager", "checkForDownload: data=" + data);
        if (TextUtils.isEmpty(data)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(data);
            int code = jsonObject.optInt("code");
            String msg = jsonObject.optString("msg");
            JSONObject value = jsonObject.optJSONObject("data");
            if (value != null) {
                Type mapType = new TypeToken<Map<String, SvResItem>>() {
                }.getType();
                this.resItems = (Map<String, SvResItem>) GsonUtil.parse(value.toString(), mapType);
                startDownloads();
            } else {
                ToastUtils2.showShortToast(SvEnvInnerManager.getInstance().getContext(), msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private boolean hasResItems() {
        return resItems != null && !resItems.isEmpty();
    }

    private void startDownloads() {
        if (hasResItems()) {
            List<SvResItem> downloads = null;
            for (String dyRes : resItems.keySet()) {
                SvResItem item = resItems.get(dyRes);
                // Each kept item gets its name and a folder under the edit root's .svdyres
                // directory, the same directory the downloader writes into.
                if (item != null && isDyResNeeded(dyRes)) {
                    item.resName = dyRes;
                    item.localPath = SvEditPaths.rootPath + ".svdyres" + File.separator + dyRes;
                    String verFile = item.localPath + File.separator + ".ver";
                    boolean exist = FileUtil.fileIsExist(verFile);
                    int localVersion = getPref(dyRes + ".ver", -1);
                    // Downloads when the config version is newer than the stored one or the .ver
                    // marker is missing. For example, config version 3 against stored 2 downloads,
                    // while stored 3 with a marker present skips. A never-stored version reads as
                    // -1, so any config version of 0 or more downloads.
                    boolean needDown = item.version > localVersion || !exist;
                    Log.d("svdyres","svdyres verFile = "+verFile+" dyRes="+dyRes +" needDown="+needDown+" exist="+exist);
                    if (needDown) {
                        if (downloads == null) {
                            downloads = new ArrayList<>();
                        }
                        downloads.add(item);
                    }
                }
            }
            // With nothing to download the manager is ready at once and notifies listeners
            // directly, since the downloader will send no onFinish.
            if (downloads == null || downloads.isEmpty()) {
                allReady = true;

                for (DownloadCallback listener : listeners) {
                    if (listener != null) {
                        listener.onFinish();
                    }
                }
                return;
            }
            downloader.startDownload(downloads);
        }
    }

    /**
     * Only these three names, compared case-insensitively, are ever downloaded; other config
     * entries are ignored.
     */
    private boolean isDyResNeeded(String dyRes) {
        boolean needed = "andFilterV2".equalsIgnoreCase(dyRes) ||
                "andLookup".equalsIgnoreCase(dyRes) ||
                "andVeicon".equalsIgnoreCase(dyRes);

        KGSvLog.d("SvDynamicResManager", "isNeedDyRes: " + needed+" dyRes="+dyRes);

        return needed;
    }

    private DownloadCallback<SvResItem> downloadListener = new DownloadCallback<SvResItem>() {
        @Override
        public void onConnected(final SvResItem item, final int state, String destPath, int errorCode) {
            // The version is saved under resName plus .ver only on state 5; startDownloads later
            // compares it with the config version.
            if (state == 5) {
                putPref(item.resName + ".ver", item.version);
            }
            for (DownloadCallback listener : listeners) {
                if (listener != null) {
                    listener.onConnected(item, state, destPath, errorCode);
                }
            }

        }

        @Override
        public void onFinish() {
            if (!allReady) {
                allReady = true;
                prefs.edit().apply();
            }
            for (DownloadCallback listener : listeners) {
                if (listener != null) {
                    listener.onFinish();
                }
            }
        }

        @Override
        public void onProgress(SvResItem item, int progress) {
            for (DownloadCallback listener : listeners) {
                if (listener != null) {
                    listener.onProgress(item, progress);
                }
            }
        }
    };


}
