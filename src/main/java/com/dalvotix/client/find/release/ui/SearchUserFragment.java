/*
 * Searches users by keyword and lists the results page by page, with a radio group choosing
 * between searchUsers (all) and searchUsersByFilter (musician). A search starts from Enter or a
 * radio change, sets searching and locks the radio group until onLogicCallback clears both, and
 * requestData then fetches later pages with the same keyword and type. In mode 1 a tap toggles the
 * user in the adapter's selection and posts a UserRankHolder on EventBus, capped at 10 together
 * with locked users; in other modes it opens the user's visitor page. EventBus events seed the
 * adapter's selected and locked users.
 */
package com.dalvotix.client.find.release.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListFragment;
import com.zaltatro.framework.component.debug.KGLog;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.linfaxin.recyclerview.headfoot.RefreshView;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.find.DynamicSquareReport;
import com.dalvotix.client.find.release.event.UserListHolder;
import com.dalvotix.client.find.release.event.UserPage;
import com.dalvotix.client.find.release.event.UserRankHolder;
import com.dalvotix.client.find.release.adapter.UserListAdapter;
import com.dalvotix.client.find.release.util.AtUserNameChecker;
import com.dalvotix.client.find.release.request.UserSearchTask;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.visitor.VisitorActivity;
import com.dalvotix.client.util.ToolUtils;
import com.ypy.eventbus.EventBus;

public class SearchUserFragment extends TDataListFragment {

    private int mode; //模式有2种，0代表普通模式，1代表发布作品模式

    private RadioGroup radioGroup;
    private RadioButton allRadio;
    private RadioButton musicianRadio;
    private EditText searchEdit;
    private View searchArea;//整个搜索区域
    private ImageView clearButton;
    private int searchType;
    /**
     * Stays -1 until the first search, and requestData sends nothing while it is negative; 0 means
     * searchUsers and 1 means searchUsersByFilter.
     */
    private int searchMode=-1;
    /**
     * The keyword of the current search, reused by requestData for later pages.
     */
    private String keyword;
    private Handler handler=new Handler();
    /**
     * True from performSearch until the next logic callback; while set, Enter and radio changes
     * start nothing and requestData sends no request.
     */
    private boolean searching;
    /**
     * Set to true once onActivityCreated has run; nothing here sets it back to false.
     */
    public boolean created;
    /**
     * The chosen-user count from the latest UserPage event; with the locked users it counts toward
     * the cap of 10.
     */
    private int chooseUserCount;

    /**
     * The mode is stored under "type", which handleArguments reads back.
     */
    public static SearchUserFragment newInstance(int mode) {
        SearchUserFragment fragment = new SearchUserFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", mode);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void handleArguments(Bundle bundle) {
        super.handleArguments(bundle);
        // A null bundle leaves mode at 0; a bundle without the key also gives 0 from getInt.
        if (bundle != null)
            mode = bundle.getInt("type");
    }

    protected UserSearchTask resetRefreshState(){
        return new UserSearchTask(tag,this);
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return newAdapter();
    }

    @Override
    protected com.jalratia.wsing.base.BaseLogic createLogic() {
        return resetRefreshState();
    }

    @Override
    protected ListLogic createPresenter() {
        return resetRefreshState();
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
        allRadio = (RadioButton) view.findViewById(R.id.rd_all);
        musicianRadio = (RadioButton) view.findViewById(R.id.rd_musicican);
        searchEdit = (EditText) view.findViewById(R.id.et_search);
        clearButton = (ImageView) view.findViewById(R.id.iv_clear_et);
        searchArea=view.findViewById(R.id.search_area);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // The footer starts in the no-more state, so no load-more shows before the first search.
        recyclerLayout.getLoadMoreView().setState(LoadMoreView.LoadMoreState.NO_MORE);
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_search_user_for_at;
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return false;
    }

    @Override
    protected void requestData() {
        // The page number comes from the count already loaded: with pageSize 20, loadedCount 40
        // gives page 3, and 25 gives page 2 by integer division.
        if(!searching&&searchMode>=0&&!TextUtils.isEmpty(keyword)){
            if(searchMode==0) {
                ((UserSearchTask)presenter).searchUsers(keyword,loadedCount / pageSize + 1, pageSize);
            }else if(searchMode==1) {
                ((UserSearchTask)presenter).searchUsersByFilter(keyword,loadedCount / pageSize + 1, pageSize);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        created=true;
    }

    /**
     * Resetting loadedCount to 0 makes the request page 1; a type other than 0 or 1 is recorded in
     * searchMode but sends nothing. This method does not set searching itself.
     */
    public void search(String keyword,int type){
        showLoading();
        loadedCount=0;
        searchMode=type;
        this.keyword=keyword;
        if(type==0){
            ((UserSearchTask)presenter).searchUsers(keyword,loadedCount / pageSize + 1, pageSize);
        }else if(type==1){
            ((UserSearchTask)presenter).searchUsersByFilter(keyword,loadedCount / pageSize + 1, pageSize);
        }
    }

    protected UserListAdapter newAdapter() {
        return new UserListAdapter(getActivity(), dataList, mode);
    }

    @Override
    protected void showNoMore() {
        // An empty result shows the empty view with getEmptyText; otherwise the footer shows that
        // no more pages exist.
        if(dataList.size()==0){
            showEmpty();
        }else{
            recyclerLayout.getLoadMoreView().setState(LoadMoreView.LoadMoreState.NO_MORE);
        }
    }

    @Override
    protected void initAdapter() {
        super.initAdapter();
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the down event of Enter is handled, so one press starts at most one search;
                // Enter is consumed even when the box is empty or a search is running.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if(searching)
                        return true;
                    if (searchEdit.getText().toString().equals("")) {
                    } else {
                        performSearch();
                    }
                    return true;
                }
                return false;
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Selection state is updated before the guards, so the highlight follows the check
                // even when no search starts.
                updateRadioSelection();
                if(searching)
                    return;
                // Switching type with an empty or blank box starts no search.
                String str = searchEdit.getText().toString().trim().trim();
                if (TextUtils.isEmpty(str))
                    return;
                performSearch();
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // INVISIBLE keeps the button's space in the layout, so the field does not shift as
                // text comes and goes.
                if(editable.length()==0){
                    clearButton.setVisibility(View.INVISIBLE);
                }else{
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text runs the watcher above, which hides this button.
                searchEdit.setText("");
            }
        });
    }

    @Override
    protected void loadData() {
        // The musician option is checked by default, so a search made without switching goes
        // through searchUsersByFilter.
        musicianRadio.setChecked(true);
        musicianRadio.setSelected(true);

        ((UserListAdapter) adapter).setClickListener(new UserListAdapter.OnUserClickListener() {
            @Override
            public void onUserClick(User user) {
                if (user == null) return;
                // A name that fails the checker shows a toast, and the user is neither selected
                // nor opened.
                if (AtUserNameChecker.containsIllegalChars(user.getName())) {
                    ToolUtils.showToast(MyApplication.getContext(), MyApplication.getContext().getResources().getString(R.string.choose_at_user_regular_tips));
                } else {
                    if (mode == 1) {
                        // Selected users are keyed by id, so a second tap on the same user removes
                        // the selection and posts code 1.
                        if (((UserListAdapter) adapter).getSelectedUsers().containsKey(user.getId())) {
                            //去除
                            ((UserListAdapter) adapter).removeSelectedUser(user);
                            EventBus.getDefault().post(new UserRankHolder(user, 1));
                        } else {
                            // Locked users count toward the cap: with 7 chosen and 3 locked the
                            // sum is 10, so a toast shows and nothing is added.
                            if ((chooseUserCount + ((UserListAdapter) adapter).getLockedUsers().size()) >= 10) {
                                String tips = String.format(MyApplication.getContext().getResources().getString(R.string.max_choose_user_tips),
                                        String.valueOf(10));
                                ToolUtils.showToast(MyApplication.getContext(), tips);
                            } else {
                                ((UserListAdapter) adapter).addSelectedUser(user);
                                //添加选中用户
                                // This edit changes the same User instance that was just added to
                                // the selection, before it is posted.
                                user.setName(user.getName().replaceAll("[\\s@]", "").trim());
                                KGLog.d("jdoe", user.getName());
                                // Code 2 is posted for an addition, against code 1 for a removal.
                                EventBus.getDefault().post(new UserRankHolder(user, 2));
                            }

                        }
                        ((UserListAdapter) adapter).notifyDataSetChanged();
                    } else {
                        // In modes other than 1, the tap opens VisitorActivity with the user's id
                        // under "com.dalvotix.client.userId".
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), VisitorActivity.class);
                        intent.putExtra("com.dalvotix.client.userId", user.getId());
                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * EventBus calls onEventMainThread methods on the main thread, so the adapter can be changed
     * here directly. The page field is taken as the chosen count; users are put by id, so repeats
     * overwrite, and entries absent from the event stay selected.
     */
    public void onEventMainThread(UserPage userPage) {
        //已选择的
        chooseUserCount = userPage.page;
        for (User user : userPage.users) {
            ((UserListAdapter) adapter).getSelectedUsers().put(user.getId(), user);
        }
        ((UserListAdapter) adapter).notifyDataSetChanged();
        KGLog.d("jdoe", "search currentChooseUserCount  " + chooseUserCount);
    }

    /**
     * Locked users are only added here, never removed, and each one counts toward the cap of 10.
     */
    public void onEventMainThread(UserListHolder userListHolder) {
        //标记的
        for (User user : userListHolder.users) {
            ((UserListAdapter) adapter).getLockedUsers().put(user.getId(), user);
        }
        ((UserListAdapter) adapter).notifyDataSetChanged();
    }

    @Override
    public void onLogicCallback(LogicResult result, int what) {
        // Every callback clears searching and re-enables the radio group, whatever its result, so
        // the next search can start.
        super.onLogicCallback(result, what);
        searching=false;
        radioGroup.setEnabled(true);
    }

    @Override
    protected String getEmptyText() {
        return "木有你要的搜索结果哦~~ค(TㅅT)";
    }

    private void performSearch() {
        DynamicSquareReport.reportMasterAtUserSearch(MyApplication.getContext());
        searching=true;
        // The radio group stays disabled until the callback, so switching type cannot start a
        // second search.
        radioGroup.setEnabled(false);
        loadedCount=0;
        dataList.clear();
        ((UserListAdapter) adapter).notifyDataSetChanged();
        // The list is cleared and the refresh view reset before the request, so old results do not
        // show while the new search loads.
        recyclerLayout.getRefreshView().setState(RefreshView.RefreshState.NORMAL);
        keyword = searchEdit.getText().toString().trim();
        Editable etext = searchEdit.getText();
        // Moves the cursor to the end of the text.
        Selection.setSelection(etext, etext.length());
        if (TextUtils.isEmpty(keyword.trim())) {
            // no request is sent, so no callback will clear the searching state
            searching=false;
            radioGroup.setEnabled(true);
            showToast("搜索关键字不能为空哦~~");
        } else {
            // Any choice other than rd_all, including no choice, searches with the filter.
            if (radioGroup.getCheckedRadioButtonId() == R.id.rd_all) {
                searchType = 0;
                search(keyword, 0);
            } else {
                searchType = 1;
                search(keyword, 1);
            }
            hideKeyboard();
        }
    }

    private void updateRadioSelection() {
        // Copies the checked state into each child's selected state; every child must be a
        // RadioButton or the cast throws.
        int count = radioGroup.getChildCount();
        int checkId = radioGroup.getCheckedRadioButtonId();
        for (int i = 0; i < count; i++) {
            RadioButton radio = (RadioButton) radioGroup.getChildAt(i);
            if (radio.getId() == checkId) {
                radio.setSelected(true);
            } else {
                radio.setSelected(false);
            }
        }
    }

    private void hideKeyboard() {
        // The token comes from the focused view, so this needs the activity to have a current
        // focus.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

}
