/*
 * Competition search screen. The user types a keyword and taps search or presses Enter, the list
 * is cleared, and the TDataListActivity template loads the first page through
 * CompetitionSearchRequest. The template later calls toGetDataList for each page, including
 * load-more pages, turning its offset into a page number. The list stays hidden until the first
 * search. The logic and the adapter share the template's items list and state.
 */
package com.dalvotix.client.interaction;

import android.content.Context;
import android.content.Intent;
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
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListActivity;
import com.zaltatro.common.skin.SkinManager;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.dalvotix.client.R;
import com.dalvotix.client.dialog.MessageLoadingDialog;
import com.dalvotix.client.interaction.adapter.CompetitionSearchAdapter;
import com.dalvotix.client.interaction.comment.CompetitionSearchRequest;

/**
 * 搜索比赛页
 */
public class SelfCompetitionSearchActivity extends TDataListActivity {
    private EditText searchEdit;
    private TextView searchButton;
    private String keyword; //搜索关键字
    private MessageLoadingDialog loadingDialog;
    private ImageView clearButton;
    @Override
    protected int createContetntView() {
        return R.layout.fragment_self_competition_list;
    }

    @Override
    protected BaseLogic creatLogic() {
        // Both this and provideListLogic return a new CompetitionSearchRequest. toGetDataList
        // casts the template's logic to that type, so both must keep returning it.
        return reloadAfterLogin();
    }

    @Override
    protected ListLogic provideListLogic() {
        return reloadAfterLogin();
    }

    @Override
    protected void readIntentData(Intent intent) {

    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        // The adapter is built over the template's items list, which search() clears in place.
        return checkLogin();
    }

    protected CompetitionSearchRequest reloadAfterLogin() {
        return new CompetitionSearchRequest(TAG,this);
    }

    protected CompetitionSearchAdapter checkLogin() {
        return new CompetitionSearchAdapter(this,items, this);
    }
    @Override
    protected void findViews() {
        super.findViews();
        findLayerViews();
        searchButton = (TextView) findViewById(R.id.tv_search);
        searchEdit = (EditText) findViewById(R.id.et_search);
        clearButton = (ImageView) findViewById(R.id.iv_clear_et);
        // Search starts disabled and the clear icon hidden. The text watcher below toggles both as
        // text appears or disappears.
        searchButton.setEnabled(false);
        clearButton.setVisibility(View.INVISIBLE);

        titleView.setText("搜索比赛");
        helpButton.setVisibility(View.INVISIBLE);
        titleBarLayout.setVisibility(View.VISIBLE);

        searchEdit.setHint("输入标题/ID快速找到比赛");
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only text still enables the button. search() then rejects it after
                // trimming.
                if (s.length() == 0) {
                    searchButton.setEnabled(false);
                    clearButton.setVisibility(View.INVISIBLE);
                } else {
                    searchButton.setEnabled(true);
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires afterTextChanged, which disables search and hides this
                // icon again.
                searchEdit.setText("");
            }
        });
        searchEdit.setOnKeyListener(enterKeyListener);
        // Puts the load-more footer back in its normal state when the views are set up.
        refreshLayout.getLoadMoreView().setState(LoadMoreView.a_2.NORMAL);
        loadingDialog=new MessageLoadingDialog(this);
    }

    //清空列表并按关键字重新搜索
    public void search() {
        // The old results are cleared before the keyword check, so an empty search still empties
        // the list.
        items.clear();
        adapter.notifyDataSetChanged();
        keyword = searchEdit.getText().toString().trim();
        //光标对齐文字最后
        Editable text = searchEdit.getText();
        // Moves the cursor to the end of the text.
        Selection.setSelection(text, text.length());
        if (TextUtils.isEmpty(keyword.trim())) {
            showToast("搜索关键字不能为空");
            return;
        }
        hideKeyboard();
        refreshLayout.setVisibility(View.VISIBLE);
        // A zero offset makes toGetDataList ask for page 1.
        offset = 0;
        startLoading();
    }

    private View.OnKeyListener enterKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {//回车键按下
            // Only the key-down of Enter is handled, so one press searches once. Empty text is not
            // searched, but the press is still consumed.
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                if(!searchEdit.getText().toString().equals("")) {
                    search();
                }
                return true;
            } else
                return false;
        }
    };

    private void hideKeyboard() {
        // Uses the search field's window token so the keyboard opened for that field is closed.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });

    }

    @Override
    protected void beginAction() {
        // The list is hidden before any search and shown again in search().
        refreshLayout.setVisibility(View.INVISIBLE);
        viewFlipper.setBackgroundColor(SkinManager.getInstance().getInteger(R.color.b_color_c7));
    }

    @Override
    protected void showNoData() {
        super.showNoData();
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(this);
    }

    @Override
    protected boolean enableLoadMore() {
        // Load-more is enabled, so the template requests further pages with a growing offset.
        return true;
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    @Override
    protected String getNoDataText() {
        return "木有您要找的比赛哟";
    }

    /**
     * The page number is derived from the offset with integer division. With pageSize 20 and
     * offset 40, it asks for page 3.
     */
    @Override
    protected void toGetDataList() {
        ((CompetitionSearchRequest) logic).search(keyword,offset / pageSize + 1,pageSize);
    }
}
