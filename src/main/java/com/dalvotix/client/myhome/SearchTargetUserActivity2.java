/*
 * Lets the user search for recipients by keyword, tick any of the users found and pass the ticked
 * ones, plus any incoming share text, on to SendToAllActivity. Each non-empty edit of the search
 * box posts the keyword to the background handler, which queries MyHomeService and posts either a
 * result or an error code to the UI handler. The UI handler applies a result only if its keyword
 * still equals the box text. The adapter's checked state drives the top-right button, which reads
 * 取消 to close the screen or 完成 to send the selection.
 */
package com.dalvotix.client.myhome;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.base.AppException;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.R;
import com.dalvotix.client.app.SingBaseWorkerFragmentActivity;
import com.dalvotix.client.exception.TaggedException;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.letter.KeyUser;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.XXListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * 选人界面
 */

public class SearchTargetUserActivity2 extends SingBaseWorkerFragmentActivity {
    /**
     * Read from the "sendStr" extra in onCreate and may be null; it is forwarded to
     * SendToAllActivity only when non-empty.
     */
    private String shareText;


    /**
     * Must run before initAdapter, which sets the adapter on resultList, and before bindListeners,
     * which attaches listeners to these views.
     */
    private void bindViews() {
        searchInput = (EditText) findViewById(R.id.et_search);
        clearButton = (ImageView) findViewById(R.id.iv_clear_et);
        noDataText = (TextView) findViewById(R.id.tv_search_friends_no_data);
        actionText = (TextView) findViewById(R.id.tv_search);
        defaultLayout = (RelativeLayout) findViewById(R.id.ll_search_friend_all);
        actionText.setTextSize(12);
        resultList = (XXListView) findViewById(R.id.xls_search_friends);
        searchInput.setHint("搜索收信人");

        resultList.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
        // The list shows one search reply at a time, so pull-to-refresh and footer auto-loading
        // are switched off.
        resultList.setPullRefreshEnable(false);
        resultList.setFooterAutoLoad(false);
        resultList.setRefreshTime("");
        resultList.setFooterEmpty(true);

        //异常
        findFrontLayout = (RelativeLayout) findViewById(R.id.rl_find_front);
        noDataRetryText = (TextView) findViewById(R.id.no_data_tv);
        dataErrorFlipper = (ViewFlipper) findViewById(R.id.data_error);
        netErrorText = (TextView) findViewById(R.id.net_error_tv);
        noWifiLayout = (RelativeLayout) findViewById(R.id.no_wifi);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Emptying the box fires afterTextChanged with empty text, and that method does the actual
        // reset.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchInput.setText("");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resyncs the button label with the adapter's checked state each time the screen comes
        // back, for example after returning from SendToAllActivity, which is started without
        // finishing this screen.
        updateTitleRight();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_friends);
        shareText = getIntent().getStringExtra("sendStr");
        // Order matters: views first, then the adapter, then listeners that use both, then the
        // initial layout state.
        bindViews();
        initAdapter();
        bindListeners();
        showDefaultState();
        // On API levels O and O_MR1 the orientation is left unset; on every other level the screen
        // is locked to portrait.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O && Build.VERSION.SDK_INT != Build.VERSION_CODES.O_MR1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    private void bindListeners() {
        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }


            @Override
            public void afterTextChanged(Editable arg0) {
                // Every non-empty edit posts its own request, so typing a, b, c one at a time
                // sends searches for "a", "ab" and "abc" in turn.
                String keyword = arg0.toString();
                if (keyword.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                    resultList.setVisibility(View.VISIBLE);
                    Message msg = mBackgroundHandler.obtainMessage();
                    msg.what = MSG_SEARCH;
                    msg.obj = keyword;
                    mBackgroundHandler.sendMessage(msg);
                } else {
                    clearButton.setVisibility(View.INVISIBLE);
                    // Clearing the box empties the list, clears the choice and brings back the
                    // default layout without a request.
                    users = new ArrayList<User>();
                    resultList.setVisibility(View.GONE);
                    userAdapter.refreshUsers(users);
                    updateTitleRight();
                    showDefaultState();
                }

            }
        });
        //列表子项监听器，点击时切换子项的选中状态
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The click position is treated as one more than the adapter index, so tapping
                // position 3 toggles adapter item 2.
                userAdapter.setItemChecked(position - 1, !userAdapter.isPositionChecked(position - 1));
                updateTitleRight();
            }
        });
        //右上角按钮监听器
        actionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label text doubles as the button's state; if the strings in updateTitleRight
                // change, this comparison must change with them.
                if (TextUtils.equals(actionText.getText().toString().trim(), "取消")) {
                    finish();
                    return;
                }
                ArrayList<User> selUsers = userAdapter.getCheckedUsers();
                Intent i = new Intent();
                i.setClass(SearchTargetUserActivity2.this, SendToAllActivity.class);
                i.putExtra("users", selUsers);
                if (!TextUtils.isEmpty(shareText)){
                    i.putExtra("sendStr", shareText);
                }
                startActivity(i);
            }
        });

        netErrorText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no network, only a toast is shown and the retry view stays enabled.
                if (!ToolUtils.checkNetwork(SearchTargetUserActivity2.this)) {
                    Toast.makeText(SearchTargetUserActivity2.this, getString(R.string.err_no_net), Toast.LENGTH_LONG).show();
                    return;
                }
                // The view stays disabled until handleUiMessage runs, so repeated taps cannot
                // queue duplicate searches while a reply is pending.
                netErrorText.setEnabled(false);
                showLoading();
                String keyword = searchInput.getText().toString();
                if (keyword.length() > 0) {
                    Message msg = mBackgroundHandler.obtainMessage();
                    msg.what = MSG_SEARCH;
                    msg.obj = keyword;
                    mBackgroundHandler.sendMessage(msg);
                } else {
                    showToast("请输入搜索内容");
                }
            }
        });
        noWifiLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!ToolUtils.checkNetwork(SearchTargetUserActivity2.this)) {
                    Toast.makeText(SearchTargetUserActivity2.this, getString(R.string.err_no_net), Toast.LENGTH_LONG).show();
                    return;
                }
                noWifiLayout.setEnabled(false);
                showLoading();
                String keyword = searchInput.getText().toString();
                if (keyword.length() > 0) {
                    Message msg = mBackgroundHandler.obtainMessage();
                    msg.what = MSG_SEARCH;
                    msg.obj = keyword;
                    mBackgroundHandler.sendMessage(msg);
                } else {
                    showToast("请输入搜索内容");
                }
            }
        });
        noDataRetryText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!ToolUtils.checkNetwork(SearchTargetUserActivity2.this)) {
                    Toast.makeText(SearchTargetUserActivity2.this, getString(R.string.err_no_net), Toast.LENGTH_LONG).show();
                    return;
                }
                noDataRetryText.setEnabled(false);
                showLoading();
                String keyword = searchInput.getText().toString();
                if (keyword.length() > 0) {
                    Message msg = mBackgroundHandler.obtainMessage();
                    msg.what = MSG_SEARCH;
                    msg.obj = keyword;
                    mBackgroundHandler.sendMessage(msg);
                } else {
                    showToast("请输入搜索内容");
                }
            }
        });
        // A tap on the default layout closes the screen.
        defaultLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KGLog.d("info", "点击到了");
                finish();
            }
        });
    }

    private void initAdapter() {
        searchRequest = new MyHomeService();

        // The adapter starts with no data; its callback keeps the top-right button in step with
        // each change in the checked count.
        userAdapter = new FriendsAdapter(this, null, new FriendsAdapter.FriendSelectListener() {
            @Override
            public void onFriendSelected(int checkCount) {
                KGLog.d("info", "checkCount:" + checkCount);
                updateTitleRight();
            }
        });
        resultList.setAdapter(userAdapter);
        users = new ArrayList<User>();
    }

    /**
     * MSG_SEARCH is handled only by the background handler; the result and error codes are handled
     * only by the UI handler.
     */
    private final int MSG_SEARCH = 0x10001;
    private final int MSG_RESULT = 0x20001;
    private final int MSG_SERVER_ERROR = 0x30001;
    private final int MSG_NET_ERROR = 0x30002;
    private final int MSG_UNUSED = 0x30003;

    @Override
    protected void handleBackgroundMessage(Message msg) {
        switch (msg.what) {
            case MSG_SEARCH:
                String keyword = (String) msg.obj;
                try {
                    // Runs on the background handler's thread, so this blocking request keeps the
                    // UI thread free.
                    KeyUser ku = searchRequest.getUserPage(SearchTargetUserActivity2.this, keyword, 30);
                    // The reply carries its keyword; handleUiMessage uses it only if it still matches
                    // the box text, so a slow reply for an older keystroke cannot replace the list
                    // for a newer one. A mismatched reply is dropped, and the screen stays as it was.
                    if (ku != null && ku.getKeyWord() != null) {
                        ArrayList<User> user_list = ku.getUsers();
                        Message _msg = mUiHandler.obtainMessage();
                        _msg.what = MSG_RESULT;
                        _msg.obj = user_list;
                        Bundle data = new Bundle();
                        data.putString("keyword", ku.getKeyWord());
                        _msg.setData(data);
                        mUiHandler.sendMessage(_msg);
                    } else if (ku == null || ku.getKeyWord() == null) {
                        mUiHandler.sendEmptyMessage(MSG_SERVER_ERROR);
                    }
                } catch (AppException e) {
                    mUiHandler.sendEmptyMessage(MSG_NET_ERROR);
                    e.printStackTrace();
                } catch (TaggedException e) {
                    mUiHandler.sendEmptyMessage(MSG_SERVER_ERROR);
                    e.printStackTrace();
                } catch (JSONException e) {
                    mUiHandler.sendEmptyMessage(MSG_SERVER_ERROR);
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    mUiHandler.sendEmptyMessage(MSG_NET_ERROR);
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void handleUiMessage(Message msg) {
        // Every UI message re-enables all retry views, including results that are dropped for a
        // stale keyword.
        netErrorText.setEnabled(true);
        noWifiLayout.setEnabled(true);
        noDataRetryText.setEnabled(true);
        switch (msg.what) {
            case MSG_SERVER_ERROR:
                showToast(getString(R.string.server_err));
                break;
            case MSG_NET_ERROR:
                showToast(getString(R.string.other_net_err));
                break;
            case MSG_RESULT:
                if (!TextUtils.equals(msg.getData().getString("keyword"), searchInput.getText().toString())) {
                    break;
                }
                // The list background changes only when a matching result arrives, so the skin
                // colour is read at that moment.
                resultList.setBackgroundColor(SkinManager.getInstance().getInteger(R.color.b_color_c4));
                // The list from the reply replaces users and becomes the adapter's data; the
                // choice made in the previous list is cleared.
                users = (ArrayList<User>) msg.obj;
                userAdapter.refreshUsers(users);
                updateTitleRight();
                // An empty reply shows the no-data text instead of the default layout.
                if (users.size() > 0) {
                    showResults();
                } else {
                    showNoData();
                }
                break;
            default:
                break;
        }
    }

    private FriendsAdapter userAdapter;
    private ArrayList<User> users;
    private MyHomeService searchRequest;
    private EditText searchInput;
    private XXListView resultList;
    private ImageView clearButton;
    private TextView noDataText;
    private TextView actionText;
    private RelativeLayout defaultLayout;

    private RelativeLayout findFrontLayout;
    private TextView noDataRetryText;
    private ViewFlipper dataErrorFlipper;
    private TextView netErrorText;
    private RelativeLayout noWifiLayout;


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the adapter's resources once the activity is destroyed.
        userAdapter.release();
    }

    /**
     * 隐藏前置布局，开启上拉加载
     */
    private void showLoading() {
        // Hides the front layout and enables pull-loading while a retry is in flight; showResults
        // and showDefaultState switch pull-loading off again.
        findFrontLayout.setVisibility(View.GONE);
        resultList.setPullLoadEnable(true);
    }

    /**
     * Hides every overlay so only the result list is left; showNoData builds on this state.
     */
    private void showResults() {
        findFrontLayout.setVisibility(View.GONE);
        resultList.setPullLoadEnable(false);
        noDataText.setVisibility(View.GONE);
        defaultLayout.setVisibility(View.GONE);
    }

    /**
     * 显示默认布局
     */
    private void showDefaultState() {
        // Used at start-up and whenever the box is emptied; the result list is hidden separately
        // by the text watcher.
        findFrontLayout.setVisibility(View.GONE);
        resultList.setPullLoadEnable(false);
        noDataText.setVisibility(View.GONE);
        defaultLayout.setVisibility(View.VISIBLE);
    }


    /**
     * Starts from the results state and then reveals the no-data text above the list.
     */
    private void showNoData() {
        showResults();
        noDataText.setVisibility(View.VISIBLE);
        defaultLayout.setVisibility(View.GONE);
    }

    /**
     * Public and idempotent, so it is safe to call from onResume, item clicks, the adapter
     * callback and result handling alike; the label is 完成 when any item is checked and 取消 when
     * none is.
     */
    public void updateTitleRight() {
        if (userAdapter.hasChecked()) {
            actionText.setText("完成");
            actionText.setSelected(true);
        } else {
            actionText.setText("取消");
            actionText.setSelected(false);
        }
    }

}
