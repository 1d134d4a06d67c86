/*
 * Builds the interaction screen's top-level tabs from a cached TypeSetting, falling back to a
 * built-in "follow" and "square" pair, and shows them in a ParentViewPager with a MagicIndicator
 * title bar. initState2 must run before initViews and initAdapter, because both read visibleTabs,
 * and initAdapter records where each tab landed in followTabIndex, squareTabIndex and
 * activityTabIndex. Page changes, title clicks and login or logout then use those indexes to
 * report stats and show or hide the publish button. The help button opens the friends list and
 * clears a new-friends red dot that EventBus events switch on and off. A new-message event
 * controls a marker on the first title view.
 */
package com.dalvotix.client.interaction;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayer;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.preference.AppCommonPref;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.TemplateListLoader;
import com.dalvotix.client.activity.MainActivity;
import com.dalvotix.client.farm.model.TypeSetting;
import com.dalvotix.client.find.DynamicSquareReport;
import com.dalvotix.client.find.FriendsRelationship.FriendsListActivity;
import com.dalvotix.client.find.FriendsRelationship.stats.AddConcernStats;
import com.dalvotix.client.find.release.event.DynamicHolder;
import com.dalvotix.client.myhome.ui.adapter.FragmentListPagerAdapter;
import com.dalvotix.client.polling.message.NewMessageEntity;
import com.dalvotix.client.push.entity.NewFriendsRedTipEvent;
import com.dalvotix.client.setting.SettingPrefs;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.JavaObjectFileUtil;
import com.dalvotix.client.util.magicIndicator.MagicIndicatorHelper;
import com.dalvotix.client.videorecord.report.UmsEventReporter;
import com.dalvotix.client.widget.ParentViewPager;
import com.dalvotix.client.widget.RectAnimationParentView;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import net.lucode.hackware.magicindicator.MagicIndicator;

@Deprecated
public class InteractionFragment extends SingBaseSupportFragment implements MagicIndicatorHelper.TitleOnClickListener {

    private ImageView publishButton;
    private SendDynamicDialog publishDialog;


    FragmentListPagerAdapter pagerAdapter;

    //需要给关注tab传递当前选项卡中小红点状态
    private boolean dotActive, dotFunding;
    protected RectAnimationParentView helpButton4;


    private ParentViewPager viewPager;
    private MagicIndicator indicator;
    private ArrayList<TextView> titleViews=new ArrayList<>();
    private View redDot;//新朋友小红点
    /**
     * Latest total from a type-1 NewFriendsRedTipEvent, passed to FriendsListActivity as the
     * "total" extra; a type-2 event resets it to an empty string.
     */
    private String unreadCount;


    //缓存一级tab设置信息
    private JavaObjectFileUtil<TypeSetting> settingsFile;//设置信息的本地缓存文件
    /**
     * Null when nothing has been cached, which selects the default tabs in initState2.
     */
    private TypeSetting setting;
    private ArrayList<TypeSetting.InteractTabRuleEntity> tabRules;//tab设置
    private String defaultTab;//默认选中tab名
    private ArrayList<TypeSetting.InteractTabRuleEntity> visibleTabs;//显示的tab
    /**
     * Shared static list; when the fallback applies, visibleTabs points at this same list rather
     * than a copy.
     */
    static ArrayList<TypeSetting.InteractTabRuleEntity> defaultTabs = new ArrayList<>();
    //默认tab
    static {
        defaultTabs.add(new TypeSetting.InteractTabRuleEntity("follow", 1));
        defaultTabs.add(new TypeSetting.InteractTabRuleEntity("square", 1));
    }

    /**
     * Maps a tab name to its title text; a visible tab whose name is not a key gets a null title
     * in initAdapter.
     */
    static HashMap<String, String> tabTitles = new HashMap<>();
    //默认tab名和标题
    static {
        tabTitles.put("follow", "关注");
        tabTitles.put("square", "广场");
    }


/**
 * Each index is the tab's position in the pager, or -1 while no tab of that name has been added;
 * only followTabIndex and squareTabIndex are assigned in initAdapter.
 */
private int followTabIndex=-1,activityTabIndex=-1,squareTabIndex=-1;

/**
 * Chosen in initState2 and only read in initAdapter, where it picks the starting page.
 */
private String selectedTab;//选中的tab名

private ArrayList<Fragment> fragments;
private DynamicFragment followFragment;
private PlazaFragment plazaFragment;


protected TemplateListLoader createPresenterImpl(){
        return null;
}

@Override
protected BaseLogic createLogic(){
        return createPresenterImpl();
        }

@Override
protected boolean shouldRegisterPlayer(){
        return true;
        }

@Override
public View onCreateView(LayoutInflater inflater,ViewGroup parent,Bundle savedInstanceState){
        View view=inflater.inflate(R.layout.fragment_interaction,parent,false);
        return view;
        }

@Override
protected void handleArguments(Bundle arguments){

        }


@Override
protected void initState2(){//初始化数据可以放在这边

        // Starts empty on every call and is filled below either from the cached rules or by
        // pointing it at defaultTabs.
        visibleTabs=new ArrayList<>();

        settingsFile=new JavaObjectFileUtil<>(MyApplication.getContext(),"typesetting6.10.96");

        setting=settingsFile.getObject();

        // A cached setting supplies both the tab rules and the default tab name; without one the
        // defaults are used with "recommand" as the default name.
        if(setting!=null)
        {
        tabRules=setting.getInteractTabRule();
        defaultTab=setting.getDefaultTabRule();
        }else
        {
        //没有缓存的设置信息时使用默认tab
        tabRules=new ArrayList<>();
        tabRules.addAll(defaultTabs);
        defaultTab="recommand";
        }
        // A default tab name missing from MainActivity.DEFAULT_TO is replaced with "recommand",
        // which initAdapter maps to a code that leaves the pager on item 0.
        if(MainActivity.DEFAULT_TO.contains(defaultTab))
        {
                selectedTab=defaultTab;
        }else
        {
                selectedTab="recommand";
        }

        // The cached rules are filtered only when every rule is found in defaultTabs (by the
        // entity's equals); otherwise the full default list is shown unchanged.
        if(defaultTabs.containsAll(tabRules))
        {
        for(int i=0;i<tabRules.size();i++)
        {
        if(tabRules.get(i).getStatus()==1)//只显示状态为1的tab
        {
        visibleTabs.add(tabRules.get(i));
        }
        }
        }else{
        visibleTabs=defaultTabs;
        }

        }


    /**
     * Set in onPause and cleared by the next onResume that runs with autoplay on, so the resume
     * branch that restores video runs once per pause.
     */
    private boolean pausedFlag = false;//页面是否暂停过

    @Override
    public void onResume() {
        super.onResume();
        cn.jzvd.JZMediaSystemMute.current().setMute(true);
        // After a pause with autoplay on, the visibility signal is sent again to whichever of the
        // square or follow fragments is on screen.
        if (pausedFlag && SettingPrefs.isMvAutoPlay()) {
            //视频播放逻辑
            if (viewPager.getCurrentItem() == squareTabIndex && plazaFragment != null) {
                plazaFragment.setUserVisibleHint(true);
            } else if (viewPager.getCurrentItem() == followTabIndex) {
                if (followFragment != null) {
                    followFragment.setVisibleState(true);
                }
            }
            pausedFlag = false;
        } else if (!SettingPrefs.isMvAutoPlay()) {
            if (followFragment != null && plazaFragment != null) {
                followFragment.pauseMv();
                plazaFragment.onDrawn();
            }

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Lets onResume tell a return from pause apart from the first resume, and hands the pause
        // to the JZVideoPlayer library.
        pausedFlag = true;
        JZVideoPlayer.goOnPlayOnPause();
    }



@Override
protected void initViews(View parent){
        backButton=(ImageView)parent.findViewById(R.id.client_layer_back_button);
        helpButton4=(RectAnimationParentView)parent.findViewById(R.id.client_layer_help_button);
        publishButton=(ImageView)parent.findViewById(R.id.to_apply);
        viewPager=(ParentViewPager)parent.findViewById(R.id.vp_active);

        //所有tab状态都为0时使用默认tab
        int countAct=0;
        // Sums the statuses; the total is 0 when visibleTabs is empty or every status is 0, and
        // either case falls back to the defaults.
        for(int i=0;i<visibleTabs.size();i++)
        {
        countAct+=visibleTabs.get(i).getStatus();
        }
        if(countAct==0)
        {
        visibleTabs=defaultTabs;
        }
        indicator=(MagicIndicator)parent.findViewById(R.id.rg_title_common);
        redDot=parent.findViewById(R.id.rt_dot);
        }





@Override
protected void initAdapter(){
        backButton.setVisibility(View.GONE);
        helpButton4.setIsMusicPlayPage(false);
        helpButton4.setShowanimation(false);
        helpButton4.setImageResource(R.drawable.dynamic_add_icon);
        // titles and visibleTabs share indexes, so title i belongs to tab i.
        String[]titles=new String[visibleTabs.size()];
        for(int i=0;i<visibleTabs.size();i++)
        {
        titles[i]=tabTitles.get(visibleTabs.get(i).getName());
        }



        // titleViews is passed to the helper here; onEventMainThread below reads index 0 of it.
        MagicIndicatorHelper.initWhitHomeNews(30,14,getActivity(),indicator,viewPager,Arrays.asList(titles),titleViews,this);
        fragments=new ArrayList<>();
        //给关注tab传递参数
        Bundle b=new Bundle();
        // Each flag is read once here and goes into the bundle when the follow fragment is built.
        b.putBoolean("dotActive",dotActive);
        b.putBoolean("dotFunding",dotFunding);
        for(int i=0;i<visibleTabs.size();i++)
        {
        String result=visibleTabs.get(i).getName();
        // Only "follow" and "square" create a page fragment and record their index; any other name
        // adds no fragment.
        switch(result)
        {
        case"follow":
        followTabIndex=i;
        followFragment=new DynamicFragment();
        followFragment.setArguments(b);
        fragments.add(followFragment);break;
        case"square":
        squareTabIndex=i;
        plazaFragment=new PlazaFragment();
        fragments.add(plazaFragment);break;
        }

        }



        pagerAdapter=new FragmentListPagerAdapter<Fragment>(getChildFragmentManager(),fragments);
        viewPager.setAdapter(pagerAdapter);
        // Start on item 0; the switches below may move to the default tab instead.
        viewPager.setCurrentItem(0);
        viewPager.setOffscreenPageLimit(2);
        //默认tab名对应的编号
        int status=-1;
        // Translates the tab name into a code; only codes 5, 6 and 7 change the page, so
        // "recommand", "style", "rank", "live" and "me" leave item 0 selected.
        switch (selectedTab)
        {
        case"follow":status=5;break;
        case"square":status=7;break;
        case"activity":status=6;break;
        case "recommand":status=0;
        break;
        case"style":status=1;break;
        case"rank":status=2;
        break;
        case"live":status=3;
        break;
        case"me":status=4;
        break;
        }
        // A jump happens only if the tab was added and its status is 1; e.g. selectedTab "square"
        // placed at index 1 with status 1 selects item 1.
        switch (status)
        {
                case 5:if(followTabIndex!=-1&&visibleTabs.get(followTabIndex).getStatus()==1)
                        viewPager.setCurrentItem(followTabIndex);
        break;
                case 6:if(activityTabIndex!=-1&&visibleTabs.get(activityTabIndex).getStatus()==1)
                        viewPager.setCurrentItem(activityTabIndex);
                        break;
                case 7:if(squareTabIndex!=-1&&visibleTabs.get(squareTabIndex).getStatus()==1)
                        viewPager.setCurrentItem(squareTabIndex);
                        break;
        }

        // At startup the publish button shows only for a logged-in user whose current page is the
        // follow or square tab.
        if (MyApplication.getMyApplication().isLogin&&(viewPager.getCurrentItem() == followTabIndex||viewPager.getCurrentItem()==squareTabIndex)) {
        publishButton.setVisibility(View.VISIBLE);
        updatePublishButton();
        } else {
        publishButton.setVisibility(View.GONE);
        }

        requestIndicatorFocus();


        }

@Override
protected void initListeners(){
        publishButton.setOnClickListener(new View.OnClickListener(){
@Override
public void onClick(View v){
        // The release stat is reported before the login check, so logged-out taps are counted too.
        if(viewPager.getCurrentItem()==followTabIndex)
        {
        DynamicSquareReport.reportMasterRelease(getActivity());
        }else if(viewPager.getCurrentItem()==squareTabIndex){
        DynamicSquareReport.reportSquareRelease(getActivity());
        }
        //发布
        if(!MyApplication.getInstance().isLogin){
        toLogin();
        return;
        }
        refreshPublishState();

        // The dialog is built on the first tap and reused on later taps.
        if(InteractionFragment.this.publishDialog==null){
        InteractionFragment.this.publishDialog=new SendDynamicDialog(InteractionFragment.this,1);
        }
        UmsEventReporter.reportWholePublish(1);
        InteractionFragment.this.publishDialog.show();

        }
        });

        helpButton4.setOnClickListener(new View.OnClickListener(){
        @Override
        public void onClick(View v){
        AddConcernStats.addConcern();
        //隐藏小红点
        if(redDot.getVisibility()==View.VISIBLE){
                        NewFriendsRedTipEvent redTipEvent=new NewFriendsRedTipEvent(1);
                        redTipEvent.action=0;
                        EventBus.getDefault().post(redTipEvent);
        }
        // The preference is written before the login check, so it is set even when the user is
        // sent to log in.
        AppCommonPref.getInstance().putString("care_tip_info","1");

        if(!MyApplication.getMyApplication().isLogin){
        toLogin();
        return;
        }
        Intent i=new Intent();
        i.putExtra("total",unreadCount);
        KGLog.d("debug", "传过去的红点个数-->" + unreadCount);
        i.setClass(getActivity(),FriendsListActivity.class);
        startActivity(i);
        }
        });

    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
        int lastPage=-1;
        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int arg0) {
            //arg0等同于titletab的索引
        requestIndicatorFocus();
        // Square, activity and every other tab each report a different stat; with activityTabIndex
        // at -1, every non-square page takes the last branch.
        if(arg0 == squareTabIndex){
                DynamicSquareReport.reportSquareV660(getActivity());
        }else if(arg0==activityTabIndex)
        {
        DynamicSquareReport.reportWholeInteractionActivity(getActivity());
        }
        else{
        DynamicSquareReport.reportWholeInteractionLike(getActivity());
        }
        // The square tab always shows the publish button; every other tab shows it only while
        // logged in.
        if(arg0==squareTabIndex)
        {//发布按钮
        publishButton.setVisibility(View.VISIBLE);
        }else {
        if(MyApplication.getMyApplication().isLogin){
        publishButton.setVisibility(View.VISIBLE);
        }else
        {
        publishButton.setVisibility(View.GONE);
        }
        }
        lastPage=arg0;
        KGLog.d("mytest","arg0=="+arg0);
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
        });

        // A click on the indicator's first child view asks the follow fragment to refresh if stale
        // and jumps to item 0; nothing is attached when that child or followFragment is missing.
        View childAt = indicator.getChildAt(0);
        if(childAt!=null&&followFragment!=null){
        childAt.setOnClickListener(new View.OnClickListener(){
@Override
public void onClick(View v){
        followFragment.refreshIfStale();
        viewPager.setCurrentItem(0);
        }
        });
        }


        }

@Override
protected void loadData(){
        // Rebuilds a message entity from the stored check id and time so that the first title
        // view's marker is restored on start.
        String checkMsgId=NewMessageEntity.getCheckMsgId(getContext());
        String checkTime=NewMessageEntity.getCheckMsgTime(getContext());

        if(!TextUtils.isEmpty(checkMsgId)&&!TextUtils.isEmpty(checkTime)){
        try{
        NewMessageEntity newMessageEntity=new NewMessageEntity();
        newMessageEntity.setCreateTime(Long.parseLong(checkTime));
        newMessageEntity.setMessageId(checkMsgId);
        // The rebuilt id equals the stored id, so the handler hides the marker; a time that is not
        // a valid long is caught and only printed.
        onEventMainThread(newMessageEntity);
        }catch(NumberFormatException e){
        e.printStackTrace();
        }
        }


        Intent intent=getActivity().getIntent();
        // A launch flagged "welcome" with no logged-in user opens on the second page.
        if(intent.getBooleanExtra("welcome",false)&&!MyApplication.getInstance().isLogin){
        selectSecondTab();
        }


        }

@Override
public void onClick(int index){
        requestIndicatorFocus();
        if(index == squareTabIndex){
        // A square title click also posts a DynamicHolder with type 2 on EventBus, alongside the
        // stat the page listener reports.
        EventBus.getDefault().post(new DynamicHolder(null,2));
        DynamicSquareReport.reportSquareV660(getActivity());
        }else if(index==activityTabIndex)
        {
        DynamicSquareReport.reportWholeInteractionActivity(getActivity());

        }
        else{
        DynamicSquareReport.reportWholeInteractionLike(getActivity());
        }
        KGLog.d("mytest","index=="+index);
        }

@Override
public void onLoginSuccess(){
        super.onLoginSuccess();

        // Login can arrive before initViews has run.
        if (viewPager == null){
        return;
        }
        // Publishing is hidden on the activity tab and shown on every other tab once logged in.
        if(viewPager.getCurrentItem()==activityTabIndex) {
        publishButton.setVisibility(View.GONE);
        }else{
        publishButton.setVisibility(View.VISIBLE);
        updatePublishButton();
        }


        }

@Override
public void onLogoutSuccess(){
        super.onLogoutSuccess();

        if (viewPager == null){
        return;
        }
        if(viewPager.getCurrentItem() == followTabIndex)
        {
        publishButton.setVisibility(View.GONE);

        }
        // If the pager actually moves, onPageSelected runs and applies the logged-out publish rule
        // for the new page.
        viewPager.setCurrentItem(0,false);

        updatePublishButton();
        }

public void onEventMainThread(NewFriendsRedTipEvent redEvent){

        KGLog.d("debug","推送——-》"+redEvent.action);
        // Type 1 with a positive action stores the total and shows the dot, and any other action
        // hides it; type 2 only clears the count and leaves the dot as it was.
        switch (redEvent.type){
        case 1:
        if(redEvent.action>0){

                unreadCount = redEvent.total;
                KGLog.d("debug","红点个数-->"+unreadCount);
        redDot.setVisibility(View.VISIBLE);
        }else{
        redDot.setVisibility(View.GONE);
        }
        break;
        case 2:unreadCount = "";

        break;
        }
        }

public void selectSecondTab(){
        // Always item 1, whichever tab that is.
        viewPager.setCurrentItem(1);
        }
private void requestIndicatorFocus(){
        // The indicator must be focusable in touch mode, or requestFocus has no effect on a touch
        // device.
        indicator.setFocusableInTouchMode(true);
        indicator.requestFocus();
        }
@Override
public void updateHelpButton(boolean state){
        }

@Override
public void setUserVisibleHint(boolean isVisibleToUser){
        super.setUserVisibleHint(isVisibleToUser);
        // Only a true hint is forwarded, and only to the plaza fragment.
        if(isVisibleToUser){
        if(plazaFragment!=null){
        plazaFragment.setUserVisibleHint(isVisibleToUser);
        }
        }
        }

public void onEventMainThread(NewMessageEntity messageEntity){
        if(messageEntity!=null){
        // Expects titleViews to hold an entry at index 0.
        View v=titleViews.get(0);
        if(v!=null){
        String checkMsgId=NewMessageEntity.getCheckMsgId(getActivity());
        // No stored id shows the marker; a null or matching message id hides it; a different id
        // shows it, e.g. stored "a" with message "b" makes it visible.
        if(TextUtils.isEmpty(checkMsgId)){
        v.setVisibility(View.VISIBLE);
        }else if(messageEntity.getMessageId()==null||messageEntity.getMessageId().equals(checkMsgId)){
        v.setVisibility(View.INVISIBLE);
        }else if(!messageEntity.getMessageId().equals(checkMsgId)){
        v.setVisibility(View.VISIBLE);
        }
        }
        }
        }
//快速动态发表

@Override
public void onActivityResult(int requestCode,int resultCode,Intent data){
        // Only an OK result for request 1001 is handled: the image paths under "RESULT_IMG_PATH"
        // are passed on to ActivityUtils.toDynamicForward, and null data stops before that.
        super.onActivityResult(requestCode,resultCode,data);
        if(resultCode==Activity.RESULT_OK&&requestCode==1001){
        KGLog.d("多选图集返回...");
        if(data==null){
        return;
        }
        ArrayList<String> paths=data.getStringArrayListExtra("RESULT_IMG_PATH");
        ActivityUtils.toDynamicForward(getActivity(),null,null,null,11,null,paths);
        return;
        }
}


private void updatePublishButton(){}

private void refreshPublishState(){}

@Override
public void onLogicCallback(LogicResult result, int src){

        }
}
