/*
 * Shows one row per storage volume with its free and total space and a usage bar, and opens a
 * FileBrowseFragment rooted at a volume when its row is tapped. initState2 gets the volume paths
 * from StorageManager's getVolumePaths by reflection, falling back to the app's external files
 * directory, and initListeners turns each path into a row. The browser replaces the activity's
 * R.id.rl container and goes on the back stack. onDrawn later reads the browser's selected file
 * for GetFileActivity.
 */
package com.dalvotix.client.uploads.v663;

import android.content.Context;
import android.os.Bundle;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.uploads.v663.scan.PathScanTask;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class GetFileFragmentByDir extends SingBaseSupportFragment {

    private LinearLayout defaultDirContainer;
    private boolean hasStorage;
    /**
     * The browser opened by the latest tap, so onDrawn reports the selection from the most
     * recently opened volume.
     */
    private FileBrowseFragment rootDirFragment;
    private String[] volumePaths;
    /**
     * Taken from the "type" argument and passed on to each browser as "filter".
     */
    private int filterType;

    @Override
    protected BaseLogic createLogic() {
        return createFileLogic();
    }

    public static GetFileFragmentByDir newInstance(int type) {
        GetFileFragmentByDir fragment = new GetFileFragmentByDir();
        Bundle bundle = new Bundle();
        // Stored with putSerializable as a boxed Integer; handleArguments reads it back with
        // getInt.
        bundle.putSerializable("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    protected PathScanTask createFileLogic() {
        return new PathScanTask(tag, this);
    }

    @Override
    protected void handleArguments(Bundle arguments) {
        filterType = arguments.getInt("type");
    }

    @Override
    protected void initState2() {
        // Fills volumePaths, which initListeners iterates to build the rows.
        loadVolumePaths();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_get_file_by_dir, null);
        return view;
    }

    @Override
    protected void initViews(View view) {
        defaultDirContainer = (LinearLayout) view.findViewById(R.id.rg_default_dir_select);
    }

    @Override
    protected void initListeners() {
        for (String volumePath : volumePaths) {
            addStorageItem(volumePath, defaultDirContainer);
        }
    }

    @Override
    protected void initAdapter() {

    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onLogicCallback(LogicResult logicResult, int requestCode) {

    }

    /**
     * 加载内存路径
     * 包括内置卡和外置卡
     */
    private void loadVolumePaths() {
        StorageManager sm = (StorageManager) getActivity().getSystemService(Context.STORAGE_SERVICE);
        Method getVolumePathsMethod = null;
        try {
            // The method is looked up by reflection. A caught exception leaves volumePaths null,
            // and so does a null or empty return; the finally block then substitutes a default.
            getVolumePathsMethod = StorageManager.class.getDeclaredMethod("getVolumePaths");
            getVolumePathsMethod.setAccessible(true);
            volumePaths = (String[]) getVolumePathsMethod.invoke(sm);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } finally {
            if (volumePaths == null || volumePaths.length == 0) {
                // The fallback is a single entry, the app's external files directory.
                volumePaths = new String[]{MyApplication.getExternalFilesDir()};
            }
        }
    }

    private void addStorageItem(String path, ViewGroup mLayoutRadioButton) {
        // A volume whose size can't be read (StatFs throws) or is zero gets no row.
        long totalSize = getTotalBytes(path);
        if (totalSize == 0)
            return;
        hasStorage = true;
        long availableSize = getAvailableBytes(path);
        View rdClient = View.inflate(getActivity(), R.layout.show_uploaded_path_radio_button, null);
        TextView tvDescripe = (TextView) rdClient.findViewById(R.id.tv_descripe);
        TextView tvDefaultPath = (TextView) rdClient.findViewById(R.id.tv_default_path);
        final ProgressBar pb = (ProgressBar) rdClient.findViewById(R.id.pb_memory_space);
        // The path equal to the app's external files directory is labelled internal storage; every
        // other path is labelled as an external SD card.
        if (path.equals(MyApplication.getExternalFilesDir())) {
            tvDescripe.setText("内部储存" + "(可用" + formatSize(availableSize) + ",共" + formatSize(totalSize) + ")");
        } else {
            tvDescripe.setText("外置SD卡" + "(可用" + formatSize(availableSize) + ",共" + formatSize(totalSize) + ")");
        }
        tvDefaultPath.setText(path);

        // Used percentage, truncated to an int. For example, a total of 64 GB with 16 GB free
        // gives 48 / 64 * 100 = 75.
        pb.setProgress((int) ((double) (totalSize - availableSize) / totalSize * 100.0));
        mLayoutRadioButton.addView(rdClient);
        // The tag carries the path, so the click handler reads it from the view rather than
        // capturing it.
        rdClient.setTag(path);
        rdClient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String filePath = (String) view.getTag();
                rootDirFragment = new FileBrowseFragment();
                Bundle bundle = new Bundle();
                bundle.putString("ROOT_PATH", filePath);
                bundle.putInt("filter", filterType);
                rootDirFragment.setArguments(bundle);
                showFragment(rootDirFragment);
            }
        });
    }

    /**
     * 获取存储卡的总空间
     */
    @SuppressWarnings("deprecation")
    private long getTotalBytes(String filePath) {
        long size;
        int totalBlocks;
        try {
            StatFs statFs = new StatFs(filePath);
            //获取Block的大小
            size = statFs.getBlockSize();
            //获取所有数据块数
            totalBlocks = statFs.getBlockCount();
        } catch (Exception e) {
            // Any failure reports 0, which addStorageItem treats as "skip this volume".
            return 0;
        }
        // The size is a long, so the int block count widens before the multiply. For example, 4096
        // * 15000000 = 61440000000 fits without overflow.
        return size * totalBlocks;
    }

    /**
     * 获取存储卡的可用内容大小
     */
    @SuppressWarnings("deprecation")
    private long getAvailableBytes(String filePath) {
        // Has no try, unlike getTotalBytes. It is reached only after getTotalBytes succeeded for
        // the same path.
        StatFs statFs = new StatFs(filePath);
        long size = statFs.getBlockSize();
        //获取当前可用的数据块数
        long availableBlocks = statFs.getAvailableBlocks();
        return size * availableBlocks;
    }

    private String formatSize(long size) {
        // Locale.US keeps "." as the decimal mark, so Float.parseFloat can read the formatted text
        // back.
        DecimalFormat df = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US));
        double kb = size / 1024D;
        double mb = kb / 1024D;
        String resultStr = df.format(mb / 1024D);
        // Picks the largest unit whose one-decimal value is at least 0.1. For example, 52428800
        // bytes gives 0.05 GB, which formats as "0", then 50 MB, so the result is "50M".
        if (Float.parseFloat(resultStr) < 0.1) {
            String mbStr = df.format(mb);
            if (Float.parseFloat(mbStr) < 0.1) {
                return df.format(kb) + "KB";
            }
            return mbStr + "M";
        }
        return resultStr + "G";
    }

    private void showFragment(Fragment fragment) {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Replaces the content of R.id.rl; addToBackStack lets Back return to the volume list.
        ft.replace(R.id.rl, fragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    public String onDrawn() {
        // Returns null until a volume has been opened and a file chosen in it.
        if (rootDirFragment != null && rootDirFragment.getSelectedInfo() != null) {
            return rootDirFragment.getSelectedInfo().getPath();
        }
        return null;
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return false;
    }
}
