/*
 * Lets a user edit a musician profile (avatar, name, type, area, genre, introduction and email)
 * through a MusicianApplyRequest used as the screen's logic object. beginAction asks that request
 * for the option maps and the user record. onLogicCallback receives results by code: it fills the
 * three picker lists, reopens pickers tapped too early, and binds the loaded profile into the
 * form. Each text edit, picker choice, loaded profile or new cropped avatar runs goPhoneLogin,
 * which sets the save button's alpha and each field's underline color from whether the form is
 * complete. Saving validates the fields, logs which ones changed, shows a loading dialog, uploads
 * a newly cropped avatar if there is one, and then sends ids looked up from the picked names.
 */
package com.dalvotix.client.inducted;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.zaltatro.common.skin.SkinManager;
import com.picker.wheel.builder.PickerBuilder;
import com.picker.wheel.listener.OnOptionsSelectListener;
import com.picker.wheel.view.PickerView;
import com.dalvotix.client.R;
import com.dalvotix.client.inducted.apply.MusicianApplyRequest;
import com.dalvotix.client.inducted.entity.InductedFilterMaps;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.musiciancenter.MusicianCenterStats;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.util.UploadImageUtils;
import com.dalvotix.client.videorecord.dialog.LoadingDialog;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;

/**
 * Fills in the SingBaseCompatActivity hooks; the inherited logic field is cast to
 * MusicianApplyRequest throughout, which holds because creatLogic returns one.
 */
public class ModifyActivity extends SingBaseCompatActivity {
    private TextView saveButton;
    private RelativeLayout photoItem, typeItem, prefectureItem, schoolsItem;
    private FrescoDraweeView photoView;
    private EditText nicknameInput, introInput, emailInput;
    private TextView typeText, prefectureText, schoolsText, introCount;
    private LoadingDialog loadingDialog;
    private View photoLineView, nicknameLineView, typeLineView, prefectureLineView, schoolsLineView, introduceLineView,
            emailLineView;
    private int userId;
    private TextView emailHint, nicknameHint;
    /**
     * Profile as last loaded. submitForm compares the form against it to list the changed fields.
     * It stays null until bindUserInfo gets a user with settle info.
     */
    private User.MusicianSttleInfo musicianInfo;
    /**
     * Three maps from display name to id, set by result code 4. Pickers and sendProfile check it
     * for null and request it again when it is missing.
     */
    private InductedFilterMaps options;
    /**
     * Key lists of the three option maps; a picker's selected index is an index into one of these
     * lists.
     */
    private ArrayList<String> musicianTypes, areas, genres;
    /**
     * Set when a picker is tapped before the option maps exist, so that result code 4 can reopen
     * that picker.
     */
    private boolean typePending, areaPending, genrePending;
    /**
     * The avatar is present when either photoUrl is non-empty or photoFile is set. A crop sets the
     * file and clears the url, and an upload success sets the url.
     */
    private String photoUrl;
    private File photoFile;
    /**
     * Cap applied to the introduction by a LengthFilter in initViews; the 40-character minimum is
     * checked separately.
     */
    private int maxIntroLength = 100000;

    @Override
    protected BaseLogic creatLogic() {
        // Returns a MusicianApplyRequest, so every cast of logic in this class holds.
        return loginOneKey();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under this key for restore. readIntentData still reads the id from UserApi.
        outState.putInt("com.dalvotix.client.userId", userId);

    }

    /**
     * Output name handed to ToolUtils.cropImage for the cropped avatar.
     */
    public String PHOTO_TEMP_HEAD_PATH = "musician_basic_user_icon.png";

    @Override
    protected void readIntentData(Intent savedInstanceState) {
        // The user id comes from UserApi, not from the intent.
        userId=UserApi.getUserId();
    }

    protected MusicianApplyRequest loginOneKey() {
        return new MusicianApplyRequest(this.TAG, this);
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
    protected void initClass() {
        MusicianCenterStats.logFourthExposure();
    }

    @Override
    protected void findViews() {
        // titleView and backButton are fields inherited from the base activity.
        titleView = (TextView) findViewById(R.id.client_layer_title_text);
        backButton = (ImageView) findViewById(R.id.client_layer_back_button);
        saveButton = (TextView) findViewById(R.id.client_layer_help_button);
        photoItem = (RelativeLayout) findViewById(R.id.item_photo);
        photoView = (FrescoDraweeView) findViewById(R.id.photo_head);
        nicknameInput = (EditText) findViewById(R.id.et_nickname);
        typeItem = (RelativeLayout) findViewById(R.id.item_type);
        typeText = (TextView) findViewById(R.id.tv_type);
        prefectureItem = (RelativeLayout) findViewById(R.id.item_prefecture);
        prefectureText = (TextView) findViewById(R.id.tv_prefecture);
        schoolsItem = (RelativeLayout) findViewById(R.id.item_schools);
        schoolsText = (TextView) findViewById(R.id.tv_schools);
        introInput = (EditText) findViewById(R.id.et_introduce);
        introCount = findViewById(R.id.tv_introduce_count);
        emailInput = (EditText) findViewById(R.id.et_email);
        emailHint = (TextView) findViewById(R.id.emailHintTv);
        nicknameHint = (TextView) findViewById(R.id.nicknameHintTv);
        photoLineView = findViewById(R.id.photoLine);
        nicknameLineView = findViewById(R.id.nickNameLine);
        typeLineView = findViewById(R.id.typeLine);
        prefectureLineView = findViewById(R.id.prefectureLine);
        schoolsLineView = findViewById(R.id.schoolsLine);
        introduceLineView = findViewById(R.id.introduceLine);
        emailLineView = findViewById(R.id.emailLine);
    }

    @Override
    protected void initViews() {
        titleView.setText("资料编辑");
        saveButton.setText("保存");
        // The save label color is read through SkinManager, as all colors on this screen are.
        saveButton.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
        saveButton.setVisibility(View.VISIBLE);

        // The filter stops input once it reaches maxIntroLength characters.
        introInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxIntroLength)});

    }

    @Override
    public void finish() {
        super.finish();
        // Logged after super.finish, so each call to finish() is counted, including the back
        // button and result code 6.
        MusicianCenterStats.logFifthClick();
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_modify;
    }

    @Override
    protected void addListeners() {
        // The label forwards to photoItem through performClick, so both open the chooser through
        // the same listener.
        findViewById(R.id.item_photo_tv).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                photoItem.performClick();
            }
        });
        photoItem.setOnClickListener(new DebouncedClickListener(800) {
            @Override
            public void onDebouncedClick(View v) {
                // Opens the image chooser. The 99 branch of onActivityResult reads a
                // RESULT_IMG_PATH list and crops its first path.
                ActivityUtils.toImageGridChoiceActivity(ModifyActivity.this,
                        false, 1, 99, null);
            }
        });

        backButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                finish();
            }
        });

        nicknameHint.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Moves focus from the hint overlay to its input, so tapping the hint starts
                // editing the field.
                v.clearFocus();
                nicknameInput.requestFocus();
                nicknameInput.setFocusable(true);
                nicknameInput.setFocusableInTouchMode(true);
            }
        });
        emailHint.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                v.clearFocus();
                emailInput.requestFocus();
                emailInput.setFocusable(true);
                emailInput.setFocusableInTouchMode(true);
            }
        });

        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The hint shows only while the field is empty; the nickname watcher below does
                // the same for its hint.
                if (TextUtils.isEmpty(s)) {
                    emailHint.setVisibility(View.VISIBLE);
                } else {
                    emailHint.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-runs the completeness check after every change to the email.
                goPhoneLogin();
            }
        });

        nicknameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    nicknameHint.setVisibility(View.VISIBLE);
                } else {
                    nicknameHint.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                goPhoneLogin();
            }
        });

        typeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without option maps, it requests them and remembers the tap; result code 4 then
                // clicks this item again.
                if (null == options) {
                    ((MusicianApplyRequest) logic).loadMusicianEnum();
                    typePending = true;
                    return;
                }

                // Only the type picker returns silently when its map is empty; the area and genre
                // pickers have no such check.
                if (null == options.getGenreMap() || options.getGenreMap().isEmpty()) {
                    return;
                }
                PickerView pvCustomOptions = new PickerBuilder(ModifyActivity.this, new OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int options2, int options3, View v) {
                        // options1 indexes musicianTypes, and the name maps back to an id through
                        // getGenreMap. The pairings type→GenreMap, area→TypeMap and genre→ExtraMap
                        // must match buildOptionLists and sendProfile.
                        MusicianCenterStats.logTypeClick(options.getGenreMap().get(musicianTypes.get(options1)));
                        typeText.setText(musicianTypes.get(options1));
                        goPhoneLogin();
                    }
                })
                        .setTitleText("类型选择")
                        .setTitleBgColor(SkinManager.getInstance().getInteger(R.color.b_color_c8))
                        .setTitleColor(SkinManager.getInstance().getInteger(R.color.b_color_t3))
                        .setCancelColor(SkinManager.getInstance().getInteger(R.color.b_color_c4))
                        .setContentTextSize(20)
                        .setShowAsDialog(true)
                        .setItemTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t1))
                        .setCenterTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t1))
                        .setOuterTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t3))
                        .setSubmitColor(SkinManager.getInstance().getInteger(R.color.b_color_c4))
                        .setDividerColor(SkinManager.getInstance().getInteger(R.color.b_color_c6))
                        .build();
                pvCustomOptions.setPicker(musicianTypes);
                pvCustomOptions.show();
            }
        });

        prefectureItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null == options) {
                    ((MusicianApplyRequest) logic).loadMusicianEnum();
                    areaPending = true;
                    return;
                }

                PickerView pvCustomOptions = new PickerBuilder(ModifyActivity.this, new OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int options2, int options3, View v) {
                        // The area list was built from getTypeMap, so the same map turns the
                        // chosen name into the logged id.
                        MusicianCenterStats.logModeClick(options.getTypeMap().get(areas.get(options1)));
                        prefectureText.setText(areas.get(options1));
                        goPhoneLogin();
                    }
                })
                        .setTitleText("地区选择")
                        .setTitleBgColor(SkinManager.getInstance().getInteger(R.color.b_color_c8))
                        .setTitleColor(SkinManager.getInstance().getInteger(R.color.b_color_t3))
                        .setCancelColor(SkinManager.getInstance().getInteger(R.color.b_color_c4))
                        .setContentTextSize(20)
                        .setShowAsDialog(true)
                        .setItemTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t1))
                        .setCenterTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t1))
                        .setOuterTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t3))
                        .setSubmitColor(SkinManager.getInstance().getInteger(R.color.b_color_c4))
                        .setDividerColor(SkinManager.getInstance().getInteger(R.color.b_color_c6))
                        .build();
                pvCustomOptions.setPicker(areas);
                pvCustomOptions.show();
            }
        });
        schoolsItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null == options) {
                    ((MusicianApplyRequest) logic).loadMusicianEnum();
                    genrePending = true;
                    return;
                }
                PickerView pvCustomOptions = new PickerBuilder(ModifyActivity.this, new OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int options2, int options3, View v) {
                        // The genre list was built from getExtraMap, so the id for the chosen name
                        // is read from that map.
                        MusicianCenterStats.logKindClick(options.getExtraMap().get(genres.get(options1)));
                        schoolsText.setText(genres.get(options1));
                        goPhoneLogin();
                    }
                })
                        .setTitleText("流派风格选择")
                        .setTitleBgColor(SkinManager.getInstance().getInteger(R.color.b_color_c8))
                        .setTitleColor(SkinManager.getInstance().getInteger(R.color.b_color_t3))
                        .setCancelColor(SkinManager.getInstance().getInteger(R.color.b_color_c4))
                        .setContentTextSize(20)
                        .setShowAsDialog(true)
                        .setItemTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t1))
                        .setCenterTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t1))
                        .setOuterTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t3))
                        .setSubmitColor(SkinManager.getInstance().getInteger(R.color.b_color_c4))
                        .setDividerColor(SkinManager.getInstance().getInteger(R.color.b_color_c6))
                        .build();
                pvCustomOptions.setPicker(genres);
                pvCustomOptions.show();
            }
        });

        introInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                goPhoneLogin();
                if (s != null && s.length() > 0) {
                    // Counts the untrimmed length, for example 57 characters gives "57个字".
                    // goPhoneLogin uses the trimmed length, so the counter can read 40 while the
                    // form still counts as incomplete.
                    introCount.setText(String.format("%s个字", s.length()));
                } else {
                    introCount.setText("");
                }
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs whatever the button's alpha is; submitForm repeats the checks and shows a
                // toast for the first missing field.
                submitForm();
            }
        });
    }

    @Override
    protected void beginAction() {
        ((MusicianApplyRequest) logic).loadMusicianEnum();
        ((MusicianApplyRequest) logic).loadUserInfo(userId);

        // Starts dimmed. goPhoneLogin switches only between exactly 0.5 and 1, so the start value
        // must be one of those.
        saveButton.setAlpha(0.5f);
    }

    @Override
    public void onLogicCallback(LogicResult result, int code) {
        switch (code) {
            case 4:
                // option maps arrived; reopen any picker tapped before they were loaded
                options = (InductedFilterMaps) result.getReturnObject();
                // The lists must exist before the performClick calls below, because the pickers
                // read them.
                buildOptionLists();

                if (typePending) {
                    typeItem.performClick();
                }
                if (areaPending) {
                    prefectureItem.performClick();
                }
                if (genrePending) {
                    schoolsItem.performClick();
                }

                // Flags are cleared after the reopen, so a later load of the maps does not open
                // the pickers again.
                typePending = false;
                areaPending = false;
                genrePending = false;
                break;

            case 33000:
                // Codes 33000 and 33003 only show the message.
                showToast(result.getMessage());
                break;
            case 33003:
                showToast(result.getMessage());
                break;
            case 7:
                showToast(result.getMessage());
                // Cancels the loading dialog. Code 6 does the same and also closes the screen.
                goPasswordLogin();
                break;
            case 6:
                showToast(result.getMessage());
                goPasswordLogin();
                this.finish();
                break;
            case 100001:
                // The instanceof check ignores any other kind of return object.
                if (result.getReturnObject() instanceof User) {
                    bindUserInfo((User) result.getReturnObject());
                }
                break;
            // Asks again for the user record of userId.
            case 230001:
                ((MusicianApplyRequest) logic).loadUserInfo(userId);
                break;
        }
    }

    /**
     * Decides from trimmed values whether the form is complete. The avatar counts as present when
     * photoUrl is non-empty or photoFile is set. An introduction of 39 trimmed characters turns
     * its underline red and keeps the button at 0.5. At 40 characters, with all other fields
     * filled, the button goes to 1.
     */
    private void goPhoneLogin() {
        String nickname = nicknameInput.getText().toString().trim();
        String type = typeText.getText().toString().trim();
        String prefec = prefectureText.getText().toString().trim();
        String schools = schoolsText.getText().toString().trim();
        String introduce = introInput.getText().toString().trim();
        String email = emailInput.getText().toString().trim();

        if ((!TextUtils.isEmpty(photoUrl) || photoFile!=null) &&
                !TextUtils.isEmpty(nickname) &&
                !TextUtils.isEmpty(type) &&
                !TextUtils.isEmpty(prefec) &&
                !TextUtils.isEmpty(schools) &&
                !TextUtils.isEmpty(introduce) && introduce.length() >= 40 &&
                !TextUtils.isEmpty(email)) {
            // Exact float comparison works because the code only ever sets 0.5f and 1f.
            if (saveButton.getAlpha()==0.5f){
                saveButton.setAlpha(1f);
            }
        } else {
            if (saveButton.getAlpha()==1){
                saveButton.setAlpha(0.5f);
            }
        }

        // Each underline turns red2 when its field fails the rule above and b_color_c5 otherwise.
        tintLine(photoLineView, TextUtils.isEmpty(photoUrl) && photoFile==null);
        tintLine(nicknameLineView, TextUtils.isEmpty(nickname));
        tintLine(typeLineView, TextUtils.isEmpty(type));
        tintLine(prefectureLineView, TextUtils.isEmpty(prefec));
        tintLine(schoolsLineView, TextUtils.isEmpty(schools));
        tintLine(introduceLineView, TextUtils.isEmpty(introduce) || introduce.length() < 40);
        tintLine(emailLineView, TextUtils.isEmpty(email));


    }

    private void tintLine(View line, boolean error) {
        if (error) {
            line.setBackgroundColor(SkinManager.getInstance().getInteger(R.color.red2));
        } else {
            line.setBackgroundColor(SkinManager.getInstance().getInteger(R.color.b_color_c5));
        }
    }

    private void bindUserInfo(User user) {
        // Kept so that submitForm can tell which fields differ from the loaded profile.
        musicianInfo = user.getMusicianSttleInfo();

        if (null != musicianInfo) {

            // Takes the loaded avatar url. If photoFile is also set, submitForm sends this url and
            // skips the upload, because it checks photoUrl first.
            photoUrl = musicianInfo.getAvatar();

            photoView.setImageURI(photoUrl);
            nicknameInput.setText(musicianInfo.getName());
            // Shows only the first entry of each list; a null or empty list leaves the text as it
            // was.
            if (null != musicianInfo.getMusicianType() &&
                    !musicianInfo.getMusicianType().isEmpty()) {
                typeText.setText(musicianInfo.getMusicianType().get(0).getName());
            }
            if (null != musicianInfo.getArea() &&
                    !musicianInfo.getArea().isEmpty()) {
                prefectureText.setText(musicianInfo.getArea().get(0).getName());
            }
            if (null != musicianInfo.getGenre() &&
                    !musicianInfo.getGenre().isEmpty()) {
                schoolsText.setText(musicianInfo.getGenre().get(0).getName());
            }

            introInput.setText(musicianInfo.getIntro());
            emailInput.setText(musicianInfo.getEmail());

        }

        // Recomputes the button and underlines once all fields are set, including when
        // musicianInfo is null.
        goPhoneLogin();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The 96 result code is handled before the RESULT_OK check, because the return below would
        // otherwise drop it.
        if (resultCode == 96){
            showToast("裁剪失败：不支持的格式");
        }

        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 99:
                if (data == null) {
                    return;
                }
                // Only the first picked path is used.
                ArrayList<String> pathList = data.getStringArrayListExtra("RESULT_IMG_PATH");
                if (pathList == null || pathList.size() == 0) {
                    return;
                }
                File file = new File(pathList.get(0));
                Uri sourceUri = Uri.fromFile(file);
                // Crops the picked file; the result comes back through the branch that reads
                // UCrop.getOutput.
                ToolUtils.cropImage(this,sourceUri,PHOTO_TEMP_HEAD_PATH,400,400,1,1);


                break;
            case 69:
                Uri cropUri = UCrop.getOutput(data);

                if (cropUri != null){
                    File cropFile = new File(cropUri.getPath());
                    // Accepts the crop only when the output path is an existing regular file;
                    // otherwise it shows a failure toast.
                    if (cropFile.isFile()){
                        photoFile = cropFile;

                        // Clearing photoUrl makes submitForm upload this file rather than resend
                        // the old url.
                        photoUrl=null;

                        photoView.setImageFileUri(photoFile.getAbsolutePath());
                        goPhoneLogin();
                    }else{
                        showToast(R.string.modify_userinfo_get_img_fail);
                    }
                }else{
                    showToast(R.string.modify_userinfo_get_img_fail);
                }
                break;
            case 96:
                showToast(R.string.modify_userinfo_get_img_fail);
                break;
        }
    }

    /**
     * Does nothing before the first submit, since loadingDialog is only created in submitForm.
     */
    private void goPasswordLogin() {
        if (loadingDialog != null) {
            loadingDialog.cancel();
        }
    }

    /**
     * Copies each key set in the map's iteration order. Picker indices refer to these lists, so
     * they are rebuilt each time options is replaced.
     */
    private void buildOptionLists() {
        musicianTypes = new ArrayList<String>(options.getGenreMap().keySet());
        areas = new ArrayList<String>(options.getTypeMap().keySet());
        genres = new ArrayList<String>(options.getExtraMap().keySet());
    }

    private void submitForm() {

        final String nickname = nicknameInput.getText().toString().trim();
        final String musicianType = typeText.getText().toString().trim();
        final String area = prefectureText.getText().toString().trim();
        final String genre = schoolsText.getText().toString().trim();
        final String introduce = introInput.getText().toString().trim();
        final String email = emailInput.getText().toString().trim();

        // Checks run in form order, and the first missing field shows a toast and returns. Passing
        // them ensures photoFile is set whenever photoUrl is empty, which the upload path relies
        // on.
        if (null==photoFile && TextUtils.isEmpty(photoUrl)) {
            showToast("亲，你的头像还没上传呢~");
            return;
        }
        if (TextUtils.isEmpty(nickname)) {
            showToast("亲，你的艺人名还没填呢~");
            return;
        }
        if (TextUtils.isEmpty(musicianType)) {
            showToast("亲，你的音乐人类型还没选呢~");
            return;
        }
        if (TextUtils.isEmpty(area)) {
            showToast("亲，你的地区还没选呢~");
            return;
        }
        if (TextUtils.isEmpty(genre)) {
            showToast("亲，你的流派风格还没选呢~");
            return;
        }
        if (TextUtils.isEmpty(introduce)) {
            showToast("亲，你的个人简介还没填呢~");
            return;
        }
        if (introduce.length() < 40) {
            showToast("亲，个人简介至少要40个字哦~");
            return;
        }
        if (TextUtils.isEmpty(email)) {
            showToast("亲，你的邮箱还没填呢~");
            return;
        }

        // Builds a comma-separated list of the fields that differ from the loaded profile, for the
        // stats call.
        if (null != musicianInfo){
            StringBuilder sb = new StringBuilder();
            // The avatar counts as changed when a new file was cropped, or when the url differs
            // from the loaded one.
            if (null==photoFile){
                if (null!=photoUrl && !photoUrl.equals(musicianInfo.getAvatar())){
                    sb.append("头像,");
                }
            }else{
                sb.append("头像,");
            }


            if (!nickname.equals(musicianInfo.getName())) {
                sb.append("艺人名,");
            }

            // Each picker value is compared with the first entry of the loaded list; a missing or
            // empty list counts as changed.
            if (null == musicianInfo.getMusicianType() ||
                    musicianInfo.getMusicianType().isEmpty() ||
                    !musicianType.equals(musicianInfo.getMusicianType().get(0).getName())) {
                sb.append("类型,");
            }

            if (null == musicianInfo.getArea() ||
                    musicianInfo.getArea().isEmpty() ||
                    !area.equals(musicianInfo.getArea().get(0).getName())) {
                sb.append("地区,");
            }

            if (null == musicianInfo.getGenre() ||
                    musicianInfo.getGenre().isEmpty() ||
                    !genre.equals(musicianInfo.getGenre().get(0).getName())) {
                sb.append("流派,");
            }

            if (!introduce.equals(musicianInfo.getIntro()) ) {
                sb.append("简介,");
            }
            if (!email.equals(musicianInfo.getEmail())){
                sb.append("邮箱,");
            }

            // Drops the trailing comma, for example "艺人名,邮箱," becomes "艺人名,邮箱". When nothing
            // changed the builder is empty and nothing is logged.
            if (sb.length()>1) {
                sb.deleteCharAt(sb.length() - 1);
                MusicianCenterStats.logSvarClick(sb.toString());
            }
        }else {
            // With no loaded profile, every field name is logged.
            MusicianCenterStats.logSvarClick("头像，艺人名，类型，地区，流派，简介，邮箱");
        }

        loadingDialog = new LoadingDialog(this);
        // The dialog cannot be dismissed while the upload runs. Upload success makes it
        // cancelable, and goPhoneLogin's sibling goPasswordLogin cancels it on upload failure or
        // on result codes 6 and 7.
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();

        // An existing url skips the upload and sends the profile at once.
        if (!TextUtils.isEmpty(photoUrl)){
            sendProfile(photoUrl,nickname,musicianType,area,genre,introduce,email);
            return;
        }
        UploadImageUtils.getInstance().uploadFileAsync(photoFile,
                new UploadImageUtils.UploadPhotoCallback() {

                    @Override
                    public void success(String url) {
                        // Logs the upload outcome with "1" and the failure message, which is empty
                        // on success.
                        MusicianCenterStats.logStateEhcClick("1", "");
                        // Keeping the uploaded url means a retry after a failed send skips the
                        // upload.
                        photoUrl = url;
                        loadingDialog.setCancelable(true);
                        loadingDialog.setCanceledOnTouchOutside(true);
                        sendProfile(url,nickname,musicianType,area,genre,introduce,email);
                    }

                    @Override
                    public void fail(String msg) {
                        MusicianCenterStats.logStateEhcClick("1", msg);
                        showToast(msg);
                        goPasswordLogin();
                    }
                });
    }

    /**
     * Converts the selected display names to ids through the option maps, so the names must be
     * keys of those maps. When the maps are not loaded yet, it refuses the submit, cancels the
     * loading dialog and requests them again.
     */
    private void sendProfile(String photoUrl,String nickname,String musicianType,
                             String area,String genre,String introduce,String email){
        // The ids below come from options, so sending cannot go on until the maps are loaded.
        if (null == options) {
            showToast("选项加载中，请稍后再试~");
            goPasswordLogin();
            ((MusicianApplyRequest) logic).loadMusicianEnum();
            return;
        }
        ((MusicianApplyRequest) logic).updateMusicianInfo(nickname,
                photoUrl,
                options.getGenreMap().get(musicianType),
                options.getTypeMap().get(area),
                options.getExtraMap().get(genre),
                introduce,
                email);
    }

}
