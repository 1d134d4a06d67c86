/*
 * Lists one selectable row per storage volume, showing its free and total space. Clicking a row
 * opens FileBrowseFragment rooted at that directory, with the filter taken from the intent. Volume
 * paths come from StorageManager's getVolumePaths through reflection, falling back to the external
 * storage directory. The filter extra (16 by default, 18 for lyric files) sets the title and is
 * passed on to the browser. A back press is first offered to the browser before the activity
 * handles it.
 */
package com.dalvotix.client.uploads;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.app.SingBaseWorkerFragmentActivity;
import com.dalvotix.client.uploads.v663.FileBrowseFragment;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * 直接选择上传文件
 *
 */
public class SelectUploadActivity extends SingBaseWorkerFragmentActivity implements View.OnClickListener {

    private String[] volumePaths;
    private boolean hasStoragePath;
    private int filterType;
    private FileBrowseFragment filterFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_uploaded_path_fragment);
        // Must run before buildPathOptions, which iterates volumePaths. It leaves the array
        // non-null and non-empty.
        loadVolumePaths();

        initViews();
        titleView.setText("选择歌曲文件");
        backButton.setVisibility(View.VISIBLE);
        helpButton.setVisibility(View.INVISIBLE);

        // 16 is used when the intent has no filter extra. Any value other than 16 or 18 gets the
        // replace-song title.
        filterType = getIntent().getIntExtra("filter", 16);
		if (filterType == 18) {
            titleView.setText("选择歌词文件");
		}else if (filterType == 16){
		    titleView.setText("选择歌曲文件");
        }else {
            titleView.setText("替换歌曲文件");
        }
        buildPathOptions();
    }

    private void buildPathOptions() {
        LinearLayout layout = (LinearLayout) findViewById(R.id.rg_default_dir_select);

        for (int i = 0; i < volumePaths.length; i++) {
            addPathOption(volumePaths[i], layout);
        }

        // Runs only when every listed volume failed StatFs or reported zero total size. In that
        // case the primary external storage directory gets one more try.
        if (hasStoragePath == false) {
            /* 没有可用的存储路径时使用默认外部存储 */
            addPathOption((Environment.getExternalStorageDirectory()).getPath(), layout);
        }
    }

    private void addPathOption(String dirPath, ViewGroup radioGroup) {

        long totalMemorySize = getTotalBytes(dirPath);
        // A volume that cannot be read, or reports zero size, gets no row. Any other volume sets
        // hasStoragePath.
        if (totalMemorySize == 0) {
            return;
        }
        hasStoragePath = true;
        long availableMemorySize = getAvailableBytes(dirPath);

        View onlyOneMB = View.inflate(this, R.layout.show_uploaded_path_radio_button, null);
        TextView tvDescripe = (TextView) onlyOneMB.findViewById(R.id.tv_descripe);
        TextView defaultPath = (TextView) onlyOneMB.findViewById(R.id.tv_default_path);
        ProgressBar memorySpace = (ProgressBar) onlyOneMB.findViewById(R.id.pb_memory_space);


        // The primary external storage is labelled as default storage; any other path is labelled
        // as an external SD card.
        if (dirPath.equals(Environment.getExternalStorageDirectory().getPath())) {
            tvDescripe.setText("默认储存" + "(可用" + formatSize(availableMemorySize) + ",共" + formatSize(totalMemorySize) + ")");
        } else {
            tvDescripe.setText("外置SD卡" + "(可用" + formatSize(availableMemorySize) + ",共" + formatSize(totalMemorySize) + ")");
        }

        defaultPath.setText(dirPath);
        // Progress is the used share in percent. For example, 32 GB total with 8 GB free gives
        // 24/32 × 100 = 75.
        memorySpace.setProgress((int) ((double) (totalMemorySize - availableMemorySize) / (double) totalMemorySize * 100));


        radioGroup.addView(onlyOneMB);

        // onClick reads this tag to root the file browser at the chosen directory.
        onlyOneMB.setTag(dirPath);
        onlyOneMB.setOnClickListener(this);
    }

    /**
     * 获取所有存储器路径
     */
    private void loadVolumePaths() {

        StorageManager storageManager = (StorageManager) getSystemService(Context.STORAGE_SERVICE);
        try {
            // The getVolumePaths method is looked up by reflection and made accessible. Failures
            // are only logged, and the finally block supplies a fallback.
            Method methodGetVolumePaths = StorageManager.class.getDeclaredMethod("getVolumePaths");
            methodGetVolumePaths.setAccessible(true);
            volumePaths = (String[]) methodGetVolumePaths.invoke(storageManager);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } finally {
            // Leaves volumePaths non-null and non-empty even when reflection failed or returned
            // nothing.
            if (volumePaths == null || volumePaths.length == 0) {
                volumePaths = new String[]{Environment.getExternalStorageDirectory().getPath()};
            }
        }
    }

    /**
     * 获取存储器的总容量
     */
    private long getTotalBytes(String dirPath) {
        try {
            StatFs fs = new StatFs(dirPath);
            // Multiplying by the long block count keeps the product in long arithmetic. Any
            // exception, such as StatFs rejecting the path, returns 0, and that hides the row.
            return fs.getBlockSize() * ((long) fs.getBlockCount());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 获取存储器的可用容量
     */
    private long getAvailableBytes(String dirPath) {
        // Called only after getTotalBytes succeeded for the same path.
        StatFs fs = new StatFs(dirPath);
        return fs.getBlockSize() * ((long) fs.getAvailableBlocks());
    }

    private String formatSize(long sizeBytes) {
        // Locale.US keeps '.' as the decimal separator, so Float.parseFloat can read the formatted
        // value back. Sizes are tried in GB, then MB, then KB, taking the first that rounds to at
        // least 0.1. For example, 52428800 bytes is about 0.05 GB, formatted as "0", so it falls
        // through to 50 MB and gives "50M".
        DecimalFormat df = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US));
        double sizeKb = sizeBytes / 1024.0;
        double size = sizeKb / 1024.0;
        String value = df.format(size / 1024.0);
        if (Float.parseFloat(value) < 0.1) {
            String mbValue = df.format(size);
            if (Float.parseFloat(mbValue) < 0.1) {
                return df.format(sizeKb) + "KB";
            }
            return mbValue + "M";
        }
        return value + "G";
    }

    @Override
    public void onClick(View view) {
        String selectFolderPath = (String) view.getTag();

		// A new browser fragment is made on every click and kept in filterFragment, so back
		// presses are offered to the current one.
		filterFragment = new FileBrowseFragment();

        Bundle argument = new Bundle();
        argument.putString("ROOT_PATH", selectFolderPath);
        argument.putInt("filter", filterType);
        filterFragment.setArguments(argument);

        showFragment(filterFragment);

    }

    private void showFragment(Fragment f) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        ft.replace(R.id.rl, f);
        // Adding the transaction to the back stack lets Back return from the browser to the volume
        // list.
        ft.addToBackStack(null);
        ft.commit();
    }

	@Override
	public void onBackPressed() {
		// If navigateUp returns true, the browser has consumed the press. Otherwise the default
		// handling pops the back stack or finishes the activity.
		if (filterFragment != null && filterFragment.navigateUp()) {
			return;
        }
        super.onBackPressed();
    }
}
