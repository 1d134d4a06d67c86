/*
 * Lets the user pick friends from a paged friend list, then either sends a prepared text straight
 * to them or opens a message screen for them. Pages of 20 friends are fetched on the background
 * handler and passed to the UI handler by message code. On the UI side they fill the adapter,
 * advance pageIndex and set the list footer, while failures choose an error view or a toast. The
 * confirm button shows the checked count kept on the application object. Its click sends through
 * PostListApi when needAutoSend is set and the text is non-empty, and otherwise opens a one-to-one
 * or group message screen.
 */
package com.dalvotix.client.myhome;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.base.AppException;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.widget.XListView;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.api.PostListApi;
import com.dalvotix.client.app.SingBaseWorkerFragmentActivity;
import com.dalvotix.client.exception.TaggedException;
import com.dalvotix.client.message.MessageDetailActivity;
import com.dalvotix.client.message.MessageInfo;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.letter.FailedUser;
import com.dalvotix.client.myhome.letter.Letter;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.videorecord.dialog.LoadingDialog;
import com.dalvotix.client.widget.LogoutDialog;
import com.dalvotix.client.widget.XXListView;

import java.util.ArrayList;

import org.json.JSONException;

public class SelectFriendsForSendActivity extends SingBaseWorkerFragmentActivity implements
        XListView.IXListViewListener {
    private RelativeLayout findFrontLayout;
    private TextView noDataText;
    private ViewFlipper dataErrorFlipper;
    private TextView netErrorText;
    private RelativeLayout noWifiLayout;
    private XXListView friendListView;
    private FriendListAdapter friendAdapter;
    private MyHomeService friendApi;
    private ArrayList<User> friendList;
    private TextView confirmButton;
    private RelativeLayout titleLayout;
    /**
     * Number of the last friend page loaded. It is 0 until a first page arrives, so a load-more
     * request made before then asks for page 1.
     */
    private int pageIndex;
    /**
     * needAutoSend and sendText come from the launching intent. Together they decide whether
     * confirm sends at once, and both are passed on to the search screen.
     */
    private boolean needAutoSend;
    private String sendText;
    /**
     * Shown while a send is in flight. Both callback branches cancel it if it is still showing.
     */
    private LoadingDialog progressDialog;
    /**
     * Codes starting 0x01 are handled on the background handler, 0x02 codes carry results to the
     * UI handler, and 0x03 codes report errors to the UI handler.
     */
    public static final int MSG_BG_GET_FRIENDS = 0x010001;
    public static final int MSG_BG_GET_MORE_FRIENDS = 0x010002;
    public static final int MSG_UI_GET_FRIENDS = 0x020001;
    public static final int MSG_UI_GET_MORE_FRIENDS = 0x020002;
    public static final int MSG_NO_MORE = 0x020003;

    public static final int MSG_ERR_SERVERS = 0x030001;
    public static final int MSG_ERR_NET = 0x030002;
    private View searchFriendsButton;

    /**
     * On success, any failed recipients are listed in a dialog that closes the screen when
     * confirmed. With no failures a toast is shown and the screen closes at once. On failure the
     * screen stays open so the user can retry.
     */
    private PostListApi.PostListCallback sendCallback=new PostListApi.PostListCallback() {
        @Override
        public void onSuccess(ArrayList<Letter> letters, ArrayList<FailedUser> failedUsers ) {
            if(progressDialog!=null&&progressDialog.isShowing())
            progressDialog.cancel();
            if (failedUsers!=null&&failedUsers.size()>0){
                // For failed users A and B the text becomes "发送给A、B失败，" followed by the list of
                // possible reasons.
                StringBuilder sb = new StringBuilder();
                sb.append("发送给");
                for (int i = 0; i < failedUsers.size(); i++) {
                    sb.append(failedUsers.get(i).getName()+"、");
                }
                // Drops the trailing "、" left by the loop. The loop ran at least once here,
                // because the list is non-empty.
                sb.deleteCharAt(sb.length()-1);
                sb.append("失败，").append("原因可能有：\n1.对方拒绝接收私信；\n2.您已被对方列入黑名单;\n3.您发的内容包含非法字符。");
                LogoutDialog logoutDialog = new LogoutDialog(SelectFriendsForSendActivity.this);
                logoutDialog.hideButtons(true).setExitButtonText("确定").setMessage(sb.toString()).setConfirmListener(new LogoutDialog.ConfirmListener() {
                    @Override
                    public void rightClick() {
                        finish();

                    }
                });
                logoutDialog.show();
            }else {
                showToast("发送成功");
                finish();
            }

        }

        @Override
        public void onFailure(String msg) {
            if(progressDialog!=null&&progressDialog.isShowing())
                progressDialog.cancel();
            showToast(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_friends);
        Intent intent = getIntent();
        parseIntent(intent);
        initViews();
        // initData and initListeners use the views found in initViews, so this order must be kept.
        initData();
        initListeners();
        if (!ToolUtils.checkNetwork(this)) {
            showNoNetwork();
        } else {
            startLoading();
        }
    }

    private void parseIntent(Intent intent) {
        if(intent!=null){
            needAutoSend = intent.getBooleanExtra("needAutoSend", false);
            sendText = intent.getStringExtra("sendStr");
        }
    }

    private void initListeners() {
        friendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // position 0 is the list header
                friendAdapter.setChecked(i - 1, !friendAdapter.isChecked(i - 1));
                updateTitleRight();
            }
        });
        // Each of the three error views retries the first-page request. It does nothing but show a
        // toast while offline.
        netErrorText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ToolUtils.checkNetwork(SelectFriendsForSendActivity.this)) {
                    ToolUtils.showToast(SelectFriendsForSendActivity.this, R.string.err_no_net);
                    return;
                }
                // Disabling the view blocks repeated taps. The matching show* method enables it
                // again when an error comes back.
                netErrorText.setEnabled(false);
                startLoading();
                mBackgroundHandler.sendEmptyMessage(MSG_BG_GET_FRIENDS);
            }
        });
        noWifiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ToolUtils.checkNetwork(SelectFriendsForSendActivity.this)) {
                    ToolUtils.showToast(SelectFriendsForSendActivity.this, R.string.err_no_net);
                    return;
                }
                noWifiLayout.setEnabled(false);
                startLoading();
                mBackgroundHandler.sendEmptyMessage(MSG_BG_GET_FRIENDS);
            }
        });
        noDataText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ToolUtils.checkNetwork(SelectFriendsForSendActivity.this)) {
                    ToolUtils.showToast(SelectFriendsForSendActivity.this, R.string.err_no_net);
                    return;
                }
                noDataText.setEnabled(false);
                startLoading();
                mBackgroundHandler.sendEmptyMessage(MSG_BG_GET_FRIENDS);
            }
        });

        searchFriendsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The title bar is hidden while the search screen is open, and onResume makes it
                // visible again.
                titleLayout.setVisibility(View.GONE);
                Intent intent = new Intent(SelectFriendsForSendActivity.this, SearchTargetUserActivity.class);
                if(!TextUtils.isEmpty(sendText)){
                    intent.putExtra("sendStr", sendText);
                }
                intent.putExtra("needAutoSend", needAutoSend);
                startActivity(intent);
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<User> checkUsers = friendAdapter.getCheckedUsers();
                // openMessage gets its own ArrayList holding the checked users, while sendToUsers
                // uses the list from the adapter directly.
                ArrayList<User> temps=new ArrayList<User>();
                temps.addAll(checkUsers);
                // A direct send needs both the flag and some text. Without both, the users are
                // handed to a message screen instead.
                if (needAutoSend && !TextUtils.isEmpty(sendText)) {
                    sendToUsers(checkUsers);
                } else {
                    openMessage(temps);
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void sendToUsers(ArrayList<User> checkUsers) {
        ArrayList<Integer> toUserIds=new ArrayList<Integer>();
        for (User user:checkUsers) {
            toUserIds.add(user.getId());
        }
        progressDialog = new LoadingDialog(SelectFriendsForSendActivity.this);
        progressDialog.show();
        // The block id may be null when the text holds neither link prefix.
        PostListApi.getInstance().loadPostListNullSafe(toUserIds,getBlockId(),"MyApplication",sendCallback);

    }

    // Reads the "id" query parameter of the block link contained in the text to send
    private String getBlockId() {
        String prefix="https://www.app.example/m/home/block?id=";
        // The https prefix is tried first, and the legacy prefix only if it is absent.
        int begin=sendText.indexOf(prefix);
        if(begin==-1){
            prefix="http://legacy.app.example/m/home/block?id=";
            begin=sendText.indexOf(prefix);
        }
        // Text with neither link has no block id, as a link without "id" has none.
        if(begin==-1){
            return null;
        }

        // Text after the link is kept, and only the "id" query value is read from it.
        String url=sendText.substring(begin);
        Uri uri=Uri.parse(url);
        return uri.getQueryParameter("id");
    }

    /**
     * Exactly one checked user opens the one-to-one detail screen. Any other count, including
     * zero, goes to the group send screen. Both paths finish this activity.
     */
    private void openMessage(ArrayList<User> checkUsers) {
        Intent intent = new Intent();
        if (checkUsers.size() == 1) {//选择的好友只有一个
            User data = checkUsers.get(0);
            intent.setClass(SelectFriendsForSendActivity.this, MessageDetailActivity.class);
            MessageInfo messageInfo = new MessageInfo();
            messageInfo.setOtherUserId(String.valueOf(data.getId()));
            // The message package's own Letter type, not the letter type imported above. It
            // carries the user's id, nickname and background image as the conversation partner.
            com.dalvotix.client.message.Letter messageUser = new com.dalvotix.client.message.Letter();
            messageUser.setPic(data.getBackgroundImage());
            messageUser.setId((long) data.getId());
            messageUser.setNickname(data.getName());
            messageInfo.setRelationUser(messageUser);
            intent.putExtra("msg", messageInfo);
            startActivity(intent);
            finish();
        } else { //选择的好友多于一个
            intent.setClass(SelectFriendsForSendActivity.this, SendToAllActivity.class);
            intent.putExtra("users", checkUsers);
            startActivity(intent);
            finish();
        }
    }

    protected void initViews() {
        searchFriendsButton = findViewById(R.id.bt_to_search_friends);
        backButton=(ImageView)findViewById(R.id.client_layer_back_button);
        titleView=(TextView)findViewById(R.id.client_layer_title_text);
        confirmButton = (TextView) findViewById(R.id.client_layer_help_button);
        titleLayout=(RelativeLayout)findViewById(R.id.client_common_title_rl);
        // Confirm starts in the t3 colour and is disabled in initData, so it stays inactive until
        // updateTitleRight sees a checked user.
        confirmButton.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t3));
        confirmButton.getPaint().setFakeBoldText(true);
        titleView.setText("选择收信人");
        confirmButton.setVisibility(View.VISIBLE);
        friendListView = (XXListView) findViewById(R.id.xls_select_friends);
        // Only footer load-more is used. onRefresh is therefore empty.
        friendListView.setPullRefreshEnable(false);
        friendListView.setFooterAutoLoad(true);
        friendListView.setRefreshTime("");
        friendListView.getXListViewFooter().setHintEmpty(getString(R.string.xlistview_footer_hint_empty));
        friendListView.getXListViewFooter().setHintNormal(getString(R.string.xlistview_footer_hint_normal));
        friendListView.getXListViewFooter().setHintReady(getString(R.string.xlistview_footer_hint_ready));
        findFrontLayout = (RelativeLayout) findViewById(R.id.rl_find_front);
        noDataText = (TextView) findViewById(R.id.no_data_tv);
        dataErrorFlipper = (ViewFlipper) findViewById(R.id.data_error);
        netErrorText = (TextView) findViewById(R.id.net_error_tv);
        noWifiLayout = (RelativeLayout) findViewById(R.id.no_wifi);
    }

    private void initData() {
        friendApi = new MyHomeService();
        // The adapter starts with no users. Every change in the checked count refreshes the
        // confirm button.
        friendAdapter = new FriendListAdapter(this, null, new FriendListAdapter.CheckCountListener() {
            @Override
            public void onCheckedCountChanged(int count) {
                updateTitleRight();
            }
        });
        friendListView.setAdapter(friendAdapter);
        friendListView.setXListViewListener(this);
        confirmButton.setEnabled(false);
    }

    private void setConfirmBackground(int id) {
        int pl = confirmButton.getPaddingLeft();
        int pr = confirmButton.getPaddingRight();
        int pt = confirmButton.getPaddingTop();
        int pb = confirmButton.getPaddingBottom();
        confirmButton.setBackgroundResource(R.drawable.transparent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the title bar hidden before the search screen opened. It also recomputes the
        // count, which is read from the application object.
        titleLayout.setVisibility(View.VISIBLE);
        updateTitleRight();
    }

    @Override
    protected void handleBackgroundMessage(Message msg) {
        switch (msg.what) {
            case MSG_BG_GET_FRIENDS:
                KGLog.d("info", "收到请求");
                try {
                    // Always fetches page 1 with size 20. An empty first page is reported as a
                    // server error rather than as an empty list.
                    ArrayList<User> result = friendApi.getFriendList(1, 20, UserApi.getUserId());
                    if (result.size() > 0) {
                        Message mMsg = mUiHandler.obtainMessage();
                        mMsg.what = MSG_UI_GET_FRIENDS;
                        mMsg.obj = result;
                        mUiHandler.sendMessage(mMsg);
                    } else {
                        mUiHandler.sendEmptyMessage(MSG_ERR_SERVERS);
                    }
                } catch (AppException e) {
                    mUiHandler.sendEmptyMessage(MSG_ERR_NET);
                    e.printStackTrace();
                } catch (TaggedException e) {
                    mUiHandler.sendEmptyMessage(MSG_ERR_SERVERS);
                    e.printStackTrace();
                } catch (JSONException e) {
                    mUiHandler.sendEmptyMessage(MSG_ERR_SERVERS);
                    e.printStackTrace();
                }
                break;
            case MSG_BG_GET_MORE_FRIENDS:
                try {
                    KGLog.d("info", "收到更多:" + pageIndex);
                    // With pageIndex 2 this asks for page 3. An empty result means the list is
                    // exhausted and is not treated as an error.
                    ArrayList<User> result = friendApi.getFriendList(pageIndex + 1, 20, UserApi.getUserId());
                    if (result.size() > 0) {
                        Message mMsg = mUiHandler.obtainMessage();
                        mMsg.what = MSG_UI_GET_MORE_FRIENDS;
                        mMsg.obj = result;
                        mUiHandler.sendMessage(mMsg);
                    } else {
                        mUiHandler.sendEmptyMessage(MSG_NO_MORE);
                    }
                } catch (AppException e) {
                    mUiHandler.sendEmptyMessage(MSG_ERR_NET);
                    e.printStackTrace();
                } catch (TaggedException e) {
                    mUiHandler.sendEmptyMessage(MSG_ERR_SERVERS);
                    e.printStackTrace();
                } catch (JSONException e) {
                    mUiHandler.sendEmptyMessage(MSG_ERR_SERVERS);
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }

    }

    @Override
    protected void handleUiMessage(Message msg) {
        switch (msg.what) {
            case MSG_UI_GET_FRIENDS:
                friendList = (ArrayList<User>) msg.obj;
                friendAdapter.updateUsers(friendList);
                // A first-page result replaces the whole list, so the page counter restarts at 1.
                pageIndex = 1;
                // hideErrorViews turns pull-load off, and updateFooter(false) turns it back on
                // only when a full page came back.
                hideErrorViews();
                // A page shorter than 20 is taken as the last one. For example, 13 friends mark
                // the footer empty, while exactly 20 leave load-more open.
                if (friendList.size() < 20)
                    updateFooter(true);
                else updateFooter(false);
                break;
            case MSG_UI_GET_MORE_FRIENDS:
                ArrayList<User> result = (ArrayList<User>) msg.obj;
                // Guards the case where a load-more result arrives before any first page has set
                // the list.
                if (friendList == null)
                    friendList = new ArrayList<User>();
                friendList.addAll(result);
                friendAdapter.updateUsers(friendList);
                pageIndex++;
                if (result.size() < 20)
                    updateFooter(true);
                else updateFooter(false);
                break;
            case MSG_NO_MORE:
                updateFooter(true);
                break;
            case MSG_ERR_SERVERS:
                // Once friends are shown, an error only shows a toast so the list stays visible.
                // With no friends yet, the full-screen error view is shown.
                if (friendList != null && friendList.size() > 0) {
                    showToast(getString(R.string.server_err));
                } else {
                    showDataError();
                }
                break;
            case MSG_ERR_NET:
                if (friendList != null && friendList.size() > 0) {
                    showToast(getString(R.string.other_net_err));
                } else {
                    // Shows the network error view when a connection exists, and the no-network
                    // view when there is none.
                    if (ToolUtils.checkNetwork(this)) {
                        showNetError();
                    } else {
                        showNoNetwork();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        friendAdapter.unregisterUpdates();
        // Checked state lives in a map on the application object. Clearing it here means a later
        // instance of this screen reads a checked count of zero.
        MyApplication.getMyApplication().getItemIsCheckedMap().clear();
    }

    public void updateTitleRight() {
        // The count comes from the application object rather than the adapter. Any positive value,
        // such as 3, shows "确定(3)" and enables the button.
        if (MyApplication.getMyApplication().getCheckedCount() > 0) {
            confirmButton.setText("确定(" + MyApplication.getMyApplication().getCheckedCount() + ")");
            setConfirmBackground(R.drawable.login_btn_bg);
            confirmButton.setEnabled(true);
            confirmButton.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
        } else {
            confirmButton.setText("确定");
            setConfirmBackground(R.drawable.login_btn_bg);
            confirmButton.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t3));
            confirmButton.setEnabled(false);
        }
    }

    /**
     * Hides the error overlay and starts the footer loading indicator.
     */
    private void startLoading() {
        findFrontLayout.setVisibility(View.GONE);
        friendListView.setPullLoadEnable(true);
        friendListView.startLoadMore();
    }

    private void showDataError() {
        findFrontLayout.setVisibility(View.VISIBLE);
        netErrorText.setVisibility(View.VISIBLE);
        netErrorText.setEnabled(true);
        // In the flipper, child 1 is used for server errors, child 0 for network errors and child
        // 2 for no connection. Each method enables the view whose click retries.
        dataErrorFlipper.setDisplayedChild(1);
    }

    private void showNoNetwork() {
        findFrontLayout.setVisibility(View.VISIBLE);
        netErrorText.setVisibility(View.VISIBLE);
        dataErrorFlipper.setDisplayedChild(2);
        noWifiLayout.setEnabled(true);
    }

    private void showNetError() {
        findFrontLayout.setVisibility(View.VISIBLE);
        noDataText.setVisibility(View.VISIBLE);
        noDataText.setEnabled(true);
        dataErrorFlipper.setDisplayedChild(0);
    }

    private void hideErrorViews() {
        findFrontLayout.setVisibility(View.GONE);
        friendListView.setPullLoadEnable(false);
    }

    /**
     * isAll only marks the footer empty. Otherwise the footer is reset, pull-load is re-enabled
     * and the loading state is stopped so the next load-more can fire.
     */
    private void updateFooter(boolean isAll) {
        if (isAll) {
            friendListView.setFooterEmpty(true);
        } else {
            friendListView.setFooterEmpty(false);
            friendListView.setPullLoadEnable(true);
            friendListView.stopLoadMore();
        }
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        // Each footer load-more request goes to the background handler, which fetches the page
        // after pageIndex.
        mBackgroundHandler.sendEmptyMessage(MSG_BG_GET_MORE_FRIENDS);
    }

    @Override
    public void onRefreshReady() {
    }
}
