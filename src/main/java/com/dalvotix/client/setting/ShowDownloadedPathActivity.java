/*
 * Lets the user choose the download folder from the storage roots found at startup, or open
 * CustomDownloadedPathActivity for a manual choice. initPaths gathers the roots and seeds the
 * stored path state. buildPathRows then inflates one checkbox row per remaining root, with its
 * usage bar and the folder it would use. Checking a row stores that folder under down_path and its
 * root through ImageConfig.saveStorageRoot, and the listeners make the rows act like a radio
 * group. The current folder is read from ImageConfig.getDownloadPath(), and onActivityResult
 * re-reads it when the manual screen returns.
 */
package com.dalvotix.client.setting;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StatFs;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltatro.android.player.DeviceUtils;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.app.SingBaseWorkerFragmentActivity;
import com.dalvotix.client.loadimage.ImageConfig;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.LogoutDialog;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * 选择下载目录
 */
public class ShowDownloadedPathActivity extends SingBaseWorkerFragmentActivity {
    /**
     * Compared with Build.VERSION.SDK_INT; 19 is the API level of Android 4.4, from which later
     * roots get the app-specific folder instead of KG_MUSIC_FOLDER_SUFFIX.
     */
    public static final int KITKAT = 19;
    /**
     * Appended to a root to form its download folder before 4.4, and for the first root on 4.4 and
     * above.
     */
    public static final String KG_MUSIC_FOLDER_SUFFIX = "/5sing/download/";

    /**
     * On 4.4 and above, roots other than the first get this plus
     * KG_MUSIC_FOLDER_SUFFIX_19_DOWNLOAD. For example, root "/x" gives
     * "/x/Android/data/com.dalvotix.client/download/".
     */
    public static final String KG_MUSIC_FOLDER_SUFFIX_19 = "/Android/data/com.dalvotix.client";

    /**
     * Ends with a slash like KG_MUSIC_FOLDER_SUFFIX, so every folder held in a row's tag ends in
     * "/" and must match currentPath including that slash.
     */
    public static final String KG_MUSIC_FOLDER_SUFFIX_19_DOWNLOAD = "/download/";

    /**
     * Values stored under the down_path_state preference; getPathState reads a missing value as
     * CHECKED, and only ERROR turns the current-folder text red.
     */
    public static final String DOWNLOADED_DIR_DETEC_STATUS_CHECKED = "STATUS_CHECKED";

    public static final String DOWNLOADED_DIR_DETEC_STATUS_ERROR = "STATUS_ERROR";
    /**
     * Candidate storage roots; index 0 is the root from DeviceUtils.getPlaceholder(), and row i in
     * buildPathRows is built from entry i.
     */
    private ArrayList<String> dirPaths;
    private TextView manualSetView;
    private ManualSetClickListener manualSetListener;
    private String sdCardPath;
    private String selectedPath;
    private String currentPath;
    private TextView currentDirView;
    private LinearLayout dirSelectContainer;
    /**
     * Turns true once any row's folder equals currentPath; buildPathRows never resets it, while
     * onActivityResult sets it again per row.
     */
    boolean  pathMatched;
    private TextView descriptionView;
    /**
     * Each row's checkbox in row order. Each box holds two tags: the bare root under key
     * R.id.cb_selector and the full download folder as its plain tag.
     */
    private ArrayList<CheckBox> checkBoxes;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.show_downloaded_path_fragment);
        initViews();
        titleView.setText("设置下载目录");
        backButton.setVisibility(View.VISIBLE);
        helpButton.setVisibility(View.VISIBLE);
        // initPaths must run before buildPathRows, which reads dirPaths, currentPath, checkBoxes
        // and manualSetListener.
        initPaths();
        buildPathRows();
    }

    private void initPaths() {
        checkBoxes = new ArrayList<CheckBox>();
        manualSetListener = new ManualSetClickListener();
        sdCardPath = DeviceUtils.getPlaceholder();
        currentPath = getPath();
        // With no root, dirPaths stays empty, so buildPathRows adds no rows and only shows the
        // missing-card notice.
        if (sdCardPath == null) {
            showToast("找不到SD卡");
            dirPaths = new ArrayList<String>();
        } else {
            dirPaths = new ArrayList<String>();
            dirPaths.add(sdCardPath);
            // Seeding runs before removeInvalidPaths because it reads dirPaths.get(0), which
            // removal could drop.
            seedPathState();
            removeInvalidPaths();
        }

    }

    /**
     * Seeds down_path_state (ERROR for a folder that cannot be written or lies outside the usable
     * roots, CHECKED otherwise) only when no non-empty value is stored. An existing state is never
     * overwritten here.
     */
    private void seedPathState() {
        // A folder that can't be written, including one that doesn't exist, falls to the ERROR
        // branch.
        File f = new File(currentPath);
        if (f.canWrite()) {
            boolean appICAnotAvailable = false;
            if (Build.VERSION.SDK_INT >= KITKAT) {
                // On 4.4 and above the folder counts as usable only under the first root, or under
                // a later root plus KG_MUSIC_FOLDER_SUFFIX_19. For example, with first root "/a",
                // "/a/x" passes and "/c/x" fails unless it lies under such a later folder.
                appICAnotAvailable = !currentPath.startsWith(dirPaths.get(0));
                for (int i = 1; i < dirPaths.size(); i++) {
                    // Leaves the loop at once when the first-root check already passed.
                    if (!appICAnotAvailable)
                        break;
                    if (currentPath.startsWith(dirPaths.get(i) + KG_MUSIC_FOLDER_SUFFIX_19)) {
                        appICAnotAvailable = false;
                        break;
                    }
                }
            }
            if (appICAnotAvailable) {
                String str = ToolUtils.getPrefValue("LoginPref", MyApplication.getContext(), "down_path_state", null);
                if (str == null || str.length() <= 0) {
                    setPathState(DOWNLOADED_DIR_DETEC_STATUS_ERROR);
                }
            } else {
                String str = ToolUtils.getPrefValue("LoginPref", MyApplication.getContext(), "down_path_state", null);
                if (str == null || str.length() <= 0) {
                    setPathState(DOWNLOADED_DIR_DETEC_STATUS_CHECKED);
                }
            }

        } else {
            String str = ToolUtils.getPrefValue("LoginPref", MyApplication.getContext(), "down_path_state", null);
            if (str == null || str.length() <= 0) {
                setPathState(DOWNLOADED_DIR_DETEC_STATUS_ERROR);
            }
        }
    }



    /**
     * Builds one row per root, shows its usage, wires its checkbox, and checks the row whose
     * folder equals currentPath.
     */
    private void buildPathRows() {
        dirSelectContainer = (LinearLayout) findViewById(R.id.rg_default_dir_select);
        manualSetView = (TextView) findViewById(R.id.tv_manually_set);
        manualSetView.setOnClickListener(manualSetListener);
        currentDirView = (TextView) findViewById(R.id.tv_current_download_dir);
        currentDirView.setText("当前目录：" + currentPath);
        descriptionView = (TextView) findViewById(R.id.tv_descripe_current_download_dir);
        if (sdCardPath == null) {
            currentDirView.setTextColor(getResources().getColor(R.color.red2));
            descriptionView.setVisibility(View.VISIBLE);
            descriptionView.setText("暂未发现SD卡，请插入SD卡");
        }
        for (int i = 0; i < dirPaths.size(); i++) {
            LinearLayout rb = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.show_downloaded_path_radio_button,
                    null);
            final TextView descView = (TextView) rb.findViewById(R.id.tv_descripe);
            descView.setTextColor(getResources().getColor(R.color.text11));
            final TextView defaultInfo = (TextView) rb.findViewById(R.id.tv_default_info);
            defaultInfo.setVisibility(View.GONE);
            ProgressBar progressBar = (ProgressBar) rb.findViewById(R.id.pb_memory_space);
            TextView defaultPath = (TextView) rb.findViewById(R.id.tv_default_path);
            final View cuttingLine = rb.findViewById(R.id.view_cutting_line);
            final CheckBox cb = (CheckBox) rb.findViewById(R.id.cb_selector);
            // The keyed tag keeps the bare root for ImageConfig.saveStorageRoot, while the plain
            // tag set below holds the folder that is saved as down_path.
            cb.setTag(R.id.cb_selector, dirPaths.get(i));
            if (Build.VERSION.SDK_INT >= KITKAT) {
                if (i == 0) {
                    cb.setTag(dirPaths.get(i) + KG_MUSIC_FOLDER_SUFFIX);
                    defaultPath.setText(dirPaths.get(i) + KG_MUSIC_FOLDER_SUFFIX);
                } else {
                    // Only these rows get warning text in defaultInfo; the view stays hidden, but
                    // the listener shows that text in a dialog when the row is checked.
                    defaultInfo.setVisibility(View.GONE);
                    defaultInfo.setText("由于您的安卓系统在4.4.0以上版本（含4.4.0），选择外置sd卡储存下载的音乐文件，删除"
                            + getString(R.string.app_name) + "时，下载的音乐文件会被系统删除，请慎重选择。");
                    cb.setTag(dirPaths.get(i) + KG_MUSIC_FOLDER_SUFFIX_19 + KG_MUSIC_FOLDER_SUFFIX_19_DOWNLOAD);
                    String t = dirPaths.get(i) + KG_MUSIC_FOLDER_SUFFIX_19 + KG_MUSIC_FOLDER_SUFFIX_19_DOWNLOAD;
                    defaultPath.setText(t);
                }
            } else {
                cb.setTag(dirPaths.get(i) + KG_MUSIC_FOLDER_SUFFIX);
                defaultPath.setText(dirPaths.get(i) + KG_MUSIC_FOLDER_SUFFIX);
            }
            long total = getTotalBytes(dirPaths.get(i));
            long available = getAvailableBytes(dirPaths.get(i));
            long cur = total - available;
            // Used space as a whole percentage: a 64 GB total with 16 GB free gives 48/64*100 =
            // 75. If total is 0, 0/0 yields NaN, which the int cast turns into 0.
            progressBar.setProgress((int) (((double) cur / total) * 100));
            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    String path01 = (String) cb.getTag(R.id.cb_selector);
                    // Any checked row first records its root as the storage root, before its
                    // folder is saved below.
                    if (!TextUtils.isEmpty(path01) && isChecked) {
                        ImageConfig.saveStorageRoot(ShowDownloadedPathActivity.this, path01);
                    }
                    if (isChecked) {
                        // Non-empty only for rows given warning text above, so the first row never
                        // opens the dialog.
                        String path = defaultInfo.getText().toString().trim();
                        if (!TextUtils.isEmpty(path) && path.length() > 0) {
                            LogoutDialog dialog = new LogoutDialog(buttonView.getContext());
                            dialog.hideButtons(true);
                            dialog.setExitText("知道了");
                            dialog.setTitle(path);
                            dialog.show();
                        }
                        // selectedPath must change before the other boxes are unchecked; otherwise
                        // the else branch would still see the old selection and re-check that box.
                        selectedPath = (String) cb.getTag();
                        currentPath = selectedPath;

                        currentDirView.setText(currentPath);
                        savePath(currentPath);
                        File file = new File(selectedPath);
                        // Creates the chosen folder when no directory exists there yet.
                        if (!file.exists() || !file.isDirectory()) {
                            file.mkdirs();
                        }
                        // Unchecking the other boxes re-enters this listener with isChecked false;
                        // their tags differ from selectedPath, so they stay unchecked.
                        for (CheckBox c : checkBoxes) {
                            if (!((String) c.getTag()).equals(selectedPath)) {
                                c.setChecked(false);
                            }
                        }
                        descriptionView.setVisibility(View.GONE);
                        currentDirView.setVisibility(View.GONE);
                    } else {
                        String tag = (String) cb.getTag();
                        if (tag.equals(selectedPath)) {
                            cb.setChecked(true);
                        }
                    }
                }
            });
            // Row 0 is labeled as the default card and the others as external cards, each with
            // free and total space from formatSize.
            if (i == 0) {
                descView.setText("默认储存卡(可用" + formatSize(available) + ",共" + formatSize(total) + ")");
            } else {
                descView.setText("外置SD卡(可用" + formatSize(available) + ",共" + formatSize(total) + ")");
            }
            // Only the last row hides its divider.
            if (i == dirPaths.size() - 1) {
                cuttingLine.setVisibility(View.GONE);
            }
            // Tapping anywhere on the row checks its box and goes through the same listener.
            rb.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    cb.setChecked(true);
                }
            });
            checkBoxes.add(cb);
            dirSelectContainer.addView(rb);
            // The stored folder matches a row when it equals either folder form built from that
            // root, not only the one held in the row's tag.
            if ((dirPaths.get(i) + KG_MUSIC_FOLDER_SUFFIX_19 + KG_MUSIC_FOLDER_SUFFIX_19_DOWNLOAD)
                    .equals(currentPath) || (dirPaths.get(i) + KG_MUSIC_FOLDER_SUFFIX).equals(currentPath)) {
                pathMatched = true;
                selectedPath = (String) cb.getTag();
                // The listener is already attached, so this runs it: the folder and root are saved
                // again and currentDirView is hidden.
                cb.setChecked(true);
            }
            // pathMatched never goes back to false in this loop, so a match on an earlier row
            // keeps the text hidden for later rows. Without a match the current folder stays
            // visible, in red with the notice when the stored state is ERROR.
            if (!pathMatched) {
                currentDirView.setVisibility(View.VISIBLE);
                if (getPathState().equals(DOWNLOADED_DIR_DETEC_STATUS_ERROR)) {
                    currentDirView.setTextColor(getResources().getColor(R.color.red2));
                    descriptionView.setVisibility(View.VISIBLE);
                } else {
                    currentDirView.setTextColor(getResources().getColor(R.color.gray));
                    descriptionView.setVisibility(View.GONE);
                }

            } else {
                currentDirView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Block size times block count; both are widened to long first, so the product cannot overflow
     * int on large cards.
     */
    private long getTotalBytes(String path) {
        StatFs sf = new StatFs(path);
        long blockSize = sf.getBlockSize();
        long blockCount = sf.getBlockCount();
        return blockSize * blockCount;
    }

    /**
     * Same as getTotalBytes but counts only the blocks available to apps.
     */
    private long getAvailableBytes(String path) {
        StatFs sf = new StatFs(path);
        long blockSize = sf.getBlockSize();
        long availableBlocks = sf.getAvailableBlocks();
        return blockSize * availableBlocks;
    }

    /**
     * Drops roots under /dev/block/ and roots that don't exist on disk; if every root is dropped,
     * no rows are built.
     */
    private void removeInvalidPaths() {
        Iterator<String> it = dirPaths.iterator();
        while (it.hasNext()) {
            String dir = it.next();
            if (dir.startsWith("/dev/block/")) {
                it.remove();
            } else {
                if (!new File(dir).exists()) {
                    it.remove();
                }
            }
        }
    }

    /**
     * Creates the current folder if it is missing, then opens the manual picker; the choice made
     * there comes back through onActivityResult.
     */
    private class ManualSetClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_manually_set:
                    File file1 = new File(currentPath);
                    if (!file1.exists()) {
                        getExternalFilesDir(null);
                        file1.mkdirs();
                    }
                    // The picker opens only when a root was found at startup; otherwise the
                    // missing-card toast is shown.
                    if (sdCardPath != null) {
                        Intent intent = new Intent(ShowDownloadedPathActivity.this, CustomDownloadedPathActivity.class);
                        startActivityForResult(intent, 0);
                    } else {
                        showToast("找不到SD卡");
                    }
                    break;

                default:
                    break;
            }
        }

    }

    /**
     * Picks a unit by comparing against one tenth of it, so values above 0.1 GiB print in G. For
     * example, 512 MiB gives "0.5G", 20 MiB gives "20M" and 50000 bytes gives "48.8KB". The "#.#"
     * pattern keeps at most one decimal.
     */
    private String formatSize(long size) {
        DecimalFormat df = new DecimalFormat("#.#");
        double f = size;
        if (f > (double) (1 << 30) / 10) {
            return df.format(f / (1 << 30)) + "G";
        } else if (f > (double) (1 << 20) / 10) {
            return df.format(f / (1 << 20)) + "M";
        }
        return df.format(f / (1 << 10)) + "KB";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (!currentPath.equals(getPath())) {
            currentPath = getPath();
            // selectedPath is updated before any box is unchecked, so the checkbox listener won't
            // re-check the previously selected row.
            selectedPath = currentPath;
            currentDirView.setText("当前目录：" + currentPath);
            // Walks the rows in order until one's folder equals the new path. Each row before it
            // is unchecked, and that row's root is saved when the new path contains it. For
            // example, new path "/r/mine/" saves root "/r".
            for (int i = 0; i < checkBoxes.size(); i++) {
                String hintPath = (String) checkBoxes.get(i).getTag();
                String abPath = (String) checkBoxes.get(i).getTag(R.id.cb_selector);
                if (hintPath.equals(currentPath)) {
                    // Checking the matching row runs its listener, which saves this folder and
                    // root again and hides currentDirView.
                    checkBoxes.get(i).setChecked(true);
                    pathMatched = true;
                    break;
                } else {
                    checkBoxes.get(i).setChecked(false);
                    pathMatched = false;
                    int index = currentPath.indexOf(abPath);
                    if (index >= 0) {
                        ImageConfig.saveStorageRoot(ShowDownloadedPathActivity.this, abPath);
                    }
                }
            }
            // Same visibility rule as in buildPathRows, applied to the pathMatched value left by
            // the loop above.
            if (!pathMatched) {
                currentDirView.setVisibility(View.VISIBLE);
                if (getPathState().equals(DOWNLOADED_DIR_DETEC_STATUS_ERROR)) {
                    currentDirView.setTextColor(getResources().getColor(R.color.red2));
                    descriptionView.setVisibility(View.VISIBLE);
                } else {
                    currentDirView.setTextColor(getResources().getColor(R.color.gray));
                    descriptionView.setVisibility(View.GONE);
                }
            } else {
                currentDirView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Writes the folder to the down_path preference in LoginPref, while getPath reads the folder
     * through ImageConfig.getDownloadPath().
     */
    public void savePath(String path) {
        ToolUtils.writePrefValue("LoginPref", MyApplication.getContext(), "down_path", path);
    }


    public String getPath() {
        return ImageConfig.getDownloadPath();
    }

    /**
     * A missing state reads as CHECKED, so an unmatched folder shows in gray until ERROR is
     * stored.
     */
    public String getPathState() {
        String str = ToolUtils.getPrefValue("LoginPref", MyApplication.getContext(), "down_path_state",

                ShowDownloadedPathActivity.DOWNLOADED_DIR_DETEC_STATUS_CHECKED);
        return str;
    }

    public void setPathState(String state) {
        ToolUtils.writePrefValue("LoginPref", MyApplication.getContext(), "down_path_state", state);
    }

}
