/*
 * Edits a user's identity or song-type tags, chosen by the ModifyType extra, in two rows built
 * from one list loaded through the presenter's loadSongTypes. The first row holds one main pick in
 * oneSelectId. The second holds up to three more picks in twoSelectIds; there the main style is
 * shown disabled, and a tap in the first row removes it from the extras. Entries flagged main_tag
 * or sub_tab arrive preselected. Save joins twoSelectIds with commas and passes the result with
 * oneSelectId to updateSongTypes; result 307 returns RESULT_OK and closes the screen, and 308
 * shows the message.
 */
package com.dalvotix.client.setting.ui;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseLoadingCompatActivity;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.R;
import com.dalvotix.client.setting.account.SongTypeIdentityPresenter;
import com.dalvotix.client.setting.entity.SongTypeIdentityEntity;

import java.util.ArrayList;

/**
 * 修改身份曲风页面
 */
public class ModifyIdentitySongTypeActivity extends SingBaseLoadingCompatActivity {
    /**
     * Read once in readIntentData and 0 when absent; it chooses the titles, which result list is
     * drawn and which argument slots submitSelection fills.
     */
    public final static String ModifyType = "ModifyType";
    /**
     * 身份选择
     */
    public final static int Type_Indentity = 1;
    /**
     * 曲风选择
     */
    public final static int Type_SongType = 2;

    private ScrollView scrollView;
    protected TextView mainLikeText;
    protected TextView otherLikeText;
    private WarpLinearLayout layoutOne;
    private WarpLinearLayout layoutTwo;
    private int modifyType = 0;

    /**
     * Holds the result list that setDatas last received; both rows are built from it.
     */
    private ArrayList<SongTypeIdentityEntity> identityItems = new ArrayList<>();

    protected TextView saveButton;

    @Override
    protected BaseLogic creatLogic() {
        return newLogic();
    }

    protected SongTypeIdentityPresenter newLogic() {
        return new SongTypeIdentityPresenter(TAG, this);
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_modify_identity_songtype;
    }

    @Override
    protected void readIntentData(Intent intent) {
        if(intent!=null && intent.getExtras()!=null){
            modifyType = intent.getExtras().getInt(ModifyType, 0);
        }
    }

    @Override
    protected void findViews() {
        super.findViews();
        titleView = (TextView)findViewById(R.id.client_layer_title_text);
        backButton = (ImageView)findViewById(R.id.client_layer_back_button);
        saveButton = (TextView)findViewById(R.id.client_layer_help_button);
        mainLikeText = (TextView)findViewById(R.id.main_like_tv);
        otherLikeText = (TextView)findViewById(R.id.other_like_tv);
        layoutOne = (WarpLinearLayout)findViewById(R.id.layout_one);
        layoutTwo = (WarpLinearLayout)findViewById(R.id.layout_two);
        scrollView = (ScrollView)findViewById(R.id.scroll_layout);
    }

    @Override
    protected void beginAction() {
        super.beginAction();
        // The tag area stays hidden until a result or onLoadingFinished shows it, so empty rows
        // are not visible while loading.
        scrollView.setVisibility(View.GONE);
        ((SongTypeIdentityPresenter) logic).loadSongTypes();
    }

    @Override
    protected void addListeners() {
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               submitSelection();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 提交选择
     */
    private void submitSelection() {
        String son = "";
        // With no extra picks son stays empty; otherwise each id gets a leading comma and the
        // first comma is cut off, e.g. [a, b] builds ",a,b" and sends "a,b".
        if(twoSelectIds!=null && twoSelectIds.size()>0){
            StringBuilder builder = new StringBuilder();
            for(int i=0;i<twoSelectIds.size();i++){
                builder.append(",");
                builder.append(twoSelectIds.get(i));
            }
             son = builder.subSequence(1,builder.length()).toString();
        }

        // For song types, the joined extras and the main pick go in the first two arguments; for
        // identities they go in the last two, and the other pair gets empty strings. Any
        // modifyType other than Type_SongType takes the identity form.
        if (modifyType == Type_SongType) {
            //曲风
            ((SongTypeIdentityPresenter)logic).updateSongTypes(son, oneSelectId,"","");
        } else{
            //身份
            ((SongTypeIdentityPresenter)logic).updateSongTypes("","", son,oneSelectId);
        }
    }

    @Override
    protected void initViews() {
        backButton.setVisibility(View.VISIBLE);
        saveButton.setText("保存");
        saveButton.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
        titleView.setText(modifyType == Type_Indentity ? "修改身份":"修改曲风");
        mainLikeText.setText(modifyType == Type_Indentity ? "主要身份":"最喜欢");
        otherLikeText.setText(modifyType == Type_Indentity ? "其他身份":"也很喜欢");
    }


    @Override
    protected void initClass() {

    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected void beforeShowDataError() {
        scrollView.setVisibility(View.GONE);
    }

    @Override
    protected void onLoadingFinished() {
        scrollView.setVisibility(View.VISIBLE);

    }

    @Override
    public void onLogicCallback(LogicResult logicData, int logicId) {
        // super runs first, and then the tag area is shown for every id, including the save
        // results.
        super.onLogicCallback(logicData, logicId);
        scrollView.setVisibility(View.VISIBLE);
        switch (logicId) {

            case 302:
                // Only the list that matches modifyType is drawn; the other result is ignored.
                if (modifyType == Type_SongType) {
                    setDatas(logicData);
                }
                break;
            case 304:
                if (modifyType == Type_Indentity) {
                    setDatas(logicData);
                }
                break;
            case 307:
                showToast("保存成功");
                // RESULT_OK is set before finish so the starting screen receives it.
                this.setResult(RESULT_OK);
               finish();
             break;
            case 308:
                showToast(logicData.getMessage());
                break;
        }
    }

    private void setDatas(LogicResult logicData) {
        scrollView.setVisibility(View.VISIBLE);
        // Unchecked cast: the result object must be an ArrayList of SongTypeIdentityEntity or this
        // line throws.
        identityItems = (ArrayList<SongTypeIdentityEntity>) logicData.getReturnObject();
        // Both rows are cleared before they are refilled, but twoSelectIds and oneSelectId are not
        // reset here; addItemViews adds to them.
        layoutOne.removeAllViews();
        layoutTwo.removeAllViews();
        addItemViews(3);
        addItemViews(4);
    }

    /**
     * 添加子项
     */
    private void addItemViews(int type) {
        TextView itemOne = null;
        for (int i = 0; i < identityItems.size(); i++) {
            // Type 3 fills layoutOne and type 4 fills layoutTwo; every entry appears in both rows,
            // keyed by its style string.
            itemOne = (TextView) LayoutInflater.from(this).inflate(R.layout.item_identity_songtype, type == 3 ? layoutOne : layoutTwo, false);
            itemOne.setPadding(getResources().getDimensionPixelSize(R.dimen.dimen_16dp), 0, getResources().getDimensionPixelSize(R.dimen.dimen_16dp), 0);
            itemOne.setText(identityItems.get(i).getStyle());
            itemOne.setTag(identityItems.get(i).getStyle());
            if (type == 3) {
                // A main_tag entry starts selected and disabled in the first row and becomes
                // oneSelectId; if several entries carry the flag, the last one wins.
                if (identityItems.get(i).getMain_tag() == 1) {
                    itemOne.setBackgroundDrawable(SkinManager.getInstance().getDrawable(R.drawable.shape_choose_item_seleccted_btn));
                    itemOne.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t4));
                    itemOne.setEnabled(false);
                    oneSelectId = identityItems.get(i).getStyle();
                }
                itemOne.setOnClickListener(oneSelectListener);
                layoutOne.addView(itemOne);
            } else if (type == 4) {
                // In the second row the main entry is greyed out and disabled. A sub_tab entry is
                // marked selected and added to twoSelectIds, and an entry with both flags ends
                // with the selected look but stays disabled.
                if (identityItems.get(i).getMain_tag() == 1) {
                    itemOne.setBackgroundDrawable(SkinManager.getInstance().getDrawable(R.drawable.shape_choose_item_no_enable_btn));
                    itemOne.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t4));
                    itemOne.setEnabled(false);
                }
                if(identityItems.get(i).getSub_tab() == 1){
                    itemOne.setBackgroundDrawable(SkinManager.getInstance().getDrawable(R.drawable.shape_choose_item_seleccted_btn));
                    itemOne.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t4));
                    twoSelectIds.add(identityItems.get(i).getStyle());
                }
                itemOne.setOnClickListener(multiSelectListener);
                layoutTwo.addView(itemOne);
            }
        }

    }

    private ArrayList<String> twoSelectIds = new ArrayList<>();
    View.OnClickListener multiSelectListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String twoSelectId = (String) v.getTag();
            KGLog.d("twoSelectId :" + twoSelectId);
            int index = twoSelectIds.indexOf(twoSelectId);
            // Toggle with a cap of three: a tapped pick is removed, and a new pick beyond three
            // replaces the third, e.g. [a,b,c] plus d gives [a,b,d].
            if (index != -1) {
                twoSelectIds.remove(index);
            } else {
                if (twoSelectIds.size() >= 3) {
                    twoSelectIds.remove(2);
                }
                twoSelectIds.add(twoSelectId);
            }

            updateLayoutTwo();
        }
    };

    private String oneSelectId = "";

    View.OnClickListener oneSelectListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String viewId = (String) v.getTag();
            // Tapping the current main pick clears it to empty; tapping any other item makes that
            // item the main pick.
            if (viewId.equals(oneSelectId)) {
                oneSelectId = "";
            } else {
                oneSelectId = (String) v.getTag();
            }
            KGLog.d("oneSelectId :" + oneSelectId);
            // The new main style is dropped from the extras, so after a tap the same style is not
            // kept as both main and extra; when main was just cleared, this lookup uses the empty
            // string.
            int index = twoSelectIds.indexOf(oneSelectId);
            if (index != -1) {
                twoSelectIds.remove(index);
            }
            // Both rows are redrawn because changing the main pick also changes which second-row
            // item is disabled.
            updateLayoutOne();
            updateLayoutTwo();
        }
    };


    private void updateLayoutOne() {
        // Every first-row item is enabled here, so the main entry that addItemViews disabled
        // becomes tappable after the first redraw.
        for (int i = 0; i < layoutOne.getChildCount(); i++) {
            TextView itemView = (TextView) layoutOne.getChildAt(i);
            String twoSelectId = (String) itemView.getTag();
            // 如果当前项是选中的主要身份或喜欢的风格
            if (oneSelectId.equals(twoSelectId)) {
                itemView.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_choose_item_seleccted_btn));
                itemView.setTextColor(getResources().getColor(R.color.b_color_t4));
                itemView.setEnabled(true);
            } else {
                itemView.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_choose_item_nor_btn));
                itemView.setTextColor(getResources().getColor(R.color.b_color_t2));
                itemView.setEnabled(true);
            }

        }

    }

    private void updateLayoutTwo() {
        for (int i = 0; i < layoutTwo.getChildCount(); i++) {
            TextView itemView = (TextView) layoutTwo.getChildAt(i);
            String twoSelectId = (String) itemView.getTag();
            // The current main pick is shown disabled in this row; picked extras keep whatever
            // enabled state they had, and all other items are re-enabled.
            if (oneSelectId.equals(twoSelectId)) {
                itemView.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_choose_item_no_enable_btn));
                itemView.setTextColor(getResources().getColor(R.color.b_color_t4));
                itemView.setEnabled(false);
            } else if (twoSelectIds.contains(twoSelectId)) {
                itemView.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_choose_item_seleccted_btn));
                itemView.setTextColor(getResources().getColor(R.color.b_color_t4));
            } else {
                itemView.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_choose_item_nor_btn));
                itemView.setTextColor(getResources().getColor(R.color.b_color_t2));
                itemView.setEnabled(true);
            }

        }

    }
}
