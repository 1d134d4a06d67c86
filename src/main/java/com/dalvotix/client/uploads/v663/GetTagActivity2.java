/*
 * Lets the user pick at most two music styles from a fixed list shown in a four-column grid. Any
 * styles passed in through the "style" extra are preselected. Done returns the selection under the
 * same "style" key with RESULT_OK, or shows a toast when nothing is selected; Back closes without
 * a result. There is no logic provider and no observer, and beginAction and onLogicCallback do
 * nothing.
 */
package com.dalvotix.client.uploads.v663;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.dalvotix.client.TemplateListLoader;
import com.dalvotix.client.R;
import com.dalvotix.client.uploads.v663.adapter.TagAdapter;

import java.util.ArrayList;
import java.util.Collections;

public class GetTagActivity2 extends SingBaseCompatActivity {

    private RecyclerView styleList;
    private TagAdapter styleAdapter;
    private ArrayList<String> selectedStyles;
    private ArrayList<String> allStyles;
    private TextView doneButton;

    /**
     * The array order is the order of the grid cells, filled four per row by the
     * GridLayoutManager.
     */
    public final static String[] styleNames = {"古风", "R&B", "搞笑/另类", "RAP/说唱", "民谣", "纯音乐", "对唱/合唱"
            , "儿歌", "红歌", "古典", "摇滚", "电子", "流行", "HIP-HOP", "新世纪", "民族", "美声", "宗教", "动漫/游戏"
            , "影视", "广播剧", "爵士", "DJ/舞曲", "戏曲/曲艺", "朗诵"};

    @Override
    protected BaseLogic creatLogic() {
        // createProvider returns null, so this screen has no logic object.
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
        return R.layout.activity_upload_get_tag2;
    }

    @Override
    protected void initClass() {
        allStyles = new ArrayList<>();
        Collections.addAll(allStyles, styleNames);
        styleAdapter = new TagAdapter(this, allStyles);
        // Caps the selection at two styles; the limit itself is enforced in TagAdapter.
        styleAdapter.setMaxCount(2);
        styleAdapter.setTagLabel("曲风");
        // selectedStyles stays null when no "style" extra was passed. It takes effect only if
        // readIntentData has already run before initClass.
        if (selectedStyles != null) {
            styleAdapter.addSelectedTags(selectedStyles);
        }
    }

    @Override
    protected void findViews() {
        titleView = (TextView) findViewById(R.id.client_layer_title_text);
        backButton = (ImageView) findViewById(R.id.client_layer_back_button);
        doneButton = (TextView) findViewById(R.id.client_layer_help_button);
        styleList = (RecyclerView) findViewById(R.id.rv_style);
    }

    @Override
    protected void initViews() {
        backButton.setVisibility(View.VISIBLE);
        titleView.setText("曲风");
        // Clears every compound drawable so the help-button slot shows only the "完成" text.
        doneButton.setCompoundDrawables(null, null, null, null);
        doneButton.setText("完成");
        styleList.setLayoutManager(new GridLayoutManager(this,4));
        styleList.setAdapter(styleAdapter);
    }

    @Override
    protected void addListeners() {
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty selection keeps the screen open and shows a toast instead of returning.
                if (styleAdapter.getSelectedTags().isEmpty()){
                    showToast("请选择曲风");
                }else{
                    Intent intent = new Intent();
                    // Uses the same "style" key that readIntentData reads, so a caller can pass
                    // this result back in to reopen with the same preselection.
                    intent.putStringArrayListExtra("style",styleAdapter.getSelectedTags());
                    setResult(RESULT_OK,intent);
                    finish();
                }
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
        selectedStyles = intent.getStringArrayListExtra("style");
    }

}
