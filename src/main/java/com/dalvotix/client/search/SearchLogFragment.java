/*
 * Search history screen. It lists past searches and a row of hot keyword labels, and hands a
 * tapped entry to the host activity through SearchCallback. onAttach casts the host to the
 * callback and onCreateView binds the views. onActivityCreated then loads the history, creates the
 * hot word list, wires the listeners and asks the background handler for hot words. The background
 * handler loads pageSize words and posts them to the UI handler, which refills hotWords and
 * rebuilds the labels. The history section is hidden while the history list is empty. Visibility
 * is rechecked after a deletion and whenever the fragment becomes visible again.
 */
package com.dalvotix.client.search;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.framework.component.base.BaseException;
import com.zaltatro.framework.component.log.Logger;
import com.dalvotix.client.R;
import com.dalvotix.client.exception.ServerException;
import com.dalvotix.client.musicbox.search.LabelLayout;
import com.dalvotix.client.search.adapter.SearchLogListAdapter;
import com.dalvotix.client.search.manager.HotWordManager;
import com.dalvotix.client.search.request.SearchLogHistory;
import com.dalvotix.client.search.stats.SearchUmengReport;
import com.dalvotix.client.search.stats.SearchUmsReport;
import com.dalvotix.client.util.DisplayUtil;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * 搜索历史界面
 */
public class SearchLogFragment extends BaseSearchFragment {
    private LinearLayout logLayout;
    private ListView logListView;
    private LabelLayout labelLayout;
    private SearchCallback callback;
    private SearchLogListAdapter logAdapter;
    /**
     * The list shown by logAdapter; item clicks index into it, so it must stay the list the
     * adapter holds, which is why setUserVisibleHint passes each new list to setData.
     */
    private ArrayList<String> logList;
    /**
     * Kept as one list that is cleared and refilled on each load, rather than replaced.
     */
    private ArrayList<String> hotWords;
    private LinearLayout hotLabelLayout;
    /**
     * Number of hot words requested from HotWordManager per load.
     */
    private int pageSize = 10;

    /**
     * 绑定控件
     */
    protected void bindViews(View view) {
        logLayout = (LinearLayout) view.findViewById(R.id.ll_search_log);
        hotLabelLayout = (LinearLayout) view.findViewById(R.id.ll_hot_lab);
        logListView = (ListView) view.findViewById(R.id.lv_search_log);
        labelLayout = (LabelLayout) view.findViewById(R.id.labelLayout);
    }

    /**
     * Must run after initLogAdapter, because it sets a listener on logAdapter.
     */
    private void bindListeners() {
        logListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SearchUmengReport.onHistoryClick(getActivity());
                callback.onLogSearch(logList.get(position), 1);
            }
        });
        logLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
            }
        });
        hotLabelLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
            }
        });
        // After an entry is deleted in the adapter, the section is rechecked so it disappears when
        // the last entry goes.
        logAdapter.setOnLogChangeListener(new SearchLogListAdapter.LogChangeListener() {
            @Override
            public void onLogChanged(String delLog, int logCount) {
                updateLogVisibility();
            }
        });
    }

    /**
     * 隐藏软键盘
     */
    private void hideKeyboard() {
        // Taps on the history or hot label areas outside the search field dismiss the keyboard
        // through the window token of the focused view.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 初始化热门列表
     */
    private void initHotWords() {
        hotWords = new ArrayList<>();
    }

    private void initLogAdapter() {
        logList = SearchLogHistory.getInstance().getLogs();
        logAdapter = new SearchLogListAdapter(getActivity(), logList);
        logListView.setAdapter(logAdapter);
        updateLogVisibility();
    }

    private void updateLogVisibility() {
        if (logList.size() == 0) {
            logLayout.setVisibility(View.GONE);
        } else {
            logLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示热门词汇
     */
    private void showHotWords() {
        // Clears old labels first, so a repeated load replaces the labels instead of adding a
        // second copy.
        labelLayout.removeAllViews();
        for (int i = 0; i < hotWords.size(); i++) {
            final TextView textView = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.label, null);
            textView.setBackgroundResource(R.drawable.label_selector);
            textView.setText(hotWords.get(i));
            textView.setGravity(Gravity.CENTER);
            // Padding is 6dp top and bottom and 10dp left and right, converted to pixels for the
            // current display.
            int p = DisplayUtil.dip2px(getActivity(), 6.0F);
            textView.setPadding(DisplayUtil.dip2px(getActivity(), 10.0F), p, DisplayUtil.dip2px(getActivity(), 10.0F), p);
            textView.setTextColor(Color.GRAY);
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SearchUmengReport.onLabelClick(getActivity());
                    // Reads the label's own text, which is why textView is final and captured by
                    // the listener.
                    SearchUmsReport.reportHotKeywordClick(textView.getText().toString());
                    callback.onLabelSearch(textView.getText().toString(), 1);
                }
            });
            labelLayout.addView(textView);
        }
    }

    @Override
    protected void handleUiMessage(Message msg) {
        switch (msg.what) {
            // The code that handleBackgroundMessage sends together with the loaded list; the raw
            // ArrayList cast takes its elements as the labels' text.
            case 131073:
                ArrayList list = (ArrayList) msg.obj;
                hotWords.clear();
                hotWords.addAll(list);
                showHotWords();
                break;
            case 589825:
                // Rechecks history visibility against the current logList without reloading it.
                updateLogVisibility();
                break;
        }
    }

    @Override
    protected void handleBackgroundMessage(Message msg) {
        switch (msg.what) {
            // The code sent once from onActivityCreated.
            case 65537:
                try {
                    // This local shadows the field; the field changes only in handleUiMessage,
                    // after the list has been sent through uiHandler.
                    ArrayList<String> hotWords = HotWordManager.getInstance().loadHotWords(pageSize);
                    Message m = uiHandler.obtainMessage();
                    m.what = 131073;
                    m.obj = hotWords;
                    uiHandler.sendMessage(m);
                } catch (ServerException e) {
                    e.printStackTrace();
                } catch (BaseException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Guards against calls before the fragment is attached; logAdapter is also null until
        // onActivityCreated has run.
        if (isAdded()) {
            if (isVisibleToUser && logAdapter != null) {
                Logger.debug("", "");
                // Reloads history on becoming visible so searches made while the fragment was
                // hidden appear.
                logList = SearchLogHistory.getInstance().getLogs();
                logAdapter.setData(logList);
                updateLogVisibility();
            } else {
                Logger.debug("", "");
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: the adapter must exist before bindListeners, and hotWords must exist
        // before the background load can post results.
        initLogAdapter();
        initHotWords();
        bindListeners();
        backgroundHandler.sendEmptyMessage(65537);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement SearchCallback; otherwise attaching fails with a
            // ClassCastException.
            callback = (SearchCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root view takes no layout params from container.
        View view = inflater.inflate(R.layout.fragment_search_log, null, false);
        bindViews(view);
        return view;
    }

    /**
     * Implemented by the host activity; labels and history entries both call it with the text and
     * key 1.
     */
    interface SearchCallback {
        public void onLabelSearch(String text, int key);

        public void onLogSearch(String log, int key);
    }
}
