/*
 * Lists the listeners in a live audio room and lets the host or an admin open a permission menu
 * for one of them. Tapping a row records the target user in the clicked* fields and asks the
 * presenter for that user's permissions. Callback 4 builds a PermissDialog from the returned menu,
 * and picking an item stores permissAction and sends the matching request. Later callbacks use
 * that shared state: 6 and 9 reload from the first page, and 13 updates the tapped row's chat-ban
 * flag. Each new tap overwrites this state, so each callback acts on the most recent tap.
 */
package com.dalvotix.client.live_audio.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListActivity;
import com.zaltatro.android.player.SystemUtil;
import com.zaltatro.framework.component.log.Logger;
import com.dalvotix.client.R;
import com.dalvotix.client.live_audio.adapter.OnlineUserAdapter;
import com.dalvotix.client.live_audio.dialog.PermissDialog;
import com.dalvotix.client.live_audio.entity.OnLineUserEntity;
import com.dalvotix.client.live_audio.entity.PermissEntity;
import com.dalvotix.client.live_audio.presenter.OnlineUserPresenter;
import com.dalvotix.client.myhome.UserApi;

public class AudioLiveOnLineUserActivity extends TDataListActivity<ListLogic, OnLineUserEntity, RecyclerView.Adapter> {
    private String roomId = "";
    private String startUserId = "";
    private String userId = "";
    private String token = "";
    private PermissDialog permissDialog;
    private String clickedUserId = "";
    private String clickedWsingId = "";
    private String clickedUserLogo = "";
    private String clickedNickname = "";
    private String permissAction;
    private int clickedPosition;
    /**
     * Time of the last tap that passed both the permission check and the interval check, used to
     * drop taps less than minClickInterval (500 ms) apart.
     */
    private long lastClickTime;
    private int minClickInterval = 500;
    /**
     * Read from the ISLIVER extra; the host may open the menu for any row.
     */
    private boolean isLiver;

    @Override
    protected ListLogic provideListLogic() {
        return createPresenter();
    }

    @Override
    protected boolean isRefreshEnabled() {
        return false;
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(this);
    }

    /**
     * Converts the item offset to a 1-based page, e.g. offset 0 gives page 1, and offset 40 with
     * pageSize 20 gives page 3.
     */
    @Override
    protected void toGetDataList() {
        ((OnlineUserPresenter) logic).getOnlineUsers(offset / pageSize + 1, roomId, startUserId);

    }

    protected RecyclerView.Adapter onCreateAdapter() {
        return createAdapter();
    }


    protected ListLogic onCreatePresenter() {
        return createPresenter();
    }

    protected boolean isRegisterEventBus() {
        return false;
    }

    protected boolean isTranslucentStatusBar() {
        return false;
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_audio_live_online_users;
    }

    @Override
    protected void findViews() {
        super.findViews();
        findLayerViews();
    }

    @Override
    protected void initViews() {
        super.initViews();
        backButton.setVisibility(View.VISIBLE);
        helpButton.setVisibility(View.INVISIBLE);
        titleView.setText("在线观众");

    }

    @Override
    protected void beginAction() {
        super.beginAction();
        // Lifts the item cap so paging continues for as long as the presenter returns users.
        setMaxCount(Integer.MAX_VALUE);
        startLoading();
        refreshLayout.getLoadMoreView().setState(com.linfaxin.recyclerview.headfoot.LoadMoreView.a_2.LOADING);
        //itemView点击事件
        setItemClickListener();

    }

    protected OnlineUserPresenter createPresenter() {
        return new OnlineUserPresenter(TAG, this);
    }

    protected OnlineUserAdapter createAdapter() {
        return new OnlineUserAdapter(items);
    }


    @Override
    public void onLogicCallback(LogicResult r, int myRequestid) {
        super.onLogicCallback(r, myRequestid);
        // Handles this screen's request ids after the base class has processed the result.
        switch (myRequestid) {
            case 1:
                if (!TextUtils.isEmpty(r.getMessage())) {
                    // The message carries the listener count, which is appended to the title in
                    // parentheses, e.g. "在线观众(12)".
                    titleView.setText("在线观众(" + r.getMessage() + ")");
                }
                break;
            case 4:
                handlePermiss(r);
                break;
            case 5:
                showToast(r.getMessage());
                break;
            case 6:
            case 9:
                showToast(r.getMessage());
                // Resetting offset to 0 makes toGetDataList request page 1 again, so the list
                // reflects the changed permissions.
                offset = 0;
                toGetDataList();
                break;
            case 13:
                showToast(r.getMessage());
                // permissAction still holds the last menu choice, so "banChat" marks the row as
                // banned ("1") and any other action clears it ("0").
                if (TextUtils.equals("banChat", permissAction)) {
                    ((OnlineUserAdapter) adapter).setBanChatState(clickedPosition, "1");
                } else {
                    ((OnlineUserAdapter) adapter).setBanChatState(clickedPosition, "0");
                }
                break;
            case 32501:
                showToast(r.getMessage());
                break;
        }

    }

    /**
     * Returns the admin value of the row whose wsingid, parsed as an int, equals the logged-in
     * user id; returns 0 when no row matches or the list is empty.
     */
    public int getAdminLevel() {
        int admin = 0;
        for (int i = 0; i < items.size(); i++) {
            if (Integer.parseInt(items.get(i).getWsingid()) == UserApi.getUserId()) {
                admin = items.get(i).getAdmin();
                break;
            }
        }

        return admin;
    }
    @Override
    protected void readIntentData(Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            roomId = intent.getExtras().getString("roomId", "");
            startUserId = intent.getExtras().getString("start_user_id", "");
            userId = intent.getExtras().getString("user_id", "");
            token = intent.getExtras().getString("token", "");
            // Defaults to false, so without the extra the viewer is treated as a non-host.
            isLiver = intent.getExtras().getBoolean("ISLIVER",false);
            Logger.debug("roomId :" + roomId + " startUserId:" + startUserId);
            Logger.debug("userId :" + userId);
        }


    }

    private void handlePermiss(LogicResult r) {
        // Without a result object or with an empty menu, no dialog is built and the tap has no
        // visible effect.
        if (r == null || r.getReturnObject() == null) {
            return;
        }
        PermissEntity permissEntity = (PermissEntity) r.getReturnObject();
        if (permissEntity.getMenu() == null || permissEntity.getMenu().size() <= 0) {
            return;
        }
        permissDialog = new PermissDialog(this);
        permissDialog.setOnItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each menu row carries its action string as a view tag; an empty tag shows an
                // error toast and leaves the dialog open.
                permissAction = (String) v.getTag(R.id.permiss_item_tag);
                if (!TextUtils.isEmpty(permissAction)) {
                    performAction(permissAction);
                    if (permissDialog != null && permissDialog.isShowing()) {
                        permissDialog.dismiss();
                    }
                } else {
                    showToast("请求数据出错!");
                }
            }
        });
        // The dialog shows the target's nickname, avatar and ids, which were captured when the row
        // was tapped.
        permissDialog.setData(permissEntity.getMenu(), clickedNickname, clickedUserLogo, clickedUserId, clickedWsingId);
        permissDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });


    }

    /**
     * 给观众设置权限
     */
    private void performAction(String action) {
        // Maps the four known action strings to presenter calls, each with this user's id, the
        // room, the target user and the token; any other string sends nothing.
        if (TextUtils.equals("upToAdmin", action)) {
            ((OnlineUserPresenter) logic).upToAdmin(userId, roomId, clickedUserId, token);
        } else if (TextUtils.equals("banChat", action)) {
            ((OnlineUserPresenter) logic).banChat(userId, roomId, clickedUserId, token);

        } else if (TextUtils.equals("undoUpToAdmin", action)) {
            ((OnlineUserPresenter) logic).undoUpToAdmin(userId, roomId, clickedUserId, token);

        } else if (TextUtils.equals("undoBanChat", action)) {
            ((OnlineUserPresenter) logic).undoBanChat(userId, roomId, clickedUserId, token);

        }

    }

    private void setItemClickListener() {
        ((OnlineUserAdapter) adapter).setOnItemClickListener(new OnlineUserAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                clickedPosition = position;
                int level = getAdminLevel();
                // A non-host whose admin level is not 1 can only open row 0; a tap on rows 1 to
                // size-1 returns here before the interval check, e.g. a level-0 viewer tapping row
                // 3.
                if (!isLiver && (position >= 1 && position < items.size()) && level != 1) {
                    return;
                }
                // Math.abs also blocks taps when the system clock has moved back by less than the
                // interval.
                if (Math.abs(System.currentTimeMillis() - lastClickTime) < minClickInterval) {
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                // A network type of "unknown" is treated as offline, so no permission request is
                // sent.
                if (TextUtils.equals(SystemUtil.getNetworkType(AudioLiveOnLineUserActivity.this), "unknown")) {
                    showToast("网络连接失败,请检查你的网络!");
                } else {
                    // The target's id, wsingid and avatar are read from the adapter's own data
                    // list at the tapped position.
                    clickedUserId = ((OnLineUserEntity) ((OnlineUserAdapter) adapter).getDataList().get(position)).getUserid();
                    clickedWsingId = ((OnLineUserEntity) ((OnlineUserAdapter) adapter).getDataList().get(position)).getWsingid();
                    clickedUserLogo = ((OnLineUserEntity) ((OnlineUserAdapter) adapter).getDataList().get(position)).getUserlogo();
                    // An empty user id stops the permission request, but the id, wsingid and
                    // avatar above have already been overwritten.
                    if (!TextUtils.isEmpty(clickedUserId)) {
                        clickedNickname = ((OnLineUserEntity) ((OnlineUserAdapter) adapter).getDataList().get(position)).getNickname();
                        ((OnlineUserPresenter) logic).getPermiss(userId, roomId, clickedUserId, token);
                    }
                }
            }
        });
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }
}
