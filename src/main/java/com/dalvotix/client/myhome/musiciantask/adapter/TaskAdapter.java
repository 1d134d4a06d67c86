/*
 * Shows a list of musician tasks as cards and turns each card's button into the action that fits
 * the task's state. Each MusicianTask has a task id from 1 to 10, which picks its picture, its
 * click target and its analytics call. It also has a status: 1 shows a claim button, 2 shows the
 * claimed look, and any other value shows the button that leads to doing the task. A click either
 * starts the screen or request that completes the task or claims the reward. On success it changes
 * the item's status in place and redraws the whole list. Every row shares adapter state: the
 * musician given through setMusician, one memo popup and one loading dialog.
 */
package com.dalvotix.client.myhome.musiciantask.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.TempletBaseVH2;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter3;
import com.zaltatro.api.upload.VideoUploader;
import com.zaltatro.common.player.PlayerController;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.zaltatro.publish.entity.PublishState;
import com.zaltatro.svedit.dynamicres.loader.DynamicResManager;
import com.dalvotix.client.R;
import com.dalvotix.client.api.MusicianSignInApi;
import com.dalvotix.client.api.MusicianTaskUpdateApi;
import com.dalvotix.client.dialog.MessageLoadingDialog;
import com.dalvotix.client.farm.FarmTopicActivity;
import com.dalvotix.client.farm.model.Topic;
import com.dalvotix.client.find.release.FindDynamicReleaseActivity;
import com.dalvotix.client.interaction.comment.CompetitionSearchRequest;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.musiciancenter.entity.NewMusician;
import com.dalvotix.client.myhome.musiciantask.MusicianTaskUmsLogger;
import com.dalvotix.client.myhome.musiciantask.entity.MusicianTask;
import com.dalvotix.client.permissions.PermissionUtils;
import com.dalvotix.client.teenagers.TeenyCheckDialog;
import com.dalvotix.client.teenagers.TeenyManager;
import com.dalvotix.client.uploads.v663.GetFileActivity;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.vlog.kgsdk.record.KGRecordActivityIn5sing;
import com.dalvotix.client.widget.BoldTextView;
import com.dalvotix.client.widget.TipsDialog;

import java.util.ArrayList;

public class TaskAdapter extends TempletRecyclerViewAdapter3<MusicianTask> {
    /**
     * Created the first time task 10 is clicked, then reused by later clicks on any row.
     */
    private MessageLoadingDialog loadingDialog;
    /**
     * Used only by task 3. An owner_block_id of 0 offers circle creation, and any other value
     * opens that block's list. While this is null, a task 3 click does nothing and its label stays
     * as the status chose.
     */
    private NewMusician musician;
    /**
     * Host activity that the video-recording flow and its permission request run from.
     */
    private Activity activity;
    /**
     * One popup shared by all rows, so tapping any card's picture closes it if it is open, even
     * when another card opened it.
     */
    private MemoPopupWindow tipPopup;

    public TaskAdapter(Activity activity, PathInfo pathInfo, ArrayList<MusicianTask> list) {
        super(pathInfo, list);
        this.activity = activity;
    }

    /**
     * bindView reads the musician only when a row is drawn, so set it before binding or refresh
     * the list afterwards for task 3's label to follow.
     */
    public void setMusician(NewMusician newMusician) {
        musician = newMusician;
    }

    /**
     * Every view type gets the same item_all_task row, and the adapter itself is passed as the
     * holder's PathInfo.
     */
    public TempletBaseVH2 createItemViewHolder(ViewGroup parent, int viewType) {
        return new VH(inflate3(parent, R.layout.item_all_task, false), this);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * Guards for the video task, checked in order. A running video upload or a pending publish
     * payload stops with a toast, then a missing network stops with the unavailable-network text,
     * then the teenager-mode check runs.
     */
    private void checkUploadAndRecord(Activity activity) {
        if (VideoUploader.getInstance().isRunning()
                || PublishState.getInstance().getPayload() != null) {
            com.zaltatro.framework.component.utils.ToastUtils.show(activity,
                    "有视频还在上传中，稍等下呗");
            return;
        }

        if (!ToolUtils.checkNetwork(activity)) {
            com.zaltatro.framework.component.utils.ToastUtils.show(activity,
                    SkinManager.getInstance().getString(R.string.http_net_unavailable));
            return;
        }
        // When showCheckIfNeeded returns false, the method stops here and recording continues only
        // from onVerified; dismissing the dialog starts nothing. When it returns true, the
        // permission request follows straight away.
        if (!TeenyManager.getInstance().showCheckIfNeeded(activity,
                new TeenyCheckDialog.CheckCallback() {
                    @Override
                    public void onVerified() {
                        requestRecordPermission(activity);
                    }

                    @Override
                    public void onDismissed() {
                    }
                })) {
            return;
        }

        requestRecordPermission(activity);
    }

    private void requestRecordPermission(final Activity activity) {
        // Storage read and write, audio recording and camera are requested together under one
        // rationale key and text.
        ArrayList<String> permissionList = new ArrayList<>();
        permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissionList.add(Manifest.permission.RECORD_AUDIO);
        permissionList.add(Manifest.permission.CAMERA);
        boolean granted = PermissionUtils.requestWithRationale(
                "rational_record_vlog_key",
                this.activity,
                permissionList,
                "用于录制Vlog视频。",
                new Runnable() {
                    @Override
                    public void run() {
                        startRecordActivity(TaskAdapter.this.activity);
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                    }
                });
        // A true result means the permissions are already held, so recording starts here at once;
        // the first runnable also starts recording, and the second does nothing.
        if (granted) {
            startRecordActivity(this.activity);
        }
    }

    /**
     * Prepares and opens the recording screen. The player is moved on with next(), the file
     * downloader is set up, and the dynamic resource manager is initialised unless isAllReady2
     * already reports true.
     */
    private void startRecordActivity(final Activity activity) {
        PlayerController.next();
        com.liulishuo.filedownloader.FileDownloader.setup(activity);
        if (!DynamicResManager.getInstance().isAllReady2()) {
            DynamicResManager.getInstance().init();
        }
        Intent intent = new Intent();
        intent.setClass(activity, KGRecordActivityIn5sing.class);
        activity.startActivity(intent);
        if (activity != null) {
            // Passing 0 for both animations opens the recording screen without a transition.
            activity.overridePendingTransition(0, 0);
        }
    }

    /**
     * Row holder; data is the MusicianTask currently bound to it.
     */
    public class VH extends TempletBaseVH2<MusicianTask> {

        private TextView nameView;
        private BoldTextView beansView;
        private ImageView bgView;
        private TextView memoView;
        private TextView btnView;
        private TextView progressView;

        public VH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
        }

        @Override
        protected void initViews(View itemView) {
            // Views are looked up once per holder and reused on every bind.
            nameView = (TextView) itemView.findViewById(R.id.name);
            beansView = (BoldTextView) itemView.findViewById(R.id.beans);
            bgView = (ImageView) itemView.findViewById(R.id.bg);
            memoView = (TextView) itemView.findViewById(R.id.memo);
            btnView = (TextView) itemView.findViewById(R.id.btn);
            progressView = (TextView) itemView.findViewById(R.id.progress);//进度
        }

        @Override
        protected void setupListeners() {
            // Tapping the picture toggles the shared popup, anchored to this card's picture and
            // showing the task's text.
            bgView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // A holder with no bound task ignores the tap.
                    if (data == null) {
                        return;
                    }
                    if (tipPopup == null) {
                        tipPopup = new MemoPopupWindow(getContext());
                    }
                    if (tipPopup.isShowing()) {
                        tipPopup.dismiss();
                    } else {
                        tipPopup.showMemo(bgView, data.getText());
                    }
                }
            });
            // Clicks branch on status first and then on task id.
            btnView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    Intent intent;
                    switch (data.getStatus()) {
                        case 1: {
                            // Claims the reward. On success the item becomes status 2 and the
                            // whole list redraws, so the button turns into the claimed label. The
                            // toast names task_num beans, so 20 gives 获得20音豆; a failure toasts the
                            // error text.
                            MusicianTaskUpdateApi.getInstance().updateTask(data.getTask_id(), UserApi.getLoginSign(getContext()), new MusicianTaskUpdateApi.TaskUpdateCallback() {
                                @Override
                                public void onSuccess(String message) {
                                    data.setStatus(2);
                                    notifyDataSetChanged();
                                    ToastUtils.show(getContext(), "获得" + data.getTask_num() + "音豆");
                                }

                                @Override
                                public void onFailure(String err) {
                                    ToastUtils.show(getContext(), err);
                                }
                            });
                            // Claim analytics go out as soon as the request starts, not after it
                            // succeeds. Ids 1–4 use sendTabClick4328, 5–7 use sendTabClick4329 and
                            // 8–10 use sendTabClick4330; any other id sends nothing.
                            switch (data.getTask_id()) {
                                case 1:
                                    MusicianTaskUmsLogger.sendTabClick4328("每日登录");
                                    break;
                                case 2:
                                    MusicianTaskUmsLogger.sendTabClick4328("回复评论");
                                    break;
                                case 3:
                                    MusicianTaskUmsLogger.sendTabClick4328("应援发帖");
                                    break;
                                case 4:
                                    MusicianTaskUmsLogger.sendTabClick4328("发布动态");
                                    break;
                                case 5:
                                    MusicianTaskUmsLogger.sendTabClick4329("发布原创");
                                    break;
                                case 6:
                                    MusicianTaskUmsLogger.sendTabClick4329("发布翻唱");
                                    break;
                                case 7:
                                    MusicianTaskUmsLogger.sendTabClick4329("发布视频");
                                    break;
                                case 8:
                                    MusicianTaskUmsLogger.sendTabClick4330("歌曲热度");
                                    break;
                                case 9:
                                    MusicianTaskUmsLogger.sendTabClick4330("新增粉丝");
                                    break;
                                case 10:
                                    MusicianTaskUmsLogger.sendTabClick4330("自建比赛");
                                    break;
                            }
                            break;
                        }
                        // Claimed tasks ignore clicks.
                        case 2: {
                            //已领取
                            break;
                        }
                        // Open tasks lead to the place where each task is done; ids outside 1–10
                        // do nothing.
                        default:
                            switch (data.getTask_id()) {
                                case 1: {
                                    // 打卡
                                    MusicianSignInApi.getInstance().requestTasks(UserApi.getLoginSign(getContext()), new MusicianSignInApi.TaskCallback() {
                                        @Override
                                        public void onSuccess(String message) {
                                            ToastUtils.show(getContext(), message);
                                            data.setStatus(1);
                                            notifyDataSetChanged();
                                        }

                                        @Override
                                        public void onFailure(String errorMsg) {
                                            ToastUtils.show(getContext(), errorMsg);
                                        }
                                    });
                                    // Check-in analytics are sent when the request starts,
                                    // whatever its result.
                                    MusicianTaskUmsLogger.sendTabClick4325("每日登录-打卡");
                                    break;
                                }
                                case 2: {
                                    //回复评论
                                    ActivityUtils.toVisitorActivity(getContext(), UserApi.getUserId(), null, 2);
                                    MusicianTaskUmsLogger.sendTabClick4325("回复评论");
                                    break;
                                }
                                case 3: {
                                    //去社团
                                    if (musician != null && musician.getOwner_block_id() == 0) {
                                        // Opens the circle-creation page for the current user.
                                        ActivityUtils.toCircleActiveH5(getContext(), UserApi.getUserId());
                                        MusicianTaskUmsLogger.sendTabClick4325("应援发帖-去创圈");
                                    } else if (musician != null) {
                                        // Opens the list for the musician's own block; the empty
                                        // strings and -1 are passed as they stand.
                                        ActivityUtils.toCmyInfoListActivity(getContext(), "", musician.getOwner_block_id(), "", -1);
                                        MusicianTaskUmsLogger.sendTabClick4325("应援发帖-去完成");
                                    }
                                    break;
                                }
                                case 4: {
                                    // 发布动态
                                    intent = new Intent(getContext(), FindDynamicReleaseActivity.class);
                                    startActivity(intent);
                                    MusicianTaskUmsLogger.sendTabClick4325("发布动态");
                                    break;
                                }
                                case 5: {
                                    // 发布原创
                                    startActivity(new Intent(getContext(), GetFileActivity.class));
                                    MusicianTaskUmsLogger.sendTabClick4326("发布原创");
                                    break;
                                }
                                case 6: {
                                    //发布翻唱
                                    startActivity(new Intent(getContext(), GetFileActivity.class));
                                    MusicianTaskUmsLogger.sendTabClick4326("发布翻唱");

                                    break;
                                }
                                case 7: {
                                    //发布视频
                                    checkUploadAndRecord(activity);
                                    break;
                                }
                                case 8: {
                                    //歌曲热度
                                    ActivityUtils.toVisitorActivity(getContext(), UserApi.getUserId(), null, VH.this);
                                    MusicianTaskUmsLogger.sendTabClick4327("歌曲热度");
                                    break;
                                }
                                case 9: {
                                    //新增粉丝
                                    ActivityUtils.toVisitorActivity(getContext(), UserApi.getUserId(), null, VH.this);
                                    MusicianTaskUmsLogger.sendTabClick4327("新增粉丝");
                                    break;
                                }
                                case 10: {
                                    //自建比赛
                                    if (loadingDialog == null) {
                                        loadingDialog = new MessageLoadingDialog(getContext());
                                    }
                                    if (!loadingDialog.isShowing()) {
                                        loadingDialog.show();
                                    }

                                    MusicianTaskUmsLogger.sendTabClick4327("自建比赛");
                                    // Searches with the login sign as the keyword under the tag
                                    // SelfCompetitionFragment. The callback first closes the
                                    // loading dialog and then acts on the request code.
                                    new CompetitionSearchRequest("SelfCompetitionFragment", new BaseLogic.LogicCallback() {
                                        @Override
                                        public void onLogicCallback(LogicResult result, int logicRequestCode) {
                                            if (loadingDialog.isShowing()) {
                                                loadingDialog.cancel();
                                            }
                                            switch (logicRequestCode) {
                                                case 1:
                                                    int code = result.getReturnCode();
                                                    Intent intent;
                                                    // Both return-code branches open the topic screen
                                                    // with a Topic titled 创建大赛 and id "-1", so code
                                                    // 15014 leads to the same page as any other code.
                                                    if (code == 15014) {
                                                        intent = new Intent();
                                                        intent.setClass(getContext(), FarmTopicActivity.class);
                                                        intent.putExtra("topic", new Topic("-1", "创建大赛", "https://music.example/subject/activity_tpl/modify.html",
                                                                null, -1L, null));
                                                        startActivity(intent);

                                                    } else {
                                                        intent = new Intent();
                                                        intent.setClass(getContext(), FarmTopicActivity.class);
                                                        intent.putExtra("topic", new Topic("-1", "创建大赛", "https://music.example/subject/activity_tpl/modify.html",
                                                                null, -1L, null));
                                                        startActivity(intent);
                                                    }
                                                    break;
                                                // Code 2 shows the server message as the title of a
                                                // buttonless tips dialog, closed through its 我知道了
                                                // exit text. An empty message shows nothing.
                                                case 2:
                                                    String msg = result.getMessage();
                                                    int returnCode = result.getReturnCode();
                                                    if (!TextUtils.isEmpty(msg)) {
                                                        TipsDialog tipsDialog = new TipsDialog(getContext());
                                                        tipsDialog.setMessage("创建比赛");
                                                        tipsDialog.setDataEmptyVisible(true);
                                                        tipsDialog.showMessage();
                                                        tipsDialog.setTitle(msg).hideButtons(true).setExitText("我知道了");
                                                        tipsDialog.show();
                                                    }
                                                    break;
                                                // Codes 32501 and 32502 toast the message when it is
                                                // not empty. Any other request code only closes the
                                                // loading dialog.
                                                case 32501:
                                                case 32502:
                                                    String message = result.getMessage();
                                                    if (!TextUtils.isEmpty(message)) {
                                                        ToastUtils.show(getContext(), message);
                                                    }
                                                    break;
                                            }
                                        }
                                    }).searchKeyword(UserApi.getLoginSign(getContext()));
                                    break;
                                }
                            }
                    }
                }
            });
        }

        @Override
        protected void bindView(int position) {
            nameView.setText(data.getTask_name());
            // The bean count is shown with a trailing space, so 20 becomes "20 ".
            beansView.setText(data.getTask_num() + " ");
            memoView.setText(data.getText());
            //进度
            if (data.getNeed_finish_task_num() > 0) {
                Spannable spannable = new SpannableString(String.valueOf(data.getCurr_finish_task_num()));
                spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#00B0A8")), 0, spannable.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                progressView.setText("完成(");
                progressView.append(spannable);
                progressView.append("/" + data.getNeed_finish_task_num() + ")");
                progressView.setVisibility(View.VISIBLE);
            } else {
                progressView.setVisibility(View.GONE);
            }
            // Holders are recycled, so full opacity is restored on every bind before claimed rows
            // are dimmed again.
            bgView.setAlpha(1f);
            beansView.setAlpha(1f);
            nameView.setAlpha(1f);
            // Status 1 shows the claim button. Status 2 hides progress and dims picture, beans and
            // name to 0.4. Any other value shows the open button, reading 打卡 for task 1 and 去完成
            // for the rest.
            switch (data.getStatus()) {
                case 1: {
                    btnView.setText("领取");
                    btnView.setBackgroundResource(R.drawable.musician_center_task_btn_bg2);
                    break;
                }
                case 2: {
                    //已领取
                    progressView.setVisibility(View.GONE);
                    btnView.setText("已领取");
                    btnView.setBackgroundResource(R.drawable.musician_center_task_btn_bg3);
                    bgView.setAlpha(0.4f);
                    beansView.setAlpha(0.4f);
                    nameView.setAlpha(0.4f);
                    break;
                }
                default: {
                    btnView.setBackgroundResource(R.drawable.musician_center_task_btn_bg);
                    if (data.getTask_id() == 1) {
                        btnView.setText("打卡");
                    } else {
                        btnView.setText("去完成");
                    }
                    break;
                }
            }
            // Picks each task's picture by id; ids outside 1–10 keep whatever picture the recycled
            // view last had.
            switch (data.getTask_id()) {
                case 1: {
                    bgView.setImageResource(R.drawable.task1_61010);
                    break;
                }
                case 2: {
                    bgView.setImageResource(R.drawable.task3_61010);
                    break;
                }
                case 3: {
                    bgView.setImageResource(R.drawable.task4_61010);
                    // This runs after the status switch, so when owner_block_id is 0, task 3 reads
                    // 去创圈 whatever label the status chose.
                    if (musician != null && musician.getOwner_block_id() == 0) {
                        btnView.setText("去创圈");
                    }
                    break;
                }
                case 4: {
                    bgView.setImageResource(R.drawable.task2_61010);
                    break;
                }
                case 5: {
                    bgView.setImageResource(R.drawable.task5_61010);
                    break;
                }
                case 6: {
                    bgView.setImageResource(R.drawable.task6_61010);
                    break;
                }
                case 7: {
                    bgView.setImageResource(R.drawable.task7_61010);
                    break;
                }
                case 8: {
                    bgView.setImageResource(R.drawable.task8_61010);
                    break;
                }
                case 9: {
                    bgView.setImageResource(R.drawable.task9_61010);
                    break;
                }
                case 10: {
                    bgView.setImageResource(R.drawable.task10_61010);
                    break;
                }
            }
        }
    }

}
