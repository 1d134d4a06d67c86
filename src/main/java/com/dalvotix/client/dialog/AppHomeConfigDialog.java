/*
 * Shows the home-screen recommendation popup in two forms: a single tappable image that opens one
 * item's target screen, or a list of songs, song lists or users with buttons that play, queue,
 * bulk-collect or follow them all. The constructor registers with EventBus and installs a dismiss
 * wrapper that cancels requests tagged "AppHomeConfigDialog", releases the adapter's player
 * observer, calls the caller's listener and unregisters from the bus. Callers pick showSingle or
 * showList, which set the content view, before showing. setPlaySource should come before either,
 * since item conversion and navigation read playSource. isShown and markShown record in
 * preferences which popups have been displayed.
 */
package com.dalvotix.client.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.contract.ContextProvider;
import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.zaltatro.common.player.PlayerController;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.UmengEventReporter;
import com.dalvotix.client.api.FollowManager;
import com.dalvotix.client.dialog.adapter.AppHomeConfigAdapter;
import com.dalvotix.client.dj.DjListDetailActivity2;
import com.dalvotix.client.dj.entity.CollectDJEvent;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.dj.request.SongListApi;
import com.dalvotix.client.farm.FarmTopicActivity;
import com.dalvotix.client.farm.model.Topic;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.live.model2.IntStringHolder;
import com.dalvotix.client.model.MainPopEntity;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;
import com.dalvotix.client.mv.ui.MvDetailActivity;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.visitor.VisitorActivity;
import com.dalvotix.client.play.SongCollectionManager;
import com.dalvotix.client.ums.SourcePathHelper;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.videorecord.report.UmsEventReporter;
import com.dalvotix.client.videorecord.ui.VideoRecordPlayerActivity;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AppHomeConfigDialog extends Dialog implements View.OnClickListener {

    /**
     * Source of the Context, and of startActivity for the screens this dialog opens.
     */
    private ContextProvider host;
    private ImageView image;
    private TextView userName;
    private RecyclerView recyclerView;
    private LinearLayout container;
    private ImageView icon;
    private TextView collectionTv;//收藏
    private TextView playTv;//播放
    private TextView subTitle;
    /**
     * Caller's dismiss listener, run from the internal wrapper after request and observer cleanup.
     */
    private DialogInterface.OnDismissListener dismissListener;
    private ConfigListener listener;
    /**
     * Popup data: its recommend_type picks the list layout and button actions, and its id goes
     * into the analytics calls.
     */
    private MainPopEntity popEntity;
    /**
     * Set only by showList; it stays null in the single-image form, which is why the dismiss
     * wrapper and updateFollowState check it.
     */
    private AppHomeConfigAdapter adapter;
    /**
     * Supplies the path prefix stamped on converted songs and forwarded to MV screens; null until
     * setPlaySource is called.
     */
    private PathInfo playSource;

    public AppHomeConfigDialog(ContextProvider host, MainPopEntity data, ConfigListener listener) {
        super(host.getContext(), R.style.dialogStyle);
        this.host = host;
        this.listener = listener;
        this.popEntity = data;
        // Neither a touch outside nor the back key closes the popup; it closes through its own
        // close button, item taps and completed actions.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        // Lets the onEventMainThread methods keep the list rows' follow state current; the
        // registration lasts until the dismiss wrapper removes it.
        EventBus.getDefault().register(this);
        super.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Drops pending requests queued under this tag, which collectAll and followAll
                // pass, so their callbacks stop arriving for a closed dialog.
                MyApplication.getRequestQueenManager().cancelAll("AppHomeConfigDialog");
                if (adapter != null) {
                    adapter.unregisterPlayerObserver();
                }
                if (dismissListener != null) {
                    dismissListener.onDismiss(dialog);
                }
                EventBus.getDefault().unregister(AppHomeConfigDialog.this);
            }
        });
    }

    /**
     * Stores the listener instead of replacing the platform one, so the cleanup wrapper set in the
     * constructor stays installed and calls it.
     */
    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * Builds the single-image form: the bitmap fills the icon, a tap reports the click, opens the
     * bean's target and logs it, and the close button cancels. Exposure is logged when this method
     * runs, not when the dialog appears.
     */
    public AppHomeConfigDialog showSingle(Bitmap bitmap, final MainPopEntity.ListBean bean) {
        setContentView(R.layout.app_home_config_dialog);
        icon = (ImageView) findViewById(R.id.icon);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UmengEventReporter.reportGlobalPopupClick(popEntity != null ? popEntity.getId() : "");
                // Navigates by bean type and then cancels the dialog.
                onItemClick(bean);
                UmsLogger.logClick("",bean.getTypeStr(), bean.getCid(), bean.getSongType(), currentUserId(), popEntity.getId());
            }
        });
        icon.setImageBitmap(bitmap);
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UmengEventReporter.reportGlobalPopupClose();
                cancel();
            }
        });
        UmsLogger.logExposure("", bean.getTypeStr(), bean.getCid(), bean.getSongType(), currentUserId(), popEntity.getId());
        return this;
    }

    /**
     * Binds the list layout's views; it only works after setContentView with
     * app_home_config_list_dialog, since the ids come from that layout.
     */
    private void initViews() {
        image = (ImageView) findViewById(R.id.img);
        userName = (TextView) findViewById(R.id.userName);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        container = (LinearLayout) findViewById(R.id.cLayout);
        collectionTv = (TextView) findViewById(R.id.collectionTv);
        playTv = (TextView) findViewById(R.id.playTv);
        subTitle = (TextView) findViewById(R.id.sub_title);
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UmengEventReporter.reportGlobalPopupClose();
                cancel();
            }
        });

    }

    /**
     * Builds the list form for the given user's beans. recommend_type 0, 1 or 2 selects the header
     * image, subtitle, button layout and click actions; any other value leaves those unset and
     * skips the exposure log.
     */
    public AppHomeConfigDialog showList(User user, final List<MainPopEntity.ListBean> beans) {
        // Called for its side effect: each bean gets a Song attached, built with the current
        // playSource.
        toSongs(beans);
        setContentView(R.layout.app_home_config_list_dialog);
        initViews();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter gets its own copy of the list, but the bean objects are shared, so
        // follow-state updates also change the caller's beans.
        ArrayList<MainPopEntity.ListBean> list = new ArrayList<>();

        list.addAll(beans);
        adapter = new AppHomeConfigAdapter(popEntity, playSource,list);
        recyclerView.setAdapter(adapter);

        // Above four rows, e.g. five, the list is capped at 248dp and scrolls; with four or fewer
        // it keeps the layout's height.
        if (beans.size() > 4) {
            recyclerView.getLayoutParams().height = DisplayUtil.dip2px(getContext(), 248);
        }
        // One item: the play button loses its left margin and widens to 150dp, and the second
        // button is hidden.
        if (beans.size() == 1) {
            ((ViewGroup.MarginLayoutParams) playTv.getLayoutParams()).leftMargin = 0;
            ((ViewGroup.MarginLayoutParams) playTv.getLayoutParams()).width = DisplayUtil.dip2px(getContext(), 150);
            collectionTv.setVisibility(View.GONE);
            if (popEntity.getRecommend_type() == 0) {
                playTv.setText("");
            } else if (popEntity.getRecommend_type() == 1) {
                playTv.setText("");
            } else if (popEntity.getRecommend_type() == 2) {
                playTv.setText("");
            }
        } else {
            // Several items: only type 0 shows the second button next to play; types 1 and 2 widen
            // the lone play button to 150dp.
            collectionTv.setVisibility(View.GONE);

            if (popEntity.getRecommend_type() == 0) {
                playTv.setText("");
                collectionTv.setVisibility(View.VISIBLE);
                collectionTv.setText("");
            } else if (popEntity.getRecommend_type() == 1) {
                playTv.setText("");
                ((ViewGroup.MarginLayoutParams) playTv.getLayoutParams()).width = DisplayUtil.dip2px(getContext(), 150);
            } else if (popEntity.getRecommend_type() == 2) {
                playTv.setText("");
                ((ViewGroup.MarginLayoutParams) playTv.getLayoutParams()).width = DisplayUtil.dip2px(getContext(), 150);
            }
        }
        if (popEntity.getRecommend_type() == 0) {
            subTitle.setText(String.format("音乐助理精心为你准备专属%s，快来欣赏", ""));
            image.setImageResource(R.drawable.img_song_bb);
        } else if (popEntity.getRecommend_type() == 1) {
            subTitle.setText(String.format("音乐助理精心为你准备专属%s，快来欣赏", ""));
            image.setImageResource(R.drawable.img_song_list);
        } else if (popEntity.getRecommend_type() == 2) {
            subTitle.setText("音乐助理精心为你准备可能感兴趣的音乐人");
            image.setImageResource(R.drawable.img_musician);
        }
        userName.setText(String.format("", user.getName()));

        // Clicks are debounced with a 1000ms window; types 1 and 2 act the same whatever the item
        // count.
        playTv.setOnClickListener(new DebouncedClickListener(1000) {
            @Override
            public void onDebouncedClick(View v) {
                // Item count decides type 0's action: with one song it is added to the queue, with
                // several they start playing.
                if (recyclerView.getAdapter().getItemCount() == 1) {
                    if (popEntity.getRecommend_type() == 0) {
                        addToQueue(beans);
                    } else if (popEntity.getRecommend_type() == 1) {
                        collectAll(beans);
                    } else if (popEntity.getRecommend_type() == 2) {
                        followAll(beans);
                    }
                } else {
                    if (popEntity.getRecommend_type() == 0) {
                        playSongs(beans);
                    } else if (popEntity.getRecommend_type() == 1) {
                        collectAll(beans);
                    } else if (popEntity.getRecommend_type() == 2) {
                        followAll(beans);
                    }
                }
            }
        });

        // Only type 0 shows this button, where it queues all songs; for types 1 and 2 a click does
        // nothing.
        collectionTv.setOnClickListener(new DebouncedClickListener(1000) {
            @Override
            public void onDebouncedClick(View v) {
                if (popEntity.getRecommend_type() == 0) {
                    addToQueue(beans);
                } else if (popEntity.getRecommend_type() == 1) {

                } else if (popEntity.getRecommend_type() == 2) {

                }
            }
        });

        // Unknown recommend types return here without logging exposure.
        if (popEntity.getRecommend_type() != 0 &&
                popEntity.getRecommend_type() != 1 &&
                popEntity.getRecommend_type() != 2){
            return this;
        }
        UmsLogger.logExposure("", popEntity.getRecommend_type() == 0 ? "" :
                popEntity.getRecommend_type() == 1 ? "" : popEntity.getRecommend_type() == 2 ? "" : "", "", "", currentUserId(), popEntity.getId());
        return this;
    }

    /**
     * Converts beans to Songs with the id parsed from cid, the type, the title and a play page
     * from playSource; each bean also keeps its Song. Any exception, such as a non-numeric cid,
     * returns null, though beans before the failing one already hold their Song.
     */
    private ArrayList<Song> toSongs(List<MainPopEntity.ListBean> beans) {
        ArrayList<Song> list = new ArrayList<>();
        try {
            for (int i = 0; i < beans.size(); i++) {
                Song song = new Song();
                song.setPlayPage(SourcePathHelper.getPrePath(playSource));
                song.setId(Integer.parseInt(beans.get(i).getCid()));
                song.setType(beans.get(i).getType());
                song.setName(beans.get(i).getTitle());
                list.add(song);
                beans.get(i).setSong(song);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return list;
    }

    /**
     * Opens the screen for the bean's type and then cancels the dialog; unmatched types, such as
     * 9, only cancel.
     */
    private void onItemClick(MainPopEntity.ListBean bean) {
        switch (bean.getType()) {
            case 1:
                ActivityUtils.toSubjectDetail(getContext(), bean.getCid(), "");
                break;
            case 2:
                String songType = bean.getSongType();
                int songId = bean.getSongId();
                // Plays only with a non-empty song type and a positive id: the song is inserted
                // next in the queue and the player screen opens 300ms later, posted on the icon
                // view.
                if (!TextUtils.isEmpty(songType) && songId > 0) {
                    Song song = new Song();
                    song.setId(songId);
                    song.setType(songType);
                    PlayerController.insertNextSong(song);
                    icon.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ActivityUtils.toPlayerActivity(host);
                        }
                    }, 300);

                }
                break;
            case 3:
                DJSongList songList = new DJSongList();
                songList.setId(bean.getCid());
                Intent intent = new Intent(host.getContext(), DjListDetailActivity2.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("djsonglist_bundle_data", songList);
                intent.putExtras(bundle);
                intent.putExtra("fromWhere", "Dynamic");
                host.startActivity(intent);
                break;
            case 4:
                String albumId = bean.getAlbumId();
                // Album state 1 opens the purchase screen; any other state opens album details.
                if (bean.getAlbumState() == 1) {
                    ActivityUtils.toBuyAlbumActivity(host.getContext(), albumId, "");
                } else {
                    ActivityUtils.toAlbumDetailActivity(host.getContext(), albumId, new String[0]);
                }
                break;
            case 5:
                // MV type 1 goes to the video record player with the id parsed as an int; every
                // other type falls through to MV details with the id as a string.
                if(bean.getMvType()==1){
                    UmsEventReporter.reportWholeVideoDetail(9);
                    Intent intent2 = new Intent(host.getContext(), VideoRecordPlayerActivity.class);
                    intent2.putExtra("key_mvid", Integer.parseInt(bean.getMvId()));
                    // The path object reads playSource's prefix when asked, with empty source path
                    // and name.
                    SourcePathHelper.startActivityWithPath(intent2, new PathInfo() {
                        @Override
                        public String getPrePath() {
                            return playSource.getPrePath();
                        }

                        @Override
                        public String getSourcePath() {
                            return "";
                        }

                        @Override
                        public String getOtherName() {
                            return "";
                        }
                    }, host.getContext());
                    break;
                }

                Intent intent2 = new Intent(host.getContext(), MvDetailActivity.class);
                Bundle bundle2 = new Bundle();
                bundle2.putString("", bean.getMvId());
                bundle2.putLong("SeekPosition", 0);
                intent2.putExtras(bundle2);
                SourcePathHelper.startActivityWithPath(intent2, new PathInfo() {
                    @Override
                    public String getPrePath() {
                        return playSource.getPrePath();
                    }

                    @Override
                    public String getSourcePath() {
                        return "";
                    }

                    @Override
                    public String getOtherName() {
                        return "";
                    }
                }, host.getContext());
                break;
            case 6:
            // Types 6, 7 and 100 all open the topic screen with cid as the topic URL, and are
            // skipped when cid is empty.
            case 7:
                if (!TextUtils.isEmpty(bean.getCid())) {
                    Intent i = new Intent(host.getContext(), FarmTopicActivity.class);
                    Topic folder = new Topic();
                    folder.setUrl(bean.getCid());
                    i.putExtra("topic", folder);
                    host.startActivity(i);
                }
                break;
            case 8:
                // Here cid holds the numeric user id.
                int userId = Integer.parseInt(bean.getCid());
                Intent intent3 = new Intent();
                Bundle bundle1 = new Bundle();
                intent3.putExtra("com.dalvotix.client.userId", userId);
                intent3.putExtras(bundle1);
                intent3.setClass(host.getContext(), VisitorActivity.class);
                host.startActivity(intent3);
                break;
            case 11:
                // For types 11 and 10, cid is a URI whose blockId or postId query parameter holds
                // the numeric id.
                Uri uri = Uri.parse(bean.getCid());
                String blockId = uri.getQueryParameter("blockId");
                int cmyId = Integer.parseInt(blockId);
                ActivityUtils.toCmyInfoListActivity(host.getContext(), "", cmyId, "", 19);
                break;
            case 10:
                Uri uri2 = Uri.parse(bean.getCid());
                String postId = uri2.getQueryParameter("postId");
                int zwfId = Integer.parseInt(postId);
                ActivityUtils.toCmyPostDetailActivity(host.getContext(), zwfId, null, 15);
                break;
            case 100:
                if (!TextUtils.isEmpty(bean.getCid())) {
                    Intent i = new Intent(host.getContext(), FarmTopicActivity.class);
                    Topic folder = new Topic();
                    folder.setUrl(bean.getCid());
                    i.putExtra("topic", folder);
                    host.startActivity(i);
                }
                break;
        }
        cancel();
    }

    /**
     * Set this before showList or an item tap, since toSongs and the MV path objects read it.
     */
    public void setPlaySource(PathInfo path) {
        this.playSource = path;
    }

    /**
     * True once markShown has stored a timestamp for this id; with no entry the default -1 fails
     * the > 0 test.
     */
    public static boolean isShown(String id) {
        return MyApplication.getContext().getSharedPreferences("AppHomeConfig", Context.MODE_PRIVATE).getLong("AppConfig_" + id, -1) > 0;
    }

    /**
     * Stores the current time under AppConfig_ plus the id, e.g. AppConfig_42, in the
     * AppHomeConfig preferences; commit writes synchronously before returning.
     */
    public static void markShown(final String id) {
        MyApplication.getContext().getSharedPreferences("AppHomeConfig", Context.MODE_PRIVATE).edit().putLong("AppConfig_" + id, System.currentTimeMillis()).commit();
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Marker interface with no methods; the constructor stores the instance it is given.
     */
    public interface ConfigListener {

    }

    /**
     * One song is played directly, several as a list from index 0; the dialog closes and the click
     * is logged even when conversion returned null or an empty list.
     */
    private void playSongs(List<MainPopEntity.ListBean> beans) {
        ArrayList<Song> songs = toSongs(beans);
        if (songs != null && !songs.isEmpty()) {
            if (songs.size() == 1) {
                PlayerController.playSongNow(songs.get(0), true);
            } else {
                PlayerController.playSongList(songs, 0, true);
            }
        }
        cancel();
        UmsLogger.logTypeClick("", currentUserId(), popEntity.getId());
    }

    /**
     * Joins all cids with commas, e.g. 11 and 12 give "11,12" once the trailing comma is dropped,
     * and bulk-collects them in one request carrying this dialog's tag. The click is logged before
     * the empty check, so an empty list logs but sends nothing.
     */
    private void collectAll(List<MainPopEntity.ListBean> beans) {
        UmsLogger.logTypeClick("", currentUserId(), popEntity.getId());
        StringBuilder sb = new StringBuilder();
        for (MainPopEntity.ListBean bean : beans) {
            sb.append(bean.getCid());
            sb.append(",");
        }
        if (sb.length() == 0) {
            return;
        }
        sb.deleteCharAt(sb.length() - 1);
        SongListApi.getInstance().bulkCollectSongList(new JsonResponseListener2() {
            @Override
            public void onResponseJson(final JSONObject response, int id) {
                // Results are posted to the view's UI thread. On success the dialog closes only if
                // it is still showing; a failure leaves it open with a toast.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        LogicResult lr = ResponseParser.getInstance().parseStandard(response);
                        if (lr.isSuccess()) {
                            if (isShowing()) {
                                cancel();
                                ToastUtils.show(getContext(), "一键收藏成功");
                            }
                        } else {
                            if (isShowing()) {
                                ToastUtils.show(getContext(), lr.getMessage());
                            }
                        }
                    }
                });
            }

            @Override
            public void onErrorResponse(final VolleyError error, int id) {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isShowing()) {
                            ToastUtils.show(getContext(), BaseLogic.getCommonErrString(error));
                        }
                    }
                });
            }
        }, 2, sb.toString(), "AppHomeConfigDialog");
    }

    /**
     * Adds converted songs to the collection manager; the toast, dismissal and log happen whether
     * or not any song was added.
     */
    private void addToQueue(List<MainPopEntity.ListBean> beans) {
        ArrayList<Song> songs = toSongs(beans);
        if (songs != null && !songs.isEmpty()) {
            SongCollectionManager.getInstance().addSongs(songs, getContext());
        }
        ToolUtils.showToast(getContext(), "");
        cancel();
        UmsLogger.logTypeClick("", currentUserId(), popEntity.getId());
    }

    /**
     * Uses the same comma join as collectAll and passes it to FollowManager. Success closes the
     * dialog with a toast, and failure shows the message and leaves it open, both only while it is
     * showing.
     */
    private void followAll(List<MainPopEntity.ListBean> beans) {
        UmsLogger.logTypeClick("", currentUserId(), popEntity.getId());
        StringBuilder sb = new StringBuilder();
        for (MainPopEntity.ListBean bean : beans) {
            sb.append(bean.getCid());
            sb.append(",");
        }
        if (sb.length() == 0) {
            return;
        }
        sb.deleteCharAt(sb.length() - 1);
        FollowManager.getInstance().followAll(sb.toString(), "AppHomeConfigDialog", new FollowManager.AllFollowCallback() {
            @Override
            public void onSuccess() {
                if (isShowing()) {
                    cancel();
                    ToastUtils.show(getContext(), "一键关注成功");
                }
            }

            @Override
            public void onFailed(String message) {
                if (isShowing()) {
                    ToastUtils.show(getContext(), message);
                }
            }
        });
    }

    /**
     * Follow-state event: code is the new status and message is the cid of the rows to update.
     */
    public void onEventMainThread(IntStringHolder event) {
        if (event != null) {
            updateFollowState(event.code, event.message);
        }
    }

    /**
     * Collect event for a DJ song list: its status is applied to rows whose cid equals the list's
     * id.
     */
    public void onEventMainThread(CollectDJEvent event) {
        if (event != null && event.djSongList != null) {
            updateFollowState(event.status, event.djSongList.getId());
        }
    }

    /**
     * Sets the status on every adapter row whose cid matches, so duplicates all change, then
     * redraws the whole list. A single-image dialog has no adapter and returns early.
     */
    private void updateFollowState(int status, String cid) {
        if (adapter == null ||
                adapter.getData() == null ||
                adapter.getData().isEmpty()) {
            return;
        }
        for (MainPopEntity.ListBean b : (ArrayList<MainPopEntity.ListBean>) adapter.getData()) {
            if (b.getCid().equals(cid)) {
                b.setIs_follow(status);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Returns an empty string when nobody is logged in, otherwise the user id as text, for the
     * analytics calls.
     */
    private String currentUserId() {
        if (!MyApplication.getInstance().isLogin) {
            return "";
        }
        return UserApi.getUserId() + "";
    }
}
