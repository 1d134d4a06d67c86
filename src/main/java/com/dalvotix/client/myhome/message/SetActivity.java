/*
 * Shows the user's notification and privacy switches and sends each change the user makes. On
 * start it loads the saved settings through a NotifyStatusLoader when the network is up, and
 * attaches the change listeners only after that load succeeds or fails; offline, it attaches them
 * at once. Every listener shares the updatingToggles flag, which marks programmatic setChecked
 * calls so that they record state without sending anything. A failed send comes back as callback 6
 * and flips the matching toggle back to its earlier state. The follow-musician switch is stored
 * locally through UserApi, not sent through the loader.
 */
package com.dalvotix.client.myhome.message;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.dalvotix.client.R;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.analytics.UmengEventLogger;
import com.dalvotix.client.myhome.message.entity.SetInfoEntity;
import com.dalvotix.client.myhome.message.list.NotifyStatusLoader;
import com.dalvotix.client.myhome.message.notify.MessageStatistics;
import com.dalvotix.client.service.BackgroundSerivce;
import com.dalvotix.client.service.BackgroundServiceUtils;
import com.dalvotix.client.setting.BlackListActivity;
import com.dalvotix.client.util.ToolUtils;

/**
 * Notification and push settings page.
 */
public class SetActivity extends SingBaseCompatActivity {

    /**
     * Toggles sent to the server through sendStatus, plus followMusicianWorksToggle, which is
     * stored locally.
     */
    private CheckBox privatePushToggle;
    private CheckBox commentPushToggle;
    private CheckBox followMusicianWorksToggle;
    private CheckBox praisePushToggle;
    private CheckBox atMePushToggle;
    private CheckBox songlistPushToggle;
    private CheckBox starterToggle;
    private CheckBox mvSharePushToggle;
    /**
     * Last state each listener saw for its toggle, set even during programmatic changes; callback
     * 6 negates it to restore the state from before a failed send.
     */
    private boolean privatePushChecked;
    private boolean commentPushChecked;
    private boolean followMusicianWorksChecked;
    private boolean praisePushChecked;
    private boolean atMePushChecked;
    private boolean songlistPushChecked;
    private boolean starterChecked;
    private boolean mvSharePushChecked;
    /**
     * Hidden on every resume.
     */
    private View liveLayout;

    // Set while toggles are changed programmatically so listeners don't send requests
    private boolean updatingToggles = false;

    @Override
    protected int createContetntView() {
        return R.layout.activity_message_set;
    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    @Override
    protected void readIntentData(Intent intent) {

    }

    @Override
    protected void initClass() {

    }

    @Override
    protected BaseLogic creatLogic() {
        // Builds the loader in a separate factory method.
        return loginOneKey();
    }

    protected NotifyStatusLoader loginOneKey() {
        // The loader is tagged with TAG and bound to this activity; the listeners and beginAction
        // cast logic to this type.
        return new NotifyStatusLoader(TAG, this);
    }

    @Override
    protected void findViews() {
        // Runs before the toggle lookups.
        findLayerViews();
        privatePushToggle = (CheckBox) findViewById(R.id.new_private_push_toggle);
        commentPushToggle = (CheckBox) findViewById(R.id.new_comment_push_toggle);
        followMusicianWorksToggle = (CheckBox) findViewById(R.id.follow_musician_works_push_toggle);
        praisePushToggle = (CheckBox) findViewById(R.id.praise_push_toggle);
        atMePushToggle = (CheckBox) findViewById(R.id.at_me_push_toggle);
        songlistPushToggle = (CheckBox) findViewById(R.id.songlist_push_toggle);
        mvSharePushToggle = (CheckBox) findViewById(R.id.mv_share_push_toggle);
        starterToggle = (CheckBox) findViewById(R.id.starter_toggle);

        liveLayout = findViewById(R.id.new_live_layout);
    }

    @Override
    protected void setAdapter() {

    }

    @Override
    protected void initViews() {
        titleView.setText("通知与隐私设置");
        backButton.setVisibility(View.VISIBLE);
        helpButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void addListeners() {
        findViewById(R.id.new_black_layout).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                startActivity(new Intent(SetActivity.this, BlackListActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each resume, so the layout stays hidden even if something else shows it while
        // the activity is paused.
        liveLayout.setVisibility(View.GONE);
    }

    @Override
    protected void beginAction() {
        // Online, listeners wait for the load result (callback 2 or 3), so the toggles can be
        // filled from the server without firing requests. Offline there is nothing to load, so
        // users can act at once.
        if (ToolUtils.checkNetwork(this)) {
            ((NotifyStatusLoader) logic).loadSetInfo();
        } else {
            setToggleListeners();
        }
        // The follow-musician state comes from local storage; setting the flag keeps an attached
        // listener from treating this as a user change.
        followMusicianWorksChecked = UserApi.isFollowMusicianWorksPushSwitch();
        updatingToggles = true;
        followMusicianWorksToggle.setChecked(followMusicianWorksChecked);
        updatingToggles = false;
    }

    @Override
    public void onLogicCallback(LogicResult result, int callbackType) {
        switch (callbackType) {
            // Load succeeded. A value of 1 turns a toggle on and any other value turns it off.
            // Listeners are attached only afterwards, so these setChecked calls send nothing.
            case 2:
                SetInfoEntity mSetInfoEntity = (SetInfoEntity) result.getReturnObject();
                atMePushToggle.setChecked(mSetInfoEntity.getAt() == 1);
                songlistPushToggle.setChecked(mSetInfoEntity.getCollect() == 1);
                mvSharePushToggle.setChecked(mSetInfoEntity.getShare() == 1);
                praisePushToggle.setChecked(mSetInfoEntity.getLike() == 1);
                starterToggle.setChecked(mSetInfoEntity.getStarFind() == 1);
                setToggleListeners();
                break;
            // Load failed: show the message but still attach listeners so the page stays usable.
            case 3:
                showToast(result.getMessage());
                setToggleListeners();
                break;
            // A sendStatus call succeeded; nothing needs restoring.
            case 5:
                showToast("设置成功");
                break;
            case 6:
                // A status update failed: restore the toggle of the given type
                updatingToggles = true;
                // The return object is the type code passed to sendStatus, one code for each
                // server-backed toggle. Example: the user turns at-me off, atMePushChecked becomes
                // false, the send fails with type 4, and setChecked(true) runs; the listener
                // re-enters with the flag set, records true and sends nothing.
                int type = (int) result.getReturnObject();
                if (type == 1) {
                    commentPushToggle.setChecked(!commentPushChecked);
                } else if (type == 2) {
                    privatePushToggle.setChecked(!privatePushChecked);
                } else if (type == 4) {
                    atMePushToggle.setChecked(!atMePushChecked);
                } else if (type == 5) {
                    praisePushToggle.setChecked(!praisePushChecked);
                } else if (type == 6) {
                    songlistPushToggle.setChecked(!songlistPushChecked);
                } else if (type == 7) {
                    starterToggle.setChecked(!starterChecked);
                } else if (type == 8) {
                    mvSharePushToggle.setChecked(!mvSharePushChecked);
                }
                updatingToggles = false;
                break;
            default:
                break;
        }
    }

    /**
     * Each listener follows the same three steps: an offline check that reverts the change,
     * recording the state, and then sending only for real user changes. Type codes for sendStatus
     * are 2 private, 1 comment, 5 praise, 4 at-me, 6 songlist, 7 starter and 8 MV share; the value
     * is 1 for on and 2 for off.
     */
    private void setToggleListeners() {
        privatePushToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Offline user change: the flag is raised before reverting, so the re-entrant call
                // skips this block, stores the reverted state and returns. Example: turning
                // private on offline calls setChecked(false), which leaves privatePushChecked
                // false and sends nothing.
                if (!ToolUtils.checkNetwork(SetActivity.this) && !updatingToggles) {
                    updatingToggles = true;
                    showToast("当前网络不可用");
                    privatePushToggle.setChecked(!isChecked);
                    updatingToggles = false;
                    return;
                }
                // Recorded before the flag check, so programmatic changes also keep the field in
                // step with the toggle.
                privatePushChecked = isChecked;
                if (updatingToggles) {
                    return;
                }
                if (!isChecked) {
                    // The close statistic is reported before the send, so it is recorded even if
                    // the request later fails.
                    MessageStatistics.reportNewsSetClose();
                }
                ((NotifyStatusLoader) logic).sendStatus(2, isChecked ? 1 : 2);
            }
        });
        commentPushToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!ToolUtils.checkNetwork(SetActivity.this) && !updatingToggles) {
                    updatingToggles = true;
                    showToast("当前网络不可用");
                    commentPushToggle.setChecked(!isChecked);
                    updatingToggles = false;
                    return;
                }
                commentPushChecked = isChecked;
                if (updatingToggles) {
                    return;
                }
                if (!isChecked) {
                    MessageStatistics.reportNewsSetClose();
                }
                ((NotifyStatusLoader) logic).sendStatus(1, isChecked ? 1 : 2);
            }
        });
        followMusicianWorksToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!ToolUtils.checkNetwork(SetActivity.this) && !updatingToggles) {
                    updatingToggles = true;
                    showToast("当前网络不可用");
                    followMusicianWorksToggle.setChecked(!isChecked);
                    updatingToggles = false;
                    return;
                }
                // This switch has no server type code. It is saved through UserApi, and the
                // background service then receives a "push_setTag" action.
                followMusicianWorksChecked = isChecked;
                if (updatingToggles) {
                    return;
                }
                UserApi.setFollowMusicianWorksPushSwitch(isChecked);
                Intent intent = new Intent(SetActivity.this, BackgroundSerivce.class);
                intent.setAction("push_setTag");
                BackgroundServiceUtils.sendIntent(intent);
            }
        });
        praisePushToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!ToolUtils.checkNetwork(SetActivity.this) && !updatingToggles) {
                    updatingToggles = true;
                    showToast("当前网络不可用");
                    praisePushToggle.setChecked(!isChecked);
                    updatingToggles = false;
                    return;
                }
                praisePushChecked = isChecked;
                if (updatingToggles) {
                    return;
                }
                ((NotifyStatusLoader) logic).sendStatus(5, isChecked ? 1 : 2);
            }
        });
        atMePushToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!ToolUtils.checkNetwork(SetActivity.this) && !updatingToggles) {
                    updatingToggles = true;
                    showToast("当前网络不可用");
                    atMePushToggle.setChecked(!isChecked);
                    updatingToggles = false;
                    return;
                }
                atMePushChecked = isChecked;
                if (updatingToggles) {
                    return;
                }
                ((NotifyStatusLoader) logic).sendStatus(4, isChecked ? 1 : 2);
            }
        });

        songlistPushToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!ToolUtils.checkNetwork(SetActivity.this) && !updatingToggles) {
                    updatingToggles = true;
                    showToast("当前网络不可用");
                    songlistPushToggle.setChecked(!isChecked);
                    updatingToggles = false;
                    return;
                }
                songlistPushChecked = isChecked;
                if (updatingToggles) {
                    return;
                }
                ((NotifyStatusLoader) logic).sendStatus(6, isChecked ? 1 : 2);
            }
        });

        starterToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!ToolUtils.checkNetwork(SetActivity.this) && !updatingToggles) {
                    updatingToggles = true;
                    showToast("当前网络不可用");
                    starterToggle.setChecked(!isChecked);
                    updatingToggles = false;
                    return;
                }
                // Turning this off reports a separate analytics event through UmengEventLogger
                // rather than MessageStatistics.
                starterChecked = isChecked;
                if (updatingToggles) {
                    return;
                }
                if (!isChecked) {
                    UmengEventLogger.reportSetBeRecommendedClose();
                }
                ((NotifyStatusLoader) logic).sendStatus(7, isChecked ? 1 : 2);
            }
        });

        mvSharePushToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!ToolUtils.checkNetwork(SetActivity.this) && !updatingToggles) {
                    updatingToggles = true;
                    showToast("当前网络不可用");
                    mvSharePushToggle.setChecked(!isChecked);
                    updatingToggles = false;
                    return;
                }
                mvSharePushChecked = isChecked;
                if (updatingToggles) {
                    return;
                }
                if (!isChecked) {
                    UmengEventLogger.reportSetShareClose();
                }
                ((NotifyStatusLoader) logic).sendStatus(8, isChecked ? 1 : 2);
            }
        });
    }
}
