/*
 * Shows two pager tabs, a recent list on page 0 and a works fragment on page 1, and routes
 * requests for a particular works category to the works fragment. The ZP_TYPE extra picks the
 * start page: any positive value opens page 1 after a short delay. onNewIntent turns a new type
 * into a JumpWorksEvent posted on the EventBus. onEventMainThread handles such events by switching
 * to page 1 and asking the works fragment for an inner page.
 */
package com.dalvotix.client.myhome;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.dalvotix.client.R;
import com.dalvotix.client.TemplateListLoader;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.analytics.UmsEventLogger;
import com.dalvotix.client.myhome.event.JumpWorksEvent;
import com.dalvotix.client.myhome.ui.MyCloudDiskFragment;
import com.dalvotix.client.myhome.ui.NearlestFragment;
import com.dalvotix.client.myhome.ui.adapter.FragmentListPagerAdapter;
import com.dalvotix.client.util.magicIndicator.MagicIndicatorHelper;
import com.dalvotix.client.widget.ParentViewPager;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Arrays;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class MyWorkActivity extends SingBaseCompatActivity {
    /**
     * ZP_TYPE is the extra key that carries one of the zp_* values below. onNewIntent maps zp_sc,
     * zp_mv and zp_vlog to work types and ignores zp_cd.
     */
    public static final String TYPE = "com.dalvotix.client.type_home";
    public static String ZP_TYPE = "com.dalvotix.client.zp_type_home";
    public static final int LY = 0x03;
    public static final int FK = 0x01;
    public static final int ZP = 0x02;
    public static final int zp_yc = 0x04;
    public static final int zp_fc = 0x05;
    public static final int zp_bz = 0x06;
    public static final int zp_sc = 0x07;
    public static final int zp_mv = 0x08;
    public static final int zp_vlog = 0x09;
    public static final int zp_album = 0x0a;
    public static final int zp_cd = 0x0b;
    public static final int zp_radio = 0x0c;

    private ParentViewPager viewPager;
    /**
     * The full extras bundle. Apart from the removal of zp_cd, it is handed as-is to the works
     * fragment.
     */
    private Bundle bundle;

    private int type;
    private String[] tabTitles = {"音乐云盘", "我的作品"};
    private ArrayList<Fragment> fragments;
    private NearlestFragment nearlestFragment;
    private MyCloudDiskFragment uploadFragment;
    private User user;
    private MagicIndicator indicator;

    @Override
    protected BaseLogic creatLogic() {
        return loginOneKey();
    }

    @Override
    protected boolean setNeedObserver() {
        return true;
    }

    @Override
    protected boolean setIsFragment() {
        return true;
    }

    protected TemplateListLoader loginOneKey() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void readIntentData(Intent intent) {
        bundle = intent.getExtras();
        if (bundle != null) {
            user = (User) bundle.getSerializable("user");
            type = bundle.getInt(ZP_TYPE, 0);
            // zp_cd is removed from the bundle and type is reset to 0. The fragment then never
            // sees it, and initFragments stays on page 0.
            if (type == zp_cd) {
                bundle.remove(ZP_TYPE);
                type = 0;
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // On a new intent zp_cd is ignored. zp_sc becomes work type FK (1), zp_mv becomes 5,
        // zp_vlog becomes 4, and any other value becomes 1; for example, zp_mv ends on inner page
        // 8.
        type = intent.getIntExtra(ZP_TYPE, 0);
        if (type == zp_cd) {
            return;
        }
        switch (type) {
            case zp_sc:
                EventBus.getDefault().post(new JumpWorksEvent(FK));
                break;
            case zp_mv:
                EventBus.getDefault().post(new JumpWorksEvent(5));
                break;
            case zp_vlog:
                EventBus.getDefault().post(new JumpWorksEvent(4));
                break;
            default:
                EventBus.getDefault().post(new JumpWorksEvent(1));
                break;
        }
    }


    @Override
    protected void initClass() {
        // The list must exist before initFragments adds the two pages to it.
        fragments = new ArrayList<>();
    }

    @Override
    protected void addListeners() {
        // Back logs a click event before finishing.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UmsEventLogger.reportClick20176();
                finish();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    protected void findViews() {
        viewPager = (ParentViewPager) findViewById(R.id.vp_musicbox);
        bindLayerViews();
        indicator = (MagicIndicator) findViewById(R.id.client_rg_title_common);
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_mywork;
    }


    @Override
    protected void initViews() {
        initFragments();
    }

    @Override
    protected void beginAction() {
    }

    /**
     * Page 0 is the recent fragment built from user, and page 1 is the works fragment built from
     * the intent bundle.
     */
    private void initFragments() {
        nearlestFragment = NearlestFragment.newInstance(user);
        uploadFragment = MyCloudDiskFragment.newInstance(bundle);
        fragments.add(nearlestFragment);
        fragments.add(uploadFragment);
        viewPager.setAdapter(new FragmentListPagerAdapter<>(getSupportFragmentManager(), fragments));
        viewPager.setOffscreenPageLimit(fragments.size());
        // When type is positive, the indicator is set up after 50 ms and then moved to page 1
        // without animation. Otherwise it is set up at once and stays on page 0.
        if (type > 0) {
            viewPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MagicIndicatorHelper.initMyCloudDiskTab(18, 18, MyWorkActivity.this, indicator, viewPager, Arrays.asList(tabTitles));
                    viewPager.setCurrentItem(1, false);
                    indicator.a(1);
                    indicator.b = 0;
                    indicator.postInvalidate();
                }
            }, 50);
        } else {
            MagicIndicatorHelper.initMyCloudDiskTab(18, 18, this, indicator, viewPager, Arrays.asList(tabTitles));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * This has no effect until initFragments has created the works fragment.
     */
    public void toAddSong() {
        // toAddSong does nothing until initFragments has created the works fragment.
        if (uploadFragment != null) {
            uploadFragment.selectWorkTab();
        }
    }


    @Override
    public void onLogicCallback(LogicResult result, int type) {

    }

    /**
     * EventBus calls this on the main thread for each JumpWorksEvent, including those posted by
     * onNewIntent.
     */
    public void onEventMainThread(JumpWorksEvent event) {
        // Events that arrive before initFragments has created the fragments are ignored.
        if (uploadFragment == null) return;

        // The outer page switches with animation first. Then work type 1 selects inner page 4,
        // type 2 page 5, type 3 page 6, type 4 page 9, type 5 page 8 and type 6 page 10; any other
        // type only switches the outer page.
        viewPager.setCurrentItem(1,true);
        indicator.a(1);
        indicator.b = 0;
        indicator.postInvalidate();

        switch (event.getWorkType()) {
            case 1:
                uploadFragment.selectPage(4,true);
                break;
            case 2:
                uploadFragment.selectPage(5,true);
                break;
            case 3:
                uploadFragment.selectPage(6,true);
                break;
            case 4:
                uploadFragment.selectPage(9,true);
                break;
            case 5:
                uploadFragment.selectPage(8,true);
                break;
            case 6:
                uploadFragment.selectPage(10,true);
                break;
        }
    }

}
