/*
 * Hosts one Part's circle list. It reads a serializable "part" extra and binds the base layer
 * views. When the part is present, it titles the page with the group name and places an
 * OtherPlateFragment in R.id.content. Without a part, only the fallback title "热门圈子" is shown and
 * no fragment is added.
 */
package com.dalvotix.client.community.ui;

import android.content.Intent;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.dalvotix.client.R;
import com.dalvotix.client.TemplateListLoader;
import com.dalvotix.client.community.OtherPlateFragment;
import com.dalvotix.client.community.entity.Part;

/**
 * 热门圈子详情
 */
public class PlateMoreActivity extends SingBaseCompatActivity{



    private Part part;

    @Override
    protected int createContetntView() {
        return R.layout.activity_plate_more;
    }

    /**
     * Returns null, so creatLogic supplies no logic object for this page.
     */
    protected TemplateListLoader loginOneKey() {
        return null;
    }

    @Override
    protected BaseLogic creatLogic() {
        return loginOneKey();
    }

    @Override
    public void onLogicCallback(LogicResult passback, int tag) {

    }

    @Override
    protected void readIntentData(Intent intent) {


        // This is null when the extra is absent, which initViews handles with the fallback title.
        part = (Part) intent.getSerializableExtra("part");
    }

    @Override
    protected void findViews() {
        findLayerViews();
    }

    @Override
    protected void initViews() {
        helpButton.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        if (part != null){
            titleView.setText(part.getGroup_name());
            OtherPlateFragment fragment = OtherPlateFragment.newInstance(part);
            FragmentTransaction fragmentTransaction = prepareFragmentTransaction(fragment);
            // replace removes any fragment already in the container and tags the new one with its
            // simple class name.
            fragmentTransaction.replace(R.id.content,fragment, fragment.getClass().getSimpleName());
            fragmentTransaction.commit();
        }else{
            titleView.setText("热门圈子");
        }
    }

    @Override
    protected void initClass() {

    }

    @Override
    protected void addListeners() {

    }

    @Override
    protected void beginAction() {

    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }
}
