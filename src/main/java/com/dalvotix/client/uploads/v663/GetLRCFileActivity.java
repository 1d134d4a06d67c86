/*
 * Lets the user pick one .lrc file from one of two pager pages, a suffix scan page or a folder
 * page, and returns its path as the "lrc_path" result extra. initClass builds the two fragments,
 * and initViews puts them in a ViewPager whose indices match the radio list and the two-part
 * cursor. The page listener keeps the radio list and the cursor in step with the pager. The next
 * button and the title-bar help button share one listener, which reads the path from the page on
 * screen and checks its size before finishing with RESULT_OK.
 */
package com.dalvotix.client.uploads.v663;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.R;
import com.dalvotix.client.fragment.FragmentListAdapter;
import com.dalvotix.client.uploads.v663.scan.FileListTask;
import com.dalvotix.client.widget.LogoutDialog;
import com.dalvotix.client.widget.MoveCursorForALL;

import java.io.File;
import java.util.ArrayList;

public class GetLRCFileActivity extends SingBaseCompatActivity {


    private LogoutDialog backDialog;
    /**
     * Page order is fixed: index 0 is the scan fragment and index 1 the folder fragment, and
     * getSelectedPath relies on that order.
     */
    private ArrayList<Fragment> fragments;
    private ScanFileFragmentByWord scanFragment;
    private GetFileFragmentByDir dirFragment;
    private RadioButton fileRadio, dirRadio;
    private ViewPager viewPager;
    private FragmentListAdapter pagerAdapter;
    /**
     * Holds fileRadio then dirRadio, so a pager position indexes its own button in onPageSelected.
     */
    private ArrayList<RadioButton> radioButtons;
    private MoveCursorForALL cursor;
    private TextView nextButton;
    private TextView tipsText;
    protected TextView helpButton;//帮助按钮

    @Override
    protected BaseLogic creatLogic() {
        // creatLogic hands back the FileListTask from loginOneKey, built with this activity's TAG.
        return loginOneKey();
    }

    protected FileListTask loginOneKey() {
        return new FileListTask(TAG, this);
    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }


    @Override
    protected void beginAction() {

    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }


    @Override
    protected void readIntentData(Intent intent) {

    }

    @Override
    protected void initClass() {
        fragments = new ArrayList<>();
        // The scan page is given the ".lrc" suffix, and the folder page is created with 18 as its
        // argument.
        scanFragment = ScanFileFragmentByWord.newInstance(".lrc");
        fragments.add(scanFragment);
        dirFragment = GetFileFragmentByDir.newInstance(18);
        fragments.add(dirFragment);
    }

    @Override
    protected void findViews() {
        // findLayerViews must run first, because it binds titleView, backButton and helpButton,
        // which initViews uses.
        findLayerViews();
        fileRadio = (RadioButton) findViewById(R.id.rb_file);
        dirRadio = (RadioButton) findViewById(R.id.rb_dir);
        cursor=(MoveCursorForALL)findViewById(R.id.mc);
        nextButton=(TextView)findViewById(R.id.next);
        tipsText=(TextView)findViewById(R.id.tips);
        viewPager = (ViewPager)findViewById(R.id.vp);


    }

    @Override
    protected void initViews() {
        // goPhoneLogin supplies the title, and the help button is turned into a second next
        // button.
        titleView.setText(goPhoneLogin());
        helpButton.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        helpButton.setText("下一步");
        helpButton.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
        // Two parts, one per page, so cursor part 0 and part 1 line up with pager positions 0 and
        // 1.
        cursor.setPartCount(2);
        radioButtons = new ArrayList<>();
        radioButtons.add(fileRadio);
        radioButtons.add(dirRadio);
        tipsText.setText("只能选择LRC文件");
        initTabLabels();
        // The adapter needs the fragments from initClass, and it must be set before
        // setCurrentItem(1) can select the folder page.
        pagerAdapter = new FragmentListAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        dirRadio.setChecked(true);
        viewPager.setCurrentItem(1);
        // The cursor is moved to part 1 after a 300 ms delay rather than at once, so it ends under
        // the folder tab selected above.
        cursor.postDelayed(new Runnable() {
            @Override
            public void run() {
                cursor.updateCursorPosition(1,0);
            }
        },300);
    }

    private void initTabLabels() {
        nextButton.setText("下一步");
        fileRadio.setText("LRC文件");
        dirRadio.setText("文件夹");
        // backDialog is built here, so it stays null until initViews has run.
        backDialog = new LogoutDialog(this);
    }


    @Override
    public void onLogicCallback(LogicResult result,int method) {

    }

    protected void returnLrcPath(String path){
        // The limit is 1024*1024 = 1,048,576 bytes. A file of 1,048,577 bytes gets the toast and
        // the screen stays open, while one of exactly 1,048,576 bytes is returned.
        if(new File(path).length()>1024*1024){
            showToast("不能选择大于1M的文件哦!");
            return;
        }
        Intent data = new Intent();
        data.putExtra("lrc_path", path);
        setResult(RESULT_OK, data);
        finish();
    }


    @Override
    protected void findLayerViews() {
        titleView = (TextView) findViewById(R.id.client_layer_title_text);
        if (titleView == null) {
            // Each layout used here must contain all three title-bar views, or findViews throws at
            // this point.
            throw new RuntimeException("必须包含id为client_layer_title_text的TextView");
        }
        backButton = (ImageView) findViewById(R.id.client_layer_back_button);
        if (backButton == null) {
            throw new RuntimeException("必须包含id为client_layer_back_button的ImageButton");
        }
        helpButton = (TextView) findViewById(R.id.client_layer_help_button);
        if (helpButton == null) {
            throw new RuntimeException("必须包含id为client_layer_help_button的ImageButton");
        }
        resumed = true;
        // This back listener is replaced in addListeners by another one that also just calls
        // finish.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    protected String goPhoneLogin(){
        return "选择动态歌词";
    }
    protected String goPasswordLogin(){
        return "请选择一个LRC文件";
    }


    @Override
    protected void addListeners() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // positionOffset runs from 0 to 1 towards the next page, so halfway through a
                // swipe from page 0 the cursor gets (0, 0.5).
                cursor.updateCursorPosition(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                // Re-checks the radio when the user swipes, which only works while radioButtons
                // and fragments have the same size and order.
                radioButtons.get(position).setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        nextButton.setOnClickListener(nextClickListener);
        helpButton.setOnClickListener(nextClickListener);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        fileRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
            }
        });
        dirRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_upload_get_file;
    }

    private String getSelectedPath(){
        // Page 0 asks the scan fragment for its path; any other page asks the folder fragment
        // through onDrawn.
        return viewPager.getCurrentItem() == 0 ? scanFragment.getSelectedPath() : dirFragment.onDrawn();
    }

    @Override
    public void onBackPressed() {
        // Any non-null path, even an empty one, opens backDialog; only null falls through to the
        // default back handling.
        String path = getSelectedPath();
        if(path != null){
            backDialog.show();
        }else{
            super.onBackPressed();
        }
    }

    /**
     * This is a field initializer, so the listener exists before addListeners attaches it to both
     * buttons.
     */
    View.OnClickListener nextClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String path = getSelectedPath();
            // TextUtils.isEmpty treats null and "" alike; either one shows the goPasswordLogin
            // toast and keeps the screen open.
            if(!TextUtils.isEmpty(path)){
                returnLrcPath(path);
            }else{
               showToast(goPasswordLogin());
            }
        }
    };

}
