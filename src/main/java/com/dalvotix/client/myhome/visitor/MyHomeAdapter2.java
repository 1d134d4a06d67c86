/*
 * Builds a home page list of exactly three rows: a profile header with sign-in controls, a
 * four-column grid of counters, and a vertical list of entries, the last two each hosting a nested
 * adapter. The host pushes state in through setters that compare against the stored value and, on
 * change, call notifyChanged, which rebinds all three rows whatever position it is given. Holders
 * read the adapter's fields at bind time, so a setter that skips notifying only takes effect at
 * the next rebind. A sign-in tap shows a loading dialog and asks the fragment's presenter for
 * punch days; showCalendar later dismisses that dialog and shows the calendar.
 */
package com.dalvotix.client.myhome.visitor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.dialog.LoadingDialog;
import com.dalvotix.client.live.util.HonorPicLoader;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.FansListActivity;
import com.dalvotix.client.myhome.FkZpActivity;
import com.dalvotix.client.myhome.SelfRecentFragment;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.calendar.SignCalendarDialog;
import com.dalvotix.client.myhome.entity.CallBackMode;
import com.dalvotix.client.prefs.PrefsHelper;
import com.dalvotix.client.setting.SettingPrefs;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.MusicIdentityIconUtil;
import com.dalvotix.client.util.SignUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.dalvotix.client.widget.MedalLevelViewForVisitor;
import com.dalvotix.client.widget.SignView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页Adapter
 */
public class MyHomeAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    private User user;//用户信息
    /**
     * Grid-row counters; VisitorGridHolder.bind passes each to the nested grid adapter under a
     * different setter name, for example visitCount to setDownloadCount and friendCount to
     * setWorksCount.
     */
    private long visitorCount;
    private long visitCount;
    private long photoCount;
    private long friendCount;
    /**
     * Used to send logged-out users to login, to reach the presenter for sign-in, and passed to
     * both nested adapters.
     */
    private MyHomeFragmentOld fragment;

    /**
     * Time of the last accepted sign-in tap, compared against signIntervalMs to drop repeat taps.
     */
    private long lastSignTime;
    private int signIntervalMs=500;
    /**
     * Sign-in payload whose format depends on signType; read only by the header's bind, and null
     * until setSignData first runs.
     */
    private String signData;
    //签到数据类型，决定 signData 的解析方式
    private int signType;
    private long hitCount;//动态
    /**
     * Fan figures for the header; their setters store without notifying, so they appear at the
     * next rebind.
     */
    private long fansRedCount;
    private long fansCount;
    private int sortType=0;

    /**
     * Flags passed to the nested list adapter on bind: settingFlag as the message count, gradeFlag
     * as the recommend count and dataFlag as the collected count.
     */
    private int gradeFlag;
    private int dataFlag;
    private int settingFlag;


    /**
     * enabledFlag drives the list adapter's activity dot; settingA mirrors the arranger-tips
     * preference and settingB whether the MV auto-play setting is above zero, both refreshed in
     * refreshSettings.
     */
    private boolean enabledFlag;
    private boolean settingA;
    private boolean settingB;
    /**
     * Created once per adapter; shown by a sign-in tap and cancelled by showCalendar.
     */
    private LoadingDialog loadingDialog;
    /**
     * Built lazily on the first showCalendar call and reused afterwards.
     */
    private SignCalendarDialog calendarDialog=null;

    private CallBackMode callBack;
    public MyHomeAdapter2(Activity activity, MyHomeFragmentOld fragment) {
        this.activity = activity;
        this.fragment= fragment;
        loadingDialog =new LoadingDialog(activity);

    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType only yields 0, 1 or 2 for the three rows, so one of these holders is
        // always created.
        RecyclerView.ViewHolder holder=null;
        switch (viewType) {
            case 0:
                holder =new ProfileHeaderHolder(View.inflate(activity, R.layout.item_myhome_head,null));
                break;
            case 1://网格
                holder =new VisitorGridHolder(View.inflate(activity, R.layout.item_myhome_center,null));
                break;
            case 2://列表
                holder =new VisitorListHolder(View.inflate(activity, R.layout.item_myhome_bottom,null));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ProfileHeaderHolder){
            ((ProfileHeaderHolder) holder).bindData(position);
        }else if (holder instanceof VisitorGridHolder){
            ((VisitorGridHolder) holder).bind(position);
        }else if (holder instanceof VisitorListHolder){
            ((VisitorListHolder) holder).bind(position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Row position doubles as view type for the three fixed rows.
        int type = 0;
        switch (position) {
            case 0:
                type = 0;
                break;
            case 1:
                type = 1;
                break;
            case 2:
                type = 2;
                break;
            default:
                type = super.getItemViewType(position);
                break;
        }
        return type;
    }

    @Override
    public int getItemCount() {
        return 3;
    }

    /**
     * Like the other counter setters below, a repeated value is ignored, and a new one rebinds the
     * whole list even though only the grid row uses it.
     */
    public void setVisitorCount(long visitorCount) {
        if (this.visitorCount != visitorCount) {
            this.visitorCount = visitorCount;
            notifyChanged(1);
        }
    }

    public void setVisitCount(long visitCount) {
        if (this.visitCount != visitCount) {
            this.visitCount = visitCount;
            notifyChanged(1);
        }
    }

    public void setFriendCount(long friendCount) {
        if (this.friendCount != friendCount) {
            this.friendCount = friendCount;
            notifyChanged(1);
        }
    }

    public void setPhotoCount(long photoCount) {
        if (this.photoCount != photoCount) {
            this.photoCount = photoCount;
            notifyChanged(1);
        }
    }

    /**
     * gradeFlag, dataFlag and sortType feed the list row; their setters still rebind every row.
     */
    public void setGradeFlag(int gradeFlag) {
        if (this.gradeFlag != gradeFlag) {
            this.gradeFlag = gradeFlag;
            notifyChanged(2);
        }
    }

    public void setDataFlag(int dataFlag) {
        if (this.dataFlag != dataFlag) {
            this.dataFlag = dataFlag;
            notifyChanged(2);
        }
    }

    public void setHitCount(long hitCount) {
        if (this.hitCount != hitCount) {
            this.hitCount = hitCount;
            notifyChanged(1);
        }
    }

    public void setSortType(int sortType) {
        if (this.sortType != sortType) {
            this.sortType = sortType;
            notifyChanged(2);
        }
    }

    /**
     * pos is only logged; every call rebinds the whole list.
     */
    public synchronized void notifyChanged(int pos) {
        KGLog.d("myhomeAdapter", "实际:" + pos);
        notifyDataSetChanged();
    }

    public void refreshSettings(int settingFlag) {
        // Re-reads both preferences on each call, so a preference change alone triggers a rebind
        // even when settingFlag is unchanged.
        boolean mvAutoPlay = SettingPrefs.getMvAutoPlaySetting() > 0;
        boolean arrangerTips = SettingPrefs.isMyHomeArrangerTips();

        if (this.settingFlag != settingFlag || this.settingB != mvAutoPlay || this.settingA != arrangerTips) {
            this.settingFlag = settingFlag;
            this.settingB = mvAutoPlay;
            this.settingA = arrangerTips;

            notifyChanged(2);
        }
    }

    /**
     * Same compare-then-refresh pattern, but calls notifyDataSetChanged directly without the log
     * entry.
     */
    public void setEnabledFlag(boolean enabledFlag) {
        if (this.enabledFlag != enabledFlag) {
            this.enabledFlag = enabledFlag;
            notifyDataSetChanged();
        }
    }

    /**
     * Neither fan setter notifies, so the header shows the new figures only after some other call
     * rebinds it.
     */
    public void setFansRedCount(long fanRedCount) {
        this.fansRedCount = fanRedCount;
    }
    public void setFansCount(long fanCount) {
        this.fansCount = fanCount;
    }



    /**
     * Always rebinds, even for the same user, then derives dataFlag from the user's tags and
     * friendCount from three user totals; each of those that changes rebinds again.
     */
    public void setUser(User user) {
        this.user = user;
        notifyChanged(0);

        if (this.user != null) {
            this.setDataFlag(this.user.getTags());
            // Friend count is the sum of TYC, TBZ and TFC; with no user it is reset to 0 while
            // dataFlag keeps its last value.
            this.setFriendCount(this.user.getTYC() + this.user.getTBZ() + this.user.getTFC());
        } else {
            this.setFriendCount(0);
        }
    }

    /**
     * Stores the mode and forwards it to a calendar dialog that has already been created.
     */
    public void setCallBack(CallBackMode callBack) {
        this.callBack = callBack;
        if (this.calendarDialog!=null){
            calendarDialog.setCallBackMode(callBack);
        }
    }

    public void setSignData(String data, int type) {
        // TextUtils.equals treats two nulls as equal, so repeating a null payload with the same
        // type does not rebind.
        if (!TextUtils.equals(this.signData, data) || this.signType != type) {
            this.signData = data;
            this.signType = type;

            notifyChanged(0);
        }
    }

    /**
     * Returns a "+N" label for the next day's bonus from the days already counted, or an empty
     * string when the bonus is 0 or days is not an integer. Examples: "2" gives day 3 and "+30";
     * "7" gives day 8, capped at "+50"; "-1" gives day 0 and an empty string.
     */
    private String formatSignBonus(String days) {
        String text = "";

        try {
            // A null, empty or non-numeric days value throws NumberFormatException here, which the
            // catch turns into an empty label.
            int num = Integer.parseInt(days) + 1;

            int bonus = num >= 1 && num <= 5 ? num * 10 : 0;//第1~5天，天数×10 豆
            bonus = num > 5 ? 50 : bonus;//超过5天，固定50 豆

            if (bonus > 0) {
                text = String.format("+%s", bonus);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return text;
    }


    /**
     * Header row holder; handles its own clicks and reads the adapter's user, counts and sign-in
     * fields when bound.
     */
    private class ProfileHeaderHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private FrescoDraweeView photo;//头像
        private View identityLayout;//身份认证
        private SignView signedIn;//已签到
        private ImageView signDouziImg;//签到豆子
        private TextView signedDaysTv;//已签到天数

        private LinearLayout signLayout;
        private TextView nickName;
        private MedalLevelViewForVisitor gradeView;
        private ImageView sexImg;
        private LinearLayout jkLayout;
        private LinearLayout guanzhuLayout;//关注
        private TextView guanzhuCountTv;
        private LinearLayout fansLayout;
        private TextView fansCountTv;
        private TextView fansNameTv;
        private TextView guanzhuNameTv;
        private LinearLayout fkLayout;//访客
        private TextView redTagFans;//粉丝红点
        private ImageView userV;//大v
        private RelativeLayout signDaysLayout;//签到天数
        private ImageView signDayImg;
        private TextView signDayTv;//天数
        private MusicIdentityIconUtil identityIconUtil;
        public ProfileHeaderHolder(View itemView) {
            super(itemView);
            photo = (FrescoDraweeView) itemView.findViewById(R.id.photo);
            photo = (FrescoDraweeView) itemView.findViewById(R.id.photo);
            identityLayout = itemView.findViewById(R.id.identityLayout);
            signedIn = (SignView) itemView.findViewById(R.id.signed_in);
            signDouziImg = (ImageView) itemView.findViewById(R.id.sign_douzi_img);
            signedDaysTv = (TextView) itemView.findViewById(R.id.signed_days_tv);
            signLayout = (LinearLayout) itemView.findViewById(R.id.sign_layout);
            nickName = (TextView) itemView.findViewById(R.id.nickName);
            gradeView = (MedalLevelViewForVisitor) itemView.findViewById(R.id.grade_iv);
            sexImg = (ImageView) itemView.findViewById(R.id.img_sex);
            jkLayout = (LinearLayout) itemView.findViewById(R.id.jk_layout);
            guanzhuLayout = (LinearLayout) itemView.findViewById(R.id.guanzhu_layout);
            guanzhuCountTv = (TextView) itemView.findViewById(R.id.tv_guanzhu);
            fansLayout = (LinearLayout) itemView.findViewById(R.id.fans_layout);
            fansCountTv = (TextView) itemView.findViewById(R.id.tv_fans);
            fkLayout = (LinearLayout) itemView.findViewById(R.id.fk_layout);
            redTagFans = (TextView) itemView.findViewById(R.id.red_tag_fans);
            userV = (ImageView) itemView.findViewById(R.id.user_v);
            //签到天数
            signDaysLayout = (RelativeLayout) itemView.findViewById(R.id.sign_days_layout);
            signDayImg=(ImageView) itemView.findViewById(R.id.sign_day_img);
            signDayTv=(TextView) itemView.findViewById(R.id.sign_day_tv);

            identityIconUtil = new MusicIdentityIconUtil(itemView);
            fansNameTv = (TextView) itemView.findViewById(R.id.tv_name_fans);
            guanzhuNameTv = (TextView) itemView.findViewById(R.id.tv_name_guanzhu);

            // All clickable header views share this holder's onClick, which branches on view id.
            jkLayout.setOnClickListener(this);
            guanzhuLayout.setOnClickListener(this);
            fansLayout.setOnClickListener(this);
            fkLayout.setOnClickListener(this);
            photo.setOnClickListener(this);
            gradeView.setOnClickListener(this);
            signedIn.setOnClickListener(this);
            signLayout.setOnClickListener(this);
            itemView.findViewById(R.id.photo).setOnClickListener(this);
            nickName.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // With no logged-in user every tapped view leads to the login flow instead.
            if (user == null) {
                fragment.toLogin();
                return;
            }
            Intent intent = new Intent();
            Bundle mBundle = new Bundle();
            switch (view.getId()) {
                case R.id.jk_layout:
                    if (user == null)
                        return;
                    MyHomeReport.reportRecent(activity);
                    intent.setClass(activity, SelfRecentFragment.class);
                    intent.putExtra("com.dalvotix.client.userInfo",user);

                    activity.startActivity(intent);
                    break;
                case R.id.guanzhu_layout:
                    if (user == null)
                        return;
                    MyHomeReport.reportConcern(activity);
                    intent.setClass(activity, FansListActivity.class);
                    intent.putExtra("Type", "listfriends");
                    intent.putExtra("ID", user.getId());
                    intent.putExtras(mBundle);
                    intent.putExtra("isHome",false);
                    activity.startActivity(intent);
                    break;
                case R.id.fans_layout:
                    if (user == null)
                        return;
                    MyHomeReport.reportGroup(activity);
                    intent.setClass(activity, FansListActivity.class);
                    intent.putExtra("Type", "listfanss");
                    intent.putExtra("ID", user.getId());
                    intent.putExtra("User",user);
                    // Passes fansRedCount, the number shown on the header's fan badge, to the fans
                    // list.
                    intent.putExtra("fans",fansRedCount);
                    intent.putExtras(mBundle);
                    intent.putExtra("isHome",false);
                    activity.startActivity(intent);
                    break;
                case R.id.photo:
                case R.id.nickName:
                    // Opens the visitor page only when the user has a photo; otherwise the tap
                    // does nothing.
                    if (user == null || TextUtils.isEmpty(user.getPhoto())) return;
                    intent.setClass(activity,VisitorActivity.class);
                    intent.putExtra("com.dalvotix.client.userId",user.getId());
                    mBundle.putSerializable("com.dalvotix.client.userInfo",user);
                    intent.putExtras(mBundle);
                    activity.startActivity(intent);
                    MyHomeReport.reportMyHomeBackground();
                    break;
                case R.id.grade_iv:
                    if (user == null) {
                        return;
                    }
                    // The medal page needs the tag's ID, so a user without a tag gets no
                    // navigation.
                    if (user.getTag() != null) {
                        ActivityUtils.toMyMedalLevelPage(view.getContext(),user.getTag().getID());
                    }
                    break;
                case R.id.fk_layout:
                    if (user == null)
                        return;
                    MyHomeReport.reportVisitors(activity);
                    intent.setClass(activity, FkZpActivity.class);
                    intent.putExtra("ID", user.getId());
                    intent.putExtra("com.dalvotix.client.type_home",1);
                    activity.startActivity(intent);
                    break;
                case R.id.sign_layout:
                case R.id.signed_in:
                    //防止连续点击
                    if (Math.abs(System.currentTimeMillis() - lastSignTime) < signIntervalMs) {
                        return;
                    } else {
                        lastSignTime = System.currentTimeMillis();
                    }

                    // showCalendar cancels this dialog; the isShowing check keeps a second tap
                    // from showing it again while it is up.
                    if (!loadingDialog.isShowing()) loadingDialog.show();
                    fragment.getPresenter().loadPunchDays(UserApi.getLoginSign(activity));
                    MyHomeReport.reportSignIn(activity);
                    break;
            }
        }

        /**
         * position is not used; the header depends entirely on adapter fields. A null user resets
         * the views to the logged-out placeholder state, hiding sign-in, medal, sex and badges.
         */
        public void bindData(int position) {
            if (user == null) {
                photo.setImageResId(R.drawable.default_image);
                nickName.setText("点击登录哦");
                fansCountTv.setText("");
                redTagFans.setVisibility(View.GONE);
                guanzhuCountTv.setText("");
                fansNameTv.setText("粉丝");
                guanzhuNameTv.setText("关注");
                identityIconUtil.toGONE();
                sexImg.setVisibility(View.GONE);
                signLayout.setVisibility(View.GONE);
                gradeView.setVisibility(View.GONE);
                signDaysLayout.setVisibility(View.GONE);
                userV.setVisibility(View.GONE);

            } else {
                fansNameTv.setText("粉丝：");
                guanzhuNameTv.setText("关注：");
                photo.setCustomImgUrl(ToolUtils.getPhoto(user.getPhoto(), 200, 200));
                HonorPicLoader.loadHonorPic(user.getBigv(), userV);
                if (user.getTag() != null && user.getTag().getLevel() > 0) {
                    gradeView.setVisibility(View.VISIBLE);
                    gradeView.setMedal(user.getTag().getLevel(), user.getTag().getI(), user.getTag().getID());
                } else {
                    gradeView.setVisibility(View.GONE);
                }
                SignUtil.signDays(user.getSignDays(), signDaysLayout, signDayImg, signDayTv, 3);

                nickName.setText(user.getName());
                // A positive fansCount pushed by the host wins over the total stored on the user.
                if (fansCount > 0) {
                    fansCountTv.setText(ToolUtils.getFormatNumber(fansCount));
                } else {
                    fansCountTv.setText(ToolUtils.getFormatNumber(user.getTotalFans()));
                }
                // Badge text caps at two digits: 42 shows "42", 150 shows "99+", and zero or less
                // hides the badge.
                if (fansRedCount <= 0) {
                    redTagFans.setVisibility(View.GONE);
                } else {
                    redTagFans.setVisibility(View.VISIBLE);
                    if (fansRedCount > 99) {
                        redTagFans.setText("99+");
                    } else {
                        redTagFans.setText(String.valueOf(fansRedCount));
                    }
                }
                guanzhuCountTv.setText(ToolUtils.getFormatNumber(user.getTotalFriend()));
                identityIconUtil.toVISIBLE(user);

                // SX 0 and 1 choose the two sex icons; 2 and any other value hide the icon.
                if (user.getSX() == 0) {
                    sexImg.setVisibility(View.VISIBLE);
                    sexImg.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.boybig__icon));
                } else if (user.getSX() == 1) {
                    sexImg.setVisibility( View.VISIBLE);
                    sexImg.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.jirlbig__icon));
                } else if (user.getSX() == 2) {
                    sexImg.setVisibility(View.GONE);
                } else {
                    sexImg.setVisibility(View.GONE);
                }

                signLayout.setVisibility(View.VISIBLE);
                // Visibility is restored before the switch because the error branches hide the
                // bean icon and the holder may be reused. A signType outside the three cases
                // leaves the sign views as last bound.
                signDouziImg.setVisibility(View.VISIBLE);
                //签到
                switch (signType) {
                    // Type 10061 expects signData to be JSON whose days field is itself a JSON
                    // string with its own days field, e.g. {"days":"{\"days\":\"5\"}"} shows 5天. A
                    // parse failure falls back to the 已签到 label with no day count or bean icon.
                    case 10061:
                        try {
                            JSONObject jsonObject = new JSONObject(signData);
                            JSONObject dataObj = new JSONObject(jsonObject.optString("days"));
                            signedIn.setText("");
                            signDouziImg.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.signin_icon));
                            signedDaysTv.setText(String.format("%s天", dataObj.optString("days")));
                        } catch (JSONException ex) {
                            signedIn.setText("");
                            signedDaysTv.setText("");
                            signDouziImg.setVisibility(View.GONE);
                            signedIn.setText("已签到");
                        }
                        signLayout.setBackgroundDrawable(SkinManager.getInstance().getDrawable(R.drawable.sign_radius_button));
                        break;
                    // Type 10066 treats signData as the day count itself, so "5" shows 5天.
                    case 10066:
                        signedIn.setText("");
                        signDouziImg.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.signin_icon));
                        signedDaysTv.setText(String.format("%s天", signData));
                        signLayout.setBackgroundDrawable(SkinManager.getInstance().getDrawable(R.drawable.sign_radius_button));
                        break;
                    // Type 10054 reads a status string plus days; a status other than the two
                    // handled values leaves the sign views as they were last bound.
                    case 10054:
                        try {
                            JSONObject jsonObject = new JSONObject(signData);
                            String status = jsonObject.optString("status");
                            // The unsigned branch shows the next bonus, e.g. days "2" renders
                            // 签到+30; when formatSignBonus returns empty, only 签到 shows.
                            if (status.equals("已签到")) {
                                signedIn.setText("");
                                signDouziImg.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.signin_icon));
                                signedDaysTv.setText(String.format("%s天", jsonObject.optString("days")));
                                signLayout.setBackgroundDrawable(SkinManager.getInstance().getDrawable(R.drawable.sign_radius_button));
                            } else if (status.equals("签到")) {
                                signedDaysTv.setText("");
                                signedIn.setText(String.format("签到%s", formatSignBonus(jsonObject.optString("days"))));
                                signDouziImg.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.sign_douzi));
                                signLayout.setBackgroundDrawable(SkinManager.getInstance().getDrawable(R.drawable.sign_radius_button_un));
                            }
                        } catch (JSONException ex) {
                            // Unreadable JSON shows a bare sign-in prompt without bonus or icon.
                            signedIn.setText("签到");
                            signDouziImg.setVisibility(View.GONE);
                            signLayout.setBackgroundDrawable(SkinManager.getInstance().getDrawable(R.drawable.sign_radius_button_un));
                        }
                        break;
                }
            }
        }
    }

    /**
     * Grid row; its nested adapter and four-column layout are created once per holder and reused
     * across binds.
     */
    private class VisitorGridHolder extends RecyclerView.ViewHolder{
        private RecyclerView recyclerView;
        private MyHomeCenterAdapter adapter;
        public VisitorGridHolder(View itemView) {
            super(itemView);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerView);
            recyclerView.setLayoutManager(new GridLayoutManager(activity,4));
            adapter = new MyHomeCenterAdapter(activity,fragment);
            recyclerView.setAdapter(adapter);
        }

        /**
         * Pushes all five counters before refreshing the nested grid, then hands over the current
         * user.
         */
        public void bind(int position) {
            adapter.setDownloadCount(visitCount);
            adapter.setNativeCount(visitorCount);
            adapter.setWorksCount(friendCount);
            adapter.setCollectCount(photoCount);
            adapter.setDynamicCount(hitCount);
            adapter.notifyDataSetChanged();
            adapter.setUser(user);
        }
    }
    /**
     * List row; like the grid row, it creates its nested adapter once and reconfigures it on every
     * bind.
     */
    private class VisitorListHolder extends  RecyclerView.ViewHolder{
        private RecyclerView recyclerView;
        private MyHomeBottomAdapter adapter;
        public VisitorListHolder(View itemView) {
            super(itemView);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            adapter = new MyHomeBottomAdapter(activity,fragment);
            recyclerView.setAdapter(adapter);
        }

        /**
         * Flags and settings are copied every bind, then the user-dependent entries are applied;
         * the final notify redraws the nested list.
         */
        public void bind(int position) {
            adapter.setUser(user);
            adapter.setActivityDotVisible(enabledFlag);
            adapter.setMessageCount(settingFlag);
            adapter.setRecommendCount(gradeFlag);
            adapter.setCollectedCount(dataFlag);
            adapter.setSettingArrowVisible(settingB);
            adapter.setCreationArrowHidden(settingA);
            if (user!=null){
                // reset runs before any per-user entry change in both branches of this check.
                adapter.reset();
                if (user != null && user.isDj()) {
                    adapter.hideTaoEntry();
                }
                // The musician center entry applies when MC is 1 or the settle status is zero or
                // above.
                if (user.getMC()==1 ||user.getMusicianSettleStatus()>=0)//音乐人
                {
                    adapter.switchToMusicianCenter();
                }
                //在这加上审核中的状态
                boolean canExamine  = PrefsHelper.getBoolean(MyApplication.getContext(), "canExamine" + UserApi.getUserId(), false);
                int musicianAudited = PrefsHelper.getInt(MyApplication.getContext(), "musicianAudited", 0);
                // The review entry needs both the canExamine preference, keyed by
                // UserApi.getUserId(), and musicianAudited equal to 1.
                if (canExamine && musicianAudited == 1) {
                    adapter.addMusicianReview();
                } else{
                    adapter.doNothing();
                }

            }else {
                adapter.reset();
            }
            // These two settings apply for logged-in and logged-out users alike.
            adapter.setCreationVisible(sortType);
            adapter.setShopVisible(false);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Closes the sign-in loading dialog, then shows the calendar. The first call builds it with
     * the callBack set so far, and later calls reset it to the current month before showing.
     */
    public void showCalendar() {
        if (loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
        if (calendarDialog==null){
            calendarDialog = new SignCalendarDialog(activity,callBack);
        }else {
            calendarDialog.showCurrentMonth();
        }
        if (calendarDialog!=null){
            calendarDialog.show();
        }
    }

}
