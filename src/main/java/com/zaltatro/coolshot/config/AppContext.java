/*
 * Process-wide singleton that holds the Application, a module provider built by reflection from a
 * configurable class, a shared PlayController, the list of open activities and the last toast
 * shown. Activities register through addActivity and removeActivity; once the list is empty, the
 * provider's dialog handler hides its loading view. finishActivities and showProgressDialog use
 * that same list. loadRecordModel rebuilds a saved draft from record.json and the record part
 * store, and can block while PreviewRecorder exports a cell. getString, the toast helpers and
 * getPlayController need the application set through init or setApplication first.
 */
package com.zaltatro.coolshot.config;

import android.app.Activity;
import android.app.Application;
import android.content.res.Resources;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.coolshot.common.player.coolshotplayer.PlayController;
import com.zaltatro.coolshot.dialog.SingleTipsDialog;
import com.zaltatro.coolshot.file.FileUtils2;
import com.zaltatro.coolshot.file.JsonUtil;
import com.zaltatro.coolshot.maven.mv.entity.RecordFileInfo;
import com.zaltatro.coolshot.maven.mv.entity.VideoModel;
import com.zaltatro.coolshot.maven.mv.entity.ViewPort;
import com.zaltatro.coolshot.maven.mv.preview.PreviewRecorder;
import com.zaltatro.coolshot.maven.mv.preview.RecordPartDao;
import com.zaltatro.coolshot.res.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppContext {
    public static long timeoutShort = 10 * 1000;
    public static long timeoutLong = 5 * 60 * 1000;
    /**
     * Recording length limit, in the same unit as DialogHandler's limits, used when no handler
     * gives one.
     */
    public static int defaultDuration = 10 * 1000;
    /**
     * Shortest and longest cut of a local video, used until the dialog handler gives its limits.
     */
    public static final long DEFAULT_MIN_CUT_DURATION = 10 * 1000;
    public static final long DEFAULT_MAX_CUT_DURATION = 120 * 1000;

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built
     * AppContext to other threads.
     */
    private static volatile AppContext instance;
    private Application application;
    private PlayController playController;
    private ModuleProvider provider;
    /**
     * Starts as DefaultModuleProvider from the constructor; init replaces it, and getHandler
     * builds the provider from whatever class is current.
     */
    private Class<? extends ModuleProvider> providerClass;
    /**
     * Cached by getStoragePath on its first call and reused afterwards.
     */
    private String storagePath = null;
    /**
     * The most recent toast from showToast, kept so that a later call with showOnce can cancel it.
     */
    private Toast toast;

    /**
     * Kept in addActivity order; showProgressDialog treats the last entry as the topmost page.
     */
    private List<Activity> activities = new ArrayList<Activity>();

    private AppContext ()
    {
        providerClass = DefaultModuleProvider.class;
    }

    public static String getString (int resId)
    {
        return getInstance().getApplication().getString(resId);
    }

    /**
     * Unlike init, this sets the field even when app is null and leaves the provider untouched.
     */
    void setApplication (Application app)
    {
        this.application = app;
    }

    /**
     * 初始化
     */
    public void init (Application app, Class<? extends ModuleProvider> providerClass)
    {
        // A null app keeps the application set earlier. Resetting provider makes the next
        // getHandler build an instance of the new class, not reuse one from the old class.
        if (app != null)
            this.application = app;
        this.providerClass = providerClass;
        this.provider = null;
    }

    /**
     * 获取应用实例
     */
    public Application getApplication ()
    {
        return application;
    }

    public static ModuleProvider.AnalyticsHandler getAnalytics ()
    {
        // Goes through getHandler, so it uses the same lazily built provider as every other
        // handler lookup.
        return AppContext.getInstance().getHandler().getAnalyticsHandler();
    }

    /**
     * 获取模块接口实例
     *
     * @return 模块接口实例
     */
    public ModuleProvider getHandler ()
    {
        // Built with the class's no-argument constructor on the first call. If construction
        // throws, the stack trace is printed and null is returned; because provider stays null,
        // the next call tries again.
        if (provider == null) {
            try {
                provider = providerClass.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return provider;
    }

    public static AppContext getInstance ()
    {
        // The unlocked check avoids taking the lock once the instance exists; the second check
        // inside the lock stops two threads from each creating one.
        if (instance == null) {
            synchronized (AppContext.class) {
                if (instance == null) {
                    instance = new AppContext();
                }
            }
        }
        return instance;
    }

    /**
     * 获取存储路径
     *
     * @return 存储路径
     */
    public final String getStoragePath () {
        // Computed once as the external storage directory plus "/5sing". Later calls return the
        // cached string even if the storage directory changes.
        if (storagePath == null) {
            storagePath = Environment.getExternalStorageDirectory().getPath() + "/5sing";
        }
        return storagePath;
    }

    public final Resources getResources () {
        return application.getResources();
    }

    /*
    保存activity，退出整套流程用
     */
    public void addActivity(Activity activity) {
        activities.add(activity);
    }
    /*
    移除指定activity
     */
    public void removeActivity(Activity activity) {
        activities.remove(activity);
        // When the last registered page goes away, any loading view the host's dialog handler
        // still shows is hidden. The handler may be null and is then skipped.
        if (activities.size() <= 0) { //所有页面都关闭了，进度条也关一下
            ModuleProvider.DialogHandler dialogHandler = getHandler().getDialogHandler();
            if (dialogHandler != null) {
                dialogHandler.hideLoading();
            }
        }
    }

    /**
     * 关闭所有activity
     */
    public void finishActivities() {
        // Only finishes each page. The list itself is left as it is, and entries leave it only
        // through removeActivity.
        for (Activity activity : activities) {
            activity.finish();
        }
    }

    public PlayController getPlayController()
    {
        if (playController == null) {
            // Locks on AppContext.class, the same monitor getInstance uses, so only one controller
            // is created from the application context.
            synchronized (AppContext.class) {
                if (playController == null) {
                    playController = PlayController.create(getApplication());
                }
            }
        }
        return playController;
    }

    /**
     * Clears each of the eleven listeners on the shared controller, so it no longer calls back
     * into their owners. The controller object stays cached, and getPlayController returns it
     * again.
     */
    public void releasePlayController () {
        playController.setOnStartRecordListener(null);
        playController.setOnInfoListener(null);
        playController.setOnErrorListener(null);
        playController.setOnCutVideoCompletionListener(null);
        playController.setOnReverseCompletionListener(null);
        playController.setmOnChangeVoipCompletionListener(null);
        playController.setOnMergeCompletionListener(null);
        playController.setOnCompressCompletionListener(null);
        playController.setOnCompletionListener(null);
        playController.setOnPreparedListener(null);
        playController.setOnOperateTrackCompletionListener(null);
    }

    /**
     * 恢复草稿箱信息
     */
    public VideoModel loadRecordModel() {
        VideoModel videoModel = null;
        // Returns null when there are no recorded parts, no record.json draft, when parsing
        // yields null, or when interrupted while waiting for an export.
        if (RecordPartDao.hasRecordParts()) {
            File draftFile = AppConfig.getInstance().getFile("record.json");
            if (draftFile.exists()) {
                String json = FileUtils2.readText(draftFile, "UTF-8");
                videoModel = JsonUtil.fromJson(json, VideoModel.class);
                if (videoModel != null) {
                    if (videoModel.grid != null) {
                        for (final ViewPort viewPort : videoModel.grid) {
                            // The stored part info overrides the path and type read from JSON. A
                            // missing map keeps the JSON values.
                            Map<String, Object> map = RecordPartDao.queryRecordPartInfo(viewPort.grid_id);
                            if (map != null) {
                                viewPort.path = (String) map.get("_path");
                                viewPort.videoType = (int) map.get("_type");
                            }

                            // Only cells of type 4 get their recorded part list attached and, when
                            // they still have no path, are exported synchronously.
                            if (viewPort.videoType == 4) {
                                ArrayList<RecordFileInfo> arrayList = RecordPartDao.queryRecordParts(viewPort.grid_id);
                                if (arrayList != null) {
                                    viewPort.videoType = 4;
                                    viewPort.recordFileInfos = arrayList;
                                    if (viewPort.path == null) {
                                        // The monitor is taken before the export starts, and the
                                        // callback needs the same monitor to notify. So notify
                                        // cannot run until wait has released the lock, and the
                                        // wake-up cannot be missed.
                                        synchronized (viewPort) { // 同步等待合成完成
                                            PreviewRecorder.getInstance().exportViewPort(viewPort, new PreviewRecorder.ResultCallback() {
                                                @Override
                                                public void onResult(boolean success) {
                                                    synchronized (viewPort) {
                                                        viewPort.notify();
                                                    }
                                                }
                                            });
                                            try {
                                                // Blocks the calling thread until the export
                                                // reports, whether it succeeded or not. If
                                                // interrupted, no draft is returned.
                                                viewPort.wait();
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                                // Restores the interrupt flag so that callers up the
                                                // stack can still see the interruption.
                                                Thread.currentThread().interrupt();
                                                return null;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // A draft without a key gets the current time in milliseconds as a string,
                    // e.g. "1700000000000".
                    if (videoModel.key == null) {
                        videoModel.key = String.valueOf(System.currentTimeMillis());
                    }
                }
            }
        }
        return videoModel;
    }

    /**
     * 清理预览缓存
     */
    public void clearPreview() {
        PreviewRecorder.getInstance().clearCache();
    }

    /**
     * 显示自定义布局的Toast
     */
    public static void showToast(String msg, int duration, boolean showOnce){
        // 若是上一个Toast还存放要显示的时候又请求显示一个Toast,
        // 则把上一个Toast取消避免弹出大堆吐司
        if (getInstance().toast != null && showOnce) {
            getInstance().toast.cancel();
            getInstance().toast = null;
        }

        // Inflated with the application context and no parent, since a toast view is not attached
        // to any activity layout.
        final View toastLayout = LayoutInflater.from(getInstance().getApplication()).inflate(R.layout.coolshot_mv_toast, null);
        Toast toast = new Toast(AppContext.getInstance().getApplication());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(toastLayout);
        toast.setDuration(duration);
        TextView tv = (TextView) toast.getView().findViewById(R.id.coolshot_mv_toast);
        tv.setText(msg);
        toast.show();

        // Stored even when showOnce is false, so the next showOnce call cancels this toast and no
        // older one.
        getInstance().toast = toast;
    }

    /**
     * Defaults showOnce to true, so each toast replaces the one before it.
     */
    public static void showToast(String msg, int duration){
        showToast(msg, duration, true);
    }

    /**
     * 直接返回一个Toast而不是静态显示
     */
    public static Toast makeToast(String msg, int duration){
        final View toastLayout = LayoutInflater.from(getInstance().getApplication()).inflate(R.layout.coolshot_mv_toast, null);
        Toast toast = new Toast(AppContext.getInstance().getApplication());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(toastLayout);
        toast.setDuration(duration);
        TextView tv = (TextView) toast.getView().findViewById(R.id.coolshot_mv_toast);
        tv.setText(msg);

        return toast;
    }

    /**
     * 在最上层的activity中显示提示框
     */
    public void showProgressDialog(String content) {
        // Does nothing when no page is registered. Otherwise it shows a SingleTipsDialog with the
        // given text on the most recently added page.
        if (activities.size() > 0) {
            Activity activity = activities.get(activities.size() - 1);
            SingleTipsDialog singleTipsDialog = new SingleTipsDialog(activity);
            singleTipsDialog.setContent(content);
            singleTipsDialog.show();
        }
    }
}
