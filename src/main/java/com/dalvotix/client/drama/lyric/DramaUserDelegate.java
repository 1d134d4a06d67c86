/*
 * Shows who uploaded the current song (name, avatar, honor badge) and the song's type, style and
 * MV labels in two parallel sets of views: one found under the delegate's parent view, the other,
 * the "drama" set, found on the activity. Follow state is kept in followState, where 0 means not
 * followed and any other value means followed. Presenter callbacks, clicks on the follow views and
 * IntStringHolder posts on the EventBus all change it, so screens showing the same user stay in
 * step. onSongSet and onSongChanged rebind the views, and a result with action 10 blanks them all.
 */
package com.dalvotix.client.drama.lyric;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.delegate.SingBaseDelegateActivity;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.live.model2.IntStringHolder;
import com.dalvotix.client.live.util.HonorPicLoader;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.visitor.VisitorPresenter;
import com.dalvotix.client.play.SongUmsReporter;
import com.dalvotix.client.play.statistics.PlayPageStatistics;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.ypy.eventbus.EventBus;

public class DramaUserDelegate extends SongPlaybackDelegate {
    private TextView styleView;
    private TextView typeText;
    private TextView mvText;
    private TextView userNameText;
    private FrescoDraweeView userIcon;
    private ImageView bigVIcon;
    private View followTextView;
    private View followIconView;
    /**
     * 0 shows the follow text, any other value shows the followed icon (see updateFollowButtons);
     * a state of 2 from the presenter is folded into 1.
     */
    private int followState;
    private ViewGroup userLayout;
    private ViewGroup styleLayout;
    /**
     * The drama* views are looked up on the activity rather than parentView, and each mirrors a
     * parent-view counterpart.
     */
    private FrescoDraweeView dramaUserIcon;
    private ImageView dramaBigVIcon;
    private TextView dramaUserNameText;
    private TextView dramaFollowText;
    private ImageView dramaCareIcon;

    public DramaUserDelegate(SingBaseDelegateActivity activity) {
        super(activity);
    }

    @Override
    protected boolean usesEventBus() {
        // Pairs with onEventMainThread below, which handles the IntStringHolder follow-state
        // posts.
        return true;
    }

    @Override
    public void onSongSet(Song song) {
        // bindUserInfo reads song.getUser() without a null check, so the song passed here needs a
        // user.
        bindUserInfo(song);
        // With isFollow true, checkIsSelf either hides every follow control for the user's own
        // song or requests the follow status.
        if (canShow(song)) {
            checkIsSelf(song.getUser().getId(), true);
        }
    }

    @Override
    public void onSongChanged(Song song) {
        // Resets to "not followed" before the new uploader's status arrives. canShow(null) is
        // true, so a null song takes this first branch and then returns at the null check.
        followState = 0;
        if (canShow(song)) {
            updateFollowButtons(followState);
            // Drops pending requests under this delegate's tag, so a reply about the previous
            // song's uploader is not delivered after the switch.
            cancelRequests();
        } else {
            dramaFollowText.setVisibility(View.GONE);
            dramaCareIcon.setVisibility(View.GONE);
            followTextView.setVisibility(View.GONE);
            followIconView.setVisibility(View.GONE);
            // Intercepted songs get no follow controls and no MV label.
            updateMvTag(0);
        }
        if (song == null) {
            return;
        }
        if (song.getUser() != null) {
            bindUserInfo(song);
        } else {
            updateStyleLabels(song);
            bigVIcon.setVisibility(View.GONE);
            dramaBigVIcon.setVisibility(View.GONE);
        }
    }

    @Override
    protected BaseLogic createModel() {
        return createPresenter();
    }

    /**
     * Protected so a subclass can supply another presenter; tag is the request tag that
     * cancelRequests later cancels, and this receives the callbacks.
     */
    protected VisitorPresenter createPresenter() {
        return new VisitorPresenter(tag, this);
    }

    @Override
    public void onLogicCallback(LogicResult result, int action) {
        // 100002 and 1000021 both return an Integer follow state, and only 1000021 broadcasts it.
        // The buttons change only while the current song has a user (getUserId above 0).
        switch (action) {
            case 100002:
            case 1000021:
                if (result.getReturnObject() instanceof Integer) {
                    followState = (Integer) result.getReturnObject();
                    if (followState == 2) {
                        followState = 1;
                    }
                    int userId = getUserId();
                    if (userId > 0) {
                        updateFollowButtons(followState);
                        if (action == 1000021) {
                            EventBus.getDefault().post(new IntStringHolder(followState, String.valueOf(userId)));
                        }
                    }
                }
                break;
            // The toast is shown for every 1000022 result. Only return codes 36012 (set followed,
            // 1) and 36013 (set not followed, 0) change the state and broadcast it; any other code
            // leaves both as they were.
            case 1000022:
                showToast(result.getMessage());
                int userId = getUserId();
                if (userId > 0) {
                    if (result.getReturnCode() == 36012) {
                        followState = 1;
                        updateFollowButtons(followState);
                        EventBus.getDefault().post(new IntStringHolder(1, String.valueOf(userId)));
                    } else if (result.getReturnCode() == 36013) {
                        followState = 0;
                        updateFollowButtons(followState);
                        EventBus.getDefault().post(new IntStringHolder(0, String.valueOf(userId)));
                    }
                }
                break;
        }
    }

    @Override
    protected void initView(View parentView) {
        // These come from the delegate's own parent view; the drama* lookups below search the
        // whole activity.
        styleView = (TextView) parentView.findViewById(R.id.styleStyle);
        typeText = (TextView) parentView.findViewById(R.id.styleType);
        mvText = (TextView) parentView.findViewById(R.id.styleMv);
        userNameText = (TextView) parentView.findViewById(R.id.userName);
        userIcon = (FrescoDraweeView) parentView.findViewById(R.id.userIcon);
        bigVIcon = (ImageView) parentView.findViewById(R.id.user_v);
        followTextView = parentView.findViewById(R.id.care_tv);
        followIconView = parentView.findViewById(R.id.care_iv);
        dramaUserIcon = (FrescoDraweeView) activity.findViewById(R.id.dramaUserIcon);
        dramaBigVIcon = (ImageView) activity.findViewById(R.id.dramaUserv);
        dramaUserNameText = (TextView) activity.findViewById(R.id.dramaUserName);
        dramaFollowText = (TextView) activity.findViewById(R.id.dramaCareTv);
        dramaCareIcon = (ImageView) activity.findViewById(R.id.dramaCareIv);
        userLayout = (ViewGroup) parentView.findViewById(R.id.userLayout);
        styleLayout = (ViewGroup) parentView.findViewById(R.id.styleLayout);
    }

    @Override
    protected void initData() {
        // Starting state: the follow text is shown and the drama follow controls stay hidden until
        // a song is bound.
        bigVIcon.setVisibility(View.GONE);
        followTextView.setVisibility(View.VISIBLE);
        followIconView.setVisibility(View.GONE);
        dramaFollowText.setVisibility(View.GONE);
        dramaCareIcon.setVisibility(View.GONE);
    }

    @Override
    protected void initEvent() {
        // Both avatars open the same visitor page and report the click with the song and its
        // uploader id.
        userIcon.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                openVisitorPage();
                SongUmsReporter.reportIndexClick20223(song, getUserId());
            }
        });
        // The badge forwards to the avatar through performClick, so the navigation and reporting
        // live in one handler.
        bigVIcon.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                userIcon.performClick();
            }
        });
        dramaUserIcon.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                openVisitorPage();
                SongUmsReporter.reportIndexClick20223(song, getUserId());
            }
        });
        dramaBigVIcon.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                dramaUserIcon.performClick();
            }
        });
        // followIconView is shown in the followed state, so clicking it sends "deletefollow";
        // followTextView below sends "follow". Logged-out users are sent to login instead. The
        // userId > 0 check also guarantees song.getUser() is non-null, because getUserId returns
        // -1 without a user.
        followIconView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (!MyApplication.getInstance().isLogin) {
                    activity.toLogin();
                    return;
                }
                int userId = getUserId();
                if (MyApplication.getInstance().isLogin && userId > 0) {
                    ((VisitorPresenter) model).toggleFollow(song.getUser().getId(), UserApi.getLoginSign(activity), "deletefollow");
                    SongUmsReporter.reportIndexToggle20224(song, userId, false);
                }
            }
        });
        followTextView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (!MyApplication.getInstance().isLogin) {
                    activity.toLogin();
                    return;
                }
                int userId = getUserId();
                if (MyApplication.getInstance().isLogin && userId > 0) {
                    ((VisitorPresenter) model).toggleFollow(song.getUser().getId(), UserApi.getLoginSign(activity), "follow");
                    SongUmsReporter.reportIndexToggle20224(song, userId, true);
                }
            }
        });
        // The drama follow views only forward to their parent-view counterparts, so both sets
        // share one request path.
        dramaFollowText.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                followTextView.performClick();
            }
        });
        dramaCareIcon.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                followIconView.performClick();
            }
        });
        // updateMvTag stores the MV id as a tag under R.id.styleMv. Only a positive id opens the
        // MV page. This listener is a plain OnClickListener, not a debounced one.
        mvText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag(R.id.styleMv) != null) {
                    int videoId = (int) v.getTag(R.id.styleMv);
                    if (videoId > 0) {
                        PlayPageStatistics.reportMvClick();
                        ActivityUtils.toMvDetail(getActivity(), String.valueOf(videoId));
                    }
                }
            }
        });
    }

    /**
     * Does nothing when there is no song, when song.isKugou() is true, or when there is no user
     * id.
     */
    public void openVisitorPage() {
        int userId = getUserId();
        if (song != null && !song.isKugou() && userId > 0) {
            ActivityUtils.toVisitorActivity(activity, userId, null, activity);
        }
    }

    /**
     * Branches in order: null song hides only the style view; local songs show just the local type
     * label; UGC songs pick a type label by substring on getType(); isPostUGC or isKugou songs
     * show only the style; other songs need getType() to equal "yc", "fc" or "bz" exactly, and
     * then show both type and style. For example, a UGC type "ycx" matches by substring, but a
     * non-UGC "ycx" matches no branch, and both views keep their previous state.
     */
    private void updateStyleLabels(Song song) {
        if (song == null) {
            styleView.setVisibility(View.GONE);
        } else if (song.isLocal()) {
            styleView.setVisibility(View.GONE);
            typeText.setText("本地");
            typeText.setVisibility(View.VISIBLE);
        } else if (song.isUGC()) {
            styleView.setVisibility(View.GONE);
            if (song.getType().indexOf("yc") >= 0) {
                typeText.setText("原创");
                typeText.setVisibility(View.VISIBLE);
            } else if (song.getType().indexOf("fc") >= 0) {
                typeText.setText("翻唱");
                typeText.setVisibility(View.VISIBLE);
            } else if (song.getType().indexOf("bz") >= 0) {
                typeText.setText("伴奏");
                typeText.setVisibility(View.VISIBLE);
            } else {
                typeText.setVisibility(View.GONE);
            }
        } else if (song.isPostUGC() || song.isKugou()) {
            typeText.setVisibility(View.GONE);
            String style = song.getOnlyStyle();
            // The style is shown only when non-empty and not the literal text "null".
            if (!TextUtils.isEmpty(style) && !style.equals("null")) {
                styleView.setText(style);
                styleView.setVisibility(View.VISIBLE);
            } else {
                styleView.setVisibility(View.GONE);
            }
        } else if (song.getType().equals("yc")) {
            typeText.setText("原创");
            typeText.setVisibility(View.VISIBLE);
            String style = song.getOnlyStyle();
            if (!TextUtils.isEmpty(style) && !style.equals("null")) {
                styleView.setText(style);
                styleView.setVisibility(View.VISIBLE);
            } else {
                styleView.setVisibility(View.GONE);
            }
        } else if (song.getType().equals("fc")) {
            typeText.setText("翻唱");
            typeText.setVisibility(View.VISIBLE);
            String style = song.getOnlyStyle();
            if (!TextUtils.isEmpty(style) && !style.equals("null")) {
                styleView.setText(style);
                styleView.setVisibility(View.VISIBLE);
            } else {
                styleView.setVisibility(View.GONE);
            }
        } else if (song.getType().equals("bz")) {
            typeText.setText("伴奏");
            typeText.setVisibility(View.VISIBLE);
            String style = song.getOnlyStyle();
            if (!TextUtils.isEmpty(style) && !style.equals("null")) {
                styleView.setText(style);
                styleView.setVisibility(View.VISIBLE);
            } else {
                styleView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Clearing the tag to null, not just hiding the view, keeps a stale id from being opened by
     * the MV click handler.
     */
    private void updateMvTag(int videoId) {
        if (mvText != null) {
            if (videoId > 0) {
                mvText.setTag(R.id.styleMv, videoId);
                mvText.setVisibility(View.VISIBLE);
            } else {
                mvText.setTag(R.id.styleMv, null);
                mvText.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Any non-zero state counts as followed; both view sets are always set to the same state.
     */
    private void updateFollowButtons(int followState) {
        if (followState == 0) {
            followTextView.setVisibility(View.VISIBLE);
            followIconView.setVisibility(View.GONE);
        } else {
            followTextView.setVisibility(View.GONE);
            followIconView.setVisibility(View.VISIBLE);
        }
        if (followState == 0) {
            dramaFollowText.setVisibility(View.VISIBLE);
            dramaCareIcon.setVisibility(View.GONE);
        } else {
            dramaFollowText.setVisibility(View.GONE);
            dramaCareIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true for the logged-in user's own song and hides all four follow views. Otherwise a
     * status request is made only when isFollow is true; bindUserInfo passes false to run the
     * local check without a request.
     */
    private boolean checkIsSelf(int userId, boolean isFollow) {
        if (MyApplication.getInstance().isLogin && UserApi.getUserId() == userId) {
            followTextView.setVisibility(View.GONE);
            followIconView.setVisibility(View.GONE);
            dramaFollowText.setVisibility(View.GONE);
            dramaCareIcon.setVisibility(View.GONE);
            return true;
        } else {
            if (isFollow) {
                fetchUserStatus();
            }
        }
        return false;
    }

    /**
     * The guard is repeated so a status request is sent only while logged in and only for someone
     * other than the logged-in user.
     */
    private void fetchUserStatus() {
        if (MyApplication.getInstance().isLogin && UserApi.getUserId() != getUserId()) {
            ((VisitorPresenter) model).loadFollowStatus(getUserId(), UserApi.getLoginSign(activity));
        }
    }

    private void bindUserInfo(Song song) {
        // The avatar URL is requested at 200x200 through ToolUtils.getPhoto and shared by both
        // avatar views.
        String url = ToolUtils.getPhoto(song.getUser().getPhoto(), 200, 200);
        updateStyleLabels(song);
        userNameText.setText(song.getUser().getName());
        userIcon.setCustomImgUrl(url);
        HonorPicLoader.loadHonorPic(song.getUser().getBigv(), bigVIcon);
        dramaUserNameText.setText(song.getUser().getName());
        dramaUserIcon.setCustomImgUrl(url);
        HonorPicLoader.loadHonorPic(song.getUser().getBigv(), dramaBigVIcon);
        checkIsSelf(song.getUser().getId(), false);
        // An MV id is exposed only for songs that canShow allows; intercepted songs get 0, which
        // hides the MV label.
        updateMvTag(canShow(song) ? song.getVideoId() : 0);
        userLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Cancels every queued request carrying this delegate's tag; does nothing when no request
     * manager is available.
     */
    private void cancelRequests() {
        com.asa.okvolley.RequestQueueManager queue = MyApplication.getRequestQueenManager();
        if (queue != null) {
            queue.cancelAll(tag);
        }
    }

    /**
     * A null song counts as showable; only a song whose intercept() returns true is hidden.
     */
    private boolean canShow(Song song) {
        return song == null || !song.intercept();
    }

    /**
     * -1 is the "no user" value; every caller here checks for a value above 0 before using it.
     */
    private int getUserId() {
        if (song != null && song.getUser() != null) {
            return song.getUser().getId();
        }
        return -1;
    }

    /**
     * Repeats the self-check and the status request for the current song; does nothing for a null,
     * intercepted or user-less song.
     */
    public void refreshUser() {
        if (song != null && canShow(song) && song.getUser() != null) {
            checkIsSelf(song.getUser().getId(), true);
        }
    }

    @Override
    public void onResult(LogicResult result, int action) {
        super.onResult(result, action);
        // Action 10 blanks the screen: texts are emptied, the follow views become GONE, the user
        // layout and labels become INVISIBLE (keeping their space), and both avatars reset to the
        // default head image.
        if (action == 10) {
            userNameText.setText("");
            dramaUserNameText.setText("");
            styleView.setText("");
            styleView.setText("");
            typeText.setText("");
            dramaFollowText.setVisibility(View.GONE);
            dramaCareIcon.setVisibility(View.GONE);
            followTextView.setVisibility(View.GONE);
            followIconView.setVisibility(View.GONE);
            userLayout.setVisibility(View.INVISIBLE);
            styleView.setVisibility(View.INVISIBLE);
            typeText.setVisibility(View.INVISIBLE);
            mvText.setVisibility(View.INVISIBLE);
            dramaUserIcon.setImageResId(R.drawable.head_default_pic);
            dramaBigVIcon.setVisibility(View.GONE);
            userIcon.setImageResId(R.drawable.head_default_pic);
            bigVIcon.setVisibility(View.GONE);
        }
    }

    /**
     * A post applies only when its message equals the current user id as text, e.g. user 42
     * matches "42"; with no user, getUserId gives -1, so only "-1" matches. The code is stored
     * as-is, with no 2 to 1 folding here.
     */
    public void onEventMainThread(IntStringHolder holder) {
        if (holder != null && !TextUtils.isEmpty(holder.message)) {
            try {
                int userId = getUserId();
                if (String.valueOf(userId).equals(holder.message)) {
                    followState = holder.code;
                    updateFollowButtons(followState);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
