/*
 * Runs a search screen that swaps two fragments inside rl_content: a log fragment while the input
 * is empty, and a SearchFragment that runs the query. Typing goes to searchSuggest, which asks the
 * SearchTagPresenter for suggestions, and onLogicCallback then swaps the content area for the
 * suggestion list. The icon, the IME search action, Enter, a suggestion tap and a posted
 * SearchEvent all call goPasswordLogin, which switches to index 1 and calls into SearchFragment;
 * each of these paths also restarts SearchSessionManager and records a SearchTypeItem. The shared
 * skipTextWatch flag stops one programmatic setText from starting another suggestion request.
 */
package com.dalvotix.client.search;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.dalvotix.client.R;
import com.dalvotix.client.StatisticsReporter;
import com.dalvotix.client.UmengEventReporter;
import com.dalvotix.client.search.adapter.SongTagAdapter;
import com.dalvotix.client.search.entity.HotTag;
import com.dalvotix.client.search.entity.SearchEvent;
import com.dalvotix.client.search.entity.SongTag;
import com.dalvotix.client.search.request.SearchTagPresenter;
import com.dalvotix.client.search.session.SearchSessionManager;
import com.dalvotix.client.search.session.item.SearchTypeItem;
import com.dalvotix.client.search.stats.SearchUmsReport;
import com.dalvotix.client.widget.XXListView;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchActivity extends SingBaseCompatActivity {
    /**
     * Intent extra holding a Serializable HotTag; when present, its key becomes the hint and an
     * empty input may still be searched.
     */
    public static final String SEARCH_KEY = "search_key";
    /**
     * Boolean intent extra read into fromBz; it changes the hint, makes SearchFragment search
     * users only, skips the hot-key typed search and turns on search reporting.
     */
    public static final String SEARCH_BZ_KEY = "search_bz";
    public static final int SEARCH_TYPE_YC = 1;
    public static final int MSG_TO_SEARCH = 65537;
    /**
     * Index into fragments of the fragment now shown; switchTo compares against it to skip a
     * transaction that would change nothing.
     */
    private int pageIndex = 0;
    public static String TAG = "SearchActivity";
    private LinearLayout topLayout;
    private ImageView searchIcon;
    private FrameLayout contentLayout;
    private TextView searchButton;
    private SearchFragment searchFragment;
    private SearchLogFragment2 searchLogFragment;
    private EditText searchInput;
    private ArrayList<Fragment> fragments;
    private Fragment currentFragment;
    /**
     * Null unless the intent carried one; when non-null, empty input still searches, using its
     * key.
     */
    private HotTag hotTag;//热词

    private LinearLayout resultLayout;//联想
    private ImageView clearButton;
    private XXListView resultListView;//联想展示listView

    private SongTagAdapter songTagAdapter;
    private ArrayList<SongTag> songTags;
    /**
     * Type for searchWithHotKeyType, set by a SearchEvent or taken from hotTag, and set to null
     * once a typed search has used it.
     */
    private String hotType = "";
    /**
     * Set just before programmatic setText calls; onTextChanged then skips one suggestion request
     * and clears the flag after every change, so it suppresses at most one change.
     */
    private boolean skipTextWatch;
    /**
     * Becomes true after the first empty-input search through hotTag; later empty searches use
     * plain search with its key instead of the typed variant.
     */
    private boolean hotTagSearched;
    private boolean fromBz = false;

    @Override
    protected BaseLogic creatLogic() {
        // Other methods in this class cast logic to SearchTagPresenter, so what is returned here
        // must stay that type.
        return loginOneKey();
    }

    protected SearchTagPresenter loginOneKey() {
        return new SearchTagPresenter(TAG, this);
    }

    @Override
    protected void readIntentData(Intent getIntent) {
        // With no extras, hotTag stays null and only typed text can be searched.
        if (getIntent != null && getIntent.getExtras() != null) {
            Serializable tempSerializable = getIntent.getExtras().getSerializable(SEARCH_KEY);
            if (tempSerializable != null) {
                hotTag = (HotTag) tempSerializable;
            }
        }
        if (getIntent != null) {
            fromBz = getIntent.getBooleanExtra(SEARCH_BZ_KEY, false);
        }
    }

    @Override
    protected void initClass() {
        songTags = new ArrayList<SongTag>();
    }

    @Override
    protected void findViews() {
        topLayout = ((LinearLayout) findViewById(R.id.ll_top));
        searchIcon = ((ImageView) findViewById(R.id.icon_search));
        contentLayout = ((FrameLayout) findViewById(R.id.rl_content));
        searchButton = ((TextView) findViewById(R.id.tv_search));
        searchInput = ((EditText) findViewById(R.id.et_search));

        resultLayout = ((LinearLayout) findViewById(R.id.search__result));
        clearButton = ((ImageView) findViewById(R.id.iv_clear_et));
        resultListView = ((XXListView) findViewById(R.id.search__result_listview));
        // The suggestion list is a plain list: pull-refresh and footer auto-load are off and the
        // footer is empty.
        resultListView.setPullRefreshEnable(false);
        resultListView.setFooterAutoLoad(false);
        resultListView.setRefreshTime("");
        resultListView.setFooterEmpty(true);
        //初始化数据
        songTagAdapter = new SongTagAdapter(this, songTags);
        // The adapter is built on the songTags instance, so onLogicCallback refills that same list
        // in place.
        resultListView.setAdapter(songTagAdapter);
        resultListView.setSelection(0);

    }

    @Override
    protected void initViews() {
        fragments = new ArrayList<Fragment>();

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Removes any fragments the manager restored under these tags, for example after the
        // activity is recreated, so that fresh instances do not stack on old ones.
        hideFragmentByClass(transaction, SearchLogFragment2.class);
        hideFragmentByClass(transaction, SearchFragment.class);

        searchLogFragment = new SearchLogFragment2();
        searchLogFragment.setFromAccompanySearch(fromBz);
        // Only the log fragment is added now; SearchFragment is added by switchFragment the first
        // time index 1 is shown.
        transaction.add(R.id.rl_content, searchLogFragment, SearchLogFragment2.class.getSimpleName());
        transaction.commit();
        searchFragment = new SearchFragment();
        searchFragment.setSearchUserOnly(fromBz);
        fragments.add(searchLogFragment);
        fragments.add(searchFragment);

        // currentFragment must be the added fragment, because switchFragment hides it first.
        currentFragment = fragments.get(0);

        pageIndex = 0;
        contentLayout.setVisibility(View.VISIBLE);
        resultLayout.setVisibility(View.GONE);
        searchIcon.setEnabled(false);
        clearButton.setVisibility(View.INVISIBLE);

        if (fromBz) {
            searchInput.setHint("请输入伴奏名称进行搜索");
            searchInput.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showKeyboard(searchInput);//默认获取焦点
                }
            }, 200);
            StatisticsReporter.reportSearchPageExposure(getSourcePath());
        }
    }

    @Override
    protected void addListeners() {
        resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position is shifted down by one before songTags is read; for example,
                // position 3 selects songTags[2]. Positions past the data are ignored.
                int usePosition = position - 1;

                if (usePosition < songTags.size()) {
                    // Keeps the setText below from starting another suggestion request.
                    skipTextWatch = true;
                    resultLayout.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                    searchInput.setText(songTags.get(usePosition).getSongName());
                    SearchUmsReport.reportHotKeywordClick(searchInput.getText().toString());
                    goPasswordLogin();
                    SearchSessionManager.getInstance().restartSession();

                    // A suggestion tap records type code "2", together with the tapped name and
                    // the current hotType.
                    SearchSessionManager.getInstance().addItem(new SearchTypeItem("2", songTags.get(usePosition).getSongName(), hotType));
                }
            }

        });

        searchInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchInput.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showKeyboard(searchInput);//默认获取焦点
                    }
                }, 200);
                // Tapping the input asks again for suggestions on its current text, so the list
                // can come back after a search.
                searchSuggest(searchInput.getText().toString());
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing goes through finish(), which also ends the search session.
                finish();
            }
        });

        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goPasswordLogin();
                SearchSessionManager.getInstance().restartSession();
                String realName = searchInput.getText().toString().trim();
                // Icon searches, including IME search and Enter with text, record type code "1"
                // with the trimmed input.
                SearchSessionManager.getInstance().addItem(new SearchTypeItem("1", realName, hotType));
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
               if(!skipTextWatch){
                   searchSuggest(s);
               }
               skipTextWatch = false;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A trailing newline is deleted. The deletion fires the watcher again with the
                // shorter text.
                if (s.length() > 0) {
                    if (s.charAt(s.length() - 1) == '\n') {
                        s.delete(s.length() - 1, s.length());
                    }
                }
                // Empty input goes back to the log fragment. The icon stays enabled only when
                // hotTag can supply a keyword.
                if (s.length() == 0) {
                    switchTo(0);
                    if (hotTag == null) {
                        searchIcon.setEnabled(false);
                    }
                    clearButton.setVisibility(View.INVISIBLE);
                } else {
                    searchIcon.setEnabled(true);
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The session ends at once. setText("") below runs before the 500 ms check, so the
                // check sees whatever the user has typed since: with text it shows suggestions and
                // the keyboard, otherwise the content area.
                SearchSessionManager.getInstance().endSession();
                searchInput.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String showStr = searchInput.getText().toString().trim();

                        if(!android.text.TextUtils.isEmpty(showStr)){
                            showKeyboard(searchInput);
                            resultLayout.setVisibility(View.VISIBLE);
                            contentLayout.setVisibility(View.GONE);
                        }else{
                            resultLayout.setVisibility(View.GONE);
                            contentLayout.setVisibility(View.VISIBLE);
                        }
                    }
                },500);
                searchInput.setText("");
            }
        });

        searchInput.setOnKeyListener(keyListener);

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The IME search action reuses the icon's click handler, so it shares the same
                // search and session recording.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchIcon.performClick();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void beginAction() {
        UmengEventReporter.reportSearchEvent();

        searchInput.post(new Runnable() {
            @Override
            public void run() {
                // Shows hotTag's key as the hint and enables the icon, so an empty input can
                // search with that key.
                if (hotTag != null) {
                    String str = hotTag.getKey();
                    searchInput.setHint(str);
                    searchIcon.setEnabled(true);
                }
            }
        });
    }


    @Override
    protected int createContetntView() {
        return R.layout.activity_search;
    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        SearchUmsReport.reportFoExposure(buildPrePath());
    }

    @Override
    public void onLogicCallback(LogicResult result, int key) {
        // Key 4 carries a SongTag list, with the matched keyword in getStr1(). It is shown only
        // when it is non-empty and the input still has text, so a reply that arrives after the
        // input is cleared does not reopen suggestions. Key 5 hides both areas.
        switch (key) {
            case 4:
                ArrayList<SongTag> tempArrayList = (ArrayList<SongTag>) result.getReturnObject();
                if (tempArrayList != null && tempArrayList.size() > 0 && searchInput.getText().toString().trim().length() > 0) {
                    contentLayout.setVisibility(View.GONE);
                    resultLayout.setVisibility(View.VISIBLE);

                    // Refilled in place because the adapter holds this same list instance.
                    songTags.clear();
                    songTags.addAll(tempArrayList);

                    songTagAdapter.setKeyword(result.getStr1());
                    songTagAdapter.setTags(songTags);
                    songTagAdapter.notifyDataSetChanged();
                } else {
                    contentLayout.setVisibility(View.VISIBLE);
                    resultLayout.setVisibility(View.GONE);
                }
                break;
            case 5:
                resultLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Queues removal of the fragment tagged with the class's simple name, if the manager holds
     * one. Nothing is committed here.
     */
    private void hideFragmentByClass(FragmentTransaction transaction, Class cls) {
        Fragment tmpFragment = getSupportFragmentManager().findFragmentByTag(cls.getSimpleName());
        if (tmpFragment != null) {
            transaction.remove(tmpFragment);
        }
    }


    /**
     * Does nothing when index is already shown; otherwise it opens and commits a new transaction.
     */
    private void switchTo(int index) {
        if (pageIndex == index)
            return;
        switchFragment(getSupportFragmentManager().beginTransaction(), index);
    }

    /**
     * On first display a fragment is added with its simple class name as tag, the same tag
     * hideFragmentByClass looks up. After that it is only shown. The previous fragment is hidden
     * in both cases.
     */
    private void switchFragment(FragmentTransaction transaction, int index) {
        if (!fragments.get(index).isAdded()) {
            transaction.hide(currentFragment)
                    .add(R.id.rl_content, fragments.get(index), fragments.get(index).getClass().getSimpleName())
                    .commit();
        } else {
            transaction.hide(currentFragment)
                    .show(fragments.get(index))
                    .commit();
        }
        currentFragment = fragments.get(index);
        pageIndex = index;
    }

    private void showKeyboard(EditText input) {
        // Focus is re-enabled here because goPasswordLogin makes the input non-focusable.
        input.setFocusable(true);
        input.setFocusableInTouchMode(true);
        input.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) input.getContext().getSystemService(INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(input, 0);
    }

    private void goPhoneLogin() {
        // Hides the soft keyboard tied to the input's window.
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchInput.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Enter key-down is always consumed. A search starts only when the input has text, so
            // unlike the icon, Enter has no hotTag fallback.
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (!searchInput.getText().toString().equals("")) {
                    resultLayout.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);

                    goPasswordLogin();
                    SearchSessionManager.getInstance().restartSession();
                    String realName = searchInput.getText().toString().trim();
                    SearchSessionManager.getInstance().addItem(new SearchTypeItem("1", realName, hotType));
                }
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DEL) {
                if (!TextUtils.isEmpty(searchInput.getText().toString())) {
                    skipTextWatch = false;
                } else {
                    resultLayout.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                }
            }
            return false;
        }
    };

    /**
     * Puts the event's key into the input without asking for suggestions, keeps its hotType for
     * the search, then records code "3" when getType() is 0 and "4" otherwise.
     */
    public void onEventMainThread(SearchEvent event) {
        skipTextWatch = true;
        searchInput.setText(event.getKey());

        hotType = event.getHotType();

        goPasswordLogin();

        if (event.getType() == 0) {
            SearchSessionManager.getInstance().restartSession();

            SearchSessionManager.getInstance().addItem(new SearchTypeItem("3", event.getKey(), hotType));
        } else {
            SearchSessionManager.getInstance().restartSession();

            SearchSessionManager.getInstance().addItem(new SearchTypeItem("4", event.getKey(), hotType));

        }
    }

    @Override
    public void finish() {
        SearchSessionManager.getInstance().endSession();
        super.finish();
    }

    /**
     * Runs the committed search. It shows the content area, cancels any pending suggestion request
     * and reads the trimmed input, and needs typed text or a hotTag to go on.
     */
    private void goPasswordLogin() {
        contentLayout.setVisibility(View.VISIBLE);
        resultLayout.setVisibility(View.GONE);

        ((SearchTagPresenter) logic).cancelSearchTag();
        skipTextWatch = true;
        final String keyword = searchInput.getText().toString().trim();

        // The input stays non-focusable until showKeyboard turns focus back on.
        searchInput.setFocusable(false);

        // With neither text nor a hotTag it only shows a toast, staying on the current fragment.
        if (TextUtils.isEmpty(keyword) && hotTag == null) {
            showToast("搜索关键字不能为空");
            return;
        }

        switchTo(1);

        // While SearchFragment is not initialized, the whole method runs again every 200 ms and
        // re-reads the input each time.
        if (!searchFragment.initialized) {//fragment未初始化时需要延后处理请求搜索
            searchInput.postDelayed(new Runnable() {
                @Override
                public void run() {
                    goPasswordLogin();
                }
            }, 200);
            return;
        }

        // Example with empty input and a hotTag: the first call runs searchWithHotKeyType(type,
        // key) and sets hotTagSearched, and later calls run search(key). Typed text with a hotType
        // from an event, outside fromBz mode, runs the typed search once. Any other case runs a
        // plain search.
        if (hotTagSearched && TextUtils.isEmpty(keyword) && hotTag != null) {
            searchFragment.search(hotTag.getKey());
        } else if (TextUtils.isEmpty(keyword) && hotTag != null) {
            hotTagSearched = true;
            hotType = hotTag.getType();
            searchFragment.searchWithHotKeyType(hotType, hotTag.getKey());
            hotType = null;
        } else if (!TextUtils.isEmpty(hotType) && !fromBz) {
            searchFragment.searchWithHotKeyType(hotType, keyword);
            hotType = null;
        } else {
            searchFragment.search(keyword);
        }
        goPhoneLogin();

        // In fromBz mode the reported keyword is the trimmed input, which is empty when hotTag
        // supplied the search.
        if (fromBz) {
            StatisticsReporter.reportSearch(getSourcePath(), keyword);
        }
    }

    private void searchSuggest(CharSequence s) {
        // Input made only of whitespace counts as empty; it hides suggestions instead of sending a
        // request.
        if (s != null && s.length() > 0 && !TextUtils.isEmpty(s.toString().trim())) {
            ((SearchTagPresenter) logic).searchTag(s.toString().trim());
        } else {
            resultLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        }
    }


}
