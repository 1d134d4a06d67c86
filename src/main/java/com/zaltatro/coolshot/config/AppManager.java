/*
 * Holds process-wide state for the recording library in one lazily created singleton: the
 * Application, a storage directory under external storage, the list of open activities, a lazily
 * built PlayController and an AppServices object built from a configurable class. Callers add and
 * remove activities so the manager can finish them all, pick the most recently added one to host a
 * dialog, and reset the UI helper once none remain. It also rebuilds a saved VideoModel from
 * record.json combined with RecordCache entries. It builds centered toasts from a custom layout
 * and keeps the last one shown so the next can replace it.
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
import com.zaltatro.coolshot.utils.FileUtils2;
import com.zaltatro.coolshot.utils.JsonParser;
import com.zaltatro.coolshot.dialog.DurationDialog;
import com.zaltatro.coolshot.maven.mv.core.RecordCache;
import com.zaltatro.coolshot.maven.mv.core.RecordController;
import com.zaltatro.coolshot.maven.mv.entity.RecordFileInfo;
import com.zaltatro.coolshot.maven.mv.entity.VideoModel;
import com.zaltatro.coolshot.maven.mv.entity.ViewPort;
import com.zaltatro.coolshot.videorecordlib.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppManager {
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * constructed object.
     */
    private static volatile AppManager instance;

    /**
     * getConfig creates this class reflectively, so any class passed to init needs an accessible
     * no-argument constructor.
     */
    private Class<? extends AppServices> configClass = DefaultAppServices.class;
    /**
     * Built on first getConfig call; init clears it so the next call builds an instance of the new
     * class.
     */
    private AppServices config;
    private PlayController playController;
    private Application application;
    private String storageDir = null;

    public static long shortTimeout = 10000;
    public static long longTimeout = 300000;

    /**
     * Kept in the order added; showDialog treats the last element as the top activity.
     */
    private List<Activity> activities = new ArrayList<Activity>();

    /**
     * Last toast shown by showToast; a later single-mode call cancels it before showing its own.
     */
    private android.widget.Toast toast = null;

    private AppManager() {
    }

    /**
     * Until this runs storageDir stays null and getStorageDir returns null.
     */
    void setup(Application application) {
        this.application = application;
        this.storageDir = Environment.getExternalStorageDirectory().getPath() + "/5sing";
    }

    /**
     * A null application keeps the one already stored, while the class is always replaced.
     */
    public void init(final Application application, final Class<? extends AppServices> clazz) {
        if (application != null) {
            this.application = application;
        }
        this.configClass = clazz;
        config = null;
    }

    public Application getApplication() {
        return application;
    }

    public static AppServices.EventTracker getEventTracker(){
        return getInstance().getConfig().getEventTracker();
    }

    public static String getString(int id) {
        return getInstance().getApplication().getString(id);
    }

    /**
     * If newInstance throws, the exception is printed, config stays null and null is returned, so
     * the next call tries to build it again.
     */
    public AppServices getConfig() {
        if (config == null) {
            try {
                config = configClass.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return config;
    }

    /**
     * Checks once without the lock for speed, then again inside it so two racing threads cannot
     * both construct an instance.
     */
    public static AppManager getInstance() {
        if (instance == null) {
            synchronized (AppManager.class) {
                if (instance == null) {
                    instance = new AppManager();
                }
            }
        }
        return instance;
    }

    public final String getStorageDir(){
        return storageDir;
    }

    public final Resources getResources() {
        return application.getResources();
    }

    /**
     * The same activity can be added twice; removeActivity drops only one occurrence per call.
     */
    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    /**
     * When the list becomes empty the UI helper, if the config supplies one, is reset.
     */
    public void removeActivity(Activity activity) {
        activities.remove(activity);
        if (activities.size() <= 0) {
            final AppServices.UiHelper helper = getConfig().getUiHelper();
            if (helper != null) {
                helper.reset();
            }
        }
    }

    /**
     * Only asks each activity to finish; the list itself shrinks only through removeActivity.
     */
    public void finishAll() {
        for (Activity activity : activities) {
            activity.finish();
        }
    }

    /**
     * Built with the stored Application, so setup or init must have supplied one before the first
     * call.
     */
    public PlayController getPlayController() {
        if (playController == null) {
            synchronized (AppManager.class) {
                if (playController == null) {
                    playController = PlayController.create(getApplication());
                }
            }
        }

        return playController;
    }

    /**
     * Reads the field directly, so getPlayController must have created the controller before this
     * is called.
     */
    public void releaseListeners() {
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
     * Rebuilds the saved model from record.json. Returns null when RecordCache has no records,
     * the file is missing, or the thread is interrupted while waiting for split recordings to be
     * merged. Cached path and type are applied to each grid cell, and a missing key
     * becomes the current time in milliseconds. May block the calling thread while split
     * recordings are merged.
     */
    public VideoModel loadRecordModel() {
        if (!RecordCache.hasRecords()) {
            return null;
        }
        File file = AppConfig.getInstance().getFile("record.json");
        if (!file.exists()) {
            return null;
        }
        String json = FileUtils2.readFile(file, "UTF-8");
        VideoModel model = JsonParser.fromJson(json, VideoModel.class);
        if (model != null) {
            if (model.grid != null) {
                for (final ViewPort viewPort : model.grid) {
                    // A cached record overrides the path and type read from JSON, using the
                    // "_path" and "_type" keys.
                    final Map<String, Object> record = RecordCache.getRecord(viewPort.grid_id);
                    if (record != null) {
                        viewPort.path = (String) record.get("_path");
                        viewPort.videoType = (Integer) record.get("_type");
                    }

                    // type 4: the grid's video is kept as several recorded parts
                    if (viewPort.videoType == 4) {
                        final ArrayList<RecordFileInfo> items =
                                RecordCache.getRecordFiles(viewPort.grid_id);
                        if (items != null) {
                            viewPort.videoType = 4;
                            viewPort.recordFileInfos = items;

                            // Parts are merged only when no path is known; a grid that already has
                            // a path just gets its part list attached.
                            if (viewPort.path == null) {
                                // block until the parts have been merged
                                synchronized (viewPort) {
                                    // The callback takes the same viewPort lock before notify; its
                                    // success flag is ignored, so a failed merge still lets
                                    // loading go on.
                                    RecordController.getInstance().mergeViewPorts(viewPort, new RecordController.MergeCallback() {
                                        @Override
                                        public void onResult(boolean success) {
                                            synchronized (viewPort) {
                                                viewPort.notify();
                                            }
                                        }
                                    });
                                    try {
                                        viewPort.wait();
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                        // Restores the interrupt flag that catching the exception
                                        // cleared, so callers can still see it.
                                        Thread.currentThread().interrupt();
                                        return null;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            if (model.key == null) {
                model.key = String.valueOf(System.currentTimeMillis());
            }
        }

        return model;
    }

    /**
     * Delegates entirely to RecordController to clear its recorded files.
     */
    public void cancelTasks() {
        RecordController.getInstance().clearRecordFiles();
    }

    /**
     * With single true an earlier toast is cancelled first, so rapid calls replace each other
     * instead of queuing; with false the earlier one keeps showing but the field now points at the
     * new one.
     */
    public static void showToast(String text, int duration, boolean single) {
        if (getInstance().toast != null && single) {
            getInstance().toast.cancel();
            getInstance().toast = null;
        }

        View view = LayoutInflater.from(getInstance().getApplication()).
                inflate(R.layout.coolshot_mv_toast, null);
        Toast v = new Toast(getInstance().getApplication());
        v.setGravity(Gravity.CENTER, 0, 0);
        v.setView(view);
        v.setDuration(duration);

        // The text goes into a view looked up in the inflated layout, so that layout must contain
        // this id.
        TextView tv = (TextView) v.getView().findViewById(R.id.coolshot_mv_toast);
        tv.setText(text);
        v.show();

        getInstance().toast = v;
    }

    /**
     * Defaults to replacing any toast already on screen.
     */
    public static void showToast(String text, int duration) {
        showToast(text, duration, true);
    }

    /**
     * Built like showToast but neither shown nor stored, so the caller decides when to show it and
     * showToast never cancels it.
     */
    public static Toast makeToast(String text, int duration) {
        View view = LayoutInflater.from(getInstance().getApplication()).
                inflate(R.layout.coolshot_mv_toast, null);
        Toast v = new Toast(getInstance().getApplication());
        v.setGravity(Gravity.CENTER, 0, 0);
        v.setView(view);
        v.setDuration(duration);

        TextView tv = (TextView) v.getView().findViewById(R.id.coolshot_mv_toast);
        tv.setText(text);
        return v;
    }

    /**
     * Hosts the dialog on the most recently added activity; does nothing when none are registered.
     */
    public void showDialog(String text) {
        if (activities.size() > 0) {
            Activity activity = activities.get(activities.size() - 1);
            DurationDialog dialogExample1 = new DurationDialog(activity);
            dialogExample1.setMessage(text);
            dialogExample1.show();
        }
    }
}
