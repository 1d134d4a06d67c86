/*
 * Builds and attaches MagicIndicator tab strips for a ViewPager, one static method per preset
 * look. Every builder follows the same path. It derives a minimum title scale from the two text
 * sizes, creates a navigator and sets its padding and margins, and installs an anonymous
 * CommonNavigatorAdapter. It then hands the navigator to the MagicIndicator and binds the
 * indicator to the pager. Each adapter keeps a reference to the caller's title list rather than a
 * copy, so getCount and getTitleView read the list as it is whenever the navigator asks for
 * titles. A tap on a title moves the pager only while magicIndicator.b equals
 * ViewPager.SCROLL_STATE_IDLE; otherwise the tap is logged and dropped.
 */
package com.dalvotix.client.util.magicIndicator;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.live.util.NumberFormatUtil;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.ToolUtils;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.a_2;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.b_2;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.c_2;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

/**
 * Magic_indicator的辅助类
 */

public class MagicIndicatorHelper {

    /**
     * Shortest form, with no title click callback. It passes null on to the overload below, and
     * baseInit checks for null before calling the callback.
     */
    public static void init(final int selectedTabSize, final int tabSize, Activity activity, final MagicIndicator magicIndicator, final ViewPager viewPager, final List<String> mDataList){
        init(selectedTabSize, tabSize, activity, magicIndicator, viewPager, mDataList, null);
    }
    /**
     * Fixes the bottom padding and both text margins at 10, so a call with sizes 18 and 14 behaves
     * exactly like baseInit(18, 14, 10, 10, 10, ...).
     */
    public static void init(final int selectedTabSize, final int tabSize, Activity activity, final MagicIndicator magicIndicator, final ViewPager viewPager, final List<String> mDataList, final TitleOnClickListener titleOnClickListener){
        baseInit(selectedTabSize, tabSize, 10, 10, 10, activity, magicIndicator, viewPager, mDataList, titleOnClickListener);
    }

    /**
     * @param selectedTabSize   选中的大小
     * @param marginLeft        起点位置距离左边的距离 dp单位,
     */
    public static void init(final int selectedTabSize, final int marginLeft, final int marginRight,  Activity activity, final MagicIndicator magicIndicator, final ViewPager viewPager, final List<String> mDataList){
        // Passes selectedTabSize as tabSize too, so divideScaled receives the same value twice.
        // The two margin arguments replace the default 10, and the bottom padding stays at 10.
        baseInit(selectedTabSize, selectedTabSize, 10, marginLeft, marginRight, activity, magicIndicator, viewPager, mDataList, null);
    }

    /**
     * Core builder behind the three init overloads. bottom is converted from dp to pixels for the
     * navigator. marginLeft and marginRight reach the navigator as given, but reach each title
     * only after dip2px, so the same number is used in two units. titleOnClickListener may be
     * null.
     */
    public static void baseInit(final int selectedTabSize, final int tabSize, final int bottom, final int marginLeft, final int marginRight, Activity activity, final MagicIndicator magicIndicator, final ViewPager mViewPager, final List<String> mDataList, final TitleOnClickListener titleOnClickListener){

        // Computed once per call and captured by every title the adapter creates, so all titles of
        // this strip share one minimum scale.
        final float mMinScale = (float) NumberFormatUtil.divideScaled(tabSize, selectedTabSize, 2);;
        a_2 commonNavigator = new a_2(activity);
        // UIUtil.dip2px scales dp by the screen density; for example, a bottom of 10 at density
        // 2.0 gives 20 px. The fixed 2 dp bottom margin on the next line is converted the same
        // way.
        commonNavigator.setBottomPadding(UIUtil.dip2px(activity, bottom));
        commonNavigator.setBottomMargin(UIUtil.dip2px(activity, 2));
        commonNavigator.setSkimOver(false);
        // The navigator's text margins get the caller's numbers unconverted, unlike the per-title
        // margins set further down.
        commonNavigator.setTextMarginLeft(marginLeft);
        commonNavigator.setTextMarginRight(marginRight);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // A null list yields 0, so no titles are requested. getTitleView has no null check
                // of its own and relies on only being asked for indexes below this count.
                return mDataList == null ? 0 : mDataList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                // Each title is an anonymous ScaleTransitionPagerTitleView whose onUpdateSkin
                // re-reads both colors from SkinManager, so a skin change recolors titles that
                // already exist. The same two colors are also set once below, so the first draw
                // has them before any skin update.
                SimplePagerTitleView simplePagerTitleView = new ScaleTransitionPagerTitleView(context) {
                    @Override
                    public void onUpdateSkin() {
                        // super.onUpdateSkin runs first, so these two color assignments are
                        // applied after whatever the parent does on a skin change.
                        super.onUpdateSkin();
                        setNormalColor(SkinManager.getInstance().getInteger(R.color.b_color_c39));
                        setSelectedColor(SkinManager.getInstance().getInteger(R.color.b_color_t1));
                    }
                };
                simplePagerTitleView.setMinScale(mMinScale);
                // index comes from the adapter, so the list must still hold at least getCount
                // entries when titles are built; a list shortened in between would throw here.
                simplePagerTitleView.setText(mDataList.get(index));
                // Only the selected size is stored on the view; the normal size reaches the title
                // only through mMinScale.
                simplePagerTitleView.setSourceSize(selectedTabSize);
                // Turning off font padding removes the extra space TextView adds above and below
                // the glyphs by default.
                simplePagerTitleView.setIncludeFontPadding(false);
                simplePagerTitleView.setNormalColor(SkinManager.getInstance().getInteger(R.color.b_color_c39));
                simplePagerTitleView.setSelectedColor(SkinManager.getInstance().getInteger(R.color.b_color_t1));
                // Fake bold is set on the paint itself, the same paint the measureText call below
                // uses.
                simplePagerTitleView.getPaint().setFakeBoldText(true);
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Taps are honored only when magicIndicator.b equals SCROLL_STATE_IDLE. In
                        // any other state neither the callback nor setCurrentItem runs, and only a
                        // debug log line is written.
                        if (magicIndicator.b == ViewPager.SCROLL_STATE_IDLE){
                            if (titleOnClickListener!=null){
                                // The callback runs before setCurrentItem, so while it runs the
                                // pager still reports the page that was showing before the tap.
                                titleOnClickListener.onClick(index);
                            }
                            // After this call the indicator follows the page change through the
                            // pager callbacks that are bound at the end of the method.
                            mViewPager.setCurrentItem(index);
                        }else {
                            // The log message reads as 'scrolling, not clickable'; nothing else
                            // happens for the tap.
                            KGLog.d("MagicIndicator", "滑动中。。。不可点击");
                        }
                    }
                });
                // Turns on the new-margin mode that the stored width and pixel margins on the
                // following lines belong to.
                simplePagerTitleView.setUsedNewMargin(true);
                // Measured from the view's own paint after setText, so the width is that of this
                // title's string in pixels.
                float oWidth = simplePagerTitleView.getPaint().measureText(simplePagerTitleView.getText().toString());
                simplePagerTitleView.setoWidth(oWidth);
                // Unlike setTextMarginLeft above, these margins are converted first; for example,
                // a marginLeft of 10 at density 3.0 becomes 30 px here.
                simplePagerTitleView.setmLeft(UIUtil.dip2px(activity, marginLeft));
                simplePagerTitleView.setmRight(UIUtil.dip2px(activity, marginRight));
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // Uses the shared default indicator from getSingIndicator.
                return getSingIndicator(context);
            }
        });
        // setNavigator comes before bind, so the pager events forwarded by ViewPagerHelper reach a
        // navigator that already holds this adapter.
        magicIndicator.setNavigator(commonNavigator);
        // ViewPagerHelper.bind adds a page change listener to the pager that passes scroll,
        // selection and state changes on to the MagicIndicator. Each call adds another listener,
        // so building twice on one pager registers two.
        ViewPagerHelper.bind(magicIndicator, mViewPager);

    }

    /**
     * @param selectedTabSize       选中的大小
     * @param tabSize               正常时的大小
     * @param bottom                下距离
     * @param bold                  是否加粗
     * @param simplePagerTitleViews 外界需要得到SimplePagerTitleView
     */
    public static void baseInitRed(final int selectedTabSize, final int tabSize, final int bottom, final int marginLeft, final int marginRight, Activity activity, final MagicIndicator magicIndicator, final ViewPager mViewPager, final List<String> mDataList, final TitleOnClickListener titleOnClickListener, final boolean bold, final int indicatorHeight, final ArrayList<SimplePagerTitleView> simplePagerTitleViews) {

        // Variant of baseInit that lets the caller choose fake bold and the indicator height,
        // collects every created title into simplePagerTitleViews, and hands bottom to the
        // navigator without dp conversion.
        final float mMinScale = (float) NumberFormatUtil.divideScaled(tabSize, selectedTabSize, 2);;
        a_2 commonNavigator = new a_2(activity);
        // bottom is passed as is, whereas baseInit converts it with dip2px, so a value of 10 here
        // is not the same padding as 10 there. No bottom margin is set in this variant.
        commonNavigator.setBottomPadding(bottom);
        commonNavigator.setSkimOver(false);
        commonNavigator.setTextMarginLeft(marginLeft);
        commonNavigator.setTextMarginRight(marginRight);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return mDataList == null ? 0 : mDataList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new ScaleTransitionPagerTitleView(context) {
                    @Override
                    public void onUpdateSkin() {
                        super.onUpdateSkin();
                        setNormalColor(SkinManager.getInstance().getInteger(R.color.b_color_c39));
                        setSelectedColor(SkinManager.getInstance().getInteger(R.color.b_color_t1));
                    }
                };
                // Titles here get no new-margin settings and no measured width, unlike baseInit.
                simplePagerTitleView.setMinScale(mMinScale);
                simplePagerTitleView.setText(mDataList.get(index));
                simplePagerTitleView.setSourceSize(selectedTabSize);
                simplePagerTitleView.setIncludeFontPadding(false);
                simplePagerTitleView.setNormalColor(SkinManager.getInstance().getInteger(R.color.b_color_c39));
                simplePagerTitleView.setSelectedColor(SkinManager.getInstance().getInteger(R.color.b_color_t1));
                // bold comes from the caller; the other builders that set this flag hard-code it.
                simplePagerTitleView.getPaint().setFakeBoldText(bold);
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (magicIndicator.b == ViewPager.SCROLL_STATE_IDLE){
                            if (titleOnClickListener!=null){
                                titleOnClickListener.onClick(index);
                            }
                            mViewPager.setCurrentItem(index);
                        }else {
                            KGLog.d("MagicIndicator", "滑动中。。。不可点击");
                        }
                    }
                });
                // Titles are appended in the order the navigator requests them, and a null list
                // skips collection. Nothing here clears the list, so building again into the same
                // list appends a second set after the first.
                if(simplePagerTitleViews!=null){
                    simplePagerTitleViews.add(simplePagerTitleView);
                }
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // The indicator color is read from SkinManager once, when the indicator is made,
                // and indicatorHeight is forwarded unchanged.
                SingLinePagerIndicator singLinePagerIndicator = new SingLinePagerIndicator(context,SkinManager.getInstance().getInteger(R.color.b_color_c38),indicatorHeight);
                return singLinePagerIndicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(magicIndicator, mViewPager);

    }


    /**
     *
     * @param selectedTabSize           选中的大小
     * @param tabSize                   正常时的大小
     */

    public static void baseInit(final int selectedTabSize, final int tabSize, Activity activity, final MagicIndicator magicIndicator, final ViewPager mViewPager, final List<String> mDataList, final int selectedTabColor,  final int normalTabColor){

        // Overload that takes the two title colors as arguments. Both are passed to
        // SkinManager.getInteger in the same way the R.color ids are elsewhere, at creation and
        // again in onUpdateSkin. Paddings and margins are fixed at the baseInit defaults of 10 and
        // 2 dp, and no click callback is offered.
        final float mMinScale = (float) NumberFormatUtil.divideScaled(tabSize, selectedTabSize, 2);
        a_2 commonNavigator = new a_2(activity);
        // 10 dp and 2 dp are converted exactly as baseInit converts its defaults.
        commonNavigator.setBottomPadding(UIUtil.dip2px(activity, 10));
        commonNavigator.setBottomMargin(UIUtil.dip2px(activity, 2));
        commonNavigator.setSkimOver(false);
        // The navigator gets the plain number 10, while each title below gets 10 dp in pixels, the
        // same split as in baseInit.
        commonNavigator.setTextMarginLeft(10);
        commonNavigator.setTextMarginRight(10);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return mDataList == null ? 0 : mDataList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new ScaleTransitionPagerTitleView(context) {
                    @Override
                    public void onUpdateSkin() {
                        super.onUpdateSkin();
                        // Re-resolved on every skin update, so the caller's ids are looked up
                        // again each time rather than cached as colors.
                        setNormalColor(SkinManager.getInstance().getInteger(normalTabColor));
                        setSelectedColor(SkinManager.getInstance().getInteger(selectedTabColor));
                    }
                };
                simplePagerTitleView.setMinScale(mMinScale);
                simplePagerTitleView.setText(mDataList.get(index));
                simplePagerTitleView.setSourceSize(selectedTabSize);
                simplePagerTitleView.setIncludeFontPadding(false);
                simplePagerTitleView.setNormalColor(SkinManager.getInstance().getInteger(normalTabColor));
                simplePagerTitleView.setSelectedColor(SkinManager.getInstance().getInteger(selectedTabColor));
                simplePagerTitleView.getPaint().setFakeBoldText(true);
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (magicIndicator.b == ViewPager.SCROLL_STATE_IDLE){
                            // With no callback parameter, an idle tap only moves the pager.
                            mViewPager.setCurrentItem(index);
                        }else {
                            KGLog.d("MagicIndicator", "滑动中。。。不可点击");
                        }
                    }
                });
                simplePagerTitleView.setUsedNewMargin(true);
                // Width of the title text from its own paint, set after setText and fake bold, as
                // in baseInit.
                float oWidth = simplePagerTitleView.getPaint().measureText(simplePagerTitleView.getText().toString());
                simplePagerTitleView.setoWidth(oWidth);
                simplePagerTitleView.setmLeft(UIUtil.dip2px(activity, 10));
                simplePagerTitleView.setmRight(UIUtil.dip2px(activity, 10));
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // Uses the shared default indicator from getSingIndicator.
                return getSingIndicator(context);
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(magicIndicator, mViewPager);

    }

  /**
   *
   * @param selectedTabSize           选中的大小
   * @param tabSize                   正常时的大小
   */

    public static void initFootPrintTab(final int selectedTabSize, final int tabSize, final int bottom, final int marginLeft, final int marginRight, Activity activity, final MagicIndicator magicIndicator, final ViewPager mViewPager, final List<String> mDataList, final TitleOnClickListener titleOnClickListener){
        // Same shape as baseInitRed, with bottom passed unconverted, normal color b_color_t2
        // instead of b_color_c39, and an icon added to the left of the title at index 2.
        final float mMinScale = (float) NumberFormatUtil.divideScaled(tabSize, selectedTabSize, 2);
        a_2 commonNavigator = new a_2(activity);
        // Unconverted, like baseInitRed, unlike baseInit.
        commonNavigator.setBottomPadding(bottom);
        commonNavigator.setSkimOver(false);
        commonNavigator.setTextMarginLeft(marginLeft);
        commonNavigator.setTextMarginRight(marginRight);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return mDataList == null ? 0 : mDataList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new ScaleTransitionPagerTitleView(context) {
                    @Override
                    public void onUpdateSkin() {
                        super.onUpdateSkin();
                        setNormalColor(SkinManager.getInstance().getInteger(R.color.b_color_t2));
                        setSelectedColor(SkinManager.getInstance().getInteger(R.color.b_color_t1));
                    }
                };
                simplePagerTitleView.setMinScale(mMinScale);
                simplePagerTitleView.setText(mDataList.get(index));
                simplePagerTitleView.setSourceSize(selectedTabSize);
                // Only the third title, index 2, gets the icon; with fewer than three titles none
                // is shown.
                if (index == 2){
                    Drawable drawable = ResourcesCompat.getDrawable(activity.getResources(), R.drawable.zujixuanzhong_icon, null);

                    // setCompoundDrawables draws with the drawable's current bounds, so they are
                    // set to the intrinsic size first. Without this, the bounds would stay at
                    // their default of zero size.
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    // The icon goes in the left slot; the top, right and bottom slots stay empty.
                    simplePagerTitleView.setCompoundDrawables(drawable,null,null,null);
                }
                simplePagerTitleView.setIncludeFontPadding(false);
                simplePagerTitleView.setNormalColor(SkinManager.getInstance().getInteger(R.color.b_color_t2));
                simplePagerTitleView.setSelectedColor(SkinManager.getInstance().getInteger(R.color.b_color_t1));
                simplePagerTitleView.getPaint().setFakeBoldText(true);
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (magicIndicator.b == ViewPager.SCROLL_STATE_IDLE){
                            if (titleOnClickListener!=null){
                                titleOnClickListener.onClick(index);
                            }
                            // Moves the pager only after the optional callback, as in the other
                            // builders.
                            mViewPager.setCurrentItem(index);
                        }else {
                            KGLog.d("MagicIndicator", "滑动中。。。不可点击");

                        }
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // Uses the shared default indicator from getSingIndicator.
                return getSingIndicator(context);
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(magicIndicator, mViewPager);

    }

    /**
     *
     * @param selectedTabSize           选中的大小
     * @param tabSize                   正常时的大小
     * @param mDataList                  标题
     */

    public static void initWhitSearch(final int selectedTabSize, final int tabSize, Activity activity, final MagicIndicator magicIndicator, final ViewPager mViewPager, final List<String> mDataList, final TitleOnClickListener titleOnClickListener) {

        // Builds titles from the inflated base_pager_title_search layout instead of a
        // ScaleTransitionPagerTitleView. It uses the c_2 navigator with setMarginLeft(false) and
        // text margins of 15.
        final float mMinScale = (float) NumberFormatUtil.divideScaled(tabSize, selectedTabSize, 2);
        final c_2 commonNavigator = new c_2(activity);
        commonNavigator.setMarginLeft(false);
        // The fractional dp values 7.7 and 1.8 go through DisplayUtil.dip2px. The margin on the
        // next line is converted with the application context rather than the activity.
        commonNavigator.setBottomPadding(DisplayUtil.dip2px(activity, (float) 7.7));
        commonNavigator.setBottomMargin(DisplayUtil.dip2px(MyApplication.getContext(), (float) 1.8));
        commonNavigator.setSkimOver(false);
        // 15 is passed to the navigator unconverted.
        commonNavigator.setTextMarginLeft(15);
        commonNavigator.setTextMarginRight(15);

        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Null list gives zero titles, as in every builder here.
                return mDataList == null ? 0 : mDataList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                // CommonPagerTitleView wraps the layout. inflate is called with attachToRoot
                // false, so pagerTitle only supplies layout parameters, and the layout is attached
                // by setContentView below.
                CommonPagerTitleView pagerTitle = new CommonPagerTitleView(context);
                View myPagerTitleView = LayoutInflater.from(context).inflate(R.layout.base_pager_title_search, pagerTitle, false);
                TextView titleText = (TextView) myPagerTitleView.findViewById(R.id.title_text);

                titleText.setText(mDataList.get(index));
                titleText.getPaint().setFakeBoldText(true);
                // TextView.setTextSize(float) takes sp, so every title starts at the selected
                // size. mMinScale goes to the change listener below rather than to the text view.
                titleText.setTextSize(selectedTabSize);

                pagerTitle.setContentView(myPagerTitleView);
                // The second argument is null here, where initMyWorTab passes its tips image in
                // the same position.
                pagerTitle.setOnPagerTitleChangeListener(new WorkPagerTitleChangelistener(titleText, null, mMinScale));
                // The click handler sits on the wrapper, so a tap anywhere in the inflated layout
                // counts.
                pagerTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (magicIndicator.b == ViewPager.SCROLL_STATE_IDLE){
                            if(titleOnClickListener!=null){
                                titleOnClickListener.onClick(index);
                            }
                            mViewPager.setCurrentItem(index);
                        }else {
                            KGLog.d("MagicIndicator", "滑动中。。。不可点击");
                        }
                    }
                });
                return pagerTitle;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // Uses the shared default indicator from getSingIndicator.
                return getSingIndicator(context);
            }


        });
        magicIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(magicIndicator, mViewPager);

    }

    /**
     *
     * @param selectedTabSize           选中的大小
     * @param tabSize                   正常时的大小
     */
    public static void initWhitFunding(final int selectedTabSize, final int tabSize, Activity activity, final MagicIndicator magicIndicator, final ViewPager mViewPager, final List<String> mDataList, final TitleOnClickListener titleOnClickListener) {

        NumberFormatUtil.divideScaled(tabSize, selectedTabSize, 2);
        // Uses the c_2 navigator in adjust mode, with zero text margins and a 16 dp top padding.
        // Titles are the library's titles.b_2 views, which get colors and a click handler but no
        // scale or size settings.
        final c_2 commonNavigator = new c_2(activity);
        commonNavigator.setMarginLeft(false);
        // 16 dp becomes 32 px at density 2.0.
        commonNavigator.setTopPadding(DisplayUtil.dip2px(activity, 16f));
        commonNavigator.setSkimOver(false);
        commonNavigator.setAdjustMode(true);
        commonNavigator.setTextMarginLeft(0);
        commonNavigator.setTextMarginRight(0);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return mDataList == null ? 0 : mDataList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                // The fully qualified name keeps this title class apart from the navigator b_2
                // imported at the top of the file.
                net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.b_2 simplePagerTitleView = new net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.b_2(context);
                simplePagerTitleView.setText(mDataList.get(index));
                // Normal b_color_t2 and selected b_color_c8, set once, with no onUpdateSkin
                // override, so these colors are not refreshed on a skin change here.
                simplePagerTitleView.setNormalColor(SkinManager.getInstance().getInteger(R.color.b_color_t2));
                simplePagerTitleView.setSelectedColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (magicIndicator.b == ViewPager.SCROLL_STATE_IDLE){
                            if(titleOnClickListener!=null){
                                titleOnClickListener.onClick(index);
                            }
                            mViewPager.setCurrentItem(index);
                        }else {
                            KGLog.d("MagicIndicator", "滑动中。。。不可点击");

                        }
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                SingLinePagerIndicator singLinePagerIndicator = new SingLinePagerIndicator(context);
                // The indicator line width is fixed at 26 dp in pixels, for example 52 px at
                // density 2.0.
                singLinePagerIndicator.setLineWidth(UIUtil.dip2px(context, 26));
                return singLinePagerIndicator;
            }


        });
        magicIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(magicIndicator, mViewPager);

    }

    /**
     * Like initWhitSearch, but with the base_pager_title_news layout and the a_2 navigator. Each
     * title's news_num_tv view is appended to newsNumList for the caller. newsNumList is used
     * without a null check, so it must be non-null.
     */
    public static void initWhitNews(final int selectedTabSize, final int tabSize, Activity activity, final MagicIndicator magicIndicator, final ViewPager mViewPager, final List<String> mDataList, final ArrayList<TextView> newsNumList, final TitleOnClickListener titleOnClickListener) {

        final float mMinScale = (float) NumberFormatUtil.divideScaled(tabSize, selectedTabSize, 2);
        a_2 commonNavigator = new a_2(activity);
        // A bottom padding of 8 is passed unconverted, and both text margins are 0.
        commonNavigator.setBottomPadding(8);
        commonNavigator.setSkimOver(false);
        commonNavigator.setTextMarginLeft(0);
        commonNavigator.setTextMarginRight(0);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return mDataList == null ? 0 : mDataList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                CommonPagerTitleView pagerTitle = new CommonPagerTitleView(context);
                // Inflated without attaching, and attached through setContentView below.
                View myPagerTitleView = LayoutInflater.from(context).inflate(R.layout.base_pager_title_news, pagerTitle, false);
                TextView newsNumTv = (TextView) myPagerTitleView.findViewById(R.id.news_num_tv);
                TextView titleText = (TextView) myPagerTitleView.findViewById(R.id.title_text);

                titleText.setText(mDataList.get(index));
                titleText.getPaint().setFakeBoldText(true);
                titleText.setTextSize(selectedTabSize);

                pagerTitle.setContentView(myPagerTitleView);
                // Views are added in the order getTitleView is called. The list is never cleared
                // here, so a second build appends another set after the first.
                newsNumList.add(newsNumTv);

                // NewsPagerTitleChangelistener receives the title text, its news_num_tv view and
                // mMinScale.
                pagerTitle.setOnPagerTitleChangeListener(new NewsPagerTitleChangelistener(titleText, newsNumTv, mMinScale));
                pagerTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (magicIndicator.b == ViewPager.SCROLL_STATE_IDLE){
                            if(titleOnClickListener!=null){
                                titleOnClickListener.onClick(index);
                            }
                            mViewPager.setCurrentItem(index);
                        }else {
                            KGLog.d("MagicIndicator", "滑动中。。。不可点击");
                        }
                    }
                });

                return pagerTitle;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // Uses the shared default indicator from getSingIndicator.
                return getSingIndicator(context);
            }


        });
        magicIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(magicIndicator, mViewPager);

    }


    /**
     * Same setup as initWhitNews. It differs in using the base_pager_title_home_red_new layout and
     * in giving SearchPagerTitleChangelistener the whole inflated layout instead of the
     * news_num_tv view.
     */
    public static void initWhitHomeNews(final int selectedTabSize, final int tabSize, Activity activity, final MagicIndicator magicIndicator, final ViewPager mViewPager, final List<String> mDataList, final ArrayList<TextView> newsNumList, final TitleOnClickListener titleOnClickListener) {

        final float mMinScale = (float) NumberFormatUtil.divideScaled(tabSize, selectedTabSize, 2);;
        a_2 commonNavigator = new a_2(activity);
        commonNavigator.setBottomPadding(8);
        commonNavigator.setSkimOver(false);
        commonNavigator.setTextMarginLeft(0);
        commonNavigator.setTextMarginRight(0);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return mDataList == null ? 0 : mDataList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                CommonPagerTitleView pagerTitle = new CommonPagerTitleView(context);
                View myPagerTitleView = LayoutInflater.from(context).inflate(R.layout.base_pager_title_home_red_new, pagerTitle, false);
                TextView newsNumTv = (TextView) myPagerTitleView.findViewById(R.id.news_num_tv);
                TextView titleText = (TextView) myPagerTitleView.findViewById(R.id.title_text);

                titleText.setText(mDataList.get(index));
                titleText.getPaint().setFakeBoldText(true);
                // Starts at the selected size in sp, as in the other inflated-layout builders.
                titleText.setTextSize(selectedTabSize);
                pagerTitle.setContentView(myPagerTitleView);
                // news_num_tv views are still collected into newsNumList, even though the change
                // listener here is given the whole layout instead of them.
                newsNumList.add(newsNumTv);

                // The layout view is passed first and the title text second, the reverse of the
                // order NewsPagerTitleChangelistener receives its views.
                pagerTitle.setOnPagerTitleChangeListener(new SearchPagerTitleChangelistener( myPagerTitleView, titleText, mMinScale));
                pagerTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (magicIndicator.b == ViewPager.SCROLL_STATE_IDLE){
                            if(titleOnClickListener!=null){
                                titleOnClickListener.onClick(index);
                            }
                            mViewPager.setCurrentItem(index);
                        }else {
                            KGLog.d("MagicIndicator", "滑动中。。。不可点击");
                        }
                    }
                });

                return pagerTitle;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // Uses the shared default indicator from getSingIndicator.
                return getSingIndicator(context);
            }


        });
        magicIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(magicIndicator, mViewPager);

    }

    /**
     * Uses the b_2 navigator with a scroll pivot of 0.35. Titles are titles.b_2 views that are
     * never bold, and the indicator is a commonnavigator.b.b_2 filled with b_color_c8. No paddings
     * or text margins are set.
     */
    public static void initHotDistrictTab(final int selectedTabSize, final int tabSize,Activity activity, final MagicIndicator magicIndicator, final ViewPager mViewPager, final List<String> mDataList, final TitleOnClickListener titleOnClickListener) {

        NumberFormatUtil.divideScaled(tabSize, selectedTabSize, 2);
        final b_2 commonNavigator = new b_2(activity);
        // 0.35 is handed straight to the navigator; no other builder sets a scroll pivot.
        commonNavigator.setScrollPivotX(0.35f);
        commonNavigator.setSkimOver(false);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return mDataList == null ? 0 : mDataList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.b_2 simplePagerTitleView = new net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.b_2(context);
                simplePagerTitleView.setText(mDataList.get(index));
                simplePagerTitleView.setNormalColor(SkinManager.getInstance().getInteger(R.color.b_color_t2));
                // Selected titles use b_color_t4, read once here without a skin update override.
                simplePagerTitleView.setSelectedColor(SkinManager.getInstance().getInteger(R.color.b_color_t4));
                simplePagerTitleView.getPaint().setFakeBoldText(false);
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (magicIndicator.b == ViewPager.SCROLL_STATE_IDLE){
                            if(titleOnClickListener!=null){
                                titleOnClickListener.onClick(index);
                            }
                            mViewPager.setCurrentItem(index);
                        }else {
                            KGLog.d("MagicIndicator", "滑动中。。。不可点击");
                        }
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // Fully qualified to tell this indicator class apart from the other two b_2
                // classes used in this file.
                net.lucode.hackware.magicindicator.buildins.commonnavigator.b.b_2 indicator = new net.lucode.hackware.magicindicator.buildins.commonnavigator.b.b_2(context);
                // The fill color is read once from SkinManager when the indicator is created.
                indicator.setFillColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
                return indicator;
            }


        });
        magicIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(magicIndicator, mViewPager);

    }
    /**
     *
     * @param selectedTabSize           选中的大小
     * @param tabSize                   正常时的大小
     */

    public static void initCheeringRankTab(final int selectedTabSize, final int tabSize, Activity activity, final MagicIndicator magicIndicator, final ViewPager mViewPager, final List<String> mDataList){
        // Same title setup as initVlogSelectMusicTab, with a b_color_t4 indicator and no click
        // callback.
        final float mMinScale = (float) NumberFormatUtil.divideScaled(tabSize, selectedTabSize, 2);;
        a_2 commonNavigator = new a_2(activity);
        // mDataList is dereferenced here without the null check that getCount has, so a null list
        // throws before the adapter is set. Adjust mode is on only for fewer than four titles:
        // three titles give true, four give false.
        commonNavigator.setAdjustMode(mDataList.size()<4);
        commonNavigator.setSkimOver(false);
        // The 6 dp margin is converted to pixels with ToolUtils before reaching the navigator,
        // whereas most other builders pass plain numbers such as 10 or 15.
        int i = ToolUtils.dip2px(activity, 6f);
        commonNavigator.setTextMarginLeft(i);
        commonNavigator.setTextMarginRight(i);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return mDataList == null ? 0 : mDataList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new ScaleTransitionPagerTitleView(context) {
                    @Override
                    public void onUpdateSkin() {
                        super.onUpdateSkin();
                        setNormalColor(SkinManager.getInstance().getInteger(R.color.b_color_c37));
                        setSelectedColor(SkinManager.getInstance().getInteger(R.color.b_color_t4));
                    }
                };
                simplePagerTitleView.setMinScale(mMinScale);
                simplePagerTitleView.setText(mDataList.get(index));
                simplePagerTitleView.setSourceSize(selectedTabSize);
                simplePagerTitleView.setIncludeFontPadding(false);
                // Normal b_color_c37 and selected b_color_t4, repeated in onUpdateSkin above so a
                // skin change keeps them current.
                simplePagerTitleView.setNormalColor(SkinManager.getInstance().getInteger(R.color.b_color_c37));
                simplePagerTitleView.setSelectedColor(SkinManager.getInstance().getInteger(R.color.b_color_t4));
                simplePagerTitleView.getPaint().setFakeBoldText(false);
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (magicIndicator.b == ViewPager.SCROLL_STATE_IDLE){
                            // An idle tap only moves the pager; there is no callback in this
                            // builder.
                            mViewPager.setCurrentItem(index);
                        }else {
                            KGLog.d("MagicIndicator", "滑动中。。。不可点击");
                        }
                    }
                });

                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // The indicator line uses b_color_t4, the same as the selected title color.
                return new SingLinePagerIndicator(context,SkinManager.getInstance().getInteger(R.color.b_color_t4));
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // The title container is changed only after setNavigator. The null check skips centering
        // when the navigator returns no container.
        if (commonNavigator.getTitleContainer() != null){
            commonNavigator.getTitleContainer().setGravity(Gravity.CENTER);
        }
        ViewPagerHelper.bind(magicIndicator, mViewPager);

    }
    /**
     *
     * @param selectedTabSize           选中的大小
     * @param tabSize                   正常时的大小
     * @param isAddImg                   是否需要添加
     */

    public static void initMyWorTab(final int selectedTabSize, final int tabSize, Activity activity, final MagicIndicator magicIndicator, final ViewPager mViewPager, final List<String> mDataList, boolean isAddImg) {

        // Inflated-layout titles like initWhitSearch, plus an optional tips image on the first
        // title.
        final float mMinScale = (float) NumberFormatUtil.divideScaled(tabSize, selectedTabSize, 2);;
        final c_2 commonNavigator = new c_2(activity);
        // isAddImg both toggles the navigator's setMarginLeft and decides whether the first title
        // shows tipsIv.
        commonNavigator.setMarginLeft(isAddImg);
        // 7 dp here versus 7.7 dp in initWhitSearch; the margin is the same 1.8 dp.
        commonNavigator.setBottomPadding(DisplayUtil.dip2px(activity, 7f));
        commonNavigator.setBottomMargin(DisplayUtil.dip2px(MyApplication.getContext(), (float) 1.8));
        commonNavigator.setSkimOver(false);
        commonNavigator.setTextMarginLeft(15);
        commonNavigator.setTextMarginRight(15);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return mDataList == null ? 0 : mDataList.size();
            }
            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                CommonPagerTitleView pagerTitle = new CommonPagerTitleView(context);
                View myPagerTitleView = LayoutInflater.from(context).inflate(R.layout.base_pager_title_work, pagerTitle, false);
                TextView titleText = (TextView) myPagerTitleView.findViewById(R.id.title_text);
                ImageView tipsIv = (ImageView) myPagerTitleView.findViewById(R.id.tipsIv);

                // Only index 0 with isAddImg true shows tipsIv. Every other title hides it with
                // GONE, so the hidden image takes no space.
                if (isAddImg){
                    if (index == 0){
                        tipsIv.setVisibility(View.VISIBLE);
                        // While the first title view is attached, a page listener on the ViewPager
                        // swaps the icon to the red image on page 0 and to the grey one on any
                        // other page.
                        final ViewPager.OnPageChangeListener tipsListener = new ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                            }

                            @Override
                            public void onPageSelected(int position) {
                                if (position == 0){
                                    // Page 0 gets the red image and any other page the grey one.
                                    // The image changes only on a page selection, so until then it
                                    // is whatever the layout sets.
                                    tipsIv.setImageResource(R.drawable.cd_red_28x28);
                                }else {
                                    tipsIv.setImageResource(R.drawable.cd_grey_20x20);
                                }
                            }

                            @Override
                            public void onPageScrollStateChanged(int state) {

                            }
                        };
                        // Ties the pager listener to the title's attachment: it is added on attach
                        // and removed on detach. A title that is detached and reattached therefore
                        // keeps one registration, and a detached title leaves no callback on the
                        // pager.
                        pagerTitle.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                            @Override
                            public void onViewAttachedToWindow(View v) {
                                mViewPager.addOnPageChangeListener(tipsListener);
                            }

                            @Override
                            public void onViewDetachedFromWindow(View v) {
                                mViewPager.removeOnPageChangeListener(tipsListener);
                            }
                        });
                    }else {
                        tipsIv.setVisibility(View.GONE);
                    }
                }else {
                    tipsIv.setVisibility(View.GONE);
                }

                titleText.setText(mDataList.get(index));
                titleText.getPaint().setFakeBoldText(true);
                titleText.setTextSize(selectedTabSize);

                pagerTitle.setContentView(myPagerTitleView);
                // tipsIv is passed to the change listener here even when it is hidden, unlike the
                // null passed in initWhitSearch.
                pagerTitle.setOnPagerTitleChangeListener(new WorkPagerTitleChangelistener(titleText, tipsIv, mMinScale));
                pagerTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (magicIndicator.b == ViewPager.SCROLL_STATE_IDLE){
                            // An idle tap only moves the pager; there is no callback parameter.
                            mViewPager.setCurrentItem(index);
                        }else {
                            KGLog.d("MagicIndicator", "滑动中。。。不可点击");
                        }
                    }
                });

                return pagerTitle;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // A plain SingLinePagerIndicator with only the context, equivalent to
                // getSingIndicator.
                return new SingLinePagerIndicator(context);
            }


        });
        magicIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(magicIndicator, mViewPager);

    }


    /**
     *
     * @param selectedTabSize           选中的大小
     * @param tabSize                   正常时的大小
     */

    public static void initVlogSelectMusicTab(final int selectedTabSize, final int tabSize, Activity activity, final MagicIndicator magicIndicator, final ViewPager mViewPager, final List<String> mDataList){
        // Identical to initCheeringRankTab except for the indicator color, b_color_c8 instead of
        // b_color_t4.
        final float mMinScale = (float) NumberFormatUtil.divideScaled(tabSize, selectedTabSize, 2);;
        a_2 commonNavigator = new a_2(activity);
        // As in initCheeringRankTab, mDataList must be non-null here, and adjust mode is on only
        // below four titles.
        commonNavigator.setAdjustMode(mDataList.size()<4);
        commonNavigator.setSkimOver(false);
        // 6 dp in pixels, converted with ToolUtils before reaching the navigator.
        int i = ToolUtils.dip2px(activity, 6f);
        commonNavigator.setTextMarginLeft(i);
        commonNavigator.setTextMarginRight(i);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return mDataList == null ? 0 : mDataList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new ScaleTransitionPagerTitleView(context) {
                    @Override
                    public void onUpdateSkin() {
                        super.onUpdateSkin();
                        setNormalColor(SkinManager.getInstance().getInteger(R.color.b_color_c37));
                        setSelectedColor(SkinManager.getInstance().getInteger(R.color.b_color_t4));
                    }
                };
                simplePagerTitleView.setMinScale(mMinScale);
                simplePagerTitleView.setText(mDataList.get(index));
                simplePagerTitleView.setSourceSize(selectedTabSize);
                simplePagerTitleView.setIncludeFontPadding(false);
                simplePagerTitleView.setNormalColor(SkinManager.getInstance().getInteger(R.color.b_color_c37));
                simplePagerTitleView.setSelectedColor(SkinManager.getInstance().getInteger(R.color.b_color_t4));
                simplePagerTitleView.getPaint().setFakeBoldText(false);
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (magicIndicator.b == ViewPager.SCROLL_STATE_IDLE){
                            // An idle tap only moves the pager; there is no callback in this
                            // builder.
                            mViewPager.setCurrentItem(index);
                        }else {
                            KGLog.d("MagicIndicator", "滑动中。。。不可点击");
                        }
                    }
                });

                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // Indicator color b_color_c8 from SkinManager, read once.
                return new SingLinePagerIndicator(context,SkinManager.getInstance().getInteger(R.color.b_color_c8));
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // The title container is centered only after setNavigator, and only when the navigator
        // returns one.
        if (commonNavigator.getTitleContainer() != null){
            commonNavigator.getTitleContainer().setGravity(Gravity.CENTER);
        }
        ViewPagerHelper.bind(magicIndicator, mViewPager);

    }
    /**
     *
     * @param selectedTabSize           选中的大小
     * @param tabSize                   正常时的大小
     */

    public static void initMyCloudDiskTab(final int selectedTabSize, final int tabSize, Activity activity, final MagicIndicator magicIndicator, final ViewPager mViewPager, final List<String> mDataList){
        // Adjust mode is always on here, with text margins of 18, normal color b_color_c3, and no
        // indicator.
        final float mMinScale = (float) NumberFormatUtil.divideScaled(tabSize, selectedTabSize, 2);;
        a_2 commonNavigator = new a_2(activity);
        commonNavigator.setAdjustMode(true);

        commonNavigator.setSkimOver(false);
        // 18 is passed unconverted, unlike the dp-converted 6 in initCheeringRankTab.
        int i = 18;
        commonNavigator.setTextMarginLeft(i);
        commonNavigator.setTextMarginRight(i);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return mDataList == null ? 0 : mDataList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new ScaleTransitionPagerTitleView(context) {
                    @Override
                    public void onUpdateSkin() {
                        super.onUpdateSkin();
                        setNormalColor(SkinManager.getInstance().getInteger(R.color.b_color_c3));
                        setSelectedColor(SkinManager.getInstance().getInteger(R.color.b_color_t1));
                    }
                };
                simplePagerTitleView.setMinScale(mMinScale);
                simplePagerTitleView.setText(mDataList.get(index));
                simplePagerTitleView.setSourceSize(selectedTabSize);
                simplePagerTitleView.setIncludeFontPadding(false);
                // Normal b_color_c3 and selected b_color_t1, matched by the onUpdateSkin override
                // above.
                simplePagerTitleView.setNormalColor(SkinManager.getInstance().getInteger(R.color.b_color_c3));
                simplePagerTitleView.setSelectedColor(SkinManager.getInstance().getInteger(R.color.b_color_t1));
                simplePagerTitleView.getPaint().setFakeBoldText(true);
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (magicIndicator.b == ViewPager.SCROLL_STATE_IDLE){
                            mViewPager.setCurrentItem(index);
                        }else {
                            KGLog.d("MagicIndicator", "滑动中。。。不可点击");
                        }
                    }
                });

                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // Returns null, so this strip is given no indicator object.
                return null;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // The title container is centered only after setNavigator, and only when the navigator
        // returns one.
        if (commonNavigator.getTitleContainer() != null){
            commonNavigator.getTitleContainer().setGravity(Gravity.CENTER);
        }
        ViewPagerHelper.bind(magicIndicator, mViewPager);

    }


    /**
     * @param selectedTabSize           选中的大小
     * @param tabSize                   正常时的大小
     */

    public static void initVisitor(final int selectedTabSize, final int tabSize, Activity activity, final MagicIndicator magicIndicator, final ViewPager mViewPager, final List<String> mDataList){
        // Uses a 14 dp top padding, a 1.8 dp bottom margin and adjust mode, and leaves the text
        // margins unset.
        final float mMinScale = (float) NumberFormatUtil.divideScaled(tabSize, selectedTabSize, 2);;
        a_2 commonNavigator = new a_2(activity);
        // Converted with the activity, while the bottom margin on the next line uses the
        // application context.
        commonNavigator.setTopPadding(DisplayUtil.dip2px(activity, 14f));
        commonNavigator.setBottomMargin(DisplayUtil.dip2px(MyApplication.getContext(), (float) 1.8));
        commonNavigator.setSkimOver(false);

        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return mDataList == null ? 0 : mDataList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new ScaleTransitionPagerTitleView(context) {
                    @Override
                    public void onUpdateSkin() {
                        super.onUpdateSkin();
                        setNormalColor(SkinManager.getInstance().getInteger(R.color.b_color_t9));
                        setSelectedColor(SkinManager.getInstance().getInteger(R.color.b_color_t9));
                    }
                };
                simplePagerTitleView.setMinScale(mMinScale);
                simplePagerTitleView.setText(mDataList.get(index));
                simplePagerTitleView.setSourceSize(selectedTabSize);
                simplePagerTitleView.setIncludeFontPadding(false);
                // Both states use b_color_t9, so selecting a title does not change its color.
                simplePagerTitleView.setNormalColor(SkinManager.getInstance().getInteger(R.color.b_color_t9));
                simplePagerTitleView.setSelectedColor(SkinManager.getInstance().getInteger(R.color.b_color_t9));
                simplePagerTitleView.getPaint().setFakeBoldText(true);
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (magicIndicator.b == ViewPager.SCROLL_STATE_IDLE){
                            mViewPager.setCurrentItem(index);
                        }else {
                            KGLog.d("MagicIndicator", "滑动中。。。不可点击");
                        }
                    }
                });

                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // Indicator color b_color_c8 with 4 as the third argument, the same values initDj
                // uses.
                return new SingLinePagerIndicator(context,SkinManager.getInstance().getInteger(R.color.b_color_c8),4);
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(magicIndicator, mViewPager);

    }



    /**
     *
     * @param selectedTabSize           选中的大小
     * @param tabSize                   正常时的大小
     * @param bottom                    下距离
     * @param titleViews                外界获得TextView
     */
    public static void initDj(final int selectedTabSize, final int tabSize, final int bottom, final int marginLeft, final int marginRight, Activity activity, final MagicIndicator magicIndicator, final ViewPager mViewPager, final List<String> mDataList, final TitleOnClickListener titleOnClickListener, final ArrayList<TextView> titleViews){
        // Same title setup as baseInit, plus bottom text gravity and collection into titleViews.
        // The bottom padding is zero, and marginLeft and marginRight go to the navigator
        // unconverted. Adjust mode is on.
        final float mMinScale = (float) NumberFormatUtil.divideScaled(tabSize, selectedTabSize, 2);
        a_2 commonNavigator = new a_2(activity);
        commonNavigator.setBottomPadding(0);
        // The 12 dp top padding is converted with the pager's context rather than the activity.
        commonNavigator.setTopPadding(UIUtil.dip2px(mViewPager.getContext(),12));
        commonNavigator.setSkimOver(false);
        commonNavigator.setAdjustMode(true);
        commonNavigator.setTextMarginLeft(marginLeft);
        commonNavigator.setTextMarginRight(marginRight);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return mDataList == null ? 0 : mDataList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView simplePagerTitleView = new ScaleTransitionPagerTitleView(context) {
                    @Override
                    public void onUpdateSkin() {
                        super.onUpdateSkin();
                        setNormalColor(SkinManager.getInstance().getInteger(R.color.b_color_c39));
                        setSelectedColor(SkinManager.getInstance().getInteger(R.color.b_color_t1));
                    }
                };
                // Text is aligned to the bottom edge of each title view and centered horizontally.
                simplePagerTitleView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                simplePagerTitleView.setMinScale(mMinScale);
                simplePagerTitleView.setText(mDataList.get(index));
                simplePagerTitleView.setSourceSize(selectedTabSize);
                simplePagerTitleView.setIncludeFontPadding(false);
                simplePagerTitleView.setNormalColor(SkinManager.getInstance().getInteger(R.color.b_color_c39));
                simplePagerTitleView.setSelectedColor(SkinManager.getInstance().getInteger(R.color.b_color_t1));
                simplePagerTitleView.getPaint().setFakeBoldText(true);
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (magicIndicator.b == ViewPager.SCROLL_STATE_IDLE){
                            if(titleOnClickListener!=null){
                                titleOnClickListener.onClick(index);
                            }
                            // The optional callback has already run by the time the pager moves.
                            mViewPager.setCurrentItem(index);
                        }else {
                            KGLog.d("MagicIndicator", "滑动中。。。不可点击");
                        }
                    }
                });
                // titleViews receives every title for outside access, in creation order; a null
                // list skips this, and nothing here clears it.
                if(titleViews!=null){
                    titleViews.add(simplePagerTitleView);
                }
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // Indicator color b_color_c8 with a third argument of 4, read once when the
                // indicator is built.
                return new SingLinePagerIndicator(context,SkinManager.getInstance().getInteger(R.color.b_color_c8),4);
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        // Binding after setNavigator, as in every builder here.
        ViewPagerHelper.bind(magicIndicator, mViewPager);

    }

    /**
     * Default indicator for the builders that do not customize theirs. A new instance is made on
     * every call, so two strips never share one.
     */
    private static   IPagerIndicator getSingIndicator(Context context) {
        IPagerIndicator indicator = new SingLinePagerIndicator(context);
        return indicator;
    }

    /**
     * Callback for a title tap, given the zero-based position in mDataList. Every builder here
     * calls it only for taps made while magicIndicator.b equals SCROLL_STATE_IDLE, and always
     * before setCurrentItem.
     */
    public interface TitleOnClickListener{
        void onClick(int index);
    }
}
