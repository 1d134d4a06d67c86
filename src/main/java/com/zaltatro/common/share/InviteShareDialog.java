/*
 * Builds a share sheet with two horizontal rows: the inherited recyclerView and a second row,
 * shareRecycler, that holds one invite item with code 108. Every tap first goes through
 * TrackedShareDialog.onItemClick. After that, code 108 opens SelectFriendsForSendActivity with the
 * share text. Code 101 maps the content's share type and class to an
 * ActivityUtils.toDynamicForward call. Both paths check the application's isLogin flag first and
 * fall back to ensureHelper's login prompt, which is built once and reused. reportShareEvent adds
 * UmengEventReporter calls, chosen by platform code and reportScene, after the parent's own
 * reporting.
 */
package com.zaltatro.common.share;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.zaltatro.common.share2.TrackedShareDialog;
import com.zaltatro.common.share3.ShareContent;
import com.zaltatro.common.share3.ShareItem;
import com.zaltatro.common.share.adapter.ShareItemAdapter;
import com.zaltatro.framework.component.base.BaseApplication;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.UmengEventReporter;
import com.dalvotix.client.arranger.stats.InspirationStats;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.doki.entity.CheeringMusician;
import com.dalvotix.client.interaction.entity.Dynamic;
import com.dalvotix.client.login.LoginActivity;
import com.dalvotix.client.login.LoginPanel;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.mv.entity.CollectMVEntity;
import com.dalvotix.client.mv.entity.MVDetailEntity;
import com.dalvotix.client.myhome.SelectFriendsForSendActivity;
import com.dalvotix.client.ufl.UflRecorder;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.videorecord.entity.VideoRecordDetailEntity;
import com.dalvotix.client.videorecord.entity.VideoRecordEntity;
import com.dalvotix.client.widget.LogoutDialog;
import com.dalvotix.client.widget.OffsetDecoration;

import java.util.ArrayList;

/**
 * Layout, layout managers and row setup match ShareDialog. The difference is that the second row
 * here offers code 108 instead of 101, and the click handling gains a branch for it.
 */
public class InviteShareDialog extends TrackedShareDialog {
    /**
     * Looked up by id in initRecyclerView and null until then. initShareItems dereferences it, so
     * it must run after initRecyclerView.
     */
    protected RecyclerView shareRecycler;
    /**
     * Created by the first ensureHelper call that gets past LoginPanel.requireLogin, then reused.
     * Its own listeners read this field, so it has to stay assigned while the prompt is shown.
     */
    protected LogoutDialog loginDialog;
    /**
     * Chooses the extra UmengEventReporter call in reportShareEvent: 9, 10, zero or below, or any
     * other value. As an int field it starts at 0.
     */
    private int reportScene;

    /**
     * resource is stored as sourceType. It is handed to every toDynamicForward call and compared
     * with 200 and 201 for collected MVs.
     */
    public InviteShareDialog(Activity context, ShareContent shareContent, int resource) {
        super(context, shareContent);
        sourceType = resource;

    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // Horizontal and not reversed, so items run left to right.
        LinearLayoutManager manager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        // addItemDecoration appends, so each call to this method stacks one more OffsetDecoration
        // on the inherited recyclerView. The first argument is DisplayUtil.dip2px applied to 14.
        recyclerView.addItemDecoration(new OffsetDecoration(DisplayUtil.dip2px(getActivity(), 14), 0));
        return manager;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.common_instation_share_dialog;
    }

    @Override
    protected void initRecyclerView() {
        // The parent's setup runs first, so its views exist before the second row is looked up.
        super.initRecyclerView();
        // findViewById returns null when the layout from getLayoutId has no mShare5sing view, and
        // the next line would then throw.
        shareRecycler = (RecyclerView) findViewById(R.id.mShare5sing);
        // The second row gets its own horizontal manager and the same 14-based decoration as the
        // main row.
        shareRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        shareRecycler.addItemDecoration(new OffsetDecoration(DisplayUtil.dip2px(getActivity(), 14), 0));
    }

    /**
     * Backing list for the invite row. initShareItems appends to it without clearing, so each
     * extra call adds another invite entry.
     */
    protected ArrayList<ShareItem> shareItems3 = new ArrayList<>();

    @Override
    protected void initShareItems() {
        // The parent's item setup runs before the invite row is filled.
        super.initShareItems();
        // 108 is the platform code that onItemClick matches to open the friend picker. The label
        // reads "invite friends".
        shareItems3.add(new ShareItem(R.drawable.share_icon_5sing, "邀请好友", 108));
        // setItemSize(50) is chained and its result is what gets installed, so it returns an
        // adapter usable by setAdapter.
        shareRecycler.setAdapter(new ShareItemAdapter(getActivity(), shareItems3, this).setItemSize(50));
        // The adapter returned by getAdapter() also gets size 50, so both rows use the same item
        // size.
        getAdapter().setItemSize(50);

    }


    @Override
    public void onItemClick(ShareItem item) {
        // The parent sees every tap first, including codes this override ignores. The switch below
        // only adds behaviour for 108 and 101.
        super.onItemClick(item);
        // This switch is on the item's platform code. The inner switch further down is on the
        // content's share type, so the two case 108 labels are unrelated.
        switch (item.getPlatform()) {
            case 108:
                if (!MyApplication.getMyApplication().isLogin) {//判断有没有登录显示登录提示框
                    // A logged-out tap shows the prompt and returns without closing this dialog,
                    // which stays open behind it.
                    ensureHelper();
                    return;
                }
                // The friend picker receives needAutoSend set to true and the text from
                // shareContent.getShareContent() under sendStr. These keys must match what
                // SelectFriendsForSendActivity reads.
                Intent intent = new Intent(getActivity(), SelectFriendsForSendActivity.class);
                intent.putExtra("needAutoSend", true);
                intent.putExtra("sendStr", shareContent.getShareContent());
                getActivity().startActivity(intent);
                // cancel() on an Android Dialog also fires any registered cancel listener, which
                // dismiss() would not.
                cancel();
                break;
            case 101:
                if (!MyApplication.getMyApplication().isLogin) {//判断有没有登录显示登录提示框
                    ensureHelper();
                    return;
                }
                // Share type 110 is handled before the switch. It records
                // InspirationStats.publishedShare, shows a "stay tuned" toast and returns with the
                // dialog still open.
                if (shareContent.getShareType() == 110) {
                    InspirationStats.publishedShare("5sing");
                    ToolUtils.showToast(BaseApplication.getBaseContext(), "分享到5sing,敬请期待");
                    return;
                }
                // Each case forwards only when shareContent has the expected class. On a mismatch
                // nothing is forwarded and the dialog stays open, though the 103 and 104 reports
                // still fire.
                switch (shareContent.getShareType()) {
                    case 103://分享音乐
                        // Sent before the instanceof check, so it fires even when the content is
                        // not a Song.
                        UmengEventReporter.reportMusicShare("5sing");
                        if (shareContent instanceof Song) {
                            Song song = (Song) shareContent;
                            if (song != null){
                                // Failures from the record call are caught and printed so the
                                // forward below still happens.
                                try {
                                    UflRecorder.addRecord(this.getContext(),(Song)shareContent,"share");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // The first three arguments of this toDynamicForward overload take
                                // a Dynamic, a DJSongList and a Song. Music fills only the third
                                // slot, song lists the second and dynamics the first.
                                ActivityUtils.toDynamicForward(getActivity(), null, null, song, sourceType);
                            }
                            // Reached only when the content is a Song.
                            cancel();
                        }
                        break;
                    case 104://分享歌单
                        UmengEventReporter.reportMusicSheetShare("5sing");
                        if (shareContent instanceof DJSongList) {
                            DJSongList dj = (DJSongList) shareContent;
                            if (dj != null) {
                                // A song list goes in the second slot; the dialog closes only
                                // after forwarding.
                                ActivityUtils.toDynamicForward(getActivity(), null, dj, null, sourceType);
                                cancel();
                            }
                        }
                        break;
                    // Share types 107, 108, 109 and 116 all forward a Dynamic through the first
                    // slot.
                    case 107:
                    case 108:
                    case 109:
                    case 116:
                        if (shareContent instanceof Dynamic) {
                            Dynamic dynamic = (Dynamic) shareContent;
                            if (dynamic != null) {
                                ActivityUtils.toDynamicForward(getActivity(), dynamic, null, null, sourceType);
                            }
                            // dismiss() closes without firing a cancel listener, unlike the
                            // cancel() used for music and song lists.
                            dismiss();
                        }
                        break;
                    // Type 111 accepts two classes. An MVDetailEntity is forwarded as is, while a
                    // CollectMVEntity is first copied into a new MVDetailEntity.
                    case 111:
                        if (shareContent instanceof MVDetailEntity) {
                            MVDetailEntity d = (MVDetailEntity) shareContent;
                            if (d != null) {
                                ActivityUtils.toDynamicForward(getActivity(), d, sourceType);
                            }
                            dismiss();
                        } else if (shareContent instanceof CollectMVEntity) {
                            // sourceType 200 and 201 choose different MV reports. Any other value
                            // reports nothing here but still forwards.
                            if (sourceType == 200)
                                UmengEventReporter.reportWorksMvShare();
                            else if (sourceType == 201)
                                UmengEventReporter.reportCollectionMvShare();

                            CollectMVEntity d = (CollectMVEntity) shareContent;
                            // Only cover URL, title, uploader name and id are copied, so the other
                            // MVDetailEntity fields keep whatever a fresh instance holds.
                            com.dalvotix.client.mv.entity.MVDetailEntity entity = new com.dalvotix.client.mv.entity.MVDetailEntity();
                            entity.setCover_url(d.getCover_url());
                            entity.setTitle(d.getTitle());
                            CheeringMusician user = new CheeringMusician();
                            // When there is no user, an empty CheeringMusician is still attached,
                            // just without a name.
                            if (d.getUser() != null)
                                user.setName(d.getUser().getNN());
                            entity.setUser(user);
                            entity.setId(d.getId());
                            if (d != null) {
                                ActivityUtils.toDynamicForward(getActivity(), entity, sourceType);
                            }
                            dismiss();
                        }
                        break;
                    case 115://视频作品转发动态
                        // Both video record classes are copied into an MVDetailEntity in the same
                        // way as a collected MV. The uploader name comes from getName() here and
                        // from the NN field in the branch below.
                        if (shareContent instanceof VideoRecordDetailEntity) {
                            VideoRecordDetailEntity videoRecordDetailEntity = (VideoRecordDetailEntity) shareContent;
                            com.dalvotix.client.mv.entity.MVDetailEntity entity = new com.dalvotix.client.mv.entity.MVDetailEntity();
                            entity.setCover_url(videoRecordDetailEntity.getCover_url());
                            entity.setTitle(videoRecordDetailEntity.getTitle());
                            CheeringMusician user = new CheeringMusician();
                            if (videoRecordDetailEntity.getUser() != null)
                                user.setName(videoRecordDetailEntity.getUser().getName());
                            entity.setUser(user);
                            // String.valueOf turns whatever getId() returns into its string form,
                            // since setId takes the string form here.
                            entity.setId(String.valueOf(videoRecordDetailEntity.getId()));
                            if (videoRecordDetailEntity != null) {
                                ActivityUtils.toDynamicForward(getActivity(), entity, sourceType);
                            }
                            dismiss();
                        } else if (shareContent instanceof VideoRecordEntity) {
                            VideoRecordEntity videoRecordEntity = (VideoRecordEntity) shareContent;
                            com.dalvotix.client.mv.entity.MVDetailEntity entity = new com.dalvotix.client.mv.entity.MVDetailEntity();
                            entity.setCover_url(videoRecordEntity.getCover_url());
                            entity.setTitle(videoRecordEntity.getTitle());
                            CheeringMusician user = new CheeringMusician();
                            if (videoRecordEntity.getUser() != null)
                                user.setName(videoRecordEntity.getUser().NN);
                            entity.setUser(user);
                            entity.setId(String.valueOf(videoRecordEntity.getId()));
                            if (videoRecordEntity != null) {
                                ActivityUtils.toDynamicForward(getActivity(), entity, sourceType);
                            }
                            dismiss();
                        }
                        break;
                    // Any other share type does nothing, and the dialog stays open.
                    default:
                        break;
                }
        }
    }

    /**
     * Assigned only in the constructor.
     */
    private int sourceType;


    @Override
    public void reportShareEvent(int type) {
        // The parent's report runs first for every code. The switch only adds UmengEventReporter
        // calls.
        super.reportShareEvent(type);
        // Codes 101 to 107 are the item platform codes, the same ones MvShareDialog uses for its
        // buttons. Each case passes the matching channel label, for example "QQ" for 104.
        switch (type) {
            case 102:
                // reportScene picks the reporter: 9 uses the guest recent one, 10 the my-home
                // recent one, 0 or below nothing more, and anything else the dynamic one. For
                // example, type 106 with reportScene 4 calls reportDynamicRetransmission with the
                // Weibo label.
                if (reportScene == 9)
                    UmengEventReporter.reportGuestRecentRetransmission("微信");
                else if (reportScene == 10)
                    UmengEventReporter.reportMyHomeRecentRetransmission("微信");
                else if (reportScene <= 0 || reportScene == 9 || reportScene == 10) {
                    // This return only skips the rest of the method; the parent's report above has
                    // already been sent.
                    return;
                } else {
                    UmengEventReporter.reportDynamicRetransmission("微信");
                }
                break;
            case 103:
                if (reportScene == 9)
                    UmengEventReporter.reportGuestRecentRetransmission("朋友圈");
                else if (reportScene == 10)
                    UmengEventReporter.reportMyHomeRecentRetransmission("朋友圈");
                else if (reportScene <= 0 || reportScene == 9 || reportScene == 10) {
                    return;
                } else {
                    UmengEventReporter.reportDynamicRetransmission("朋友圈");
                }
                break;
            case 106:
                if (reportScene == 9)
                    UmengEventReporter.reportGuestRecentRetransmission("微博");
                else if (reportScene == 10)
                    UmengEventReporter.reportMyHomeRecentRetransmission("微博");
                else if (reportScene <= 0 || reportScene == 9 || reportScene == 10) {
                    return;
                } else {
                    UmengEventReporter.reportDynamicRetransmission("微博");
                }
                break;
            case 104:
                if (reportScene == 9)
                    UmengEventReporter.reportGuestRecentRetransmission("QQ");
                else if (reportScene == 10)
                    UmengEventReporter.reportMyHomeRecentRetransmission("QQ");
                else if (reportScene <= 0 || reportScene == 9 || reportScene == 10) {
                    return;
                } else {
                    UmengEventReporter.reportDynamicRetransmission("QQ");
                }
                break;
            case 105:
                if (reportScene == 9)
                    UmengEventReporter.reportGuestRecentRetransmission("QQ空间");
                else if (reportScene == 10)
                    UmengEventReporter.reportMyHomeRecentRetransmission("QQ空间");
                else if (reportScene <= 0 || reportScene == 9 || reportScene == 10) {
                    return;
                } else {
                    UmengEventReporter.reportDynamicRetransmission("QQ空间");
                }
                break;
            case 101:
                if (reportScene == 9)
                    UmengEventReporter.reportGuestRecentRetransmission("5sing");
                else if (reportScene == 10)
                    UmengEventReporter.reportMyHomeRecentRetransmission("5sing");
                else if (reportScene <= 0 || reportScene == 9 || reportScene == 10) {
                    return;
                } else {
                    UmengEventReporter.reportDynamicRetransmission("5sing");
                }
                break;
            case 107:
                if (reportScene == 9)
                    UmengEventReporter.reportGuestRecentRetransmission("复制链接");
                else if (reportScene == 10)
                    UmengEventReporter.reportMyHomeRecentRetransmission("复制链接");
                else if (reportScene <= 0 || reportScene == 9 || reportScene == 10) {
                    return;
                } else {
                    UmengEventReporter.reportDynamicRetransmission("复制链接");
                }
                break;
            // Codes outside 101 to 107, including the invite code 108, get only the parent's
            // report.
            default:
                break;
        }
    }

    /**
     * LoginPanel.requireLogin is consulted first, and when it returns true nothing more happens
     * here. Otherwise a single LogoutDialog is built on first use and shown again on each later
     * call.
     */
    public void ensureHelper() {
        if (LoginPanel.requireLogin(getActivity())) {
            return;
        }
        if(loginDialog == null){
            // The setter chain's result is stored in a LogoutDialog field, so each setter returns
            // the dialog. The title says the action needs login, and the right-hand button reads
            // "log in".
            loginDialog = new LogoutDialog(getActivity())
                    .setCancelText("取消")
                    .setExitText("登录")
                    .setTitle("该操作要登录才能使用哦!")
                    .setCancelListener(new LogoutDialog.CancelListener() {
                        @Override
                        public void leftClick() {
                            // Cancelling the prompt leaves the share dialog as it was.
                            loginDialog.cancel();
                        }
                    })
                    .setConfirmListener(new LogoutDialog.ConfirmListener() {
                        @Override
                        public void rightClick() {
                            // Starts LoginActivity from the host activity before closing the
                            // prompt. isLogin is only checked again on the next item click.
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            getActivity().startActivity(intent);
                            loginDialog.cancel();
                        }
                    });
        }
        // Shown on every call that reaches here, reusing the same instance and listeners.
        loginDialog.show();
    }

}
