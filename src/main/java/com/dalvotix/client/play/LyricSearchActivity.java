/*
 * Shows a lyric search screen for the song passed in the intent. The song name and a singer name
 * are filled into two inputs, and a search runs at once. The search text goes to a LyricSearcher.
 * Its callback either switches to an empty view or builds up to five LyricSearchFragment pages,
 * one per result. These pages sit in a ViewPager with a "current/total" counter. Each of the three
 * private state methods shows one of the loading, empty or result views and hides the other two,
 * and the search button and the Enter key both run the same click listener.
 */
package com.dalvotix.client.play;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.database.SongCache;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.ui.adapter.FragmentListPagerAdapter;
import com.dalvotix.client.play.statistics.PlayPageStatistics;
import com.dalvotix.client.widget.FindViewPager;

import java.io.Serializable;
import java.util.ArrayList;

public class LyricSearchActivity extends SingBaseCompatActivity {
    /**
     * Song being searched for; replaced by its cached copy when one exists, and handed to every
     * result page.
     */
    Song song;
    View lyricPagerLayout;
    /**
     * Result pages, shared by reference with each adapter built over it; cleared and refilled
     * whenever a result list arrives.
     */
    ArrayList<LyricSearchFragment> fragments;
    FragmentListPagerAdapter pagerAdapter;
    TextView lengthText;
    LinearLayout loadingView;
    LinearLayout noDataView;
    FindViewPager resultPager;
    TextView noDataText;
    EditText songSearchInput;
    EditText userSearchInput;
    ImageView searchButton;

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    @Override
    protected BaseLogic creatLogic() {
        return newLogic();
    }

    /**
     * Protected so a subclass can supply its own searcher; the searcher gets this activity and its
     * simple class name.
     */
    protected LyricSearcher newLogic() {
        return new LyricSearcher(getClass().getSimpleName(), this);
    }

    @Override
    protected int createContetntView() {
        return R.layout.lyric_search;
    }

    @Override
    protected void readIntentData(Intent intent) {
        // A missing "data" extra shows an error toast and closes the screen; song then stays null,
        // which beginAction checks.
        song = (Song) intent.getSerializableExtra("data");
        if (song == null) {
            showToast("参数传递错误");
            finish();
            return;
        }
        // A cached copy, looked up by type and id, replaces the intent's song, so later fields
        // come from the cache.
        Song result = SongCache.getSong(MyApplication.getContext(), song.getType(), String.valueOf(song.getId()));
        if (result != null) {
            song = result;
        }
        // A zero or negative duration is filled from the cache only when the cache has a positive
        // one; otherwise it is sent to the search unchanged.
        if (song.getDuration() <= 0L) {
            long duration = SongCache.getDuration(MyApplication.getContext(), song.getId(), song.getType());
            if (duration > 0) {
                song.setDuration(duration);
            }
        }


    }

    @Override
    protected void initClass() {
        // The first adapter wraps the still empty list; onLogicCallback builds a new one for each
        // result set.
        fragments = new ArrayList<LyricSearchFragment>();
        pagerAdapter = new FragmentListPagerAdapter<LyricSearchFragment>(getSupportFragmentManager(),
                fragments);
    }

    @Override
    protected void findViews() {
        resultPager = (FindViewPager) findViewById(R.id.viewPager);
        lyricPagerLayout = findViewById(R.id.lyric_pager_layout);
        noDataView = (LinearLayout) findViewById(R.id.no_dataView);
        loadingView = (LinearLayout) findViewById(R.id.loadingView);
        noDataText = (TextView) findViewById(R.id.no_data_tv);
        lengthText = (TextView) findViewById(R.id.lenghtView);
        songSearchInput = (EditText) findViewById(R.id.song_search);
        userSearchInput = (EditText) findViewById(R.id.user_search);
        searchButton = (ImageView) findViewById(R.id.searchView);
        findLayerViews();

    }

    @Override
    protected void initViews() {
        helpButton.setVisibility(View.VISIBLE);
        prepareLoadingView();
        showLoading();
        titleView.setVisibility(View.INVISIBLE);
        titleView.setText("选择歌词");
        // Touches anywhere on the pager's surrounding layout are handed to the pager, so a swipe
        // outside the page area still turns pages.
        lyricPagerLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return resultPager.dispatchTouchEvent(event);
            }
        });
    }

    /**
     * Shows the spinner part of the shared loading layout and hides its hint text.
     */
    private void prepareLoadingView() {
        loadingView.findViewById(R.id.loading_root).setVisibility(View.VISIBLE);
        loadingView.findViewById(R.id.xlistview_footer_hint_textview).setVisibility(View.GONE);
    }

    /**
     * The counter is made INVISIBLE rather than GONE in this state, so it keeps its space in the
     * layout.
     */
    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        noDataView.setVisibility(View.GONE);
        resultPager.setVisibility(View.GONE);
        lengthText.setVisibility(View.INVISIBLE);
    }

    private void showEmptyView() {
        loadingView.setVisibility(View.GONE);
        noDataView.setVisibility(View.VISIBLE);
        resultPager.setVisibility(View.GONE);
        lengthText.setVisibility(View.INVISIBLE);
    }

    private void showResultView() {
        loadingView.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);
        resultPager.setVisibility(View.VISIBLE);
        lengthText.setVisibility(View.VISIBLE);
    }


    @Override
    protected void addListeners() {
        songSearchInput.addTextChangedListener(searchTextWatcher);
        userSearchInput.addTextChangedListener(searchTextWatcher);
        userSearchInput.setOnKeyListener(searchKeyListener);
        songSearchInput.setOnKeyListener(searchKeyListener);
        searchButton.setOnClickListener(searchClickListener);
        // Keeps the counter in step with the visible page: selecting index 2 of 5 pages shows
        // "3/5".
        resultPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                lengthText.setText(String.format("%s/%s", position + 1, fragments.size()));

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Redraws the surrounding layout on every scroll step so it follows the pages
                // while they move.
                if (lyricPagerLayout != null) {
                    lyricPagerLayout.invalidate();
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });

    }

    @Override
    protected void setAdapter() {
        resultPager.setAdapter(pagerAdapter);
    }


    @Override
    protected void beginAction() {
        // song is null only when readIntentData finished early. The first search is then skipped,
        // but the statistics report below still runs.
        if (song != null) {
            songSearchInput.setText(song.getName());
            // For types "fc" and "bz" the original singer is preferred, with the user name as
            // fallback when it is empty; other types always use the user name.
            if (song.getType().equals("fc") || song.getType().equals("bz")) {
                if (!TextUtils.isEmpty(song.getOriSinger())) {
                    userSearchInput.setText(song.getOriSinger());
                } else {
                    userSearchInput.setText(song.getUserName());
                }
            } else {
                userSearchInput.setText(song.getUserName());
            }
            // Puts the cursor after the prefilled song name.
            songSearchInput.setSelection(songSearchInput.getText().length());
            // Runs the first search straight away with the prefilled fields, without a tap.
            searchClickListener.onClick(searchButton);
        }
        PlayPageStatistics.reportMoveListSearch(this);
    }

    private View.OnClickListener searchClickListener = new View.OnClickListener() {

        // Builds the query as "singer-song" from the two fields, so "A" and "B" give "A-B", and
        // passes the song's duration and a hash; the hash is sent as an empty string when it
        // equals the song's key as text, e.g. key 42 with hash "42".
        @Override
        public void onClick(View v) {
            ((LyricSearcher) logic).searchLyrics(String.format("%s-%s", userSearchInput.getText(),
                    songSearchInput.getText()), song.getDuration(), song.getHash().equals(song.getKey() + "") ? "" : song.getHash());
            // Switches to the loading state right after the request is sent; the callback later
            // replaces it with the result or empty view.
            showLoading();
            // Hides the soft keyboard; either input's window token would do, since both are in
            // this window.
            InputMethodManager imm = (InputMethodManager) LyricSearchActivity.this
                    .getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(userSearchInput.getWindowToken(), 0);
        }
    };
    private TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The button is dimmed to half alpha and disabled only when both fields are empty; one
            // non-empty field is enough to search.
            if (songSearchInput.getText().length() == 0 && userSearchInput.getText().length() == 0) {
                searchButton.setAlpha(0.5f);
                searchButton.setEnabled(false);
            } else {
                searchButton.setAlpha(1f);
                searchButton.setEnabled(true);
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void onLogicCallback(LogicResult result, int reqCode) {

        // Request code 1026 carries the result list and 1023 switches to the empty view; any other
        // code is ignored.
        switch (reqCode) {
            case 1026:
                // A result that is not a list leaves the current view as it is, which can be the
                // loading state.
                if (result.getReturnObject() instanceof ArrayList<?>) {
                    fragments.clear();
                    showResultView();
                    ArrayList<?> datas = (ArrayList<?>) result.getReturnObject();
                    // At most five results become pages: 8 results give 5 pages, 3 results give 3.
                    int max = datas.size() > 5 ? 5 : datas.size();
                    for (int i = 0; i < max; i++) {
                        LyricSearchFragment fragment = new LyricSearchFragment();
                        Bundle args = new Bundle();
                        // Each page gets its own result item and the same song, and loads that
                        // result's lyric itself.
                        args.putSerializable("data", (Serializable) datas.get(i));
                        args.putSerializable("song", song);
                        fragment.setArguments(args);
                        fragments.add(fragment);
                    }
                    // A new adapter over the refilled list is built and attached, so the pager
                    // drops the old pages; the counter restarts at "1/n".
                    pagerAdapter = new FragmentListPagerAdapter<LyricSearchFragment>(
                            getSupportFragmentManager(), fragments);
                    lengthText
                            .setText(String.format("%s/%s", 1, fragments.size()));
                    setAdapter();
                    pagerAdapter.notifyDataSetChanged();
                    // The offscreen limit equals the page count, so every result page stays alive
                    // while swiping instead of being rebuilt.
                    resultPager.setOffscreenPageLimit(fragments.size());
                    // Turns off the edge glow at the first and last page.
                    ViewCompat.setOverScrollMode(resultPager, ViewCompat.OVER_SCROLL_NEVER);
                }
                break;
            case 1023:
                showEmptyView();
                break;
        }
    }

    //回车查询键盘监听
    private View.OnKeyListener searchKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only the key-down ENTER event runs the search, so one press searches once.
            // Returning false leaves the event to the field as well.
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                searchClickListener.onClick(searchButton);
            }
            return false;
        }
    };
}
