/*
 * Runs a musician application form: avatar, stage name, an identity row shown only for one
 * identity value, type, area, genre, introduction, phone, verification code and email. Option
 * lists come from MusicianApplyRequest.loadMusicianEnum and arrive as an InductedFilterMaps in
 * onLogicCallback, which also handles the results of the code request and of submission, keyed by
 * actionId. Every edit and picker selection calls updateSubmitState, which enables or disables the
 * two submit buttons together. submitInfo validates the fields, uploads the avatar file once and
 * caches its URL, then sends either checkFieldsAndApply or applyMusician depending on the selected
 * identity. A soft-keyboard resize listener swaps between a normal submit bar and a keyboard
 * submit bar that forwards its clicks to the normal one.
 */
package com.dalvotix.client.inducted;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.widget.ContainsEmojiEditText;
import com.dalvotix.client.R;
import com.dalvotix.client.inducted.apply.MusicianApplyRequest;
import com.dalvotix.client.inducted.entity.ClaimWorksEntity;
import com.dalvotix.client.inducted.entity.InductedFilterMaps;
import com.dalvotix.client.inducted.events.ClaimParam;
import com.dalvotix.client.inducted.stats.InductedEventTracker;
import com.dalvotix.client.inducted.stats.ResendCountdownTimer;
import com.dalvotix.client.inducted.widget.CheckSoftInputLayout;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.util.UploadImageUtils;
import com.dalvotix.client.videorecord.dialog.LoadingDialog;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.dalvotix.client.widget.ConfirmDialog;
import com.yalantis.ucrop.UCrop;
import com.ypy.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;

/**
 * 音乐人新申请界面
 */
public class BasicInfoFragment extends SingBaseSupportFragment {

    private RelativeLayout photoItem;//头像父item
    private FrescoDraweeView photoView;//头像
    private EditText nicknameEdit;//艺人名
    private TextView nicknameHint;
    private TextView codeHint;
    private TextView phoneHint;
    private TextView emailHint;
    private RelativeLayout typeItem;//类型父item
    private TextView typeText;//类型内容
    private RelativeLayout areaItem;//地区父item
    private TextView areaText;//地区内容
    private RelativeLayout genreItem;//流派风格父item
    private TextView genreText;//流派风格内容
    private EditText introduceEdit;//个人简介输入框
    private TextView introduceCountText;//当前输入框输入文字总数
    private EditText phoneEdit;//手机号
    private TextView sendCodeButton;//获取验证码
    private EditText codeEdit;//验证码
    private EditText emailEdit;//邮箱
    private TextView nextButton;//下一步
    /**
     * Bar whose click runs submitInfo; visible while the soft keyboard is hidden.
     */
    private View nextLayout;
    /**
     * Submit bar shown instead of nextLayout while the soft keyboard is up; its click is forwarded
     * to nextLayout.
     */
    private View keyboardNextLayout;
    private View identityLine;
    private RelativeLayout identityItem;
    private TextView identityText;
    private CheckSoftInputLayout rootLayout;//整体布局
    /*音乐人类型*/
    private ArrayList<String> typeOptions;
    /*地区*/
    private ArrayList<String> areaOptions;
    /*流派风格*/
    private ArrayList<String> genreOptions;
    /*身份*/
    private ArrayList<String> identityOptions;
    /*输入字数限制*/
    private int introduceMaxLength = 100000;
    /*重新发送倒计时*/
    private ResendCountdownTimer countdownTimer;
    /*选项配置*/
    private InductedFilterMaps filterMaps;
    /*配置加载完成后需要弹出的选择框*/
    private boolean pendingTypePicker, pendingAreaPicker, pendingGenrePicker, pendingIdentityPicker;
    /*头像photoFile*/
    private File photoFile;
    /*用户头像名称*/
    public String cropFileName = "musician_basic_user_icon.png";
    /*上传图片url*/
    private String photoUrl;
    /**
     * Created anew on each submission and cancelled by onDrawn; while it is showing, further taps
     * on nextLayout are ignored.
     */
    private LoadingDialog loadingDialog;
    /**
     * Identity passed in through arguments; when it is 2003 the identity picker row is shown and
     * the picked value replaces it in getSelectedIdentity.
     */
    private int identity;//申请的音乐人身份
    /**
     * Built in submitInfo just before the request is sent, and posted inside a ClaimParam when the
     * callback arrives with action 6 or 8.
     */
    private ClaimWorksEntity claimWorksEntity;
    /**
     * When non-empty, showRestrictDialog locks every input and shows the one-button dialog.
     */
    private String argumentTag;
    private TextView keyboardNextButton;

    /**
     * Stores identity and tag under "key_identity" and "key_tag", the same keys handleArguments
     * reads back.
     */
    public static BasicInfoFragment newInstance(int identity,String tag) {
        Bundle args = new Bundle();
        BasicInfoFragment fragment = new BasicInfoFragment();
        args.putInt("key_identity",identity);
        args.putString("key_tag",tag);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only identity is written here, under the same key that handleArguments reads.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("key_identity",identity);
    }

    /**
     * The returned presenter is stored by the base class as logic and cast back to
     * MusicianApplyRequest wherever a request is issued.
     */
    @Override
    protected BaseLogic createLogic() {
        return createPresenter();
    }

    /**
     * Built with the inherited tag field and this fragment.
     */
    protected MusicianApplyRequest createPresenter() {
        return new MusicianApplyRequest(tag,this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_basic_info;
    }

    /**
     * Bundle.getInt yields 0 when the key is missing, which hides the identity row; a missing tag
     * yields null, which showRestrictDialog treats as "no restriction".
     */
    @Override
    protected void handleArguments(Bundle arguments) {
        this.identity = arguments.getInt("key_identity");
        this.argumentTag = arguments.getString("key_tag");
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return false;
    }

    /**
     * Every view cached here is dereferenced later by listeners and helpers without null checks.
     */
    @Override
    protected void initViews(View view) {
        photoItem = (RelativeLayout)view.findViewById(R.id.item_photo);
        photoView = (FrescoDraweeView)view.findViewById(R.id.photo_head);
        nicknameEdit = (EditText)view.findViewById(R.id.et_nickname);
        nicknameHint = (TextView)view.findViewById(R.id.nicknameHintTv);
        codeHint = (TextView)view.findViewById(R.id.vrcodeHintTv);
        phoneHint = (TextView)view.findViewById(R.id.phoneHintTv);
        emailHint = (TextView)view.findViewById(R.id.emailHintTv);
        typeItem = (RelativeLayout)view.findViewById(R.id.item_type);
        typeText = (TextView)view.findViewById(R.id.tv_type);
        areaItem = (RelativeLayout)view.findViewById(R.id.item_prefecture);
        areaText = (TextView)view.findViewById(R.id.tv_prefecture);
        genreItem = (RelativeLayout)view.findViewById(R.id.item_schools);
        genreText = (TextView)view.findViewById(R.id.tv_schools);
        introduceEdit = (EditText)view.findViewById(R.id.et_introduce);
        introduceCountText = (TextView)view.findViewById(R.id.tv_introduce_count);
        phoneEdit = (EditText)view.findViewById(R.id.et_phone);
        sendCodeButton = (TextView)view.findViewById(R.id.tv_get_vrcode);
        codeEdit = (EditText)view.findViewById(R.id.et_vrcode);
        emailEdit = (EditText)view.findViewById(R.id.et_email);
        nextButton = (TextView)view.findViewById(R.id.next);
        nextLayout = view.findViewById(R.id.nextLayout);
        identityLine = view.findViewById(R.id.itemIdentityLine);
        identityItem = (RelativeLayout)view.findViewById(R.id.itemIdentity);
        identityText = (TextView)view.findViewById(R.id.tv_identity);
        rootLayout = (CheckSoftInputLayout) view.findViewById(R.id.rootLayout);
        keyboardNextLayout = view.findViewById(R.id.nextLayout1);
        keyboardNextButton = (TextView)view.findViewById(R.id.next1);
    }

    @Override
    protected void initState2() {

    }

    /**
     * Sets up the identity row and the button labels, the introduction filters and the countdown;
     * the listeners themselves are attached in initAdapter.
     */
    @Override
    protected void initListeners() {
        // The visibility chosen here also drives validation, because submitInfo, updateSubmitState
        // and getSelectedIdentity all check identityItem's visibility.
        if (identity == 2003) {
            identityLine.setVisibility(View.VISIBLE);
            identityItem.setVisibility(View.VISIBLE);
            nextButton.setText("提交资料");
            keyboardNextButton.setText("提交资料");
        } else {
            identityLine.setVisibility(View.GONE);
            identityItem.setVisibility(View.GONE);
            nextButton.setText("提交审核");
            keyboardNextButton.setText("提交审核");
        }
        // Caps the introduction at introduceMaxLength characters and filters emoji input through
        // ContainsEmojiEditText.EmojiExcludeFilter.
        introduceEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(introduceMaxLength), new ContainsEmojiEditText.EmojiExcludeFilter()});
        // Countdown of 60000 ms ticking every 1000 ms on the code button; it is started only from
        // the action-2 callback.
        countdownTimer = new ResendCountdownTimer(sendCodeButton, 60000L, 1000L);
    }

    /**
     * Attaches every click, text and resize listener; each text change and each picker selection
     * ends in updateSubmitState.
     */
    @Override
    protected void initAdapter() {
        // Debounced by 1200 ms so a double tap does not open the picker twice; the 99 passed here
        // matches case 99 in onActivityResult.
        photoItem.setOnClickListener(new DebouncedClickListener(1200) {
            @Override
            public void onDebouncedClick(View v) {
                // Hides the keyboard first so it does not stay up over the image chooser.
                hideKeyboard(getActivity());
                ActivityUtils.toImageGridChoiceActivity(BasicInfoFragment.this, false, 1, 99, null);
            }
        });
        // The hint label lies over its edit text while that text is empty; tapping the hint moves
        // focus into the edit text.
        nicknameHint.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                v.clearFocus();
                nicknameEdit.requestFocus();
                nicknameEdit.setFocusable(true);
                nicknameEdit.setFocusableInTouchMode(true);
            }
        });
        codeHint.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                v.clearFocus();
                codeEdit.requestFocus();
                codeEdit.setFocusable(true);
                codeEdit.setFocusableInTouchMode(true);
            }
        });
        emailHint.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                v.clearFocus();
                emailEdit.requestFocus();
                emailEdit.setFocusable(true);
                emailEdit.setFocusableInTouchMode(true);
            }
        });
        phoneHint.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                v.clearFocus();
                phoneEdit.requestFocus();
                phoneEdit.setFocusable(true);
                phoneEdit.setFocusableInTouchMode(true);
            }
        });
        // Each of the four single-line fields shows its hint only while empty and re-checks the
        // submit state after every change.
        emailEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // TextUtils.isEmpty is true for both null and zero-length text, so the hint shows
                // again after the field is cleared.
                if (TextUtils.isEmpty(s))
                    emailHint.setVisibility(View.VISIBLE);
                else
                    emailHint.setVisibility(View.GONE);

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitState();
            }
        });
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s))
                    codeHint.setVisibility(View.VISIBLE);
                else
                    codeHint.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitState();

            }
        });
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s))
                    phoneHint.setVisibility(View.VISIBLE);
                else
                    phoneHint.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitState();

            }
        });
        nicknameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s))
                    nicknameHint.setVisibility(View.VISIBLE);
                else
                    nicknameHint.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitState();
            }
        });
        /**
         * 音乐人类型
         */
        typeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(filterMaps == null) {
                    loadData();
                    pendingTypePicker = true;
                    return;
                }
                // Does nothing when the map behind typeOptions is missing or empty, so no empty
                // picker is shown.
                if(filterMaps.getGenreMap() == null || filterMaps.getGenreMap().isEmpty()) {
                    return;
                }
                hideKeyboard(getActivity());
                OptionsPickerView picker = new OptionsPickerBuilder(getActivity(), new OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int options2, int optionsee, View v) {
                        // typeOptions holds the keys of getGenreMap, so the chosen label maps back
                        // through getGenreMap to the value that is tracked here and submitted
                        // later.
                        typeText.setText(typeOptions.get(options1));
                        InductedEventTracker.onEventBasicInfoType(filterMaps.getGenreMap().get(typeOptions.get(options1)));
                        updateSubmitState();
                    }
                }).a("类型选择")
                        .a(SkinManager.getInstance().getInteger(R.color.b_color_c8))
                        .b(SkinManager.getInstance().getInteger(R.color.b_color_t3))
                        .d(SkinManager.getInstance().getInteger(R.color.b_color_c4))
                        .f(20)
                        .a(true)
                        .e(SkinManager.getInstance().getInteger(R.color.b_color_t1))
                        .h(SkinManager.getInstance().getInteger(R.color.b_color_t1))
                        .i(SkinManager.getInstance().getInteger(R.color.b_color_t3))
                        .c(SkinManager.getInstance().getInteger(R.color.b_color_c4))
                        .g(SkinManager.getInstance().getInteger(R.color.b_color_c6))
                        .build();
                picker.setPicker(typeOptions);
                picker.show();
            }
        });
        /**
         * 音乐人地区
         */
        areaItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(filterMaps == null) {
                    loadData();
                    pendingAreaPicker = true;
                    return;
                }
                hideKeyboard(getActivity());
                OptionsPickerView picker = new OptionsPickerBuilder(getActivity(), new OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int options2, int optionsee, View v) {
                        // areaOptions holds the keys of getTypeMap, so the label is looked up in
                        // getTypeMap to get its value.
                        areaText.setText(areaOptions.get(options1));
                        InductedEventTracker.onEventBasicInfoArea(filterMaps.getTypeMap().get(areaOptions.get(options1)));
                        updateSubmitState();
                    }
                }).a("地区选择")
                        .a(SkinManager.getInstance().getInteger(R.color.b_color_c8))
                        .b(SkinManager.getInstance().getInteger(R.color.b_color_t3))
                        .d(SkinManager.getInstance().getInteger(R.color.b_color_c4))
                        .f(20)
                        .a(true)
                        .e(SkinManager.getInstance().getInteger(R.color.b_color_t1))
                        .h(SkinManager.getInstance().getInteger(R.color.b_color_t1))
                        .i(SkinManager.getInstance().getInteger(R.color.b_color_t3))
                        .c(SkinManager.getInstance().getInteger(R.color.b_color_c4))
                        .g(SkinManager.getInstance().getInteger(R.color.b_color_c6))
                        .build();
                picker.setPicker(areaOptions);
                picker.show();
            }
        });
        /**
         * 流派风格
         */
        genreItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same deferred-load path as the type row, using pendingGenrePicker.
                if(filterMaps == null) {
                    loadData();
                    pendingGenrePicker = true;
                    return;
                }
                hideKeyboard(getActivity());
                // Builds and shows the picker in a posted Runnable, one message after hiding the
                // keyboard, rather than inside the click itself.
                v.post(new Runnable() {
                    @Override
                    public void run() {
                        OptionsPickerView picker = new OptionsPickerBuilder(getActivity(), new OnOptionsSelectListener() {
                            @Override
                            public void onOptionsSelect(int options1, int options2, int optionsee, View v) {
                                // genreOptions holds the keys of getExtraMap, which also supplies
                                // the submitted value.
                                genreText.setText(genreOptions.get(options1));
                                updateSubmitState();
                                InductedEventTracker.onEventBasicInfoGenre(filterMaps.getExtraMap().get(genreOptions.get(options1)));
                            }
                        }).a("流派风格选择")
                                .a(SkinManager.getInstance().getInteger(R.color.b_color_c8))
                                .b(SkinManager.getInstance().getInteger(R.color.b_color_t3))
                                .d(SkinManager.getInstance().getInteger(R.color.b_color_c4))
                                .f(20)
                                .a(true)
                                .e(SkinManager.getInstance().getInteger(R.color.b_color_t1))
                                .h(SkinManager.getInstance().getInteger(R.color.b_color_t1))
                                .i(SkinManager.getInstance().getInteger(R.color.b_color_t3))
                                .c(SkinManager.getInstance().getInteger(R.color.b_color_c4))
                                .g(SkinManager.getInstance().getInteger(R.color.b_color_c6))
                                .build();
                        picker.setPicker(genreOptions);
                        picker.show();
                    }
                });
            }
        });
        /**
         * 身份
         */
        identityItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same deferred-load path, using pendingIdentityPicker.
                if (filterMaps == null) {
                    loadData();
                    pendingIdentityPicker = true;
                    return;
                }
                hideKeyboard(getActivity());
                OptionsPickerView picker = new OptionsPickerBuilder(getActivity(), new OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int options2, int optionsee, View v) {
                        identityText.setText(identityOptions.get(options1));
                        updateSubmitState();
                        // Identity labels map to numeric strings through getAreaMap; only the
                        // values 2004 and 2005 produce a tracking event, and 2003 is selectable
                        // but not tracked.
                        String identityStr = filterMaps.getAreaMap().get(identityOptions.get(options1));
                        if (identityStr.equals(String.valueOf(2004))
                                || identityStr.equals(String.valueOf(2005))) {
                            InductedEventTracker.onEventIdentityPageList(identityStr);
                        }
                    }
                }).a("词曲身份选择")
                        .a(SkinManager.getInstance().getInteger(R.color.b_color_c8))
                        .b(SkinManager.getInstance().getInteger(R.color.b_color_t3))
                        .d(SkinManager.getInstance().getInteger(R.color.b_color_c4))
                        .f(20)
                        .a(true)
                        .e(SkinManager.getInstance().getInteger(R.color.b_color_t1))
                        .h(SkinManager.getInstance().getInteger(R.color.b_color_t1))
                        .i(SkinManager.getInstance().getInteger(R.color.b_color_t3))
                        .c(SkinManager.getInstance().getInteger(R.color.b_color_c4))
                        .g(SkinManager.getInstance().getInteger(R.color.b_color_c6))
                        .build();
                picker.setPicker(identityOptions);
                picker.show();

            }
        });

        /**
         * 个人简介输入监听
         */
        introduceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Shows the live character count, for example 45 characters gives "45个字"; an empty
            // field clears the counter label.
            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && s.length() > 0) {
                    introduceCountText.setText(String.format("%s个字", s.length()));
                } else
                    introduceCountText.setText("");
                updateSubmitState();
            }
        });
        /**
         * 验证码
         */
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Chooses which click event to record from the button's current label, so a repeat
                // request is tracked separately from the first one.
                if (sendCodeButton.getText().toString().equals("重新发送")) {
                    InductedEventTracker.trackClick4108();
                } else {
                    InductedEventTracker.trackClick4107();
                }
                String phone = phoneEdit.getText().toString().trim();
                // Only checks that the phone is non-empty; the format is left to the request.
                if (TextUtils.isEmpty(phone)) {
                    showToast("亲，请输入手机号哦~");
                    return;
                }
                // Disabled until the callback arrives: action 2 starts the countdown and action 3
                // re-enables the button and shows the server message.
                sendCodeButton.setEnabled(false);
                ((MusicianApplyRequest)logic).handleSongList(phone);

            }
        });
        /**
         * 下一步
         */
        nextLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Runs submitInfo in a posted Runnable and skips it while the loading dialog is
                // still showing, so repeated taps during an upload or request do not start a
                // second submission.
                v.post(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            return;
                        }
                        submitInfo();
                    }
                });

            }
        });
        keyboardNextLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Forwards to nextLayout so both bars share one submission path and one
                // duplicate-tap guard.
                nextLayout.performClick();
            }
        });
        /**
         *  监听软键盘弹出与收起
         */
        rootLayout.setOnResizeListener(new CheckSoftInputLayout.OnResizeListener() {
            // oldHeight is 0 on the first layout, so there is nothing to compare yet; a width
            // change is a rotation, not the keyboard, so it is ignored.
            @Override
            public void onResize(int width, int height, int oldWidth, int oldHeight) {

                if (oldHeight == 0) return;
                if (width != oldWidth) return;

                // 高度变小了，软键盘弹出了
                if (height < oldHeight) {
                    KGLog.d("输入法弹出....");
                    toggleKeyboardLayout(true);

                } else if (height > oldHeight) {
                    KGLog.d("输入法关闭....");
                    toggleKeyboardLayout(false);
                }
                final int distance = height - oldHeight;
                KGLog.d("distance :" + distance);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Besides the first load, this runs again from any picker row tapped before the options have
     * arrived, so focus, submit state, the restriction dialog and the bar layout are all
     * re-applied each time.
     */
    @Override
    protected void loadData() {
        // 初始化基本信息
        ((MusicianApplyRequest)logic).loadMusicianEnum();
        // Gives focus to the submit bar so that no edit text holds it after loading.
        nextLayout.requestFocus();
        nextLayout.setFocusable(true);
        nextLayout.setFocusableInTouchMode(true);
        updateSubmitState();// 更新提交
        // argumentTag comes from arguments; a non-empty value locks the form here.
        showRestrictDialog(argumentTag);
        toggleKeyboardLayout(false);
    }

    /**
     * Each actionId is a result from MusicianApplyRequest: 2 and 3 belong to the code request, 4
     * to the option maps, and 6 to 9 to submission; every submission branch closes the loading
     * dialog.
     */
    @Override
    public void onLogicCallback(LogicResult res, int actionId) {
        switch (actionId) {
            case 2://发送验证码
                // The button stays disabled while the countdown runs.
                countdownTimer.startCountdown();
                sendCodeButton.setEnabled(false);
                break;
            case 3://发送验证码失败
                sendCodeButton.setEnabled(true);
                showToast(res.getMessage());
                break;
            case 4://获取配置成功
                filterMaps = (InductedFilterMaps)res.getReturnObject();
                // Options must be bound before any pending picker is reopened, because the click
                // handlers read the option lists directly.
                bindOptionLists();
                // performClick re-enters the row handlers; filterMaps is now set, so they open the
                // picker instead of loading again.
                if (pendingTypePicker) {//加载完配置就立马弹
                    typeItem.performClick();
                }
                if (pendingAreaPicker) {
                    areaItem.performClick();
                }
                if (pendingGenrePicker) {
                    genreItem.performClick();
                }
                if (pendingIdentityPicker) {
                    identityItem.performClick();
                }
                // Flags are cleared after reopening so a later load does not pop pickers unasked.
                pendingTypePicker = false;
                pendingAreaPicker = false;
                pendingGenrePicker = false;
                pendingIdentityPicker = false;
                break;
            case 6:
                int arge1 = res.getArg1();
                // Posts a ClaimParam with 3 and the entity built in submitInfo; action 8 does the
                // same with the dialog closed first.
                EventBus.getDefault().post(new ClaimParam(3,claimWorksEntity));
                onDrawn();
                break;
            case 7:
                showToast(res.getMessage());
                onDrawn();
                break;
            case 8:
                onDrawn();
                EventBus.getDefault().post(new ClaimParam(3,claimWorksEntity));
                break;
            case 9:
                showToast(res.getMessage());
                onDrawn();
                break;
        }
    }

    /**
     * Stops the view from taking focus by touch or by keyboard navigation.
     */
    private void disableFocus(EditText v) {
        v.setFocusable(false);
        v.setFocusableInTouchMode(false);
    }


    /**
     * The avatar flow passes through here twice: request 99 returns the chosen image path, which
     * is sent to cropping, and the crop result sets photoFile.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Checked before and apart from RESULT_OK, so a failed crop shows its toast whatever the
        // request code was.
        if (resultCode == UCrop.RESULT_ERROR) {
            showToast("裁剪失败：不支持的格式");
        }
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case UCrop.REQUEST_CROP:
                    Uri resultUri = UCrop.getOutput(data);
                    if (resultUri != null) {
                        File file = new File(resultUri.getPath());
                        if (file.isFile()) {
                            // A new file clears the cached photoUrl, so the next submission
                            // uploads this image instead of reusing the previous upload.
                            photoFile = file;
                            photoUrl = null;
                            photoView.setImageFileUri(file.getAbsolutePath());
                            updateSubmitState();
                        } else {
                            showToastRes(R.string.modify_userinfo_get_img_fail);
                        }
                    } else {
                        showToastRes(R.string.modify_userinfo_get_img_fail);
                    }
                    break;
                case 96:
                    showToastRes(R.string.modify_userinfo_get_img_fail);
                    break;
                case 99:   //头像
                    if (data == null) {
                        return;
                    }
                    // Only the first returned path is used; a null or empty list leaves the
                    // current avatar unchanged.
                    ArrayList<String> backlist = data.getStringArrayListExtra("RESULT_IMG_PATH");
                    if (backlist == null || backlist.size() == 0) {
                        return;
                    }
                    Uri uri = Uri.fromFile(new File(backlist.get(0)));
                    // The UCrop.REQUEST_CROP case above then reads the cropped output from
                    // UCrop.getOutput.
                    ToolUtils.cropImage(this, uri, cropFileName, 400, 400, 1, 1);
                    break;
            }
        }
    }

    /**
     * 切换布局
     *
     * @param show 软件盘是否显示
     */
    private void toggleKeyboardLayout(final boolean show) {
        if (show) {
            nextLayout.setVisibility(View.GONE);
            keyboardNextLayout.setVisibility(View.VISIBLE);
        }
        nextLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!show) {//软键盘隐藏
                    nextLayout.setVisibility(View.VISIBLE);
                    keyboardNextLayout.setVisibility(View.GONE);
                    nextLayout.postInvalidate();
                    keyboardNextLayout.postInvalidate();
                    nextLayout.requestLayout();
                    keyboardNextLayout.requestLayout();
                } else {
                    nextLayout.setVisibility(View.GONE);
                    keyboardNextLayout.setVisibility(View.VISIBLE);
                    nextLayout.postInvalidate();
                    keyboardNextLayout.postInvalidate();
                    nextLayout.requestLayout();
                    keyboardNextLayout.requestLayout();
                }
                // Re-applies the button state once the visible bar has been settled.
                updateSubmitState();
            }
        }, 100);
    }

    /**
     * 关闭加载框
     */
    private void onDrawn() {
        if (loadingDialog != null) {
            loadingDialog.cancel();
        }
    }

    /**
     * 绑定筛选项
     */
    private void bindOptionLists() {
        typeOptions = new ArrayList<>(filterMaps.getGenreMap().keySet());
        areaOptions = new ArrayList<>(filterMaps.getTypeMap().keySet());
        genreOptions = new ArrayList<>(filterMaps.getExtraMap().keySet());
        identityOptions = new ArrayList<>();
        // Keeps only identity labels whose mapped value is 2003, 2004 or 2005; other entries of
        // getAreaMap never appear in the picker.
        for (String key : filterMaps.getAreaMap().keySet()) {
            String value = filterMaps.getAreaMap().get(key);
            if (value.equals(String.valueOf(2004)) || value.equals(String.valueOf(2005))
                    || value.equals(String.valueOf(2003))) {
                identityOptions.add(key);
            }
        }
    }

    /**
     * 检测信息填写是否符合要求，并提交信息
     */
    private void submitInfo() {
        InductedEventTracker.trackClick4109();
        final String nickname = nicknameEdit.getText().toString().trim();
        final String type = typeText.getText().toString().trim();
        final String area = areaText.getText().toString().trim();
        final String genre = genreText.getText().toString().trim();
        final String introduce = introduceEdit.getText().toString().trim();
        final String phone = phoneEdit.getText().toString().trim();
        final String vrcode = codeEdit.getText().toString().trim();
        final String email = emailEdit.getText().toString().trim();
        final String identityName = identityText.getText().toString().trim();

        // photoFile is set only after a successful crop, so an uncropped pick does not count as an
        // avatar.
        if (photoFile == null) {
            showToast("亲，你的头像还没上传呢~");
            return;
        }
        if (TextUtils.isEmpty(nickname)) {
            showToast("亲，你的艺人名还没填呢~");
            return;
        }
        if (identityItem.getVisibility()==View.VISIBLE && TextUtils.isEmpty(identityName)) {
            showToast("亲，你的音乐人身份还没选呢~");
            return;
        }
        if (TextUtils.isEmpty(type)) {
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
        // The length is taken after trim, so 40 characters padded with spaces at either end still
        // pass, while 39 characters of text do not.
        if (introduce.length() < 40) {
            showToast("亲，个人简介至少要40个字哦~");
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            showToast("亲，你的手机号还没填呢~");
            return;
        }
        if (TextUtils.isEmpty(vrcode)) {
            showToast("亲，你的验证码还没填呢~");
            return;
        }
        if (TextUtils.isEmpty(email)) {
            showToast("亲，你的邮箱还没填呢~");
            return;
        }
        if (TextUtils.isEmpty(email)) {
            showToast("亲，你的邮箱还没填呢~");
            return;
        }
        if (!ToolUtils.isEmail(email)) {
            showToast("亲，邮箱格式不正确哦~");
            return;
        }
        // Turns each displayed label back into its value through filterMaps, using the same maps
        // the pickers were built from.
        claimWorksEntity = new ClaimWorksEntity(nickname, photoFile.getAbsolutePath(),
                filterMaps.getGenreMap().get(type),
                filterMaps.getTypeMap().get(area),
                filterMaps.getExtraMap().get(genre),
                introduce, phone, vrcode, email, getSelectedIdentity());
        
        // 显示加载框
        loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();

        // Identities 2003, 2004 and 2005 go through checkFieldsAndApply with "1"; any other value
        // goes through applyMusician.
        int identityType = getSelectedIdentity();
        if(identityType == 2004 || identityType == 2003 || identityType == 2005) {
            // A URL cached from an earlier attempt skips the upload, so resubmitting after a
            // server error does not upload the same avatar again.
            if (!TextUtils.isEmpty(photoUrl)) {
                claimWorksEntity.setPhotoUrl(photoUrl);
                ((MusicianApplyRequest)logic).checkFieldsAndApply(nickname, introduce, phone, vrcode, "1");
            } else {
                // The upload runs asynchronously; on success the URL is cached and the request
                // sent, and on failure the message is shown and the dialog closed so the user can
                // retry.
                UploadImageUtils.getInstance().uploadFileAsync(photoFile, new UploadImageUtils.UploadPhotoCallback() {
                    @Override
                    public void success(String imgUrl) {
                        photoUrl = imgUrl;
                        claimWorksEntity.setPhotoUrl(photoUrl);
                        ((MusicianApplyRequest)logic).checkFieldsAndApply(nickname, introduce, phone, vrcode, "1");
                        InductedEventTracker.trackClick4103(1,"");
                    }

                    @Override
                    public void fail(String message) {
                        InductedEventTracker.trackClick4103(1,message);
                        showToast(message);
                        onDrawn();
                    }
                });
            }
        } else {
            if (!TextUtils.isEmpty(photoUrl)) {
                // 申请音乐人
                submitWithPhotoUrl(photoUrl);
            } else {
                UploadImageUtils.getInstance().uploadFileAsync(photoFile, new UploadImageUtils.UploadPhotoCallback() {
                    @Override
                    public void success(String imgUrl) {
                        photoUrl = imgUrl;
                        submitWithPhotoUrl(photoUrl);
                        InductedEventTracker.trackClick4103(1,"");
                    }

                    @Override
                    public void fail(String message) {
                        InductedEventTracker.trackClick4103(1,message);
                        showToast(message);
                        onDrawn();
                    }
                });
            }
        }
    }

    /**
     * Sends the fields stored in claimWorksEntity, the identity converted to a string, and the
     * given image URL instead of the entity's photo path, followed by null, -1 and null.
     */
    private void submitWithPhotoUrl(String imgUrl) {
        // 申请音乐人
        ((MusicianApplyRequest)logic).applyMusician(claimWorksEntity.name, imgUrl,
                String.valueOf(claimWorksEntity.identity), claimWorksEntity.type, claimWorksEntity.area,
                claimWorksEntity.genre, claimWorksEntity.introduce,
                claimWorksEntity.phone, claimWorksEntity.verifyCode, claimWorksEntity.email, null, -1, null);
    }

    /**
     *  获取当前选择身份
     * @return
     */
    private int getSelectedIdentity() {
        int identityType = 0;
        String identityStr = identityText.getText().toString().trim();
        if (identityItem.getVisibility() == View.VISIBLE) {
            identityType = Integer.parseInt(filterMaps.getAreaMap().get(identityStr));
        } else {
            identityType = identity;
        }
        return identityType;
    }

    /**
     * 更新提交
     */
    private void updateSubmitState() {// 更新提交按钮的状态
        String nickname = nicknameEdit.getText().toString().trim();
        String type = typeText.getText().toString().trim();
        String area = areaText.getText().toString().trim();
        String genre = genreText.getText().toString().trim();
        String introduce = introduceEdit.getText().toString().trim();
        String phone = phoneEdit.getText().toString().trim();
        String vrcode = codeEdit.getText().toString().trim();
        String email = emailEdit.getText().toString().trim();
        String identityName = identityText.getText().toString().trim();

        // The introduction must be at least 40 characters after trim; the email is only checked
        // for presence here, and its format is checked at submit time.
        if (photoFile == null
                || TextUtils.isEmpty(nickname)
                || (identityItem.getVisibility()== View.VISIBLE && TextUtils.isEmpty(identityName))
                || TextUtils.isEmpty(type)
                || TextUtils.isEmpty(area)
                || TextUtils.isEmpty(genre)
                || TextUtils.isEmpty(introduce) || introduce.length() < 40
                || TextUtils.isEmpty(phone)
                || TextUtils.isEmpty(vrcode)
                || TextUtils.isEmpty(email)) {
            if (nextButton.isEnabled()) {
                nextButton.setEnabled(false);
                nextButton.setBackgroundResource(R.drawable.b_shape_normal_cicle_disable);
            }
            if(keyboardNextButton.isEnabled()) {
                keyboardNextButton.setEnabled(false);
                keyboardNextButton.setBackgroundResource(R.drawable.b_shape_normal_cicle_disable);
            }
        } else {
            if (!nextButton.isEnabled()) {
                nextButton.setEnabled(true);
                nextButton.setBackgroundResource(R.drawable.b_shape_normal_cicle);
            }
            if(!keyboardNextButton.isEnabled()) {
                keyboardNextButton.setEnabled(true);
                keyboardNextButton.setBackgroundResource(R.drawable.b_shape_normal_cicle);
            }
        }
    }

    /**
     * tag不为空时禁用所有输入并弹出无法入驻的提示
     */
    public void showRestrictDialog(final String tag) {
        if (!isAdded()) {
            return;
        }
        if (nextLayout == null) {
            return;
        }
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        disableAllInputs();
        final ConfirmDialog dialog = new ConfirmDialog(getActivity());
        dialog.setMessage("亲爱的用户，很遗憾，由于您未满18周岁，无法入驻Tunely音乐人。感谢您对Tunely音乐人的大力支持，Tunely今后将继续努力，为您提供更好的服务。", false);
        dialog.setSingleButton(true);
        dialog.show();
    }

    /**
     * Edit texts lose both focusability and the enabled state, while the picker rows, hint labels,
     * code button and submit bar are disabled so their listeners no longer fire.
     */
    private void disableAllInputs() {
        disableFocus(nicknameEdit);
        disableFocus(introduceEdit);
        disableFocus(phoneEdit);
        disableFocus(codeEdit);
        disableFocus(emailEdit);
        photoItem.setEnabled(false);
        typeItem.setEnabled(false);
        areaItem.setEnabled(false);
        genreItem.setEnabled(false);
        identityItem.setEnabled(false);
        nicknameEdit.setEnabled(false);
        introduceEdit.setEnabled(false);
        phoneEdit.setEnabled(false);
        codeEdit.setEnabled(false);
        emailEdit.setEnabled(false);
        nicknameHint.setEnabled(false);
        codeHint.setEnabled(false);
        emailHint.setEnabled(false);
        phoneHint.setEnabled(false);
        sendCodeButton.setEnabled(false);
        nextLayout.setEnabled(false);
    }
}
