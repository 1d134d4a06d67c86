/*
 * Wires a ViewPager, a RadioGroup of tab buttons and an optional MoveCursorForALL view from the
 * host activity into one tab bar. Callers add fragments and set options, then call setUp. Page
 * swipes move the cursor and check the matching button, and checking a button switches to the
 * matching page. Both optional listeners also receive the raw events.
 */
package com.dalvotix.client.myhome.ui.pager;

import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dalvotix.client.R;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.MoveCursorForALL;

import java.util.ArrayList;

public class TabPagerController<T extends Fragment> {
    private PageChangeListener pageListener;
    private TabCheckListener tabListener;

    public interface PageChangeListener{
        void onPageSelected2(int position);

        void onPageScrolled2(int position, float positionOffset, int positionOffsetPixels);

        void onPageScrollStateChanged2(int state);
    }

    public interface TabCheckListener{
        void onTabChecked(RadioGroup group, @IdRes int checkedId);
    }

    /**
     * Read only in bindViews, so it must be set before setUp; when false the cursor view is never
     * looked up and all cursor work is skipped.
     */
    private boolean useCursor = true;

    // 1: one RadioButton per page; 2: RadioButtons alternate with other children
    private int tabMode = 1;
    private ViewPager viewPager;
    private RadioGroup radioGroup;
    private MoveCursorForALL cursorView;
    private AppCompatActivity activity;
    /**
     * Shared list handed to the pager adapter; its size also sets the cursor part count and the
     * offscreen page limit.
     */
    private ArrayList<T> fragments;

    public TabPagerController(AppCompatActivity activity) {
        this.activity = activity;
        fragments = new ArrayList<>();
    }

    /**
     * Order matters: views must be found before anything uses them, and fragments must already be
     * added, since setupCursor and bindPager read the list size at this moment.
     */
    public void setUp(){
        bindViews();
        setupCursor();
        bindPager();
        bindRadioListener();
    }

    public void setUseCursor(boolean useCursor) {
        this.useCursor = useCursor;
    }

    public void setTabMode(int tabMode) {
        this.tabMode = tabMode;
    }

    /**
     * Moves the pager at once, then after 300 ms places the cursor at index with zero offset; each
     * step is skipped if setUp never found that view.
     */
    public void selectPage(final int index){
        if(viewPager != null) {
            viewPager.setCurrentItem(index);
        }
        if(cursorView != null){
            cursorView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    cursorView.updateCursorPosition(index, 0);
                }
            }, 300);
        }
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    protected void bindViews() {
        viewPager = (ViewPager) activity.getDelegate().findViewById(R.id.viewpager);
        radioGroup=(RadioGroup) activity.getDelegate().findViewById(R.id.itemLayout);
        if (useCursor) {
            cursorView=(MoveCursorForALL) activity.getDelegate().findViewById(R.id.mcf);
        }
    }

    private void bindRadioListener() {
        if(radioGroup != null){
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                    if(tabListener != null){
                        tabListener.onTabChecked(group, checkedId);
                    }
                    // The checked button's child index in the group gives the page index, halved in mode 2.
                    for (int i = 0; i < group.getChildCount(); i++) {
                        if(group.getChildAt(i).getId() == checkedId){
                            // For example, in mode 2 with children button, divider, button, the
                            // second button is child 2 and selects page 1.
                            viewPager.setCurrentItem(tabMode == 2 ? i / 2 : i);
                            break;
                        }
                    }
                }
            });
        }
    }

    public void setPageListener(PageChangeListener pageListener) {
        this.pageListener = pageListener;
    }

    private void bindPager() {
        if(viewPager != null){
            FragmentTabAdapter<T> tabAdapter = new FragmentTabAdapter<>(activity.getSupportFragmentManager(), fragments);
            viewPager.setAdapter(tabAdapter);
            // Keeps every fragment page alive off screen, using the list size at setUp time.
            viewPager.setOffscreenPageLimit(fragments.size());
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(int position, float positionOffset,
                                           int positionOffsetPixels) {
                    if(cursorView != null){
                        cursorView.updateCursorPosition(position, positionOffset);
                    }
                    if(pageListener != null){
                        pageListener.onPageScrolled2(position, positionOffset, positionOffsetPixels);
                    }
                }

                @Override
                public void onPageSelected(int position) {
                    if(pageListener != null){
                        pageListener.onPageSelected2(position);
                    }
                    if(radioGroup != null){
                        if(tabMode == 1){
                            // Mode 1 takes child index as page index. Checking the button fires
                            // the group listener above, which calls setCurrentItem with this same
                            // page.
                            RadioButton radioButton=(RadioButton) radioGroup.getChildAt(position);
                            radioButton.setChecked(true);
                        }else if(tabMode == 2){
                            // Mode 2 doubles the page index to step over the non-button children,
                            // so page 2 maps to child 4.
                            View view = radioGroup.getChildAt(position * 2);
                            RadioButton rb = (RadioButton) view;
                            rb.setChecked(true);
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    if(pageListener != null){
                        pageListener.onPageScrollStateChanged2(state);
                    }
                }
            });
        }
    }


    private void setupCursor() {
        if(cursorView != null){
            cursorView.setLineColor(activity.getResources().getColor(R.color.line));
            cursorView.setCursorColor(activity.getResources().getColor(R.color.title_bg));
            cursorView.setStartLengthRange(0);
            cursorView.setLineHeight(ToolUtils.dip2px(activity, 1));
            // Counts only the fragments added so far; fragments added after setUp are not counted.
            cursorView.setPartCount(fragments.size());
        }
    }
    public void addFragment(T fragment) {
        fragments.add(fragment);
    }

    /**
     * Returns the live list, not a copy, so adding to it is the same as calling addFragment.
     */
    public ArrayList<T> getFragments() {
        return fragments;
    }


}
