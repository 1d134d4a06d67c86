/*
 * Runs the local music scan screen. A checkbox starts and stops a scan carried out by
 * LocalMusicScanPresenter, and the presenter reports back through onLogicCallback with tagged
 * results. These update the counter, the name being scanned and the final summary. The directories
 * start as DeviceUtils.getStoragePaths and can be replaced by a list returned via
 * SelectSDCardActivity, after which a scan starts by itself. changeStatue switches the layout
 * between idle, scanning and finished views, and the "start" launch extra can begin a scan when
 * the screen resumes.
 */
package com.dalvotix.client.localmusic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.zaltatro.android.player.DeviceUtils;
import com.zaltatro.android.player.PlaylistDao;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.R;
import com.dalvotix.client.localmusic.lyric.LocalMusicScanPresenter;

import java.io.Serializable;
import java.util.ArrayList;

public class ScanMusicActivity extends SingBaseCompatActivity {

    //View
    private ImageView scanBg,selectDirButton;
    private ScanIcon scanIcon;
    private  CheckBox scanStartCheck;
    private TextView scanFinishText,lastScanName,scanNumText,numFrontText,nameFrontText;
    private CheckBox scan60Check;
    private LinearLayout scanNumLayout,scanningSongLayout;

    /**
     * This is the directory list handed to the presenter. onActivityResult empties and refills
     * this same list instead of replacing the reference, then passes it to the presenter again.
     */
    private ArrayList<String> selectedDirs;

    /**
     * These are the counters for the current run. scannedCount grows once per progress callback,
     * while finishedCount and filteredCount come from the completion result. All three are reset
     * when a scan starts.
     */
    private int scannedCount,finishedCount,filteredCount;
    /**
     * Set from the launch extra "start" and consumed once in onResume.
     */
    private boolean autoStart;

    @Override
    protected void initClass() {
        // Seeds the presenter with the device storage roots as the default scan targets.
        selectedDirs = DeviceUtils.getStoragePaths();
        ((LocalMusicScanPresenter)logic).setFilePaths(selectedDirs);
    }

    @Override
    protected BaseLogic creatLogic() {
        // The returned object becomes the logic that other methods cast to
        // LocalMusicScanPresenter, so it must stay of that type.
        return loginOneKey();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void readIntentData(Intent data) {
        // A missing extra reads as false, so the screen opens idle unless the caller asks to
        // start.
        autoStart = data.getBooleanExtra("start",false);
    }

    @Override
    public void onLogicCallback(LogicResult result, int tag) {
        switch (tag){
            case 32501://扫描数加一
                    // Each progress callback counts one file, so the shown number is the number of
                    // callbacks, not a value carried in the result.
                    scanNumText.setText(String.valueOf(++scannedCount));
                break;
            case 32502://扫描结束
                // The completion result carries the finished count in arg1 and the filtered count
                // in arg2. They must be stored before changeStatue(FINISH), which reads them to
                // build the summary.
                finishedCount = result.getArg1();
                filteredCount = result.getArg2();
                PlaylistDao.removeMissingLocalSongs(this);
                KGLog.d(TAG,"完成数:"+finishedCount+"过滤数:"+filteredCount);
                // While a scan runs the box is checked, so unchecking it fires the checkbox
                // listener. That listener calls cancelScan, restores the start label and stops the
                // icon; FINISH then hides the checkbox.
                scanStartCheck.setChecked(false);
                changeStatue(ScanState.FINISH);
                break;
            case 32503://显示最后扫描的名称
                    lastScanName.setText(result.getMessage());
                break;
            case 32504://显示扫描提示
                // The hint replaces the prefix text and hides the file name. LOADING makes the
                // name row visible again on the next scan.
                nameFrontText.setText(result.getMessage());
                lastScanName.setVisibility(View.GONE);
                break;
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Cleared after use so that returning to this screen later does not start another scan.
        if(autoStart){
            // Checking the box runs the same listener as a manual tap, and that listener starts
            // the scan.
            scanStartCheck.setChecked(true);
            autoStart = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result counts as a directory choice; the request code is not compared.
        if(RESULT_OK == resultCode){
            Serializable cacheData = data.getSerializableExtra("dir");
            KGLog.d("xwd",String.valueOf(cacheData));
            // Without a returned list the previous directories are kept, and the scan still
            // starts.
            if(null != cacheData){
                selectedDirs.clear();
                selectedDirs.addAll((ArrayList<String>) cacheData);
            }
            ((LocalMusicScanPresenter)logic).setFilePaths(selectedDirs);
            // If the box is already checked, setChecked(true) changes nothing, no listener fires
            // and no new scan begins.
            scanStartCheck.setChecked(true);

        }
    }

    protected LocalMusicScanPresenter loginOneKey() {
        return new LocalMusicScanPresenter(TAG,this);
    }

    @Override
    protected void findViews() {
        findLayerViews();
        scanBg = (ImageView)findViewById(R.id.scan_bg);
        selectDirButton = (ImageView)findViewById(R.id.two_btn);
        scanIcon = (ScanIcon)findViewById(R.id.scan_glass);
        scanStartCheck = (CheckBox)findViewById(R.id.scan_start);
        scanFinishText = (TextView)findViewById(R.id.scan_finish);
        lastScanName = (TextView)findViewById(R.id.last_scan_name);
        scan60Check = (CheckBox)findViewById(R.id.scan_60);
        scanNumLayout = (LinearLayout)findViewById(R.id.scan_num);
        scanNumText = (TextView)findViewById(R.id.tv_scan_num);
        numFrontText = (TextView)findViewById(R.id.text_num_front);
        nameFrontText = (TextView)findViewById(R.id.text_name_front);
        scanningSongLayout = (LinearLayout)findViewById(R.id.scanning_song);
    }

    @Override
    protected void initViews() {
        titleView.setText("歌曲扫描");
        helpButton.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        selectDirButton.setVisibility(View.VISIBLE);

        selectDirButton.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.message_set_icon));

    }

    @Override
    protected void beginAction() {

    }

    @Override
    protected void addListeners() {
        scanBg.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first so the body runs once, after the first layout
                // pass. By then the background has a real measured size to hand to the scan icon.
                scanBg.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int w = scanBg.getMeasuredWidth();
                int h = scanBg.getMeasuredHeight();
                KGLog.d(TAG,"w="+w);
                KGLog.d(TAG,"h="+h);
                scanIcon.layoutArc(w,h);
            }
        });
        scanFinishText.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        scanStartCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The checkbox is locked for 1000 ms after every toggle so rapid taps cannot start
                // and cancel scans back to back. The re-enable is posted to the main looper.
                scanStartCheck.setEnabled(false);

                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scanStartCheck.setEnabled(true);
                    }
                },1000);

                if(isChecked){
                    // The counters are reset before LOADING so a new run counts from zero.
                    filteredCount = finishedCount = scannedCount = 0;
                    changeStatue(ScanState.LOADING);
                    scanNumText.setText("0");
                    ((LocalMusicScanPresenter)logic).startScan(scan60Check.isChecked());
                    scanIcon.start();
                    scanStartCheck.setText("停止扫描");
                }else{
                    ((LocalMusicScanPresenter)logic).cancelScan();
                    scanStartCheck.setText("开始扫描");
                    scanIcon.stop();
                }
            }
        });

        selectDirButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ScanMusicActivity.this,SelectSDCardActivity.class);
                // The chosen directories come back through onActivityResult as the "dir" extra.
                // SelectSDCardActivity relays them from SelectDirActivity.
                startActivityForResult(intent,110);

            }
        });
    }

    @Override
    protected void setAdapter() {

    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_scanmusic;
    }

    enum ScanState{
        NORMAL,LOADING,FINISH;
    }

    /**
     * This method only changes visibility and texts. The one exception is NORMAL, which unchecks
     * the start box; if that box was checked, its listener fires and cancels the running scan.
     */
    public void changeStatue(ScanState state){
        switch (state){
            case NORMAL:
                scanNumLayout.setVisibility(View.INVISIBLE);
                scanningSongLayout.setVisibility(View.INVISIBLE);
                scan60Check.setVisibility(View.VISIBLE);
                scanStartCheck.setChecked(false);
                scanStartCheck.setVisibility(View.VISIBLE);
                scanFinishText.setVisibility(View.GONE);
                break;
            case LOADING:
                scanNumLayout.setVisibility(View.VISIBLE);
                scanningSongLayout.setVisibility(View.VISIBLE);
                scan60Check.setVisibility(View.INVISIBLE);
                // The name row is shown again here because both the hint callback and FINISH hide
                // it.
                lastScanName.setVisibility(View.VISIBLE);
                nameFrontText.setText("正在扫描:");
                numFrontText.setText("扫描到 ");
                break;
            case FINISH:
                scanNumLayout.setVisibility(View.VISIBLE);
                scanningSongLayout.setVisibility(View.VISIBLE);
                scan60Check.setVisibility(View.INVISIBLE);
                numFrontText.setText("共扫描到 ");
                // With no filtered songs a fixed message is shown; otherwise the summary is built
                // from colored spans.
                if(filteredCount == 0){
                    nameFrontText.setText("所有歌曲已放入本地音乐库");
                }else{
                    // Cleared first because the following appends add to the existing text. For
                    // finished 12 and filtered 3 the text reads 12首歌曲放入本地数据库,3首歌曲被过滤, with both
                    // numbers in at_user_color.
                    nameFrontText.setText("");
                    String finishedStr = String.valueOf(finishedCount);
                    SpannableString finishedSpan = new SpannableString(finishedStr);
                    finishedSpan.setSpan(new ForegroundColorSpan(ResourcesCompat.getColor(getResources(), R.color.at_user_color, null)), 0, finishedStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    nameFrontText.append(finishedSpan);
                    nameFrontText.append("首歌曲放入本地数据库,");
                    String filteredStr = String.valueOf(filteredCount);
                    SpannableString filteredSpan = new SpannableString(filteredStr);
                    filteredSpan.setSpan(new ForegroundColorSpan(ResourcesCompat.getColor(getResources(), R.color.at_user_color, null)), 0, filteredStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    nameFrontText.append(filteredSpan);
                    nameFrontText.append("首歌曲被过滤");
                }
                scanStartCheck.setVisibility(View.GONE);
                scanFinishText.setVisibility(View.VISIBLE);
                lastScanName.setVisibility(View.GONE);
                break;
        }
    }
}
