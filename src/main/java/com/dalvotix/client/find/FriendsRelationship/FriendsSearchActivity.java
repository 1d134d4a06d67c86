/*
 * A friend search screen built on the paged-list base class. The user types a nickname, and
 * search() clears the list, stores the trimmed keyword and starts loading from offset 0.
 * toGetDataList then turns offset into a page number for UserRelationListLoader. Row taps come
 * back through onFansListItemOnClick and open the visitor page, while follow and unfollow requests
 * arrive as main-thread bus events and go through handleCare. IntStringHolder broadcasts change
 * the status of the matching user in the shared items list, and then the adapter redraws.
 */
package com.dalvotix.client.find.FriendsRelationship;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListActivity;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.UmengEventReporter;
import com.dalvotix.client.dialog.MessageLoadingDialog;
import com.dalvotix.client.find.FriendsRelationship.adapter.UserSearchAdapter;
import com.dalvotix.client.find.FriendsRelationship.request.UserRelationListLoader;
import com.dalvotix.client.find.FriendsRelationship.entity.NotifyCareEntity;
import com.dalvotix.client.live.model2.IntStringHolder;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.visitor.VisitorActivity;

public class FriendsSearchActivity extends TDataListActivity implements UserSearchAdapter.OnFansItemClickListener{
    private EditText searchEdit;
    private TextView searchButton;
    private ImageView clearButton;
    /**
     * Holds the trimmed search text set by search(). toGetDataList and the tv_search row click
     * reuse it for every later page, so editing the box changes nothing until search() runs again.
     */
    private String keyword;
    private MessageLoadingDialog loadingDialog;

    @Override
    protected BaseLogic creatLogic() {
        // Each call builds a new loader. creatLogic and provideListLogic must both yield a
        // UserRelationListLoader, because toGetDataList, onFansListItemOnClick and handleCare cast
        // logic to it.
        return reloadAfterLogin();
    }

    @Override
    protected ListLogic provideListLogic() {
        return reloadAfterLogin();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        // The adapter wraps the same items list that search() clears and the IntStringHolder
        // handler edits in place, so those changes show once notifyDataSetChanged runs.
        return checkLogin();
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    protected UserRelationListLoader reloadAfterLogin() {
        return new UserRelationListLoader(TAG, this);
    }
    //findViews(查找控件和初始化数据)
    @Override
    protected void findViews() {
        super.findViews();
        findLayerViews();

        searchButton = (TextView) findViewById(R.id.tv_search);
        searchEdit = (EditText) findViewById(R.id.et_search);
        clearButton = (ImageView) findViewById(R.id.iv_clear_et);
        findViewById(R.id.iv_back).setVisibility(View.INVISIBLE);

        // The box starts empty, so the search button starts disabled and the clear icon hidden.
        // From then on, afterTextChanged keeps both in step with the text length.
        searchButton.setEnabled(false);
        clearButton.setVisibility(View.INVISIBLE);
        titleView.setText("搜索好友");
        searchEdit.setHint("请输入你的好友昵称");
        helpButton.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);

        //搜索框输入文字监听
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {


            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the length is checked, so text made only of spaces still enables the
                // button; search() rejects it after trimming.
                if(s.length() == 0){
                    searchButton.setEnabled(false);
                    clearButton.setVisibility(View.INVISIBLE);
                }else{
                    searchButton.setEnabled(true);
                    clearButton.setVisibility(View.VISIBLE);
                }

            }
        });

        //清空当前输入框
        clearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Setting empty text fires afterTextChanged, which disables the search button and
                // hides this icon again.
                searchEdit.setText("");
            }
        });

        searchEdit.setOnKeyListener(keyListener);

        refreshLayout.getLoadMoreView().setState(LoadMoreView.a_2.NORMAL);
        loadingDialog = new MessageLoadingDialog(this);
    }

    private View.OnKeyListener keyListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only the key-down of Enter is handled, and it is consumed even when the box is
            // empty; the matching key-up returns false.
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                // 回车事件
                if (!searchEdit.getText().toString().equals("")) {
                    search();
                }
                return true;
            }
            return false;
        }
    };

    public void search() {
        // The old results are cleared before the keyword is checked, so an empty search leaves an
        // empty list and only shows the toast.
        items.clear();
        ((UserSearchAdapter)adapter).notifyDataSetChanged();
        keyword = searchEdit.getText().toString().trim();
        // 设置光标位置为最后
        Editable etext = searchEdit.getText();
        Selection.setSelection(etext, searchEdit.getText().length());

        // keyword is already trimmed, so input such as "  " becomes "" and stops here.
        if (TextUtils.isEmpty(keyword.trim())) {
            showToast("搜索关键字不能为空");
            return;
        }
        hideSoftInput3();
        refreshLayout.setVisibility(View.VISIBLE);
        // Resetting offset to 0 makes toGetDataList ask for page 1.
        offset = 0;
        startLoading();
    }

    //隐藏键盘
    private void hideSoftInput3() {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    //事件监听
    @Override
    protected void addListeners() {
        super.addListeners();
        searchButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                search();
            }
        });
    }

    @Override
    protected void beginAction() {
        // The results list stays invisible until search() shows it. The adapter, always a
        // UserSearchAdapter from createAdapter, gets this activity as its row-click listener.
        refreshLayout.setVisibility(View.INVISIBLE);
        ((UserSearchAdapter)adapter).setFansListener(this);
    }

    @Override
    protected void readIntentData(Intent intent) {

    }


    @Override  //引入主布局
    protected int createContetntView() {
        return R.layout.activity_search_list;
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    @Override
    protected void showNoData() {
        super.showNoData();
    }

    @Override
    protected RecyclerView.LayoutManager provideLayoutManager() {
        return new LinearLayoutManager(this);
    }

    /**
     * The page number comes from offset. With pageSize 20 and offset 40 the request asks for 40 /
     * 20 + 1 = 3, and offset 0 gives page 1.
     */
    @Override
    protected void toGetDataList() {
        ((UserRelationListLoader)logic).loadUsers(UserApi.getLoginSign(this) , keyword, offset / pageSize + 1, pageSize);
    }

    protected UserSearchAdapter checkLogin() {
        return new UserSearchAdapter(this,items);
    }

    @Override
    public void onLogicCallback(LogicResult result, int what) {
        super.onLogicCallback(result, what);
        // For what == 7, only return codes 36012, 20007 and 20017 show the server message; any
        // other code shows nothing here.
        switch (what) {
            case 7:
                if(result.getReturnCode() == 36012){
                    showToast(result.getMessage());
                }else if(result.getReturnCode() == 20007){
                    showToast(result.getMessage());
                }else if(result.getReturnCode() == 20017){
                    showToast(result.getMessage());
                }
                break;
            case 4:
                showToast("取消关注成功");
                break;
            default:
                break;
        }
    }

    @Override
    public void onFansListItemOnClick(View view) {
        // Rows attach their User as the view tag, and a click without a tag is ignored. A tag of
        // another type would throw ClassCastException on the cast below.
        if(view==null||view.getTag()==null)
            return;
        User UserEntity = (User) view.getTag();
        switch (view.getId()) {
            case R.id.user_icon:
            case R.id.user_name:
                openVisitor(UserEntity);
                break;
            // A tv_search click inside a row repeats the request for the current page with the
            // stored keyword, without clearing items or resetting offset.
            case R.id.tv_search:
                ((UserRelationListLoader)logic).loadUsers(UserApi.getLoginSign(this) , keyword, offset / pageSize + 1, pageSize);
                break;
            default:
                break;
        }
    }

    @Override
    protected String getNoDataText() {
        return "搜索不到这个人哦,\n你确定他叫这个名字？";
    }

    public void onEventMainThread(NotifyCareEntity event) {
        // Only eventTag 2 is acted on; other tags are ignored. Logged-out users are sent to login
        // instead of a request being sent.
        if (event.eventTag == 2) {
            if (!MyApplication.getInstance().isLogin) {
                toLogin();
            } else {
                handleCare(event);
            }
        }
    }

    public void onEventMainThread(IntStringHolder intStringHolder) {
        // message carries a user id as decimal text and code the new status. Integer.parseInt
        // throws NumberFormatException if message is not numeric, but it only runs when items has
        // at least one entry.
        if(intStringHolder != null && !TextUtils.isEmpty(intStringHolder.message)){
            for (User userInfo:(java.util.List<User>) items) {
                int addUserID = Integer.parseInt(intStringHolder.message);
                // Only the first matching user is updated, and the adapter redraws even when no
                // row matched.
                if (addUserID == userInfo.getId()) {
                    userInfo.setStatus(intStringHolder.code);
                    break;
                }
            }
            ((UserSearchAdapter)adapter).notifyDataSetChanged();
        }
    }
    private void handleCare(NotifyCareEntity event) {
        // A set care flag leads to unfollow. A clear flag first reports a concern event through
        // reportConcern and then calls follow.
        if (event.care) {
            ((UserRelationListLoader)logic).unfollow(event.userId);
        } else {
            UmengEventReporter.reportConcern("互动-->好友搜索列表");
            ((UserRelationListLoader)logic).follow(event.userId);
        }
    }

    private void openVisitor(User entity) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        intent.setClass(this, VisitorActivity.class);
        // The id is sent as its own extra and also inside the serialized User in the bundle.
        intent.putExtra("com.dalvotix.client.userId", entity.getId());
        bundle.putSerializable("com.dalvotix.client.userInfo", entity);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
