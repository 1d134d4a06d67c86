/*
 * Keeps a RadioGroup of tabs, a ViewPager and an optional moving cursor line from the activity's
 * layout in step. Fragments are added first; then setup() looks up the views, styles the cursor,
 * installs the pager adapter and listeners, and hooks the tab group. A checked tab moves the
 * pager, a selected page checks the matching tab, and a scrolled page moves the cursor. Pager
 * events are also forwarded to an optional PageChangeListener, and tabMode decides how tab
 * children map to pages.
 */
package com.dalvotix.client.myhome.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dalvotix.client.R;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.MoveCursorForALL;

import java.util.ArrayList;

/** 绑定TabPager
 *
 * 容纳RadioGroup and ViewPager and Cursor View
 * 集成Pager的 Adapter
 */
public class TabPagerController<T extends Fragment>{

    /**
     * Looked up by id in findViews; it stays null if the layout has no such view.
     */
    private ViewPager viewPager;
    private RadioGroup tabGroup;
    private MoveCursorForALL moveCursor;
    private AppCompatActivity activity;
    private ArrayList<T> fragments;
    /**
     * Receives the group and checked id of every tab change, and is skipped while null.
     */
    private TabCheckListener pagerAdapter;
    private PageChangeListener pageChangeListener;

    /**
     * Read only by findViews, so it must be set before setup(). When it is false the cursor view
     * is never looked up and every cursor call is skipped.
     */
    private boolean useCursor = true;
    private int tabMode = 1; //is RadioGroup has two statuts,is single status ,means display 1,else display 2

    public TabPagerController(AppCompatActivity activity){
        this.activity = activity;
        fragments = new ArrayList<>();
    }

    /**
     * The order matters: findViews fills the view fields that the later steps null-check.
     * initCursor and bindPager size the cursor parts and the offscreen limit from the fragment
     * count, so every addFragment call must come before this.
     */
    public void setup(){
        findViews();
        initCursor();
        bindPager();
        bindTabListener();
    }

    public void setUseCursor(boolean useCursor) {
        this.useCursor = useCursor;
    }

    public void setTabMode(int tabMode) {
        this.tabMode = tabMode;
    }

    /**
     * Moves the pager at once but places the cursor 300 ms later with zero offset. Before setup()
     * both views are null and nothing happens.
     */
    public void selectPage(final int position){
        if(viewPager != null)viewPager.setCurrentItem(position);
        if(moveCursor != null){
            moveCursor.postDelayed(new Runnable() {
                @Override
                public void run() {
                    moveCursor.updateCursorPosition(position,0.0F);
                }
            },300);
        }
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    /**
     * The views are found through the AppCompat delegate, so this only finds them once the
     * activity's content view has been set.
     */
    protected void findViews(){
        viewPager = (ViewPager) activity.getDelegate().findViewById(R.id.viewpager);
        tabGroup = (RadioGroup) activity.getDelegate().findViewById(R.id.itemLayout);
        if(useCursor)moveCursor = (MoveCursorForALL) activity.getDelegate().findViewById(R.id.mcf);
    }

    private void bindTabListener(){
        if(tabGroup != null){
            tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // The tab listener runs before the page switch. Child index i selects page i,
                    // or page i/2 in mode 2.
                    if(pagerAdapter != null)pagerAdapter.onTabChecked(group, checkedId);

                    // Worked example of the mapping: in mode 2, children 4 and 5 both give page 4
                    // / 2 = 5 / 2 = 2.
                    for (int i=0;i<group.getChildCount();i++){
                        if(group.getChildAt(i).getId() == checkedId){
                            viewPager.setCurrentItem(tabMode == 2 ? i / 2 : i);
                            break;
                        }
                    }
                }
            });
        }
    }

    public void setPageChangeListener(PageChangeListener pageChangeListener){
        this.pageChangeListener = pageChangeListener;
    }

    private void bindPager(){
        if(viewPager != null){
            viewPager.setAdapter(new FragmentListPagerAdapter<T>(activity.getSupportFragmentManager(),fragments));
            // The limit equals the fragment count, so every page stays alive while the user swipes
            // between tabs.
            viewPager.setOffscreenPageLimit(fragments.size());
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // Called on every scroll frame with the left page and the fraction toward the
                    // next page, so the cursor follows the drag and not only the final selection.
                    if(moveCursor != null)moveCursor.updateCursorPosition(position,positionOffset);
                    if(pageChangeListener != null){
                        pageChangeListener.onPageScrolled2(position, positionOffset, positionOffsetPixels);
                    }
                }

                @Override
                public void onPageSelected(int position) {
                    if (pageChangeListener!=null) {
                        pageChangeListener.onPageSelected2(position);
                    }
                    if(tabGroup != null){
                        // Checking the button fires the tab listener, which maps the child back to
                        // the same page: in mode 2, page 3 checks child 6, and 6 / 2 gives page 3
                        // again. A tabMode other than 1 or 2 leaves the tabs untouched.
                        if(tabMode == 1){
                            ((RadioButton)tabGroup.getChildAt(position)).setChecked(true);
                        }else if (tabMode == 2){
                            ((RadioButton)tabGroup.getChildAt(position*2)).setChecked(true);
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    if(pageChangeListener != null){
                        pageChangeListener.onPageScrollStateChanged2(state);
                    }
                }
            });

        }
    }

    /**
     * Styles the cursor with the line and title colors, a 1 dp line and one part per fragment. The
     * part count is read only here.
     */
    private void initCursor(){
        if(moveCursor!=null){
            moveCursor.setLineColor(activity.getResources().getColor(R.color.line));
            moveCursor.setCursorColor(activity.getResources().getColor(R.color.title_bg));
            moveCursor.setStartLengthRange(0.0F);
            moveCursor.setLineHeight(ToolUtils.dip2px(activity, 1.0F));
            moveCursor.setPartCount(fragments.size());
        }
    }

    /**
     * Appends to the same list that the pager adapter reads by reference. Call this before setup()
     * so that the cursor part count and the offscreen limit include the new fragment.
     */
    public void addFragment(T fragment){
        fragments.add(fragment);
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<T> getFragments(){
        return fragments;
    }


    public interface TabCheckListener{
        void onTabChecked(RadioGroup checkedGroup, int checkedId);
    }

    /**
     * Receives every pager event the controller handles. onPageSelected2 runs before the matching
     * tab is checked, and onPageScrolled2 runs after the cursor has moved.
     */
    public interface PageChangeListener {
        void onPageSelected2(int position);
        void onPageScrolled2(int position, float positionOffset,
                                    int positionOffsetPixels);
        void onPageScrollStateChanged2(int index);
    }
}
