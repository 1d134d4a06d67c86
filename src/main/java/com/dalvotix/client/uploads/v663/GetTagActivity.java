/*
 * Lets the user pick genre tags and, unless opened in style-only mode, language tags too, then
 * returns them as string-list extras. readIntentData reads earlier picks and the mode. initClass
 * builds the tag lists and adapters from them, and initViews shows one or two four-column grids.
 * The done button checks the picks and finishes with RESULT_OK. The style-only flag decides at
 * each of these steps whether the language list, adapter and grid exist at all.
 */
package com.dalvotix.client.uploads.v663;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.R;
import com.dalvotix.client.TemplateListLoader;
import com.dalvotix.client.musician.MusicStyleManager;
import com.dalvotix.client.uploads.v663.adapter.TagAdapter;

import java.util.ArrayList;
import java.util.Collections;

public class GetTagActivity extends SingBaseCompatActivity {

    /**
     * When the SELECT_KEY extra carries this value, the screen runs in style-only mode; any other
     * value, or none, keeps both grids.
     */
    public static final String SELECT_KEY_STYLE = "select_key_style";
    public static final String SELECT_KEY = "select_key";
    private RecyclerView styleRecycler,languageRecycler;
    private TextView doneButton;
    private ArrayList<String> styleList;
    private ArrayList<String> languageList;
    /**
     * These built-in genre labels are used only when MusicStyleManager returns null for genres.
     */
    public String[] styleStr = new String[]{"古风", "R&B", "搞笑/另类", "RAP/说唱", "民谣", "纯音乐", "对唱/合唱", "儿歌", "红歌", "古典", "摇滚", "电子", "流行", "HIP-HOP", "新世纪", "民族", "美声", "宗教", "动漫/游戏", "影视", "广播剧", "爵士", "DJ/舞曲", "戏曲/曲艺", "朗诵"};
    /**
     * These built-in language labels are replaced by MusicStyleManager's list when it is non-null,
     * and that lookup happens only outside style-only mode.
     */
    public String[] languageStr = new String[]{"华语","欧美","日语","韩语","俄语","法语","德语","粤语","闽南语","方言","其他"};
    private boolean styleOnly=false;

    @Override
    protected BaseLogic creatLogic() {
        // loginOneKey returns null, so this screen gets no logic object.
        return loginOneKey();
    }

    protected TemplateListLoader loginOneKey() {
        return null;
    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    private TagAdapter styleAdapter;
    private TagAdapter languageAdapter;
    private ArrayList<String> selectedStyles;
    private ArrayList<String> selectedLanguages;

    @Override
    protected void beginAction() {

    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_upload_get_tag;
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    @Override
    protected void readIntentData(Intent intent) {
        // Earlier picks arrive under the same "style" and "language" keys that the done button
        // writes, and either one may be null.
        selectedStyles=intent.getStringArrayListExtra("style");
        selectedLanguages=intent.getStringArrayListExtra("language");
        String key=intent.getStringExtra(SELECT_KEY);
        if(!TextUtils.isEmpty(key) && key.equals(SELECT_KEY_STYLE)){
            styleOnly=true;
        }
    }

    @Override
    protected void initClass() {
        // initClass reads styleOnly, so readIntentData must have run first. In style-only mode
        // languageList and languageAdapter stay null, and every later use is guarded by the same
        // flag.
        if(!styleOnly){
            String[] LanguageStyles = MusicStyleManager.getInstance().getLanguageStyles();
            if(LanguageStyles!=null){
                languageStr=LanguageStyles;
            }
        }
        // A null array keeps the built-in genres, while any non-null array replaces them, even an
        // empty one.
        String[] styles = MusicStyleManager.getInstance().getGenreStyles();
        if(styles!=null){
            styleStr=styles;
        }
        styleList = new ArrayList<>();
        Collections.addAll(styleList, styleStr);
        if(!styleOnly){
            languageList = new ArrayList<>();
            Collections.addAll(languageList, languageStr);
        }
        styleAdapter = new TagAdapter(this, styleList);
        // Only the style adapter is given a maximum count, 2; the language adapter gets none here.
        styleAdapter.setMaxCount(2);
        styleAdapter.setTagLabel("曲风");
        if(selectedStyles!=null){
            // Earlier picks are passed on only when the caller sent them.
            styleAdapter.addSelectedTags(selectedStyles);
        }
        if(!styleOnly){
            languageAdapter=new TagAdapter(this,languageList);
            languageAdapter.setTagLabel("语种");
            if(selectedLanguages!=null){
                languageAdapter.addSelectedTags(selectedLanguages);
            }
        }
    }

    @Override
    protected void findViews() {
        titleView=(TextView) findViewById(R.id.client_layer_title_text);
        backButton=(ImageView)findViewById(R.id.client_layer_back_button);
        doneButton=(TextView)findViewById(R.id.client_layer_help_button);
        styleRecycler = (RecyclerView) findViewById(R.id.rv_style);
        languageRecycler = (RecyclerView) findViewById(R.id.rv_language);
    }

    @Override
    protected void initViews() {
        backButton.setVisibility(View.VISIBLE);
        if(!styleOnly){
            titleView.setText("曲风语种");
        }else{
            titleView.setText("曲风");
        }
        doneButton.setText("完成");
        doneButton.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
        // With four columns, the 25 built-in genres take 7 rows: 6 full rows of 4 and a last row
        // holding one label.
        styleRecycler.setLayoutManager(new GridLayoutManager(this, 4));
        styleRecycler.setAdapter(styleAdapter);
        if(styleOnly){
            // In style-only mode the language title and grid are hidden, since languageAdapter was
            // never built.
            findViewById(R.id.languageTitleLayout).setVisibility(View.GONE);
            languageRecycler.setVisibility(View.GONE);
        }else{
            languageRecycler.setLayoutManager(new GridLayoutManager(this, 4));
            languageRecycler.setAdapter(languageAdapter);
        }
    }

    @Override
    protected void addListeners() {
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Styles are checked first, then languages unless in style-only mode; the first
                // empty one shows its toast and the screen stays open.
                if(styleAdapter.getSelectedTags().isEmpty()){
                    showToast("请选择曲风");
                    return;
                }
                if(!styleOnly && languageAdapter.getSelectedTags().isEmpty()){
                    showToast("请选择语种");
                    return;
                }
                Intent intent=new Intent();
                // The result uses the keys that readIntentData reads, and "language" is left out
                // entirely in style-only mode.
                intent.putStringArrayListExtra("style", styleAdapter.getSelectedTags());
                if(!styleOnly){
                    intent.putStringArrayListExtra("language",languageAdapter.getSelectedTags());
                }
                setResult(RESULT_OK, intent);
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
