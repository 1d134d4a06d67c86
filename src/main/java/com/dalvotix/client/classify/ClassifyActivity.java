/*
 * Shows one music category, passed in the intent under "classify", with a tab for each content
 * kind the category flags as present: hot songs, editor picks, hot song lists and musicians.
 * findContentViews builds the tab titles and initViews builds the fragments from the same four
 * flags in the same order, so index i in the indicator, the pager and the page-change listener all
 * refer to the same page. A per-user file holds the one subscribed category. savedType mirrors
 * that file, and isBooked compares it with the current category to choose the button icon. The
 * top-right button opens the category ranking page, and the player button opens the player screen.
 */
package com.dalvotix.client.classify;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.zaltatro.common.player.PlayerController;
import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.TemplateListLoader;
import com.dalvotix.client.UmengEventReporter;
import com.dalvotix.client.classify.model.Type;
import com.dalvotix.client.fragment.FragmentListAdapter;
import com.dalvotix.client.leaders.LeaderManager;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.JavaObjectFileUtil;
import com.dalvotix.client.util.magicIndicator.MagicIndicatorHelper;
import com.dalvotix.client.widget.HomePlayView;
import com.dalvotix.client.widget.TipsDialog;

import java.io.Serializable;
import java.util.ArrayList;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class ClassifyActivity extends SingBaseCompatActivity {
    private LinearLayout mainContent;
    private ArrayList<String> tabTitles;
    private MagicIndicator tabIndicator;
    private ViewPager viewPager;
    private FragmentListAdapter fragmentPagerAdapter;
    private ArrayList<Fragment> fragments;
    private Type classifyType;
    private ImageView closeButton;

    private HomePlayView playView;

    /**
     * Typed to a single Type, which matches the one-subscription rule stated in bookDialog's text.
     */
    private JavaObjectFileUtil<Type> typeFileStore;

    private Type savedType;//保存起来的数据

    private TipsDialog bookDialog, changeDialog;

    @Override
    protected BaseLogic creatLogic() {
        return loginOneKey();
    }

    @Override
    protected void readIntentData(Intent intent) {
        readPlayIntentData();
        Serializable serializable = intent.getSerializableExtra("classify");
        // Without the extra the activity finishes and classifyType stays null; findContentViews,
        // initViews and addListeners each check for that before using it.
        if (serializable == null) {
            showToast("未获得分类");
            finish();
            return;
        }
        classifyType = (Type) serializable;
        if (classifyType == null) {
            showToast("数据有误!");
            finish();
        }
    }

    @Override
    protected void initClass() {
        // Appending the user id gives each account its own stored subscription, which is read once
        // here into savedType.
        typeFileStore = new JavaObjectFileUtil<>(this, "subscript_classify_type" + UserApi.getUserId());
        savedType = typeFileStore.getObject();
        // The category is logged here, and again each time the ranking page is opened.
        MyApplication.getInstance().addClassifyLog(classifyType);
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_classify;
    }

    /**
     * Returns null, so creatLogic leaves this activity without a logic object, and onLogicCallback
     * is empty.
     */
    protected TemplateListLoader loginOneKey() {
        return null;
    }

    @Override
    protected void findViews() {
        findLayerViews();
        closeButton = (ImageView) findViewById(R.id.client_close_button);
        findContentViews();
    }

    private void findContentViews() {
        mainContent = (LinearLayout) findViewById(R.id.main_content);
        playView = (HomePlayView) findViewById(R.id.homePlayView);
        tabIndicator = (MagicIndicator) findViewById(R.id.rg_title_common);
        tabTitles = new ArrayList<>();
        // When no category was read, the titles stay empty and the pager lookup below is skipped,
        // so viewPager stays null.
        if (classifyType == null) {
            return;
        }
        // A flag equal to 1 adds a tab. This order must match the fragment order in initViews.
        if (classifyType.getHot_song_exist() == 1) {
            tabTitles.add("热门歌曲");
        }
        if (classifyType.getNew_song_exist() == 1) {// 新歌
            tabTitles.add("小编精选");
        }
        if (classifyType.getSonglist_exist() == 1) {// 歌单
            tabTitles.add("热门歌单");
        }
        if (classifyType.getMusican_exist() == 1) {// 音乐人
            tabTitles.add("音乐人");
        }
        viewPager = (ViewPager) findViewById(R.id.vp_classify);
    }

    private void updateBookIcon() {
        // Replaces the rank icon set in initViews with the subscribed or not-subscribed icon; it
        // is called after the change dialog saves.
        if (isBooked()) {
            closeButton.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.book_already_icon));
        } else {
            closeButton.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.book_icon));
        }
    }

    private boolean isBooked() {
        //本地没有存储，就不可能被预定
        if (savedType == null)
            return false;
        // Relies on Type.equals to decide whether the stored category is the one on screen.
        return savedType.equals(classifyType);
    }

    @Override
    protected void initViews() {
        if (classifyType == null) {
            return;
        }
        UmengEventReporter.reportSort(classifyType.getStyle());
        backButton.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(classifyType.getStyle_name());

         closeButton.setVisibility(View.VISIBLE);
        closeButton.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.rank_icon));
        fragments = new ArrayList<>();
        ClassifyHotSongFragment hotSongFragment;
        ClassifySifySongFragment newSongFragment;
        ClassifySongListFragment songListFragment;
        ClassifyMusicianFragment musicianFragment;
        // Built under the same flags and in the same order as tabTitles, so pager position i
        // matches title i.
        if (classifyType.getHot_song_exist() == 1) {
            hotSongFragment = ClassifyHotSongFragment.newInstance(classifyType);
            fragments.add(hotSongFragment);
        }
        if (classifyType.getNew_song_exist() == 1) {// 新歌
            newSongFragment = ClassifySifySongFragment.newInstance(classifyType);
            fragments.add(newSongFragment);
        }
        if (classifyType.getSonglist_exist() == 1) {// 歌单
            songListFragment = ClassifySongListFragment.newInstance(classifyType);
            fragments.add(songListFragment);
        }
        if (classifyType.getMusican_exist() == 1) {// 音乐人
            musicianFragment = ClassifyMusicianFragment.newInstance(classifyType);
            fragments.add(musicianFragment);
        }
        fragmentPagerAdapter = new FragmentListAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(fragmentPagerAdapter);
        // There are at most four tabs, so a limit of 4 keeps every page within range of any other
        // (from page 0, pages 1 to 3 are all within four). The pager therefore keeps all tab pages
        // alive while swiping.
        viewPager.setOffscreenPageLimit(4);

        bookDialog = new TipsDialog(this);
        bookDialog.setTitleText("您已成功订阅" + classifyType.getStyle_name() + "专区内容，最新最热的" + classifyType.getStyle_name() + "歌曲将会在首页为您呈现。\n(仅可同时订阅一个专区哦！)")
                .hideButtons(true)
                .setTitleGravity(Gravity.LEFT)
                .hideMessage()
                .setExitText("我知道了");

        changeDialog = new TipsDialog(this);
        changeDialog.setCancelText("再考虑下")
                .setExitText("替换订阅")
                .setConfirmListener(new TipsDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // Saves to the file first, then updates savedType in memory so isBooked
                        // sees the new subscription without rereading the file, then redraws the
                        // icon.
                        typeFileStore.saveObject(classifyType);
                        savedType = classifyType;
                        updateBookIcon();
                    }
                })
                .setTitleGravity(Gravity.LEFT)
                .hideMessage();

        // The indicator is bound to the pager, and its labels come from tabTitles.
        MagicIndicatorHelper.init(24, 14, this, tabIndicator, viewPager, tabTitles);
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
        if (classifyType == null) {
            return;
        }
        closeButton.setOnClickListener(new View.OnClickListener() {//分类排行榜
            @Override
            public void onClick(View view) {
                // Passes the category under the same "classify" key that this activity reads, then
                // logs it again.
                Intent intent = new Intent(ClassifyActivity.this,TypeRankActivity.class);
                intent.putExtra("classify",classifyType);
                startActivity(intent);
                MyApplication.getInstance().addClassifyLog(classifyType);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {//用于退出
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Looks up the title by pager position, which depends on tabTitles and fragments
                // lining up.
                ClassifyStatistics.tabClick(classifyType.getStyle(),tabTitles.get(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }
        });

        findViewById(R.id.player).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.toPlayerActivity((Activity) ClassifyActivity.this);
            }
        });
    }


    @Override
    public void onLogicCallback(LogicResult returnResult, int type) {

    }


    @Override
    protected void beginAction() {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the playing animation while the activity is in the background;
        // showPlayingAnimation and onResume turn it back on.
        if (playView != null)
            playView.setShowanimation(false);
    }

    @Override
    public void showPlayingAnimation(boolean isShow) {
        super.showPlayingAnimation(isShow);
        if (playView != null) {
            // Animates only when the activity is resumed and the caller asks to show it, so a call
            // made while paused does not start the animation.
            playView.setShowanimation(resumed && isShow);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the animation when PlayerController reports state 5, undoing the stop made in
        // onPause.
        if (PlayerController.getPlayerState() == 5) {
            if (playView != null) {
                playView.setShowanimation(true);
            }
        }
        // getNeedShowId for NAME_CLASSIFY is read twice. The nested checks pass only when it
        // equals 1, and then ismResumed is posted on closeButton to run 4000 ms later.
        if (LeaderManager.getInstance().getNeedShowId("NAME_CLASSIFY") != -1) {
            if (LeaderManager.getInstance().getNeedShowId("NAME_CLASSIFY") == 1) {
                if (closeButton != null) {
                    closeButton.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ismResumed();
                        }
                    }, 4000);
                }
            }
        }
    }


    public static void initPopWindowDismiss(final ClassifySortPopup popupWindow,
                                            final TextView textView) {
        // On dismiss the filter label gets its down-arrow icon back. setCompoundDrawables uses the
        // drawable's own bounds, so they are first set to its minimum width and height.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Drawable drawable = SkinManager.getInstance().getDrawable(R.drawable.icon_filter_down);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                textView.setCompoundDrawables(null, null, drawable, null);
            }
        });
    }

    public static void initTvSortUp(TextView textView) {
    }

}
