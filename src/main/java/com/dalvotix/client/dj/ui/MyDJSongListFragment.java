/*
 * Shows a paged list of DJ song lists, either those created (listType 1) or collected (listType
 * 2), for the current user when userId is 0 or for another user when userId is positive. Pages are
 * fetched through a DJSongListListRequest presenter, and the creation and removal results come
 * back in onLogicCallback under method codes 2 and 5. The list is also kept current by EventBus
 * events. Activity results under request code 88 replace an edited entry, and results under 99
 * reload the list after the edit screen. parentType alters the empty states and filtering, with 3
 * marked in the code's comments as list selection, and it also chooses the adapter constructor.
 */
package com.dalvotix.client.dj.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.jalratia.wsing.template.common.adapter.AdapterListener;
import com.jalratia.wsing.template.common.adapter.ItemHolder;
import com.jalratia.wsing.template.list.TDataListFragmentLazyLoading;
import com.jalratia.wsing.template.list.ListLogic;
import com.zaltatro.framework.http.NetWorkUtil;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.dj.DeleteDJSongListActivity;
import com.dalvotix.client.dj.request.DJSongListListRequest;
import com.dalvotix.client.dj.adapter.MyDJSonglistAdapter;
import com.dalvotix.client.dj.DJStatistics;
import com.dalvotix.client.dj.entity.CollectDJEvent;
import com.dalvotix.client.dj.entity.DJEvent;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.dj.entity.UpdateDjCount;
import com.dalvotix.client.UmengEventReporter;
import com.dalvotix.client.myhome.visitor.MyHomeReport;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.StringUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.videorecord.dialog.LoadingDialog;
import com.dalvotix.client.widget.CreateDjDialog;
import com.dalvotix.client.widget.TopSpaceDecoration;
import com.dalvotix.client.widget.LogoutDialog;
import com.dalvotix.client.database.DjSongListCache;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MyDJSongListFragment extends TDataListFragmentLazyLoading<ListLogic, DJSongList, RecyclerView.Adapter> implements View.OnClickListener,MyDJSonglistAdapter.SonglistActionListener {

    //列表类型 1我创建的  2我收藏的
    private int listType = 1;
    /**
     * Read from the "pt" argument and 0 when absent. 3 switches the empty text, the empty layout
     * and the filtering in onDataChanged, and 4 picks the adapter constructor without parentType.
     */
    private int parentType;
    private View titleView2;
    private ImageView chooseTypeImage;
    private TextView addSongListText;//新建歌单

    protected LoadingDialog loadingDialog;
    private CreateDjDialog editDialog;//新建歌单的dialog
    private LogoutDialog confirmDialog;//取消收藏确认的dialog

    private LinearLayout emptyLayout;//空的布局
    private LinearLayout addLayout; //空歌单新建歌单的布局

    /**
     * A positive value means another user's lists are shown, which switches titles and empty texts
     * to third-person wording and blocks removal of expired lists.
     */
    private int userId = 0;

    @Override
    protected ListLogic createPresenter() {
        // createPresenter and createLogic each build a new DJSongListListRequest bound to this
        // fragment's tag and callbacks.
        return createRequest();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createListAdapter();
    }

    @Override
    protected BaseLogic createLogic() {
        return createRequest();
    }

    @Override
    public String getOtherName() {
        // The title is chosen by owner and list type; a listType other than 1 or 2 falls through
        // to the base class title.
        if(userId>0) {
            if (listType == 1) {
                return "TA的歌单";
            }else if (listType==2){
                return "TA收藏的歌单";
            }
        }else{
            if (listType == 1) {
                return "我的歌单";
            }else if (listType==2){
                return "收藏的歌单";
            }
        }
        return super.getOtherName();
    }

    /**
     * Main-looper handler given to the create dialog in showAddDialog; it adds nothing beyond the
     * default message handling.
     */
    private Handler messageHandler= new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

        }
    };

    public static MyDJSongListFragment newInstanceWithTitle(int listType,int userId, int to) {
        MyDJSongListFragment ret = new MyDJSongListFragment();
        Bundle bd = new Bundle();
        // Play-source labels depend on listType: 1 gives "我的自建歌单", and any other value gives
        // "我的收藏歌单". No "pt" is stored, so parentType reads as 0.
        SingBaseSupportFragment.putPlayArgs(bd, "我页面", listType == 1 ? "我的自建歌单" : "我的收藏歌单");
        bd.putInt("t", listType);
        bd.putInt("UserIDs", userId);
        ret.setArguments(bd);
        return ret;
    }

    public static MyDJSongListFragment newInstance(int listType, int parentType) {
        // No "UserIDs" is stored, so handleArguments reads 0 and the fragment shows the current
        // user's own lists.
        MyDJSongListFragment ret = new MyDJSongListFragment();
        Bundle bd = new Bundle();
        bd.putInt("t", listType);//1我创建的  2我收藏的
        bd.putInt("pt",parentType);
        ret.setArguments(bd);
        return ret;
    }

    @Override
    protected void handleArguments(Bundle arg) {
        super.handleArguments(arg);
        // Bundle.getInt returns 0 for a missing key, so each factory leaves the fields it does not
        // set at 0.
        listType = arg.getInt("t");
        parentType= arg.getInt("pt");
        userId = arg.getInt("UserIDs");
    }

    protected DJSongListListRequest createRequest() {
        return new DJSongListListRequest(tag, this);
    }

    @Override
    protected void initState2() {
        super.initState2();
        confirmDialog=new LogoutDialog(getActivity());
        // Paging starts at page 1 with 20 items per page, and requestData derives later page
        // numbers from these values.
        pageSize=20;
        pageNo=1;
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        titleView2=view.findViewById(R.id.title);
        chooseTypeImage=titleView2.findViewById(R.id.choose_type_rb);
        chooseTypeImage.setOnClickListener(this);
        chooseTypeImage.setVisibility(View.VISIBLE);

        // The title's all_play_text view is reused as the add-song-list button, while
        // choose_type_rb opens the multi-select edit screen.
        addSongListText=titleView2.findViewById(R.id.all_play_text);
        addSongListText.setOnClickListener(this);
        addSongListText.setText("＋添加歌单");
        addSongListText.setPadding(ToolUtils.dip2px(getActivity(),8),0,0,0);
        emptyLayout=(LinearLayout)view.findViewById(R.id.data_is_zero);//空布局
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        //设置间距 20dip
        recyclerLayout.getRecyclerView().addItemDecoration(new TopSpaceDecoration(DisplayUtil.dip2px(getActivity(), 20)));
        //空歌单界面
        if(parentType!=3 && listType==1 && userId<=0){
            // Only the current user's own created list outside selection mode gets this custom
            // empty view. Any earlier content of data_is_zero is cleared before the view with the
            // add button is inflated into it.
            emptyLayout.removeAllViews();
            View emptyView= View.inflate(getActivity(),R.layout.fragment_mydj_no_data,null);
            addLayout=emptyView.findViewById(R.id.add_layout);
            emptyLayout.addView(emptyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    protected void initAdapter() {
        super.initAdapter();
        //空歌单添加歌单按钮
        if(addLayout!=null)
            addLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // addLayout is non-null only when initListeners inflated the custom empty
                    // view, so this click handler exists only in that case.
                    onAddSongList();
                    DJStatistics.reportClick20075();
                }
            });
    }

    @Override
    protected String getEmptyText() {
        //列表选择
        if(parentType==3){
            // In selection mode, listType 2 gets the collected hint and every other type gets the
            // created hint. Outside it, a positive userId replaces the string resources with
            // literal third-person texts.
            if(listType==2){
                return MyApplication.getContext().getString(R.string.no_collect_songlist_tips_for_choose);
            }else{
                return MyApplication.getContext().getString(R.string.no_create_songlist_tips_for_choose);
            }
        }else {
            //非列表选择
            if(listType==2){
                if(userId>0){
                    return "TA还没收藏歌单哦~";
                }else {
                    return MyApplication.getContext().getString(R.string.no_collect_songlist_tips);
                }
            }else{
                if(userId>0){
                    return "TA还没自建歌单哦~";
                }else {
                    return MyApplication.getContext().getString(R.string.no_create_songlist_tips);
                }
            }
        }
    }

    @Override
    protected void showEmptyView() {
        //空歌单
        if(parentType!=3 && listType==1 && userId<=0){
            // For the current user's own created list, the base empty state is skipped. Content is
            // shown, the load-more footer is set to NO_MORE so no further page is requested, and
            // the flipper moves to child index 3.
            showContent();
            if (recyclerLayout.getLoadMoreView() != null)
                recyclerLayout.getLoadMoreView().setState(LoadMoreView.a_2.NO_MORE);
            viewFlipper.setDisplayedChild(3);

        }else {
            super.showEmptyView();
        }
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    /**
     * The next page number is loadedCount / pageSize + 1. For example, 0 loaded gives page 1 and
     * 40 loaded with pageSize 20 gives page 3.
     */
    @Override
    protected void requestData() {
        ((DJSongListListRequest) presenter).requestSongLists(loadedCount / pageSize + 1, pageSize,
                listType,userId);
    }

    @Override
    protected void onPostCreateHook() {
        // Collected lists also register this fragment for long clicks and expired-item clicks. The
        // AdapterListener set below handles item taps.
        super.onPostCreateHook();
        //取消收藏及失效歌单的回调
        if(listType==2){
            ((MyDJSonglistAdapter)adapter).setListener(this);
        }

        //点击尾部新建歌单
        ((MyDJSonglistAdapter)adapter).setListener(new AdapterListener() {
            @Override
            public void itemCallBack(ItemHolder clickedItem) {
                // A tapped holder of type 1 opens the create dialog only for the current user's
                // own created list; other lists ignore it.
                if(listType==1 && userId<=0 && clickedItem.getType()==1){
                    DJStatistics.reportClick20072();
                    onAddSongList();
                }
            }
        });
    }

    @Override
    protected void loadData() {
        super.loadData();
        ((DJSongListListRequest) presenter).setSortType(listType);
        if (parentType==3){
            //选择全部 隐藏编辑按键
            if(listType==2) {
                titleView2.setVisibility(View.GONE);
            }else if (listType==1){
                titleView2.setVisibility(View.GONE);
            }
        }else {
            //选择全部 隐藏编辑按键
            if(listType==2) {
                titleView2.setVisibility(View.GONE);
            }else if (listType==1){
                titleView2.setVisibility(View.GONE);
            }
        }
    }

    protected MyDJSonglistAdapter createListAdapter() {
        if(parentType==4){
            // The adapter receives userId through setSelfFlag and shares dataList with the
            // fragment, so every change to dataList here needs a notifyDataSetChanged.
            return new MyDJSonglistAdapter(getActivity(), dataList,listType,this).setSelfFlag(userId);
        }
        return new MyDJSonglistAdapter(getActivity(), dataList,listType,parentType,this).setSelfFlag(userId);
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    protected int layoutId() {
        return R.layout.mydjsonglist_fragment;
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return false;
    }

    private void showAddDialog() {
        // A new dialog is built on each call and the field keeps only the latest one. The confirm
        // listener below reads the name from that instance.
        editDialog=new CreateDjDialog(getActivity());
        editDialog.setHandler(messageHandler);
        editDialog.setText("");
        editDialog.setListener(new CreateDjDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                String name=editDialog.getText();
                DJStatistics.reportClick20074();
                // Checks run in order: empty, then over 30 by ToolUtils.getStringByteCount, then
                // the character-set regex, then emoji. Each failure shows a toast and returns
                // before dismiss, so the dialog stays open for correction.
                if(name == null || name.equals("")){
                    showToast("歌单名不能为空吖");
                    return;
                }
                if(ToolUtils.getStringByteCount(name)>30){
                    showToast("歌单名不能大于30个字符哦");
                    return;
                }
                if(!isValidName(editDialog.getText())){
                    showToast("歌单名不能有非法字符吖");
                    return;
                }

                if(StringUtil.containsEmoji(editDialog.getText())){
                    showToast("正经点，歌单名不可以添加表情吖");
                    return;
                }
                //联网创建歌单
                if(!NetWorkUtil.isNetworkAvailable(getActivity())){
                    showToast("无网络连接，请检查你的网络哦");
                }else{
                    showLoadingDialog();
                    ((DJSongListListRequest)presenter).createSongList(name);
                }
                // The dialog closes both after the offline toast and after the request starts, so
                // an offline attempt discards the typed name.
                editDialog.dismiss();
            }

        });
        editDialog.setCallback(new CreateDjDialog.Callback() {
        });
        editDialog.show();
        DJStatistics.reportClick20073();
    }

    private void showLoadingDialog() {
        // Each call replaces the field, and dismissLoadingDialog cancels only the most recent
        // dialog.
        loadingDialog=new LoadingDialog(getActivity());
        loadingDialog.show();
    }

    private void dismissLoadingDialog(){
        if(loadingDialog!=null)
            loadingDialog.cancel();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.all_play_text:
                onAddSongList();
                break;
            case R.id.choose_type_rb:
                onEditSongList();
                break;
            default:
                break;
        }
    }

    public void onAddSongList(){
        UmengEventReporter.reportAddSheet();
        showAddDialog();
        MyHomeReport.reportMySongSheetsAdd(getActivity());
    }

    public void onEditSongList() {
        MyHomeReport.reportMySongSheetsMultiselect(getActivity());
        // Editing needs at least one list. The cast below requires dataList to be an ArrayList at
        // runtime, otherwise it throws ClassCastException.
        if(dataList.size()==0){
            showToast("暂没有歌单可编辑");
        }else{
            Intent intent = new Intent(getActivity(), DeleteDJSongListActivity.class);
            ArrayList<DJSongList> dataListTemp = (ArrayList<DJSongList>) dataList;
            intent.putExtra("djsonglist_bundle_data", dataListTemp);
            //页面索引从零开始
            intent.putExtra("pageIndex",loadedCount/pageSize);
            // pageIndex is zero-based as loadedCount / pageSize, so 40 loaded items with pageSize
            // 20 give 2. The result returns under request code 99.
            startActivityForResult(intent, 99);
        }
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A fresh list is made before any result handling so the index checks and clear calls
        // below cannot hit a null list.
        if(dataList ==null){
            dataList=new ArrayList<>();
        }

        // Results are handled only for created or collected lists; any other listType ignores
        // them.
        if(listType != 1 && listType != 2)  return;
        if (requestCode == 88 && resultCode == getActivity().RESULT_OK && data != null) {
            DJSongList newDJSongList = (DJSongList) data.getSerializableExtra("DJSongList");
            int index = data.getIntExtra("index", -1);
            // An edited entry replaces the slot only when the index is in range and the id at that
            // slot still matches. This guards against the list having changed while the other
            // screen was open.
            if (newDJSongList != null && index >= 0 && index < dataList.size()) {
                //更新修改过的歌单
                if(dataList.get(index).getId().equals(newDJSongList.getId())) {
                    dataList.set(index, newDJSongList);
                    ((MyDJSonglistAdapter) adapter).notifyDataSetChanged();
                }
                //如果你取消了你的收藏 而又看着你的收藏
                if(listType==2 && newDJSongList.getIsCollected()==2){
                    // An isCollected value of 2 on a collected list drops the entry, and
                    // remove(Object) relies on DJSongList's equality to find it.
                    dataList.remove(newDJSongList);
                    ((MyDJSonglistAdapter) adapter).notifyDataSetChanged();
                    showNoMore();
                }
            }
        }
        /*  编辑删除歌单返回 */
        else if (requestCode == 99 && (data == null || data.getBooleanExtra("isHasDeleteSomething", true))) {
            // The list is reloaded unless the result explicitly reports that nothing was deleted.
            // A missing result intent defaults to true and also reloads.
            dataList.clear();
            ((MyDJSonglistAdapter) adapter).notifyDataSetChanged();
            refresh();
        }
    }

    @Override
    protected void onDataChanged() {
        //去除失效和重复的
        if(parentType==3){
            // In selection mode, entries with status -1 and repeated ids are dropped, keeping the
            // first occurrence in order. For example, A, B(status -1), A becomes A. The base empty
            // view is shown directly, bypassing this class's override.
            List<DJSongList> temp=new ArrayList<>();
            Set<String> data=new HashSet<>();
            for(DJSongList song:dataList){
                if(song.getStatus()!=-1){
                    if(data.add(song.getId())){
                        temp.add(song);
                    }
                }
            }
            dataList.clear();
            dataList.addAll(temp);
            if(dataList.size()<=0){
                super.showEmptyView();
            }
        }
    }

    /**
     * 歌单名格式检验
     */
    private boolean isValidName(String searchContent) {
        // Java's \w matches only ASCII letters, digits and underscore, so with the CJK range
        // "歌单_1" passes while "my list" fails on the space.
        String regEx="[\\w\\u4e00-\\u9fa5]+";  //中文汉字+英文+数字+下划线
        return searchContent.matches(regEx);

    }

    @Override
    public void onLogicCallback(LogicResult obj, int method) {
        super.onLogicCallback(obj, method);

        switch (method){
            // Method 3 only closes the loading dialog and shows any non-empty server message.
            case 3:
                dismissLoadingDialog();
                if(obj!=null && !TextUtils.isEmpty(obj.getMessage()))
                    showToast(obj.getMessage());
                break;
            case 2:
                // Method 2 carries the newly created list. The creator's count update is
                // broadcast, then the list is cached, placed first, and opened at position 0.
                DJSongList newList=(DJSongList)obj.getReturnObject();
                if(newList!=null && newList.getCreator()!=null){
                    EventBus.getDefault().post(new UpdateDjCount(newList.getCreator().getId()));
                }
                if(newList!=null){
                    DjSongListCache.saveSongList(MyApplication.getContext(),newList);
                    dataList.add(0,newList);
                    ((MyDJSonglistAdapter)adapter).notifyDataSetChanged();
                    hideFrontLayout();
                    ((MyDJSonglistAdapter)adapter).openDetail(newList,0);
                }
                dismissLoadingDialog();
                if(obj!=null && !TextUtils.isEmpty(obj.getMessage()))
                    showToast(obj.getMessage());
                break;
            case 5:
                // Method 5 broadcasts a count update for the returned list's creator, then drops
                // that list from the shown list and from the local cache.
                DJSongList data=(DJSongList)obj.getReturnObject();
                if(data!=null && data.getCreator()!=null){
                    EventBus.getDefault().post(new UpdateDjCount(data.getCreator().getId()));
                }
                dataList.remove(data);
                DjSongListCache.deleteSongList(MyApplication.getContext(),data.getId());
                ((MyDJSonglistAdapter)adapter).notifyDataSetChanged();

                if(obj!=null && !TextUtils.isEmpty(obj.getMessage()))
                    showToast(obj.getMessage());
                dismissLoadingDialog();
                break;
            default:break;
        }
    }


    /** 取消收藏 */
    @Override
    public void onItemLongClick(final DJSongList songList, final int position) {
        // Confirming passes the item and its position to addSongListToCollect, which the heading
        // comment ties to cancelling the collection. A loading dialog is shown until the callback
        // arrives.
        confirmDialog.setMessage("提示");
        confirmDialog.setTitle("是否取消收藏该歌单?");
        confirmDialog.setExitText("确定");
        confirmDialog.setConfirmListener(new LogoutDialog.ConfirmListener() {
            @Override
            public void rightClick() {
                showLoadingDialog();
                ((DJSongListListRequest)presenter).addSongListToCollect(songList,position);
            }
        });
        confirmDialog.show();
    }

    /**
     * 歌单失效删除
     */
    @Override
    public void onUnavailableClick(final DJSongList songList, final int position){
        // When another user's lists are shown, an expired entry only shows a toast and no removal
        // is offered.
        if(userId>0){
            showToast("该歌单已失效");
            return;
        }

        confirmDialog.setMessage("歌单已失效");
        confirmDialog.setTitle("是否将它从你的收藏列表中删除?");
        confirmDialog.setExitText("确定");
        confirmDialog.setConfirmListener(new LogoutDialog.ConfirmListener() {
            @Override
            public void rightClick() {
                showLoadingDialog();
                ((DJSongListListRequest)presenter).addSongListToCollect(songList,position);
            }
        });
        confirmDialog.show();
    }


    /**
     * dj编辑歌单或收藏
     */
    public void onEventMainThread(DJEvent djEvent){
        //只做更新列表
        if(listType==1 && djEvent.djSongList!=null && dataList!=null && dataList.size()>0){
            // Only the current user's created list reacts. The first entry with a matching id is
            // replaced in place, keeping its position, and the loop stops.
            for (int i = 0; i < dataList.size(); i++) {
                if (dataList.get(i).getId().equals(djEvent.djSongList.getId())) {
                    dataList.remove(i);
                    dataList.add(i,djEvent.djSongList);
                    ((MyDJSonglistAdapter)adapter).notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * 收藏取消收藏的事件监听
     */
    public void onEventMainThread(CollectDJEvent customEvent) {
        // Only collected lists react. Status 0 removes the list and shows the empty view when
        // nothing is left, and status 1 inserts it at the top and hides the front layout.
        if (listType != 2) return;
        if(customEvent.status==0){
            if(customEvent.djSongList!=null){
                dataList.remove(customEvent.djSongList);
                ((MyDJSonglistAdapter) adapter).notifyDataSetChanged();
                if(dataList.size()<=0){
                    showEmptyView();
                }
            }
        }else if(customEvent.status==1){
            dataList.add(0,customEvent.djSongList);
            if(dataList.size()>0) hideFrontLayout();
            ((MyDJSonglistAdapter) adapter).notifyDataSetChanged();
        }
    }
}
