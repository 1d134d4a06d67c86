/*
 * Hosts a MideVik pull-to-zoom view whose list holds a footer pager of three PullPageFragment
 * pages. onCreate sizes the zoomable header from the screen width, builds the pages and the footer
 * menu, then unlocks the list. Three buttons drive the footer to full, collapsed, or a new scroll
 * range. Pager page changes mark every fragment but the selected one offscreen, and footer flings
 * are handed to the fragment of the current page.
 */
package midevik;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.dalvotix.client.R;

import java.util.ArrayList;
import java.util.List;

public class MainTestActivity extends FragmentActivity {

    private XMideVik pullRootView;
    MideVik pullZoomView;
    private int pageHeight = 0;
    private ArrayList<PullPageFragment> pageFragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this call comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_test);

        pullZoomView = (MideVik) findViewById(R.id.pull);
        // This is the list inside MideVik, which carries the footer pager, the menu view and the
        // fling callbacks used below.
        pullRootView = pullZoomView.getPullRootView();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenHeight = metrics.heightPixels;
        int screenWidth = metrics.widthPixels;
        float height = ((float) screenWidth / 14) * 9;
        pageHeight = (int) height;

        initPages();
        initFooter();
        pullRootView.unlock();

        // The header is sized at width × 9/12. A width of 1080 gives 810, replacing the 9/15
        // default that MideVik.init applies.
        int h = (int) ((float) screenWidth / 12 * 9);
        pullZoomView.setHeaderSize(screenWidth, h);
        pullZoomView.setMaskAlpha(0.4f);
        // Sets the blur radius to 30; setBlurProcess throws for any value of zero or less.
        pullZoomView.setBlurProcess(30);

        findViewById(R.id.button1).setOnClickListener(buttonClickListener);
        findViewById(R.id.button3).setOnClickListener(buttonClickListener);
        findViewById(R.id.button2).setOnClickListener(buttonClickListener);
    }


    private void initPages() {
        pageFragments = new ArrayList<>();

        // Builds exactly three pages; the footer listeners below index into this list by pager
        // position.
        for (int i = 0; i < 3; i++) {
            PullPageFragment fragment = new PullPageFragment();
            pageFragments.add(fragment);
        }

        // The adapter is handed this same list, so getItem returns these prebuilt instances rather
        // than creating new ones.
        FragmentListAdapter pageAdapter = new FragmentListAdapter(getSupportFragmentManager(), pageFragments);
        pullRootView.setOffscreenPageLimit(3);
        pullRootView.setXScrollAdapter(pageAdapter);
    }

    private void initFooter() {
        View pageFixView = LayoutInflater.from(this).inflate(R.layout.client_common_title_bar_transparent, null);
        pageFixView.setBackgroundColor(getResources().getColor(android.R.color.black));
        pullRootView.setMenuView(pageFixView);
        pullRootView.setOnFlingFootListener(new XMideVik.FlingFootListener() {
            @Override
            public void onFling(int velocityY) {
                // Despite its name, this holds the footer pager's current page index, which
                // chooses the fragment that receives the fling.
                int containerHeight = pullRootView.getFooterPager().getCurrentItem();
                pageFragments.get(containerHeight).fling(velocityY);
            }
        });
        pullRootView.getFooterPager().setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Only the page at position is marked visible. With three pages, selecting 1 sets
                // pages 0 and 2 offscreen and page 1 onscreen.
                for (int i = 0; i < pageFragments.size(); i++) {
                    if (i == position) {
                        pageFragments.get(i).setOffscreen(false);
                    } else {
                        pageFragments.get(i).setOffscreen(true);
                    }
                }
            }
        });
    }

    class FragmentListAdapter extends FragmentStatePagerAdapter {

        List<PullPageFragment> fragments;

        public FragmentListAdapter(FragmentManager fm, List<PullPageFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting POSITION_NONE makes the pager treat every item as changed on
            // notifyDataSetChanged, so pages are destroyed and rebuilt from this list.
            return POSITION_NONE;
        }
    }

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.button1:
                    pullZoomView.scrollToTop();
                    break;
                case R.id.button3:
                    // The minimum is 50dp converted to pixels for this display and the maximum is
                    // 8; both are passed on to resizeFooter.
                    pullZoomView.setScrollRange(com.dalvotix.client.util.DisplayUtil.dip2px(getApplicationContext(), 50.0F), 8);
                    break;
                case R.id.button2:
                    pullZoomView.scrollToBottom();
                    break;
            }
        }
    };
}
