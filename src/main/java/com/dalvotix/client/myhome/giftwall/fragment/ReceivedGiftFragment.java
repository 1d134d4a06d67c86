/*
 * Shows the user's received-gift summary: two totals for a chosen time filter above a two-tab
 * pager of per-type lists. loadData5 asks a GiftWallSubLoader for the counts under the current
 * type and shows the loading group. onLogicCallback then switches among the content, empty and
 * error groups; the content path also fills the totals and creates or updates the child pages.
 * Picking a filter in the popup changes type, reloads and resets labels and counts, so totals,
 * titles and child pages all follow the shared type field.
 */
package com.dalvotix.client.myhome.giftwall.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.Group;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.dalvotix.client.R;
import com.dalvotix.client.myhome.TrsasureActivity;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.giftwall.GiftWallUmsTracker;
import com.dalvotix.client.myhome.giftwall.MyGiftWallActivity;
import com.dalvotix.client.myhome.giftwall.logic.GiftWallSubLoader;
import com.dalvotix.client.myhome.giftwall.entity.GiftWallCount;
import com.dalvotix.client.myhome.giftwall.view.GiftTimeFilterPopup;
import com.dalvotix.client.myhome.ui.adapter.FragmentListPagerAdapter;
import com.dalvotix.client.myhome.visitor.event.NamedText;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.magicIndicator.MagicIndicatorHelper;
import com.dalvotix.client.widget.BoldTextView;

import java.util.ArrayList;
import java.util.Arrays;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

/**
 * 类描述：收到的礼物
 */
public class ReceivedGiftFragment extends SingBaseSupportFragment implements ViewPager.OnPageChangeListener{
    /**
     * Time filter shared by the count request, the labels in resetCounts and the child pages. It
     * starts at 3 and is replaced from the popup.
     */
    private int type=3;
    private GiftTimeFilterPopup rankPopup;//筛选
    private TextView rankChangeView;//修改类型
    private BoldTextView title1View,title2View,count1View,count2View;
    private View noteTitle3View,refreshView;
    private Group countGroup,contentGroup, loadingGroup,  noneGroup,  errorGroup;//各个状态的收拢
    private ViewPager viewPager;
    private MagicIndicator magicIndicator;
    /**
     * Two tab titles are handed to the indicator helper, one for each of the two child pages
     * setupPager creates.
     */
    private String[] tabNames={"",""};
    /**
     * Filled once by setupPager and then reused; later filter changes call setGiftType on them
     * instead of rebuilding.
     */
    private ArrayList<ReceivedGiftTypeFragment> pages;//二级目录
    private ArrayList<SimplePagerTitleView> titleViews;
    private TextView walletView;

    public static ReceivedGiftFragment newInstance() {
        Bundle b = new Bundle();
        ReceivedGiftFragment f = new ReceivedGiftFragment();
        f.setArguments(b);
        return f;
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return false;
    }

    @Override
    protected void handleArguments(Bundle b) {
    }

    @Override
    protected BaseLogic createLogic() {
        return createSubLoader();
    }

    protected GiftWallSubLoader createSubLoader() {
        return new GiftWallSubLoader(tag, this);
    }

    @Override
    protected void initState2() {
        // Both lists start empty; setupPager relies on pages being empty to know that it must
        // create the child fragments.
        pages=new ArrayList<>();
        titleViews=new ArrayList<>();
    }

    @Override
    protected void initViews(View root) {
        rankChangeView=(TextView)root.findViewById(R.id.change_rank);
        title1View=(BoldTextView)root.findViewById(R.id.title1);
        title2View=(BoldTextView)root.findViewById(R.id.title2);
        count1View=(BoldTextView)root.findViewById(R.id.count1);
        count2View=(BoldTextView)root.findViewById(R.id.count2);
        noteTitle3View=root.findViewById(R.id.note_title3);
        magicIndicator=(MagicIndicator)root.findViewById(R.id.magic_indicator);
        walletView=(TextView)root.findViewById(R.id.wallet);
        viewPager=(ViewPager)root.findViewById(R.id.viewPager);

        countGroup=(Group)root.findViewById(R.id.countGroup);
        contentGroup=(Group)root.findViewById(R.id.contentGroup);
        loadingGroup=(Group)root.findViewById(R.id.loadingGroup);
        noneGroup=(Group)root.findViewById(R.id.noneGroup);
        errorGroup=(Group)root.findViewById(R.id.errorGroup);
        refreshView=root.findViewById(R.id.refreshTv);
    }

    @Override
    protected void initListeners() {
        // titleViews is handed to the helper. onPageSelected(0) then makes the first tab title
        // bold and the others plain, since no page change has been reported yet.
        MagicIndicatorHelper.baseInitRed(14,13, DisplayUtil.dip2px(getContext(),8),32,0,getActivity(),magicIndicator,viewPager,Arrays.asList(tabNames),null,false,3,titleViews);
        resetCounts();
        onPageSelected(0);//重置选项卡
    }

    @Override
    protected void initAdapter() {
        // Taps anywhere on change_layout are forwarded to rankChangeView, so both open the same
        // popup.
        getView().findViewById(R.id.change_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rankChangeView.performClick();
            }
        });
        rankChangeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is built on the first tap and kept, and its listener serves every
                // later selection. showAt receives the current type so the popup can reflect it.
                if(rankPopup == null){
                    rankPopup=new GiftTimeFilterPopup(getActivity(),new GiftTimeFilterPopup.OnTimeSelectedListener() {
                        @Override
                        public void onTimeSelected(int filterType) {
                            // type is assigned first, so the reload, the reset labels and the
                            // tracking call all use the new filter.
                            type=filterType;
                            loadData5();
                            resetCounts();
                            if(getActivity() instanceof MyGiftWallActivity){
                                String dt=type==1?"":(type==2?"":(type==3?"": ""));
                                GiftWallUmsTracker.trackStyleTypeClick(dt,((MyGiftWallActivity) getActivity()).getTab());
                            }
                        }
                    });
                    rankPopup.setLabels("", "", "");
                }
                rankPopup.showAt(rankChangeView,type);
            }
        });
        refreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData5();
            }
        });
        noteTitle3View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwarded only when hosted in MyGiftWallActivity; in any other host the tap does
                // nothing.
                if(getActivity() instanceof MyGiftWallActivity){
                    ((MyGiftWallActivity) getActivity()).sendWork();
                }
            }
        });
        walletView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GiftWallUmsTracker.trackReceiveClick();
                Intent intent = new Intent();
                intent.setClass(getContext(), TrsasureActivity.class);
                startActivity(intent);
            }
        });
        viewPager.addOnPageChangeListener(this);
    }

    /**
     * Requests the counts for the signed-in user id under the current type. The loading group
     * stays up until a callback swaps it out.
     */
    private void loadData5(){
        ((GiftWallSubLoader)logic).requestCount(UserApi.getUserId(),type);
        showLoadingGroup();
    }

    @Override
    protected void loadData() {
        loadData5();
    }

    @Override
    public void onLogicCallback(LogicResult result, int tag) {
        // Tag 1 carries a GiftWallCount; only this path fills the totals and then builds or
        // updates the pager. Tags 2 and 3 switch to the empty or error group and leave the pager
        // as it was.
        switch (tag){
            case 1:
                showCount((GiftWallCount)result.getReturnObject());
                showContent();
                break;
            case 2:
                showEmpty();
                break;
            case 3:
                showError();
                break;
            default:
                break;
        }
    }

    /**
     * Puts both totals back to "0" and keeps the count group visible while a new load runs. The
     * title and filter labels are set for types 1, 2 and 3; any other type leaves them unchanged.
     */
    private void resetCounts(){
        count1View.setText("0");
        count2View.setText("0");
        countGroup.setVisibility(View.VISIBLE);
        switch (type){
            case 1:
                title1View.setText("");
                title2View.setText("");
                rankChangeView.setText("");
                break;
            case 2:
                title1View.setText("");
                title2View.setText("");
                rankChangeView.setText("");
                break;
            case 3:
                title1View.setText("");
                title2View.setText("");
                rankChangeView.setText("");
                break;
            default:
                break;
        }
    }

    /**
     * The first content callback creates two ReceivedGiftTypeFragment pages, indexes 0 and 1, with
     * the current type, and attaches them through the child fragment manager. Later callbacks keep
     * the same pages, push the new type into each and jump back to the first page without
     * animation.
     */
    private void setupPager(){
        if(pages.size() <= 0){
            pages.add(ReceivedGiftTypeFragment.newInstance(0,type));
            pages.add(ReceivedGiftTypeFragment.newInstance(1,type));
            viewPager.setAdapter(new FragmentListPagerAdapter<>(getChildFragmentManager(),pages));
        }else{
            for(int i=0;i<pages.size();i++){
                pages.get(i).setGiftType(type);
            }
            viewPager.setCurrentItem(0,false);
        }
    }

    /**
     * Displays only the gift and people totals; send and both lists of the entity are not shown
     * here.
     */
    private void showCount(GiftWallCount countEntity){
        count1View.setText(String.valueOf(countEntity.getGiftNumber()));
        count2View.setText(String.valueOf(countEntity.getPeopleNumber()));
        countGroup.setVisibility(View.VISIBLE);
    }

    /**
     * Each of the four show methods makes exactly one of content, loading, none and error visible;
     * countGroup is handled elsewhere.
     */
    private void showLoadingGroup(){
        contentGroup.setVisibility(View.GONE);
        loadingGroup.setVisibility(View.VISIBLE);
        noneGroup.setVisibility(View.GONE);
        errorGroup.setVisibility(View.GONE);
    }

    private void showContent(){
        contentGroup.setVisibility(View.VISIBLE);
        loadingGroup.setVisibility(View.GONE);
        noneGroup.setVisibility(View.GONE);
        errorGroup.setVisibility(View.GONE);
        setupPager();
    }

    private void showEmpty(){
        contentGroup.setVisibility(View.GONE);
        loadingGroup.setVisibility(View.GONE);
        noneGroup.setVisibility(View.VISIBLE);
        errorGroup.setVisibility(View.GONE);
    }

    private void showError(){
        contentGroup.setVisibility(View.GONE);
        loadingGroup.setVisibility(View.GONE);
        noneGroup.setVisibility(View.GONE);
        errorGroup.setVisibility(View.VISIBLE);
    }

    /**
     * Bolds only the title at position through the paint's fake-bold flag and clears the flag on
     * every other title.
     */
    @Override
    public void onPageSelected(int position) {
        for(int i=0;i<titleViews.size();i++){
            if(i == position) {
                titleViews.get(i).getPaint().setFakeBoldText(true);
                continue;
            }
            titleViews.get(i).getPaint().setFakeBoldText(false);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * A NamedText event re-requests the counts for the current type without switching to the
     * loading group, so the current view stays until the callback arrives.
     */
    public void onEventMainThread(NamedText namedText){
        ((GiftWallSubLoader)logic).requestCount(UserApi.getUserId(),type);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_received_gift;
    }
}
