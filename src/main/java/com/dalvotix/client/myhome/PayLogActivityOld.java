/*
 * Shows a paged list of bean transaction records in one of three types (JD, LD or GD) and lets the
 * user switch the sort order for the LD type. A first-page request (message 4097) or next-page
 * request (4098) goes to mBackgroundHandler, which fetches from MyHomeService into the per-type
 * list and posts 8193 or 8194 with the LogicResult to mUiHandler. The UI handler copies the active
 * type's list into displayedItems, tracks page, and sets the list footer or one of the
 * ErrorFlipper states. Failures come back as 12290 (AppException) or 12291 (JSON or tagged
 * errors). updateTitle must run before any message is sent because it creates the lists, adapter
 * and data source.
 */
package com.dalvotix.client.myhome;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.jalratia.wsing.base.LogicResult;
import com.zaltatro.framework.component.base.AppException;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.widget.XListView;
import com.dalvotix.client.R;
import com.dalvotix.client.app.SingBaseWorkerFragmentActivity;
import com.dalvotix.client.dialog.MessageLoadingDialog;
import com.dalvotix.client.exception.TaggedException;
import com.dalvotix.client.rank.RankPopupItem;
import com.dalvotix.client.rank.RankSelectListener;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.RectAnimationParentView;
import com.dalvotix.client.widget.XXListView;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * 交易记录
 */
public class PayLogActivityOld extends SingBaseWorkerFragmentActivity implements XListView.IXListViewListener {

    public static final String TAG = "PayLogActivity";

    /**
     * Intent extra key read by readIntent; its value is expected to be one of TYPE_JD, TYPE_LD or
     * TYPE_GD.
     */
    public static final String TPYE = "type";

    // 金豆类型
    public static final int TYPE_JD = 0;
    // 乐豆类型
    public static final int TYPE_LD = 1;
    // 歌豆类型
    public static final int TYPE_GD = 2;

    // 页码
    private int page;

    /**
     * Set to 20 in updateTitle and sent as the page size on every request; page counts pages
     * already shown and totalCount comes from the first-page result.
     */
    private int pageSize;

    // 总数
    private int totalCount;

    // 数据Model
    private MyHomeService dataSource;

    // 金豆数据
    private ArrayList<JdLog> jdItems;

    // 乐豆数据
    private ArrayList<JdLog> ldItems;

    // 歌豆数据
    private ArrayList<JdLog> gdItems;

    // 显示的数据
    private ArrayList<JdLog> displayedItems;

    // 类型 TYPE_JD 金豆，TYPE_LD 乐豆，TYPE_GD 歌豆
    private int type = TYPE_JD;

    /**
     * Sort order sent only by getBeanLogs, so it affects only TYPE_LD; flipped each time
     * filterLabelRight is tapped.
     */
    private boolean ascending = true;

    /**
     * Built in updateTitle around displayedItems; setBeanType tells it which type of rows it is
     * showing.
     */
    private JdLogAdapter adapter;

    /**
     * Mirrors whether selectMoreLayout is visible, so filterLabelLeft can toggle it and
     * filterLabelRight can collapse it.
     */
    private boolean filterExpanded = false;

    // 切换类型时更新标题、提示语并重新加载
    private RankSelectListener selectListener = new RankSelectListener() {

        @Override
        public void onSelect(int index) {
            // Picking the type already shown does nothing, which avoids a needless reload.
            if (type == index) {
                return;
            }
            type = index;
            switch (type) {
                case TYPE_GD:
                    titleText.setText(getResources().getString(R.string.pay_log_title_gd));
                    noDataHintText.setText("目前还木有歌豆出入记录(⊙o⊙)哦");
                    hideSelectPanel();
                    break;
                case TYPE_LD:
                    titleText.setText(getResources().getString(R.string.pay_log_title_ld));
                    noDataHintText.setText("目前还木有乐豆出入记录(⊙o⊙)哦");
                    // Only LD shows the sort panel, because ascending is sent only with LD
                    // requests.
                    showSelectPanel();
                    break;
                case TYPE_JD:
                    titleText.setText(getResources().getString(R.string.pay_log_title_jd));
                    noDataHintText.setText("目前还木有金豆出入记录(⊙o⊙)哦");
                    hideSelectPanel();
                    break;
            }
            // Clears the shown rows at once so the old type's records are not left on screen while
            // the first page of the new type loads.
            displayedItems.clear();
            adapter.setBeanType(type);
            resetListLoading();
            // 4097 is the first-page request; handleBackgroundMessage clears the new type's list
            // and fetches page 1.
            mBackgroundHandler.sendEmptyMessage(4097);
        }
    };

    // UI相关变量
    private TextView titleText;

    private ImageView backButton16;

    private ImageView titleArrow;

    private TextView filterLabelLeft;

    private TextView filterLabelRight;

    private LinearLayout selectMoreLayout;

    private LinearLayout ldSelectLayout;

    private RelativeLayout occupyLayout;

    private XXListView listView;

    // 错误提示的前景Layout
    private RelativeLayout contentLayout;

    // 网络错误Layout
    private RelativeLayout noWifiLayout;

    /**
     * Child 0 is the no-data network error, 1 the network error, 2 the no-WiFi layout and 3 the
     * zero-record hint, as chosen by the show*State methods.
     */
    private ViewFlipper errorFlipper;

    // 无数据时的网络错误TextView
    private TextView noDataText;

    // 零数据提示TextView
    private TextView noDataHintText;

    // net_error_tv
    private TextView netErrorText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_log);
        findViews();
        // Must run after findViews and before updateTitle, which reads type to set the title
        // and start the first load. A missing extra falls back to TYPE_JD.
        readIntent();
        updateTitle();
        // Listeners are bound after updateTitle, so the first load may already be queued when
        // retry and filter taps become active.
        bindListeners();
        setIsFragment(true);
    }

    /**
     * getIntExtra returns TYPE_JD when the extra is absent; with no intent, type keeps its field
     * default, also TYPE_JD.
     */
    private void readIntent() {
        if (getIntent() != null)
            type = getIntent().getIntExtra(TPYE, TYPE_JD);
    }

    /**
     * Wires list paging, the four retry views, back and the two sort labels; every retry path ends
     * in the same reset-and-request-first-page pair.
     */
    private void bindListeners() {
        ArrayList<RankPopupItem> items = new ArrayList<RankPopupItem>();

        RankPopupItem item = new RankPopupItem();
        item.setName(getResources().getString(
                R.string.pay_log_title_jd));
        // Types 0 and 1 equal TYPE_JD and TYPE_LD; no GD item is built here.
        item.setType(0);
        items.add(item);

        item = new RankPopupItem();
        item.setName(getResources().getString(
                R.string.pay_log_title_ld));
        item.setType(1);
        items.add(item);

        // Makes the list call onLoadMore when the footer asks for more, which posts the next-page
        // request.
        listView.setXListViewListener(this);
        netErrorText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                KGLog.d(TAG, "net_error_tv,click");
                // With no network the tap only shows a toast and returns, and the view stays
                // enabled so the user can try again.
                if (!ToolUtils.checkNetwork(PayLogActivityOld.this)) {
                    Toast.makeText(PayLogActivityOld.this, getString(R.string.err_no_net), Toast.LENGTH_LONG)
                            .show();
                    return;
                }
                // Disabling the view ignores further taps while this load runs; showNetErrorState
                // sets it enabled again.
                netErrorText.setEnabled(false);
                resetListLoading();
                mBackgroundHandler.sendEmptyMessage(4097);
            }
        });

        noWifiLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                KGLog.d(TAG, "no_wifi_ll,click");
                if (!ToolUtils.checkNetwork(PayLogActivityOld.this)) {
                    Toast.makeText(PayLogActivityOld.this, getString(R.string.err_no_net), Toast.LENGTH_LONG)
                            .show();
                    return;
                }
                noWifiLayout.setEnabled(false);
                resetListLoading();
                mBackgroundHandler.sendEmptyMessage(4097);
            }
        });

        noDataText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                KGLog.d(TAG, "tv_net_err,click");
                if (!ToolUtils.checkNetwork(PayLogActivityOld.this)) {
                    Toast.makeText(PayLogActivityOld.this, getString(R.string.err_no_net), Toast.LENGTH_LONG)
                            .show();
                    return;
                }
                noDataText.setEnabled(false);
                resetListLoading();
                mBackgroundHandler.sendEmptyMessage(4097);
            }
        });

        noDataHintText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                KGLog.d(TAG, "no_data_tv,click");
                if (!ToolUtils.checkNetwork(PayLogActivityOld.this)) {
                    Toast.makeText(PayLogActivityOld.this, getString(R.string.err_no_net), Toast.LENGTH_LONG)
                            .show();
                    return;
                }
                noDataHintText.setEnabled(false);
                resetListLoading();
                mBackgroundHandler.sendEmptyMessage(4097);
            }
        });

        backButton16.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Toggles the sort option dropdown; the visibility and filterExpanded always change
        // together.
        filterLabelLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (filterExpanded) {
                    selectMoreLayout.setVisibility(View.GONE);
                    filterExpanded = false;
                } else {
                    selectMoreLayout.setVisibility(View.VISIBLE);
                    filterExpanded = true;
                }
            }
        });

        filterLabelRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The two labels trade texts, so the left one always names the order now in use
                // and the right one offers the other.
                String label = filterLabelLeft.getText().toString();

                filterLabelLeft.setText(filterLabelRight.getText());
                filterLabelRight.setText(label);

                // The new order is used from the first page, because the reload below sends 4097
                // rather than 4098.
                ascending = !ascending;

                selectMoreLayout.setVisibility(View.GONE);
                filterExpanded = false;

                resetListLoading();
                mBackgroundHandler.sendEmptyMessage(4097);
            }
        });
    }

    /**
     * Besides setting the title and hint, resets paging, creates the data source, the three
     * per-type lists, displayedItems and the adapter, then starts the first load.
     */
    private void updateTitle() {

        switch (type) {
            case TYPE_GD:
                titleText.setText(getResources().getString(R.string.pay_log_title_gd));
                noDataHintText.setText("目前还木有歌豆出入记录(⊙o⊙)哦");
                break;
            case TYPE_JD:
                titleText.setText(getResources().getString(R.string.pay_log_title_jd));
                // JD keeps the zero-record hint set in findViews, so it needs no text here.
                break;
            case TYPE_LD:
                titleText.setText(getResources().getString(R.string.pay_log_title_ld));
                noDataHintText.setText("目前还木有乐豆出入记录(⊙o⊙)哦");
                break;
        }

        // page 0 means nothing loaded yet; 8193 sets it to 1 once a first page arrives with
        // records.
        page = 0;
        pageSize = 20;
        totalCount = 0; // 总数

        dataSource = new MyHomeService();

        displayedItems = new ArrayList<JdLog>();

        jdItems = new ArrayList<JdLog>();
        ldItems = new ArrayList<JdLog>();
        gdItems = new ArrayList<JdLog>();

        // dialog is an inherited field; one is made only if none exists.
        if (dialog == null) {
            dialog = new MessageLoadingDialog(this);
        }

        // The adapter gets displayedItems, the list that refreshDisplayedItems later clears and
        // refills.
        adapter = new JdLogAdapter(this, displayedItems);
        listView.setAdapter(adapter);

        // With no network the no-WiFi layout is shown and no request is sent; tapping noWifiLayout
        // retries.
        if (!ToolUtils.checkNetwork(this)) {
            showNoWifiState();
        } else {
            resetListLoading();
            mBackgroundHandler.sendEmptyMessage(4097);

        }
    }

    // 查找并初始化界面控件
    private void findViews() {

        // helpButton and clickListener are inherited from the base activity.
        helpButton = (RectAnimationParentView) findViewById(R.id.client_layer_help_button);
        helpButton.setOnClickListener(clickListener);
        // title文字
        titleText = (TextView) findViewById(R.id.client_layer_title_text);
        backButton16 = (ImageView) findViewById(R.id.client_layer_back_button);
        titleArrow = (ImageView) findViewById(R.id.title_arrow);

        // 筛选条件
        filterLabelLeft = (TextView) findViewById(R.id.tv_set1);
        filterLabelRight = (TextView) findViewById(R.id.tv_set2);

        // 筛选布局
        selectMoreLayout = (LinearLayout) findViewById(R.id.select_more);
        ldSelectLayout = (LinearLayout) findViewById(R.id.ld_select);
        occupyLayout = (RelativeLayout) findViewById(R.id.occupy);

        // 显示列表
        listView = (XXListView) findViewById(R.id.xxl_song_list);
        // Pull-to-refresh is off, which is why onRefresh and onRefreshReady are empty; only footer
        // load-more is used.
        listView.setPullRefreshEnable(false);
        // Auto-load makes the footer ask for the next page itself once it is reached, leading to
        // onLoadMore.
        listView.setFooterAutoLoad(true);
        listView.setRefreshTime("");
        listView.getXListViewFooter().setHintEmpty(getString(R.string.xlistview_footer_hint_empty));
        listView.getXListViewFooter().setHintNormal(getString(R.string.xlistview_footer_hint_normal));
        listView.getXListViewFooter().setHintReady(getString(R.string.xlistview_footer_hint_ready));
        // 错误提示的前景Layout
        contentLayout = (RelativeLayout) findViewById(R.id.rl_find_front);

        // 无数据时的网络错误
        noDataText = (TextView) findViewById(R.id.no_data_tv);

        // 数据的错误父布局，有loading,出错时各种分,零数据
        errorFlipper = (ViewFlipper) findViewById(R.id.data_error);

        // 零数据提示语
        noDataHintText = (TextView) findViewById(R.id.tv_data_is_zero);
        noDataHintText.setText("目前还木有金豆出入记录(⊙o⊙)哦");

        // 网络错误TextView
        netErrorText = (TextView) findViewById(R.id.net_error_tv);

        // 无WiFiLayout
        noWifiLayout = (RelativeLayout) findViewById(R.id.no_wifi);

    }

    /**
     * Hides the LD sort bar together with the spacer layout.
     */
    private void hideSelectPanel() {
        ldSelectLayout.setVisibility(View.GONE);
        occupyLayout.setVisibility(View.GONE);
    }

    /**
     * Shows the LD sort bar and its spacer; only onSelect calls this, for TYPE_LD.
     */
    private void showSelectPanel() {
        ldSelectLayout.setVisibility(View.VISIBLE);
        occupyLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the error overlay and puts the footer into its loading state before each first-page
     * request.
     */
    private void resetListLoading() {
        contentLayout.setVisibility(View.GONE);

        listView.setPullLoadEnable(true);
        listView.setFooterLoading();
    }

    /*
     * 显示网络连接错状态
     */
    private void showNetErrorState() {
        // The overlay must be visible for any ErrorFlipper child to show.
        contentLayout.setVisibility(View.VISIBLE);
        netErrorText.setVisibility(View.VISIBLE);
        // Enables the view again after its click handler disabled it, so another retry is
        // possible.
        netErrorText.setEnabled(true);
        errorFlipper.setDisplayedChild(1);
    }

    /*
     * 显示无WiFi状态
     */
    private void showNoWifiState() {
        contentLayout.setVisibility(View.VISIBLE);
        // No-WiFi layout; set enabled again so a tap can retry.
        errorFlipper.setDisplayedChild(2);
        noWifiLayout.setEnabled(true);
    }

    /*
     * 页面完全没有数据情况下的报错显示
     */
    private void showNoDataNetErrorState() {
        contentLayout.setVisibility(View.VISIBLE);
        // Child 0 is the full-page network error shown when no records are loaded.
        noDataText.setVisibility(View.VISIBLE);
        noDataText.setEnabled(true);
        // 数据错误显示处于网络错误状态
        errorFlipper.setDisplayedChild(0);
    }

    /*
     * 页面完全没有数据显示
     */
    private void showZeroDataState() {
        contentLayout.setVisibility(View.VISIBLE);
        noDataHintText.setVisibility(View.VISIBLE);
        noDataHintText.setEnabled(true);
        // Zero-record hint, whose text is set per type in findViews, updateTitle or onSelect.
        errorFlipper.setDisplayedChild(3);
    }

    /**
     * Hides the overlay and turns load-more off; updateFooter turns it back on when more records
     * remain.
     */
    private void hideLoadingFooter() {
        contentLayout.setVisibility(View.GONE);
        listView.setPullLoadEnable(false);
    }

    /**
     * Runs the network requests posted to mBackgroundHandler; the synchronized blocks guard each
     * per-type list because it is written here and copied in refreshDisplayedItems from the UI
     * handler.
     */
    @Override
    protected void handleBackgroundMessage(Message msg) {
        super.handleBackgroundMessage(msg);
        switch (msg.what) {

            // First page: clears the type's list, fetches page 1 and replaces its contents.
            case 4097:
                try {
                    LogicResult jdLogResult;
                    switch (type) {
                        case TYPE_GD:
                            // The list is cleared before the fetch, so if the request throws, the
                            // type's list stays empty and 12291 shows a full-page error rather
                            // than stale rows.
                            synchronized (gdItems) { gdItems.clear(); }
                            jdLogResult = dataSource.getGedouLogs(this, pageSize, 1);
                            synchronized (gdItems) { gdItems.addAll((ArrayList<JdLog>) jdLogResult.getReturnObject()); }
                            break;
                        case TYPE_JD:
                            synchronized (jdItems) { jdItems.clear(); }
                            jdLogResult = dataSource.getPayLogs(this, pageSize, 1);
                            synchronized (jdItems) { jdItems.addAll((ArrayList<JdLog>) jdLogResult.getReturnObject()); }
                            break;
                        case TYPE_LD:
                            synchronized (ldItems) { ldItems.clear(); }
                            jdLogResult = dataSource.getBeanLogs(this, pageSize, 1, ascending);
                            synchronized (ldItems) { ldItems.addAll((ArrayList<JdLog>) jdLogResult.getReturnObject()); }
                            break;
                        // Any other type fetches JD records but stores them in no list, so
                        // refreshDisplayedItems finds nothing to show.
                        default:
                            jdLogResult = dataSource.getPayLogs(this, pageSize, 1);
                            break;
                    }

                    // The total is taken only from the first-page result; 4098 keeps it unchanged.
                    totalCount = jdLogResult.getArg1();

                    Message message = mUiHandler.obtainMessage();
                    message.what = 8193;
                    message.obj = jdLogResult;
                    // The UI handler reads only the success flag and message from the result; the
                    // records reach it through the per-type list.
                    sendUiMessage(message);

                } catch (AppException e) {
                    mUiHandler.sendEmptyMessage(12290);
                    e.printStackTrace();
                } catch (JSONException e) {
                    mUiHandler.sendEmptyMessage(12291);
                    e.printStackTrace();
                } catch (TaggedException e) {
                    mUiHandler.sendEmptyMessage(12291);
                    e.printStackTrace();
                }
                break;

            // Next page: requests page + 1 and appends, leaving earlier pages in place.
            case 4098:
                try {
                    LogicResult jdLogResult;

                    switch (type) {
                        case TYPE_GD:
                            jdLogResult = dataSource.getGedouLogs(this, pageSize, page + 1);
                            synchronized (gdItems) { gdItems.addAll((ArrayList<JdLog>) jdLogResult.getReturnObject()); }
                            break;
                        case TYPE_JD:
                            jdLogResult = dataSource.getPayLogs(this, pageSize, page + 1);
                            synchronized (jdItems) { jdItems.addAll((ArrayList<JdLog>) jdLogResult.getReturnObject()); }
                            break;
                        case TYPE_LD:
                            // LD paging keeps the current sort order, so all pages use the same
                            // ordering.
                            jdLogResult = dataSource.getBeanLogs(this, pageSize, page + 1, ascending);
                            synchronized (ldItems) { ldItems.addAll((ArrayList<JdLog>) jdLogResult.getReturnObject()); }
                            break;
                        default:
                            jdLogResult = dataSource.getPayLogs(this, pageSize, page + 1);
                            break;
                    }

                    Message message = mUiHandler.obtainMessage();
                    message.what = 8194;
                    message.obj = jdLogResult;
                    sendUiMessage(message);

                } catch (AppException e) {
                    mUiHandler.sendEmptyMessage(12290);
                    e.printStackTrace();
                } catch (JSONException e) {
                    mUiHandler.sendEmptyMessage(12291);
                    e.printStackTrace();
                } catch (TaggedException e) {
                    mUiHandler.sendEmptyMessage(12291);
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Handles fetch results and failures from the background handler and picks the footer or error
     * state.
     */
    @Override
    protected void handleUiMessage(Message msg) {
        super.handleUiMessage(msg);
        switch (msg.what) {
        /**************************************************** Begin 更新数据 ****************************************************/

            case 8193:
                if (msg.obj != null) {
                    LogicResult jdLogResult = (LogicResult) msg.obj;
                    if (jdLogResult.isSuccess()) {

                        // Takes the records from the per-type list rather than from msg.obj.
                        refreshDisplayedItems();

                        adapter.setBeanType(type);

                        if (displayedItems.size() == 0) {
                            showZeroDataState();
                        } else {
                            // A first page with records resets the page count to 1, so the next
                            // 4098 asks for page 2.
                            page = 1;

                            // Example with pageSize 20 and totalCount 45: after page 1, 20 < 45 so
                            // loading stays on; after page 3, 45 >= 45 and the footer is marked
                            // empty.
                            hideLoadingFooter();
                            // 如果加载了所有的数据
                            if (displayedItems.size() >= totalCount) {
                                updateFooter(true);
                            } else {
                                updateFooter(false);
                            }
                        }
                    } else {
                        // An unsuccessful result only shows its message; the footer and page stay
                        // as they were.
                        showToast(jdLogResult.getMessage());
                    }
                }
                break;
            case 8194:
                if (msg.obj != null) {
                    LogicResult jdLogResult = (LogicResult) msg.obj;
                    if (jdLogResult.isSuccess()) {

                        refreshDisplayedItems();

                        adapter.setBeanType(type);

                        if (displayedItems.size() == 0) {
                            showZeroDataState();
                        } else {
                            // Counts the page just appended; page only grows when the list is not
                            // empty.
                            page++;

                            hideLoadingFooter();
                            // 如果加载了所有的数据
                            if (displayedItems.size() >= totalCount) {
                                updateFooter(true);
                            } else {
                                updateFooter(false);
                            }
                        }
                    } else {
                        showToast(jdLogResult.getMessage());
                    }
                }
                break;

            case 12291:
                listView.stopLoadMore();
                // Refreshes from the per-type list so a failed first load, which cleared it,
                // leaves displayedItems empty and leads to the full-page error.
                refreshDisplayedItems();
                if (displayedItems.size() > 0) {
                    showToast(R.string.server_err);
                } else {
                    showNetErrorState();
                }
                break;

            /**************************************************** End 更新数据 ****************************************************/

            /**************************************************** Begin 网络条件异常 ****************************************************/

            case 12290:
                // displayedItems is not refreshed here, so rows already on screen stay and only a
                // toast appears.
                listView.stopLoadMore();
                if (displayedItems.size() > 0) {
                    showToast(R.string.other_net_err);
                } else {
                    listView.stopLoadMore();
                    // 判断网络环境，如果是没有网络连接，显示无WiFi状态
                    if (!ToolUtils.checkNetwork(this)) {
                        // No connection at all shows the no-WiFi layout; otherwise the request
                        // failed for another reason and the no-data network error is shown.
                        showNoWifiState();
                    } else {
                        showNoDataNetErrorState();
                    }

                }
                break;
        }
    }

    /**
     * Replaces displayedItems with a copy of the active type's list; an unknown type leaves it
     * unchanged.
     */
    private void refreshDisplayedItems() {
        switch (type) {
            case TYPE_JD:
                displayedItems.clear();
                synchronized (jdItems) { displayedItems.addAll(jdItems); }
                break;
            case TYPE_LD:
                displayedItems.clear();
                synchronized (ldItems) { displayedItems.addAll(ldItems); }
                break;
            case TYPE_GD:
                displayedItems.clear();
                synchronized (gdItems) { displayedItems.addAll(gdItems); }
                break;
        }
    }

    /**
     * true marks the footer as having no more records; false clears that and turns load-more back
     * on.
     */
    private void updateFooter(boolean isEmpty) {
        if (isEmpty) {
            listView.setFooterEmpty(true);
        } else {
            listView.setFooterEmpty(false);
            listView.setPullLoadEnable(true);
        }
    }

    /**
     * Empty because pull-to-refresh is disabled in findViews.
     */
    @Override
    public void onRefresh() {

    }

    @Override
    public void onRefreshReady() {

    }

    /**
     * Called when the footer wants more records; requests page + 1 on the background handler.
     */
    @Override
    public void onLoadMore() {
        KGLog.d("info", "loadmore被调用");
        mBackgroundHandler.sendEmptyMessage(4098);
    }

    /**
     * Only calls the base class; no list state is reloaded on resume.
     */
    @Override
    public void onResume() {
        super.onResume();
    }
}
