/*
 * Shows a user's works as up to two child fragment pages in a pager, switched by two tab buttons,
 * with extra buttons for upload, a popular-songs screen and batch selection. The work type from
 * the arguments decides the pages: "radio" builds two WorkRadioListFragment pages, "leading"
 * builds one WorksFragment page and hides both tab buttons, and any other type builds two
 * WorksFragment pages. Views are bound in initViews, click handlers and a stats page listener are
 * added in initAdapter, and the pages and adapter are set in onPostCreateHook, where the fragment
 * also registers itself to restyle the tab buttons. The flags selectSecondOnLoad and
 * kgUploadVisible hold requests made before the views are ready and are applied once they are.
 */
package com.dalvotix.client.myhome.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.R;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.ui.SongExtensionActivity;
import com.dalvotix.client.myhome.ui.UGCWorkActivity;
import com.dalvotix.client.myhome.ui.adapter.FragmentListPagerAdapter;
import com.dalvotix.client.myhome.visitor.MyHomeReport;
import com.dalvotix.client.myhome.visitor.stats.VisitorTabStats;
import com.dalvotix.client.widget.ViewPagerSlide;

import java.util.ArrayList;

public class WorksTabFragment extends SingBaseSupportFragment implements ViewPager.OnPageChangeListener {

    private ViewPagerSlide viewPager;

    private String workType;
    /**
     * Child pages in pager order; the pager adapter and the batch button both index into this
     * list, with index 0 paired with sendBtn and index 1 with allBtn.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();

    private TextView kgUploadBtn, sendBtn, allBtn, batchBtn;
    private ImageView toPopular;
    /**
     * Set by selectSecondTab so that onPostCreateHook still opens page 1 when the request came
     * before the adapter was attached.
     */
    private boolean selectSecondOnLoad;
    /**
     * Last value passed to setKgUploadVisible; loadData reapplies it once kgUploadBtn is bound.
     */
    private boolean kgUploadVisible;

    /**
     * Stores the type under "work_type"; handleArguments reads it back into workType, which the
     * later setup steps branch on.
     */
    public static WorksTabFragment newInstance(String type) {
        WorksTabFragment fragment = new WorksTabFragment();
        Bundle bundle = new Bundle();
        bundle.putString("work_type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void handleArguments(Bundle arguments) {

        workType = arguments.getString("work_type");
    }

    @Override
    protected BaseLogic createLogic() {
        return null;
    }

    @Override
    protected void initState2() {
    }

    @Override
    protected void initViews(View contentView) {
        sendBtn = contentView.findViewById(R.id.send_btn);
        allBtn = contentView.findViewById(R.id.all_btn);
        toPopular=contentView.findViewById(R.id.to_popular);
        kgUploadBtn = contentView.findViewById(R.id.kg_upload);
        batchBtn = contentView.findViewById(R.id.batch);
        viewPager = contentView.findViewById(R.id.viewPager);
    }

    @Override
    protected void initListeners() {
        viewPager.setSlide(false);
        // A "leading" pager holds a single page, so the two tab buttons would have nothing to
        // switch between.
        if("leading".equals(workType)){
            sendBtn.setVisibility(View.GONE);
            allBtn.setVisibility(View.GONE);
        }
    }


    @Override
    public void onLogicCallback(LogicResult result, int logicId) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_work_tab;
    }


    /**
     * Jumps to page 1 at once if the pager is bound, and always records the request so
     * onPostCreateHook repeats it after the adapter is set.
     */
    public void selectSecondTab() {
        selectSecondOnLoad = true;
        if (viewPager != null) {
            viewPager.setCurrentItem(1, false);
        }
    }

    @Override
    protected void initAdapter() {
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0,false);
            }
        });
        allBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1,false);
            }
        });
        kgUploadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), UGCWorkActivity.class));
                MyHomeReport.reportProductionsUpload(getActivity());
            }
        });
        toPopular.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                Intent intent=new Intent(getContext(), SongExtensionActivity.class);
                startActivity(intent);
                VisitorTabStats.reportTabEnter();
            }
        });
        // The size check skips the action when the current index has no entry in fragments, for
        // example before onPostCreateHook fills the list; only the two known page types get the
        // dialog, and any other fragment is ignored.
        batchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The batch action goes to the fragment of the page that is showing.
                if (fragments.size()>viewPager.getCurrentItem()){
                    Fragment fragment=fragments.get(viewPager.getCurrentItem());
                    if (fragment instanceof WorksFragment){
                        ((WorksFragment)fragment).showMultiSelectDialog();
                    }else if (fragment instanceof WorkRadioListFragment){
                        ((WorkRadioListFragment)fragment).showMultiSelectDialog();
                    }
                }
            }
        });
        // Stats listener: only the types "yc", "fc" and "bz" are reported, each with its own
        // label, and pages 0 and 1 go to different report calls; page changes on other types
        // report nothing.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                if("yc".equals(workType)||"fc".equals(workType)||"bz".equals(workType)){
                    String str;
                    if("fc".equals(workType)){
                        str="翻唱";
                    }else if("yc".equals(workType)){
                        str="原创";
                    }else{
                        str="伴奏";
                    }
                    if(arg0==0){
                        VisitorTabStats.reportTabTypeSecond(str);
                    }else if(arg0==1){
                        VisitorTabStats.reportTabTypeAlt(str);
                    }
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return false;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    protected void onPostCreateHook() {
        super.onPostCreateHook();

        if (this.workType.equals("radio")) {
            int userId = UserApi.getUserId();
            // Radio pages are keyed by the logged-in user's id rather than workType, with 1 and 2
            // as the second argument for the two pages.
            this.fragments.add(WorkRadioListFragment.newInstance(userId, 1));
            this.fragments.add(WorkRadioListFragment.newInstance(userId, 2));
        } else {
            this.fragments.add(WorksFragment.newInstance(this.workType, 1));
            // A "leading" type gets just the first WorksFragment, matching the tab buttons hidden
            // in initListeners.
            if(!"leading".equals(this.workType)){
                this.fragments.add(WorksFragment.newInstance(this.workType, 2));
            }
        }

        // The adapter uses the child fragment manager, so the pages are owned by this fragment;
        // the listener added next is this fragment's onPageSelected, which restyles the tab
        // buttons.
        this.viewPager.setAdapter(new FragmentListPagerAdapter<>(getChildFragmentManager(), this.fragments));
        this.viewPager.addOnPageChangeListener(this);
        if (selectSecondOnLoad) {
            viewPager.setCurrentItem(1, false);
        }
    }

    @Override
    protected void loadData() {
        // Highlights the first tab by hand, because ViewPager does not send a page-selected event
        // for the initial page; this calls only the fragment's own handler, so no stats are
        // reported. Skipped for "leading", whose tab buttons are hidden.
        if(!"leading".equals(this.workType)){
            onPageSelected(0);
        }
        setKgUploadVisible(kgUploadVisible);
    }

    /**
     * Stores the value first so loadData can reapply it if the button is not yet bound; GONE,
     * unlike INVISIBLE, frees the button's space in the layout.
     */
    public void setKgUploadVisible(boolean visible) {
        kgUploadVisible = visible;
        if (kgUploadBtn != null) {
            if (visible) {
                kgUploadBtn.setVisibility(View.VISIBLE);
            } else {
                kgUploadBtn.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The selected button gets colour c8 with the t12 shape and the other gets c35 with t13;
     * colours are read through SkinManager rather than straight from resources.
     */
    private void highlightTab(TextView selected, TextView other) {
        selected.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
        selected.setBackgroundResource(R.drawable.b_shape_circle_t12);
        other.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c35));
        other.setBackgroundResource(R.drawable.b_shape_circle_t13);
    }

    /**
     * Only pages 0 and 1 exist, so any other position leaves the buttons unchanged.
     */
    @Override
    public void onPageSelected(final int arg0) {
        if (arg0 == 0) {
            highlightTab(sendBtn, allBtn);
        } else if (arg0 == 1) {
            highlightTab(allBtn, sendBtn);
        }
    }

    /**
     * INVISIBLE keeps the space of both buttons in the layout; the single null check on batchBtn
     * also stands for toPopular, since initViews binds both in the same pass.
     */
    public void hideBatch() {
        if (batchBtn!=null){
            batchBtn.setVisibility(View.INVISIBLE);
            toPopular.setVisibility(View.INVISIBLE);
        }
    }

    public void showBatch(){
        if (batchBtn!=null){
            batchBtn.setVisibility(View.VISIBLE);
            toPopular.setVisibility(View.VISIBLE);
        }
    }

}
