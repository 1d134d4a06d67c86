/*
 * Shows a support leaderboard for the player's current song: a paged list of users who supported
 * it, a header with the song's details, and a footer with the signed-in user's rank and a support
 * button. Loading goes through a UserListRequest logic object. toGetDataList, login and support
 * events start its calls, and each reply returns to onLogicCallback under an operation code. That
 * callback then updates the title, rank text, song header, cached user or list items. Supporting
 * needs login, a purchase check against the result kept from code 8226 and, on first use, a
 * confirmation dialog. After a successful support, finish posts a RankTextPair event.
 */
package com.dalvotix.client.play.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListActivity;
import com.zaltatro.common.player.PlayerController;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.http.NetWorkUtil;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.album.b.AlbumBrief;
import com.dalvotix.client.album.b.AlbumExtra;
import com.dalvotix.client.database.SongCache;
import com.dalvotix.client.database.UserCache;
import com.dalvotix.client.live.util.HonorPicLoader;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.newplay.util.SongPurchaseChecker;
import com.dalvotix.client.newplay.danmu.PlayDanmuLogicView;
import com.dalvotix.client.play.adapter.SupportListAdapter;
import com.dalvotix.client.play.comment.UserListRequest;
import com.dalvotix.client.play.model.RankTextPair;
import com.dalvotix.client.play.statistics.PlayPageStatistics;
import com.dalvotix.client.teenagers.TeenyCheckDialog;
import com.dalvotix.client.teenagers.TeenyManager;
import com.dalvotix.client.ufl.UflRecorder;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.videorecord.dialog.LoadingDialog;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.dalvotix.client.widget.LogoutDialog;
import com.ypy.eventbus.EventBus;

/**
 * The generic arguments fix the list item type to User but leave logic and adapter as base types,
 * so later code casts them to UserListRequest and SupportListAdapter where it uses them.
 */
public class SupportListActivity extends TDataListActivity<ListLogic, User, RecyclerView.Adapter> {
    private RelativeLayout songInfoLayout;
    private FrescoDraweeView songIconView;
    private TextView songNameView;
    private TextView userNameView;
    private ImageView userVerifiedIcon;
    private ImageView songUserVerifiedIcon;
    private RelativeLayout supportLayout;
    private FrescoDraweeView userAvatarView;
    private TextView rankingView;
    private TextView supportView;

    /**
     * Held as a field so the confirm callback can read the dialog's checkbox after it was built.
     */
    private LogoutDialog supportDialog;
    private LoadingDialog loadingDialog;
    private User user;
    private Song song;
    /**
     * Every submitSupport call carries this tag, so the loading dialog's dismiss listener can
     * cancel all queued support requests together.
     */
    private String supportTag = "supperTag";
    private UserCache userCache;
    /**
     * Becomes true only when a support succeeds (code 8213), and finish reads it to decide whether
     * to post the rank event.
     */
    private boolean supported = false;
    /**
     * Null until a code 8226 reply arrives; doSupport passes it to
     * SongPurchaseChecker.handleResult before any support is sent.
     */
    private LogicResult lastResult;

    /**
     * Each call builds a new UserListRequest through reloadAfterLogin, as provideListLogic also
     * does.
     */
    @Override
    protected BaseLogic creatLogic() {
        return reloadAfterLogin();
    }

    @Override
    protected ListLogic provideListLogic() {
        return reloadAfterLogin();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return checkLogin();
    }

    /**
     * Passes this activity as the request's callback target, together with the page TAG.
     */
    protected UserListRequest reloadAfterLogin() {
        return new UserListRequest(TAG, this);
    }

    @Override
    protected RecyclerView.LayoutManager provideLayoutManager() {
        return new LinearLayoutManager(this);
    }

    /**
     * The adapter is given the base class's items list, so when updateRank edits that list the
     * change shows after notifyDataSetChanged.
     */
    protected SupportListAdapter checkLogin() {
        return new SupportListAdapter(this, items, this);
    }

    /**
     * The page also opens for guests, and login-only parts are gated inside by isLogin checks.
     */
    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    protected boolean setNeedObserver() {
        return true;
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_support_list;
    }

    @Override
    protected void readIntentData(Intent intent) {
        // The serialized "data" extra is read, then at once replaced by the player's current song,
        // so the page follows PlayerController and later code null-checks song.
        song = (Song) intent.getSerializableExtra("data");
        song = PlayerController.fetchCurrentSong();
    }

    @Override
    protected void findViews() {
        super.findViews();
        findLayerViews();
        songInfoLayout = (RelativeLayout) findViewById(R.id.song_info_layout);
        songIconView = (FrescoDraweeView) findViewById(R.id.songIcon);
        songNameView = (TextView) findViewById(R.id.songName);
        userNameView = (TextView) findViewById(R.id.userName);
        userVerifiedIcon = (ImageView) findViewById(R.id.user_v);
        songUserVerifiedIcon = (ImageView) findViewById(R.id.song_user_v);
        supportLayout = (RelativeLayout) findViewById(R.id.support_layout);
        userAvatarView = (FrescoDraweeView) findViewById(R.id.icon);
        rankingView = (TextView) findViewById(R.id.rankingTv);
        supportView = (TextView) findViewById(R.id.supportTv);
    }

    @Override
    protected void initViews() {
        super.initViews();
        ((SimpleItemAnimator)refreshLayout.getRecyclerView().getItemAnimator()).setSupportsChangeAnimations(false);
        titleView.setText("歌曲支持榜");
        titleBarLayout.setVisibility(View.VISIBLE);
        helpButton.setIsMusicPlayPage(false);
        // toGetDataList turns this size into a page number as offset / pageSize + 1, for example
        // offset 20 gives page 3.
        setPageSize(10);

        loadingDialog = new LoadingDialog(this);
        // Touch-outside and normal cancel are disabled, so only the back-key handler below or code
        // can close the dialog.
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(false);
        loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                // Checking a repeat count of 0 makes a held back key close the dialog once, not on
                // each repeat.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    dismissLoading();
                }
                return false;
            }
        });

        loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Any way the dialog closes (back key, success or failure) drops queued requests
                // tagged with supportTag.
                MyApplication.getRequestQueenManager().cancelAll(supportTag);
            }
        });
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        supportView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When guardPlayback returns false the click stops here and support runs only from
                // onVerified. Closing the check dialog does nothing, and a true result supports at
                // once.
                if (!TeenyManager.getInstance().guardPlayback(SupportListActivity.this, new TeenyCheckDialog.CheckCallback() {
                    @Override
                    public void onVerified() {
                        doSupport();
                    }

                    @Override
                    public void onDismissed() {

                    }
                })) {
                    return;
                }

                doSupport();
            }
        });

        songInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (song == null) {
                    return;
                }
                // Only the activity is passed, so the play page opens without being handed this
                // song.
                ToolUtils.toPlayActivity(SupportListActivity.this);
            }
        });
    }

    /**
     * Goes to login for guests. For signed-in users it runs the purchase checks, records
     * statistics, and then either shows the first-time confirmation or submits directly.
     */
    private void doSupport() {
        if (song == null) {
            return;
        }

        if (!MyApplication.getInstance().isLogin) {
            ActivityUtils.toLoginActivity(this);
        } else {
            // Both checks must pass before anything is recorded, and a failed checkPurchase
            // returns without statistics or a request.
            if (SongPurchaseChecker.handleResult(lastResult)) {
                if (!SongPurchaseChecker.checkPurchase(song, 2)) {
                    return;
                }

                PlayPageStatistics.reportSupportRankSupport();

                UflRecorder.addRecord(this, song, "support");

                // On first use the request is sent only from the dialog's confirm button. The flag
                // is cleared only when the checkbox is ticked, so confirming without it shows the
                // dialog again next time.
                if (UserApi.isFirstSupportSong()) {
                    SpannableStringBuilder ss = new SpannableStringBuilder("消耗100豆豆将为歌曲支持一次\n每周支持最高的歌曲可获得曝光奖励");
                    // Indices 2 to 7 (end exclusive) cover the characters "100豆豆", the cost part
                    // of the message, which takes the skin color.
                    ss.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getInteger(R.color.b_color_c8)), 2, 7, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    supportDialog = new LogoutDialog(this)
                            .setMessageColor(getResources().getColor(R.color.b_color_t1))
                            .setCheckBoxVisible(true)
                            .setCheckBoxText("  下次不再提示")
                            .setMessage("支持推歌")
                            .setLinkText(ss)
                            .setConfirmListener(new LogoutDialog.ConfirmListener() {
                                @Override
                                public void rightClick() {
                                    // With no network the confirm click sends nothing and shows no
                                    // loading dialog.
                                    if (NetWorkUtil.isNetworkAvailable(SupportListActivity.this)) {
                                        if (song != null) {
                                            loadingDialog.show();
                                            ((UserListRequest) logic).submitSupport(song.getId(), song.getType(), UserApi.getLoginSign(SupportListActivity.this), supportTag);
                                            if (supportDialog.isChecked()) {
                                                UserApi.setFirstSupportSong(false);
                                            }
                                        }
                                    }
                                }
                            });
                    supportDialog.show();
                } else {
                    // Users who already turned off the prompt go straight to the request, with the
                    // loading dialog shown first.
                    if (song != null) {
                        loadingDialog.show();
                        ((UserListRequest) logic).submitSupport(song.getId(), song.getType(), UserApi.getLoginSign(this), supportTag);
                    }
                }
            }
        }
    }

    @Override
    protected void toGetDataList() {
        // The visitor's own rank is only asked for when logged in; the song's rank page and
        // support state are loaded for anyone.
        if (MyApplication.getInstance().isLogin) {
            ((UserListRequest) logic).loadVisitorRank(UserApi.getUserId());
        }

        if (song != null) {
            ((UserListRequest) logic).loadRankInfo(song.getId(), song.getType(), offset / pageSize + 1);
            // A cached copy of the song is preferred for the header and falls back to the player's
            // song object.
            Song cache = SongCache.getSong(this, song.getType(), String.valueOf(song.getId()));
            if (cache != null) {
                showSongInfo(cache);
            } else {
                showSongInfo(song);
            }
            ((UserListRequest) logic).loadSupportState(song.getId(), song.getType());
        }
    }

    @Override
    protected void beginAction() {
        super.beginAction();
        // The footer is set after the base start-up so its views and logic already exist.
        refreshSupportState();
    }

    @Override
    public void showPlayingAnimation(boolean show) {

    }

    @Override
    public void OnLoginSuccess() {
        // After login the footer switches from the login prompt, and the user's rank and user page
        // are loaded again.
        super.OnLoginSuccess();
        refreshSupportState();
        if (MyApplication.getInstance().isLogin) {
            ((UserListRequest) logic).loadVisitorRank(UserApi.getUserId());
            ((UserListRequest) logic).loadUserPage(song.getId(), song.getType());
        }
    }

    /**
     * Guests see a login prompt. Signed-in users get the support button, and the cached user shows
     * at once until the code 100001 reply replaces it.
     */
    private void refreshSupportState() {
        if (!MyApplication.getInstance().isLogin) {
            supportLayout.setVisibility(View.VISIBLE);
            rankingView.setText("登录后可查看排名");
            supportView.setText("登录");
        } else {
            if (song == null) {
                return;
            }
            ((UserListRequest) logic).saveSong(song);
            supportView.setText("支持");
            supportLayout.setVisibility(View.VISIBLE);
            initUserCache();
            User cacheUser = userCache.getUser(String.valueOf(UserApi.getUserId()));
            // The field is set even when the cache has no entry, and a null user makes updateRank
            // skip until code 100001 fills it.
            this.user = cacheUser;
            if (cacheUser != null) {
                showUserInfo(cacheUser);
            }
        }
    }

    private void showUserInfo(User user) {
        HonorPicLoader.loadHonorPic(user.getBigv(), userVerifiedIcon);
        // If the honor loader leaves the icon invisible and getMC is positive, the musician badge
        // is shown instead.
        if (userVerifiedIcon.getVisibility() == View.INVISIBLE && user.getMC() > 0) {
            userVerifiedIcon.setVisibility(View.VISIBLE);
            userVerifiedIcon.setImageResource(R.drawable.visitor_musicer_icon);
        }
        userAvatarView.setCustomImgUrl(ToolUtils.getPhoto(user.getPhoto(), 200, 200));
    }

    private void initUserCache() {
        if (userCache == null) {
            // Created lazily because refreshSupportState and the code 100001 handler can each be
            // first to need it.
            userCache = new UserCache(this, "client_user_cache8");
        }
    }

    private void dismissLoading() {
        // Skips the cancel once the activity is finishing or before the dialog exists.
        if (loadingDialog == null || isFinishing()) {
            return;
        }
        loadingDialog.cancel();
    }

    private void showSongInfo(Song song) {
        // A song with no user leaves the header as it was, including its name.
        if (song.getUser() == null) {
            return;
        }
        songIconView.setCustomImgUrl(ToolUtils.getPhoto(song.getUser().getPhoto(), 200, 200));
        songNameView.setText(song.getName());
        userNameView.setText(song.getUser().getName());
        songUserVerifiedIcon.setVisibility(View.GONE);
    }

    @Override
    public void onLogicCallback(LogicResult result, int operateType) {
        super.onLogicCallback(result, operateType);
        switch (operateType) {
            // total support count of the song
            case 8212:
                if (result.isSuccess()) {
                    titleView.setText("歌曲支持榜(" + result.getArg1() + "次" + ")");
                }
                break;
            // no rank for the current user
            case 3:
                if (!MyApplication.getInstance().isLogin) {
                    rankingView.setText("登录后可查看排名");
                } else {
                    rankingView.setText("喜欢这首歌就支持一下吧");
                }
                break;
            // current user's rank: arg1 position, arg2 support count
            case 2:
                if (!MyApplication.getInstance().isLogin) {
                    rankingView.setText("登录后可查看排名");
                } else {
                    int position = result.getArg1();
                    int count = result.getArg2();
                    // A support count of 0 shows the invitation text in place of a rank.
                    if (count == 0) {
                        rankingView.setText("喜欢这首歌就支持一下吧");
                    } else {
                        // With return code 1 the user is spliced into the visible list as well as
                        // shown in text. Otherwise the text is updated only on the first page or
                        // an empty list.
                        if (result.getReturnCode() == 1) {
                            updateRank(position, count);
                            rankingView.setText(String.format("支持%s次，位于第%s位", ToolUtils.getFormatNumber(count), position));
                        } else if (items.size() == 0 || offset == 0) {
                            rankingView.setText(String.format("支持%s次，位于第%s位", ToolUtils.getFormatNumber(count), position));
                        }
                    }
                }
                break;
            // support succeeded
            case 8213:
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.cancel();
                }
                if (!TextUtils.isEmpty(result.getMessage())) {
                    ToolUtils.showToast(MyApplication.getContext(), result.getMessage());
                }

                // Marks the page so finish posts the event, then reloads the user page and support
                // state.
                supported = true;
                ((UserListRequest) logic).loadUserPage(song.getId(), song.getType());
                ((UserListRequest) logic).loadSupportState(song.getId(), song.getType());
                break;
            // support failed
            case 8214:
                // When handleResult returns false the case ends at once, before the loading dialog
                // is closed.
                if (!SongPurchaseChecker.handleResult(result)) {
                    return;
                }

                String msg = result.getMessage();
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.cancel();
                }
                // The server message is compared exactly. Insufficient balance opens the top-up
                // dialog and ends the case without a toast.
                if ("您的豆豆不足".equals(msg)) {
                    PlayDanmuLogicView.createNotEnoughDialog(this).show();
                    return;
                }
                if (!TextUtils.isEmpty(msg)) {
                    ToolUtils.showToast(this, msg);
                }

                break;
            // song info loaded
            case 8195:
                // Later support requests and events use this returned song in place of the earlier
                // one.
                song = (Song) result.getReturnObject();
                showSongInfo(song);
                break;
            // current user's info loaded
            case 100001:
                if (result.getReturnObject() instanceof User) {
                    user = (User) result.getReturnObject();
                    initUserCache();
                    userCache.saveUser(user);
                    showUserInfo(user);
                }
                break;
            // kept for the purchase check before supporting
            case 8226:
                lastResult = result;
                break;
        }
    }

    /**
     * Removes any existing row for the signed-in user, then inserts the user at rank - 1 with the
     * new count. For example rank 3 with 10 items inserts at index 2, rank 15 with 10 items
     * appends, and rank 0 gives index -1 so the user is only removed.
     */
    private void updateRank(int rank, int count) {
        if (null == user) {
            return;
        }

        int userId = UserApi.getUserId();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId() == userId) {
                items.remove(i);
                break;
            }
        }
        int index = rank - 1;
        // Index 0 is allowed even on an empty list, where add(0, …) behaves like an append.
        if (index >= 0 && (index == 0 || index < items.size())) {
            user.setSC(count);
            items.add(index, user);
        } else if (index >= 0) {
            user.setSC(count);
            items.add(user);
        }
        ((SupportListAdapter) adapter).notifyDataSetChanged();
    }

    @Override
    public void finish() {
        // The event is posted only once a support has succeeded, carrying the song's id and type.
        if (supported && song != null) {
            EventBus.getDefault().post(new RankTextPair(song.getId(), song.getType()));
        }
        super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is routed through finish so the event check above also runs on back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each AlbumBrief event re-saves the song through the logic while logged in.
     */
    public void onEventMainThread(AlbumBrief albumBrief) {
        if (MyApplication.getInstance().isLogin && logic != null) {
            ((UserListRequest) logic).saveSong(song);
        }
    }

    public void onEventMainThread(AlbumExtra albumExtra) {
        // Saves only when the event's getSongCount equals the song id and its label equals the
        // song type.
        if (logic != null && MyApplication.getInstance().isLogin && song != null
                && song.getId() == albumExtra.getSongCount() && song.getType().equals(albumExtra.getLabel())) {
            ((UserListRequest) logic).saveSong(song);
        }
    }

    @Override
    protected String getNoDataText() {
        return "快来支持这首好听的歌曲吧";
    }
}
