/*
 * Runs a song search screen. onCreate inflates the layout, reports the entry, finds the views,
 * sets up a one-element fragment list holding a SearchSongFragmentFromNet, binds listeners and
 * fixes the top bar at 60dp. Typing switches the search and clear buttons on and off. The search
 * button or the Enter key calls performSearch, which shows the current fragment and passes the
 * trimmed text to searchFragment once it reports ready. currentIndex and currentFragment track
 * which fragment of the list is on screen; with one entry both stay at index 0.
 */
package com.dalvotix.client.find.release.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.app.SingBaseWorkerFragmentActivity;
import com.dalvotix.client.search.BaseSearchFragment;
import com.dalvotix.client.search.stats.SearchUmengReport;
import com.dalvotix.client.util.DisplayUtil;

import java.util.ArrayList;

public class SearchSongActivity extends SingBaseWorkerFragmentActivity {
    public static String TAG = "SearchSongActivity";
    private LinearLayout topLayout;
    private ArrayList<BaseSearchFragment> fragments;
    private SearchSongFragmentFromNet searchFragment;
    private EditText searchEdit;
    private TextView searchButton;
    private ImageView clearButton;
    private ImageView backButton;
    private BaseSearchFragment currentFragment;
    private int currentIndex = 0;
    /**
     * Consumes every Enter key-down, so Enter never reaches the EditText itself. A search runs
     * only when the raw text is non-empty, so "  " still reaches performSearch and gets the
     * empty-keyword toast. Other keys return false and are handled normally.
     */
    private View.OnKeyListener enterKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {

            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (!"".equals(searchEdit.getText().toString())) {
                    performSearch();
                }
                return true;
            }
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search2);
        SearchUmengReport.onEntryClick(this);
        findViews();
        initFragments();
        bindListeners();
        resetSearchView();
        // dip2px converts 60dp to pixels for the screen density, so the bar keeps the same
        // physical height; the new params also make it as wide as its parent.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(this, 60));
        layoutParams.topMargin = 0;
        topLayout.setLayoutParams(layoutParams);
    }

    /**
     * On first use the fragment at currentIndex is added under its class name; after that it is
     * shown. currentFragment is hidden in the same transaction. With a single fragment, the hidden
     * and the shown fragment are the same one. The class-name tag is what initFragments looks up
     * to reuse an existing fragment.
     */
    private void switchFragment(FragmentTransaction transaction) {
        if (!fragments.get(currentIndex).isAdded()) { // 先判断是否被add过
            transaction.hide(currentFragment) // 隐藏当前的fragment
                    .add(R.id.rl_content, fragments.get(currentIndex), fragments.get(currentIndex).getClass().getName()).commit(); // 隐藏当前的fragment，add下一个到Activity中
        } else {
            transaction.hide(currentFragment) // 隐藏当前的fragment
                    .show(fragments.get(currentIndex)).commit(); // 隐藏当前的fragment，显示下一个
        }
        currentFragment.onInvisible();
        fragments.get(0).onVisible();
        // Updated last so that the next switch hides whatever is now on screen.
        currentFragment = fragments.get(currentIndex);
    }

    private void resetSearchView() {
        searchButton.setEnabled(false);
        clearButton.setVisibility(View.INVISIBLE);
    }

    private void performSearch() {
        String text = searchEdit.getText().toString().trim();
        Editable etext = searchEdit.getText();
        // Moves the cursor to the end of the text.
        Selection.setSelection(etext, etext.length());

        // text is already trimmed, so input made only of spaces also lands here.
        if (TextUtils.isEmpty(text.trim())) {
            showToast("搜索关键字不能为空");
        } else {
            showCurrentFragment();
            // Until the fragment sets ready, this method posts itself again every 200 ms on
            // handler. Each retry re-reads the text and shows the fragment again, so the search
            // and the keyboard hiding wait for the fragment.
            if (!searchFragment.ready) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        performSearch();
                    }
                }, 200);
            } else {
                searchFragment.search(text);
                hideKeyboard();
            }
        }
    }

    private void bindListeners() {
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performSearch();
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int length = s.length();
                // Clearing the field, by the clear button or by deleting, disables search and
                // hides the clear icon. This is the same state resetSearchView sets on start.
                if (length == 0) {
                    showCurrentFragment();
                    searchButton.setEnabled(false);
                    clearButton.setVisibility(View.INVISIBLE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                    searchButton.setEnabled(true);
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEdit.setText("");
            }
        });
        searchEdit.setOnKeyListener(enterKeyListener);
    }

    private void initFragments() {
        fragments = new ArrayList<>();
        getSupportFragmentManager().beginTransaction();
        // Reuses a fragment the manager already holds under the class name of SearchSongFragmentFromNet;
        // otherwise a new one is created.
        if (getSupportFragmentManager().findFragmentByTag(SearchSongFragmentFromNet.class.getName()) != null) {
            searchFragment = (SearchSongFragmentFromNet) getSupportFragmentManager().findFragmentByTag(SearchSongFragmentFromNet.class.getName());
        } else {
            searchFragment = new SearchSongFragmentFromNet();
        }
        // Placed at index 0, so currentFragment and currentIndex start out pointing at it.
        fragments.add(searchFragment);
        currentFragment = fragments.get(0);
        currentIndex = 0;
    }

    private void showCurrentFragment() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        switchFragment(fragmentTransaction);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Uses the focused view's window token to close the soft keyboard after a search is sent.
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void findViews() {
        topLayout = (LinearLayout) findViewById(R.id.ll_top);
        searchButton = (TextView) findViewById(R.id.tv_search);
        searchEdit = (EditText) findViewById(R.id.et_search);
        clearButton = (ImageView) findViewById(R.id.iv_clear_et);
        backButton = (ImageView) findViewById(R.id.back);
    }
}
