/*
 * Shows the detail page for one of three kinds of item passed in the starting intent: an album, a
 * song list or a lead entry. initViews binds whichever field is non-null, checking the album
 * first, then the song list, then the lead entry; the cover tap and the save action follow the
 * same order. Owners of a song list or lead entry get an edit button that opens the matching
 * editor. Returning from the song list editor finishes this page, and a matching LeadEvent rebinds
 * it. Saving the cover asks for storage permission, then loads the image off the UI thread, writes
 * it as a PNG and adds it to the media library.
 */
package com.dalvotix.client.album;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.TemplateListLoader;
import com.dalvotix.client.album.b.AlbumInfo;
import com.dalvotix.client.dj.DjCompleteActivity;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.myhome.event.LeadEvent;
import com.dalvotix.client.myhome.ui.LeadSongAmendActivity;
import com.dalvotix.client.myhome.visitor.entity.LeadEntity;
import com.dalvotix.client.permissions.PermissionUtils;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.DateUtil;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.FrescoUtil;
import com.dalvotix.client.util.StatusBarHelper;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.videorecord.dialog.LoadingDialog;
import com.dalvotix.client.widget.FlowLayout;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

/**
 * 专辑与歌单简介页面
 */
public class AlbumMemoActivity extends SingBaseCompatActivity implements View.OnClickListener {
    
    /**
     * Only one of these three is expected to be bound; when several are present the album wins,
     * then the song list, then the lead entry.
     */
    private AlbumInfo album;
    private DJSongList songList;
    private LeadEntity leadEntity;
    /**
     * Comes from the "isSelf" extra and is false when absent; it decides whether the edit button
     * is shown and wired.
     */
    private boolean isSelf;
    /**
     * A new dialog is created on each save; dismissProgressDialog may read this field before any
     * save has started.
     */
    private LoadingDialog progressDialog;

    private FrescoDraweeView bgImage;
    private FrescoDraweeView albumImage;
    private TextView nameText;
    private TextView languageText;
    private TextView companyText;
    private TextView createTimeText;
    private TextView typeText;
    private TextView genreText;
    private TextView memoText;
    private TextView editButton;
    private TextView saveButton;
    private LinearLayout bottomLayout, labelLayout;
    private FlowLayout labelFlowLayout;

    @Override
    protected BaseLogic creatLogic() {
        return loginOneKey();
    }

    @Override
    protected void readIntentData(Intent bundle) {
        // With no extras there is nothing to show, so the page closes at once; a single missing
        // extra only leaves its field null, which initViews handles.
        if(null == bundle||bundle.getExtras()==null) {
            ToolUtils.showToast(this, "数据异常");
            finish();
        } else {
            album = (AlbumInfo) bundle.getSerializableExtra("album");
            songList = (DJSongList) bundle.getSerializableExtra("complete");
            leadEntity = (LeadEntity) bundle.getSerializableExtra("key_entity");
            isSelf = bundle.getBooleanExtra("isSelf",false);
        }
    }

    @Override
    protected void findViews() {
        findLayerViews();
        findContentViews();
    }

    private void findContentViews(){
        bgImage = (FrescoDraweeView) findViewById(R.id.iv_bg);
        albumImage = (FrescoDraweeView) findViewById(R.id.album_img);
        nameText = (TextView) findViewById(R.id.tv_name);
        languageText = (TextView) findViewById(R.id.tv_language);
        companyText = (TextView) findViewById(R.id.tv_company);
        createTimeText = (TextView) findViewById(R.id.tv_create_time);
        typeText = (TextView) findViewById(R.id.tv_type);
        genreText = (TextView) findViewById(R.id.tv_liupai);
        memoText = (TextView) findViewById(R.id.tv_memo);
        editButton = (TextView) findViewById(R.id.edit_btn);
        saveButton = (TextView) findViewById(R.id.save_btn);
        bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
        labelLayout = (LinearLayout) findViewById(R.id.label_layout);
        labelFlowLayout = (FlowLayout) findViewById(R.id.rl_label);
    }

    @Override
    protected void initViews() {
        backButton.setVisibility(View.VISIBLE);
        titleView.setText("");
        helpButton.setVisibility(View.INVISIBLE);
        saveButton.setOnClickListener(this);
        // Order matters: an album takes precedence even if a song list or lead entry was also
        // passed, and with none of them the page shows an error and closes.
        if (album != null) {
            bindAlbumData();
        } else if(songList != null) {
            bindSongListData();
        } else if(leadEntity != null) {
            bindLeadData();
        } else {
            ToolUtils.showToast(this, "数据异常");
            finish();
        }

        StatusBarHelper.setTranslucentStatusBar(this,getWindow(),findViewById(R.id.title), null);
    }

    private void bindSongListData(){
        // The edit button gets a listener only here and in bindLeadData, so taps on it reach
        // onClick only for the user's own song list or lead entry.
        if(isSelf){
            editButton.setVisibility(View.VISIBLE); // 根据是否自己的歌单显示编辑按钮
            editButton.setOnClickListener(this);
        }
        // A null or empty label list hides the whole label row instead of leaving an empty flow
        // layout.
        if(songList.getLabels()!=null && !songList.getLabels().isEmpty()){
            bindLabels();
        }else{
            labelLayout.setVisibility(View.GONE);
        }
        // The same photo URL feeds both the background, which is loaded resized, and the
        // foreground cover view.
        bgImage.loadResizedImage(songList.getPhotoUrl(), 25);
        albumImage.setImageURI(songList.getPhotoUrl());
        nameText.setText("歌单: " + songList.getName());
        languageText.setVisibility(View.GONE);
        companyText.setVisibility(View.GONE);
        // With no create time, the text view keeps whatever text the layout gives it.
        if(!TextUtils.isEmpty(songList.getCreateTime())) {
            createTimeText.setText("创建时间: " + DateUtil.getStrTime(songList.getCreateTime()));
        }
        typeText.setVisibility(View.GONE);
        genreText.setVisibility(View.GONE);
        memoText.setText(songList.getDescribe());
    }
    private void bindLabels(){
        // Rebuilding is skipped when chips already exist, so a second bind of the same song list
        // does not recreate them.
        if(labelFlowLayout.getChildCount()>0){
            return;
        }
        // The raw cast lets the song list's labels be passed where addLabelViews expects a list of
        // strings.
        addLabelViews((List) songList.getLabels());

    }

    /**
     * 动态添加标签
     */
    @SuppressWarnings("deprecation")
    private void addLabelViews(List<String> labels){
        // Clearing first means that repeated calls, such as bindLeadData after each LeadEvent,
        // replace the chips instead of adding to them.
        labelFlowLayout.removeAllViews();
        // At most five labels become chips; with seven labels, indices 0 to 4 are shown and the
        // last two are dropped.
        for (int i = 0; i < Math.min(labels.size(),5); i++) {
            String s = labels.get(i);
            // Each chip is 16dp tall and as wide as its text, with 8dp above it and 5dp on each
            // side, all converted to pixels for the current screen.
            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ToolUtils.dip2px(
                            MyApplication.getContext(), 16));
            params.topMargin=DisplayUtil.dip2px(AlbumMemoActivity.this,8);
            params.bottomMargin=0;
            float v= ToolUtils.dip2px(MyApplication.getContext(),5);
            params.leftMargin=(int)v;
            params.rightMargin=(int)v;
            TextView textView=new TextView(AlbumMemoActivity.this);
            textView.setText(s);
            textView.setGravity(Gravity.CENTER);
            textView.setAlpha(0.6f);
            textView.getPaint().setFakeBoldText(true);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,11);
            textView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t4));
            // The background drawable is dimmed to an alpha of 100 out of 255, and the text is set
            // to 60 percent opacity.
            Drawable drawable= SkinManager.getInstance().getDrawable(R.drawable.shape_djsonglist_label);
            drawable.setAlpha(100);
            textView.setBackgroundDrawable(drawable);
            textView.setLayoutParams(params);
            labelFlowLayout.addView(textView);
        }
    }


    /**
     * 显示 LeadEntity 的信息与标签
     */
    @SuppressWarnings("deprecation")
    private void bindLeadData(){
        if(isSelf){
            editButton.setVisibility(View.VISIBLE); // 根据是否自己的内容显示编辑按钮
            editButton.setOnClickListener(this);
        }
        // Unlike the song list path, a non-null but empty label list still shows the label row
        // with no chips. The row is made visible again because an earlier bind may have hidden it.
        if(leadEntity.getLabels()!=null){
            addLabelViews(leadEntity.getLabels());
            labelLayout.setVisibility(View.VISIBLE);
        }else{
            labelLayout.setVisibility(View.GONE);
        }
        bgImage.loadResizedImage(leadEntity.getCover_img(), 25);
        albumImage.setImageURI(leadEntity.getCover_img());
        nameText.setText("标题: " + leadEntity.getTitle());
        languageText.setVisibility(View.GONE);
        companyText.setVisibility(View.GONE);
        // The create time is numeric here. Zero or a negative value leaves the text untouched, so
        // on a rebind the earlier value stays.
        if(leadEntity.getCreate_time() > 0) {
            createTimeText.setText("创建时间: " + DateUtil.getStrTime(leadEntity.getCreate_time()));
        }
        typeText.setVisibility(View.GONE);
        genreText.setVisibility(View.GONE);
        memoText.setText(leadEntity.getMemo());
    }
    /**
     * 专辑信息
     */
    @SuppressWarnings("deprecation")
    private void bindAlbumData(){
        labelLayout.setVisibility(View.GONE);
        bgImage.loadResizedImage(album.getCover(), 25);
        albumImage.setImageURI(album.getCover());
        nameText.setText("专辑: " + album.getTitle());
        languageText.setText("语种: " + album.getLanguage());
        companyText.setText("发行公司: " + album.getCompany());
        // Kind 1 albums show their release time, and every other kind shows its creation time;
        // both appear under the release-time caption.
        createTimeText.setText("发行时间: " + (album.getKind() == 1 ? album.getReleaseTime() : album.getCreateTime()));
        typeText.setText("类型: " + album.getType());
        genreText.setText("流派: " + album.getGenre());
        memoText.setText(album.getMemo());
    }

    @Override
    protected void addListeners() {
        albumImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Follows the same priority as initViews. An empty cover URL leaves nothing to
                // enlarge, so the tap is ignored.
                if (album != null) {
                    if (TextUtils.isEmpty(album.getCover())) {
                        return;
                    }
                    ActivityUtils.toImagePagerActivity(AlbumMemoActivity.this, album.getCover());
                } else if(songList != null) {
                    if (TextUtils.isEmpty(songList.getPhotoUrl())) {
                        return;
                    }
                    ActivityUtils.toImagePagerActivity(AlbumMemoActivity.this, songList.getPhotoUrl());
                } else if(leadEntity != null) {
                    if (TextUtils.isEmpty(leadEntity.getCover_img())) {
                        return;
                    }
                    ActivityUtils.toImagePagerActivity(AlbumMemoActivity.this, leadEntity.getCover_img());
                }
            }
        });

    }

    @Override
    protected void initClass() {

    }

    @Override
    public void onClick(View v) {
        // edit_btn only arrives here when isSelf caused its listener to be set during binding;
        // save_btn is wired in initViews for every kind of item.
        switch (v.getId()) {
            case R.id.edit_btn:
                openEditor();
                break;

            case R.id.save_btn:
                checkPermissionAndSave();
                break;
        }
    }

    /**
     * Asks for storage read and write access with a rationale message. When the helper returns
     * false, the save rests with the first Runnable passed to it, and the second Runnable does
     * nothing. Otherwise the save starts straight away and true is returned.
     */
    private boolean checkPermissionAndSave() {
        ArrayList<String> list = new ArrayList<>();
        list.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (!PermissionUtils.requestWithRationale("rational_sava_pic_key", getContext(), list,
                "用于保存封面。",
                new Runnable() {
                    @Override
                    public void run() {
                        saveCoverImage();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {

                    }
                })) {
            return false;
        } else {
            saveCoverImage();
        }
        return true;
    }

    private void saveCoverImage() {
        // The user cannot dismiss the dialog, so it stays up until one of the paths below calls
        // dismissProgressDialog.
        progressDialog = new LoadingDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        new Thread(new Runnable() {
            @Override
            public void run() {

                String coverPath = "";
                if (album != null) {
                    coverPath = album.getCover();
                } else if(songList != null) {
                    coverPath = songList.getPhotoUrl();
                } else if(leadEntity != null) {
                    coverPath = leadEntity.getCover_img();
                }

                // An empty URL ends the save here, before any image request is made.
                if (TextUtils.isEmpty(coverPath)) {
                    ToolUtils.showToast(AlbumMemoActivity.this, "地址有误");
                    dismissProgressDialog();
                    return;
                }

                final String finalUrl = coverPath;
                FrescoUtil.getBitmap(Uri.parse(finalUrl), AlbumMemoActivity.this, new BaseBitmapDataSubscriber() {
                    @Override
                    protected void onNewResultImpl(@Nullable final Bitmap bitmap) {
                        // The saved name is the URL's last path segment plus .png, so a cover
                        // ending in covers/abc.jpg is written as abc.jpg.png in the app's external
                        // pictures folder.
                        String fileName = finalUrl.substring(finalUrl.lastIndexOf("/") + 1);
                        final String filePath = MyApplication.getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES) +
                                File.separator + fileName + ".png";

                        if (bitmap != null) {
                            ToolUtils.saveMyBitmap(filePath, bitmap);

                            ToolUtils.insertMediaLibrary(AlbumMemoActivity.this, filePath);

                            // Posting through albumImage runs the dismissal and the success toast
                            // on the UI thread rather than in the image callback.
                            albumImage.post(new Runnable() {
                                @Override
                                public void run() {
                                    dismissProgressDialog();
                                    ToolUtils.showToast(AlbumMemoActivity.this, "保存成功");
                                }
                            });
                        } else {
                            // A null bitmap closes the dialog without showing any message.
                            dismissProgressDialog();
                        }
                    }
                    @Override
                    protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                        dismissProgressDialog();
                        ToolUtils.showToast(AlbumMemoActivity.this, "保存失败");
                    }
                });
            }
        }).start();
    }

    /**
     * Always hops to the UI thread, so the background thread and the image callbacks can call it;
     * the checks cover a dialog that was never created or is already closed.
     */
    private void dismissProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()){
                    progressDialog.cancel();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setResult(RESULT_OK);
        finish();
    }

    private void openEditor() {
        if (songList != null) {
            Intent intent = new Intent(AlbumMemoActivity.this, DjCompleteActivity.class);
            intent.putExtra("complete", songList);
            startActivityForResult(intent, 1);
        } else if(leadEntity != null) {
            Intent intent = new Intent(AlbumMemoActivity.this, LeadSongAmendActivity.class);
            intent.putExtra("key_entity", leadEntity);
            startActivity(intent);
        }
    }

    /**
     * Only an event whose lead equals the one shown replaces it. The page is then rebound with the
     * new data, and its labels are cleared and rebuilt.
     */
    public void onEventMainThread(LeadEvent event) {
        if (event == null || event.lead == null || leadEntity == null) return;
        if (leadEntity.equals(event.lead)) {
            leadEntity = event.lead;
            bindLeadData();
        }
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
    public void onLogicCallback(LogicResult result, int code) {

    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_album_memo;
    }

    @Override
    protected void beginAction() {

    }
    /**
     * Returning null means creatLogic hands no logic object to the base class.
     */
    protected TemplateListLoader loginOneKey(){
        return null;

    }
}
