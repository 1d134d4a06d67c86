/*
 * Shows a paged list of musician goods, loaded through MusicianGoodsLoader into the inherited
 * items list, which an intent can seed in advance. When the KEY_GET_USER flag is set,
 * toGetDataList fetches the user first and then calls itself again to request the page. Each
 * onResume reloads the bean count, refreshes the header row and, the first time only, opens a
 * goods dialog for the item passed in SHOW. A scroll listener fades in the background and switches
 * the title bar between white and green styles. titleMode makes each switch happen once per
 * change.
 */
package com.dalvotix.client.myhome.musiciantask;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.view.ViewGroup;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListActivity;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.common.skin.compat.StatusBarUtils;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.R;
import com.dalvotix.client.api.UserBeanCountLoader;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.message.logic.CertStatusInfoLogic;
import com.dalvotix.client.model.User;
import com.dalvotix.client.model.UserSign;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.musiciantask.adapter.WelfareClubAdapter;
import com.dalvotix.client.myhome.musiciantask.entity.MusicianGoods;
import com.dalvotix.client.myhome.musiciantask.logic.MusicianGoodsLoader;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.StatusBarHelper;
import com.dalvotix.client.util.ToolUtils;

import java.util.ArrayList;

public class WelfareClubActivity extends TDataListActivity {

    /**
     * These are intent extra keys: LIST holds a preloaded item list, SHOW holds one MusicianGoods
     * to offer in a dialog, and KEY_GET_USER asks for a user fetch before the first page.
     */
    public static final String LIST = "list";
    public static final String SHOW = "show";
    public static final String KEY_GET_USER = "key_get_user";
    public static final String MUSICIAN_KEY = "musician_key";
    /**
     * These are the two values of titleMode. It starts as WHITE_TITLE, which matches the white
     * tint that initViews applies.
     */
    public static final int WHITE_TITLE = 1;
    public static final int GREEN_TITLE = 2;
    private ViewGroup decorView;
    private View topCardView;
    private View loadingView2;
    private View backgroundView;

    private MusicianTaskHelper taskHelper;
    private MusicianGoods musicianGoods;
    private int titleMode = WHITE_TITLE;
    /**
     * Set after the goods dialog is shown, so later onResume calls only update the bean count.
     */
    private boolean helperStarted = false;
    private boolean shouldGetUser = false;

    @Override
    protected BaseLogic creatLogic() {
        return reloadAfterLogin();
    }

    /**
     * Each call builds a new MusicianGoodsLoader with TAG and this activity. initClass, creatLogic
     * and provideListLogic each make their own instance.
     */
    protected MusicianGoodsLoader reloadAfterLogin() {
        return new MusicianGoodsLoader(TAG, this);
    }

    /**
     * The adapter shares the items list. If ToolUtils loads no cached UserSign, the adapter starts
     * without a user, and toGetDataList treats that as a reason to report a failed user fetch.
     */
    protected WelfareClubAdapter checkLogin() {
        WelfareClubAdapter adapter = new WelfareClubAdapter(this, items);
        UserSign object = (UserSign) ToolUtils.loadObjectFromFile(getContext(), "");
        if (object != null) {
            adapter.setUser(object.getUser());
        }
        return adapter;
    }

    @Override
    protected RecyclerView.LayoutManager provideLayoutManager() {
        return new LinearLayoutManager(this);
    }

    @Override
    protected void readIntentData(Intent mIntent) {
        // This is null when the LIST extra is absent; initClass then replaces it with an empty
        // list.
        items = (ArrayList) mIntent.getSerializableExtra(LIST);
        musicianGoods = (MusicianGoods) mIntent.getSerializableExtra(SHOW);
        shouldGetUser = mIntent.getBooleanExtra(KEY_GET_USER, false);
    }

    @Override
    protected void initClass() {
        // toGetDataList casts this field to MusicianGoodsLoader, so it must hold one.
        logic = reloadAfterLogin();
        if (items == null) {
            items = new ArrayList<>();
        }
    }

    @Override
    protected void findViews() {
        super.findViews();
        findLayerViews();
        backgroundView = findViewById(R.id.background);
        topCardView = findViewById(R.id.welfclub_top_card);
        loadingView2 = findViewById(R.id.loadingView);
        decorView = (ViewGroup) findViewById(R.id.decorView);
    }

    @Override
    protected void initViews() {
        MusicianTaskUmsLogger.sendExposure4333();
        // Makes the status bar translucent over the title bar before the base class sets up its
        // views.
        StatusBarHelper.setTranslucentStatusBar(this, getWindow(), findViewById(R.id.title_bar), null);
        super.initViews();
        backButton.setImageResource(R.drawable.liftmore_ffffff_icon);
        // Tints the back and help icons with b_color_t4, the same colour applyWhiteTitle uses, to
        // match the initial WHITE_TITLE mode.
        backButton.setColorFilter(SkinManager.getInstance().getInteger(R.color.b_color_t4), PorterDuff.Mode.SRC_ATOP);
        titleView.setText("音乐人福利社");
        helpButton.setImageResource(R.drawable.guide_6970);
        helpButton.setTintColor(SkinManager.getInstance().getInteger(R.color.b_color_t4), PorterDuff.Mode.SRC_ATOP);
        // Change animations are off so that notifyItemChanged(0) in onResume redraws the header
        // row in place instead of cross-fading it.
        refreshLayout.getRecyclerView().addItemDecoration(new WelfareClubAdapter.ItemSpacingDecoration());
        ((SimpleItemAnimator) refreshLayout.getRecyclerView().getItemAnimator()).setSupportsChangeAnimations(false);
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        helpButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                //音乐人说明
                MusicianTaskUmsLogger.sendExposure4381();
                ActivityUtils
                        .toCommonH5RuleActivity(getContext(), "https://music.example/topic/detail/#/welfare", WelfareClubActivity.this);
                MusicianTaskUmsLogger.sendClick4334();
            }
        });

        refreshLayout.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // This is the 199dp scroll range in pixels over which the first item's bottom edge
                // drives the fade and the title colour.
                int oriMoveDis = DisplayUtil.dip2px(WelfareClubActivity.this, 199);
                LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();

                int firstVisibleItemPosition = llm.findFirstVisibleItemPosition();
                // Once the first item has scrolled fully out of view, the background is opaque and
                // the title is green, whatever dy is.
                if (firstVisibleItemPosition > 0) {
                    applyGreenTitle();
                    backgroundView.setAlpha(1f);
                    return;
                }
                View firstItemView = llm.getChildAt(0);
                // No child is laid out yet, so there is no position to measure.
                if (firstItemView == null) return;

                int firstItemBottom = llm.getDecoratedBottom(firstItemView);
                KGLog.d("sfsdf", "firstItemBottom:" + firstItemBottom);
                KGLog.d("sfsdf", "dy:" + dy);
                // Clamps the bottom edge into the range 0 to oriMoveDis.
                if (firstItemBottom > oriMoveDis) firstItemBottom = oriMoveDis;
                if (firstItemBottom < 0) firstItemBottom = 0;


                // 卡片移动与渐变计算
                if (firstItemBottom <= oriMoveDis) {
                    // The divisor is oriMoveDis / 10 in integer maths. With oriMoveDis 597px the
                    // divisor is 59, so a bottom of 597 gives alpha 0, 567 gives about 0.51, and
                    // at 538 or below alpha reaches 1.
                    backgroundView.setAlpha((float) (oriMoveDis - firstItemBottom) / (oriMoveDis / 10));
                }

                // 判断选择文字颜色
                if (firstItemBottom < oriMoveDis - DisplayUtil.dip2px(WelfareClubActivity.this, 17)) {
                    applyGreenTitle();
                } else {
                    applyWhiteTitle();
                }
            }
        });
    }

    /**
     * 使用白色标题
     */
    private void applyWhiteTitle() {
        // The early return skips re-applying colours on every scroll event while the mode is
        // unchanged.
        if (titleMode == WHITE_TITLE) return;
        titleMode = WHITE_TITLE;
        titleView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t4));
        backButton.setColorFilter(SkinManager.getInstance().getInteger(R.color.b_color_t4), PorterDuff.Mode.SRC_ATOP);
        helpButton.setTintColor(SkinManager.getInstance().getInteger(R.color.b_color_t4), PorterDuff.Mode.SRC_ATOP);
        StatusBarUtils.setStatusBarColor(this, SkinManager.getInstance().getInteger(R.color.transparent), false);
    }

    /**
     * 使用绿色标题
     */
    private void applyGreenTitle() {
        // Mirrors applyWhiteTitle with b_color_t1 text and icons and a b_color_c4 status bar.
        if (titleMode == GREEN_TITLE) return;
        titleMode = GREEN_TITLE;
        titleView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t1));
        backButton.setColorFilter(SkinManager.getInstance().getInteger(R.color.b_color_t1), PorterDuff.Mode.SRC_ATOP);
        helpButton.setTintColor(SkinManager.getInstance().getInteger(R.color.b_color_t1), PorterDuff.Mode.SRC_ATOP);
        StatusBarUtils.setStatusBarColor(this, SkinManager.getInstance().getInteger(R.color.b_color_c4), true);
    }

    @Override
    protected void beginAction() {
        super.beginAction();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the count shown in header row 0 follows changes made on other
        // screens.
        UserBeanCountLoader.getInstance().loadBeanCount(TAG, new UserBeanCountLoader.BeanCountCallback() {
            @Override
            public void onSuccess(int beanCount) {
                // adapter may not exist yet if the count arrives early, and in that case only the
                // dialog path runs.
                if (adapter != null) {
                    ((WelfareClubAdapter) adapter).setCount(beanCount);
                    adapter.notifyItemChanged(0);
                }
                if (helperStarted) return;
                // The dialog needs the MusicianGoods from the SHOW extra. Without it, only the
                // count is updated.
                if (items == null || musicianGoods == null) return;
                if (taskHelper == null) {
                    taskHelper = new MusicianTaskHelper(WelfareClubActivity.this, WelfareClubActivity.this);
                }
                taskHelper.showGoodsDialog(musicianGoods, beanCount);
                helperStarted = true;
            }

            @Override
            public void onFailed(String msg) {

            }
        });
    }

    @Override
    protected void toGetDataList() {
        if (shouldGetUser) {
            // Fetches the user for the current user id. Either callback clears shouldGetUser and
            // calls toGetDataList again, so the page request happens only after the user step.
            CertStatusInfoLogic.getInstance().getUserInfo(UserApi.getUserId(), TAG, new CertStatusInfoLogic.UserInfoCallback() {
                @Override
                public void onSuccess(User user) {
                    ((WelfareClubAdapter) adapter).setUser(user);
                    shouldGetUser = false;
                    toGetDataList();
                }

                @Override
                public void onFailure(String msg) {
                    // A failure stops loading with an error only when there is no user, neither
                    // fetched nor cached. Otherwise the cached user is kept and loading goes on.
                    if (((WelfareClubAdapter) adapter).getUser() == null) {
                        showErrorMessage(msg);
                    } else {
                        shouldGetUser = false;
                        toGetDataList();
                    }
                }
            });
        } else {
            ((MusicianGoodsLoader) logic).requestGoods(pageIndex + 1, pageSize);
            // Asks for the page after pageIndex. The secondary loading view shows only while the
            // list is still empty.
            if (items.size() > 0) {
                loadingView2.setVisibility(View.GONE);
            } else {
                loadingView2.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    protected void onDataChanged() {
        super.onDataChanged();
        // After data arrives, the background gets its solid colour and the top card and loading
        // overlay are taken out of decorView, leaving only the list.
        backgroundView.setBackgroundColor(SkinManager.getInstance().getInteger(R.color.b_color_c4));
        if (topCardView != null) {
            decorView.removeView(topCardView);
            decorView.removeView(loadingView2);
        }
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_welfare_club;
    }

    /**
     * The screen opens without a login check, and the user is found through the cache or the
     * KEY_GET_USER fetch.
     */
    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    @Override
    protected ListLogic provideListLogic() {
        return reloadAfterLogin();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return checkLogin();
    }
}
