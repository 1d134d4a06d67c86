/*
 * Shows the user's friends from one source, either phone contacts or Weibo (picked by an intent
 * extra), split across three pager tabs: not yet followed, invitable and followed. beginAction
 * starts a load. In phone mode the contacts are read and joined into one "number_name" string, and
 * toGetDataList sends that string to FriendsRelationLoader to be checked. The loader answers
 * through onLogicCallback with numeric return codes, and the activity routes each list to one of
 * the fragments by its fixed index. Event-bus handlers trigger reloads, follow and paging
 * requests, and reward dialogs. The loadPending flag keeps paging requests out until the first
 * check has finished.
 */
package com.dalvotix.client.find.FriendsRelationship;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.UmengEventReporter;
import com.dalvotix.client.find.FriendsRelationship.event.Bounds;
import com.dalvotix.client.find.FriendsRelationship.event.InviteRewardEvent;
import com.dalvotix.client.find.FriendsRelationship.event.ShareContent;
import com.dalvotix.client.find.FriendsRelationship.event.StatusEvent;
import com.dalvotix.client.find.FriendsRelationship.request.FriendsRelationLoader;
import com.dalvotix.client.find.FriendsRelationship.entity.FriendsInfo;
import com.dalvotix.client.find.FriendsRelationship.entity.PhoneCareEntity;
import com.dalvotix.client.find.FriendsRelationship.entity.PhoneInfo;
import com.dalvotix.client.find.FriendsRelationship.entity.SinaInfo;
import com.dalvotix.client.find.FriendsRelationship.entity.SinaUser;
import com.dalvotix.client.find.FriendsRelationship.stats.AddConcernStats;
import com.dalvotix.client.live.model2.IntHolder;
import com.dalvotix.client.live.model2.IntStringHolder;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.permissions.PermissionHelper;
import com.dalvotix.client.permissions.PermissionNames;
import com.dalvotix.client.setting.bind.BindAccountActivity;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.util.magicIndicator.MagicIndicatorHelper;
import com.dalvotix.client.widget.RewardDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class FindFriendsActivity extends SingBaseCompatActivity {

    /**
     * Intent extra key whose value is TYPR_PHONE or TYPR_WEIBO; readIntentData falls back to
     * TYPR_PHONE when it is absent.
     */
    public static final String ACTION_FRIENDS = "action_friends";

    /**
     * 未关注
     */
    public static final int TYPE_NO_CARE = 3;
    /**
     * 可邀请
     */
    public static final int TYPE_INVITE = 4;
    /**
     * 已关注
     */
    public static final int TYPE_CARE = 5;
    /**
     * 全部
     */
    public static final int TYPE_ALL = 6;

    /**
     * 手机通信录
     */
    public static final int TYPR_PHONE = 1;
    /**
     * 微博
     */
    public static final int TYPR_WEIBO = 2;
    private MagicIndicator magicIndicator;
    /**
     * Order is fixed by initClass: index 0 is not-followed, 1 is invitable, 2 is followed.
     * onLogicCallback addresses fragments by these indexes and tabTitles labels them in the same
     * order, so all three must change together.
     */
    private ArrayList<BaseFriendFragment> fragments;
    private ViewPager viewPager;
    private String[] tabTitles = new String[]{"待关注", "可邀请", "已关注 "};
    /**
     * Selects the data source. It drives the title, whether the bind prompt shows, which loader
     * calls run, and the source code sent to the server ("2" for phone, "1" for Weibo).
     */
    private int actionType;
    /**
     * Rebuilt empty on each contacts read, so it stays empty when the contacts permission is
     * missing.
     */
    private List<PhoneInfo> phoneInfos;
    /**
     * Comma-joined "number_name" entries built by goPasswordLogin; while it is null or empty,
     * toGetDataList sends an empty string instead.
     */
    private String phoneNumbersParam;
    private TextView phoneBindView;
    /**
     * 1 means a phone is already bound and the bind prompt is hidden; any other value, including
     * the default 0, shows it in phone mode.
     */
    private int phoneBindStatus;
    private SinaInfo sinaInfo;
    /**
     * True while the first contacts check is in flight, and Bounds paging events are ignored
     * during that time. beginAction sets it, and it is cleared by codes 23 and 24 or when there is
     * no usable contact to send.
     */
    private boolean loadPending = true;
    /**
     * Last lists received with return codes 10 and 9.
     */
    private ArrayList<FriendsInfo> noCareFriends, careFriends;

    @Override
    protected BaseLogic creatLogic() {
        // The other methods cast logic to FriendsRelationLoader, so this must keep returning that
        // type; the activity passes itself so that results come back to onLogicCallback.
        return loginOneKey();
    }

    @Override
    protected void readIntentData(Intent data) {
        actionType = data.getIntExtra(ACTION_FRIENDS, TYPR_PHONE);
        phoneBindStatus = data.getIntExtra("phoneBindStatus", 0);
    }

    @Override
    protected int createContetntView() {
        return R.layout.fragment_find_friends_title;
    }

    protected FriendsRelationLoader loginOneKey() {
        return new FriendsRelationLoader(TAG, this);
    }

    @Override
    protected boolean setNeedObserver() {
        return true;
    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected void initClass() {
        // initViews sizes the pager from this list and setAdapter hands it to the adapter, so it
        // must be built before either of them reads it.
        fragments = new ArrayList<>();
        fragments.add(FriendsNoCareListFragment.newInstance(actionType, TYPE_NO_CARE));
        fragments.add(FriendsInviteListFragment.newInstance(actionType, TYPE_INVITE));
        fragments.add(FriendsCareListFragment.newInstance(actionType, TYPE_CARE));
    }

    @Override
    protected void findViews() {
        findLayerViews();
        viewPager = findViewById(R.id.vp_music_lib);
        phoneBindView = findViewById(R.id.phone_bind);
        magicIndicator = findViewById(R.id.magic_indicator);
    }

    /**
     * Set by an InviteRewardEvent of type 4 and cleared only when the user confirms the dialog;
     * while it is true, every onResume shows the reward dialog again.
     */
    private boolean rewardDialogShown;

    @Override
    protected void onResume() {
        super.onResume();
        // A negative count suppresses the dialog, while zero still shows it; for example, a count
        // of 5 gives the title "本日还可以获得5颗豆豆".
        if (rewardDialogShown && rewardBeanCount >= 0) {
            final RewardDialog dialog = new RewardDialog(this);
            dialog.setTitle("本日还可以获得" + rewardBeanCount + "颗豆豆");
            dialog.setConfirmListener(new RewardDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    rewardDialogShown = false;
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    protected void initViews() {
        // Phone mode shows the bind prompt unless phoneBindStatus is 1; Weibo mode always hides
        // it.
        if (actionType == TYPR_PHONE) {
            titleView.setText("手机通讯录好友");
            if (phoneBindStatus == 1) {
                phoneBindView.setVisibility(View.GONE);
            } else {
                phoneBindView.setVisibility(View.VISIBLE);
            }
        } else if (actionType == TYPR_WEIBO) {
            phoneBindView.setVisibility(View.GONE);
            titleView.setText("新浪微博好友");
        }
        helpButton.setVisibility(View.INVISIBLE);
        rightTextView.setVisibility(View.VISIBLE);

        // A limit equal to the page count (3) keeps every page alive, so the list callbacks can
        // reach tabs that are not on screen.
        viewPager.setOffscreenPageLimit(fragments.size());
        MagicIndicatorHelper.init(24, 14, this, magicIndicator,
                viewPager, Arrays.asList(tabTitles));
    }

    /**
     * Reads every phone row from the contacts provider into phoneInfos, then goes on to build the
     * request. Without permission, the list stays empty and no request is sent. Any Throwable
     * shows a toast and calls toGetDataList directly, which sends whatever phoneNumbersParam
     * already holds, or an empty string.
     */
    public void getPhoneNumberFromMobile(final Context context) {
        try {
            phoneInfos = new ArrayList<PhoneInfo>();
            if (PermissionHelper.hasPermissions(context, PermissionNames.CONTACTS, true)) {
                Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
                String[] contacts = new String[]{ContactsContract.CommonDataKinds.Phone._ID,
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                        "sort_key"};
                // Rows are sorted by sort_key with localized collation, ascending. Only columns 1
                // (display name) and 2 (number) are read below, which matches the order of the
                // projection.
                Cursor cursor = getContentResolver().query(uri, contacts, null,
                        null,
                        "sort_key COLLATE LOCALIZED asc");
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    for (int i = 0; i < cursor.getCount(); i++) {
                        cursor.moveToPosition(i);
                        String name = cursor.getString(1);
                        String number = cursor.getString(2);
                        PhoneInfo phoneInfo = new PhoneInfo(name, number);
                        phoneInfos.add(phoneInfo);
                    }
                }
                if (cursor != null)
                    cursor.close();
            }
        } catch (Throwable ex) {
            // The toast asks the user to enable the read-contacts permission in settings.
            ToastUtils.show(this, "获取好友信息失败，请在设置中开启读取通讯录权限");
            toGetDataList();
            return;
        }
        goPhoneLogin();
    }

    private void goPhoneLogin() {
        goPasswordLogin();
    }

    /**
     * 将通讯录拼成 "号码_姓名" 并以逗号分隔后请求好友列表
     */
    private void goPasswordLogin() {
        // Entries with an empty name or number are skipped, and spaces are removed from numbers.
        // For example, ("138 0000 1111", "Amy") followed by ("", "Bo") gives "13800001111_Amy,",
        // and the trailing comma is dropped further down.
        StringBuilder mPhoneName = new StringBuilder();
        for (int i = 0; i < phoneInfos.size(); i++) {
            String contactname = phoneInfos.get(i).name;
            String contactMethod = phoneInfos.get(i).number;

            if (TextUtils.isEmpty(contactMethod) || TextUtils.isEmpty(contactname))
                continue;
            mPhoneName.append(contactMethod.replace(" ", "").trim()).append("_")
                    .append(contactname).append(",");
        }
        // Any entry that is kept adds at least four characters, so a length under 2 means nothing
        // was added. No request is sent and loadPending is cleared, so paging is no longer
        // blocked.
        if (mPhoneName.length() < 2) {
            loadPending = false;
            return;
        }
        mPhoneName.deleteCharAt(mPhoneName.length() - 1);
        phoneNumbersParam = mPhoneName.toString();
        toGetDataList();
    }

    private void loadSinaFriends() {
        // With no stored token, the method takes the fetch path instead. Otherwise it asks the
        // loader for the Weibo friend list using the token, the uid, 0 and 200, and the list comes
        // back as return code 2.
        sinaInfo = SinaInfo.getSinaInfo();
        if (sinaInfo == null || TextUtils.isEmpty(sinaInfo.token)) {
            fetchSinaFriends();
        } else
            ((FriendsRelationLoader) logic).loadFriends(sinaInfo.token, sinaInfo.uid, 0, 200);
    }

    private void fetchSinaFriends() {
        // The fetch is only attempted while the network check passes; any exception from it is
        // printed and ignored.
        if (ToolUtils.checkNetwork(this)) {
            try {
                refreshSinaFriends();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void addListeners() {
        phoneBindView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the account-binding screen, passing the "type" extra exactly as the string
                // literal shown.
                Intent bindWeiBoIntent = new Intent();
                bindWeiBoIntent.setClass(FindFriendsActivity.this, BindAccountActivity.class);
                bindWeiBoIntent.putExtra("type", "BindDao.BIND_PHONE");
                startActivity(bindWeiBoIntent);
            }
        });
    }

    @Override
    protected void setAdapter() {
        // The adapter gets the same fragment instances that onLogicCallback addresses by index.
        viewPager.setAdapter(new FriendsPagerAdapter(getSupportFragmentManager(), fragments));
    }

    @Override
    protected void beginAction() {
        // Set again on every load, so paging stays blocked until this check answers with code 23
        // or 24.
        loadPending = true;
        if (actionType == TYPR_PHONE) {
            getPhoneNumberFromMobile(this);
        } else {
            toGetDataList();
        }
    }

    public void toGetDataList() {
        // Phone mode checks contacts with source 2; Weibo mode first loads the friend list, and
        // the check is sent with source 1 from the code 2 callback.
        if (actionType == TYPR_PHONE) {
            if (!TextUtils.isEmpty(phoneNumbersParam)) {
                ((FriendsRelationLoader) logic).checkContacts(UserApi.getLoginSign(this), phoneNumbersParam, 2);
            } else {
                ((FriendsRelationLoader) logic).checkContacts(UserApi.getLoginSign(this), "", 2);
            }
        } else {
            loadSinaFriends();
        }
    }

    @Override
    public void onLogicCallback(final LogicResult result, final int returncode) {
        switch (returncode) {
            case 9:
                careFriends = (ArrayList<FriendsInfo>) result.getReturnObject();
                if (careFriends != null && careFriends.size() > 0) {
                    if (fragments.get(2).isAdded())
                        fragments.get(2).onLogicCallback(result, 32500);
                    else
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                fragments.get(2).onLogicCallback(result, 32500);
                            }
                        }, 500);
                } else {
                    // The empty or null followed list is wrapped in a fresh LogicResult before
                    // fragment 2 receives it.
                    LogicResult logicResult = new LogicResult();
                    logicResult.setReturnObject(careFriends);
                    fragments.get(2).onLogicCallback(logicResult, 32503);
                }
                break;
            case 10:
                noCareFriends = (ArrayList<FriendsInfo>) result.getReturnObject();
                if (noCareFriends != null && noCareFriends.size() > 0) {
                    if (fragments.get(0).isAdded())
                        fragments.get(0).onLogicCallback(result, 32500);
                    else
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                fragments.get(0).onLogicCallback(result, 32500);
                            }
                        }, 500);
                } else
                    fragments.get(0).onLogicCallback(result, 32503);
                break;
            case 32501:
                fragments.get(0).onLogicCallback(result, returncode);
                fragments.get(1).onLogicCallback(result, returncode);
                fragments.get(2).onLogicCallback(result, returncode);
                break;
            case 32502:
                fragments.get(0).onLogicCallback(result, returncode);
                fragments.get(1).onLogicCallback(result, returncode);
                fragments.get(2).onLogicCallback(result, returncode);
                break;
            // Code 12 is a successful follow; the statistic reported depends on the source.
            case 12:
                if (actionType == TYPR_PHONE) {
                    AddConcernStats.addConcernMailListFriendsFollow();
                } else {
                    AddConcernStats.addConcernWeiboFriendsFollow();
                }
                break;
            // The server's message is shown when there is one, and otherwise a generic failure
            // text.
            case 13://关注失败
                if (!TextUtils.isEmpty(result.getMessage())) {
                    if (result.getReturnCode() == 36012) {
                        showToast(result.getMessage());
                    } else if (result.getReturnCode() == 20007) {
                        showToast(result.getMessage());
                    } else if (result.getReturnCode() == 20017) {
                        showToast(result.getMessage());
                    } else
                        showToast(result.getMessage());
                } else {
                    showToast("关注用户失败");
                }
                break;
            case 15:
                showToast("取消关注成功");
                break;
            // Codes 17, 18 and 19 carry a number in the message, which is parsed into arg1 and
            // sent to fragment 1, 2 or 0 respectively. The message must be a decimal integer,
            // because Integer.parseInt throws on anything else; an empty message sends nothing.
            case 17:
                String msg17 = result.getMessage();
                if (!TextUtils.isEmpty(msg17)) {
                    result.setArg1(Integer.parseInt(msg17));
                    if (fragments.get(1).isAdded())
                        fragments.get(1).onLogicCallback(result, returncode);
                    else
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                fragments.get(1).onLogicCallback(result, returncode);
                            }
                        }, 500);
                }
                break;
            case 18:
                String msg18 = result.getMessage();
                if (!TextUtils.isEmpty(msg18)) {
                    result.setArg1(Integer.parseInt(msg18));
                    if (fragments.get(2).isAdded())
                        fragments.get(2).onLogicCallback(result, returncode);
                    else
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                fragments.get(2).onLogicCallback(result, returncode);
                            }
                        }, 500);
                }
                break;
            case 19:
                String msg19 = result.getMessage();
                if (!TextUtils.isEmpty(msg19)) {
                    result.setArg1(Integer.parseInt(msg19));
                    if (fragments.get(0).isAdded())
                        fragments.get(0).onLogicCallback(result, returncode);
                    else
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                fragments.get(0).onLogicCallback(result, returncode);
                            }
                        }, 500);
                }
                break;
            // The Weibo list is encoded like contacts, as "id_screenname" entries joined by
            // commas, and checked with source 1. When no entry is usable, the method returns and
            // loadPending stays set.
            case 2://新浪微博好友列表
                ArrayList<SinaUser> sinaUsers = (ArrayList<SinaUser>) result.getReturnObject();
                StringBuilder mPhoneName = new StringBuilder();
                if (sinaUsers != null) {
                    for (int i = 0; i < sinaUsers.size(); i++) {
                        String contactname = sinaUsers.get(i).screen_name;
                        String contactMethod = sinaUsers.get(i).id;
                        if (TextUtils.isEmpty(contactMethod) || TextUtils.isEmpty(contactname))
                            continue;
                        mPhoneName.append(contactMethod.replace(" ", "").trim()).append("_")
                                .append(contactname).append(",");
                    }
                    if (mPhoneName.length() < 2)
                        return;
                    mPhoneName.deleteCharAt(mPhoneName.length() - 1);
                    // This local shadows the field, so phoneNumbersParam itself is left unchanged
                    // in Weibo mode.
                    String phoneNumbersParam = mPhoneName.toString();
                    ((FriendsRelationLoader) logic).checkContacts(UserApi.getLoginSign(this), phoneNumbersParam, 1);
                }
                break;
            // Code 23 is the contacts-check answer. It unblocks paging, and on success it loads
            // the first page of 10 followers for the current source; on failure it shows the
            // server message.
            case 23:
                loadPending = false;
                if (result.isSuccess()) {
                    if (actionType == TYPR_PHONE) {
                        ((FriendsRelationLoader) logic).loadFollowers(UserApi.getLoginSign(FindFriendsActivity.this), "2", 1, 10);
                    } else if (actionType == TYPR_WEIBO) {
                        ((FriendsRelationLoader) logic).loadFollowers(UserApi.getLoginSign(FindFriendsActivity.this), "1", 1, 10);
                    }
                } else
                    showToast(result.getMessage());
                break;
            // Code 24 hides the pager entirely and shows the message.
            case 24:
                viewPager.setVisibility(View.INVISIBLE);
                showToast(result.getMessage());
                loadPending = false;
                break;
            case 26:
                // Only stores the remaining bean count; the dialog in onResume or for event type 3
                // uses it later.
                rewardBeanCount = result.getArg1();
                break;
            case 27:
                showToast("好友邀请奖励失败，请稍后再试");
                break;
            case 6://可邀请好友列表
                ArrayList<FriendsInfo> noInviteList = (ArrayList<FriendsInfo>) result.getReturnObject();
                if (noInviteList != null && noInviteList.size() > 0) {
                    if (fragments.get(1).isAdded())
                        fragments.get(1).onLogicCallback(result, 32500);
                    else
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                fragments.get(1).onLogicCallback(result, 32500);
                            }
                        }, 500);
                } else {
                    new LogicResult().setReturnObject(noInviteList);
                    fragments.get(1).onLogicCallback(result, 32503);
                }
                break;
            case 32504:
                fragments.get(0).onLogicCallback(result, returncode);
                fragments.get(1).onLogicCallback(result, returncode);
                fragments.get(2).onLogicCallback(result, returncode);

                break;
        }
    }

    /**
     * Only events tagged 2 are follow toggles; a logged-out user is sent to login instead.
     */
    public void onEventMainThread(PhoneCareEntity info) {
        if (info.eventTag == 2) {
            if (!MyApplication.getInstance().isLogin) {
                toLogin();
            } else
                toggleCare(info);
        }
    }

    public void onEventMainThread(StatusEvent event) {
        if (event.type == 1) {
            refreshSinaFriends();
        }
    }

    /**
     * Paging requests: a left value of 1 loads followers for the current source, passing top,
     * right and bottom through unchanged. Events are dropped while the first check is pending.
     */
    public void onEventMainThread(Bounds event) {
        if (loadPending)
            return;
        if (event.left == 1) {
            if (actionType == TYPR_PHONE) {
                ((FriendsRelationLoader) logic).loadFollowersWithCallback(UserApi.getLoginSign(this), "2", event.top, event.right, event.bottom);
            } else if (actionType == TYPR_WEIBO) {
                ((FriendsRelationLoader) logic).loadFollowersWithCallback(UserApi.getLoginSign(this), "1", event.top, event.right, event.bottom);
            }
        }
    }

    /**
     * Starts at 0, so if the flag is set before any count arrives, onResume shows a dialog with 0.
     */
    private int rewardBeanCount;

    /**
     * A value of 1 hides the bind prompt and reloads the lists.
     */
    public void onEventMainThread(IntHolder info) {
        if (info.value == 1) {
            phoneBindView.setVisibility(View.GONE);
            toGetDataList();
        }
    }

    /**
     * Type 3 shows the reward dialog at once with the event's amount. Type 4 sets the flag that
     * makes onResume show it and asks the loader for the notify count. Type 1 clicks the
     * R.id.month radio button.
     */
    public void onEventMainThread(InviteRewardEvent event) {
        switch (event.type) {
            case 3:
                rewardBeanCount = event.amount;
                if (rewardBeanCount >= 0) {
                    final RewardDialog dialog1 = new RewardDialog(this);
                    dialog1.setTitle("本日还可以获得" + rewardBeanCount + "颗豆豆");
                    dialog1.setConfirmListener(new RewardDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            rewardDialogShown = false;
                            dialog1.dismiss();
                        }
                    });
                    dialog1.show();
                }
                break;
            case 4:
                rewardDialogShown = true;
                ((FriendsRelationLoader) logic).loadNotifyCount();
                break;
            case 1:
                RadioButton month = findViewById(R.id.month);
                month.performClick();
                break;
            default:
                break;
        }
    }

    /**
     * Any non-null IntStringHolder reloads the lists.
     */
    public void onEventMainThread(IntStringHolder event) {
        if (event != null) {
            toGetDataList();
        }
    }

    /**
     * Only share content of type 1 triggers a reload.
     */
    public void onEventMainThread(ShareContent shareContent) {
        if (shareContent.type == 1) {
            toGetDataList();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * When the entry is already marked as cared, this calls loadInvites with the user id;
     * otherwise it follows the user and reports the follow event.
     */
    private void toggleCare(PhoneCareEntity event) {
        if (event.care) {
            ((FriendsRelationLoader) logic).loadInvites(event.userId);
        } else {
            ((FriendsRelationLoader) logic).follow(event.userId);
            UmengEventReporter.reportConcern("互动-->添加关注列表");
        }
    }

    private void refreshSinaFriends() {
    }

    /**
     * Serves the shared fragment list by position; getCount follows the list size, so the tab
     * count equals the number of fragments added in initClass.
     */
    class FriendsPagerAdapter extends FragmentPagerAdapter {
        private List<BaseFriendFragment> fragments;

        public FriendsPagerAdapter(FragmentManager fm, List<BaseFriendFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
