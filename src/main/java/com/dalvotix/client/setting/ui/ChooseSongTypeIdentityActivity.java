/*
 * Runs a two-step picker: identity tags first, then song-type tags, each drawn as tappable labels
 * in a WarpLinearLayout. The tag lists come from the SONGTYPE_IDENTITY_DATAS parcelable when it
 * holds two non-empty lists; otherwise the presenter's loadSongTypes is called, and results 302
 * and 304 each replace one list and redraw. The ChooseType extra picks the starting step. Next on
 * the identity step switches to the song-type step; next on the song-type step posts a
 * ChooseSongTypeIdentityEvent with both selection lists through EventBus and closes. The back key
 * is ignored, so next is the only exit this code provides.
 */
package com.dalvotix.client.setting.ui;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.R;
import com.dalvotix.client.setting.SettingStatistics;
import com.dalvotix.client.setting.account.SongTypeIdentityPresenter;
import com.dalvotix.client.setting.entity.ChooseSongTypeIdentityEvent;
import com.dalvotix.client.setting.entity.SongTypeIdentityDatas;
import com.dalvotix.client.setting.entity.SongTypeIdentityEntity;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;

/**
 * 选择身份曲风页面
 */
public class ChooseSongTypeIdentityActivity extends SingBaseCompatActivity implements View.OnClickListener {

    public final static String SONGTYPE_IDENTITY_DATAS = "songtype_identity_datas";
    /**
     * Intent extra key for the starting step; it holds ChooseType_Indentity or
     * ChooseType_SongType, and readIntentData falls back to 0 when it is absent.
     */
    public final static String ChooseType = "ChooseType";
    /**
     * 身份选择
     */
    public final static int ChooseType_Indentity = 1;
    /**
     * 曲风选择
     */
    public final static int ChooseType_SongType = 2;

    private TextView contentText;
    private TextView titleText;
    private TextView nextButton;
    private TextView tipsText;
    private WarpLinearLayout tagLayout;

    private SongTypeIdentityDatas datas;//第一次进入拿到的一堆数据

    private ArrayList<SongTypeIdentityEntity> identityDatas = new ArrayList<>();
    private ArrayList<SongTypeIdentityEntity> songTypeDatas = new ArrayList<>();
    /**
     * Points at identityDatas or songTypeDatas, whichever the current step shows; goPhoneLogin
     * reassigns the reference without copying the list.
     */
    private ArrayList<SongTypeIdentityEntity> currentItems = new ArrayList<>();

    private int chooseType = 0;


    /**
     * Picked tags are stored as their style strings, one list per step, so the identity picks
     * survive the switch to the song-type step and both reach the posted event.
     */
    private ArrayList<String> identitySelected = new ArrayList<>();
    private ArrayList<String> songTypeSelected = new ArrayList<>();
    /**
     * Style string of the last tapped tag; it is only read inside the tag click listener.
     */
    private String selectedTag = "";

    @Override
    protected BaseLogic creatLogic() {
        return loginOneKey();
    }

    protected SongTypeIdentityPresenter loginOneKey() {
        return new SongTypeIdentityPresenter(TAG, this);
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_choose_identity;
    }

    @Override
    protected void readIntentData(Intent intent) {
        if(intent!=null && intent.getExtras()!=null){
            // Any value other than ChooseType_Indentity, including the default 0, makes
            // goPhoneLogin show the song-type texts and list.
            chooseType = intent.getExtras().getInt(ChooseType, 0);
            datas =  intent.getExtras().getParcelable(ChooseSongTypeIdentityActivity.SONGTYPE_IDENTITY_DATAS);
            if (datas != null) {
                identityDatas = datas.getIdentityDatas();
                songTypeDatas = datas.getSongTypeDatas();
            }
        }
    }

    @Override
    protected void findViews() {
        contentText = (TextView)findViewById(R.id.choose_content_tv);
        titleText = (TextView)findViewById(R.id.choose_title_tv);
        nextButton = (TextView)findViewById(R.id.choose_next_btn);
        tagLayout = (WarpLinearLayout)findViewById(R.id.choose_tag_layout);
        tipsText = (TextView)findViewById(R.id.tips_tv);
    }

    @Override
    protected void beginAction() {
        // Both lists must be present and non-empty for the screen to draw right away; otherwise
        // loadSongTypes is called, and drawing waits for the results in onLogicCallback.
        if(datas==null || datas.getIdentityDatas()==null|| datas.getSongTypeDatas()==null
                ||datas.getIdentityDatas().size() == 0 ||datas.getSongTypeDatas().size()==0 ){
            ((SongTypeIdentityPresenter)logic).loadSongTypes();
        }else {
            goPhoneLogin();
        }

    }

    @Override
    protected void addListeners() {
        nextButton.setOnClickListener(this);
    }

    @Override
    protected void initClass() {

    }

    @Override
    protected void initViews() {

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
    public void onLogicCallback(LogicResult result, int preId) {
        switch (preId) {
            case 302:
                // Each result replaces one list and redraws the current step, so the screen can be
                // drawn once for each list that arrives.
                songTypeDatas = (ArrayList<SongTypeIdentityEntity>) result.getReturnObject();
                goPhoneLogin();
                break;
            case 304:
                identityDatas = (ArrayList<SongTypeIdentityEntity>) result.getReturnObject();
                goPhoneLogin();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // 屏蔽返回键
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.choose_next_btn:
                // The identity step posts nothing; it only changes the step and redraws, and
                // identitySelected is kept for the later event.
                if(chooseType== ChooseSongTypeIdentityActivity.ChooseType_Indentity){
                    SettingStatistics.logStartStatusClick(this);
                    //选完身份 选曲风
                    chooseType= ChooseSongTypeIdentityActivity.ChooseType_SongType;
                    goPhoneLogin();
                }else{
                    SettingStatistics.logStartGenresClick(this);
                    //选完曲风就完成了
                    ChooseSongTypeIdentityEvent eent = new ChooseSongTypeIdentityEvent();
                    eent.setIdentity(identitySelected);
                    eent.setSongType(songTypeSelected);
                    EventBus.getDefault().post(eent);
                    finish();
                }
                break;
        }
    }

    /**
     * This runs on every step change and every data arrival. It rebuilds the tags with this step's
     * picks shown, and next is enabled only while this step has a pick.
     */
    private void goPhoneLogin() {
        nextButton.setEnabled(!(chooseType == ChooseType_SongType ? songTypeSelected : identitySelected).isEmpty());
        tagLayout.removeAllViews();
        tipsText.setText(chooseType == ChooseType_Indentity ? R.string.choose_identity_tips : R.string.choose_songtype_tips);
        titleText.setText(chooseType == ChooseType_Indentity ? R.string.choose_title_identity : R.string.choose_title_song_type);
        contentText.setText(chooseType == ChooseType_Indentity ? R.string.choose_identity_content : R.string.choose_songtype_content);
        // currentItems must be set before goPasswordLogin, which builds one tag for each entry in
        // it.
        currentItems = chooseType == ChooseType_Indentity ? identityDatas : songTypeDatas;
        // Tags are first drawn in the unpicked look; updateTagStates then restyles the ones
        // already picked, so a redraw after new data keeps earlier picks visible.
        goPasswordLogin();
        updateTagStates();
    }

    private void goPasswordLogin() {
        // Each tag uses its style string as both its text and its view tag; selection is matched
        // on that string, so two entries with the same style toggle together.
        for (int i = 0; i < currentItems.size(); i++) {
            TextView tag = (TextView) LayoutInflater.from(this).inflate(R.layout.item_identity_songtype, tagLayout, false);
            tag.setPadding(getResources().getDimensionPixelSize(R.dimen.dimen_8dp), 0, getResources().getDimensionPixelSize(R.dimen.dimen_8dp), 0);
            tag.setText(currentItems.get(i).getStyle());
            tag.getPaint().setAntiAlias(true);
            tag.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t4));
            tag.setBackgroundDrawable(SkinManager.getInstance().getDrawable(R.drawable.shape_choose_item_nor_white_btn));
            tag.setTag(currentItems.get(i).getStyle());
            tag.setOnClickListener(tagClickListener);
            tagLayout.addView(tag);
        }
    }

    View.OnClickListener tagClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectedTag = (String) v.getTag();
            if (chooseType == ChooseSongTypeIdentityActivity.ChooseType_SongType) {

                // Tapping a picked tag removes it; tapping a new one adds it at the end, and with
                // four already picked the fourth is dropped first, e.g. [A,B,C,D] plus E gives
                // [A,B,C,E].
                int index = songTypeSelected.indexOf(selectedTag);
                if (index != -1) {
                    songTypeSelected.remove(index);
                } else {
                    if (songTypeSelected.size() == 4) {
                        songTypeSelected.remove(3);
                    }
                    songTypeSelected.add(selectedTag);
                }
                // Next stays enabled only while this step's list is non-empty, the same check
                // goPhoneLogin applies.
                if(songTypeSelected.size()>0){
                    nextButton.setEnabled(true);
                }else{
                    nextButton.setEnabled(false);
                }
            } else {
                // Same toggle and four-item cap as the song-type branch; this branch also handles
                // any chooseType other than ChooseType_SongType.
                int index = identitySelected.indexOf(selectedTag);
                if (index != -1) {
                    identitySelected.remove(index);
                } else {
                    if (identitySelected.size() == 4) {
                        identitySelected.remove(3);
                    }
                    identitySelected.add(selectedTag);
                }
                if(identitySelected.size()>0){
                    nextButton.setEnabled(true);
                }else{
                    nextButton.setEnabled(false);
                }
            }

            // A tap only restyles the tags; it does not rebuild them.
            updateTagStates();
        }
    };

    private void updateTagStates() {
        // Picked and unpicked tags differ only in background; both get the same text color.
        for (int i = 0; i < tagLayout.getChildCount(); i++) {
            TextView textView = (TextView) tagLayout.getChildAt(i);
            String tag = (String) textView.getTag();
            if (isTagSelected(tag)) {
                textView.setBackgroundDrawable(SkinManager.getInstance().getDrawable(R.drawable.shape_choose_item_seleccted_btn));
                textView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t4));
            } else {
                textView.setBackgroundDrawable(SkinManager.getInstance().getDrawable(R.drawable.shape_choose_item_nor_white_btn));
                textView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t4));
            }
        }
    }

    /**
     * Returns false for any step value other than the two constants, so with chooseType 0 every
     * tag draws unpicked.
     */
    private boolean isTagSelected(String tag) {
        if (chooseType == ChooseType_SongType) {
            return songTypeSelected.contains(tag);
        } else if (chooseType == ChooseType_Indentity) {
            return identitySelected.contains(tag);
        }
        return false;
    }
}
