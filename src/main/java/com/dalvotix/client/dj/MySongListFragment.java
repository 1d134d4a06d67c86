/*
 * Shows the current user's own DJ song lists in a paged list and lets the user create, open and
 * bulk-delete lists. Network work runs in handleBackgroundMessage. It fetches a page or creates a
 * list through MessageService and posts the outcome to handleUiMessage, which fills the adapter,
 * turns load-more on or off and picks an empty or error view in the ViewFlipper. Both sides share
 * pageIndex: a reset message sets it to 1 and each non-empty page moves it forward, so a reset
 * must be queued before the fetch it is meant for. The detail and delete screens report back
 * through onActivityResult, which either patches one row or reloads from page 1.
 */
package com.dalvotix.client.dj;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zaltatro.framework.component.base.AppException;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.utils.DateUtil;
import com.zaltatro.framework.component.widget.XListView;
import com.zaltatro.framework.http.NetWorkUtil;
import com.dalvotix.client.R;
import com.dalvotix.client.UmengEventReporter;
import com.dalvotix.client.database.DjSongListCache;
import com.dalvotix.client.dialog.MessageLoadingDialog;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.exception.TaggedException;
import com.dalvotix.client.fragment.SingBaseWorkerFragment;
import com.dalvotix.client.message.MessageService;
import com.dalvotix.client.model.User;
import com.dalvotix.client.model.UserSign;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.visitor.MyHomeReport;
import com.dalvotix.client.net.JsonResponse;
import com.dalvotix.client.util.StringUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.CreateDjDialog;
import com.dalvotix.client.widget.XXListView;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;

/**
 * Acts as its own click listener for the title bar buttons and as the list's pull listener, so
 * onClick, onRefresh and onLoadMore are entered from the views wired in initView.
 */
public class MySongListFragment extends SingBaseWorkerFragment implements View.OnClickListener, XListView.IXListViewListener {


    private XXListView listView;//歌单显示列表
    private MessageService songListModel;
    private DJSongListAdapter adapter;

    /**
     * Rows asked for per request. A page shorter than this is taken as the last one and turns off
     * load-more.
     */
    private int pageSize = 20;
    /**
     * Next page number to fetch, starting at 1. Both fetch cases send this value and add one only
     * when the page came back non-empty, and SONGLIST_RESET puts it back to 1. Example: after a
     * first page of 20 rows it is 2, so the next load-more asks for page 2.
     */
    private int pageIndex = 1;
    /**
     * 缺省显示控件
     */
    private ViewFlipper stateFlipper;
    private LinearLayout noDataLayout;
    private LinearLayout netErrorLayout;
    private RelativeLayout noWifiLayout;


    /**
     * Shared by showCreatingDialog and dismissLoadingDialog. onDestroy sets it to null, after
     * which both calls do nothing.
     */
    protected MessageLoadingDialog loadingDialog3;
    /**
     * Holds only the page most recently delivered to the UI, not the whole adapter contents. The
     * error cases use its size to choose between a toast and a full-screen state view.
     */
    private ArrayList<DJSongList> songLists;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_mysonglist, null);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView reads every view through getView(), which returns the layout built in
        // onCreateView, so it runs only after that step.
        initView();
    }

    private void initView() {

        // The same service does both the page fetch and list creation in handleBackgroundMessage.
        songListModel = new MessageService(getActivity());

        if (loadingDialog3 == null) {
            loadingDialog3 = new MessageLoadingDialog(getActivity());
        }

        //数据缺省控件
        stateFlipper = (ViewFlipper) getView().findViewById(R.id.data_error);
        // Stays hidden until a load fails or comes back empty; handleUiMessage then shows it and
        // picks which child is displayed.
        stateFlipper.setVisibility(View.GONE);//缺省控件
        TextView tv_data_is_zero = (TextView) getView().findViewById(R.id.tv_data_is_zero);
        tv_data_is_zero.setText("赶紧创建喜欢的歌单吧");


        noDataLayout = (LinearLayout) getView().findViewById(R.id.no_data);
        // All three state views retry the same way: with a network they hide the flipper and
        // restart loading through reloadSongLists, and without one they only show a toast.
        noDataLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetWorkUtil.isNetworkAvailable(getActivity())) {
                    reloadSongLists();
                } else {
                    ToolUtils.showToast(getActivity(), "无网络连接");
                }
                KGLog.d("msg", "onclikc_error_net");
            }
        });

        netErrorLayout = (LinearLayout) getView().findViewById(R.id.net_error);
        netErrorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetWorkUtil.isNetworkAvailable(getActivity())) {
                    reloadSongLists();
                } else {
                    ToolUtils.showToast(getActivity(), "无网络连接");
                }
                KGLog.d("msg", "onclikc_error_server");
            }
        });

        noWifiLayout = (RelativeLayout) getView().findViewById(R.id.no_wifi);
        noWifiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetWorkUtil.isNetworkAvailable(getActivity())) {
                    reloadSongLists();
                } else {
                    ToolUtils.showToast(getActivity(), "无网络连接");
                }
            }
        });

        listView = (XXListView) getView().findViewById(R.id.lv_musicbox_songlist);
        listView.setPullRefreshEnable(false);

        initTitleBar();

        adapter = new DJSongListAdapter(getActivity(), null);
        listView.setAdapter(adapter);
        //为歌单添加点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                Intent intent = new Intent(getActivity(), DjListDetailActivity2.class);
                // Positions count the list's header views, so the header count is subtracted to
                // index the adapter data. With one header, tapping position 1 opens item 0.
                DJSongList item = adapter.getSongLists().get(position - listView.getHeaderViewsCount());
                Bundle mBundle = new Bundle();
                mBundle.putSerializable("djsonglist_bundle_data", item);
                intent.putExtras(mBundle);
                // The same index comes back in onActivityResult under request code 100, so the
                // edited list can replace this row.
                intent.putExtra("index", position - listView.getHeaderViewsCount());
                intent.putExtra("isSelf", true);
                intent.putExtra("fromWhere", "MySongListFragment");
                startActivityForResult(intent, 100);
            }
        });
        listView.getXListViewHeader().setHintNormal(getString(R.string.xlistview_header_hint_normal));  //下拉刷新提示
        listView.getXListViewHeader().setHintReady(getString(R.string.xlistview_header_hint_ready));      //释放刷新提示
        listView.getXListViewHeader().setHintLoading(getString(R.string.xlistview_header_hint_loading)); //下拉刷新
        listView.setPullRefreshEnable(false);

        listView.getXListViewFooter().setHintEmpty(getString(R.string.xlistview_footer_hint_empty)); //没有更多信息内容
        listView.getXListViewFooter().setHintNormal(getString(R.string.xlistview_footer_hint_normal)); //继续加载提示
        listView.getXListViewFooter().setHintReady(getString(R.string.xlistview_footer_hint_ready)); //释放加载提示


        listView.setXListViewListener(this);
        listView.setFooterAutoLoad(true);
        listView.setFooterEmpty(true);
        listView.setPullLoadEnable(false);

        //初始化下拉刷新时间
        listView.setRefreshTime("");
        listView.setFooterEmpty(false);
        listView.setPullLoadEnable(true);
        // lastUpdateTime and getLastUpdateTime come from the base fragment. The header shows the
        // distance from that time to now.
        lastUpdateTime = getLastUpdateTime();
        String time = DateUtil.twoDateDistance(getActivity(), lastUpdateTime, new Date());
        listView.setRefreshTime(String.format(getString(R.string.xlistview_header_last_time), time));

        listView.getXListViewFooter().setState(2);

        // Without a stored sign-in record that has a user, the host activity is closed and no load
        // is queued, so the fragment never fetches.
        UserSign userSign = ToolUtils.loadObjectFromFile(getActivity(), "signsx.data");
        if (userSign == null || userSign.getUser() == null) {
            ToolUtils.showToast(getActivity(), "信息获取失败");
            getActivity().finish();
            return;
        }

        // Hides the host activity's isDJ view. This runs only when the sign-in check has passed.
        getActivity().findViewById(R.id.isDJ).setVisibility(View.GONE);



        // The first page is fetched on the background handler. With no network the UI side shows
        // the no-network state instead, because songLists is still null at this point.
        if (NetWorkUtil.isNetworkAvailable(getActivity())) {
            mBackgroundHandler.sendEmptyMessage(SONGLIST);//歌单列表
        } else {
            mUiHandler.sendEmptyMessage(NET_ERROR);
        }
    }


    private View titleView;
    private ImageView chooseTypeButton;
    private TextView addSongListText;
    /**
     * Wires the title bar: the choose-type icon opens multi-select deletion and the text button
     * opens the create dialog, and both are routed through onClick.
     */
    private void initTitleBar() {
        titleView = getView().findViewById(R.id.title);
        chooseTypeButton = (ImageView) titleView.findViewById(R.id.choose_type_rb);
        chooseTypeButton.setOnClickListener(this);
        chooseTypeButton.setVisibility(View.VISIBLE);
        addSongListText = (TextView) titleView.findViewById(R.id.all_play_text);
        addSongListText.setOnClickListener(this);
        addSongListText.setText("＋添加歌单");
        addSongListText.setPadding(ToolUtils.dip2px(getActivity(), 8), 0, 0, 0);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.choose_type_rb://进入歌单删除页面
                MyHomeReport.reportMySongSheetsMultiselect(mActivity);
                // The delete screen receives the adapter's current lists and pageIndex. When
                // nothing is loaded it is not opened.
                if (adapter.getCount() == 0) {
                    ToolUtils.showToast(getActivity(), "暂没有歌单可编辑");
                } else {
                    Intent intent = new Intent(getActivity(), DeleteDJSongListActivity.class);
                    intent.putExtra("djsonglist_bundle_data", adapter.getSongLists());
                    intent.putExtra("pageIndex", pageIndex);
                    // Request code 99 makes onActivityResult reload from page 1 when rows were
                    // deleted.
                    startActivityForResult(intent, 99);
                }

                break;

            case R.id.all_play_text://全部歌单页面的创建歌单按钮事件
                UmengEventReporter.reportAddSheet();
                showCreateDialog();
                MyHomeReport.reportMySongSheetsAdd(mActivity);
                break;

            default:
                break;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 100 comes from the detail screen. The returned list replaces the row at the index
        // that was sent out, and an index outside the adapter's range is ignored.
        if (requestCode == 100 && data != null) {
            DJSongList item = (DJSongList) data.getSerializableExtra("DJSongList");
            int index = data.getIntExtra("index", -1);
            if (item != null && index >= 0 && index < adapter.getSongLists().size()) {
                adapter.getSongLists().set(index, item);
                adapter.notifyDataSetChanged();
            }
        } else if (requestCode == 99) {
            // A missing result or a missing flag counts as a deletion, since the flag defaults to
            // true. Only an explicit false keeps the current rows.
            if (data == null || data.getBooleanExtra("isHasDeleteSomething", true)) {
                adapter.clear();
                // The reset is queued before loading restarts, so the next fetch asks for page 1
                // again rather than the page after the old data.
                mBackgroundHandler.sendEmptyMessage(SONGLIST_RESET);
                if (songLists != null) {
                    songLists.clear();
                }
                // Load-more is re-enabled because an earlier short page may have turned it off.
                // Pull refresh stays off until a page arrives.
                listView.setPullLoadEnable(true);
                listView.setPullRefreshEnable(false);
                listView.updateFooter();
                listView.startLoadMore();

            }
        }
    }


    @Override
    public void onRefreshReady() {

    }

    /**
     * Reset and fetch are queued in this order on the same handler, so the fetch sees pageIndex 1
     * and its result replaces the adapter contents rather than appending to them.
     */
    @Override
    public void onRefresh() {

        if (NetWorkUtil.isNetworkAvailable(getActivity())) {
            KGLog.d("info", "下拉刷新");
            mBackgroundHandler.sendEmptyMessage(SONGLIST_RESET);
            mBackgroundHandler.sendEmptyMessage(SONGLIST);//歌单列表

        } else {
            mUiHandler.sendEmptyMessage(NET_ERROR);
        }
    }

    /**
     * Appends the next page. Unlike onRefresh it keeps pageIndex, so it continues from wherever
     * the last non-empty page left it.
     */
    @Override
    public void onLoadMore() {

        if (NetWorkUtil.isNetworkAvailable(getActivity())) {
            mBackgroundHandler.sendEmptyMessage(SONGLIST_LOADMORE);//歌单列表
        } else {
            mUiHandler.sendEmptyMessage(NET_ERROR);
        }

    }

    /**
     * Runs the network calls for the fetch and create codes and answers each of them with a UI
     * message chosen from the outcome. SONGLIST_RESET only changes the page counter.
     */
    @Override
    protected void handleBackgroundMessage(Message msg) {
        super.handleBackgroundMessage(msg);
        switch (msg.what) {
            case SONGLIST_RESET:
                pageIndex = 1;
                break;
            case SONGLIST_LOADMORE://歌单列表加载更多
                try {
                    ArrayList<DJSongList> tempData = new ArrayList<>();
                    // fetchSongLists fills tempData and returns the response. Rows take priority
                    // over the status: a non-empty page is shown before isSuccess is checked,
                    // while an empty page becomes NO_MORE_DATA on success and SERVER_ERROR
                    // otherwise.
                    JsonResponse jsonResponse = songListModel.fetchSongLists(pageIndex, pageSize, tempData);
                    if (jsonResponse != null) {
                        if (tempData.size() > 0) {
                            Message msgLoadMore = mUiHandler.obtainMessage();
                            msgLoadMore.what = SONGLIST_LOADMORE_RESULT;
                            msgLoadMore.obj = tempData;
                            // The page number advances only on a non-empty page, so a failed or
                            // empty request asks for the same page next time.
                            ++pageIndex;
                            mUiHandler.sendMessage(msgLoadMore);
                        } else if (jsonResponse.isSuccess()) {
                            mUiHandler.sendEmptyMessage(NO_MORE_DATA);
                        } else {
                            mUiHandler.sendEmptyMessage(SERVER_ERROR);
                        }
                    } else {
                        mUiHandler.sendEmptyMessage(SERVER_ERROR);
                    }

                } catch (TaggedException e) {
                    e.printStackTrace();
                    mUiHandler.sendEmptyMessage(SERVER_ERROR);

                } catch (AppException e) {
                    // AppException is reported as a request network error, while tagged and JSON
                    // failures count as server errors.
                    mUiHandler.sendEmptyMessage(NET_REQUEST_ERROR);
                    e.printStackTrace();

                } catch (JSONException e) {
                    mUiHandler.sendEmptyMessage(SERVER_ERROR);
                    e.printStackTrace();
                }
                break;

            case SONGLIST:
                try {
                    ArrayList<DJSongList> tempData = new ArrayList<>();
                    JsonResponse jsonResponse = songListModel.fetchSongLists(pageIndex, pageSize, tempData);
                    if (jsonResponse != null) {
                        if (tempData.size() > 0) {//保存到本地
                            ArrayList<DJSongList> mySongList = new ArrayList<>();
                            mySongList.addAll(tempData);
                            // If the fragment has left its activity, the case ends with no UI
                            // message, no cache write and no page advance.
                            if (getActivity() == null) return;
                            // Only this first-page path writes to DjSongListCache; the load-more
                            // case above does not.
                            DjSongListCache.saveSongLists(getActivity(), mySongList);
                            Message msgFirst = mUiHandler.obtainMessage();
                            msgFirst.obj = tempData;
                            msgFirst.what = SONGLIST_RESULT;
                            mUiHandler.sendMessage(msgFirst);
                            ++pageIndex;
                        } else if (jsonResponse.isSuccess()) {
                            mUiHandler.sendEmptyMessage(NO_MORE_DATA);
                        } else {
                            mUiHandler.sendEmptyMessage(SERVER_ERROR);
                        }
                    } else {
                        mUiHandler.sendEmptyMessage(SERVER_ERROR);
                    }

                } catch (TaggedException e) {
                    e.printStackTrace();
                    mUiHandler.sendEmptyMessage(SERVER_ERROR);

                } catch (AppException e) {
                    mUiHandler.sendEmptyMessage(NET_REQUEST_ERROR);
                    e.printStackTrace();

                } catch (JSONException e) {
                    mUiHandler.sendEmptyMessage(SERVER_ERROR);
                    e.printStackTrace();
                }
                break;
            case CREATE_SONGLIST:

                // msg.obj carries the name that the create dialog's confirm listener has already
                // checked.
                String name = (String) msg.obj;

                try {
                    JsonResponse jsonResponse = songListModel.createSongList(name);
                    Message msgCreate = mUiHandler.obtainMessage();
                    // A null response counts as failure. It is sent as arg1 2 with no text, so the
                    // UI falls back to its default failure toast.
                    if (jsonResponse != null && jsonResponse.isSuccess()) {

                        DJSongList djSongList = new DJSongList();
                        pendingName = "";
                        // The new list's id is the response data. The count fields start at zero
                        // because the list was just made.
                        djSongList.setId(jsonResponse.getData());
                        djSongList.setName(name);
                        djSongList.setSongCount(0);

                        djSongList.setPhotoUrl("https://cdn.example/public/images/app/SCCover@2x.png");
                        djSongList.setListenersCount(0L);
                        User user = new User();
                        UserApi api = new UserApi();
                        user.setId(UserApi.getUserId());
                        // fetchUser is a further request on this background thread. The creator
                        // gets the current user's id, photo and nickname.
                        user.setPhoto(api.fetchUser(UserApi.getUserId()).getPhoto());
                        if (getActivity() == null) return;
                        user.setName(UserApi.getNickNames(getActivity()));
                        djSongList.setCreator(user);

                        msgCreate.obj = djSongList;
                        // arg1 1 marks success and 2 marks failure; handleUiMessage switches on
                        // this value.
                        msgCreate.arg1 = 1;

                        msgCreate.what = CREATE_SONGLIST_RESULT;

                        DjSongListCache.saveSongList(getActivity(), djSongList);//保存到本地

                    } else {

                        // The failed name is kept so that showCreateDialog fills it in next time;
                        // success clears it to empty.
                        pendingName = name;
                        msgCreate.arg1 = 2;
                        if (jsonResponse != null) {
                            msgCreate.obj = jsonResponse.getMessage();
                        }
                        msgCreate.what = CREATE_SONGLIST_RESULT;
                    }
                    mUiHandler.sendMessage(msgCreate);
                } catch (AppException e) {
                    mUiHandler.sendEmptyMessage(CRETATE_NET_ERROR);
                    e.printStackTrace();

                } catch (JSONException e) {
                    mUiHandler.sendEmptyMessage(CREATS_SONGLIST_ERROR);
                    e.printStackTrace();
                } catch (TaggedException e) {
                    mUiHandler.sendEmptyMessage(CREATS_SONGLIST_ERROR);
                    e.printStackTrace();
                }

                break;

            default:
                break;
        }
    }

    /**
     * Applies background results to the views. Messages are ignored once the fragment has no
     * activity or the activity is finishing.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void handleUiMessage(Message msg) {
        if (getActivity() == null || getActivity().isFinishing()) return;
        super.handleUiMessage(msg);
        switch (msg.what) {
            // The three error cases share one rule: if the last delivered page had rows, only a
            // toast appears. Otherwise the flipper shows child 0 for a failed request, 2 for no
            // network and 1 for a server error.
            case NET_REQUEST_ERROR:// 请求时的网络错误提示

                listView.stopRefreshScroll();
                listView.stopLoadMore();
                dismissLoadingDialog();
                if (songLists != null && songLists.size() != 0) {

                    KGLog.d("info", "私信列表提示了网络错误");
                    showToast(getString(R.string.other_net_err));

                } else {
                    stateFlipper.setVisibility(View.VISIBLE);
                    stateFlipper.setDisplayedChild(0);
                }
                break;

            case NET_ERROR:// 网络错误提示

                listView.stopRefreshScroll();
                listView.stopLoadMore();
                dismissLoadingDialog();
                if (songLists != null && songLists.size() != 0) {

                    KGLog.d("info", "私信列表提示了网络错误");
                    showToast(getString(R.string.other_net_err));

                } else {
                    stateFlipper.setVisibility(View.VISIBLE);
                    stateFlipper.setDisplayedChild(2);
                }
                break;

            case SERVER_ERROR:
                listView.stopRefreshScroll();
                listView.stopLoadMore();
                dismissLoadingDialog();
                if (songLists != null && songLists.size() != 0) {
                    showToast(getString(R.string.server_err));
                } else {
                    stateFlipper.setVisibility(View.VISIBLE);
                    stateFlipper.setDisplayedChild(1);
                }

                break;


            // An empty successful page stops load-more. Child 3, the empty state, shows only when
            // no page with rows has been delivered.
            case NO_MORE_DATA:
                listView.stopRefreshScroll();
                listView.stopLoadMore();
                listView.stopRefresh();
                listView.setPullLoadEnable(false);
                if (songLists == null || songLists.size() == 0) {
                    stateFlipper.setVisibility(View.VISIBLE);
                    stateFlipper.setDisplayedChild(3);
                }

                break;

            case SONGLIST_LOADMORE_RESULT://歌单列表加载更多结果显示

                songLists = (ArrayList<DJSongList>) msg.obj;
                if (songLists != null) {//歌单数据加载更多
                    adapter.addSongLists(songLists);
                    // A page shorter than pageSize ends paging. For example, 7 rows with pageSize
                    // 20 turns load-more off, and 0 rows also shows the empty state when the
                    // adapter holds nothing.
                    if (songLists.size() >= 0 && songLists.size() < pageSize) {
                        listView.setPullLoadEnable(false);
                        if (songLists.size() == 0) {
                            listView.setPullLoadEnable(false);
                            if (adapter.getCount() == 0) {//数据0个
                                stateFlipper.setVisibility(View.VISIBLE);
                                stateFlipper.setDisplayedChild(3);
                            }
                        }
                    }
                } else {
                    adapter.setSongLists(new ArrayList<DJSongList>());
                    adapter.addSongLists(songLists);

                    if (songLists.size() == 0) {
                        listView.setPullLoadEnable(false);
                        if (adapter.getCount() == 0) {//数据0个
                            stateFlipper.setVisibility(View.VISIBLE);
                            stateFlipper.setDisplayedChild(3);
                        }
                    }
                }
                KGLog.d("info", "加载完毕");
                listView.stopLoadMore();
                // Pull refresh is enabled only after some page has loaded.
                listView.setPullRefreshEnable(true);

                break;
            case SONGLIST_RESULT:

                songLists = (ArrayList<DJSongList>) msg.obj;
                // A first page replaces whatever the adapter held, which is what both a refresh
                // and a reload after deletion need.
                adapter.clear();
                adapter.setSongLists(songLists);
                adapter.notifyDataSetChanged();
                listView.stopRefreshScroll();
                listView.setPullRefreshEnable(true);
                listView.stopLoadMore();

                listView.getXListViewFooter().setState(0);
                listView.stopRefresh();
                // Same short-page rule as load-more: fewer than pageSize rows means there is
                // nothing further to fetch.
                if (songLists.size() >= 0 && songLists.size() < pageSize) {
                    listView.setPullLoadEnable(false);
                }

                break;

            case CREATE_SONGLIST_RESULT://创建列表后的显示结果
                int ret = msg.arg1;
                switch (ret) {
                    case 1:
                        DJSongList djSongList = (DJSongList) msg.obj;
                        // The new list goes to the top, and the detail screen opens with index 0
                        // under request 100, so its edits replace that top row.
                        adapter.getSongLists().add(0, djSongList);
                        adapter.notifyDataSetChanged();

                        Intent cIntent = new Intent(getActivity(), DjListDetailActivity2.class);
                        Bundle cBundle = new Bundle();
                        cBundle.putSerializable("djsonglist_bundle_data", djSongList);
                        cIntent.putExtras(cBundle);
                        cIntent.putExtra("index", 0);
                        cIntent.putExtra("isSelf", true);
                        startActivityForResult(cIntent, 100);
                        showToast("创建歌单成功");
                        break;
                    case 2:
                        if (msg.obj != null) {
                            String err = (String) msg.obj;
                            if (!TextUtils.isEmpty(err)) {
                                showToast(err);
                            } else {
                                showToast("创建歌单失败");
                            }
                        } else {
                            showToast("创建歌单失败");
                        }
                        break;
                }
                // Any empty or error state is hidden after a create attempt, whether it succeeded
                // or failed.
                if (stateFlipper.getVisibility() == View.VISIBLE) {
                    stateFlipper.setVisibility(View.GONE);
                }
                dismissLoadingDialog();
                break;
            case CREATE_SONGLIST_CHANGED://创建中更改显示结果
                // The create dialog holds mUiHandler. Text arriving in this case replaces the
                // dialog's text when a dialog exists and the text is non-empty.
                CharSequence message = (CharSequence) msg.obj;
                if (createDialog != null && message != null && message.length() != 0) {
                    createDialog.setText(message);
                }
                break;

            case CRETATE_NET_ERROR:
                dismissLoadingDialog();
                showToast(getString(R.string.other_net_err));
                break;
            case CREATS_SONGLIST_ERROR:
                dismissLoadingDialog();
                showToast(getString(R.string.server_err));
                break;

            case CREATE_SONGLIST_NAME_ERROR:
                dismissLoadingDialog();
                showToast(getString(R.string.other_net_err));
                break;
        }
    }

    /**
     * Name from the last failed create, offered again in the next dialog.
     */
    private String pendingName;

    private CreateDjDialog createDialog;

    /**
     * Opens a fresh create dialog each time, prefilled with pendingName. It queues CREATE_SONGLIST
     * only when the name passes every check and a network is available.
     */
    private void showCreateDialog() {
        createDialog = new CreateDjDialog(getActivity());

        createDialog.setHandler(mUiHandler);
        if (!TextUtils.isEmpty(pendingName)) {
            createDialog.setText(pendingName);
        }
        createDialog.setListener(new CreateDjDialog.ConfirmListener() {

            @Override
            public void onConfirm() {
                String Name = createDialog.getText();
                // Checks run in order and stop at the first failure: empty, more than 30 by
                // getStringByteCount, characters outside isValidName, then emoji.
                if ((Name == null || Name.equals(""))) {
                    showToast("歌单名不能为空呐");
                    return;
                } else if (ToolUtils.getStringByteCount(Name) > 30) {
                    showToast("歌单名不能大于30个字符哦");
                    return;
                } else if (!isValidName(createDialog.getText())) {
                    showToast("歌单名不能有非法字符呐");
                    return;
                } else if (StringUtil.containsEmoji(createDialog.getText())) {
                    showToast("正经点，歌单名不可以添加表情呐");
                    return;
                }

                if (NetWorkUtil.isNetworkAvailable(getActivity())) {
                    Message message = mBackgroundHandler.obtainMessage();
                    message.obj = Name;
                    message.what = CREATE_SONGLIST;
                    // The progress dialog stays up until a CREATE_SONGLIST_RESULT or a create
                    // error message dismisses it.
                    showCreatingDialog();
                    createDialog.dismiss();
                    mBackgroundHandler.sendMessage(message);
                } else {
                    ToolUtils.showToast(getActivity(), "无网络连接，请检查你的网络哦");
                }

                // The dialog is closed on every path past the checks, including when there is no
                // network, so a retry needs a new dialog.
                createDialog.dismiss();

            }
        });
        createDialog.setCallback(new CreateDjDialog.Callback() {
        });
        createDialog.show();
    }

    /**
     * Accepts one or more ASCII word characters (letters, digits, underscore) or CJK ideographs in
     * the given range. A space or punctuation fails, so "My List" is rejected, and an empty string
     * never matches.
     */
    private boolean isValidName(String string) {
        return string.matches("[\\w\\u4e00-\\u9fa5]+");
    }


    /**
     * Hides the state view and restarts loading through the list's load-more start. It does
     * nothing until initView has set both views.
     */
    private void reloadSongLists() {
        if (listView != null && stateFlipper != null) {
            stateFlipper.setVisibility(View.GONE);
            listView.setPullLoadEnable(true);
            listView.setPullRefreshEnable(false);
            listView.updateFooter();
            listView.startLoadMore();
        }
    }


    protected void showCreatingDialog() {
        if (loadingDialog3 != null) {
            loadingDialog3.showMessage("正在创建歌单,请稍等...");
        }
    }

    protected void dismissLoadingDialog() {
        if (loadingDialog3 != null) {
            loadingDialog3.dismiss();
        }
    }

    @Override
    public void onDestroy() {

        // The dialog is dismissed and the field cleared so the destroyed fragment no longer refers to the dialog.
        if (loadingDialog3 != null) {
            loadingDialog3.dismiss();
            loadingDialog3 = null;
        }
        super.onDestroy();
    }



    // 后台请求
    private static final int SONGLIST_RESET = 0x10001;//page counter back to 1
    private static final int SONGLIST_LOADMORE = 0x10002;//歌单列表加载更多
    private static final int SONGLIST = 0x10003;//歌单列表
    private static final int CREATE_SONGLIST = 0x10004;//创建歌单
    // 界面更新
    private static final int SONGLIST_RESULT = 0x20001;//歌单列表返回
    private static final int SONGLIST_LOADMORE_RESULT = 0x20002;//歌单列表加载更多返回
    private static final int CREATE_SONGLIST_RESULT = 0x20003;//创建歌单返回
    private final static int CREATE_SONGLIST_CHANGED = 0x20004;//创建中更改显示
    private final static int NET_REQUEST_ERROR = 0x30001;//请求时的网络错误
    private final static int NET_ERROR = 0x30002;//无网络连接
    /**
     * Posted when a fetch response is null, or unsuccessful with no rows, or when a tagged or JSON
     * error occurs.
     */
    private final static int SERVER_ERROR = 0x30003;
    /**
     * Posted for a successful response that carried no rows.
     */
    private final static int NO_MORE_DATA = 0x30004;
    private final static int CRETATE_NET_ERROR = 0x30005;//创建歌单的网络错误
    private final static int CREATE_SONGLIST_NAME_ERROR = 0x30006;
    private final static int CREATS_SONGLIST_ERROR = 0x30007;//创建歌单的服务器错误
}
