/*
 * Offers one tappable row per storage volume as the first step of choosing scan directories. Each
 * row shows free and total space and a used-space bar. Volume paths come from StorageManager's
 * getVolumePaths, called through reflection, and fall back to the external storage directory.
 * Tapping a row opens SelectDirActivity on that path. When that screen returns RESULT_OK, the
 * "dir" list is passed straight back and this screen finishes, so ScanMusicActivity receives
 * directories chosen two screens further down.
 */
package com.dalvotix.client.localmusic;

import android.content.Intent;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.R;
import com.dalvotix.client.TemplateListLoader;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class SelectSDCardActivity extends SingBaseCompatActivity implements View.OnClickListener {

    //存储卷路径
    private String[] volumePaths;

    @Override
    protected int createContetntView() {
        return R.layout.show_uploaded_path_fragment;
    }

    @Override
    protected BaseLogic creatLogic() {
        return loginOneKey();
    }

    protected TemplateListLoader loginOneKey() {
        return new TemplateListLoader(TAG,this);
    }

    @Override
    protected void initClass() {
        goPhoneLogin();
    }

    @Override
    protected void findViews() {
        findLayerViews();
    }
    @Override
    protected void initViews() {
        titleView.setText("选择存储卡目录");
        backButton.setVisibility(View.VISIBLE);
        helpButton.setVisibility(View.VISIBLE);

        LinearLayout rootLayout = (LinearLayout) findViewById(R.id.rg_default_dir_select);

        //循环可用存储目录将各个目录空间显示出来
        for (String String : volumePaths) {
            addStorageOption(String, rootLayout);
        }
        // If every volume was skipped, the external storage directory is tried once more so the
        // list is not left empty. It still adds nothing if its size also reads 0.
        if (!mHasStorageOption) {
            addStorageOption(Environment.getExternalStorageDirectory().getPath() , rootLayout);
        }

    }
    @Override
    protected void beginAction() {

    }

    @Override
    protected void addListeners() {

    }

    @Override
    protected void setAdapter() {

    }

    @Override
    public void onLogicCallback(LogicResult result, int tag) {

    }

    @Override
    public void onClick(View v) {
        // The row's tag holds the volume path stored by addStorageOption.
        String filePath = (String)v.getTag();
        Intent intent = new Intent(this,SelectDirActivity.class);
        intent.putExtra("dir",filePath);
        startActivityForResult(intent,110);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(RESULT_OK == resultCode){
            Intent intent = new Intent();
            // The list is forwarded unchanged under the same key, so ScanMusicActivity reads it
            // exactly as SelectDirActivity produced it.
            intent.putExtra("dir",data.getSerializableExtra("dir"));
            KGLog.d("xwd",data.getSerializableExtra("dir").toString());
            setResult(RESULT_OK,intent);
            finish();
        }
    }

    @Override
    protected void readIntentData(Intent data) {

    }

    // 获取可用的存储目录
    private void goPhoneLogin() {
        StorageManager sm = (StorageManager) getSystemService(
                STORAGE_SERVICE);
        try {
            //检测哪些目录可用
            Method card = StorageManager.class.getDeclaredMethod("getVolumePaths");
            card.setAccessible(true);
            Object ob = card.invoke(sm);
            volumePaths = (String[]) ob;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }finally{
            // This runs after a success or any caught failure. A missing method, or a null or
            // empty result, leaves exactly one path, the external storage directory.
            if(volumePaths == null || volumePaths.length == 0){
                volumePaths = new String[] { Environment.getExternalStorageDirectory().getPath() };
            }
        }
    }
    //是否已添加存储选项
    private boolean mHasStorageOption;

    //存储空间显示框架
    private void addStorageOption(String path, ViewGroup parent) {
        long totalSpace = getTotalBytes(path);
        // A zero here also covers unreadable paths, because getTotalBytes returns 0 when StatFs
        // throws.
        if(totalSpace == 0) {
            return;
        }

        mHasStorageOption = true;
        long freeSpace = getFreeBytes(path);
        View view = View.inflate(this, R.layout.show_uploaded_path_radio_button, null);
        TextView tv_descripe = (TextView) view.findViewById(R.id.tv_descripe);
        TextView tv_default_path = (TextView) view.findViewById(R.id.tv_default_path);
        ProgressBar pb_memory_space = (ProgressBar) view.findViewById(R.id.pb_memory_space);
        // The external storage path is labelled default storage, and any other volume is labelled
        // external SD card.
        if(path.equals(Environment.getExternalStorageDirectory().getPath())) {
            tv_descripe.setText("默认储存(可用"+formatSize(freeSpace)+",共"+formatSize(totalSpace)+")");
        } else {
            tv_descripe.setText("外置SD卡(可用"+formatSize(freeSpace)+",共"+formatSize(totalSpace)+")");
        }

        tv_default_path.setText(path);
        // The used share is a truncated whole percentage. For 64 GB total and 16 GB free, (48 /
        // 64) * 100 gives 75. The double divisor keeps the long division from truncating to 0.
        int pbm_memory_space = (int) (((totalSpace - freeSpace) / (double)totalSpace) * 100);
        pb_memory_space.setProgress(pbm_memory_space);

        parent.addView(view);
        view.setTag(path);
        view.setOnClickListener(this);

    }
    //获取SD卡容量
    private long getTotalBytes(String path) {
        try {
            StatFs statFs = new StatFs(path);
            // Both values are held as long before multiplying, so large volumes do not overflow
            // int.
            long blockSize = statFs.getBlockSize();
            long totalBlocks = statFs.getBlockCount();
            return blockSize * totalBlocks;
        } catch(Exception e) {
            return 0;
        }
    }
    //获取可用SD卡大小
    private long getFreeBytes(String path) {
        // Only called after getTotalBytes read a nonzero size for the same path.
        StatFs stat = new StatFs(path);
        // The cast to long comes before the multiplication, so the product of the two int values
        // cannot overflow.
        long freeSpace = (long)stat.getBlockSize() * stat.getAvailableBlocks();
        return freeSpace;
    }
    //格式化大小显示
    private String formatSize(long size) {
        // df formats for display in the default locale. parseDf always uses a dot, so
        // Float.parseFloat can read its output under any locale.
        DecimalFormat df = new DecimalFormat("#.#");
        DecimalFormat parseDf = new DecimalFormat("#.#", new DecimalFormatSymbols(Locale.US));
        String sizeStr;
        double kb = size / 1024.0;
        double mb = kb / 1024.0;
        double gb = mb / 1024.0;
        float gbfloat = Float.parseFloat(parseDf.format(gb));
        // A size whose GB value rounds below 0.1 falls through to MB, and below 0.1 MB to KB. For
        // 20 MB, gb is about 0.02 and formats to 0, so the result is 20M. For 1.5 GB the result is
        // 1.5G.
        if(gbfloat < 0.1) {
            float mbfloat = Float.parseFloat(parseDf.format(mb));
            if(mbfloat < 0.1) {
                sizeStr = df.format(kb) + "KB";
            } else {
                sizeStr = df.format(mb) + "M";
            }
        } else {
            sizeStr = df.format(gb) + "G";
        }

        return sizeStr;
    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }
}
