/*
 * Shows a user's medal levels: beginAction asks DokiMedalRequest for the medal data of userId, and
 * onLogicCallback receives a MedalLevelInfo under data flag 1 or an error message under flag 2.
 * The result is kept in levelInfo and its icon list in iconBeans. Each icon becomes one ViewPager
 * page, and selecting a page redraws the shared detail area (stars, level labels, progress bar,
 * perk icons) by comparing that page's level with the user's own level. The refresh button and the
 * first selection both move the pager to the user's current level, so both depend on levelInfo
 * having arrived.
 */
package com.dalvotix.client.doki.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.R;
import com.dalvotix.client.doki.DokiEventReport;
import com.dalvotix.client.doki.DokiStatLogger;
import com.dalvotix.client.doki.entity.MedalLevelInfo;
import com.dalvotix.client.doki.entity.MedalLevelInfo.IconBean;
import com.dalvotix.client.doki.logic.DokiMedalRequest;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.live_audio.widget.present.layout.DisplayUtil2;
import com.dalvotix.client.login.RegRuleActivity;
import com.dalvotix.client.model.User;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.StatusBarHelper;
import com.dalvotix.client.widget.MedalLevelBigView;

import java.util.ArrayList;
import java.util.List;

public class MedalLevelActivity extends SingBaseCompatActivity {
    /**
     * Intent extra keys read by readIntentData: a serialized User under the first, or a bare int
     * id under the second.
     */
    public static final String INTENT_DATA_MUSICIAN = "musician";
    public static final String INTENT_DATA_MUSICIAN_ID = "userId";
    private LinearLayout rootLayout;
    private TextView titleTextView;
    private LinearLayout viewPagerBox;
    private ViewPager levelPager;
    private ImageView lvlStepIcon1, lvlStepIcon2, lvlStepIcon3;
    private TextView currentLevelText;
    private TextView fanNameText;
    private TextView fanThronesText;
    private ProgressBar levelProgressBar;
    private ImageView fansMedalIcon, giveNoteIcon;
    private TextView giveNoteNumText;
    private TextView beginLevelText, endLevelText, nowExpText, lvlUpExpText;
    private TextView taskListText;
    private User user;
    private int userId;
    /**
     * Set by the flag-1 callback and null until then, which is why the refresh button checks it
     * before use.
     */
    private MedalLevelInfo levelInfo;
    /**
     * Icon entries in pager order: page i shows iconBeans.get(i), and entry i+1 supplies that
     * page's end label and progress maximum.
     */
    private List<IconBean> iconBeans;

    @Override
    protected void initClass() {

    }

    @Override
    protected BaseLogic creatLogic() {
        // beginAction casts logic to DokiMedalRequest, so this must keep returning that type.
        return loginOneKey();
    }

    protected DokiMedalRequest loginOneKey() {
        return new DokiMedalRequest(TAG, this);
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
    protected void readIntentData(Intent data) {
        // A full User extra takes priority and its id is used. The bare id is read only when no
        // User was passed, and an id of 0 closes the screen.
        user = (User) data.getSerializableExtra(INTENT_DATA_MUSICIAN);
        if (user != null) {
            userId = user.getId();
        } else {
            userId = data.getIntExtra(INTENT_DATA_MUSICIAN_ID, 0);
            if (userId == 0) {
                finish();
            }
        }
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_doki_medal_level;
    }

    @Override
    protected void findViews() {
        findLayerViews();
        goPhoneLogin();
    }

    /**
     * Binds each page view by id into the fields that initViews, addListeners and updateLevelViews
     * use without null checks.
     */
    private void goPhoneLogin() {
        rootLayout = findViewById(R.id.RelativeLayout1);
        viewPagerBox = findViewById(R.id.view_pager_box);
        levelPager = findViewById(R.id.vp_lvl_photo);
        lvlStepIcon1 = findViewById(R.id.lvl_step_1);
        lvlStepIcon2 = findViewById(R.id.lvl_step_2);
        lvlStepIcon3 = findViewById(R.id.lvl_step_3);
        currentLevelText = findViewById(R.id.current_lv);
        fanNameText = findViewById(R.id.fan_name);
        levelProgressBar = findViewById(R.id.pb_lvl_progress);
        beginLevelText = findViewById(R.id.begin_lvl);
        endLevelText = findViewById(R.id.endlvl);
        nowExpText = findViewById(R.id.now_exp);
        lvlUpExpText = findViewById(R.id.lvl_up_exp);
        titleTextView = findViewById(R.id.title1);
        fanThronesText = findViewById(R.id.fan_thrones);
        fansMedalIcon = findViewById(R.id.fans_medal_icon);
        giveNoteIcon = findViewById(R.id.give_note_icon);
        giveNoteNumText = findViewById(R.id.give_note_num);
        taskListText = findViewById(R.id.task_list);
    }

    @Override
    protected void initViews() {
        backButton.setVisibility(View.VISIBLE);
        titleView.setText("我的勋章等级");
        helpButton.setVisibility(View.VISIBLE);
        helpButton.setImageResource(R.drawable.icon_refresh);
        // A negative margin of half the screen width makes adjacent pages overlap the current one;
        // on a 1080 px wide screen the margin is -540 px, so neighbouring medals stay partly
        // visible.
        levelPager.setPageMargin(-DisplayUtil2.getScreenWidth(this) / 2);
        // Keeps three pages on each side of the current one instantiated.
        levelPager.setOffscreenPageLimit(3);
        StatusBarHelper.setTranslucentStatusBar(this.getApplicationContext(), getWindow(), findViewById(R.id.title), null);

        //设置图标
        Drawable iconHitList = SkinManager.getInstance().getDrawable(R.drawable.doki_task_guide);
        // Compound drawables are drawn at their bounds, so the 20 dp size is set explicitly before
        // the icon is attached to the right of the title.
        int iconSize = DisplayUtil.dip2px(this, 20);
        iconHitList.setBounds(0, 0, iconSize, iconSize);
        titleTextView.setCompoundDrawables(null, null, iconHitList, null);
    }

    @Override
    protected void addListeners() {
        titleTextView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                ActivityUtils.toCommonH5RuleActivity(MedalLevelActivity.this, "https://music.example/topic/detail/#/level", MedalLevelActivity.this);
            }
        });
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Levels are 1-based and pages 0-based, so level 3 selects page 2; before the data
                // arrives the click does nothing.
                if (levelInfo != null)
                    levelPager.setCurrentItem(levelInfo.getUser().getLevel() - 1);
            }
        });
        fansMedalIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens RegRuleActivity on the medal rules page, with userId formatted into the
                // uid placeholder, e.g. userId 42 fills it with 42.
                Intent intent = new Intent(MedalLevelActivity.this, RegRuleActivity.class);
                String urlFormat = "https://music.example/topic/badge/medal.html?uid=%s";
                intent.putExtra("DES_URL", String.format(urlFormat, userId));
                intent.putExtra("DES_TITLE", "粉丝勋章规则");
                MedalLevelActivity.this.startActivity(intent);
            }
        });
    }

    @Override
    protected void beginAction() {
        DokiStatLogger.reportExposure7509();
        // userId holds the User's id when one was passed, otherwise the id read from the intent.
        ((DokiMedalRequest) logic).loadMedal(userId);

        DokiEventReport.reportWholeMyFanMedal();
    }

    @Override
    public void onLogicCallback(LogicResult result, int dataFlag) {
        // Flag 1 carries the MedalLevelInfo; flag 2 carries only a message, shown as a toast.
        switch (dataFlag) {
            case 1:
                levelInfo = (MedalLevelInfo) result.getReturnObject();
                // Builds the pager first, so iconBeans is set before any page listener or
                // updateLevelViews call reads it.
                goPasswordLogin();
                // Only the first entry of getText() is shown.
                fanThronesText.setText(levelInfo.getText().get(0));
                {
                    // Joins the tasks as bullet lines, e.g. tasks "A" and "B" give the two lines
                    // "·  A" and "·  B".
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < levelInfo.getTask().size(); i++) {
                        sb.append("·  ");
                        sb.append(levelInfo.getTask().get(i));
                        sb.append("\n");
                    }
                    // Drops the newline after the last task; an empty task list leaves the builder
                    // empty and skips this.
                    if (sb.length() > 0)
                        sb.delete(sb.length() - 1, sb.length());
                    taskListText.setText(sb.toString());
                }
                break;
            case 2:
                showToast(result.getMessage());
                break;
        }
    }

    /**
     * Inflates one page_level_icon view per icon entry, each showing that level's big medal image,
     * then installs the pages in a new MedalPagerAdapter.
     */
    private void goPasswordLogin() {
        iconBeans = levelInfo.getIcon();
        List<View> pages = new ArrayList<>();
        for (int i = 0; i < iconBeans.size(); i++) {
            IconBean iconBean = iconBeans.get(i);
            View page = getLayoutInflater().inflate(R.layout.page_level_icon, null);
            MedalLevelBigView photo = page.findViewById(R.id.photo);
            photo.setMedal(iconBean.getLevel(), iconBean.getLevelImg());
            pages.add(page);
        }

        MedalPagerAdapter adapter = new MedalPagerAdapter(pages);
        levelPager.setAdapter(adapter);
        // Each page selection redraws the detail area; the last page has no next entry and passes
        // null, which updateLevelViews shows as MAX.
        levelPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateLevelViews(iconBeans.get(position), position == iconBeans.size() - 1 ? null : iconBeans.get(position + 1));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // For level 1 or below the first page is already current, so the detail area is filled
        // directly from the first two entries; otherwise moving to page level-1 lets the listener
        // fill it, e.g. level 4 selects page 3.
        if (levelInfo.getUser().getLevel() - 1 <= 0) {
            updateLevelViews(iconBeans.get(0), iconBeans.get(1));
        } else {
            levelPager.setCurrentItem(levelInfo.getUser().getLevel() - 1);
        }
    }

    /**
     * Serves the prebuilt page views by position; instantiateItem attaches the stored view and
     * returns the view itself as the key, which isViewFromObject matches by identity.
     */
    public class MedalPagerAdapter extends PagerAdapter {

        private List<View> items;

        public MedalPagerAdapter(List<View> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View item = items.get(position);
            container.addView(item);
            return item;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detaches the view but keeps it in items, so the same view is reattached when the
            // page comes back.
            container.removeView(items.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Fills the shared detail area for the level on the current page; nextIconBean is null only
     * for the last page, and then the end label reads MAX and the current entry's getLast()
     * becomes the bar's maximum.
     */
    private void updateLevelViews(IconBean currentIconBean, IconBean nextIconBean) {
        int stars = currentIconBean.getStar();
        // Star counts 2 and 3 fill that many step icons; any other value fills only the first.
        switch (stars) {
            case 2:
                lvlStepIcon1.setImageResource(R.drawable.hit_hartok_icon);
                lvlStepIcon2.setImageResource(R.drawable.hit_hartok_icon);
                lvlStepIcon3.setImageResource(R.drawable.hit_hartno_icon);
                break;
            case 3:
                lvlStepIcon1.setImageResource(R.drawable.hit_hartok_icon);
                lvlStepIcon2.setImageResource(R.drawable.hit_hartok_icon);
                lvlStepIcon3.setImageResource(R.drawable.hit_hartok_icon);
                break;
            default:
                lvlStepIcon1.setImageResource(R.drawable.hit_hartok_icon);
                lvlStepIcon2.setImageResource(R.drawable.hit_hartno_icon);
                lvlStepIcon3.setImageResource(R.drawable.hit_hartno_icon);
                break;
        }
        currentLevelText.setText("LV" + currentIconBean.getLevel());
        fanNameText.setText(currentIconBean.getNN() + currentIconBean.getLevelName());
        beginLevelText.setText("LV" + currentIconBean.getLevel());
        endLevelText.setText(nextIconBean == null ? "MAX" : "LV" + nextIconBean.getLevel());
        // The bar runs from 0 to the next level's getLast(), e.g. a next getLast() of 500 gives a
        // 0..500 bar.
        levelProgressBar.setMax(nextIconBean == null ? currentIconBean.getLast() : nextIconBean.getLast());
        lvlUpExpText.setText("/" + (nextIconBean == null ? "MAX" : nextIconBean.getLast()));
        // Three cases: a level below the user's own, or every page once the user's level equals
        // the number of entries, shows a full bar with green labels; a level above shows an empty
        // bar and grey perk icons; the user's own level shows partial progress.
        if ((currentIconBean.getLevel() < levelInfo.getUser().getLevel()) || levelInfo.getUser().getLevel() == iconBeans.size()) {
            endLevelText.setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorTextGreen, null));
            levelProgressBar.setProgress(nextIconBean == null ? currentIconBean.getLast() : nextIconBean.getLast());
            // String.valueOf gets either the text MAX or the next level's getLast().
            nowExpText.setText(String.valueOf(nextIconBean == null ? "MAX" : nextIconBean.getLast()));
            lvlUpExpText.setTextColor(ResourcesCompat.getColor(getResources(), R.color.colorTextGreen, null));
            fansMedalIcon.setBackgroundColor(Color.parseColor("#ffe0e0"));
            giveNoteIcon.setBackgroundColor(Color.parseColor("#ffe0e0"));
            fansMedalIcon.setImageResource(R.drawable.hitlist_medal_fan);
            giveNoteIcon.setImageResource(R.drawable.hitlist_medal_music);
        } else if (currentIconBean.getLevel() > levelInfo.getUser().getLevel()) {
            endLevelText.setTextColor(ResourcesCompat.getColor(getResources(), R.color.b_color_t4, null));
            levelProgressBar.setProgress(0);
            nowExpText.setText(String.valueOf(0));
            lvlUpExpText.setTextColor(ResourcesCompat.getColor(getResources(), R.color.b_color_t4, null));
            fansMedalIcon.setBackgroundColor(Color.TRANSPARENT);
            giveNoteIcon.setBackgroundColor(Color.TRANSPARENT);
            fansMedalIcon.setImageResource(R.drawable.hitlist_medal_grayfan);
            giveNoteIcon.setImageResource(R.drawable.hitlist_medal_graymusic);
        } else {
            endLevelText.setTextColor(ResourcesCompat.getColor(getResources(), R.color.b_color_t4, null));
            lvlUpExpText.setTextColor(ResourcesCompat.getColor(getResources(), R.color.b_color_t4, null));
            // Progress is the user's getQ_num() minus this level's getLevelNumber(), e.g. 350 and
            // 200 put the bar and the text at 150.
            levelProgressBar.setProgress(levelInfo.getUser().getQ_num() - currentIconBean.getLevelNumber());
            nowExpText.setText(String.valueOf(levelInfo.getUser().getQ_num() - currentIconBean.getLevelNumber()));
            fansMedalIcon.setBackgroundColor(Color.parseColor("#ffe0e0"));
            giveNoteIcon.setBackgroundColor(Color.parseColor("#ffe0e0"));
            fansMedalIcon.setImageResource(R.drawable.hitlist_medal_fan);
            giveNoteIcon.setImageResource(R.drawable.hitlist_medal_music);
        }
        titleTextView.setText("LV" + currentIconBean.getLevel() + "特权");
        giveNoteNumText.setText(String.valueOf(currentIconBean.getSend()));
    }


}
