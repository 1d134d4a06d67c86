/*
 * Shows three song ranking lists (day, month, total) as pages of a ViewPager, kept in step with a
 * three-button radio bar and a moving cursor. The presenter reports results through
 * onLogicCallback as int keys, and these are sent on to the child list fragments by their index in
 * the shared fragments list. The same fragment runs a gift flow started by a SongGiftEvent: it
 * checks login, shows a loading dialog, builds a gift dialog and requests coins and the gift list.
 * The dialog is shown only when the key 33315 result arrives while the loading dialog is still up.
 * The token and liveUserId arrive earlier through keys 8 and 9 and are reused by every gift
 * request.
 */
package com.dalvotix.client.newlive;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.kk.sleep.view.gif.GifImageView;
import com.zaltatro.common.share.ShareDialog;
import com.zaltatro.framework.component.log.Logger;
import com.dalvotix.client.AppConstants;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.dialog.LoadingDialog;
import com.dalvotix.client.live.model.Gift;
import com.dalvotix.client.live.model.LiveRoomInfo;
import com.dalvotix.client.live.model.RoomTopUser;
import com.dalvotix.client.live_audio.entity.CoinCallBackEnttiy;
import com.dalvotix.client.live_audio.entity.RoomInfoEntity;
import com.dalvotix.client.live_audio.entity.UserCoinInfoEntity;
import com.dalvotix.client.live_audio.module.GifAnimQueue;
import com.dalvotix.client.live_audio.widget.present.util.ScreenMetrics;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.ui.BePayActivity;
import com.dalvotix.client.newlive.entity.NotifyRankEntity;
import com.dalvotix.client.newlive.event.SongGiftEvent;
import com.dalvotix.client.newlive.presenter.LiveRankPresenter;
import com.dalvotix.client.newlive.statistics.LiveRankReporter;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.ConfirmDialog;
import com.dalvotix.client.widget.MoveCursorForALL;

import java.util.ArrayList;
import java.util.List;

/*
 * 歌曲榜
 */
public class LiveRankingParentFragment extends SingBaseSupportFragment {
    /**
     * Read from the "action_ranking" argument and passed to every child list; the values 1 and 2
     * choose which tab statistics are reported, and only 1 stores a description.
     */
    private int rankingAction;
    private ViewPager viewPager;
    private RadioGroup radioGroup;
    private MoveCursorForALL moveCursor;
    private ArrayList<LiveRankSongListFragment> fragments;
    /**
     * Copied from a NotifyRankEntity with eventTag 3 before the anchor info request.
     */
    private int  onLive=0;
    private String description;
    /**
     * Created lazily on the first gift event; whether it is still showing decides if the key 33315
     * result opens the gift dialog.
     */
    LoadingDialog loadingDialog;


    /**************************************************************
     * 以下属于直播间送礼物
     ********************************************************************/

    private String token ;   //token值
    /**
     * Replaced by a new instance on every gift event, so the callbacks for keys 530, 533 and 33315
     * act on the most recently built dialog.
     */
    private GiftDialog giftDialog;
    /**
     * Stays null until key 9 delivers it, and is passed as-is into the gift list and send
     * requests.
     */
    private String liveUserId = null; //主播的userId
    private ArrayList<RoomTopUser> topUsers;

    /**
     * Set by key 533; read by the insufficient-balance dialog to log the balance and pass it to
     * the pay screen.
     */
    private UserCoinInfoEntity userCoinInfo;

    private GifImageView gifImage;                // 礼物显示
    /**
     * Built on the first effect and then reused, so later effects go into the same queue.
     */
    private GifAnimQueue giftPlayer;  // 礼物播放器

    /**
     * A null entity does nothing; otherwise the room fields are copied into a LiveRoomInfo, with
     * the memo used as the subtitle.
     */
    private void showShareDialog(RoomInfoEntity entity) {
        if (entity != null) {
            LiveRoomInfo roomInfo = new LiveRoomInfo();
            roomInfo.setRoomId(entity.getRoomId());
            roomInfo.setNickName(entity.getNickName());
            roomInfo.setUserLogo(entity.getUserLogo());
            roomInfo.setImgPath(entity.getImgPath());
            roomInfo.setSubtitle(entity.getMemo());

            ShareDialog d = new ShareDialog(getActivity(), roomInfo, -1);
            d.show();
        }
    }

    /**
     * 显示gif礼物效果
     */
    private void playGiftEffect(String giftId, int loopTimes, boolean isNeedDrawable, boolean isClickEvnet) {
        // Presenter callbacks can arrive after the host activity has gone, and no effect is queued
        // then.
        if (getActivity() == null || getActivity().isFinishing()) return;
        // The queue is bound to gifImage, whose size is set by adjustGifSize in onPostCreateHook.
        if (giftPlayer == null) {
            giftPlayer = new GifAnimQueue(gifImage);
        }
        giftPlayer.enqueue(giftId, loopTimes, isNeedDrawable, isClickEvnet);
    }

    /**
     * Turns the server's loop count text into an int: "3" gives 3, while "0", "-2", "abc" or an
     * empty value all give -1. The effect is always queued with isNeedDrawable true and
     * isClickEvnet false.
     */
    private void playEffect(String adtLoopCount, String adtEffect) {
        int loopCount = -1;
        if (!TextUtils.isEmpty(adtLoopCount)) {
            try {
                int c = Integer.parseInt(adtLoopCount);
                if (c > 0) {
                    loopCount = c;
                }
            } catch (Exception e) {

            }
        }
        playGiftEffect(adtEffect, loopCount, true, false);
    }

    /**
     * Only builds and wires the dialog and does not show it; showing waits for the key 33315
     * result. The song parameters are captured by the listener, so every request from this dialog
     * targets the song that opened it.
     */
    private void showGiftDialog(final String liveUserId, final String songId, final String songName, final String token) {
        giftDialog = new GiftDialog(getActivity());
        giftDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Logger.debug("liveGiftDialog  onDismiss...");
                // Hides the keyboard 200 ms after dismissal, posted through radioGroup so it runs
                // on the UI thread once the dialog is gone.
                radioGroup.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideKeyboard(getContext());
                    }
                },200);

            }
        });
        giftDialog.setGiftListener(new GiftDialog.GiftListener() {
            @Override
            public void onRequestCoin() {
                // Coin balance is requested only for a logged-in user.
                if (MyApplication.getInstance().isLogin){
                    ((LiveRankPresenter) logic).requestUserCoin(String.valueOf(UserApi.getUserId()));  //获取用户金额
                }

            }

            @Override
            public void onRequestGiftList() {
                Logger.debug("获取礼物列表");
                ((LiveRankPresenter) logic).requestGiftList(liveUserId, songId, token);

            }

            @Override
            public void onSendGift(Gift gift, int count) {

                Logger.debug("gift.getId :" + gift.getId());
                // The send is reported before the request; giftType 1 becomes the boolean flag and
                // the count is sent as a string.
                LiveRankReporter.reportSendGift();
                ((LiveRankPresenter) logic).sendGift(songName, liveUserId, songId, token, gift.giftType == 1, gift.getId(), String.valueOf(count));

            }

        });


    }

        /**
         * 首批数据加载后是否已选定初始页
         */
        private boolean positionInitialized = false;

    /**
     * The action stored here under "action_ranking" is read back in handleArguments.
     */
    public static LiveRankingParentFragment newInstance(int action) {
        LiveRankingParentFragment fragment = new LiveRankingParentFragment();
        Bundle args = new Bundle();
        args.putInt("action_ranking", action);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void handleArguments(Bundle arguments) {
        rankingAction = arguments.getInt("action_ranking");
    }

    @Override
    protected void initViews(View v) {
        // The layout holds the pager, the radio bar with day, month and total buttons, the cursor
        // and the gif overlay.
        viewPager = (ViewPager) v.findViewById(R.id.vp_music_lib);
        radioGroup = (RadioGroup) v.findViewById(R.id.itemLayout);
        moveCursor = (MoveCursorForALL) v.findViewById(R.id.mcf);
        /**************************************************************
         * 以下属于直播间送礼物
         ****************************************************************/
        gifImage = (GifImageView) v.findViewById(R.id.gif_img);

    }

    /**
     * Keys 1, 2 and 3 carry the day, month and total lists for child indexes 0, 1 and 2. A
     * non-empty list is passed on as 32500 and a null or empty one as 32503. For example, an empty
     * month list reaches fragments.get(1) as 32503.
     */
    @Override
    public void onLogicCallback(LogicResult message, int key) {
        switch (key){
            case 1:
                ArrayList dayTops = (ArrayList) message.getReturnObject();
                if (dayTops != null && dayTops.size() > 0) {
                    fragments.get(0).onLogicCallback(message, 32500);
                }else{
                    fragments.get(0).onLogicCallback(message, 32503);
                }
                break;
            case 2:
                ArrayList monTops = (ArrayList) message.getReturnObject();
                if (monTops != null && monTops.size() > 0) {
                    fragments.get(1).onLogicCallback(message, 32500);
                }else{
                    fragments.get(1).onLogicCallback(message, 32503);
                }
                break;
            case 3:
                ArrayList allTops = (ArrayList) message.getReturnObject();
                if (allTops != null && allTops.size() > 0) {
                    fragments.get(2).onLogicCallback(message, 32500);
                    // Runs once, on the first non-empty total list: it picks the first page whose
                    // adapter holds more than one entry at that moment. For example, day with 1
                    // entry and month with 5 selects page 1. If none holds more than one, the page
                    // is left as it is, but the flag is still set and the choice is never made
                    // again.
                    if (!positionInitialized) {
                        if(fragments.get(0).createSongAdapter().getDataSize() > 1){
                            viewPager.setCurrentItem(0,false);
                        }else if(fragments.get(1).createSongAdapter().getDataSize() > 1){
                            viewPager.setCurrentItem(1,false);
                        }else if(fragments.get(2).createSongAdapter().getDataSize() > 1){
                            viewPager.setCurrentItem(2,false);
                        }
                        positionInitialized = true;
                    }
                }else{
                    fragments.get(2).onLogicCallback(message, 32503);
                }
                break;
            case 4:
                String description = message.getMessage();
                // The description is stored, with the shared prefix, only for action 1.
                if (!TextUtils.isEmpty(description)&&rankingAction==1) {
                    setDescription(AppConstants.RANK_DESC_PREFIX+description);
                }
                break;
            case 5:
                // Keys 5, 6 and 7 pass a non-empty keyword to the day, month and total child for
                // filtering; an empty message is ignored.
                String keyword = message.getMessage();
                if (!TextUtils.isEmpty(keyword)) {
                    fragments.get(0).filterByKeyword(keyword);
                }
                break;
            case 6:
                String monthKeyword = message.getMessage();
                if (!TextUtils.isEmpty(monthKeyword)) {
                    fragments.get(1).filterByKeyword(monthKeyword);
                }
                break;
            case 7:
                String totalKeyword = message.getMessage();
                if (!TextUtils.isEmpty(totalKeyword)) {
                    fragments.get(2).filterByKeyword(totalKeyword);
                }
                break;

            // These status keys are broadcast unchanged to all three child lists.
            case 32501:
            case 32502:
            case 32504:
                for(int i=0;i<fragments.size();i++){
                    fragments.get(i).onLogicCallback(message, key);
                }
                break;
                /**************************************************************
                 * 以下属于直播间
                 ****************************************************************/

            case 8:
                token = message.getMessage();
                // Logs only whether a token is present, never its value.
                Logger.debug("token ："+(TextUtils.isEmpty(token) ? "" : "***"));
                break;
            case 9:
                liveUserId = message.getMessage();
                Logger.debug("liveUserId ："+liveUserId);
                break;

            case 528:   //分享信息
                showShareDialog((RoomInfoEntity) message.getReturnObject());
                break;

            // After a successful send the toast is shown and the dialog is told the gift went out.
            // An effect plays only when isEffect is "1" and an effect id is present, and then the
            // rankings are requested again so the new gift shows in them.
            case 530: //送礼物成功
                showToast(message.getMessage());
                CoinCallBackEnttiy coinEntity = (CoinCallBackEnttiy) message.getReturnObject();
                giftDialog.onGiftSent();
                // 显示礼物效果
                if (TextUtils.equals(coinEntity.getIsEffect(), "1") &&
                        !TextUtils.isEmpty(coinEntity.getAdtEffect())) {
                    playEffect(coinEntity.getLoopCount(), coinEntity.getAdtEffect());
                }
                //刷新排行榜
                loadRankData();
                break;

            case 533:  // 获取用户金币
                // Pushes the gold balance into the currently built gift dialog.
                userCoinInfo = (UserCoinInfoEntity) message.getReturnObject();
                giftDialog.setCoin(userCoinInfo.getData().getGd());
                break;

            // A return code of -1 means the balance is too low and opens the recharge prompt; any
            // other failure shows the server message.
            case 1042:
                int code = message.getReturnCode();
                if (code == -1) {  //金币余额不足
                    showInsufficientCoinDialog();
                } else {
                    showToast(message.getMessage());
                }
                break;
            case 1040:
                showToast("获取主播信息失败,请稍后再试!");
                break;

            // If the loading dialog was already dismissed, for example by a touch outside (it is
            // cancelable that way), the result is ignored and the gift dialog never appears.
            // Otherwise the first two top users' avatars are set before showing.
            case 33315:
                if (loadingDialog != null&&loadingDialog.isShowing()){
                    loadingDialog.dismiss();
                    topUsers = (ArrayList<RoomTopUser>) message.getReturnObject();
                    giftDialog.setAvatars(topUsers.get(0).getAvatar(), topUsers.get(1).getAvatar());
                    if (!giftDialog.isShowing()&&giftDialog!=null) {
                        giftDialog.show();
                    }
                }

                break;
        }
    }

    /**
     * Makes the gif overlay span the screen width with wrapped height, capping height at five
     * widths; a width of 1080 allows at most 5400 pixels.
     */
    private void adjustGifSize() {
        ViewGroup.LayoutParams params = gifImage.getLayoutParams();
        params.width = ScreenMetrics.screenWidth;// 宽度铺满全屏
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        gifImage.setLayoutParams(params);
        Logger.debug("SCREEN_WIDTH :" + ScreenMetrics.screenWidth);
        gifImage.setMaxWidth(ScreenMetrics.screenWidth);
        // 最大高度为屏幕宽度的5倍
        gifImage.setMaxHeight(ScreenMetrics.screenWidth * 5);
    }

    /**
     * 金额不足对话框
     */
    private void showInsufficientCoinDialog() {
        if (userCoinInfo != null) {
            Logger.debug("用户金豆 :" + userCoinInfo.getData().getGd());
        }
        // The right button opens BePayActivity with buy_type 0 and, when a balance is known, the
        // balance as a float under "GD".
        ConfirmDialog dialog = new ConfirmDialog(getContext());
        dialog.setMessage("金豆余额不足，赶紧去充值吧~");
        dialog.setLeftText("取消");
        dialog.setRightText("确定");
        dialog.setRightClickListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void rightClick() {
                Intent intent = new Intent(getContext(), BePayActivity.class);
                intent.putExtra("buy_type", 0);
                if (userCoinInfo != null) {
                    intent.putExtra("GD" , (float)userCoinInfo.getData().getGd());  //用户金币余额
                }
                startActivity(intent);
            }
        });
        dialog.show();
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns true unconditionally.
     */
    protected boolean isAutoLoad() {
        return true;
    }

    @Override
    protected BaseLogic createLogic() {
        // Goes through newRankingPresenter so a subclass can supply its own presenter.
        return newRankingPresenter();
    }

    @Override
    protected void initState2() {
        // Order matters: index 0, 1 and 2 (types 3, 4 and 5) are the day, month and total pages,
        // matching the callback keys and the page positions.
        fragments = new ArrayList<>();
        fragments.add(LiveRankSongListFragment.newInstance(rankingAction, 3));
        fragments.add(LiveRankSongListFragment.newInstance(rankingAction, 4));
        fragments.add(LiveRankSongListFragment.newInstance(rankingAction, 5));
    }

    @Override
    protected void onPostCreateHook() {
        // The cursor is split into three parts, one for each page.
        moveCursor.setLineColor(getResources().getColor(R.color.line));
        moveCursor.setCursorColor(getResources().getColor(R.color.title_bg));
        moveCursor.setStartLengthRange(4f / 14);
        moveCursor.setLineHeight(ToolUtils.dip2px(getActivity(), 1));
        moveCursor.setPartCount(3);
        // The off-screen limit equals the page count, so all three lists stay attached while
        // swiping.
        viewPager.setOffscreenPageLimit(fragments.size());
        /**************************************************************
         * 以下属于直播间送礼物
         ****************************************************************/

        adjustGifSize();
    }

    @Override
    protected void initListeners() {
        // Pager and radio bar drive each other: selecting a page checks its button, and checking a
        // button moves to its page. The second setCurrentItem targets the page already shown.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                moveCursor.updateCursorPosition(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        ((RadioButton) getView().findViewById(R.id.day)).setChecked(true);
                        break;
                    case 1:
                        // Tab statistics are reported for the month and total pages only, and only
                        // for action 1 or 2; the day page reports nothing.
                        if(rankingAction == 1){
                            LiveRankReporter.reportFirstRankMonthTab();
                        }else if(rankingAction == 2){
                            LiveRankReporter.reportSecondRankMonthTab();
                        }
                        ((RadioButton) getView().findViewById(R.id.month)).setChecked(true);
                        break;
                    case 2:
                        if(rankingAction == 1){
                            LiveRankReporter.reportFirstRankTotalTab();
                        }else if(rankingAction == 2){
                            LiveRankReporter.reportSecondRankTotalTab();
                        }
                        ((RadioButton) getView().findViewById(R.id.total)).setChecked(true);
                        break;
                }
            }
        });
        radioGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group,
                                                 int checkedId) {
                        switch (checkedId) {
                            case R.id.day:
                                viewPager.setCurrentItem(0);
                                break;
                            case R.id.total:
                                viewPager.setCurrentItem(2);
                                break;
                            case R.id.month:
                                viewPager.setCurrentItem(1);
                                break;
                        }
                    }
                });
    }

    @Override
    protected void initAdapter() {
        // Both the adapter and this fragment hold the same list object, so replacements made by
        // the adapter are seen by onLogicCallback.
        viewPager.setAdapter(new RankingPagerAdapter(
                getChildFragmentManager(), fragments));
    }

    @Override
    protected void loadData() {
        loadRankData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout parameters on the root element are not applied.
        return inflater.inflate(R.layout.fragment_live_ranking_parent,null);
    }

    /**
     * Gift flow entry point: a logged-out user is sent to login. Otherwise the loading dialog is
     * reset and shown, a fresh gift dialog is built, and the coin and gift list requests start,
     * using the token and liveUserId stored earlier.
     */
    public void onEventMainThread(final SongGiftEvent event){
        Logger.debug("EventBus Song Rank : "+event.toString());
        //礼物打赏逻辑
        if (!MyApplication.getInstance().isLogin){
            toLogin();
            return;
        }
        if (loadingDialog == null){
            loadingDialog =  new LoadingDialog(getActivity());
        }
        // A loading dialog left from an earlier tap is dismissed before showing it again.
        if (loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
        loadingDialog.setCanceledOnTouchOutside(true);
        loadingDialog.show();
        showGiftDialog(liveUserId, event.getSongId(), String.valueOf(event.getSongName()), token);
        ((LiveRankPresenter) logic).requestUserCoin(String.valueOf(UserApi.getUserId()));  //获取用户金币请求
        ((LiveRankPresenter) logic).requestGiftList(liveUserId, event.getSongId(), token);// 获取礼物列表
    }

    /**
     * Tag 1 reloads the rankings only when its type matches this fragment's action; tag 3 stores
     * onLive and requests anchor info for the room with an empty second argument.
     */
    public void onEventMainThread(NotifyRankEntity event){
        switch (event.eventTag){
            case 1:
                if(event.type == rankingAction){
                    loadRankData();
                }
                break;
            case 3:
                Logger.debug("获取主播信息");
                onLive = event.onLive;
                ((LiveRankPresenter) logic).requestAnchorInfo(event.roomId,"");

                break;

        }
    }
    /**
     * Creates the presenter with this fragment as the callback target for onLogicCallback.
     */
    protected LiveRankPresenter newRankingPresenter(){
        return new LiveRankPresenter(tag, this);
    }
    /**
     * Requests all ranking data for the current user id as a string; results come back through
     * keys 1 to 7.
     */
    public void loadRankData(){
        String userid = String.valueOf(UserApi.getUserId()) == null ? "" : String.valueOf(UserApi.getUserId());
        ((LiveRankPresenter) logic).requestRankList(userid);
    }
    /**
     * Serves pages from the shared list, one page per child fragment.
     */
    class RankingPagerAdapter extends FragmentPagerAdapter {
        private List<LiveRankSongListFragment> fragments;

        public RankingPagerAdapter(FragmentManager fm,
                                   List<LiveRankSongListFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            // When the FragmentManager returns a fragment it already has, for example after
            // recreation, that instance replaces the list entry, so callbacks routed by index
            // reach the fragment that is actually displayed.
            fragments.set(position, (LiveRankSongListFragment) item);
            return item;
        }

    }
    /**
     * Returns false unconditionally.
     */
    @Override
    protected boolean shouldRegisterPlayer() {
        return false;
    }

    public String getDescription() {
        return description;
    }
}
