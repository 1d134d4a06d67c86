/*
 * Lets the user pick one local audio file for upload from a two-page ViewPager. Page 0 is a song
 * list (GetFileFragmentByWord) and page 1 is a storage folder browser (GetFileFragmentByDir).
 * goPhoneLogin reads the selected path from whichever page is showing, and MediaMetaReader checks
 * it for an allowed format and a bitrate of at least 128000. When the activity was started with
 * KEY_GET_FILE true, the path (plus any KEY_GET_ID) goes back to the caller as the result.
 * Otherwise FillMusicInfoActivitySet2 is started with request code 110. Listeners keep the radio
 * tabs, the tab cursor and the pager in step, and the current page index is carried across
 * recreation in the saved state.
 */
package com.dalvotix.client.uploads.v663;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.R;
import com.dalvotix.client.fragment.FragmentListAdapter;
import com.dalvotix.client.live.core.player.IjkSingMediaPlayer;
import com.dalvotix.client.permissions.PermissionHelper;
import com.dalvotix.client.permissions.PermissionUtils;
import com.dalvotix.client.uploads.v663.scan.FileListTask;
import com.dalvotix.client.vlog.sendupvideo.MediaMetaReader;
import com.dalvotix.client.widget.LogoutDialog;
import com.dalvotix.client.widget.MoveCursorForALL;

import java.util.ArrayList;

public class GetFileActivity extends SingBaseCompatActivity {
    /**
     * Boolean extra. When true, the activity returns the chosen path to its caller instead of
     * opening the next screen.
     */
    public final static String KEY_GET_FILE = "key_get_file";
    /**
     * Key under which the chosen path is put into the result Intent.
     */
    public final static String KEY_GET_PATH = "key_get_path";

    /**
     * Optional string extra. It is copied from the launching Intent into the result only when it
     * is non-empty.
     */
    public static final String KEY_GET_ID = "key_get_id";
    /**
     * Boolean extra saying whether the caller already holds storage permission; readIntentData
     * checks it again.
     */
    public static final String KEY_PERMISSION = "key_permission";

    public static final int REQUEST_CODE = 6;
    /**
     * Lowercase extensions that are matched against the lowercased "format" from MediaMetaReader;
     * initClass copies them into supportedFormatList.
     */
    private final static String[] supportedFormats = {"mp3", "wav", "asf"};//支持上传的格式
    private ArrayList<String> supportedFormatList = new ArrayList<>();

    private ViewPager viewPager;
    private ArrayList<Fragment> fragments;
    private GetFileFragmentByWord wordFragment;
    private GetFileFragmentByDir dirFragment;
    private FragmentListAdapter pagerAdapter;

    //Title 部分
    private RadioGroup titleGroup;
    private RadioButton fileRadio;
    private RadioButton dirRadio;
    /**
     * List order matches the pager's page order, so onPageSelected can index it by page position.
     */
    private ArrayList<RadioButton> tabRadios;
    private MoveCursorForALL tabCursor;
    private TextView bottomNextButton;

    protected TextView nextStepButton;
    private LogoutDialog confirmDialog;

    /**
     * Taken from KEY_GET_FILE. It decides between returning a result and starting
     * FillMusicInfoActivitySet2.
     */
    boolean fromOtherActivity;

    //页面恢复相关
    private final static String LAST_PAGE_INDEX = "lastPageIndex";
    /**
     * Restored in onCreate before super.onCreate runs; initViews uses it only to place the tab
     * cursor.
     */
    private int pageIndex;

    private IjkSingMediaPlayer player;

    /**
     * True only when the Intent said so and the storage permissions are still held at the time of
     * the check.
     */
    private boolean hasPermission;

    @Override
    protected void readIntentData(Intent intent) {
        hasPermission = intent.getBooleanExtra(KEY_PERMISSION, false);
        fromOtherActivity = intent.getBooleanExtra(GetFileActivity.KEY_GET_FILE, false);

        if(hasPermission) { // 先看Intent带过来的有没有权限，有权限，还要再看看当前是不是仍有权限
            hasPermission = PermissionHelper.hasPermissions(this, PermissionHelper.storagePermissions, false);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        KGLog.d("aatest", "onSaveInstanceState");
        if (outState != null) {
            KGLog.d("aatest", outState.toString());
            if (viewPager != null) {
                // Records the visible page at save time so onCreate can restore it.
                pageIndex = viewPager.getCurrentItem();
                outState.putInt(LAST_PAGE_INDEX, pageIndex);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        KGLog.d("aatest", "onCreate");
        if (savedInstanceState != null) {
            KGLog.d("aatest", savedInstanceState.toString());
            // Falls back to 0, the song list page, when the key is absent.
            pageIndex = savedInstanceState.getInt(LAST_PAGE_INDEX, 0);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected BaseLogic creatLogic() {
        return loginOneKey();
    }

    /**
     * Supplies the FileListTask that creatLogic hands to the base class as this activity's logic.
     */
    protected FileListTask loginOneKey() {
        return new FileListTask(TAG, this);
    }

    @Override
    protected void initClass() {
        // The order of the adds fixes the page indexes: 0 is the song list and 1 is the folder
        // browser. goPhoneLogin and the radio listeners rely on this order.
        fragments = new ArrayList<>();
        wordFragment = GetFileFragmentByWord.newInstance();
        fragments.add(wordFragment);
        // 16 is stored as the fragment's "type" argument and later passed to FileBrowseFragment as
        // "filter".
        dirFragment = GetFileFragmentByDir.newInstance(16);
        fragments.add(dirFragment);
        // The native libraries are loaded before the player is constructed on the next line.
        IjkSingMediaPlayer.loadNativeLibraries();
        player = new IjkSingMediaPlayer();
        for (int i = 0; i < supportedFormats.length; i++) {
            supportedFormatList.add(supportedFormats[i]);
        }
    }

    @Override
    protected void findViews() {
        // findLayerViews fills titleView, backButton and nextStepButton and throws if any of them
        // is missing from the layout.
        findLayerViews();
        titleGroup = (RadioGroup) findViewById(R.id.rg_title);
        fileRadio = (RadioButton) findViewById(R.id.rb_file);
        dirRadio = (RadioButton) findViewById(R.id.rb_dir);
        tabCursor = (MoveCursorForALL) findViewById(R.id.mc);
        bottomNextButton = (TextView) findViewById(R.id.next);
        viewPager = (ViewPager) findViewById(R.id.vp);
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_upload_get_file;
    }

    @Override
    public void onLogicCallback(LogicResult logicResult, int requestCode) {

    }

    @Override
    protected void initViews() {
        titleView.setText("选择歌曲");
        nextStepButton.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        // Two parts, one for each pager page.
        tabCursor.setPartCount(2);
        nextStepButton.setText("下一步");
        nextStepButton.setTextColor(SkinManager.getInstance().getColorStateList(R.color.b_color_c8));
        // The top button and bottomNextButton share itemClickListener, so both run the same
        // validation.
        nextStepButton.setOnClickListener(itemClickListener);

        tabRadios = new ArrayList<>();
        tabRadios.add(fileRadio);
        tabRadios.add(dirRadio);

        // Shown when the user leaves with a file selected. Its left button finishes the activity.
        confirmDialog = new LogoutDialog(this);
        confirmDialog.setTitle("已经选好歌曲了，真的不上传了吗？")
                .setCancelText("不传了")
                .setExitText("考虑下")
                .setCancelListener(new LogoutDialog.CancelListener() {
                    @Override
                    public void leftClick() {
                        finish();
                    }
                });

        pagerAdapter = new FragmentListAdapter(getSupportFragmentManager(), fragments);
        // If requestWithRationale returns true, the adapter is attached at once and the cursor is
        // placed. Otherwise the adapter is attached later by the first Runnable, and the second
        // Runnable finishes the activity. The callback path does not post the cursor update.
        if (!hasPermission) {
            ArrayList<String> permissionArray = new ArrayList<>();
            permissionArray.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            permissionArray.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if(PermissionUtils.requestWithRationale("rational_upload_music_key", getContext(), permissionArray,
                    "用于获取本地歌曲。", new Runnable() {
                        @Override
                        public void run() {
                            viewPager.setAdapter(pagerAdapter);
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    })) {
                viewPager.setAdapter(pagerAdapter);
                // After 500 ms, moves the cursor to the restored pageIndex with zero offset.
                tabCursor.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tabCursor.updateCursorPosition(pageIndex, 0);
                    }
                }, 500);
            }
        } else {
            viewPager.setAdapter(pagerAdapter);
            tabCursor.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tabCursor.updateCursorPosition(pageIndex, 0);
                }
            }, 500);
        }
    }

    @Override
    protected void beginAction() {

    }

    @Override
    protected void findLayerViews() {
        titleView = (TextView) findViewById(R.id.client_layer_title_text);
        if (titleView == null) {
            // Fails fast if the layout lacks the shared title bar views.
            throw new RuntimeException("必须包含id为client_layer_title_text的TextView");
        }
        backButton = (ImageView) findViewById(R.id.client_layer_back_button);
        if (backButton == null) {
            throw new RuntimeException("必须包含id为client_layer_back_button的ImageButton");
        }
        nextStepButton = (TextView) findViewById(R.id.client_layer_help_button);
        if (nextStepButton == null) {
            throw new RuntimeException("必须包含id为client_layer_help_button的ImageButton");
        }
        resumed = true;

        // addListeners also sets a listener on this button. Whichever is set later is the one that
        // runs.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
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
    protected void addListeners() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The cursor follows the drag fractionally. For example, position 0 with offset
                // 0.5 places it halfway between the two tabs.
                tabCursor.updateCursorPosition(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the checked radio in step when the page changes by swiping.
                tabRadios.get(position).setChecked(true);
                if(position == 1){
                    UploadEventLogger.logFolderTab();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        bottomNextButton.setOnClickListener(itemClickListener);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A non-null selection asks for confirmation before leaving; null leaves at once.
                String path = goPhoneLogin();
                if (path != null) {
                    confirmDialog.show();
                } else {
                    finish();
                }
            }
        });

        fileRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(0);
            }
        });

        dirRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(1);
            }
        });
    }

    /**
     * Validates the current selection, then either forwards it or returns it.
     */
    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final String path = goPhoneLogin();
            if (!TextUtils.isEmpty(path)) {
                // The returned Bundle carries "format" and "bitrate" as strings.
                Bundle data = MediaMetaReader.readMediaMeta(path);
                String format = data.getString("format");
                KGLog.d("xtdata", "data:" + data.toString());
                KGLog.d("xtdata", "格式:" + format + " 码率:" + data.getString("bitrate"));

                // The checks run in order (format, bitrate present, bitrate at least 128000), and
                // the first failure shows a toast and stops. For example, "MP3" lowercases to
                // "mp3" and passes, while a bitrate of "96000" is below 128000 and is rejected.
                if (format == null || !supportedFormatList.contains(format.toLowerCase())) {
                    showToast("只支持mp3、wma和wav格式哦");
                } else if (TextUtils.isEmpty(data.getString("bitrate"))) {
                    showToast("上传文件码率不正确");
                } else if(Long.parseLong(data.getString("bitrate")) < 128000){
                    showToast("上传文件码率不能低于128kbps");
                }
                else if (!fromOtherActivity) {
                    UploadEventLogger.logSongDetail();
                    Intent intent = new Intent(GetFileActivity.this, FillMusicInfoActivitySet2.class);
                    intent.putExtra("file", path);
                    // Request code 110 matches the check in onActivityResult.
                    startActivityForResult(intent, 110);
                } else {
                    Intent data2 = new Intent();
                    data2.putExtra(KEY_GET_PATH, path);
                    // Passes the caller's id back untouched so the caller can match the result.
                    if (getIntent() != null) {
                        String id = getIntent().getStringExtra(KEY_GET_ID);
                        if (!TextUtils.isEmpty(id)) {
                            data2.putExtra(KEY_GET_ID, id);
                        }
                    }
                    GetFileActivity.this.setResult(Activity.RESULT_OK, data2);
                    GetFileActivity.this.finish();
                }
            } else {
                showToast("请选中需要上传的歌曲");
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closes this picker only when the next screen finishes with result code 110 for request
        // 110. Any other result leaves the user on the picker.
        if (resultCode == 110 && requestCode == 110) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the player and clears the field before the base teardown.
        if (player != null) {
            player.release();
            player = null;
        }
        super.onDestroy();
    }

    /**
     * Page 0 reads from the song adapter and page 1 from the folder browser. Either may return
     * null when nothing is chosen.
     */
    private String goPhoneLogin() {
        return viewPager.getCurrentItem() == 0 ? wordFragment.getSelectedPath() : dirFragment.onDrawn();
    }

    @Override
    public void onBackPressed() {
        // Leaving from the folder page resets that tab's label to the plain text.
        if (viewPager.getCurrentItem() == 1) {
            setDirNum(0);
        }
        String path = goPhoneLogin();
        if (path != null) {
            confirmDialog.show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * A positive number shows a count, for example 3 gives "文件夹(3)". Zero or a negative number
     * shows the plain label. Nothing happens before findViews has run.
     */
    public void setDirNum(int number) {
        if (dirRadio == null) {
            return;
        }
        if (number > 0) {
            dirRadio.setText(String.format("文件夹(%s)", number));
        } else {
            dirRadio.setText("文件夹");
        }
    }

    /**
     * GetFileFragmentByWord calls this with the adapter's item count after the list loads. A
     * positive count, for example 12, shows "单曲(12)"; zero shows the plain label.
     */
    public void setFileNum(int number) {
        if (fileRadio == null) {
            return;
        }
        if (number > 0) {
            fileRadio.setText(String.format("单曲(%s)", number));
        } else {
            fileRadio.setText("单曲");
        }
    }
}
