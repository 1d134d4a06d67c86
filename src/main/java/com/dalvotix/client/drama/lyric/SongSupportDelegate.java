/*
 * Drives the support panel of the song play page: it shows listen and support counts and up to
 * three supporter avatars, lets a logged-in user spend a support on the current song, and shows or
 * hides the single-line lyric view. Views are bound in initView, put in their default state by
 * initData and wired in initEvent. onSongSet asks the DramaSupportRequest model for supporters and
 * count, and onSongChanged wipes the panel. Request replies arrive by key in onLogicCallback.
 * onResult handles keys posted by other parts of the page, including key 16, which is posted after
 * a successful support to reload the avatars.
 */
package com.dalvotix.client.drama.lyric;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.delegate.SingBaseDelegateActivity;
import com.zaltatro.common.player.PlayerController;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.http.NetWorkUtil;
import com.zaltatro.framework.lyric.LyricInfo;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.dialog.ViewDialog;
import com.dalvotix.client.drama.request.DramaSupportRequest;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.TrsasureActivity;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.newplay.util.SongPurchaseChecker;
import com.dalvotix.client.newplay.widget.SingleLyricView;
import com.dalvotix.client.play.SongDetailStatistics;
import com.dalvotix.client.play.SongUmsReporter;
import com.dalvotix.client.play.lockscreen.loader.LyricLoadTask;
import com.dalvotix.client.play.model.RankTextPair;
import com.dalvotix.client.play.statistics.PlayPageStatistics;
import com.dalvotix.client.play.ui.SupportListActivity;
import com.dalvotix.client.rank.MusicRankActivity2;
import com.dalvotix.client.teenagers.TeenyCheckDialog;
import com.dalvotix.client.teenagers.TeenyManager;
import com.dalvotix.client.ufl.UflRecorder;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.videorecord.dialog.LoadingDialog;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.dalvotix.client.widget.LogoutDialog;

import java.util.ArrayList;

/**
 * 歌曲支持的实现
 * <p>
 * 支持计数及头像、点击支持歌曲
 */
public class SongSupportDelegate extends SongPlaybackDelegate
        implements LyricLoadTask.LyricCallback {

    /**
     * Tag whose queued requests are cancelled when the loading dialog is dismissed.
     */
    private String requestTag = "supperTag";
    /**
     * 发表弹幕，弹幕区的弹幕滚动视图
     */
    private DanmuDelegate supportDelegate;

    private TextView listenCount;

    private TextView supportCount;

    /**
     * 已支持列表（仅列表，不包括计数等）
     */
    private RelativeLayout supportList;
    /**
     * 已支持列表第三个用户
     */
    private RelativeLayout list3Layout;
    private FrescoDraweeView list3;
    /**
     * 已支持列表第二个用户
     */
    private RelativeLayout list2Layout;
    private FrescoDraweeView list2;
    /**
     * 已支持列表第一个用户
     */
    private RelativeLayout list1Layout;
    private FrescoDraweeView list1;
    /**
     * 未支持列表（仅未支持标志）
     */
    private RelativeLayout unsupportList;
    /**
     * 支持当前歌曲，点击之后会触发支持歌曲
     */
    private View supportLyricButton;

    /**
     * Blocking dialog shown while a support request is in flight; it is closed by the success or
     * failure callback, or by the back key.
     */
    private LoadingDialog loadingDialog;
    private TextView supportTitle;
    private ImageView arrow;
    /**
     * First-time support confirmation; kept as a field so clearState can cancel it when the song
     * changes.
     */
    private LogoutDialog supportDialog;
    /**
     * Dialog for the not-enough-doudou failure, kept so clearState can cancel it.
     */
    private ViewDialog confirmDialog;

    /**
     * Registered with the lyric manager in initView; only the lyric load callbacks change its
     * visibility.
     */
    private SingleLyricView lyricView;

    public SongSupportDelegate(SingBaseDelegateActivity activity) {
        super(activity);
    }


    @Override
    public void attachView(View rootView) {
        // The danmu delegate is built after the parent has attached the root view, and it is
        // attached to the same root.
        super.attachView(rootView);

        //弹幕区
        supportDelegate = new DanmuDelegate(activity) {
            @Override
            protected boolean isAvailable() {
                // Danmu is only available for a non-null song that is not a drama.
                return song != null && !song.isDrama();
            }

            @Override
            protected boolean isSupported() {
                return true;
            }
        };
        supportDelegate.attachView(rootView);
        // Starts inactive; onResult key 17 with arg1 equal to 1 turns it on.
        supportDelegate.setActive(false);
        // Registering with the activity lets the activity drive the danmu delegate alongside this
        // one.
        activity.addDelegate(supportDelegate);

    }

    @Override
    protected void initView(View contentView) {
        listenCount = (TextView) contentView.findViewById(R.id.listenCount);
        supportCount = (TextView) contentView.findViewById(R.id.supportCount);
        supportList = (RelativeLayout) contentView.findViewById(R.id.supportList);
        list3Layout = (RelativeLayout) contentView.findViewById(R.id.list3Layout);
        list3 = (FrescoDraweeView) contentView.findViewById(R.id.list3);
        list2Layout = (RelativeLayout) contentView.findViewById(R.id.list2Layout);
        list2 = (FrescoDraweeView) contentView.findViewById(R.id.list2);
        list1Layout = (RelativeLayout) contentView.findViewById(R.id.list1Layout);
        list1 = (FrescoDraweeView) contentView.findViewById(R.id.list1);
        unsupportList = (RelativeLayout) contentView.findViewById(R.id.unsupportList);
        supportLyricButton = contentView.findViewById(R.id.play_lyric_support);
        supportTitle = (TextView) contentView.findViewById(R.id.support_title);
        arrow = (ImageView) contentView.findViewById(R.id.arrow);
        lyricView = (SingleLyricView) contentView.findViewById(R.id.singleLyricView);
        // Hands the lyric view to the shared lyric manager so it receives lyric updates.
        getLyricManager2().addView(lyricView);
    }

    @Override
    protected void initData() {
        // Default layout: the unsupported badge is shown and the supporter list, arrow and title
        // stay hidden until a supporter list arrives under key 8211.
        supportList.setVisibility(View.GONE);
        arrow.setVisibility(View.GONE);
        supportTitle.setVisibility(View.GONE);
        unsupportList.setVisibility(View.VISIBLE);

        loadingDialog = new LoadingDialog(getActivity());
        // Touches outside the dialog and normal cancel are both off, so the back key handler below
        // is the only way for the user to close it.
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);
        loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the first back press counts; key repeats from a held button are ignored.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    cancelLoadingDialog();
                }
                // Returning false leaves the key event unconsumed.
                return false;
            }
        });
        loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Cancelling on dismiss covers every path that closes the dialog, so no support
                // reply lands after the user gave up waiting.
                MyApplication.getRequestQueenManager().cancelAll(requestTag);
            }
        });

        // The support count is not reset here; it is set when key 8212 replies.
        setListenCount(0);

    }

    @Override
    protected void initEvent() {
        //点击支持歌曲
        supportLyricButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // song is null after clearState, so taps between a song change and the next
                // support reply do nothing.
                if (song == null) {
                    return;
                }

                //青少年模式校验
                if (!TeenyManager.getInstance().guardPlayback(activity, new TeenyCheckDialog.CheckCallback() {
                    @Override
                    public void onVerified() {
                        SongUmsReporter.reportTabClick20225(song, "歌曲弹幕页");

                        supportSong();
                    }

                    @Override
                    public void onDismissed() {

                    }
                })) {
                    // guardPlayback returning false means the teen-mode check is still pending,
                    // and onVerified will report and support later. Returning true lets the tap
                    // report and support at once.
                    return;
                }

                SongUmsReporter.reportTabClick20225(song, "歌曲弹幕页");
                supportSong();
            }
        });
        supportList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the player's current song instead of the song field, so the list opens
                // even after clearState has nulled song. The click is reported before the null
                // check.
                Song sp = PlayerController.fetchCurrentSong();
                SongUmsReporter.reportSongClick20234(sp);
                if (sp != null) {
                    PlayPageStatistics.reportSupportRanklist();
                    // SupportListActivity receives the song id and type as the extras "id" and
                    // "type".
                    getActivity().startActivity(new Intent(getActivity(), SupportListActivity.class).putExtra("id", sp.getId()).putExtra("type", sp.getType()));
                }
            }
        });
        arrow.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // The arrow and the title simply forward to the list's click, with debouncing
                // against double taps.
                supportList.performClick();
            }
        });
        supportTitle.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                supportList.performClick();
            }
        });
    }

    private void cancelLoadingDialog() {
        // Skips the cancel when the activity is finishing. cancel also dismisses, which fires the
        // request-cancelling listener.
        if (loadingDialog != null && getActivity() != null && !getActivity().isFinishing()) {
            loadingDialog.cancel();
        }
    }


    public void setListenCount(long count) {
        // ToolUtils.getFormatNumber formats the raw count for display; initData and clearState
        // pass 0.
        listenCount.setText(ToolUtils.getFormatNumber(count));
    }

    public void setSupportCount(long count) {
        supportCount.setText(ToolUtils.getFormatNumber(count));
    }

    /**
     * 设置歌曲支持列表用户，使用时须注意需支持和无用户支持的各显示情况
     * @param UserLists 支持列表用户信息
     */
    private void showSupporters(ArrayList<User> UserLists) {
        // Any list from key 8211 switches the panel from the unsupported badge to the supporter
        // list, arrow and title.
        if(UserLists.size() >= 0){
            supportList.setVisibility(View.VISIBLE);
            arrow.setVisibility(View.VISIBLE);
            supportTitle.setVisibility(View.VISIBLE);
            unsupportList.setVisibility(View.GONE);
        }

        // Fills one slot per supporter, in list order, up to three, each avatar fetched at 200 by
        // 200. For 2 users, slots 1 and 2 are shown and slot 3 is hidden. For 5 users, only the
        // first three appear. An empty list changes no slot.
        if (UserLists.size() == 1) {
            list1Layout.setVisibility(View.VISIBLE);
            list1.setCustomImgUrl(ToolUtils.getPhoto(UserLists.get(0).getPhoto(), 200,200));
            list2Layout.setVisibility(View.GONE);
            list3Layout.setVisibility(View.GONE);
        } else if (UserLists.size() == 2) {
            list1Layout.setVisibility(View.VISIBLE);
            list1.setCustomImgUrl(ToolUtils.getPhoto(UserLists.get(0).getPhoto(), 200,200));
            list2Layout.setVisibility(View.VISIBLE);
            list2.setCustomImgUrl(ToolUtils.getPhoto(UserLists.get(1).getPhoto(), 200,200));
            list3Layout.setVisibility(View.GONE);
        } else if (UserLists.size() >= 3) {
            list1Layout.setVisibility(View.VISIBLE);
            list1.setCustomImgUrl(ToolUtils.getPhoto(UserLists.get(0).getPhoto(), 200,200));
            list2Layout.setVisibility(View.VISIBLE);
            list2.setCustomImgUrl(ToolUtils.getPhoto(UserLists.get(1).getPhoto(), 200,200));
            list3Layout.setVisibility(View.VISIBLE);
            list3.setCustomImgUrl(ToolUtils.getPhoto(UserLists.get(2).getPhoto(), 200,200));
        }
    }

    private void clearState() {
        // Nulling song makes the click handler, supportSong and onResult ignore input until a new
        // song is set.
        song = null;
        setListenCount(0);
        setSupportCount(0);
        supportList.setVisibility(View.GONE);
        arrow.setVisibility(View.GONE);
        supportTitle.setVisibility(View.GONE);
        // Unlike initData, the unsupported badge is hidden too, so the panel shows neither state
        // until supporter data arrives.
        unsupportList.setVisibility(View.GONE);

        supportDelegate.resetDanmu();

        // Open dialogs are cancelled so a confirmation or top-up prompt cannot act on a song that
        // is no longer current.
        if (supportDialog != null && supportDialog.isShowing()) {
            supportDialog.cancel();
        }
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.cancel();
        }
    }

    public void supportSong() {
        if (song == null) return;

        // A user who is not logged in is sent to login, and the support is not queued.
        if (!MyApplication.getInstance().isLogin) {
            activity.toLogin();
            //if you haven't login, return
            return;
        }

        // checkPurchase is called with 2; a false result stops the support.
        if (!SongPurchaseChecker.checkPurchase(song, 2)) {
            return;
        }

        final int id = song.getId();
        final String type = song.getType();
        // Both id and type are needed by the request; songs with a non-positive id or empty type
        // are silently ignored.
        if (id > 0 && !TextUtils.isEmpty(type)) {
            int status = song.getStatus();
            // Only status 1 can be supported. Statuses 0, -1, -2, -3 and -4 each get their own
            // toast, and any other status does nothing.
            switch (status) {
                case 1:
                    PlayPageStatistics.reportSupport();
                    Song currentSong = new Song();
                    currentSong.setId(id);
                    currentSong.setType(type);
                    UflRecorder.addRecord(getActivity(), currentSong, "support");
                    // The first-time flag decides whether the user confirms the cost in a dialog
                    // or the request is sent straight away.
                    if (UserApi.isFirstSupportSong()) {
                        SpannableStringBuilder builder = new SpannableStringBuilder("消耗100豆豆将为歌曲支持一次\n每周支持最高的歌曲可获得曝光奖励");
                        ForegroundColorSpan style = new ForegroundColorSpan(SkinManager.getInstance().getInteger(R.color.b_color_c8));
                        // Colours characters 2 to 6 of the title. In the message these are
                        // "100豆豆", the cost amount.
                        builder.setSpan(style, 2, 7, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        supportDialog = new LogoutDialog(getActivity()).setMessageColor(getActivity().getResources().getColor(R.color.b_color_t1)).setCheckBoxVisible(true).setCheckBoxText("  下次不再提示").setMessage("支持推歌").setTitleText(builder).setConfirmListener(new LogoutDialog.ConfirmListener() {
                            @Override
                            public void rightClick() {
                                // Without a network the confirm tap sends nothing.
                                if (!NetWorkUtil.isNetworkAvailable(getActivity())) {
                                    return;
                                }
                                if (id > 0 && !TextUtils.isEmpty(type)) {
                                    loadingDialog.show();
                                    ((DramaSupportRequest) model).requestSupport(id, type, UserApi.getLoginSign(getActivity()));
                                    // The checkbox is read only on confirm, so the prompt is
                                    // turned off only after a confirmed support with the box
                                    // ticked.
                                    if (supportDialog.isChecked()) {
                                        UserApi.setFirstSupportSong(false);
                                    }
                                }
                            }
                        });
                        supportDialog.show();
                    } else {
                        // Repeats the id and type check before showing the loading dialog and
                        // sending the request with the login sign.
                        if (id > 0 && !TextUtils.isEmpty(type)) {
                            loadingDialog.show();
                            ((DramaSupportRequest) model).requestSupport(id, type, UserApi.getLoginSign(getActivity()));
                        }
                    }
                    break;
                case 0:
                    showToast("该歌曲还在审核中");
                    break;
                case -2:
                    showToast("该歌曲已隐藏");
                    break;
                case -1:
                    showToast("该歌曲已被删除");
                    break;
                case -3:
                    showToast("该歌曲已被运营隐藏");
                    break;
                case -4:
                    showToast("该歌曲未通过审核");
                    break;

                default:
                    break;
            }

        }

    }

    @Override
    public void onSongSet(Song song) {
        // A null song leaves the previous counts in place.
        if (song == null) return;

        setListenCount(song.getPlayCount());
        // Intercepted songs and dramas are not supported. They get no supporter or count request,
        // and the button is disabled at half opacity.
        if (!song.intercept() && !song.isDrama()) {
            ((DramaSupportRequest) model).requestSupporters(song.getId(), song.getType());
            ((DramaSupportRequest) model).requestSupportCount(song.getId(), song.getType());

            supportLyricButton.setEnabled(true);
            supportLyricButton.setAlpha(1.0f);
        } else {
            supportLyricButton.setEnabled(false);
            supportLyricButton.setAlpha(0.5f);
        }
    }


    @Override
    public void onSongChanged(Song song) {
        // Clears the panel immediately so stale counts and dialogs do not carry over while the new
        // song loads.
        clearState();
    }


    @Override
    protected BaseLogic createModel() {
        // The model is built from createRequester, and callers cast model to DramaSupportRequest,
        // so an override must keep returning that type.
        return createRequester();
    }

    protected DramaSupportRequest createRequester() {
        return new DramaSupportRequest(tag, this);
    }

    @Override
    public void onLogicCallback(LogicResult result, int key) {
        switch (key) {
            // Supporter list reply; a null list leaves the panel as it is.
            case 8211:
                ArrayList<User> UselList = (ArrayList<User>) result.getReturnObject();

                if(UselList != null){
                    showSupporters(UselList);
                }

                break;

            // Support count reply; applied only on success, taking the count from arg1.
            case 8212: {
                if (result.isSuccess()) {
                    setSupportCount(result.getArg1());
                }
            }
            break;
            // Support succeeded: the loading dialog is closed and a result dialog is shown whose
            // confirm button opens the music rank page with no transition animation.
            case 8213:
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.cancel();
                }

                LogoutDialog dialog = new LogoutDialog(getActivity());
                dialog.setTitle("每周支持值最高的歌曲\n可获得曝光奖励");
                dialog.setMessage("支持成功");
                dialog.setExitText("查看支持榜");
                dialog.setCancelText("关闭");
                dialog.setConfirmListener(new LogoutDialog.ConfirmListener() {
                    @Override
                    public void rightClick() {
                        Intent intent = new Intent(getActivity(), MusicRankActivity2.class);
                        intent.putExtra("bigPhotoUrl", "https://static.example/app/images/all/rank/60750/hot_new_big.png");
                        getActivity().startActivity(intent);
                        getActivity().overridePendingTransition(0, 0);
                    }
                });
                dialog.show();
                int supportState = result.getArg1();
                int supportCount = result.getArg2();
                String message = result.getMessage();
                if (TextUtils.isEmpty(message)) {
                }
                // Posts key 16, the same key onResult answers by reloading the supporter avatars,
                // so the new supporter can appear.
                postResult(null, 16);
                break;
            // Support failed. When SongPurchaseChecker.handleResult returns false, the method
            // returns before any dialog or toast handling.
            case 8214:
                if (!SongPurchaseChecker.handleResult(result)) {
                    return;
                }
                String errorMsg = result.getMessage();
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.cancel();
                }

                // The server message is compared literally, so only that exact text opens the
                // top-up dialog; any other non-empty message becomes a toast.
                if ("您的豆豆不足".equals(errorMsg)) {
                    confirmDialog = createDoudouNotEnoughDialog(activity);
                    confirmDialog.show();
                } else {
                    if (!TextUtils.isEmpty(errorMsg)) {
                        ToolUtils.showToast(getActivity(), errorMsg);
                    }
                }
                break;
            case 196609:
                // Shows the message as a toast with the application context, and shows nothing
                // when the message is empty.
                if (!TextUtils.isEmpty(result.getMessage())) {
                    ToolUtils.showToast(MyApplication.getContext(), result.getMessage());
                }
                break;
            case 8225:
                // Restores the unsupported layout, the same state initData sets.
                supportList.setVisibility(View.GONE);
                arrow.setVisibility(View.GONE);
                supportTitle.setVisibility(View.GONE);
                unsupportList.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Static so other screens can show it. It builds a non-cancelable dialog from the logout
     * layout. Confirm opens TrsasureActivity with the isFromPage extra, tracks the recharge and
     * dismisses the dialog; cancel only dismisses it.
     */
    public static ViewDialog createDoudouNotEnoughDialog(final Activity activity) {
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_logout, null);
        TextView title = (TextView) view.findViewById(R.id.tv_logoutdialog_title);

        TextView remedy = (TextView) view.findViewById(R.id.bt_logout_dailog_exit);
        TextView cancel = (TextView) view.findViewById(R.id.bt_logout_dailog_cancle);
        final ViewDialog dialog = ViewDialog.create(activity, view);
        dialog.setCanceledOnTouchOutside(false);
        // With outside touches and back both disabled, only the two buttons close this dialog.
        dialog.setCancelable(false);
        title.setText("您的豆豆数额不足，可以兑换豆豆继续支持这首歌哦");
        remedy.setText("确定");
        remedy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, TrsasureActivity.class);
                intent.putExtra("isFromPage", "music_detail_doudou_not_enough");
                activity.startActivity(intent);
                SongDetailStatistics.trackRecharge();
                dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    public void onEventMainThread(RankTextPair pair) {
    }

    @Override
    public void onResult(LogicResult result, int key) {
        // The parent handles the key first, then this class reacts to its own keys.
        super.onResult(result, key);

        switch (key) {
            // Key 9 repeats the click flow without the click report: a pending teen-mode check
            // defers to onVerified, otherwise the support runs now.
            case 9:
                if (TeenyManager.getInstance().guardPlayback(activity, new TeenyCheckDialog.CheckCallback() {
                    @Override
                    public void onVerified() {
                        // song is checked again because it may have been cleared while the check
                        // dialog was open.
                        if (song != null) {
                            supportSong();
                        }
                    }

                    @Override
                    public void onDismissed() {
                    }
                })) {
                } else {
                    return;
                }

                if (song != null) {
                    supportSong();
                }
                break;
            case 16:
                // Reloads the supporter avatars after a support, unless the song is intercepted.
                if (song != null && !song.intercept()) {
                    ((DramaSupportRequest) model).requestSupporters(song.getId(), song.getType());
                }
                break;

            case 17:
                long shareCount = result.getArg1();
                // Only an arg1 of exactly 1 activates danmu; any other value deactivates it.
                if (shareCount == 1) {
                    supportDelegate.setActive(true);
                } else {
                    supportDelegate.setActive(false);
                }
                break;
        }
    }

    @Override
    public void onResultLyricError(Object task, VolleyError error, int errorCode) {
        // The load task object is the Song the lyric was requested for, so each loader callback
        // casts it and forwards to the typed handler.
        onLyricError((Song) task, error, errorCode);
    }

    @Override
    public void onResultLyricNotFount(Object task, String message) {
        onLyricNotFound((Song) task, message);
    }

    @Override
    public void onResultLyricSuccess(Object task, long modifiedTime, LyricInfo result) {
        onLyricLoaded((Song) task, modifiedTime, result);
    }

    public void onLyricLoaded(Song task, long modifiedTime, LyricInfo result) {
        // A loaded lyric only makes the view visible; the shared lyric manager supplies its
        // content.
        lyricView.setVisibility(View.VISIBLE);
    }

    public void onLyricError(Song task, VolleyError error, int errorCode) {
        // Errors and missing lyrics both hide the view, so no empty lyric line is left on screen.
        lyricView.setVisibility(View.GONE);
    }

    public void onLyricNotFound(Song task, String message) {
        lyricView.setVisibility(View.GONE);
    }
}
