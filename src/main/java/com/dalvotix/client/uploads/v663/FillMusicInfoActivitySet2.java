/*
 * Second step of the song upload form: it collects the metadata for the chosen audio file and
 * hands it on to the third step. The file path arrives by intent and seeds a shared UploadInfo.
 * The type picker, the tag and version pickers and the original-song search all write into that
 * UploadInfo or into the form, and they show or hide rows to match the chosen type (original,
 * cover or accompaniment). Pressing next runs a type-specific chain of checks, each of which also
 * copies its trimmed field into UploadInfo. Only after every check passes is UploadInfo sent to
 * step three.
 */
package com.dalvotix.client.uploads.v663;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.upload.provider.UploadInfo;
import com.dalvotix.client.R;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.search.SearchTypePopupWindow;
import com.dalvotix.client.setting.HelpActivity;
import com.dalvotix.client.uploads.v663.model.OriSong;
import com.dalvotix.client.uploads.v663.scan.SongSearchTask;
import com.dalvotix.client.widget.LogoutDialog;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

/**
 * 歌曲信息填写第二页
 */
public class FillMusicInfoActivitySet2 extends SingBaseCompatActivity implements SearchTypePopupWindow.TypeSelectListener {


    /**
     * Supplies a new SongSearchTask, tagged with TAG and bound to this activity, as the logic
     * object for this page.
     */
    @Override
    protected BaseLogic creatLogic() {
        return loginOneKey();
    }

    protected SongSearchTask loginOneKey() {
        return new SongSearchTask(TAG, this);
    }

    /**
     * Visibility masks read by applyVisibility: index i controls the i-th entry of itemViews, in
     * the order type, style, version, song name, singer, lyricist, composer, original singer. For
     * example, the accompaniment mask {1,1,0,1,0,0,0,1} shows only type, style, song name and
     * original singer. Each mask must have at least as many entries as itemViews has.
     */
    public static final int[]
            //原创
            YC_SHOW = new int[]{1, 1, 0, 1, 1, 1, 1, 0}
            //翻唱
            , FC_SHOW = new int[]{1, 1, 0, 1, 1, 0, 0, 1}
            //伴奏
            , BZ_SHOW = new int[]{1, 1, 0, 1, 0, 0, 0, 1}
    ;
    /**
     * 上传源文件
     */
    private File audioFile;

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_set_2;
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    @Override
    protected void readIntentData(Intent data) {
        // A missing path shows a toast and closes the page. finish() does not stop this method,
        // and new File(null) would throw, so an empty path is used to build the File instead.
        String file_path = data.getStringExtra("file");
        if (TextUtils.isEmpty(file_path)) {
            showToast("选择文件失败!");
            finish();
            file_path = "";
        }
        audioFile = new File(file_path);
    }

    @Override
    protected void beginAction() {

    }

    /**
     * 上传共用的类,保存歌曲信息
     */
    private UploadInfo uploadInfo;

    @Override
    protected void initClass() {
        // Seeds the shared UploadInfo from the file: its name, its full path and its size in
        // bytes. File.length() gives 0 when the file does not exist.
        uploadInfo = new UploadInfo();
        //将文件名 和 文件的完整地址 放到uploadinfo中  在此处只是单纯的保存文件
        uploadInfo.file_name = audioFile.getName();
        uploadInfo.file_path = audioFile.getPath();
        uploadInfo.file_size = audioFile.length();
        // Type 1 (original) is the starting type. It matches the label initViews writes into
        // typeText.
        uploadInfo.type = 1;
        // Popup positions 0, 1 and 2 map to types 1, 2 and 3 in selectPosition, so this label
        // order must stay in step with that switch.
        typePicker = new SearchTypePopupWindow(this, this) {
            @Override
            protected String[] loadTypes() {
                return new String[]{"原创", "翻唱", "伴奏"};
            }
        };
    }

    private TextView styleLabel;
    @Override
    protected void findViews() {
        titleView = (TextView) findViewById(R.id.client_layer_title_text);
        backButton = (ImageView) findViewById(R.id.client_layer_back_button);
        helpButton = (TextView) findViewById(R.id.client_layer_help_button);

        // Label beside the style row; resetForType switches its text between style-plus-language
        // and style only.
        styleLabel=((TextView) findViewById(R.id.song_style ));

        originalSongNameEdit = ((EditText) findViewById(R.id.et_original_song_name));
        originalSingerEdit = ((EditText) findViewById(R.id.et_original_singer));
        originalComposerEdit = ((EditText) findViewById(R.id.et_original_compose));
        originalLyricistEdit = ((EditText) findViewById(R.id.et_original_lyricist));
        // Binds the remaining rows and edit fields and attaches their text watchers; it has to run
        // here so that initViews finds them bound.
        goPhoneLogin();
    }

    /**
     * 计算字符串加权数量
     */
    private int countWeightedLength(String value) {
        char[] chars = value.toCharArray();
        int length = 0;
        for (int i = 0; i < chars.length; i++) {
            // Any char at or above U+0080 satisfies the last test, so every non-ASCII char counts
            // 2 and ASCII counts 1. For example, "ab" plus two CJK characters weighs 1+1+2+2 = 6.
            if (chars[i] >= '\u2E80' && chars[i] <= '\uFE4F' || chars[i] >= '\uA13F' && chars[i] <= '\uAA40' || chars[i] >= '\u0080') {
                length += 2;
            } else {
                length++;
            }
        }
        return length;
    }

    /**
     * 对应的各个类型按钮
     */
    private RelativeLayout
            typeLayout, styleLayout, versionLayout;
    /**
     * 对应的Texfield显示
     */
    private TextView
            typeText, styleText, versionText;
    /**
     * Rows whose visibility applyVisibility toggles; originalRow wraps originalEdit.
     */
    private LinearLayout
            songNameLayout, singerLayout, lyricistLayout, composeLayout, originalRow;
    /**
     * 对应的可更改文字field
     */
    private EditText songNameEdit, singerEdit, lyricistEdit, composeEdit, originalEdit;

    private EditText originalSongNameEdit, originalSingerEdit, originalComposerEdit, originalLyricistEdit;

    private TextView helpButton;
    private ViewGroup originalGroup;

    /**
     * Binds the type, style and version selectors and the main edit rows. The song-name field gets
     * its own length-limiting watcher; the other fields, and the type and style labels, get
     * InputWatcher instances.
     */
    private void goPhoneLogin() {
        typeLayout = ((RelativeLayout) findViewById(R.id.type));
        typeText = ((TextView) findViewById(R.id.tv_type));
        styleLayout = ((RelativeLayout) findViewById(R.id.style));
        styleText = ((TextView) findViewById(R.id.tv_style));
        versionLayout = ((RelativeLayout) findViewById(R.id.version));
        versionText = ((TextView) findViewById(R.id.tv_version));

        songNameLayout = ((LinearLayout) findViewById(R.id.song_name));
        songNameEdit = ((EditText) findViewById(R.id.et_song_name));

        singerLayout = ((LinearLayout) findViewById(R.id.singer));
        singerEdit = ((EditText) findViewById(R.id.et_singer));

        lyricistLayout = ((LinearLayout) findViewById(R.id.lyricist));
        lyricistEdit = ((EditText) findViewById(R.id.et_lyricist));

        composeLayout = ((LinearLayout) findViewById(R.id.compose));
        composeEdit = ((EditText) findViewById(R.id.et_compose));

        originalRow = ((LinearLayout) findViewById(R.id.original));
        originalEdit = ((EditText) findViewById(R.id.et_original));
        originalGroup = (ViewGroup) findViewById(R.id.originalLayout);

        songNameEdit.addTextChangedListener(new TextWatcher() {
            private int selectionStart, selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Draws the song name in fake bold whenever it is non-empty.
                songNameEdit.getPaint().setFakeBoldText(s.length() > 0);
                selectionStart = songNameEdit.getSelectionStart();
                selectionEnd = songNameEdit.getSelectionEnd();
                // Trimming only runs when there is text and the cursor is past position 0, because
                // the loop deletes the char just before the selection.
                if (!TextUtils.isEmpty(songNameEdit.getText()) && selectionStart > 0 && selectionEnd > 0) {
                    // The limit is maxCharCount*2 = 50 weighted units, which is 25 CJK chars or 50
                    // ASCII chars. Each pass removes the char before the cursor and shows the
                    // toast, until the text fits.
                    while (countWeightedLength(s.toString()) > maxCharCount * 2) {
                        s.delete(selectionStart - 1, selectionEnd);
                        showToast("最多输入25个字哦~");
                        selectionStart--;
                        selectionEnd--;
                        // After trimming, the cursor moves to the end of the remaining text.
                        songNameEdit.setSelection(s.length());
                    }
                }
            }
        });
        singerEdit.addTextChangedListener(new InputWatcher(singerEdit));
        lyricistEdit.addTextChangedListener(new InputWatcher(lyricistEdit));
        composeEdit.addTextChangedListener(new InputWatcher(composeEdit));
        originalEdit.addTextChangedListener(new InputWatcher(originalEdit));
        typeText.addTextChangedListener(new InputWatcher(typeText));
        styleText.addTextChangedListener(new InputWatcher(styleText));
        // The tips link opens a LogoutDialog as a read-only notice that lists the upload
        // standards.
        findViewById(R.id.claim_works_tips).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogoutDialog logoutDialog = new LogoutDialog(FillMusicInfoActivitySet2.this);
                logoutDialog.setMessage("歌曲上传标准");
                logoutDialog.setTitleText("1.原创作品无抄袭，无版权纠纷，无广告\n" +
                        "2.翻唱作品无盗歌，无广告\n" +
                        "3.后期制作：收集之类的录制歌曲并且无后期的则不能通过\n" +
                        "4.唱功：总体稳定完整性较强，整体无走音");
                // Left-aligns the multi-line standards text, hides the normal buttons and keeps
                // only the dismiss text.
                logoutDialog.setTitleGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                logoutDialog.hideButtons(true);
                logoutDialog.setExitText("知道了");
                logoutDialog.show();
            }
        });

    }

    @Override
    protected void initViews() {
        titleView.setText("填歌曲信息");
        backButton.setVisibility(View.VISIBLE);
        helpButton.setText("下一步");
        // The initial label matches uploadInfo.type = 1 set in initClass.
        typeText.setText("原创");
        helpButton.setTextColor(SkinManager.getInstance().getColorStateList(R.color.b_color_c8));
        // The order in which views are added here defines the index meaning of YC_SHOW, FC_SHOW
        // and BZ_SHOW.
        itemViews = new ArrayList<>();
        itemViews.add(typeLayout);
        itemViews.add(styleLayout);
        itemViews.add(versionLayout);
        itemViews.add(songNameLayout);
        itemViews.add(singerLayout);
        itemViews.add(lyricistLayout);
        itemViews.add(composeLayout);
        itemViews.add(originalRow);
        //对文件名做额外处理
        int suffixIndex = audioFile.getName().lastIndexOf(".");
        String orgiName = "";
        // The extension is dropped and the rest is cut to the weighted limit; for example,
        // "demo.mp3" becomes "demo". A name with no dot, or whose only dot is at index 0, is used
        // whole.
        if (suffixIndex > 0) {
            String name = audioFile.getName().substring(0, suffixIndex);
            orgiName = trimToLimit(name);
        } else {
            orgiName = audioFile.getName();
        }
        songNameEdit.setText(orgiName);
        // Places the cursor after the prefilled name.
        songNameEdit.setSelection(songNameEdit.length());

        // Wires the original-song search buttons and clears focus from the original-song fields.
        setupOriginalSearch();
    }

    /**
     * 按限制字数修剪字符串
     */
    private String trimToLimit(String content) {
        StringBuilder result = new StringBuilder(content);
        // Drops the last char and recurses until the weighted length is at most 50. For example,
        // 26 CJK chars weigh 52, so one recursion leaves 25 chars weighing 50, which is returned.
        // The loop body always returns, so each call removes at most one char.
        while (countWeightedLength(content) > maxCharCount * 2) {
            content = result.deleteCharAt(result.length() - 1).toString();
            return trimToLimit(content);
        }
        return result.toString();
    }

    /**
     * 点击的监听
     */
    @Override
    protected void addListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //下一步点击事件
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs the checks for the current type. || stops at the first check that returns
                // true; that check has already shown its toast, and the click ends. A type other
                // than 1–3 skips all checks.
                switch (uploadInfo.type) {
                    case 2:
                        // For a cover the checks are: style, song name, the performer (read from
                        // originalEdit), then the original song's name, singer, lyricist and
                        // composer.
                        if (goPasswordLogin() || checkSongName() || checkPerformer() || checkOriginalSongName() || checkOriginalSinger() || checkOriginalLyricist() || checkOriginalComposer()) {
                            return;
                        }
                        goPasswordLogin();
                        break;
                    case 3:
                        // For an accompaniment the checks are: style, song name, then the original
                        // singer from originalEdit, which is stored in uploadInfo.original.
                        if (goPasswordLogin() || checkSongName() || checkOriginal()) {
                            return;
                        }
                        break;
                    case 1:
                        // For an original work the checks are: style, song name, singer, lyricist
                        // and composer.
                        if (goPasswordLogin() || checkSongName() || checkSinger() || checkLyricist() || checkComposer()) {
                            return;
                        }
                        break;
                }
                UploadEventLogger.logAddition();
                Intent intent = new Intent(FillMusicInfoActivitySet2.this, FillMusicInfoActivitySet3.class);
                // By this point the passing checks have copied their trimmed values into
                // uploadInfo, which step three receives as a Serializable extra. Request code 110
                // pairs with the result-code-110 branch in onActivityResult.
                intent.putExtra("info", (Serializable) uploadInfo);
                startActivityForResult(intent, 110);
            }
        });
        //作品类型选择
        typeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the type popup anchored under the type row and hides the keyboard so it
                // does not cover the popup.
                typePicker.show(typeLayout);
                hideSoftInput(FillMusicInfoActivitySet2.this);
            }
        });

        styleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(FillMusicInfoActivitySet2.this, GetTagActivity.class);
                // Only accompaniments send the select_key_style extra to the tag picker.
                if (uploadInfo.type == 3) {
                    intent.putExtra("select_key", "select_key_style");
                }
                if (uploadInfo.song_style != null) {
                    // The current style is stored joined by "|" (see readStyles); it is split back
                    // into a list so the picker can preselect the entries.
                    String style[] = uploadInfo.song_style.split("\\|");
                    ArrayList<String> list = new ArrayList<>();
                    Collections.addAll(list, style);
                    intent.putStringArrayListExtra("style", list);
                }

                // languages holds a single value, so it is sent as a one-element list.
                if (uploadInfo.languages != null) {
                    ArrayList<String> list = new ArrayList<>();
                    list.add(uploadInfo.languages);
                    intent.putStringArrayListExtra("language", list);
                }
                startActivityForResult(intent, REQUEST_CODE_GET_STYLE);
            }
        });
        //选择适合版本
        versionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FillMusicInfoActivitySet2.this, GetVersionActivity.class);
                // Passes the current bzkind, which may be null, so the version picker can
                // preselect it.
                intent.putExtra("version", uploadInfo.bzkind);
                startActivityForResult(intent, REQUEST_CODE_GET_VERSION);
            }
        });

        // The original-song fields only get watchers here, not in goPhoneLogin.
        originalSongNameEdit.addTextChangedListener(new InputWatcher(originalSongNameEdit));
        originalSingerEdit.addTextChangedListener(new InputWatcher(originalSingerEdit));
        originalComposerEdit.addTextChangedListener(new InputWatcher(originalComposerEdit));
        originalLyricistEdit.addTextChangedListener(new InputWatcher(originalLyricistEdit));

        //标准
        findViewById(R.id.standard).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                Intent intent = new Intent(FillMusicInfoActivitySet2.this, HelpActivity.class);
                intent.putExtra("TYPE", 6);
                intent.putExtra("TITLE", "审核标准");
                // Chooses the review-standard help page for the current type; a type other than
                // 1–3 returns without opening anything.
                switch (uploadInfo.type) {
                    case 1:
                        intent.putExtra("URL", "https://songsite.example/topic/help/yc.html");
                        break;
                    case 2:
                        intent.putExtra("URL", "https://songsite.example/topic/help/fc.html");
                        break;
                    case 3:
                        intent.putExtra("URL", "https://songsite.example/topic/help/bz.html");
                        break;
                    default:
                        return;
                }
                startActivity(intent);
            }
        });

    }

    /**
     * Returns true, after showing a toast, when no style has been picked yet. It checks
     * song_style, which only readStyles fills.
     */
    private boolean goPasswordLogin() {
        if (TextUtils.isEmpty(uploadInfo.song_style)) {
            showToast("请选择曲风语种");
            return true;
        }
        return false;
    }


    private boolean checkSongName() {
        // Each check below follows the same contract: it trims the field, returns true with a
        // toast if the result is empty, and otherwise stores the value in uploadInfo and returns
        // false.
        String songName = songNameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(songName)) {
            showToast("请填写歌曲名");
            return true;
        } else {
            uploadInfo.name = songName;
        }
        return false;
    }

    private boolean checkSinger() {
        String singer = singerEdit.getText().toString().trim();
        if (TextUtils.isEmpty(singer)) {
            showToast("请填写演唱者");
            return true;
        } else {
            uploadInfo.singer = singer;
        }
        return false;
    }

    private boolean checkLyricist() {
        String lyricist = lyricistEdit.getText().toString().trim();
        if (TextUtils.isEmpty(lyricist)) {
            showToast("请填写作词者");
            return true;
        } else {
            uploadInfo.lyricist = lyricist;
        }
        return false;
    }

    private boolean checkComposer() {
        String composer = composeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(composer)) {
            showToast("请填写作曲者");
            return true;
        } else {
            uploadInfo.composer = composer;
        }
        return false;
    }

    private boolean checkOriginal() {
        String original = originalEdit.getText().toString().trim();
        if (TextUtils.isEmpty(original)) {
            showToast("请填写原唱者");
            return true;
        } else {
            uploadInfo.original = original;
        }
        return false;
    }

    private boolean checkOriginalComposer() {
        String original = originalComposerEdit.getText().toString().trim();
        if (TextUtils.isEmpty(original)) {
            showToast("填写原作曲者");
            return true;
        } else {
            uploadInfo.originalComposer = original;
        }
        return false;
    }
    private boolean checkOriginalLyricist() {
        String original = originalLyricistEdit.getText().toString().trim();
        if (TextUtils.isEmpty(original)) {
            showToast("填写原作词者");
            return true;
        } else {
            uploadInfo.originalLyricist = original;
        }
        return false;
    }
    private boolean checkPerformer() {
        // Reads originalEdit but stores the value into uploadInfo.singer.
        String performer = originalEdit.getText().toString().trim();
        if (TextUtils.isEmpty(performer)) {
            showToast("填写演唱者");
            return true;
        } else {
            uploadInfo.singer = performer;
        }
        return false;
    }

    private boolean checkOriginalSinger() {
        String singer = originalSingerEdit.getText().toString().trim();
        if (TextUtils.isEmpty(singer)) {
            showToast("填写原唱者");
            return true;
        } else {
            uploadInfo.originalSinger = singer;
        }
        return false;
    }

    private boolean checkOriginalSongName() {
        String songName = originalSongNameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(songName)) {
            showToast("填写原歌曲名");
            return true;
        } else {
            uploadInfo.originalName = songName;
        }
        return false;
    }

    /**
     * Request codes for the tag picker, the version picker and the original-song search; each is
     * matched in onActivityResult.
     */
    public static final int REQUEST_CODE_GET_STYLE = 2;

    public static final int REQUEST_CODE_GET_VERSION = 3;
    //设置最大字数
    private int maxCharCount = 25;

    @Override
    public void onLogicCallback(LogicResult result, int requestCode) {
        // Handles results from the logic object. These request codes are separate from the
        // activity-result codes.
        switch (requestCode) {
            // On success, fills the original composer and lyricist from the returned OriSong.
            case 3:
                if (result.isSuccess()) {
                    OriSong ori = (OriSong) result.getReturnObject();

                    originalComposerEdit.setText(ori.composer);
                    originalLyricistEdit.setText(ori.lyrics);
                }
                break;
            // Code 4 tells the user to type the composer and lyricist by hand, or to enter a
            // placeholder when they are unknown.
            case 4:
                originalLyricistEdit.setHint("请手动输入，若无此项请填写“缺失”");
                originalComposerEdit.setHint("请手动输入，若无此项请填写“缺失”");
                break;
            default:
                break;
        }
    }

    public static final int REQUEST_CODE_SELECT_ORI = 4;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker results are only read when the picker returned RESULT_OK.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_GET_STYLE:
                    readStyles(data);
                    break;
                case REQUEST_CODE_GET_VERSION:
                    readVersion(data);
                    break;
                case REQUEST_CODE_SELECT_ORI:
                    readOriginal(data);
                    break;
                default:
                    break;
            }
        } else if (resultCode == 110 && requestCode == 110) {
            setResult(110);
            finish();
        }
    }

    /**
     * A null version leaves the current label unchanged, but bzkind is still overwritten with
     * null.
     */
    private void readVersion(Intent data) {
        uploadInfo.bzkind = data.getStringExtra("version");
        if (uploadInfo.bzkind != null) {
            versionText.setText(uploadInfo.bzkind);
        }
    }

    private void readOriginal(Intent data) {
        Serializable serializable = data.getSerializableExtra("ori");

        if (serializable != null) {
            if (serializable instanceof OriSong) {
                // Asks the logic to fetch the song's detail by album id, audio id and hash. It
                // then fills the four original-song fields at once from the chosen OriSong and
                // restores their normal hints.
                OriSong ori = (OriSong) serializable;
                ((SongSearchTask) logic).requestAudioDetail(ori.albumId, ori.audioId, ori.hash);
                originalSingerEdit.setText(ori.singerName);
                originalSongNameEdit.setText(ori.songName);
                originalComposerEdit.setText(ori.composer);
                originalLyricistEdit.setText(ori.lyrics);
                originalLyricistEdit.setHint("填写原作词者");
                originalComposerEdit.setHint("填写原作曲者");
            }
        }
    }

    /**
     * 读取styles
     */
    private void readStyles(Intent data) {
        // Joins the styles with "|" and removes the trailing pipe; for example, ["a","b"] gives
        // "a|". then "a|b". This expects a non-null, non-empty list.
        ArrayList<String> styles = data.getStringArrayListExtra("style");
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < styles.size(); i++) {
            builder.append(styles.get(i));
            builder.append("|");
        }
        builder.deleteCharAt(builder.length() - 1);
        uploadInfo.song_style = builder.toString();

        ArrayList<String> languages = data.getStringArrayListExtra("language");

        if (languages != null) {
            // Only the first language is kept. The label then shows the joined style and that
            // language separated by a comma, for example "a|b,x".
            uploadInfo.languages = languages.get(0);
            styleText.setText(new StringBuilder(uploadInfo.song_style).append(",").append(uploadInfo.languages).toString());
        } else {
            styleText.setText(new StringBuilder(uploadInfo.song_style).toString());
        }
    }

    /**
     * 选择原创、伴奏、翻唱的时候需要对一些界面进行隐藏或者显示
     */
    private void resetForType() {
        // Each branch sets the type label and the style label and hint, and clears the style and
        // language picked before. It also empties the fields that do not apply to the new type,
        // and applies the matching visibility mask.
        switch (uploadInfo.type) {
            case 2:
                typeText.setText("翻唱");
                styleLabel.setText("曲风语种");
                styleText.setHint("选择所属曲风语种");
                applyVisibility(FC_SHOW);
                // Clearing song_style makes goPasswordLogin fail until a new style is picked for
                // the new type.
                uploadInfo.languages = null;
                uploadInfo.song_style = null;
                singerEdit.setText("");
                originalEdit.setText("");
                styleText.setText("");
                break;
            case 3:
                typeText.setText("伴奏");
                styleLabel.setText("曲风");
                styleText.setHint("请选择曲风");
                uploadInfo.languages = null;
                uploadInfo.song_style = null;
                if (!TextUtils.isEmpty(uploadInfo.song_style)) {
                    styleText.setText(new StringBuilder(uploadInfo.song_style).toString());
                }
                applyVisibility(BZ_SHOW);
                originalEdit.setText("");
                styleText.setText("");
                break;
            case 1:
                typeText.setText("原创");
                styleLabel.setText("曲风语种");
                styleText.setHint("选择所属曲风语种");
                applyVisibility(YC_SHOW);
                uploadInfo.languages = null;
                uploadInfo.song_style = null;
                singerEdit.setText("");
                lyricistEdit.setText("");
                composeEdit.setText("");
                styleText.setText("");
        }
        // Runs after the mask so it can override rows the mask showed, and then returns focus to
        // the song name.
        applyTypeVisibility(uploadInfo.type);
        songNameEdit.requestFocus();
    }

    /**
     * Shows or hides each itemViews entry by the matching mask entry: 1 means VISIBLE and any
     * other value means GONE.
     */
    private void applyVisibility(int[] vis) {
        for (int i = 0; i < itemViews.size(); i++) {
            if (vis[i] == 1) {
                itemViews.get(i).setVisibility(View.VISIBLE);
            } else {
                itemViews.get(i).setVisibility(View.GONE);
            }
        }
    }


    /**
     * Shows the original-song group only for covers and hides it for the other two types.
     */
    private void applyTypeVisibility(int type) {
        switch (type) {
            case 2:
                originalGroup.setVisibility(View.VISIBLE);
                // Hides the singer row for covers even though FC_SHOW marks it visible; the
                // cover's performer comes from originalEdit instead.
                singerLayout.setVisibility(View.GONE);
                break;
            case 3:
                originalGroup.setVisibility(View.GONE);
                break;
            case 1:
                originalGroup.setVisibility(View.GONE);
                break;
        }
        // Leaving the cover type empties all four original-song fields, so stale values do not
        // carry over.
        if (type == 1 || type == 3) {
            originalSongNameEdit.setText("");
            originalSingerEdit.setText("");
            originalComposerEdit.setText("");
            originalLyricistEdit.setText("");
        }
    }

    private ArrayList<View> itemViews;
    private SearchTypePopupWindow typePicker;

    @Override
    public void selectPosition(int position, String text) {
        // Maps the popup position to UploadInfo.type (0 to 1, 1 to 2, 2 to 3), then rebuilds the
        // form. Any other position leaves the type unchanged but still runs resetForType.
        switch (position) {
            case 2:
                //点的伴奏这个位置修改uploadinfo中的type为3  伴奏
                uploadInfo.type = 3;
                break;
            case 1:
                //修改type为2  翻唱
                uploadInfo.type = 2;
                break;
            case 0:
                uploadInfo.type = 1;
                break;
        }
        resetForType();
    }

    //原曲搜索监听
    private DebouncedClickListener originalSearchListener = new DebouncedClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            // Hides the keyboard, then opens the original-song search; its result comes back to
            // readOriginal under REQUEST_CODE_SELECT_ORI.
            hideSoftInput(FillMusicInfoActivitySet2.this);
            startActivityForResult(new Intent(FillMusicInfoActivitySet2.this, SelectOriSongActivity.class), REQUEST_CODE_SELECT_ORI);
        }
    };

    /**
     * Both the search icon and its label open the same search.
     */
    private void setupOriginalSearch() {
        findViewById(R.id.oriNameSearch).setOnClickListener(originalSearchListener);
        findViewById(R.id.oriNameSearchTv).setOnClickListener(originalSearchListener);
        // Clears any focus the original-song fields got during layout.
        originalSongNameEdit.clearFocus();
        originalLyricistEdit.clearFocus();
        originalSingerEdit.clearFocus();
        originalComposerEdit.clearFocus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While the page is in front, the window resizes for the keyboard so the lower fields stay
        // reachable.
        if (getWindow() != null) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (getWindow() != null) {
            // Switches the window back to not adjusting for the keyboard while the page is paused.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }
    }

    private boolean sendLocked = false;

}
