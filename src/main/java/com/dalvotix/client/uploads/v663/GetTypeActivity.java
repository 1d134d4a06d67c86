/*
 * Lets the user choose one of three creation types from a vertical list and returns its numeric
 * code. The code passed in through the "type" extra (default 1) is turned into a list position to
 * preselect. Tapping an entry immediately returns RESULT_OK with code 1, 2 or 3 under "type" and
 * closes the screen. Back closes without setting a result, so the caller gets RESULT_CANCELED.
 */
package com.dalvotix.client.uploads.v663;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.dalvotix.client.TemplateListLoader;
import com.dalvotix.client.R;
import com.dalvotix.client.uploads.v663.adapter.TypeAdapter2;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Description:选择歌曲创作类型
 */
public class GetTypeActivity extends SingBaseCompatActivity {

    private RecyclerView typeList;
    private TypeAdapter2 typeAdapter;
    private int selectedType;
    private ArrayList<String> typeItems;

    /**
     * Order matters: position 0, 1 and 2 must line up with codes 1, 2 and 3 in initClass and
     * onSelect.
     */
    public static final String[] typeNames = {"原创", "翻唱", "伴奏"};

    @Override
    protected BaseLogic creatLogic() {
        return createProvider();
    }

    protected TemplateListLoader createProvider() {
        return null;
    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_upload_get_type;
    }

    @Override
    protected void initClass() {
        typeItems = new ArrayList<>();
        Collections.addAll(typeItems, typeNames);
        typeAdapter = new TypeAdapter2(this, typeItems);
        // map the type code (1, 2, other) to its list position
        int position;
        switch (selectedType) {
            case 1:
                position = 0;
                break;
            case 2:
                position = 1;
                break;
            // Any code other than 1 or 2, including 3 and unexpected values such as 0, preselects
            // the third entry.
            default:
                position = 2;
                break;
        }
        typeAdapter.setSelectedPosition(position);
    }

    @Override
    protected void findViews() {
        findLayerViews();
        typeList = (RecyclerView) findViewById(R.id.rv);
    }

    @Override
    protected void initViews() {
        backButton.setVisibility(View.VISIBLE);
        titleView.setText("歌曲类别");
        typeList.setLayoutManager(new LinearLayoutManager(this));
        typeList.setAdapter(typeAdapter);
    }

    @Override
    protected void addListeners() {
        typeAdapter.setListener(new TypeAdapter2.TypeSelectListener() {
            @Override
            public void onSelect(String type) {
                Intent intent = new Intent();
                // Switches on the adapter's selected type string, not on the callback argument.
                // For example, "翻唱" gives code 2, and any string not in typeNames falls back to 1.
                switch (typeAdapter.getSelectedType()) {
                    case "原创":
                        intent.putExtra("type", 1);
                        break;
                    case "翻唱":
                        intent.putExtra("type", 2);
                        break;
                    case "伴奏":
                        intent.putExtra("type", 3);
                        break;
                    default:
                        intent.putExtra("type", 1);
                        break;
                }
                // A result is set only here. Leaving through backButton sets none.
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void beginAction() {

    }

    @Override
    public void onLogicCallback(LogicResult message, int requestId) {

    }

    @Override
    protected void readIntentData(Intent intent) {
        // Defaults to 1 when the extra is absent, which preselects position 0.
        selectedType = intent.getIntExtra("type", 1);
    }

}
