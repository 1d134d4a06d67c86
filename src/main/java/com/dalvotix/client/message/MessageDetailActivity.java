/*
 * Shows one conversation thread of letters with another user or with a system or admin account. It
 * loads the thread page by page, sends new letters and deletes single ones. Network work is queued
 * as MSG_BG_* codes on mBackgroundHandler and handled in handleBackgroundMessage, which reports
 * back by posting MSG_UI_*, MSG_SEND_* and error codes to mUiHandler for handleUiMessage. Both
 * sides share pageIndex, the next page to request, and currentItem, the record being sent. The
 * first page replaces the adapter's rows, and each later page, pulled in from the list header, is
 * prepended as older history.
 */
package com.dalvotix.client.message;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.zaltatro.framework.component.base.AppException;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.utils.DateUtil;
import com.zaltatro.framework.component.widget.XListView;
import com.zaltatro.framework.http.NetWorkUtil;
import com.dalvotix.client.R;
import com.dalvotix.client.app.SingBaseWorkerFragmentActivity;
import com.dalvotix.client.dialog.CommentActionDialog;
import com.dalvotix.client.exception.TaggedException;
import com.dalvotix.client.message.comment.CommentInputPanel;
import com.dalvotix.client.model.UserSign;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.net.JsonResponse;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.LogoutDialog;
import com.dalvotix.client.widget.XXListView;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会话列表
 */
public class MessageDetailActivity extends SingBaseWorkerFragmentActivity implements XListView.IXListViewListener {


    /**
     * 获取消息列表
     */
    public static final int MSG_BG_GET_MSG_LIST = 0x00010001;
    /**
     * 加载更多消息
     */
    public static final int MSG_BG_GET_MORE_MSG_LIST = 0x00010002;
    /**
     * 第一次获取消息
     */
    public static final int MSG_BG_FIRST_GET_MSG_LIST = 0x00010003;
    /**
     * Carries the letter text in obj and, in arg1, either -1 for a new letter or the adapter row
     * index of a letter to resend.
     */
    public static final int MSG_BG_SEND_MESSAGE = 0x00010004;
    /**
     * Carries the adapter row index to delete in arg1.
     */
    public static final int MSG_BG_DELETE_ONE_MSG_CONTENT = 0x00010005;


    /**
     * Both page results carry the fetched ArrayList of MessageRecord in obj: the first replaces
     * the rows, the second is prepended.
     */
    public static final int MSG_UI_GET_MSG_LIST = 0x00020001;
    public static final int MSG_UI_GET_MORE_MSG_LIST = 0x00020002;
    /**
     * Appends currentItem to the adapter. Its value sits in the 0x0003 block with the error codes
     * but differs from each of them, so the UI switch can still tell them apart.
     */
    public static final int MSG_UI_SET_DATA = 0x00030006;

    /**
     * 开始发送数据
     */
    public static final int MSG_SEND_DATA_START = 0x00020003;
    /**
     * 进行
     */
    public static final int MSG_SEND_DATA_LOADING = 0x00020004;
    /**
     * 成功
     */
    public static final int MSG_SEND_DATA_SUCESS = 0x00020005;
    /**
     * 返回错误
     */
    public static final int MSG_SEND_DATA_FAILURE = 0x00020006;
    /**
     * 包含非法字符
     */
    public static final int MSG_SEND_DATA_INCLUDE_ILLEALITY = 0x00020007;
    /**
     * The first reports a server delete, with the row in arg1 and the Boolean result in obj. The
     * second removes a row that has no server id, locally only.
     */
    public static final int MSG_UI_UPDATE_DELETE_ONE_CONTENT = 0x00020008;
    public static final int MSG_UI_UPDATE_DELETE_FAILURE_DATA = 0x00020009;


    /**
     * On an empty thread, both network codes show errorFlipper child 2 and the server code shows
     * child 1. Once rows exist, each shows a toast instead.
     */
    public static final int MSG_ERR_NET = 0x00030001;
    public static final int MSG_ERR_NO_NET = 0x00030002;
    public static final int MSG_ERR_SERVER = 0x00030003;
    public static final int MSG_NO_DATA = 0x00030004;


    /**
     * 加载更多时，没有数据
     */
    public static final int MSG_LOAD_MORE_NO_DATA = 0x00030005;
    /**
     * Values kept in sessionType, chosen in setupViews from the other user's id and used only to
     * pick the title.
     */
    public static final int DIALOG_MESSAGE_TYPE = 3;
    public static final int SYSTEM_MESSAGE_TYPE = 1;
    public static final int WEBMANAGE_MESSAGE_TYPE = 2;
    /**
     * 点击重试
     */
    public static final int MSG_UI_REPEAT_SEND = 0x00020010;
    public static final int MSG_UI_LISTVIEW_SET_SELECTION = 0x00020011;

    /**
     * The adapter owns the rows on screen; every index carried in arg1 refers to
     * adapter.getMessages().
     */
    private XXListView listView;
    private MessageListAdapter2 adapter;
    private View loadingView;
    private ViewFlipper errorFlipper;
    /**
     * Next page number to request; starts at 1 and is incremented in the UI cases that receive a
     * page.
     */
    private int pageIndex;
    private int pageSize;
    private LinearLayout noDataLayout;
    private LinearLayout netErrorLayout;
    private RelativeLayout noWifiLayout;
    /**
     * Holds the page most recently delivered, not every row. After a load of older rows it is only
     * that page, and the error cases test it to decide between the error view and a toast.
     */
    private ArrayList<MessageRecord> messages;
    private boolean refreshing = false;
    private LinearLayout editLayout;
    /**
     * The other user's id from the passed MessageInfo; sent with every fetch and send.
     */
    private String sessionId;
    /**
     * Created on the first long-click and reused after that, with its content and delete listener
     * replaced for each row.
     */
    private CommentActionDialog optionDialog;
    /**
     * 消息类型 ，1表示系统消息，2表示网站管理员，3表示私信
     */
    private int sessionType;
    private CommentInputPanel inputHelper;
    /**
     * Performs the page fetch, send and delete requests; created in initData before the first
     * fetch is queued.
     */
    private MessageService repository;
    private MessageInfo messageBean;
    /**
     * Set only after the first fetch gets a non-null response, even an empty one; onBackPressed
     * returns a result only when it is true.
     */
    private boolean loaded = false;
    /**
     * List position received from the caller and handed back unchanged in the back result.
     */
    private int messagePosition;
    //发送留言或者评论
    private MessageRecord currentItem;
    /**
     * Taken from the "tag" extra, -1 when absent; the value 99 stops onBackPressed from setting a
     * result.
     */
    private int chatTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setupViews must run before initData. It reads sessionId from the intent, and
        // the first fetch queued at the end of initData sends that id.
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_message_detail);
        setupViews();
        initData();
    }

    /**
     * Reads the caller's extras and sets the title and input bar from the other user's id. Needs a
     * non-null extras Bundle holding "msg" and "position".
     */
    protected void setupViews() {
        /**
         * 初始化控件
         */
        initViews();
        loadingView = this.findViewById(R.id.loadingLayout);
        backButton.setVisibility(View.VISIBLE);
        helpButton.setVisibility(View.VISIBLE);
        editLayout = (LinearLayout) findViewById(R.id.layout_edittext);
        messageBean = (MessageInfo) getIntent().getExtras().getSerializable("msg");
        messagePosition = getIntent().getExtras().getInt("position");
        if (messageBean != null) {
            sessionId = messageBean.getOtherUserId();
        }
        // Example: "100000" sets SYSTEM_MESSAGE_TYPE here, and the last else-if below skips it, so
        // it keeps the system title with the input bar still shown.
        if (sessionId.equals("100000")) {
            sessionType = SYSTEM_MESSAGE_TYPE;
        }
        // "100001" hides the input bar and "100004" gets the admin title. Every other id except
        // "100000" reaches the last branch and is shown as a direct conversation titled with the
        // other user's nickname.
        if (sessionId.equals("100001")) {
            sessionType = SYSTEM_MESSAGE_TYPE;
            editLayout.setVisibility(View.GONE);
        } else if (sessionId.equals("100004")) {
            sessionType = WEBMANAGE_MESSAGE_TYPE;
        } else if (!sessionId.equals("100000")) {
            sessionType = DIALOG_MESSAGE_TYPE;
        }
        // A sessionType still at 0 matches no case and leaves the title untouched.
        switch (sessionType) {
            case SYSTEM_MESSAGE_TYPE:
                titleView.setText(getResources().getString(R.string.system_msg));
                break;
            case WEBMANAGE_MESSAGE_TYPE:
                titleView.setText(getResources().getString(R.string.web_admin));
                break;
            case DIALOG_MESSAGE_TYPE:
                // Only the direct case reads getRelationUser, so that object must be present for
                // ordinary user ids.
                titleView.setText(messageBean.getRelationUser().getNickname());

                break;
        }
    }

    /**
     * Builds the retry views, list and input panel, then starts the first fetch, with pageSize 10
     * and pageIndex 1.
     */
    private void initData() {
        pageSize = 10;
        repository = new MessageService(this);
        chatTag = getIntent().getIntExtra("tag", -1);
        /**
         * 初始化控件
         */
        errorFlipper = (ViewFlipper) this.findViewById(R.id.data_error);
        errorFlipper.setVisibility(View.GONE);
        noDataLayout = (LinearLayout) this.findViewById(R.id.no_data);
        // The no-data, network-error and no-wifi views behave the same: with a connection a tap
        // calls reloadMessages, otherwise it shows a toast.
        noDataLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (NetWorkUtil.isNetworkAvailable(MessageDetailActivity.this))
                    reloadMessages();
                else
                    ToolUtils.showToast(MessageDetailActivity.this, "无网络" + "连接");
            }


        });
        netErrorLayout = (LinearLayout) this.findViewById(R.id.net_error);
        netErrorLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (NetWorkUtil.isNetworkAvailable(MessageDetailActivity.this))
                    reloadMessages();
                else
                    ToolUtils.showToast(MessageDetailActivity.this, "无网络" + "连接");
            }


        });
        noWifiLayout = (RelativeLayout) this.findViewById(R.id.no_wifi);
        noWifiLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (NetWorkUtil.isNetworkAvailable(MessageDetailActivity.this))
                    reloadMessages();
                else
                    ToolUtils.showToast(MessageDetailActivity.this, "无网络" + "连接");
            }
        });


        listView = (XXListView) this.findViewById(R.id.list_message_instation);
        // Pull-to-refresh stays off until the first page arrives; MSG_UI_GET_MSG_LIST turns it on,
        // and from then on pulling down loads older pages.
        listView.setPullRefreshEnable(false);
        // A long-press opens the action dialog with only copy and delete shown. The delete
        // listener is replaced on each press so that it holds that press's position.
        adapter = new MessageListAdapter2(this, new ArrayList<MessageRecord>(), mUiHandler, new MessageListAdapter2.ItemLongClickListener() {
            @Override
            public boolean onItemLongClick(View view, final int position) {
                MessageRecord mb;
                if (adapter != null) {
                    mb = adapter.getMessages().get(position);
                    if (mb != null) {
                        if (optionDialog == null) {
                            optionDialog = new CommentActionDialog(MessageDetailActivity.this, mb.getContent());
                        }
                        optionDialog.setContent(mb.getContent());
                    }
                    optionDialog.show();
                    optionDialog.setReportVisible(false);
                    optionDialog.setDeleteVisible(true);
                    optionDialog.setCopyVisible(true);
                    optionDialog.setInsertPlayVisible(false);
                    optionDialog.setDeleteListener(new CommentActionDialog.OnDeleteListener() {
                        @Override
                        public void onDelete() {

                            // Deletion is queued as a background request carrying only the row
                            // index; the row is looked up again in the delete case.
                            Message msg = mBackgroundHandler.obtainMessage();
                            msg.arg1 = position;
                            msg.what = MSG_BG_DELETE_ONE_MSG_CONTENT;
                            mBackgroundHandler.sendMessage(msg);
                        }
                    });
                    optionDialog.show();
                }
                return true;
            }
        });
        listView.setAdapter(adapter);
        listView.getXListViewHeader().setHintNormal(getString(R.string.xlistview_header_hint_normal));
        listView.getXListViewHeader().setHintReady(getString(R.string.xlistview_header_hint_ready));
        listView.getXListViewHeader().setHintLoading(getString(R.string.xlistview_header_hint_loading));
        listView.setPullRefreshEnable(false);
        listView.setXListViewListener(this);
        listView.setFooterAutoLoad(true);
        listView.setFooterEmpty(true);
        listView.setPullLoadEnable(true);
        listView.setFooterEmpty(false);
        // Page 1 is the first page fetched; MSG_UI_GET_MSG_LIST raises this to 2, so the first
        // pull-down asks for page 2.
        pageIndex = 1;

        // The footer is put into state 2 until a page arrives, when the page cases set it back to
        // 0.
        listView.getXListViewFooter().setState(2);


        setupInputPanel();


        // Queues MSG_BG_FIRST_GET_MSG_LIST, whose result goes through MSG_UI_GET_MSG_LIST to
        // replace the rows, and shows the loading view until a result hides it.
        listView.startLoadMore();
        mBackgroundHandler.sendEmptyMessage(MSG_BG_FIRST_GET_MSG_LIST);

        showLoading();


    }

    /**
     * Connects the bottom input bar to the send path; each send becomes one MSG_BG_SEND_MESSAGE.
     */
    private void setupInputPanel() {
        /**
         * 底部信息输入组件
         */
        inputHelper = new CommentInputPanel(this, findViewById(R.id.layout_edittext), listView);
        inputHelper.setSendListener(new CommentInputPanel.OnSendListener() {
            @Override
            public void onSend(String content) {
                KGLog.d("回复:" + content);
                // An arg1 of -1 is taken by the send case as a new message rather than a resend.
                Message msg = mBackgroundHandler.obtainMessage();
                msg.arg1 = -1;
                msg.what = MSG_BG_SEND_MESSAGE;
                msg.obj = content;
                mBackgroundHandler.sendMessage(msg);
            }
        });
    }


    /**
     * 清理资源
     */
    @Override
    protected void onDestroy() {
        // Releases the input panel and the adapter; both are null only if onCreate did not reach
        // initData.
        super.onDestroy();
        if (inputHelper != null)
            inputHelper.release();
        if (adapter != null)
            adapter.release();
    }

    @Override
    protected void handleBackgroundMessage(Message msg) {
        // Obtained up front and used only by the two page cases; the send and delete cases obtain
        // their own.
        Message message = mUiHandler.obtainMessage();
        refreshing = false;
        ArrayList<MessageRecord> list;
        switch (msg.what) {
            // Loads an older page for pull-down or retry. A non-null response with rows is
            // prepended; an empty list shows "no more history"; a null response or an exception
            // reports an error.
            case MSG_BG_GET_MORE_MSG_LIST:
                try {
                    list = new ArrayList<>();
                    // fetchLetterPage fills the passed list and returns null on failure, so the
                    // list is read only after a non-null return.
                    if (repository.fetchLetterPage(sessionId, pageSize, pageIndex, list) != null) {
                        if (list.size() > 0) {
                            message.what = MSG_UI_GET_MORE_MSG_LIST;
                            message.obj = list;
                            mUiHandler.sendMessage(message);
                        } else {
                            mUiHandler.sendEmptyMessage(MSG_LOAD_MORE_NO_DATA);
                        }
                    } else {
                        //获取消息列表失败
                        mUiHandler.sendEmptyMessage(MSG_ERR_SERVER);
                    }
                } catch (TaggedException e) {
                    e.printStackTrace();
                    mUiHandler.sendEmptyMessage(MSG_ERR_SERVER);
                } catch (AppException e) {
                    mUiHandler.sendEmptyMessage(MSG_ERR_NET);
                    e.printStackTrace();
                } catch (JSONException e) {
                    mUiHandler.sendEmptyMessage(MSG_ERR_SERVER);
                    e.printStackTrace();
                }
                break;

            // Same fetch as the older-page case, but success replaces the rows, and an empty first
            // page posts MSG_NO_DATA.
            case MSG_BG_FIRST_GET_MSG_LIST:
                try {
                    list = new ArrayList<MessageRecord>();
                    if (repository.fetchLetterPage(sessionId, pageSize, pageIndex,
                            list) != null) {
                        if (list.size() > 0) {
                            message.obj = list;
                            message.what = MSG_UI_GET_MSG_LIST;
                            mUiHandler.sendMessage(message);
                        } else {
                            KGLog.d("info", "私信息列表为空");
                            // 第一次请求，没有数据
                            mUiHandler.sendEmptyMessage(MSG_NO_DATA);
                        }
                        // Set only inside the non-null branch, so a failed first fetch leaves
                        // onBackPressed without a result.
                        loaded = true;
                    } else {
                        mUiHandler.sendEmptyMessage(MSG_ERR_SERVER);
                    }
                } catch (TaggedException e) {
                    e.printStackTrace();
                    mUiHandler.sendEmptyMessage(MSG_ERR_SERVER);
                } catch (AppException e) {
                    mUiHandler.sendEmptyMessage(MSG_ERR_NET);
                    e.printStackTrace();
                } catch (JSONException e) {
                    mUiHandler.sendEmptyMessage(MSG_ERR_SERVER);
                    e.printStackTrace();
                }
                break;

            // Posts a row for a new letter and marks the letter as sending (state 1), then marks
            // it sent (3) or failed (2) from the server's reply. Each outcome posts a UI code.
            case MSG_BG_SEND_MESSAGE:
                try {
                    String content = (String) msg.obj;
                    // A negative arg1 builds a new outgoing record. Any other value resends the
                    // adapter row at that index, so the existing row is reused instead of a new
                    // one being added.
                    if (msg.arg1 < 0) {
                        // Builds the outgoing record from the stored sign-in data; without that
                        // data the sender photo stays an empty string.
                        currentItem = new MessageRecord();
                        Letter letter = new Letter();
                        UserApi userApi = new UserApi();
                        UserSign sign = ToolUtils.loadObjectFromFile(this, "signsx.data");

                        String userPic = "";
                        if (sign != null) {
                            UserSign us = sign;
                            if (us != null) {
                                userPic = us.getUser().getPhoto();
                            }
                        }
                        letter.setId(UserApi.getUserId());
                        letter.setPic(userPic);
                        currentItem.setSender(letter);
                        currentItem.setContent(content);
                        // Time is stored in whole seconds, e.g. 5,999 ms gives 5.
                        currentItem.setTime(System.currentTimeMillis() / 1000);
                        // The row is appended on the UI side, so the record is visible before the
                        // request is made.
                        Message m = mUiHandler.obtainMessage();
                        m.what = MSG_UI_SET_DATA;
                        mUiHandler.sendMessage(m);
                    } else {
                        // For a resend, the adapter's existing row becomes currentItem and its
                        // state is overwritten, so no new row is added.
                        currentItem = adapter.getMessages().get(msg.arg1);
                    }
                    //设置当前状态为发送中
                    currentItem.setState(1);
                    //刷新发送中
                    Message message1 = mUiHandler.obtainMessage();
                    message1.what = MSG_SEND_DATA_LOADING;
                    mUiHandler.sendMessage(message1);
                    // The text is sent to sessionId; for a resend it is the text carried in obj,
                    // not the row's stored content.
                    JsonResponse response = repository.sendLetter(sessionId, content);

                    if (response != null) {
                        if (response.isSuccess()) {
                            Message m = mUiHandler.obtainMessage();
                            String data = response.getData();
                            try {
                                // The reply data is read as a JSON array whose first object may
                                // hold a "success" array. An id found in that array's first entry
                                // is stored on the record, so a later delete can reach the server.
                                JSONArray array2 = new JSONArray(data);
                                JSONObject obj = array2.optJSONObject(0);
                                JSONArray array;
                                // Without a "success" key, array stays null and the letter is
                                // still treated as sent.
                                if (obj.has("success")) {
                                    array = obj.optJSONArray("success");
                                } else {
                                    array = null;
                                }
                                if (array != null) {
                                    if (array.length() > 0) {
                                        JSONObject object = array.optJSONObject(0);
                                        if (object != null) {
                                            if (!object.isNull("id"))
                                                currentItem.setId("" + object.getString("id"));
                                            KGLog.d("msg1", "mb.id:" + currentItem.getId());
                                        }
                                    } else {
                                        // An empty "success" array marks the letter failed and
                                        // shows the refusal dialog; the return skips the success
                                        // toast and lastSentContent.
                                        Message m1 = mUiHandler.obtainMessage();
                                        currentItem.setState(2);
                                        m1.what = MSG_SEND_DATA_INCLUDE_ILLEALITY;
                                        m1.obj = currentItem;
                                        mUiHandler.sendMessage(m1);
                                        return;
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            //刷新发送成功
                            currentItem.setState(3);
                            m.obj = currentItem;
                            // Remembered so that onBackPressed can return the latest successfully
                            // sent text.
                            lastSentContent = content;
                            m.what = MSG_SEND_DATA_SUCESS;
                            mUiHandler.sendMessage(m);
                        } else {
                            // A reply flagged as unsuccessful stores the server's message, or a
                            // fixed fallback when it is empty, in the record's date label. The
                            // failure case shows that label in a dialog.
                            Message m = mUiHandler.obtainMessage();
                            //刷新发送失败
                            m.what = MSG_SEND_DATA_FAILURE;
                            currentItem.setState(2);
                            String msg1 = response.getMessage();
                            if (msg1 != null && !msg1.equals("")) {
                                currentItem.setDateLabel(response.getMessage());
                            } else {
                                currentItem.setDateLabel("发送失败！");
                            }
                            m.obj = currentItem;
                            mUiHandler.sendMessage(m);

                        }

                    } else {
                        // A null response also marks the letter failed (state 2) and posts the
                        // failure code.
                        Message m = mUiHandler.obtainMessage();
                        //刷新发送失败
                        m.what = MSG_SEND_DATA_FAILURE;
                        currentItem.setState(2);
                        msg.obj = currentItem;
                        mUiHandler.sendMessage(m);

                    }

                } catch (TaggedException e) {
                    e.printStackTrace();
                    mUiHandler.sendEmptyMessage(MSG_ERR_SERVER);
                } catch (AppException e) {
                    mUiHandler.sendEmptyMessage(MSG_ERR_NET);
                    e.printStackTrace();
                } catch (JSONException e) {
                    mUiHandler.sendEmptyMessage(MSG_ERR_SERVER);
                    e.printStackTrace();
                }
                break;

            // Rows with a server id are deleted remotely and removed on the UI side only if that
            // succeeds; rows without one are removed on the UI side straight away.
            case MSG_BG_DELETE_ONE_MSG_CONTENT:
                boolean isSuccess;
                int deleteIndex = msg.arg1;
                try {
                    MessageRecord deleteMessage = this.adapter.getMessages().get(deleteIndex);
                    String messageId = deleteMessage.getId();
                    if (messageId != null && !messageId.equals("")) {
                        // The id is converted with Integer.valueOf, so it must be a decimal
                        // integer string.
                        isSuccess = repository.deleteLetterById(messageBean.getOtherUserId(), Integer.valueOf(deleteMessage.getId()));
                        Message m = mUiHandler.obtainMessage();
                        m.arg1 = deleteIndex;
                        m.what = MSG_UI_UPDATE_DELETE_ONE_CONTENT;
                        m.obj = isSuccess;
                        mUiHandler.sendMessage(m);

                    } else {
                        Message m = mUiHandler.obtainMessage();
                        m.what = MSG_UI_UPDATE_DELETE_FAILURE_DATA;
                        m.arg1 = deleteIndex;
                        mUiHandler.sendMessage(m);
                    }

                } catch (TaggedException e) {
                    e.printStackTrace();
                    mUiHandler.sendEmptyMessage(MSG_ERR_SERVER);
                } catch (AppException e) {
                    mUiHandler.sendEmptyMessage(MSG_ERR_NET);
                    e.printStackTrace();
                } catch (JSONException e) {
                    mUiHandler.sendEmptyMessage(MSG_ERR_SERVER);
                    e.printStackTrace();
                }


                break;

        }
    }


    @Override
    protected void handleUiMessage(Message msg) {
        // Messages that arrive after the screen starts finishing are dropped, and the base handler
        // is not called for them.
        if (isFinishing()) return;
        refreshing = false;
        ArrayList<MessageRecord> list;
        switch (msg.what) {
            // Adds the record being sent; it must run before the sending refresh so that the
            // scroll to the last row reaches it.
            case MSG_UI_SET_DATA:
                adapter.appendMessage(currentItem);
                break;
            case MSG_SEND_DATA_START:
                if (currentItem != null)
                    adapter.notifyDataSetChanged();
                break;
            // Redraws the row in its sending state and scrolls to the newest row.
            case MSG_SEND_DATA_LOADING:
                adapter.notifyDataSetChanged();
                scrollToPosition(this.adapter.getCount() - 1);
                break;
            case MSG_SEND_DATA_SUCESS:
                ToolUtils.showToast(MessageDetailActivity.this, "发送成功");
                adapter.notifyDataSetChanged();
                scrollToPosition(this.adapter.getCount() - 1);
                break;
            // The dialog title comes from the label set in the send case; when that is empty, a
            // fixed text is used.
            case MSG_SEND_DATA_FAILURE:
                adapter.notifyDataSetChanged();
                scrollToPosition(this.adapter.getCount() - 1);
                String errMsg = currentItem.getDateLabel();
                if (null == errMsg || errMsg.equals("")) {
                    errMsg = "发送失败";
                }
                final LogoutDialog dialog = new LogoutDialog(this);
                dialog.hideButtons(true).setTitle(errMsg).setExitText("确定");
                dialog.show();

                dialog.setConfirmListener(new LogoutDialog.ConfirmListener() {

                    @Override
                    public void rightClick() {

                        dialog.dismiss();

                    }

                });
                break;
            // Shown when the server returns an empty success list; the row is already marked
            // failed (state 2).
            case MSG_SEND_DATA_INCLUDE_ILLEALITY:
                adapter.notifyDataSetChanged();
                final LogoutDialog dialog2 = new LogoutDialog(this);
                dialog2.hideButtons(true).
                        setTitle("原因可能有：\n1.对方拒绝接收私信；\n2.您已被对方列入黑名单;\n3.您发的内容包含非法字符。").setExitText("确定");
                dialog2.show();

                dialog2.setConfirmListener(new LogoutDialog.ConfirmListener() {

                    @Override
                    public void rightClick() {

                        dialog2.dismiss();

                    }

                });
                break;
            // The first page replaces every row and raises pageIndex, e.g. 1 to 2, then turns on
            // pull-down for older pages and turns off footer loading.
            case MSG_UI_GET_MSG_LIST:
                hideLoading();
                adapter.clear();
                messages = (ArrayList<MessageRecord>) msg.obj;
                pageIndex++;
                adapter.setMessages(messages);
                adapter.notifyDataSetChanged();
                listView.stopRefreshScroll();
                // Scrolls to the newest row when the count is 1 to 10, which is at most one page
                // of size 10.
                if (adapter.getCount() > 0 && adapter.getCount() <= 10)
                    scrollToPosition(this.adapter.getCount() - 1);
                listView.setPullRefreshEnable(true);
                listView.getXListViewFooter().setState(0);
                messages.size();
                listView.setPullLoadEnable(false);
                listView.setPullLoadEnable(false);
                refreshing = false;
                break;

            // Example: with no rows loaded, a network error shows flipper child 2 in place of the
            // list; with rows shown, it only shows a toast.
            case MSG_ERR_NET:// 网络出错
                hideLoading();
                listView.stopRefreshScroll();
                listView.stopLoadMore();
                if ((messages == null) || (messages.size() == 0)) {
                    errorFlipper.setVisibility(View.VISIBLE);
                    errorFlipper.setDisplayedChild(2);
                } else {
                    showToast(getString(R.string.other_net_err));
                }

                break;
            case MSG_ERR_NO_NET:
                hideLoading();
                listView.stopRefreshScroll();
                listView.stopLoadMore();
                if ((messages == null) || (messages.size() == 0)) {
                    errorFlipper.setVisibility(View.VISIBLE);
                    errorFlipper.setDisplayedChild(2);
                } else {
                    showToast(getString(R.string.other_net_err));
                }
                break;
            case MSG_ERR_SERVER: // 服务器错误
                hideLoading();
                listView.stopRefreshScroll();
                listView.stopLoadMore();
                if (null == messages || messages.size() == 0) {
                    errorFlipper.setVisibility(View.VISIBLE);
                    errorFlipper.setDisplayedChild(1);
                } else {
                    showToast(getString(R.string.server_err));
                }
                break;

            // An empty first page only hides the loading view and stops footer loading; the list
            // stays empty.
            case MSG_NO_DATA:
                hideLoading();
                listView.stopRefreshScroll();
                listView.setPullLoadEnable(false);
                refreshing = false;
                break;
            // Turns off further loading, so no more older pages are requested until the screen is
            // reopened.
            case MSG_LOAD_MORE_NO_DATA:
                hideLoading();
                listView.stopRefreshScroll();
                listView.setPullLoadEnable(false);
                listView.setPullLoadEnable(false);
                ToolUtils.showToast(this, "无更多历史记录了");
                break;
            // An older page is prepended and pageIndex is raised, so the next pull-down asks for
            // the page after it.
            case MSG_UI_GET_MORE_MSG_LIST:
                hideLoading();
                list = (ArrayList<MessageRecord>) msg.obj;
                messages = list;
                if (messages != null) {
                    pageIndex++;

                    adapter.prependMessages(messages);
                    Log.i("MessageDetail", "lllll");
                    // Selects the position after the prepended block, e.g. 10 new rows give 11, so
                    // the list does not jump to the top.
                    scrollToPosition(messages.size() + 1);


                } else {
                    adapter.setMessages(new ArrayList<MessageRecord>());
                    adapter.prependMessages(messages);
                    if (messages.size() == 0)
                        listView.setPullLoadEnable(false);
                    // 加载更多为空指针对象时，去掉"加载更多"

                }


                listView.stopRefreshScroll();
                listView.stopLoadMore();
                listView.setPullRefreshEnable(true);
                KGLog.d("msg", "normal");
                listView.getXListViewFooter().setState(0);
                break;
            // Removes the row only when the server reports success and the index is not negative.
            case MSG_UI_UPDATE_DELETE_ONE_CONTENT:
                boolean success = (boolean) msg.obj;
                int position = msg.arg1;
                if (success) {
                    ToolUtils.showToast(this, "删除成功");
                    if (position >= 0) {
                        adapter.getMessages().remove(position);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    ToolUtils.showToast(this, "操作不成功，请重试");
                }
                break;
            // No server call was made for this row, so it is removed locally and the same success
            // toast is shown.
            case MSG_UI_UPDATE_DELETE_FAILURE_DATA:
                int deleteIndex = msg.arg1;
                this.adapter.getMessages().remove(deleteIndex);
                adapter.notifyDataSetChanged();
                ToolUtils.showToast(this, "删除成功");
                break;
            // Asks before resending; on confirm, with a connection, queues MSG_BG_SEND_MESSAGE
            // with the text in obj and the row index in arg1, taking the resend path.
            case MSG_UI_REPEAT_SEND:
                final String sendContent = (String) msg.obj;
                final int index = msg.arg1;
                final LogoutDialog dialog1 = new LogoutDialog(this);
                dialog1.setTitle("确认重发该条信息？");
                dialog1.setCancelText("取消");
                dialog1.setExitText("确定");
                dialog1.setCancelListener(new LogoutDialog.CancelListener() {
                    @Override
                    public void leftClick() {
                        dialog1.dismiss();
                    }
                });
                dialog1.setConfirmListener(new LogoutDialog.ConfirmListener() {
                    @Override
                    public void rightClick() {
                        if (NetWorkUtil.isNetworkAvailable(MessageDetailActivity.this)) {
                            Message msg = mUiHandler.obtainMessage();
                            msg.obj = sendContent;
                            msg.arg1 = index;
                            msg.what = MSG_BG_SEND_MESSAGE;
                            mBackgroundHandler.sendMessage(msg);
                        } else {
                            showToast(getString(R.string.other_net_err));
                        }
                    }
                });
                dialog1.show();
                break;
        }
        // Every code, including ones no case matches, is also passed on to the base class handler.
        super.handleUiMessage(msg);
    }

    /**
     * Redraws the rows from the adapter's current data without fetching.
     */
    public void refreshView() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Selects the row now and again after the messages already queued on the UI handler, so that
     * it also lands once the list has applied a data change.
     */
    private void scrollToPosition(final int position) {
        listView.setSelection(position);
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                listView.setSelection(position);
            }
        });
    }

    /**
     * Pull-down loads the next older page through the background request; without a connection it
     * posts MSG_ERR_NO_NET instead.
     */
    @Override
    public void onRefresh() {
        refreshing = true;
        if (NetWorkUtil.isNetworkAvailable(this)) {
            KGLog.d("info", "下拉刷新");
            mBackgroundHandler.sendEmptyMessage(MSG_BG_GET_MORE_MSG_LIST);

        } else {
            mUiHandler.sendEmptyMessage(MSG_ERR_NO_NET);
        }
    }

    @Override
    public void onLoadMore() {
        /**完全去掉滑动到底部的"加载更多"*/
    }

    /**
     * Sets the header's "last refreshed" text from the gap between lastVisitDate and now.
     */
    @Override
    public void onRefreshReady() {
        lastVisitDate = getLastVisitDate();
        listView.setRefreshTime(String.format(getString(R.string.xlistview_header_last_time),
                DateUtil.twoDateDistance(this, lastVisitDate, new Date())));
    }

    /**
     * Retry from the error or empty views. It requests the page at the current pageIndex through
     * the older-page path, so after a failed first fetch page 1 is prepended rather than replacing
     * the rows.
     */
    private void reloadMessages() {
        if (listView == null || errorFlipper == null)
            return;
        showLoading();
        if (NetWorkUtil.isNetworkAvailable(this)) {
            errorFlipper.setVisibility(View.GONE);
            mBackgroundHandler.sendEmptyMessage(MSG_BG_GET_MORE_MSG_LIST);
        } else
            mUiHandler.sendEmptyMessage(MSG_ERR_NO_NET);
    }

    /**
     * Returns the thread position and last sent text to the caller, but only once the first fetch
     * loaded, a MessageInfo was passed and the tag is not 99. The broadcast is sent on every back
     * press.
     */
    @Override
    public void onBackPressed() {
        if (messageBean != null && loaded && chatTag != 99) {
            Intent intent = new Intent(this, MessageInStationActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("position", messagePosition);
            // The "message" extra is added only when a send succeeded on this screen; otherwise
            // the last sent row's content is read into the field.
            if (lastSentContent.equals("")) {
                MessageRecord mr = adapter.findLastSentMessage();
                if (mr != null) {
                    lastSentContent = mr.getContent();
                }
            } else
                bundle.putString("message", lastSentContent);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
        }

        this.sendBroadcast(new Intent("com.firend.select.finish"));

        super.onBackPressed();
    }

    /**
     * Empty until a send succeeds; onBackPressed compares it with "" to choose between the stored
     * text and a lookup in the adapter.
     */
    private String lastSentContent = "";

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the loading view 200 ms after a result arrives, and only if it is currently visible.
     */
    private void hideLoading() {
        if (loadingView.getVisibility() == View.VISIBLE) {
            loadingView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    loadingView.setVisibility(View.GONE);
                }
            }, 200);
        }
    }
}
