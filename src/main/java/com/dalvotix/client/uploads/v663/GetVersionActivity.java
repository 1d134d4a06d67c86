/*
 * Shows the fixed list of accompaniment versions in a single column and returns the one the user
 * taps as the "version" result extra. readIntentData takes any earlier choice, and initClass marks
 * its position in the adapter. A tap finishes the screen at once with RESULT_OK, with no separate
 * confirm step.
 */
package com.dalvotix.client.uploads.v663;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.dalvotix.client.R;
import com.dalvotix.client.TemplateListLoader;
import com.dalvotix.client.uploads.v663.adapter.TypeAdapter2;

import java.util.ArrayList;
import java.util.Collections;

public class GetVersionActivity extends SingBaseCompatActivity {
    /**
     * These strings are both shown and returned, so an earlier "version" must match one exactly to
     * be preselected.
     */
    public static final String ACCOMPANY_VERSION[] = {"原版","CD","VCD","DVD","消音版","其它"};
    private RecyclerView versionRecycler;
    private ArrayList<String> versions;
    private TypeAdapter2 versionAdapter;
    private String selectedVersion;
    @Override
    protected BaseLogic creatLogic() {
        // loginOneKey returns null, so no logic object is created.
        return loginOneKey();
    }

    protected TemplateListLoader loginOneKey() {
        return null;
    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected void beginAction() {

    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_upload_get_type;
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    @Override
    protected void readIntentData(Intent intent) {
        selectedVersion=intent.getStringExtra("version");
    }

    @Override
    protected void initClass() {
        versions = new ArrayList<>();
        Collections.addAll(versions,ACCOMPANY_VERSION);
        versionAdapter = new TypeAdapter2(this,versions);
        if(selectedVersion!=null){
            // The loop checks every entry without stopping. For example, "DVD" selects position 3,
            // and a value not in the list leaves no position set.
            for (int i = 0; i < versions.size(); i++) {
                if(versions.get(i).equals(selectedVersion)){
                    versionAdapter.setSelectedPosition(i);
                }
            }
        }
    }

    @Override
    protected void findViews() {
        findLayerViews();
        versionRecycler = (RecyclerView) findViewById(R.id.rv);
    }

    @Override
    protected void initViews() {
        backButton.setVisibility(View.VISIBLE);
        titleView.setText("伴奏版本");
        versionRecycler.setLayoutManager(new LinearLayoutManager(this));
        versionRecycler.setAdapter(versionAdapter);
    }

    @Override
    protected void addListeners() {
        // Tapping a row ends the activity straight away, with that row's text as the result.
        versionAdapter.setListener(new TypeAdapter2.TypeSelectListener() {
            @Override
            public void onSelect(String type) {
                Intent intent=new Intent();
                intent.putExtra("version",type);
                setResult(RESULT_OK,intent);
                finish();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onLogicCallback(LogicResult result,int method) {

    }


}
