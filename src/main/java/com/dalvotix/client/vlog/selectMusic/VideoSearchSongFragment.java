/*
 * Hosts a song search screen: a text field above a two-page ViewPager whose pages, an online-song
 * fragment and a download-song fragment, each receive the same trimmed query. The search icon, the
 * keyboard's search action and the Enter key all lead to onDrawn, which hides the front view and
 * sends the query to every page. Typing shows the clear button and enables the search icon, and
 * clearing the field brings the front view back. The fragments list must already hold both pages
 * when initAdapter runs, because the pager adapter and the offscreen limit both use it.
 */
package com.dalvotix.client.vlog.selectMusic;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.dalvotix.client.R;
import com.dalvotix.client.TemplateListLoader;
import com.dalvotix.client.myhome.ui.adapter.FragmentListPagerAdapter;
import com.dalvotix.client.search.BaseSearchUserFragment;

import java.util.ArrayList;

public class VideoSearchSongFragment extends SingBaseSupportFragment {
    private View frontView;
    private EditText searchEditText;
    private ImageView searchIcon;
    private ImageView clearButton;
    private View topTitleView;
    private TextView titleLeft;
    private TextView titleRight;
    private TextView cancelView;
    private ViewPager viewPager;
    /**
     * Index of the selected pager page, set on every page change: 0 is the online page, 1 the
     * download page.
     */
    private int currentPage;
    /**
     * Pager pages in tab order, online at index 0 and download at index 1; onDrawn sends each
     * query to every entry in this order.
     */
    private ArrayList<BaseSearchUserFragment> fragments;
    private SearchOnlineSongFragment onlineFragment;
    private SearchDownloadSongFragment downloadFragment;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_select_music_search;
    }

    @Override
    protected BaseLogic createLogic() {
        return createPresenter();
    }

    @Override
    protected void initState2() {
        // Created here so initListeners can add the two pages and initAdapter can give the same
        // list to the pager adapter.
        fragments = new ArrayList<>();
    }

    /**
     * createLogic returns whatever this gives, which here is null.
     */
    protected TemplateListLoader createPresenter() {
        return null;
    }

    @Override
    protected void initViews(View v) {
        searchEditText = (EditText) v.findViewById(R.id.et_search);
        searchIcon = (ImageView) v.findViewById(R.id.icon_search);
        frontView = v.findViewById(R.id.front_view);
        clearButton = (ImageView) v.findViewById(R.id.iv_clear_et);
        cancelView = v.findViewById(R.id.tv_cancle);
        topTitleView =v.findViewById(R.id.top_title);
        titleLeft = (TextView)v.findViewById(R.id.title_left);
        titleRight = (TextView)v.findViewById(R.id.title_right);
        viewPager =(ViewPager)v.findViewById(R.id.vp);
    }

    @Override
    protected void initListeners() {
        onlineFragment = new SearchOnlineSongFragment();
        downloadFragment = new SearchDownloadSongFragment();
        // The left tab starts selected to match the pager's first page, index 0.
        titleLeft.setSelected(true);
        fragments.add(onlineFragment);
        fragments.add(downloadFragment);
        // The icon stays disabled until text is first typed; afterTextChanged only ever enables
        // it, so clearing the field leaves it enabled.
        searchIcon.setEnabled(false);
        clearButton.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void initAdapter() {
        // An empty listener still makes the title bar clickable, so taps on it are consumed here.
        topTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Tab clicks set both flags and move the pager; onPageSelected sets the same flags again,
        // which keeps the tabs in step when the user swipes instead.
        titleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleLeft.setSelected(true);
                titleRight.setSelected(false);
                viewPager.setCurrentItem(0);
            }
        });

        titleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleLeft.setSelected(false);
                titleRight.setSelected(true);
                viewPager.setCurrentItem(1);
            }
        });

        viewPager.setAdapter(new FragmentListPagerAdapter<>(getChildFragmentManager(),fragments));
        // A limit equal to the page count, 2, keeps both search pages attached while either one is
        // shown.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                // Selection follows the position, so a swipe to page 1 sets the left tab false and
                // the right tab true.
                titleLeft.setSelected(position == 0);
                titleRight.setSelected(position == 1);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              onDrawn();
            }
        });

        searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showKeyboard also makes the field focusable again after onDrawn turned that off,
                // so tapping the field after a search makes it editable again.
                searchEditText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showKeyboard(searchEditText);
                    }
                }, 200);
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
                // Strips one trailing newline, so "abc\n" becomes "abc"; the delete re-enters this
                // watcher with the shorter text, which no longer ends in a newline.
                if (s.length() > 0) {
                    int len = s.length() - 1;
                    if (s.charAt(len) ==  '\n') {
                        s.delete(len, len + 1);
                    }
                }

                // Empty text only hides the clear button; the search icon keeps whatever enabled
                // state it had.
                if (s.length() == 0) {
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
                // Setting empty text runs afterTextChanged, which hides the clear button; the
                // posted runnable then refocuses the field and shows the front view again.
                searchEditText.setText("");
                searchEditText.post(new Runnable() {
                    @Override
                    public void run() {
                        showKeyboard(searchEditText);
                        frontView.setVisibility(View.VISIBLE);
                    }
                });
            }
        });

        // The key listener handles hardware Enter and Delete, and the editor action listener
        // handles the keyboard's search action.
        searchEditText.setOnKeyListener(onKeyListener);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Goes through the icon's click listener, so the search action follows the
                    // same onDrawn path as a tap on the icon.
                    searchIcon.performClick();
                    return true;
                }
                return false;
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops this fragment off the back stack that the activity used when adding it,
                // then hides the keyboard and empties the field.
                getFragmentManager().popBackStack();
                hideKeyboard(getContext());
                searchEditText.setText("");
            }
        });

    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return false;
    }

    /**
     * Event-bus handler that only hides the keyboard; the event's content is not read.
     */
    public void onEventMainThread(SelectMusicPlaceholder entry){
        hideKeyboardFrom(searchEditText);
    }

    @Override
    protected void handleArguments(Bundle arguments) {

    }

    @Override
    public void onLogicCallback(LogicResult logicResult, int responseCode) {

    }
    /**
     * Restores focusability before requesting focus, because onDrawn turns it off; showSoftInput
     * with flags 0 then opens the keyboard for the field.
     */
    private void showKeyboard (EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        ((InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText, 0);
    }

    @Override
    protected void loadData() {
        // Posted to the field's message queue, so the keyboard request runs after the current
        // setup work is done.
        searchEditText.post(new Runnable() {
            @Override
            public void run() {
                showKeyboard(searchEditText);
            }
        });
    }

    /**
     * Enter on key down searches only when the field is not empty, yet it always returns true, so
     * Enter is consumed either way. Delete on an empty field shows the front view and returns
     * false, so the key still goes on to the field.
     */
    private View.OnKeyListener onKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                if (!searchEditText.getText().toString().equals("")) {
                    onDrawn();
                }

                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DEL && TextUtils.isEmpty(searchEditText.getText().toString())) {
                frontView.setVisibility(View.VISIBLE);
            }

            return false;
        }
    };
    /**
     * Hides the front view and turns off focusability before checking the input, so even an empty
     * query leaves the front view hidden and shows a toast. Text is trimmed first, so "  abc " is
     * sent as "abc" to each page in list order.
     */
    private void onDrawn() {
        frontView.setVisibility(View.GONE);
        String searchText = searchEditText.getText().toString().trim();
        searchEditText.setFocusable(false);
        if(TextUtils.isEmpty(searchText)){
            showToast("搜索关键字不能为空");
            return;
        }
        for (int i=0;i<fragments.size();i++){
            BaseSearchUserFragment mBaseFragment = fragments.get(i);
            mBaseFragment.search(searchText);
        }

    }
}
