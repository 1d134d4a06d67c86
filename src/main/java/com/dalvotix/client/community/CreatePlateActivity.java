/*
 * Runs circle creation as one screen that swaps fragments in R.id.content according to the state
 * of an application. readIntentData takes the candidate parts and an application id, beginAction
 * asks CircleApplyList for that application's detail, and onLogicCallback picks the view: an
 * approved application opens the circle's page, an open one shows the invite web page with a
 * withdraw button, and anything else shows the step-one form. PositionedText events change the
 * title, refresh the detail or switch to the edit form. hasUnsavedChanges, set true only by
 * goPhoneLogin, makes both back paths ask before discarding input.
 */
package com.dalvotix.client.community;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.dalvotix.client.ApiUrls;
import com.dalvotix.client.R;
import com.dalvotix.client.community.event.PositionedText;
import com.dalvotix.client.community.entity.BlockApply;
import com.dalvotix.client.community.entity.Part;
import com.dalvotix.client.community.list.CircleApplyList;
import com.dalvotix.client.farm.model.Topic;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.widget.LogoutDialog;

import java.util.ArrayList;

/** 
 * 创建圈子的activity
 * */
public class CreatePlateActivity extends SingBaseCompatActivity {


    private int applyId; //申请记录ID
    /**
     * Replaced in readIntentData by the intent's list, which may be null; goPhoneLogin checks for
     * null, the other users pass it on as is.
     */
    private ArrayList<Part> parts=new ArrayList<>();
    /**
     * Assigned only in goPhoneLogin, the same place hasUnsavedChanges becomes true, so the back
     * checks reach onDrawn only after it exists.
     */
    private CreatePlateFragmentStep1 stepOneFragment;
    private LogoutDialog withdrawDialog; //撤回
    private BlockApply blockApply;
    private TextView withdrawButton;
    private H5Fragment2 inviteFragment;
    private LogoutDialog giveUpDialog;
    private boolean hasUnsavedChanges=false;

    @Override
    protected void readIntentData(Intent intent) {
        parts= (ArrayList<Part>) intent.getSerializableExtra("parts");
        applyId=intent.getIntExtra("apply_id", 0);
        // Drops each part whose group_id parses to a negative number, e.g. ids "4" and "-1" keep
        // only "4"; parseInt throws NumberFormatException for a non-numeric id. Removal happens
        // after the loop because removing inside the for-each would throw
        // ConcurrentModificationException.
        if(parts!=null){
            ArrayList<Part> adds=new ArrayList<>();
            for(Part p:parts){
                if(Integer.parseInt(p.getGroup_id())<0){
                    adds.add(p);
                }
            }
            parts.removeAll(adds);
        }
        CommunityStats.reportCircleCreate();
    }

    @Override
    protected void initClass() {

    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_community_create;
    }

    /**
     * Builds the logic object; callbacks cast logic back to CircleApplyList to fetch detail and
     * cancel applications.
     */
    protected CircleApplyList loginOneKey(){
        return new CircleApplyList(TAG, this);
    }


    @Override
    protected BaseLogic creatLogic() {
        return loginOneKey();
    }

    @Override
    protected boolean setNeedObserver(){
        return false;
    }

    @Override
    protected boolean setIsFragment(){ return false; }

    @Override
    protected void findViews() {
        titleView = (TextView) findViewById(R.id.client_layer_title_text);
        backButton = (ImageView) findViewById(R.id.client_layer_back_button);
        withdrawButton = (TextView) findViewById(R.id.client_layer_help_button);
    }

    @Override
    protected void initViews() {
        titleView.setText("创建圈子");
        withdrawButton.setText("撤回");
        // Withdraw stays hidden until an existing application is shown.
        withdrawButton.setVisibility(View.GONE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks only when the form is active and stepOneFragment.onDrawn() returns true;
                // the dialog is built once and reused, confirming closes the screen.
                if(hasUnsavedChanges && stepOneFragment.onDrawn()){ //有内容未保存的时候
                    if(giveUpDialog==null){
                        giveUpDialog=new LogoutDialog(CreatePlateActivity.this)
                                .setTitle("是否放弃已填内容 ?")
                                .setExitText("确定")
                                .setCancelText("取消")
                                .setConfirmListener(new LogoutDialog.ConfirmListener() {
                                    @Override
                                    public void rightClick() {
                                        finish();
                                    }
                                });
                    }
                    giveUpDialog.show();
                }else{
                    finish();
                }
            }
        });
    }

    @Override
    protected void addListeners() {
        withdrawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no application loaded, or apply id 0, withdrawing just closes the screen.
                if(blockApply==null||blockApply.getApply_id()==0){
                    finish();
                    return;
                }
                if(withdrawDialog==null){
                    withdrawDialog=new LogoutDialog(CreatePlateActivity.this)
                                    .setTitle("你确定要撤回本次圈子的创建申请吗?")
                                    .setExitText("确定")
                                    .setCancelText("取消")
                                    .setConfirmListener(new LogoutDialog.ConfirmListener() {
                                        @Override
                                        public void rightClick() {
                                            // cancelApply sends the withdrawal; success comes back
                                            // on source 8.
                                            CommunityStats.reportCircleCreateWithdraw();
                                            ((CircleApplyList)logic).cancelApply(blockApply.getApply_id());
                                        }
                                    });

                }
                withdrawDialog.show();

            }
        });
    }

    /**
     * Fetches the detail for applyId, which is 0 when the intent had none; the reply arrives on
     * source 4.
     */
    @Override
    protected void beginAction() {
        ((CircleApplyList)logic).fetchApplyDetail(applyId);
    }

    @Override
    public void onLogicCallback(LogicResult result, int source) {
        switch (source){
            // A successful withdrawal returns to a fresh step-one form.
            case 8: //撤回圈子申请
                showToast("撤回成功");
                goPhoneLogin();
                break;
            case 4: //申请详情
                blockApply= (BlockApply) result.getReturnObject();
                // Example: applyId 12 with status 4 opens the circle page for block_id and closes
                // this screen; with applyId 0 this branch is skipped even for status 4. Any other
                // detail with non-zero apply_id shows the invite page, and a null detail or
                // apply_id 0 shows the form.
                if(applyId>0&&blockApply!=null&&blockApply.getStatus()==4){
                    showToast("该圈子已通过审核,来圈子看看吧!");
                    ActivityUtils.toCmyInfoListActivity(this, "", blockApply.getBlock_id(), "", 15);
                    finish();
                }else if(blockApply!=null&&blockApply.getApply_id()!=0){
                    blockApply.getStatus();
                    goPasswordLogin();
                }else{
                    goPhoneLogin();
                }
                break;
            // Source 9 only shows the message carried in the result.
            case 9:
                showToast(result.getMessage());
                break;
        }
    }

    /**
     * Shows a new step-one form: marks input as unsaved, clears every part's check flag so earlier
     * choices don't carry over, hides withdraw, and passes parts in the arguments.
     */
    private void goPhoneLogin(){
        hasUnsavedChanges=true;
        if(parts!=null){
            for(int i=0;i<parts.size();i++){
                parts.get(i).setCheck(false);
            }
        }
        withdrawButton.setVisibility(View.GONE);
        titleView.setText("创建圈子");
        stepOneFragment = new CreatePlateFragmentStep1();
        Bundle bundle = new Bundle();
        bundle.putSerializable("parts",parts);
        stepOneFragment.setArguments(bundle);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Any earlier form tagged createStep1 is removed before the new one is added under the
        // same tag, so the next call can find it; commitAllowingStateLoss lets this run from a
        // callback after state is saved, at the cost of losing the change if the activity is
        // restored.
        Fragment fragment1 = fragmentManager.findFragmentByTag("createStep1");
        if (fragment1!=null)
            fragmentManager.beginTransaction().remove(fragment1).commit();
        fragmentManager.beginTransaction().replace(R.id.content, stepOneFragment, "createStep1").commitAllowingStateLoss();
    }

    /**
     * Needs a non-null blockApply, which the source 4 branch ensures; it removes the form, hides
     * the keyboard and clears the unsaved flag before showing the invite page.
     */
    private void goPasswordLogin(){
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment1 = fragmentManager.findFragmentByTag("createStep1");
        if (fragment1!=null)
            fragmentManager.beginTransaction().remove(fragment1).commitAllowingStateLoss();
        hideSoftInput(this);

        hasUnsavedChanges=false;
        withdrawButton.setVisibility(View.VISIBLE);
        titleView.setText("邀请好友");
        inviteFragment=new H5Fragment2();
        // The page URL is webBaseUrl plus m/home/block?id= and the apply id, e.g. id 37 ends in
        // block?id=37; the application's image is also the share image.
        Topic topic=new Topic<>("-1","邀请好友", ApiUrls.webBaseUrl+ "m/home/block?id="+blockApply.getApply_id(), blockApply.getImg_url(), -1l,null);
        topic.setShareImageUrl(blockApply.getImg_url());
        Bundle bundle=new Bundle();
        bundle.putSerializable("topic",topic);
        inviteFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.content,inviteFragment).commitAllowingStateLoss();

    }

    /**
     * Reached only through PositionedText position 2; passes both the parts and the current
     * blockApply to the edit fragment.
     */
    private void showChangeView(){
        hasUnsavedChanges=false;
        withdrawButton.setVisibility(View.VISIBLE);
        titleView.setText("修改资料");
        CreatePlateFragmentNeedChange step3Fragment = new CreatePlateFragmentNeedChange();
        Bundle bundle = new Bundle();
        bundle.putSerializable("parts", parts);
        bundle.putSerializable("apply", blockApply);
        step3Fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.content, step3Fragment).commitAllowingStateLoss();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            // Request code 201 is forwarded to the invite fragment when one has been shown; other
            // codes are not forwarded.
            case 201:
                if(inviteFragment!=null)
                inviteFragment.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    public void onEventMainThread(PositionedText event){

        // Position 0 sets the title from the event text; other positions outside 0 to 2 are
        // ignored.
        switch (event.position){
            case 0:
                titleView.setText(event.text);
                break;
            // Shows withdraw and refetches the detail, so source 4 decides the next view again.
            case 1:
                hasUnsavedChanges=false;
                withdrawButton.setVisibility(View.VISIBLE);
                ((CircleApplyList)logic).fetchApplyDetail(applyId);
                break;
            case 2:
                showChangeView();
                break;
            default:
                break;
        }

    }

    @Override
    public void onBackPressed() {
        // Same check as the title bar back button; without unsaved form input the normal back
        // handling runs.
        if(hasUnsavedChanges && stepOneFragment.onDrawn()) { //有内容未保存的时候
            if (giveUpDialog == null) {
                giveUpDialog = new LogoutDialog(CreatePlateActivity.this)
                        .setTitle("是否放弃已填内容 ?")
                        .setExitText("确定")
                        .setCancelText("取消")
                        .setConfirmListener(new LogoutDialog.ConfirmListener() {
                            @Override
                            public void rightClick() {
                                finish();
                            }
                        });
            }
            giveUpDialog.show();
        }else{
            super.onBackPressed();
        }
    }
}
