/*
 * Backs the list of entries at the bottom of the user's home screen with a RecyclerView adapter.
 * Its rows come from two parallel lists, one of titles and one of icon drawable IDs, matched by
 * index. The hosting screen calls setters to add, remove or rename entries and to store badge data
 * such as the message count, card and medal counts, dots and arrows. bind reads that data whenever
 * a row is drawn, so new values appear only after the adapter is notified. A click is routed by
 * the row's icon ID, not its title, to a screen, dialog or report call. With no user set, the
 * click goes to the login redirect instead.
 */
package com.dalvotix.client.myhome.visitor;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.common.skin.prefs.SkinPrefs;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.active.MusicalActivitiesActivity;
import com.dalvotix.client.activity.ActivityStatistics;
import com.dalvotix.client.arranger.stats.InspirationStats;
import com.dalvotix.client.doki.DokiEventReport;
import com.dalvotix.client.inducted.PropagandaActivity;
import com.dalvotix.client.inducted.stats.InductedEventTracker;
import com.dalvotix.client.listener.LoginRedirect;
import com.dalvotix.client.message.logic.CertStatusInfoLogic;
import com.dalvotix.client.model.User;
import com.dalvotix.client.musician.MusicianStatistics;
import com.dalvotix.client.musician.ui.MusicianCheckApplyActivity;
import com.dalvotix.client.myhome.TrsasureActivity;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.MessageActivity;
import com.dalvotix.client.myhome.musiciancenter.MusicianCenterActivity;
import com.dalvotix.client.myhome.ui.BuyVipActivity;
import com.dalvotix.client.polling.PollingService;
import com.dalvotix.client.polling.UnreadCounts;
import com.dalvotix.client.prefs.PrefsHelper;
import com.dalvotix.client.uploads.v663.GetFileActivity;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.LogoutDialog;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Extends the raw Adapter type, so onBindViewHolder receives a plain ViewHolder and casts it to
 * BottomItemHolder, the only holder type onCreateViewHolder creates.
 */
public class MyHomeBottomAdapter extends RecyclerView.Adapter{

    private Context context;
    /**
     * Row titles, paired by index with iconList, so every insert or remove must touch both lists
     * at matching positions.
     */
    private ArrayList<String> titleList;
    /**
     * Resource titles kept as loaded so reset can rebuild titleList in its starting order.
     */
    private String[] titles;
    /**
     * Starting icon order; position i pairs with the i-th resource title, and both click routing
     * and badge logic switch on these IDs.
     */
    private Integer[] iconIds = new Integer[]{R.drawable.my_list_new_medal, R.drawable.my_list_new_icon, R.drawable.my_list_shop_icon, R.drawable.my_list_mvp_icon,R.drawable.my_list_money_icon, R.drawable.my_list_activity_icon,R.drawable.my_list_music_icon,R.drawable.my_list_tao_icon,R.drawable.my_list_uploading_icon,};
    /**
     * Its size is the item count, so bind needs titleList to hold at least as many entries.
     */
    private ArrayList<Integer> iconList;
    private LoginRedirect listener;
    /**
     * Unread message count for the message row; bind shows it when above zero and caps the text at
     * 99+.
     */
    private int messageCount;
    /**
     * bind shows this as a card label only when it is above zero, so the default of 10 appears
     * until the setter runs.
     */
    private int recommendCount = 10; // 推荐卡数量
    /**
     * Drives the medal row's collected label; zero or below hides the label.
     */
    private int collectedCount = 1; // 收藏粉丝牌数量
    private User user;
    private boolean activityDotVisible;
    private boolean settingArrowVisible;
    private boolean creationArrowHidden;
    /**
     * Set by switchToMusicianCenter and cleared by reset.
     */
    private boolean musicianMode;

    /**
     * Both flags are overwritten from per-user preferences each time the review row binds, so
     * values set elsewhere do not last.
     */
    private boolean reportRed;//举报审核的红点
    private boolean reportSeen;//举报审核是否显示过

    void doNothing(){

    }
    /**
     * Loads titles from the string array and copies both arrays into mutable lists so entries can
     * be inserted and removed later; context is kept for inflating rows and starting screens.
     */
    public MyHomeBottomAdapter(Context context, LoginRedirect listener) {
        this.context = context;
        this.listener = listener;
        titles=context.getResources().getStringArray(R.array.myhome_item_bottom_strings);
        iconList = new ArrayList<>();
        titleList = new ArrayList<>();
        Collections.addAll(titleList, titles);
        Collections.addAll(iconList, iconIds);
    }

    public void setUser(User user) {
        this.user = user;
    }

    // 切换到音乐人状态
    public void switchToMusicianCenter() {
        // Only the title is swapped in place, so the row keeps its icon and therefore its click
        // target; only the first match is renamed, nothing happens if it is absent, and the view
        // updates only once the adapter is notified.
        musicianMode = true;
        if(titleList.contains("申请音乐人")){
            int index = titleList.indexOf("申请音乐人");
            titleList.remove(index);
            titleList.add(index,"音乐人管理中心");
        }
    }

    // 隐藏淘歌达人
    public void hideTaoEntry() {
        // Icon and title are looked up and removed separately, so a missing one is skipped on its
        // own; indexOf yields an int, which selects remove-by-index.
        Integer iconId = R.drawable.my_list_tao_icon;
        if(iconList.contains(iconId)){
            iconList.remove(iconList.indexOf(iconId));
        }
        if(titleList.contains("申请淘歌达人")){
            titleList.remove(titleList.indexOf("申请淘歌达人"));
        }
    }

    // 显示隐藏道具商城
    public void setShopVisible(boolean visible) {
        Integer iconId = R.drawable.my_list_shop_icon;
        // The shop goes directly after the message entry in both lists; the contains checks make
        // repeated calls harmless. Example: with the starting order medal, message, shop, hiding
        // and then showing puts shop back at index 2.
        if(visible){
            if(!iconList.contains(iconId)){
                // If the anchor is absent, indexOf returns -1, so the insert lands at index 0.
                int index = iconList.indexOf(R.drawable.my_list_new_icon);
                iconList.add(index + 1, iconId);
            }
            if(!titleList.contains("道具商城")){
                int index = titleList.indexOf("消息通知");
                titleList.add(index + 1, "道具商城");
            }
        } else {
            if(iconList.contains(iconId)){
                iconList.remove(iconList.indexOf(iconId));
            }
            if(titleList.contains("道具商城")){
                titleList.remove(titleList.indexOf("道具商城"));
            }
        }
    }

    // 显示隐藏灵感库
    public void setCreationVisible(int visible) {
        Integer iconId = R.drawable.my_icon_creation;
        // Only the value 1 shows the entry; any other int hides it.
        if(visible==1){
            if(!iconList.contains(iconId)){
                // Inserted right after the activity entry, which sits at index 5 in the starting
                // order, so the creation entry lands at index 6.
                int index = iconList.indexOf(R.drawable.my_list_activity_icon);
                iconList.add(index + 1, iconId);
            }
            if(!titleList.contains("灵感库")){
                int index = titleList.indexOf("我的活动");
                titleList.add(index + 1, "灵感库");
            }
        } else {
            if (iconList.contains(iconId)) {
                iconList.remove(iconList.indexOf(iconId));
            }
            if(titleList.contains("灵感库")){
                titleList.remove(titleList.indexOf("灵感库"));
            }
        }
    }

    /**
     * Also inserts after the activity entry, so whichever of this and the creation entry is added
     * later sits directly after the activity row; unlike the other list edits, it notifies the
     * adapter itself.
     */
    void addMusicianReview() {
        Integer iconId = R.drawable.my_list_stamp_icon;
        if (!iconList.contains(iconId)) {
            int index = iconList.indexOf(R.drawable.my_list_activity_icon);
            iconList.add(index + 1, iconId);
        }
        if (!titleList.contains("新音乐人审核")) {
            int index = titleList.indexOf("我的活动");
            titleList.add(index + 1, "新音乐人审核");
        }
        notifyDataSetChanged();
    }

    /**
     * Restores both lists to their constructor state, which drops added entries and undoes renames
     * and hides; it issues no notify.
     */
    public void reset() {
        musicianMode = false;
        iconList.clear();
        titleList.clear();
        Collections.addAll(titleList, titles);
        Collections.addAll(iconList, iconIds);
    }

    @Override
    public BottomItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent but without attaching, so the layout params come from the
        // RecyclerView while RecyclerView adds the view itself.
        return new BottomItemHolder(LayoutInflater.from(context).inflate(R.layout.item_myhome_bottom_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever builds BottomItemHolder.
        BottomItemHolder bottomItemHolder= (BottomItemHolder) holder;
        bottomItemHolder.bind(position);
    }


    public void setMessageCount(int i){
        this.messageCount=i;
    }

    public void setRecommendCount(int recommendCount) {
        this.recommendCount = recommendCount;
    }

    public void setCollectedCount(int collectedCount) {
        this.collectedCount = collectedCount;
    }

    public void setActivityDotVisible(boolean activityDotVisible) {
        this.activityDotVisible = activityDotVisible;
    }

    public void setSettingArrowVisible(boolean settingArrowVisible) {
        this.settingArrowVisible = settingArrowVisible;
    }

    public void setCreationArrowHidden(boolean creationArrowHidden) {
        this.creationArrowHidden = creationArrowHidden;
    }

    @Override
    public int getItemCount() {
        // The icon list decides how many rows exist; titles are read by the same positions.
        return iconList.size();
    }

    /**
     * Caches one row's views and owns its click handling; the adapter's lists and flags are read
     * at bind and click time, not when the holder is created.
     */
    public class BottomItemHolder extends RecyclerView.ViewHolder{
        private ImageView iconView;
        private TextView typeView;
        private ImageView arrowView;
        private TextView numberView;
        private TextView carNumView;
        private View lineView;

        public BottomItemHolder(View itemView) {
            super(itemView);
            iconView= (ImageView) itemView.findViewById(R.id.icon);
            typeView= (TextView) itemView.findViewById(R.id.type);
            arrowView= (ImageView) itemView.findViewById(R.id.arrow);
            numberView= (TextView) itemView.findViewById(R.id.number);
            carNumView = (TextView) itemView.findViewById(R.id.start_car_num_tv);
            // The arrow and card label start hidden; bind shows them only for rows that need them.
            arrowView.setVisibility(View.GONE);
            carNumView.setVisibility(View.GONE);
            lineView = itemView.findViewById(R.id.line_view);

            // The listener is set once per holder, and the row is resolved at click time, so
            // recycled holders still route correctly.
            itemView.findViewById(R.id.view).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no user loaded, every entry defers to the login redirect, and nothing
                    // else runs.
                    if (user==null){
                        if (listener!=null){
                            listener.toLogin();
                        }
                        return;
                    }
                    Intent intent = new Intent();
                    int index=getAdapterPosition();
                    // NO_POSITION means the holder is being removed or awaits layout, so the click
                    // is dropped.
                    if (index == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // Routing keys off the icon ID at that position, so a renamed title still
                    // opens its icon's target.
                    switch (iconList.get(index)) {
                        case R.drawable.my_list_new_icon:

                            MyHomeReport.reportNews(context);

                            intent.setClass(context, MessageActivity.class);
                            intent.putExtra("com.dalvotix.client.userId", UserApi.getUserId());
                            context.startActivity(intent);
                            break;
                        case R.drawable.my_list_mvp_icon:
                            MyHomeReport.reportVip(context);
                            Intent intent1 = new Intent(context, BuyVipActivity.class);
                            context.startActivity(intent1);
                            // Rebinds every row after starting the VIP screen.
                            notifyDataSetChanged();
                            break;
                        case R.drawable.my_list_new_medal:
                            DokiEventReport.reportMyFanMedal();
                            ActivityUtils.toMyFansGradeActivity(context, null);
                            break;

                        case R.drawable.my_list_money_icon:
                            MyHomeReport.reportWealthClick(context);
                            intent.setClass(context,TrsasureActivity.class);
                            context.startActivity(intent);
                            break;
                        case R.drawable.my_list_music_icon:
                            // Example: MC 0 with settle status -1 opens the promo page and tracks
                            // 1; MC 1, or any status of 0 or more, opens the musician center with
                            // the user as an extra and tracks 2.
                            if(user.getMC()!=1&&user.getMusicianSettleStatus()<0){
                                InductedEventTracker.trackClick4101(1);
                                Intent buyTicketIntent = new Intent(context,PropagandaActivity.class);
                                context.startActivity(buyTicketIntent);
                            }else {
                                Intent musicianIntent = new Intent(context,MusicianCenterActivity.class);
                                musicianIntent.putExtra("user",user);
                                context.startActivity(musicianIntent);
                                InductedEventTracker.trackClick4101(2);
                            }
                            break;
                        case R.drawable.my_list_activity_icon:
                            ActivityStatistics.reportMyActivity();
                            Intent intent4 = new Intent(context, MusicalActivitiesActivity.class);
                            context.startActivity(intent4);
                            break;

                        case R.drawable.my_list_uploading_icon:
                            if(user!=null){
                                // Reads the user's AU value through the enclosing adapter and lets
                                // onUploadClick decide between upload, a toast or the
                                // certification dialog.
                                onUploadClick(outerAdapter().user.getAU());
                            }else {
                                ToolUtils.showToast(context, "请下拉获取完整用户信息再尝试");
                            }
                            break;
                        case R.drawable.my_list_tao_icon:
                            MyHomeReport.reportApplySongTalent(context);
                            intent.setClass(context, NaughtyActivity.class);
                            context.startActivity(intent);
                            break;
                        // Builds the night mode dialog in code: a single checkbox sized 200 by 80
                        // dp, pre-checked from the saved skin preference.
                        case R.drawable.my_night:
                            final Dialog dialog=new Dialog(context);
                            int width=ToolUtils.dip2px(context,200);
                            int height=ToolUtils.dip2px(context,80);
                            LinearLayout layout=new LinearLayout(context);
                            layout.setMinimumWidth(width);
                            layout.setMinimumHeight(height);
                            final CheckBox checkBox= new CheckBox(context);
                            checkBox.setText("夜间模式");
                            layout.addView(checkBox, new LinearLayout.LayoutParams(width,height));
                            checkBox.setChecked(SkinPrefs.isSkinNight(context));
                            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    // Toggling closes the dialog at once, so one tap both changes
                                    // and commits the choice.
                                    dialog.cancel();
                                }
                            });
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    // Runs on every close, because cancel ends in dismiss; it
                                    // saves the checkbox state, refreshes the skin when checked
                                    // and resets it when unchecked. Closing without a toggle
                                    // writes back the same value and reapplies it.
                                    SkinPrefs.setSkinNight(context,checkBox.isChecked());
                                    if(checkBox.isChecked()){
                                        SkinManager.getInstance().refreshSkin();
                                    }else {
                                        SkinManager.getInstance().resetSkin();
                                    }
                                }
                            });
                            dialog.setContentView(layout, new ViewGroup.LayoutParams(width, height));
                            dialog.show();
                            break;
                        case R.drawable.my_list_stamp_icon:
                            MusicianStatistics.reportMyHome();
                            Intent intent5 = new Intent(context,MusicianCheckApplyActivity.class);
                            context.startActivity(intent5);
                            // Hides the badge on this holder right away; the next bind recomputes
                            // it from preferences.
                            numberView.setVisibility(View.GONE);
                            break;
                        case R.drawable.my_icon_creation:
                            InspirationStats.myInspirationLibrary();
                            ActivityUtils.toMyArrangerActivity(context);
                            break;
                        default:
                            break;
                    }
                }


            });
        }

        /**
         * 1 leads to the upload screen if the SD card is present, 0 shows a toast, and any other
         * value opens a dialog offering certification.
         */
        private void onUploadClick(int autority) {
            if(autority==1){
                if(ToolUtils.isExistSdcard()){
                    Intent intent = new Intent();
                    intent.setClass(context, GetFileActivity.class);
                    context.startActivity(intent);
                }else{
                    ToastUtils.show(context, "SD卡不可用，暂时不能上传歌曲");
                }
            }else if(autority==0){
                ToastUtils.show(context,"实名认证通过后才可以上传歌曲");
            }else{
                final LogoutDialog logoutDialog = new LogoutDialog(context);
                logoutDialog.setCancelText("取消").setExitText("实名认证").setTitle("需实名认证才可以上传歌曲").setCancelListener(new LogoutDialog.CancelListener() {
                    @Override
                    public void leftClick() {
                        logoutDialog.cancel();
                    }
                }).setConfirmListener(new LogoutDialog.ConfirmListener() {
                    @Override
                    public void rightClick() {
                        // The certification lookup is asynchronous and the dialog closes right
                        // after starting it. Flag 1 and flag 0 each show a toast, and any other
                        // flag opens the certification screen.
                        CertStatusInfoLogic.getInstance().getCertificationInfo(UserApi.getLoginSign(context), "", new CertStatusInfoLogic.CertStatusCallback() {
                            @Override
                            public void onSuccess(int certificationFlag) {
                                if (certificationFlag==1){//已认证
                                    ToastUtils.show(context,"已认证");
                                }else if (certificationFlag==0){//审核中
                                    ToastUtils.show(context,"您的实名认证信息正在审核中");
                                }else {//未认证，跳转到认证的界面
                                    ActivityUtils.toCertification(context);
                                }
                            }

                            @Override
                            public void onFailure(int failCode, String msg) {
                                ToastUtils.show(context, msg);
                            }


                        });
                        logoutDialog.cancel();
                    }
                });
                logoutDialog.show();
            }
        }

        /**
         * Gives the holder's code an explicit handle on its enclosing adapter.
         */
        final MyHomeBottomAdapter outerAdapter() {
            return MyHomeBottomAdapter.this;
        }

        public void bind(int position){
            // Title and icon are set on every bind, and the card label is hidden again because
            // holders are reused across rows.
            typeView.setText(titleList.get(position));
            iconView.setImageResource(iconList.get(position));
            carNumView.setVisibility(View.GONE);
            switch (iconList.get(position)) {
                case R.drawable.my_list_new_icon:
                    // The message badge wraps its content so multi-digit text fits, since other
                    // rows shrink this same view to a 10 dp dot.
                    ViewGroup.LayoutParams layoutParams=numberView.getLayoutParams();
                    layoutParams.width=ViewGroup.LayoutParams.WRAP_CONTENT;
                    layoutParams.height=ViewGroup.LayoutParams.WRAP_CONTENT;
                    numberView.setLayoutParams(layoutParams);
                    // Example: 150 shows "99+", 7 shows "7", and 0 or below hides the badge.
                    if(messageCount > 0){
                        if (messageCount>99){
                            numberView.setText("99+");
                        }else {
                            numberView.setText(String.valueOf(messageCount));
                        }
                        numberView.setVisibility(View.VISIBLE);
                    }else {
                        numberView.setVisibility(View.GONE);
                    }
                    break;
                case R.drawable.my_list_activity_icon:
                    // A 10 dp square with empty text acts as a plain red-dot badge.
                    ViewGroup.LayoutParams layoutParams4 = numberView.getLayoutParams();
                    layoutParams4.width= ToolUtils.dip2px(context,10);
                    layoutParams4.height= ToolUtils.dip2px(context,10);
                    numberView.setLayoutParams(layoutParams4);
                    if (activityDotVisible){
                        numberView.setText("");
                        numberView.setVisibility(View.VISIBLE);
                    }else {
                        numberView.setVisibility(View.GONE);
                    }
                    break;
                case R.drawable.my_icon_creation:
                    // Badge and arrow for this row are decided after the switch.
                    break;
                case R.drawable.my_list_new_medal:
                    // Overridden below by collectedCount; e.g. 3 gives the label "已收集3枚" and 0
                    // hides it.
                    carNumView.setVisibility(View.VISIBLE);
                    int typeNumber = UnreadCounts.getFansGrade(context);
                    ViewGroup.LayoutParams layoutParams2=numberView.getLayoutParams();
                    layoutParams2.width= ToolUtils.dip2px(context,10);
                    layoutParams2.height= ToolUtils.dip2px(context,10);
                    numberView.setLayoutParams(layoutParams2);
                    numberView.setText("");
                    // Any positive fans-grade count shows the dot, and zero or below hides it.
                    if (typeNumber>0) {
                        numberView.setVisibility(View.VISIBLE);
                    } else {
                        numberView.setVisibility(View.GONE);
                    }
                    carNumView.setVisibility(collectedCount > 0 ? View.VISIBLE : View.GONE);
                    carNumView.setText(String.format("已收集%s枚", collectedCount));
                    break;

                case R.drawable.dynamic_mycard_h:
                    // The per-user key defaults to 1 when nothing is stored, so the dot shows
                    // until a value of 0 or below is saved.
                    int newsUpdate = ToolUtils.getPrefValue(PollingService.prefName,context,PollingService.isFirstStartKey + UserApi.getUserId(),1);
                    if(newsUpdate > 0){
                        ViewGroup.LayoutParams layoutParams3=numberView.getLayoutParams();
                        layoutParams3.width= ToolUtils.dip2px(context,10);
                        layoutParams3.height= ToolUtils.dip2px(context,10);
                        numberView.setLayoutParams(layoutParams3);
                        numberView.setText("");
                        numberView.setVisibility(View.VISIBLE);
                    } else {
                        numberView.setVisibility(View.GONE);
                    }

                    // Example: the default 10 produces "10张推荐卡".
                    if(recommendCount > 0){
                        carNumView.setText(recommendCount + "张推荐卡");
                        carNumView.setVisibility(View.VISIBLE);
                    } else {
                        carNumView.setVisibility(View.GONE);
                    }
                    break;
                case R.drawable.my_list_stamp_icon://新音乐人审核
                    // Keys are per user and both default to false, so a user with nothing stored
                    // sees the dot because the report counts as unseen.
                    reportRed = PrefsHelper.getBoolean(MyApplication.getContext(), "examineReportRed"+UserApi.getUserId(),false);
                    reportSeen = PrefsHelper.getBoolean(MyApplication.getContext(), "haveLookReport"+UserApi.getUserId(),false);
                    if (reportRed||!reportSeen) {
                        ViewGroup.LayoutParams layoutParams5 = numberView.getLayoutParams();
                        layoutParams5.width = ToolUtils.dip2px(context, 10);
                        layoutParams5.height = ToolUtils.dip2px(context, 10);
                        numberView.setLayoutParams(layoutParams5);
                        numberView.setText("");
                        numberView.setVisibility(View.VISIBLE);
                    }else {
                        numberView.setVisibility(View.GONE);
                    }
                    break;
                default:
                    // Rows without special badges hide the badge, arrow and card label.
                    numberView.setVisibility(View.GONE);
                    arrowView.setVisibility(View.GONE);
                    carNumView.setVisibility(View.GONE);
                    break;
            }
            // The settings row only ever turns its arrow on; when the flag is off, the default
            // case has already hidden it.
            if(iconList.contains(R.drawable.my_setting) && position == iconList.indexOf(R.drawable.my_setting)){
                if (settingArrowVisible) {
                    arrowView.setVisibility(View.VISIBLE);
                }
            } else if(iconList.contains(R.drawable.my_icon_creation) && position == iconList.indexOf(R.drawable.my_icon_creation)){
                numberView.setVisibility(View.GONE);
                if (!creationArrowHidden) {
                    arrowView.setVisibility(View.VISIBLE);
                } else {
                    arrowView.setVisibility(View.GONE);
                }
            } else {
                arrowView.setVisibility(View.GONE);
            }
            // Divider lines appear only under the wealth and activity rows; every other row hides
            // its line because the view may be recycled.
            if(iconList.contains(R.drawable.my_list_money_icon) && position == iconList.indexOf(R.drawable.my_list_money_icon)){
                lineView.setVisibility(View.VISIBLE);
            } else if(iconList.contains(R.drawable.my_list_activity_icon) && position == iconList.indexOf(R.drawable.my_list_activity_icon)){
                lineView.setVisibility(View.VISIBLE);
            } else {
                lineView.setVisibility(View.GONE);
            }
        }
    }
}
