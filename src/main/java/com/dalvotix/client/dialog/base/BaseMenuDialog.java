/*
 * Builds a bottom-anchored dialog that shows the items from loadMenuItems in a ViewPager of up to
 * two grid pages, with a dot indicator and a dismiss button. onCreate runs the steps in a fixed
 * order: initPages copies the items and creates both page RecyclerViews, bindViews finds the
 * layout views, setupDismissHandler styles and sizes the pager and calls setupPagerAdapter to
 * split the items across pages, and setListeners wires clicks and page changes. A song given to
 * setSong before the dialog is created is kept in song2 and applied to the filled pages at the end
 * of onCreate.
 */
package com.dalvotix.client.dialog.base;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.dalvotix.client.R;
import com.dalvotix.client.dialog.BaseSongDialog;
import com.dalvotix.client.dialog.adapter.DialogPagerAdapter;
import com.dalvotix.client.dialog.adapter.MenuItemAdapter;
import com.dalvotix.client.dialog.entity.MenuItem;
import com.dalvotix.client.live.widget.CircleIndicator;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.ToolUtils;

import java.util.ArrayList;

/**
 * 根据配置选项生成分页的弹出菜单
 */
public abstract class BaseMenuDialog extends BaseSongDialog {

    /**
     * Number of items on the first page; with the default four columns that is two rows, and any
     * count above it switches the pager to two pages.
     */
    protected int                             firstPageSize = 8;
    protected DialogPagerAdapter              pagerAdapter;
    /**
     * Holds exactly two MenuRecyclerViews after initPages, whether or not the second one gets
     * items.
     */
    protected ArrayList<MenuRecyclerView>     pages         = new ArrayList<>();
    protected CircleIndicator                 indicator;
    protected ViewPager                       viewPager;
    private ArrayList<MenuItem>               menuItems     = new ArrayList<>();
    private LinearLayout                      container;
    /**
     * Last song passed to setSong; onCreate applies it again because a call made before onCreate
     * finds no pages yet.
     */
    protected Song              song2;
    private TextView                          dismissButton;

    public BaseMenuDialog(Context context) {
        super(context, R.style.dialog_play_feature);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_player_meun_dialog);
        // initPages must run before setupDismissHandler, which fills the pages, and bindViews must
        // run before any step that touches viewPager, indicator or dismissButton.
        initPages();
        setupWindow();
        bindViews();
        setupDismissHandler();
        setListeners();
        setSong(song2);
    }

    /**
     * Pager height in dp, converted to pixels in setupDismissHandler; subclasses override it to
     * fit a different number of rows.
     */
    protected int getPageHeight() {
        return 226;
    }

    /**
     * Pins the window to the screen bottom at the width from ToolUtils.getWidth, with its height
     * wrapping the content.
     */
    protected void setupWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        attributes.width = ToolUtils.getWidth(getContext());
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);
    }

    private void bindViews() {
        container = (LinearLayout) findViewById(R.id.layout);
        viewPager = (ViewPager) findViewById(R.id.mViewPager);
        indicator = (CircleIndicator) findViewById(R.id.circleIndicator);
        dismissButton = (TextView) findViewById(R.id.dismiss);
    }

    protected void setupDismissHandler() {
        viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        indicator.setFillColor(getContext().getResources().getColor(R.color.transparent_30));
        indicator.setStrokeColor(Color.WHITE);
        setupPagerAdapter();

        // The pager gets a fixed height from getPageHeight rather than wrapping its content, plus
        // equal 10dp margins on the left and right.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DisplayUtil.dip2px(getContext(), getPageHeight()));
        params.leftMargin = DisplayUtil.dip2px(getContext(), 10);
        params.rightMargin = params.leftMargin;
        viewPager.setLayoutParams(params);
    }

    /**
     * 加载菜单项
     *
     * @return 菜单项的实体List
     */
    public abstract ArrayList<MenuItem> loadMenuItems();

    private void initPages() {
        // A null result leaves menuItems empty, which later gives a single empty page.
        ArrayList<MenuItem> arr = loadMenuItems();
        if (arr != null) {
            menuItems.addAll(arr);
        }

        int margin = DisplayUtil.dip2px(getContext(), 24);
        MenuRecyclerView recyclerView;
        // Both pages are built up front, each a grid of getColumnCount columns with a 24dp top gap
        // per item; setupPagerAdapter decides later whether the second one is shown.
        for (int i = 0; i < 2; i++) {
            recyclerView = new MenuRecyclerView(getContext());
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), getColumnCount()));
            recyclerView.addItemDecoration(new ItemSpacingDecoration(margin));
            recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
            recyclerView.setAdapter(new MenuItemAdapter(getContext(), new PathInfo() {
                @Override
                public String getSourcePath() {
                    return "";
                }

                @Override
                public String getOtherName() {
                    return "";
                }

                @Override
                public String getPrePath() {
                    return "";
                }
            }));
            pages.add(recyclerView);
        }
    }

    /**
     * Columns per page grid; overriding it does not change firstPageSize, so the two should be
     * kept in step.
     */
    protected int getColumnCount() {
        return 4;
    }

    protected void setListeners() {
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                indicator.selectCircle(pages.size(), i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Returns the live list, not a copy; fillPages hands subList views of it to the page adapters,
     * and a structural change to the backing list makes such views throw on later use.
     */
    protected ArrayList<MenuItem> getMenuItems() {
        return menuItems;
    }

    protected void setupPagerAdapter() {
        // Example: 10 items with firstPageSize 8 give two pages holding 8 and 2 items, while
        // exactly 8 items stay on one page because the test is strictly greater; everything past
        // the first page goes to the second, so 20 items put 12 there.
        int dataFillPageSize = menuItems.size() > firstPageSize ? 2 : 1;
        fillPages(dataFillPageSize);
        switch (dataFillPageSize){
            case 1:
                if (pagerAdapter != null) {
                    pagerAdapter = null;
                }
                // A fresh adapter is set on each call; here it shows only the first page, and the
                // second RecyclerView stays built but off the pager.
                pagerAdapter = new DialogPagerAdapter();
                pagerAdapter.setPages(pages.subList(0,1));
                viewPager.setAdapter(pagerAdapter);
                // 选择第一页
                indicator.selectCircle(1, 0);
                break;
            case 2:
                if (pagerAdapter != null) {
                    pagerAdapter = null;
                }
                pagerAdapter = new DialogPagerAdapter();
                pagerAdapter.setPages(pages);
                viewPager.setAdapter(pagerAdapter);
                // 选择第一页
                indicator.selectCircle(pages.size(), 0);
                break;
        }

    }

    /**
     * 分页显示初始数据
     */
    private void fillPages(int dataFillPageSize) {
        MenuItemAdapter itemAdapter;
        // Page 0 gets items 0 up to min(size, firstPageSize) and page 1, used only when size
        // exceeds firstPageSize, gets the rest; with one page the second adapter is never given
        // items.
        for (int i = 0; i < dataFillPageSize; i++) {
            itemAdapter = (MenuItemAdapter) pages.get(i).getAdapter();
            if (i == 0) {
                // 分2个adapter加载
                itemAdapter.setMenuItems(menuItems.subList(0
                    , menuItems.size() < firstPageSize ? menuItems.size() : firstPageSize));
            } else if (i == 1) {
                // 第二页显示应该从第二页开始的数据
                itemAdapter.setMenuItems(menuItems.subList(firstPageSize, menuItems.size()));
            }
        }
    }

    /**
     * Passes the song to each page adapter that has items and skips empty ones; before onCreate it
     * only stores the song, because pages is still empty.
     */
    public void setSong(Song song) {

        this.song2 = song;
        MenuRecyclerView menuRecyclerView;
        MenuItemAdapter adapter;
        ArrayList<MenuItem> items;
        for (int i = 0; i < pages.size(); i++) {
            menuRecyclerView = (MenuRecyclerView) pages.get(i);

            adapter = (MenuItemAdapter) menuRecyclerView.getAdapter();
            if (adapter == null) {
                continue;
            }
            // 分页之后可能有多个Adapter里面都有Item数据，未填充的Adapter可能返回null
            items = adapter.getMenuItems();
            if (items != null && items.size() > 0) {
                // 只在有数据的时候设置歌曲
                adapter.setSong(song);
            }
        }
    }


}
