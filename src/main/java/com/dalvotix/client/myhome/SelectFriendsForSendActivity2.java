/*
 * Lets the user tick friends from a paged list and then either posts a preset message to all
 * ticked friends at once or opens a chat screen for the chosen recipients. Friend pages are
 * fetched through MyHomeService in handleBackgroundMessage, which posts each result or error code
 * to mUiHandler. handleUiMessage then merges the page into the friends list, advances pageIndex
 * and sets the footer state. The friends list and pageIndex are the shared state between these two
 * handlers. The confirm button is enabled and disabled by updateTitleRight from the adapter's
 * checked state.
 */
package com.dalvotix.client.myhome;

import android.content.Intent;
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
import com.dalvotix.client.widget.LogoutDialog;
import com.dalvotix.client.widget.XXListView;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * 选择好友，用于发私信
 */
public class SelectFriendsForSendActivity2 extends SingBaseWorkerFragmentActivity implements XListView.IXListViewListener {
    /**
     * Codes named MSG_BG_* are posted to mBackgroundHandler to start a fetch; MSG_UI_*,
     * MSG_NO_MORE and the MSG_ERR_* codes carry the outcome to mUiHandler.
     */
    public static final int MSG_BG_GET_FRIENDS      = 0x10001;
    public static final int MSG_BG_GET_MORE_FRIENDS = MSG_BG_GET_FRIENDS + 1;
    public static final int MSG_UI_GET_FRIENDS      = 0x20001;
    public static final int MSG_UI_GET_MORE_FRIENDS = MSG_UI_GET_FRIENDS + 1;
    public static final int MSG_NO_MORE             = MSG_UI_GET_MORE_FRIENDS + 1;
    public static final int MSG_ERR_SERVERS         = 0x30001;
    public static final int MSG_ERR_NET             = MSG_ERR_SERVERS + 1;

    private TextView         noDataText, netErrorText;
    private RelativeLayout   noWifiLayout, titleLayout;
    private RelativeLayout   errorLayout;
    private XXListView       friendListView;
    private View             searchFriendsButton;
    private ViewFlipper      errorFlipper;
    private FriendsAdapter   selectAdapter;
    private MyHomeService    friendModel;
    /**
     * The friend pages merged so far. When it is non-empty, a later error is reported only as a
     * toast so the list already on screen is kept.
     */
    private ArrayList<User>  friends;
    private TextView         confirmButton;
    /**
     * This is 0 until the first page is shown. MSG_UI_GET_FRIENDS resets it to 1, each appended
     * page adds 1, and the next request asks for pageIndex + 1.
     */
    private int              pageIndex;                                         //当前页数
    /**
     * Both values come from the launching intent and are forwarded unchanged to the search screen.
     * A direct send happens only when needAutoSend is true and sendStr is non-empty.
     */
    private boolean needAutoSend;
    private String sendStr;

    /**
     * The views must be bound before initData attaches the adapter. onCreate posts no fetch
     * message itself: with a network it only enters the loading state through showLoading, and
     * without one it shows the no-network view.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_friends);

        readIntent(getIntent());
        bindViews();
        initData();
        bindListeners();
        if (!ToolUtils.checkNetwork(this)) {
            showNoWifi();
            return;
        }
        showLoading();
    }

    /**
     * A null intent leaves needAutoSend false and sendStr null.
     */
    private void readIntent(Intent intent) {
        if (intent != null) {
            needAutoSend = intent.getBooleanExtra("needAutoSend", false);
            sendStr = intent.getStringExtra("sendStr");
        }
    }

    private void bindListeners() {
        friendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // The list's click position is shifted down by one before it is used as the
                // adapter index, so list position 1 toggles adapter item 0.
                int p = pos - 1;
                selectAdapter.setItemChecked(p, !selectAdapter.isPositionChecked(p));
                updateTitleRight();
            }
        });
        netErrorText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ToolUtils.checkNetwork(SelectFriendsForSendActivity2.this)) {
                    ToolUtils.showToast(SelectFriendsForSendActivity2.this, R.string.err_no_net);
                    return;
                }
                // Disabling the retry view blocks repeated taps while the request runs.
                // showServerError enables it again.
                netErrorText.setEnabled(false);
                showLoading();
                mBackgroundHandler.sendEmptyMessage(MSG_BG_GET_FRIENDS);
            }
        });
        noWifiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ToolUtils.checkNetwork(SelectFriendsForSendActivity2.this)) {
                    ToolUtils.showToast(SelectFriendsForSendActivity2.this, R.string.err_no_net);
                    return;
                }
                noWifiLayout.setEnabled(false);
                showLoading();
                mBackgroundHandler.sendEmptyMessage(MSG_BG_GET_FRIENDS);
            }
        });
        noDataText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ToolUtils.checkNetwork(SelectFriendsForSendActivity2.this)) {
                    ToolUtils.showToast(SelectFriendsForSendActivity2.this, R.string.err_no_net);
                    return;
                }
                noDataText.setEnabled(false);
                showLoading();
                mBackgroundHandler.sendEmptyMessage(MSG_BG_GET_FRIENDS);
            }
        });
        // The title bar is hidden while the search screen is opened, and onResume shows it again
        // on return.
        searchFriendsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleLayout.setVisibility(View.GONE);
                Intent intent = new Intent(SelectFriendsForSendActivity2.this, SearchTargetUserActivity2.class);
                if (!TextUtils.isEmpty(sendStr)) {
                    intent.putExtra("sendStr", sendStr);
                }
                intent.putExtra("needAutoSend", needAutoSend);
                startActivity(intent);
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping confirm with nothing ticked does nothing.
                ArrayList<User> users = selectAdapter.getCheckedUsers();
                if (users.isEmpty()) return;
                final ArrayList<User> targetUsers = new ArrayList<User>();
                targetUsers.addAll(users);

                // Without both the flag and some text to send, the ticked users are handed to a
                // chat screen instead of being messaged directly.
                if (needAutoSend && !TextUtils.isEmpty(sendStr)) {
                    // 直接发送消息给选中的用户
                    sendStrToUsers(users);
                } else {
                    // 跳入到私信页面
                    sendMessageToUsers(targetUsers);
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Handles the result of a direct send. If any recipient failed, a dialog lists those names and
     * explains why; its confirm action closes this screen. If no one failed, a success toast is
     * shown and the screen closes. On onFailure only the message is toasted and the screen stays
     * open.
     */
    private PostListApi.PostListCallback sendCallback = new PostListApi.PostListCallback() {
        @Override
        public void onSuccess(ArrayList<Letter> letters, ArrayList<FailedUser> failedUsers) {
            if (failedUsers != null && failedUsers.size() > 0) {
                StringBuilder sb = new StringBuilder();
                sb.append("发送给");
                for (int k = 0; k < failedUsers.size(); k++) {
                    sb.append(failedUsers.get(k).getName());
                    sb.append("、");
                }
                // The loop appends "、" after every name, so the last one is removed here. For
                // failed users A and B the title becomes "发送给A、B失败，" followed by the reasons. The
                // list is known to be non-empty at this point.
                sb.deleteCharAt(sb.length() - 1);
                sb.append("失败，")
                        .append("原因可能有：\n1.对方拒绝接收私信；\n2.您已被对方列入黑名单;")
                        .append("\n3.您发的内容包含非法字符。");
                LogoutDialog dialog = new LogoutDialog(SelectFriendsForSendActivity2.this);
                dialog.hideButtons(true)
                        .setExitText("确定")
                        .setTitle(sb.toString())
                        .setConfirmListener(new LogoutDialog.ConfirmListener() {
                            @Override
                            public void rightClick() {
                                SelectFriendsForSendActivity2.this.finish();
                            }
                        });
                dialog.show();
            } else {
                showToast("发送成功");
                finish();
            }
        }

        @Override
        public void onFailure(String msg) {
            showToast(msg);
        }
    };

    /**
     * Only the user ids and sendStr are passed to PostListApi. The outcome arrives through
     * sendCallback.
     */
    private void sendStrToUsers(ArrayList<User> users) {
        // 直接发送消息给选中的用户
        ArrayList<Integer> ids = new ArrayList<Integer>();
        for (User user : users) {
            ids.add(user.getId());
        }
        PostListApi.getInstance().loadPostList(ids, sendStr, "MyApplication", sendCallback);
    }

    /**
     * When exactly one user is picked, a MessageDetailActivity chat opens with a MessageInfo built
     * from that user's id, name and background image. Two or more users go to SendToAllActivity as
     * one list extra. In both cases this screen finishes.
     */
    private void sendMessageToUsers(ArrayList<User> users) {
        Intent intent = new Intent();

        if (users.size() == 1) {
        	User u = users.get(0);
            intent.setClass(SelectFriendsForSendActivity2.this, MessageDetailActivity.class);
            final MessageInfo info = new MessageInfo();
            info.setOtherUserId(String.valueOf(u.getId()));
            com.dalvotix.client.message.Letter Iuser = new com.dalvotix.client.message.Letter();
            Iuser.setPic(u.getBackgroundImage());
            Iuser.setId(u.getId());
            Iuser.setNickname(u.getName());
            info.setRelationUser(Iuser);
            intent.putExtra("msg", info);
            startActivity(intent);
            finish();
        } else {
            intent.setClass(SelectFriendsForSendActivity2.this, SendToAllActivity.class);
            intent.putExtra("users", users);
            startActivity(intent);
            finish();
        }
    }

    private void bindViews() {
        searchFriendsButton = this.findViewById(R.id.bt_to_search_friends);
        backButton = (ImageView) this.findViewById(R.id.client_layer_back_button);
        titleView = (TextView) this.findViewById(R.id.client_layer_title_text);
        confirmButton = (TextView) this.findViewById(R.id.client_layer_help_button);
        titleLayout = (RelativeLayout) this.findViewById(R.id.client_common_title_rl);

        // The confirm button starts in its grey, disabled-looking colour until updateTitleRight
        // finds a ticked friend.
        confirmButton.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t3));
        confirmButton.getPaint().setFakeBoldText(true);
        titleView.setText("选择收信人");
        confirmButton.setVisibility(View.VISIBLE);
        friendListView = (XXListView) this.findViewById(R.id.xls_select_friends);
        // Pull-to-refresh is turned off and the footer loads more automatically, so pages are
        // requested only through onLoadMore.
        friendListView.setPullRefreshEnable(false);
        friendListView.setFooterAutoLoad(true);// 自动加载更多
        friendListView.setRefreshTime("");
        friendListView.getXListViewFooter().setHintEmpty(getString(R.string.xlistview_footer_hint_empty));
        friendListView.getXListViewFooter().setHintNormal(getString(R.string.xlistview_footer_hint_normal));
        friendListView.getXListViewFooter().setHintReady(getString(R.string.xlistview_footer_hint_ready));

        errorLayout = (RelativeLayout) findViewById(R.id.rl_find_front);
        noDataText = (TextView) findViewById(R.id.no_data_tv);
        errorFlipper = (ViewFlipper) findViewById(R.id.data_error);
        netErrorText = (TextView) findViewById(R.id.net_error_tv);
        noWifiLayout = (RelativeLayout) findViewById(R.id.no_wifi);

    }

    /**
     * The adapter starts with no data and fills through refreshUsers. Its selection callback keeps
     * the confirm button in step with the ticked state.
     */
    private void initData() {
        friendModel = new MyHomeService();
        selectAdapter = new FriendsAdapter(this, null, new FriendsAdapter.FriendSelectListener() {
            @Override
            public void onFriendSelected(int pos) {
                updateTitleRight();
            }
        });
        friendListView.setAdapter(selectAdapter);
        friendListView.setXListViewListener(this);
        confirmButton.setEnabled(false);

    }

    private void setConfirmBackground(int resId) {
        int plR = confirmButton.getPaddingLeft();
        int prR = confirmButton.getPaddingRight();
        int ptR = confirmButton.getPaddingTop();
        int pbR = confirmButton.getPaddingBottom();
        confirmButton.setBackgroundResource(R.drawable.transparent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Shows the title bar again after the search screen hid it, and re-reads the ticked state,
        // since it may have changed while this screen was in the background.
        titleLayout.setVisibility(View.VISIBLE);
        updateTitleRight();
    }

    /**
     * Each request asks for 20 friends of UserApi.getUserId(). An empty first page is reported as
     * a server error, while an empty later page becomes MSG_NO_MORE. An AppException maps to
     * MSG_ERR_NET, and a TaggedException or JSONException maps to MSG_ERR_SERVERS.
     */
    @Override
    protected void handleBackgroundMessage(Message msg) {
        switch (msg.what) {
            case MSG_BG_GET_FRIENDS:// 刷新好友列表
                KGLog.d("info", "收到请求");
                try {
                    // 获取第一页的好友列表
                    ArrayList<User> friends = friendModel.getFriendList(1, 20, UserApi.getUserId());
                    if (friends.size() > 0) {
                        Message uiMsg = mUiHandler.obtainMessage();
                        uiMsg.what = MSG_UI_GET_FRIENDS;
                        uiMsg.obj = friends;
                        mUiHandler.sendMessage(uiMsg);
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
            case MSG_BG_GET_MORE_FRIENDS:// 拉取更多
                try {
                    KGLog.d("info", "收到更多:" + pageIndex);
                    // Reads pageIndex, which handleUiMessage sets. After page 1 has been shown,
                    // this asks for page 2.
                    ArrayList<User> friends = friendModel.getFriendList(pageIndex + 1, 20, UserApi.getUserId());
                    if (friends.size() > 0) {
                        Message uiMsg = mUiHandler.obtainMessage();
                        uiMsg.what = MSG_UI_GET_MORE_FRIENDS;
                        uiMsg.obj = friends;
                        mUiHandler.sendMessage(uiMsg);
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

    /**
     * A page shorter than the page size of 20 marks the footer as exhausted. For example, if page
     * 1 returns 20 friends the footer stays loadable; if page 2 then returns 13, they are
     * appended, pageIndex becomes 2 and the footer shows empty.
     */
    @Override
    protected void handleUiMessage(Message msg) {
        switch (msg.what) {
            case MSG_UI_GET_FRIENDS:
                friends = (ArrayList<User>) msg.obj;
                selectAdapter.refreshUsers(friends);
                pageIndex = 1;
                showContent();
                if (friends.size() < 20) {
                    setFooterState(true);
                } else {
                    setFooterState(false);
                }
                break;
            case MSG_ERR_NET:// 网络异常
                // With no friends on screen, a missing connection shows the no-network view.
                // Otherwise the no-data view is shown.
                if (friends != null && friends.size() > 0) {
                    showToast(getString(R.string.other_net_err));
                } else {
                    if (!ToolUtils.checkNetwork(this)) {
                        showNoWifi();
                    } else {
                        showNoData();
                    }
                }
                break;
            case MSG_ERR_SERVERS:// 服务器异常
                if (friends != null && friends.size() > 0) {
                    showToast(getString(R.string.server_err));
                } else {
                    showServerError();
                }
                break;
            case MSG_UI_GET_MORE_FRIENDS:
                // This local list is only the new page; this.friends is the running total. The
                // size check below uses the page, not the total.
                ArrayList<User> friends = (ArrayList<User>) msg.obj;
                if(this.friends==null){
					this.friends = new ArrayList<User>();
				}
                this.friends.addAll(friends);
                selectAdapter.refreshUsers(this.friends);
                pageIndex++;
                if (friends.size() < 20) {
                    setFooterState(true);
                } else {
                    setFooterState(false);
                }
                break;
            case MSG_NO_MORE:// 已全部加载
                setFooterState(true);
                break;
            default:
                break;
        }
    }

    /**
     * Releases the adapter after the base class has been torn down.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        selectAdapter.release();
    }

    /**
     * The button text is the same in both states. Only the enabled flag and the skin colour switch
     * on whether the adapter has any ticked friend.
     */
    public void updateTitleRight() {
        if (selectAdapter.hasChecked()) {
            confirmButton.setText("确定");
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
     * Hides the error layout and starts the list footer's loading state. showContent turns loading
     * off again once the first page arrives.
     */
    private void showLoading() {
        errorLayout.setVisibility(View.GONE);
        friendListView.setPullLoadEnable(true);
        friendListView.startLoadMore();
    }

    private void showServerError() {
        errorLayout.setVisibility(View.VISIBLE);
        netErrorText.setVisibility(View.VISIBLE);
        netErrorText.setEnabled(true);
        errorFlipper.setDisplayedChild(1);
    }

    /**
     * The flipper child is chosen by index: 2 is the no-network view, 1 the server error view and
     * 0 the no-data view, matching the other show methods.
     */
    private void showNoWifi() {
        errorLayout.setVisibility(View.VISIBLE);
        netErrorText.setVisibility(View.VISIBLE);
        errorFlipper.setDisplayedChild(2);
        noWifiLayout.setEnabled(true);
    }

    private void showNoData() {
        errorLayout.setVisibility(View.VISIBLE);
        noDataText.setVisibility(View.VISIBLE);
        noDataText.setEnabled(true);
        errorFlipper.setDisplayedChild(0);
    }

    private void showContent() {
        errorLayout.setVisibility(View.GONE);
        friendListView.setPullLoadEnable(false);
    }

    /**
     * If more pages may follow, loading is re-enabled and the spinner is stopped so the footer can
     * trigger the next onLoadMore.
     */
    private void setFooterState(boolean isEmpty) {
        if (isEmpty) {
            friendListView.setFooterEmpty(true);
        } else {
            friendListView.setFooterEmpty(false);
            friendListView.setPullLoadEnable(true);
            friendListView.stopLoadMore();
        }
    }

    // ==================以下为刷新控件刷新监听
    @Override
    public void onRefresh() {

    }

    /**
     * Each load-more request asks for page pageIndex + 1.
     */
    @Override
    public void onLoadMore() {
        mBackgroundHandler.sendEmptyMessage(MSG_BG_GET_MORE_FRIENDS);
    }

    @Override
    public void onRefreshReady() {

    }

}
