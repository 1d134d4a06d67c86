/*
 * Lets the user search for users by keyword, check some of them, then either send a message to the
 * checked users or pass them to a group-send screen. Each text change posts the keyword to the
 * background handler, which fetches matching users and posts the list, or an error code, to the UI
 * handler. Results for a keyword that no longer matches the input are dropped. The checked count
 * comes from application-wide state, and the confirm button's label built from it also decides
 * what a tap does. Sending goes through a shared post-list API whose callback closes the loading
 * dialog and reports failed recipients.
 */
package com.dalvotix.client.myhome;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.api.PostListApi;
import com.dalvotix.client.app.SingBaseWorkerFragmentActivity;
import com.dalvotix.client.exception.TaggedException;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.letter.FailedUser;
import com.dalvotix.client.myhome.letter.KeyUser;
import com.dalvotix.client.myhome.letter.Letter;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.videorecord.dialog.LoadingDialog;
import com.dalvotix.client.widget.LogoutDialog;
import com.dalvotix.client.widget.XXListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONException;

public class SearchTargetUserActivity extends SingBaseWorkerFragmentActivity {
    private EditText searchInput;
    private ImageView clearButton;
    private TextView noDataLayoutText;
    private RelativeLayout searchContainer;
    private XXListView searchListView;

    /**
     * Runs the keyword query on the background thread in handleBackgroundMessage.
     */
    private MyHomeService userSearcher;
    private FriendListAdapter userAdapter;
    /**
     * Starts empty in setupAdapter and is replaced with the list carried by each MSG_RESULT
     * message.
     */
    private ArrayList<User> searchResults;


    /**
     * Goes to the background handler, carrying the keyword as its obj; the codes below go to the
     * UI handler.
     */
    private final int MSG_SEARCH = 0x10001;

    private final int MSG_RESULT = 0x20001;
    private final int MSG_SERVER_ERR = 0x30001;
    private final int MSG_NET_ERR = 0x30002;
    private final int MSG_UNUSED = 0x30003;


    // loading 信息
    private RelativeLayout findFrontLayout;
    private TextView noDataText;
    private ViewFlipper dataErrorFlipper;
    private TextView netErrorText;
    private RelativeLayout noWifiLayout;
    private LoadingDialog loadingDialog;
    private TextView confirmButton;


    // 发送
    private String sendStr;
    // 初始化是否需要立即执行发送
    private boolean autoSend;
    // 当前输入框内容，供后台线程比对
    private volatile String currentKeyword = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_friends);
        // Both extras are read before initListeners, because the confirm handler reads autoSend
        // and the send paths read sendStr.
        sendStr = getIntent().getStringExtra("sendStr");
        autoSend = getIntent().getBooleanExtra("needAutoSend", false);

        // Views must exist before setupAdapter attaches the adapter to searchListView, and the
        // adapter and searchResults must exist before the listeners use them.
        initViews6();
        setupAdapter();

        initListeners();

        showDefault();
        // The portrait lock is requested on every API level except 26 and 27.
        if (Build.VERSION.SDK_INT != 26 && Build.VERSION.SDK_INT != 27) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    private void initListeners() {
        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {

                // Each edit publishes the new keyword to currentKeyword before posting the search,
                // so the background thread can tell whether a reply is still current.
                String keyWord = arg0.toString();
                currentKeyword = keyWord;
                if (keyWord.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                    searchListView.setVisibility(View.VISIBLE);
                    Message message = mBackgroundHandler.obtainMessage();
                    message.what = MSG_SEARCH;
                    message.obj = keyWord;
                    mBackgroundHandler.sendMessage(message);
                } else {
                    clearButton.setVisibility(View.INVISIBLE);
                    searchResults.clear();
                    searchListView.setVisibility(View.GONE);
                    userAdapter.updateUsers(searchResults);
                    showDefault();
                }
            }
        });

        // 设置选中监听
        searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The list position is reduced by one before indexing the adapter, and the tap
                // toggles that row's checked flag.
                userAdapter.setChecked(arg2 - 1, !userAdapter.isChecked(arg2 - 1));
            }
        });

        confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // updateTitleRight sets the label to "取消" only when nothing is checked, so that
                // label means there is nothing to send and the screen just closes.
                String text = confirmButton.getText().toString().trim();
                if (TextUtils.equals(text, "取消")) {
                    finish();
                    return;
                }

                ArrayList<User> users = userAdapter.getCheckedUsers();
                ArrayList<User> jsonData = new ArrayList<User>();
                jsonData.addAll(users);

                // With autoSend the checked users get the message right here; otherwise the copied
                // list goes to the group-send screen.
                if (autoSend) {
                    sendMessageToUsers(users);
                } else {
                    // 转跳到群发页面
                    openSendToAll(jsonData);
                }


            }
        });

        this.netErrorText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!ToolUtils.checkNetwork(SearchTargetUserActivity.this)) {
                    Toast.makeText(SearchTargetUserActivity.this, getString(R.string.err_no_net), Toast.LENGTH_LONG).show();
                    return;
                }
                // 重新发送网络请求
                netErrorText.setEnabled(false);
                showSearching();
                String keyWord = searchInput.getText().toString();
                if (keyWord.length() > 0) {
                    Message message = mBackgroundHandler.obtainMessage();
                    message.what = MSG_SEARCH;
                    message.obj = keyWord;
                    mBackgroundHandler.sendMessage(message);
                } else {
                    showToast("请输入搜索内容");
                }
            }
        });

        // Same retry flow as the net-error text, for the no-network layout.
        this.noWifiLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!ToolUtils.checkNetwork(SearchTargetUserActivity.this)) {
                    Toast.makeText(SearchTargetUserActivity.this, getString(R.string.err_no_net), Toast.LENGTH_LONG).show();
                    return;
                }
                // 重新发送网络请求
                noWifiLayout.setEnabled(false);
                showSearching();
                String keyWord = searchInput.getText().toString();
                if (keyWord.length() > 0) {
                    Message message = mBackgroundHandler.obtainMessage();
                    message.what = MSG_SEARCH;
                    message.obj = keyWord;
                    mBackgroundHandler.sendMessage(message);
                } else {
                    showToast("请输入搜索内容");
                }
            }
        });

        // Same retry flow again, for the no-data text.
        this.noDataText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!ToolUtils.checkNetwork(SearchTargetUserActivity.this)) {
                    Toast.makeText(SearchTargetUserActivity.this, getString(R.string.err_no_net), Toast.LENGTH_LONG).show();
                    return;
                }
                // 重新发送网络请求
                noDataText.setEnabled(false);
                showSearching();
                String keyWord = searchInput.getText().toString();
                if (keyWord.length() > 0) {
                    Message message = mBackgroundHandler.obtainMessage();
                    message.what = MSG_SEARCH;
                    message.obj = keyWord;
                    mBackgroundHandler.sendMessage(message);
                } else {
                    showToast("请输入搜索内容");
                }
            }
        });

        // 点击了背景，关闭搜索
        searchContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                KGLog.d("info", "点击到了");
                finish();
            }
        });
    }

    /**
     * 向用户列表发送消息
     *
     * @param users 被发送的对象
     */
    private void sendMessageToUsers(ArrayList<User> users) {
        // 转为 ID 型列表
        ArrayList<Integer> idList = new ArrayList<>();
        for (User u : users) {
            idList.add(u.getId());
        }

        // Held in a field so sendCallback can cancel it when the request finishes either way.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        // 发送
        PostListApi.getInstance().loadPostListNullSafe(idList, extractKeyword(), "MyApplication", sendCallback);
    }

    /**
     * Precondition: sendStr is not null. The https host is tried first, then the other host; text
     * with neither block link gives null, as a link without an id parameter does.
     */
    private String extractKeyword() {
        // If the text has neither link, null is returned. For text holding the first link followed
        // by 42, the substring starts at the link, and getQueryParameter("id") returns "42".
        String host = "https://5sing.zaltatro.com/m/home/block?id=";
        int last = sendStr.indexOf(host);
        if (last == -1) {
            host = "http://2016.5sing.kugou.net/m/home/block?id=";
            last = sendStr.indexOf(host);
        }
        if (last == -1) {
            return null;
        }
        // Cutting from the match start drops any text before the link, so Uri.parse sees the link
        // as the start of the string.
        String subStr = sendStr.substring(last);
        Uri uri = Uri.parse(subStr);
        String keyword = uri.getQueryParameter("id");
        return keyword;

    }

    private void openSendToAll(ArrayList<User> jsonData) {
        Intent intent = new Intent();
        intent.setClass(SearchTargetUserActivity.this, SendToAllActivity.class);
        intent.putExtra("users", jsonData);
        // The text is forwarded only when it is non-empty, so the next screen sees no extra for
        // null or "".
        if (!TextUtils.isEmpty(sendStr)) {
            intent.putExtra("sendStr", sendStr);
        }
        startActivity(intent);
    }

    private void setupAdapter() {
        userSearcher = new MyHomeService();
        // Created with a null list; any change in the checked count refreshes the confirm button
        // label.
        userAdapter = new FriendListAdapter(this, null, new FriendListAdapter.CheckCountListener() {

            @Override
            public void onCheckedCountChanged(int checkCount) {
                KGLog.d("info", "checkCount:" + checkCount);
                updateTitleRight();
            }
        });
        searchListView.setAdapter(userAdapter);
        searchResults = new ArrayList<User>();
    }

    private void initViews6() {
        searchInput = (EditText) findViewById(R.id.et_search);
        clearButton = (ImageView) findViewById(R.id.iv_clear_et);
        noDataLayoutText = (TextView) findViewById(R.id.tv_search_friends_no_data);
        confirmButton = (TextView) findViewById(R.id.tv_search);
        searchContainer = (RelativeLayout) findViewById(R.id.ll_search_friend_all);
        // Uses the default unit for setTextSize, which is sp.
        confirmButton.setTextSize(12);

        searchListView = (XXListView) findViewById(R.id.xls_search_friends);
        searchInput.setHint("搜索收信人");
        searchListView.setBackgroundDrawable(getResources().getDrawable(R.color.transparent));
        // The list has pull refresh and footer auto-load switched off; pull-load is switched on
        // only by showSearching.
        searchListView.setPullRefreshEnable(false);
        searchListView.setFooterAutoLoad(false);
        searchListView.setRefreshTime("");
        searchListView.setFooterEmpty(true);

        // loading 相关
        findFrontLayout = (RelativeLayout) findViewById(R.id.rl_find_front);
        noDataText = (TextView) findViewById(R.id.no_data_tv);
        dataErrorFlipper = (ViewFlipper) findViewById(R.id.data_error);
        netErrorText = (TextView) findViewById(R.id.net_error_tv);
        noWifiLayout = (RelativeLayout) findViewById(R.id.no_wifi);

        findViewById(R.id.iv_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 清除按钮
        clearButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                searchInput.setText("");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The checked count is application-wide, so the label is rebuilt whenever the screen
        // returns to the front, in case it changed elsewhere.
        updateTitleRight();
    }

    @Override
    protected void handleBackgroundMessage(Message msg) {
        switch (msg.what) {
            case MSG_SEARCH:
                String keyword = (String) msg.obj;
                try {
                    // The second argument is the keyword taken from the message, and 30 is passed
                    // as the third.
                    KeyUser gotResults = userSearcher.getUserPage(this, keyword, 30);
                    // Example: typing "ab" then "abc" queues two searches. When the "ab" reply
                    // arrives, currentKeyword is "abc", so the equality fails. Its keyword is
                    // non-null, so neither branch runs and the stale reply is discarded without a
                    // message.
                    if (gotResults != null && gotResults.getKeyWord() != null
                            && gotResults.getKeyWord().equals(currentKeyword)) {

                        ArrayList<User> users = gotResults.getUsers();
                        Message message = mUiHandler.obtainMessage();
                        message.obj = users;
                        message.what = MSG_RESULT;
                        mUiHandler.sendMessage(message);
                    } else if (gotResults == null || gotResults.getKeyWord() == null) {
                        mUiHandler.sendEmptyMessage(MSG_SERVER_ERR);
                    }
                } catch (AppException e) {
                    mUiHandler.sendEmptyMessage(MSG_NET_ERR);
                    e.printStackTrace();
                } catch (TaggedException e) {
                    mUiHandler.sendEmptyMessage(MSG_SERVER_ERR);
                    e.printStackTrace();
                } catch (JSONException e) {
                    mUiHandler.sendEmptyMessage(MSG_SERVER_ERR);
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    mUiHandler.sendEmptyMessage(MSG_NET_ERR);
                    e.printStackTrace();
                }

                break;
            default:
                break;
        }
    }

    @Override
    protected void handleUiMessage(Message msg) {
        // All three retry views are re-enabled first, whatever the message, undoing the
        // setEnabled(false) done by their click handlers.
        netErrorText.setEnabled(true);
        noWifiLayout.setEnabled(true);
        noDataText.setEnabled(true);
        switch (msg.what) {
            case MSG_RESULT:
                searchListView.setBackgroundColor(SkinManager.getInstance().getInteger(R.color.b_color_c4));
                // The list is replaced wholesale, not merged, and an empty list switches to the
                // no-data state.
                searchResults = (ArrayList<User>) msg.obj;
                userAdapter.updateUsers(searchResults);
                if (searchResults.size() > 0) {
                    showResults();
                } else {
                    showNoData();
                }
                break;
            // Errors only show a toast; the visible list and state stay as they were.
            case MSG_NET_ERR:
                showToast(getString(R.string.other_net_err));
                break;
            case MSG_SERVER_ERR:
                showToast(getString(R.string.server_err));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the adapter's update registration when the screen is destroyed.
        userAdapter.unregisterUpdates();
    }

    private void showSearching() {
        findFrontLayout.setVisibility(View.GONE);
        // Enables pull-load on the list while a retry is pending; showResults and showDefault
        // switch it off again.
        searchListView.setPullLoadEnable(true);
    }

    private void showResults() {
        findFrontLayout.setVisibility(View.GONE);
        searchListView.setPullLoadEnable(false);
        noDataLayoutText.setVisibility(View.GONE);
        // Hiding the container also removes its tap-to-close area once results are shown.
        searchContainer.setVisibility(View.GONE);
    }

    private void showDefault() {
        findFrontLayout.setVisibility(View.GONE);
        searchListView.setPullLoadEnable(false);
        noDataLayoutText.setVisibility(View.GONE);
        searchContainer.setVisibility(View.VISIBLE);
    }

    private void showNoData() {
        // Reuses the results layout, then also shows the no-data text.
        this.showResults();
        noDataLayoutText.setVisibility(View.VISIBLE);
        searchContainer.setVisibility(View.GONE);
    }

    public void updateTitleRight() {
        if (MyApplication.getMyApplication().getCheckedCount() > 0) {
            // Example: with 3 checked users the label becomes "完成(3)" and the button is marked
            // selected; with 0 it becomes "取消".
            confirmButton.setText("完成(" + MyApplication.getMyApplication().getCheckedCount() + ")");
            confirmButton.setSelected(true);
        } else {
            confirmButton.setText("取消");
            confirmButton.setSelected(false);
        }
    }

    private PostListApi.PostListCallback sendCallback = new PostListApi.PostListCallback() {
        @Override
        public void onSuccess(ArrayList<Letter> letters, ArrayList<FailedUser> failedUsers) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.cancel();
            }
            // A success with failed recipients keeps the screen open behind a dialog that lists
            // them; a success with none shows a toast and closes.
            if (failedUsers != null && failedUsers.size() > 0) {
                // 用于显示结果
                StringBuilder failedBuilder = new StringBuilder();
                // 拼接出发送失败的用户名
                failedBuilder.append("发送给");
                // Each name is followed by the separator "、". For names A and B the text is
                // "发送给A、B、", and deleteCharAt then removes the trailing separator to give
                // "发送给A、B".
                for (int i = 0; i < failedUsers.size(); i++) {
                    failedBuilder.append(failedUsers.get(i).getName());
                    failedBuilder.append("、");
                }
                failedBuilder.deleteCharAt(failedBuilder.length() - 1);
                // 拼接完成
                failedBuilder.append("失败，" + "原因可能有：\n1.对方拒绝接收私信；\n2.您已被对方列入黑名单;\n3.您发的内容包含非法字符。");
                LogoutDialog dialog = new LogoutDialog(SearchTargetUserActivity.this);
                dialog.hideButtons(true).setExitText("确定").setTitle(failedBuilder.toString())
                        .setConfirmListener(new LogoutDialog.ConfirmListener() {
                            @Override
                            public void rightClick() {
                                finish();
                            }
                        });
                dialog.show();
            } else {
                showToast("发送成功");
                finish();
            }
        }

        @Override
        public void onFailure(String errorMsg) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.cancel();
            }
            // On failure the screen stays open with the checked users intact, so the user can send
            // again.
            showToast(errorMsg);
        }
    };

}
