/*
 * Lets the user browse folders and choose the download directory, storing it with a status in the
 * "LoginPref" preferences. Listing runs in two steps: handleBackgroundMessage reads the subfolders
 * of currentPath into pendingItems off the UI thread. The loadMessageWhat message on the UI
 * handler then moves them into folderItems, which backs the list adapter. Tapping a row, or a path
 * arriving as message 100, changes currentPath, clears the list and starts the cycle again. Saving
 * checks that the folder is writable and, from API 19, that it lies under the primary external
 * storage path; a folder that fails asks for confirmation before saving.
 */
package com.dalvotix.client.setting;

import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.player.DeviceUtils;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.app.SingBaseWorkerFragmentActivity;
import com.dalvotix.client.loadimage.ImageConfig;
import com.dalvotix.client.model.LocalBean;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.RectAnimationParentView;
import com.dalvotix.client.widget.XXListView;
import com.dalvotix.client.widget.LogoutDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CustomDownloadedPathActivity extends SingBaseWorkerFragmentActivity {
    ImageView backButton;
    TextView titleText;
    RectAnimationParentView animationView;
    XXListView listView;
    private LocalFileAdapter pathAdapter;
    private CreateFolderDialog pathDialog;
    TextView createButton;
    TextView saveButton;
    TextView pathText;

    /**
     * folderItems is changed only on the UI thread and is what the adapter shows. pendingItems is
     * filled in the background and emptied when the UI side takes it over.
     */
    private ArrayList<LocalBean> folderItems = new ArrayList<LocalBean>();
    private ArrayList<LocalBean> pendingItems = new ArrayList<LocalBean>();
    private String currentPath;

    /**
     * Serves as the same "load folder" code on both the background and the UI handler.
     */
    private final int loadMessageWhat = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_downloaded);
        listView = (XXListView) findViewById(R.id.lv_custom_downloaded);
        titleText = (TextView) findViewById(R.id.client_layer_title_text);
        backButton = (ImageView) findViewById(R.id.client_layer_back_button);
        animationView = (RectAnimationParentView) findViewById(R.id.client_layer_help_button);
        createButton = (TextView) findViewById(R.id.create);
        saveButton = (TextView) findViewById(R.id.save);
        pathText = (TextView) findViewById(R.id.path);
        setupViews();
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                CustomDownloadedPathActivity.this.finish();
            }
        });
        animationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToolUtils.toPlayActivity(CustomDownloadedPathActivity.this);
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePath();
            }
        });
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCreateFolderDialog();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                enterFolder(position);
            }
        });
    }

    /**
     * Overrides the screen brightness for this window only, through its layout parameters.
     */
    public void setBrightness(final float brightness) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = brightness;
        getWindow().setAttributes(lp);
    }

    /**
     * API level from which savePath checks where the folder lies, not only whether it is writable.
     */
    private int minSdkVersion = 19;
    private ArrayList<String> rootPaths;
    /**
     * Values of currentPath for which no "back up" row is added. Going up from "/storage/" gives
     * "/" plus the appended slash, that is "//".
     */
    private String doubleSlash = "//";
    private String mountPrefix = "/mnt/";

    void setupViews() {
        currentPath = ImageConfig.getDownloadDir();
        backButton.setVisibility(View.VISIBLE);
        titleText.setText("自定义下载目录");
        animationView.setVisibility(View.INVISIBLE);
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        listView.setFooterEmpty(true);
        pathAdapter = new LocalFileAdapter(folderItems, this);
        listView.setAdapter(pathAdapter);
        // The dialog gets the UI handler and the starting path; showCreateFolderDialog refreshes
        // its parent path before each show.
        pathDialog = new CreateFolderDialog(this, mUiHandler, currentPath);
        rootPaths = new ArrayList<>();
        // The first root is the card's root; any later root is accepted only for the app's own
        // Android/data folder.
        rootPaths.add(DeviceUtils.getExternalStoragePath());
        // Starts the first listing, of the starting download directory.
        mBackgroundHandler.sendEmptyMessage(loadMessageWhat);
    }

    /**
     * With root "/storage/emulated/0", a writable "/storage/emulated/0/Music/" is saved as
     * STATUS_CHECKED. On API 19 or above, "/storage/sdcard1/Music/" opens the warning dialog
     * first, as does any folder that cannot be written.
     */
    void savePath() {
        File file = new File(currentPath);
        boolean warning = false;

        if (!file.canWrite()) {
            warning = true;
        } else {
            if (Build.VERSION.SDK_INT >= minSdkVersion) {
                warning = !currentPath.startsWith(rootPaths.get(0));
                for (int i = 1; i < rootPaths.size() && warning; i++) {
                    if (currentPath.startsWith(rootPaths.get(i) + "/Android/data/com.dalvotix.client")) {
                        warning = false;
                        break;
                    }
                }
            }
        }

        if (warning) {
            showWarningDialog();
        } else {
            savePrefs(currentPath, "STATUS_CHECKED");
        }
    }

    /**
     * Writes the path and its status, then leaves the screen. STATUS_CHECKED marks a folder that
     * passed savePath's checks, and STATUS_ERROR one the user kept despite the warning.
     */
    private void savePrefs(final String path, final String state) {
        ToolUtils.writePrefValue("LoginPref", MyApplication.getContext(), "down_path", path);
        ToolUtils.writePrefValue("LoginPref", MyApplication.getContext(), "down_path_state", state);
        ToolUtils.showToast(this, "保存成功");
        finish();
    }

    private void showWarningDialog() {
        final LogoutDialog dialog = new LogoutDialog(this);
        dialog.setCancelText("取消");
        dialog.setExitText("确定");
        dialog.setTitle("设置该下载目录可能导致无法下载歌曲，是否确定保存？");
        // Confirm saves with STATUS_ERROR; cancel only closes the dialog and leaves the user on
        // the current folder.
        dialog.setConfirmListener(new LogoutDialog.ConfirmListener() {
            @Override
            public void rightClick() {
                savePrefs(currentPath, "STATUS_ERROR");
                dialog.dismiss();
            }
        });
        dialog.setCancelListener(new LogoutDialog.CancelListener() {
            @Override
            public void leftClick() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    void showCreateFolderDialog() {
        pathDialog.setParentPath(currentPath);
        pathDialog.show();
    }

    /**
     * List positions include header views, so they are shifted first: with one header, position 3
     * selects folderItems[2]. A row without a file is ignored. The trailing slash keeps
     * currentPath in the form compared against doubleSlash and mountPrefix.
     */
    void enterFolder(int position) {
        int headerCount = listView.getHeaderViewsCount();
        position -= headerCount;
        LocalBean bean = folderItems.get(position);
        File dir = bean.getFile();
        if (dir == null) {
            return;
        }
        currentPath = dir.getAbsolutePath() + "/";
        folderItems.clear();
        pathAdapter.notifyDataSetChanged();
        mBackgroundHandler.sendEmptyMessage(loadMessageWhat);
    }

    @Override
    protected void handleUiMessage(Message message) {
        super.handleUiMessage(message);
        switch (message.what) {
            case loadMessageWhat:
                // An empty result, with no back row and no subfolders, leaves the list cleared and
                // the path label unchanged.
                if (pendingItems.size() > 0) {
                    folderItems.clear();
                    folderItems.addAll(pendingItems);
                    pendingItems.clear();
                    pathAdapter.notifyDataSetChanged();
                    pathText.setText("当前：" + currentPath);
                }
                break;
            // Message 100 carries a path in obj. Only a path that exists replaces currentPath and
            // gets listed.
            case 100:
                String path = (String) message.obj;
                if (path != null && new File(path).exists()) {
                    currentPath = path;
                    folderItems.clear();
                    pathAdapter.notifyDataSetChanged();
                    mBackgroundHandler.sendEmptyMessage(loadMessageWhat);
                }
                break;
        }
    }

    @Override
    protected void handleBackgroundMessage(Message message) {
        switch (message.what) {
            // Runs off the UI thread. A "back up" row pointing at the parent of currentPath comes
            // first, followed only by directories sorted by lower-cased name, so "Alpha" comes
            // before "beta". listFiles returns null for an unreadable path, which leaves just the
            // back row.
            case loadMessageWhat:
                File currentFile = new File(currentPath);
                KGLog.e("infox", currentPath);
                if (!currentPath.equals(doubleSlash) && !currentPath.equals(mountPrefix)) {
                    //添加返回上一级
                    LocalBean previous = new LocalBean();
                    previous.setResId(R.drawable.uploading_folder_icon);
                    previous.setName("返回上一级");
                    previous.setFile(currentFile.getParentFile());
                    pendingItems.add(previous);
                }

                File[] files = currentFile.listFiles();
                if (files != null && files.length > 0) {
                    ArrayList<File> filter = new ArrayList<File>();
                    for (File f : files) {
                        if (!f.isFile()) {
                            filter.add(f);
                        }
                    }
                    Collections.sort(filter, new Comparator() {
                        @Override
                        public int compare(Object o1, Object o2) {
                            File e1 = (File) o1;
                            File e2 = (File) o2;
                            return compareFileNames(e1, e2);
                        }

                        public int compareFileNames(File f1, File f2) {
                            return f1.getName().toLowerCase()
                                    .compareTo(f2.getName().toLowerCase());
                        }
                    });

                    if (filter.size() > 0) {

                        for (File childFile : filter) {
                            LocalBean bean = new LocalBean();
                            bean.setFile(childFile);
                            bean.setResId(R.drawable.uploading_folder_icon);
                            bean.setName(childFile.getName());
                            pendingItems.add(bean);
                        }

                    }
                }

                // Hands the finished pendingItems to the UI thread.
                mUiHandler.sendEmptyMessage(loadMessageWhat);
                break;
        }

    }

    @Override
    public void showPlayingAnimation(boolean value) {
        super.showPlayingAnimation(value);
    }
}
