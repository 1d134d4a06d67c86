/*
 * Searches songs by keyword and shows the results in three tabs. Nothing is built until the first
 * search. goPhoneLogin, run from the search button or the keyboard's send/enter action, creates
 * one ChooseSearchSongFragment each for yc, fc and bz, installs them in the pager and reveals the
 * tab indicator. Later searches update only the current page, and reaching another page by swipe
 * or tab tap passes it the current text, so each page catches up lazily.
 */
package com.dalvotix.client.find.release.ui;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.dalvotix.client.R;
import com.dalvotix.client.community.list.SongBookRequest;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.myhome.ui.adapter.FragmentListPagerAdapter;
import com.dalvotix.client.util.magicIndicator.MagicIndicatorHelper;

import java.util.ArrayList;
import java.util.Arrays;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class ChooseSearchSongActivity extends ChooseSongBaseActivity {
    public static String TAG = "SearchSongActivity";
    private ImageView backButton;
    private ImageView searchIcon;
    private ImageView clearButton;
    private EditText searchEditText;
    private TextView searchButton;
    private MagicIndicator magicIndicator;
    private ViewPager viewPager;
    /**
     * Stays empty until the first search, which fills it with the yc, fc and bz pages in title
     * order.
     */
    private ArrayList<ChooseSearchSongFragment> searchFragments;
    private String[] searchTitles = {" 原创 ", " 翻唱 ", " 伴奏 "};

    @Override
    protected BaseLogic creatLogic() {
        // createSongBookRequest returns null here, so this screen creates no logic object.
        return createSongBookRequest();
    }

    @Override
    protected void readIntentData(Intent intent) {
        super.readIntentData(intent);
    }

    @Override
    protected void initClass() {
        searchFragments = new ArrayList<>();
    }

    @Override
    protected void findViews() {
        magicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);
        viewPager = (ViewPager) findViewById(R.id.vp_search);
        backButton = (ImageView) findViewById(R.id.iv_back);
        searchIcon = (ImageView) findViewById(R.id.icon_search);
        clearButton = (ImageView) findViewById(R.id.iv_clear_et);
        searchEditText = (EditText) findViewById(R.id.et_search);
        searchButton = (TextView) findViewById(R.id.tv_search);
    }

    @Override
    protected void initViews() {
        // Wires the tabs to the pager and to titleClickListener. The indicator is then hidden, and
        // goPhoneLogin treats that hidden state as meaning no result pages exist yet.
        MagicIndicatorHelper.init(24, 14, ChooseSearchSongActivity.this, magicIndicator, viewPager, Arrays.asList(searchTitles), titleClickListener);

        searchEditText.setHint("搜索歌曲名 / 歌手");
        searchEditText.requestFocus();
        magicIndicator.setVisibility(View.GONE);
    }

    /**
     * Tapping a tab sends the current text to that page. search reloads only when the text is
     * non-empty and differs from the page's keyword, so tapping an already-searched tab does
     * nothing.
     */
    MagicIndicatorHelper.TitleOnClickListener titleClickListener = new MagicIndicatorHelper.TitleOnClickListener() {
        @Override
        public void onClick(int position) {
            searchFragments.get(position).search(searchEditText.getText().toString());
        }
    };

    @Override
    protected void addListeners() {
        backButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                finish();
            }
        });
        clearButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                searchEditText.setText("");
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is visible only while the box holds text, so clearing the text
                // hides it again.
                if (s.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }
        });

        searchButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // The button path runs goPhoneLogin even when the text is empty, and goPhoneLogin
                // then shows the 请输入关键字 toast.
                goPhoneLogin();
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A page reached by swiping gets the current text here, because later searches in
                // goPhoneLogin update only the page that was current. For example, searching xyz
                // on the fc page leaves yc on its old keyword until yc is selected.
                searchFragments.get(position).search(searchEditText.getText().toString());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Handles the IME send action or a hardware Enter key. Empty text is consumed
                // silently with no toast, unlike the search button, and any other action is left
                // to default handling by returning false.
                if (i == EditorInfo.IME_ACTION_SEND || ((keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                    if (!TextUtils.isEmpty(searchEditText.getText())) {
                        goPhoneLogin();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Runs the search for the typed keyword. An empty keyword only shows a toast and returns,
     * leaving the pages unchanged.
     */
    private void goPhoneLogin() {
        String key = searchEditText.getText().toString();
        if (TextUtils.isEmpty(key)) {
            showToast("请输入关键字");
            return;
        }
        // A hidden indicator means no pages exist, so the first search creates all three pages
        // with the keyword and shows the tabs. After that, setKeyword goes to the current page
        // only.
        if (magicIndicator.getVisibility() == View.GONE) {
            searchFragments.add(ChooseSearchSongFragment.newInstance("yc", key));
            searchFragments.add(ChooseSearchSongFragment.newInstance("fc", key));
            searchFragments.add(ChooseSearchSongFragment.newInstance("bz", key));
            viewPager.setAdapter(new FragmentListPagerAdapter<>(getSupportFragmentManager(), searchFragments));
            // A limit of 3 keeps all result pages alive across tab switches.
            viewPager.setOffscreenPageLimit(searchFragments.size());
            magicIndicator.setVisibility(View.VISIBLE);
        } else {
            searchFragments.get(viewPager.getCurrentItem()).setKeyword(key);
        }
        // The keyboard is hidden after a short delay, once the pages are set up.
        magicIndicator.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideSoftInput (ChooseSearchSongActivity.this);
            }
        }, 50);
    }

    @Override
    protected void beginAction() {
        // The keyboard is opened after a short delay posted on the indicator view, rather than
        // during setup.
        magicIndicator.postDelayed(new Runnable() {
            @Override
            public void run() {
                showSoftInput();
            }
        }, 100);
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_choose_search;
    }

    @Override
    public void onLogicCallback(LogicResult logicResult, int callbackCode) {

    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    @Override
    protected SongBookRequest createSongBookRequest() {
        return null;
    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }
}
