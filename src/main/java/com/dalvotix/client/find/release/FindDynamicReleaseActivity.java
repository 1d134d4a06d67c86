/*
 * Composes and publishes a post: plain text with up to nine images, a text post attached to a song
 * or song list, a share of an MV or vlog, or a forward of an existing post. readIntentData picks
 * the mode from the intent extras into shareDynamic, sourceDynamic, isSharePost, mvDetail and
 * vlogEntity, and every later setup hook, button and publish path branches on those fields.
 * Publishing runs from the header button through the optional recommendation-card dialogs to
 * putDynamic, which parses mentions and topics into appIds and tagInfo, then uploadAndPublish
 * compresses and uploads images on a worker thread before calling DynamicTask. Results come back
 * through onLogicCallback by numeric code, and picked songs, song lists and users arrive as
 * event-bus holders. The image list, mention list, topic list, appIds and cardNo are shared
 * mutable state read by several of these steps.
 */
package com.dalvotix.client.find.release;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivityWithLogicView;
import com.zaltatro.common.player.PlayerController;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.http.utils.OkHttpClientUtil;
import com.zaltatro.framework.luban.Luban;
import com.dalvotix.client.R;
import com.dalvotix.client.StatisticsReporter;
import com.dalvotix.client.dialog.MessageLoadingDialog;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.doki.DokiConstants;
import com.dalvotix.client.find.DynamicSquareReport;
import com.dalvotix.client.find.release.event.DjSongListHolder;
import com.dalvotix.client.find.release.event.DynamicHolder;
import com.dalvotix.client.find.release.event.SongHolder;
import com.dalvotix.client.find.release.event.UserCollectionHolder;
import com.dalvotix.client.find.release.album.DeleteImageDetailsActivity;
import com.dalvotix.client.find.release.album.ImageGridChoiceActivity;
import com.dalvotix.client.find.release.album.adapter.DynamicImageAdapter;
import com.dalvotix.client.find.release.album.drag.DragCallback;
import com.dalvotix.client.find.release.album.picker.ImagePathStore;
import com.dalvotix.client.find.release.helper.AtParseUtils;
import com.dalvotix.client.find.release.helper.RecyclerItemTouchListener;
import com.dalvotix.client.find.release.request.DynamicTask;
import com.dalvotix.client.find.release.richmodule.item.MentionItem;
import com.dalvotix.client.find.release.richmodule.item.RichItemManager;
import com.dalvotix.client.find.release.richmodule.item.TopicItem;
import com.dalvotix.client.find.release.richmodule.view.RichEdittext;
import com.dalvotix.client.find.release.ui.ChooseUserActivity;
import com.dalvotix.client.find.release.widget.SelectSongDialog;
import com.dalvotix.client.farm.starcircle.analytics.StarCircleReport;
import com.dalvotix.client.interaction.DynamicUmsReporter;
import com.dalvotix.client.interaction.FanclubUmsReporter;
import com.dalvotix.client.interaction.InteractionUmsStats;
import com.dalvotix.client.interaction.entity.Dynamic;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.loadimage.ImageConfig;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.analytics.UmengEventLogger;
import com.dalvotix.client.mv.entity.MVDetailEntity;
import com.dalvotix.client.myhome.entity.RecommendCarNoUseEntity;
import com.dalvotix.client.service.BackgroundSerivce;
import com.dalvotix.client.subject.SubjectListActivity;
import com.dalvotix.client.subject.entity.SubjectDetail;
import com.dalvotix.client.util.CommPublisher;
import com.dalvotix.client.util.DynamicTypeUtil;
import com.dalvotix.client.util.FileUtil;
import com.dalvotix.client.util.OnAgreementListener;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.vlog.VlogEntity;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.dalvotix.client.widget.LogoutDialog;
import com.dalvotix.client.widget.OffsetDecoration;
import com.dalvotix.client.widget.ReplysView;
import com.dalvotix.client.widget.StarterRuleDialog;
import com.ypy.eventbus.EventBus;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.OkHttpClient;

public class FindDynamicReleaseActivity extends SingBaseCompatActivityWithLogicView {
    /**
     * Musician chosen for ranking: set from the "BitRankMusician" extra or from
     * GetRankMusicianActivity's result, and sent as its id on publish, or 0 when null.
     */
    private User rankMusician;
    private LinearLayout rankMusicianLayout;
    private FrescoDraweeView rankMusicianIcon;
    private TextView rankMusicianText;
    private ImageView clearMusicianIcon;
    /**
     * Also passed to DynamicTask and to the cover upload call as their tag.
     */
    public static final String TAG = "DynamicReleaseActivity";

    /**
     * Codes for mUiHandler messages; its switch has branches only for SEND_MSG_ERR and
     * SEND_MSG_SERVICE_ERR.
     */
    public static final int SEND_MSG = 0x0d;
    public static final int SEND_MSG_ERR = 0x0e;
    public static final int SEND_MSG_SERVICE_ERR = 0x0f;
    public static final int CUTTING = 0x0f;
    /**
     * Request codes for startActivityForResult; onActivityResult acts on PHOTOLIB, CHOICE_IMG (3)
     * and RANK_MUSICIAN, and on the literal topic codes 201 and 202.
     */
    public static final int START_ACTIVITY_RESULT_FOR_SONG = 999;
    public static final int ACTIVITY_REQUEST_CODE_CAMERA = 1;
    public static final int ACTIVITY_REQUEST_CODE_PHOTOLIB = ACTIVITY_REQUEST_CODE_CAMERA + 1;
    public static final int ACTIVITY_REQUEST_CODE_CHOICE_IMG = ACTIVITY_REQUEST_CODE_PHOTOLIB + 1;
    public static final int ACTIVITY_REQUEST_CODE_RANK_MUSICIAN = 101;
    public static final String CAMERA_TMP_FILE_PATH = ImageConfig.IMAGE_CACHE_DIR + ".dynamic_image_tmp.jpg";
    public static final int SELECT_PICTURE_FROM_LIB = 0x0b;
    public static final int SELECT_PICTURE_FROM_CAMERA = 0x0c;

    /**
     * Must keep returning a DynamicTask, because card loading and publishing cast the inherited
     * logic field to DynamicTask.
     */
    @Override
    protected BaseLogic creatLogic() {
        return loginOneKey();
    }

    @Override
    protected int createContetntView() {
        return R.layout.find_dynamic_release;
    }

    @Override
    protected boolean setNeedObserver() {
        return true;
    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    /**
     * Users mentioned in the post: filled by parseAtAndTopics, by the forward setup and by
     * UserCollectionHolder events, and de-duplicated by id after each event.
     */
    private ArrayList<User> atUsers = new ArrayList<>();
    /**
     * Comma-separated user ids sent with the post, for example "5,9,"; publishForwardPost strips a
     * trailing comma before sending.
     */
    private String appIds = "";
    public RichEdittext edit_msg;
    private DynamicImageAdapter imageAdapter;
    /**
     * The same list instance is handed to DynamicImageAdapter in initClass, so every change here
     * must be followed by an adapter notify call.
     */
    private ArrayList<File> imageFiles;

    /**
     * Topics picked for the post; the same topic can appear more than once, so the five-topic
     * limit counts unique ids through removeLists.
     */
    private ArrayList<SubjectDetail> subjectDetails;
    private String extraText = "";

    /**
     * True only when a plain Dynamic extra is shared; an MV or vlog share leaves it false. It
     * selects publishForwardPost, lowers maxLength to 200 and hides the media buttons.
     */
    private boolean isSharePost = false;
    /**
     * Text of the post being forwarded plus one trailing space, or "" when it has none;
     * re-rendered into the editor by goPhoneLogin.
     */
    String forwardText = "";

    /**
     * shareDynamic is the item being shared; sourceDynamic is the original it points to:
     * shareDynamic itself, or its getForwardSrc when shareDynamic is itself a forward.
     */
    private Dynamic shareDynamic = null;
    private Dynamic sourceDynamic = null;

    /**
     * Editor length limit and counter start: 1000 by default, 200 for forwards; checked on publish
     * and before inserting mentions or topics.
     */
    private int maxLength = 1000;
    private TextView helpButton;
    private TextView mvName;
    private TextView mvPerson;
    private TextView contentCount;
    private TextView noCardShow;
    private TextView cardCountText;
    private TextView cardInstruction;
    private CheckBox userCardCheck;
    private ReplysView shareText;
    private FrescoDraweeView shareImage;
    private FrescoDraweeView shareImage1;
    private FrescoDraweeView mvShareImage;
    private ViewGroup shareLayout;
    private ViewGroup mvShareLayout;
    private LinearLayout bottomLayout;
    /**
     * Value of the "type" extra; after a publish it decides which DynamicHolder code
     * onLogicCallback posts, and any value without a branch posts none.
     */
    private int dynamicType = 0;
    private LinearLayout starterLayout;
    private RecyclerView recyclerView;
    private MVDetailEntity mvDetail;
    private boolean photoFirst;
    private ArrayList<String> imagePaths;
    private View contentSource;
    private FrescoDraweeView userIcon;
    private TextView songName;
    private TextView singerName;
    private View contentSourceClean;
    private FrameLayout shareFrame;

    /**
     * cardState becomes 1 once card data arrives in the 196610 callback and returns to 0 on a
     * 196611 result with code 41; a card is offered only while it is 1 and remainCardCount is
     * above 0.
     */
    private int cardState;
    private int remainCardCount;
    /**
     * Number of the card to spend: the last recommendCards entry while userCardCheck is ticked, ""
     * otherwise or after a publish-without-card choice.
     */
    private String cardNo = "";
    private String content;
    private String tagInfo;
    private LogoutDialog dialog;
    private StarterRuleDialog ruleDialog;
    private String tipMessage;
    private String cardRule;
    /**
     * These two items are registered with RichItemManager in initViews and unregistered in
     * onDestroy, so they must stay the same instances for the whole lifetime.
     */
    private MentionItem atSpan;
    private TopicItem subjectSpan;

    private ItemTouchHelper itemTouchHelper;
    private CheckBox agreementCheck;
    private ImageView subjectIcon;
    private ImageView followButton;

    /**
     * Tells DynamicTask whether the shared item is a video; set on the worker thread right before
     * a forward is sent.
     */
    private boolean videoFlag;
    private Song song;
    private SubjectDetail subjectDetail;
    private DJSongList djSongList;
    private MessageLoadingDialog loadingDialog;
    private ArrayList<RecommendCarNoUseEntity> recommendCards;
    private OkHttpClient httpClient;

    /**
     * Created on the thread that builds the activity, so handleMessage and the postDelayed task in
     * initViews run there. Both error branches close the loading dialog if it is showing, then
     * show a network or server error toast.
     */
    public Handler mUiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case SEND_MSG_ERR:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    ToolUtils.showToast(FindDynamicReleaseActivity.this, getString(R.string.other_net_err));
                    break;
                case SEND_MSG_SERVICE_ERR:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    ToolUtils.showToast(FindDynamicReleaseActivity.this, getString(R.string.server_err));
                    break;

                default:
                    break;

            }
        }

    };

    /**
     * Pre-fills the editor for shares. It adds the original author's id to appIds and, when the
     * shared item is itself a forward, appends " //" and a mention of the forwarder, records the
     * forwarder in atUsers and re-renders the forwarded text's topics and mentions. When the two
     * items differ, appIds is replaced, not extended: with original author 5 and forwarder 9 it
     * goes "5," then "9,".
     */
    private void goPhoneLogin() {
        if (sourceDynamic != null) {
            appIds += sourceDynamic.getUser().getId() + ",";

        }
        if (shareDynamic != null && shareDynamic.isForward()) {
            edit_msg.append(" //");
            edit_msg.insertRichText(shareDynamic.getUser().getName(), new MentionItem(), false);
            edit_msg.append("");
            atUsers.add(shareDynamic.getUser());
            // Compares references: readIntentData makes the two the same object unless the shared
            // item is a forward.
            if (shareDynamic != sourceDynamic) {
                appIds = shareDynamic.getUser().getId() + ",";
            }

            if (shareDynamic.isForward()) {
                if (!TextUtils.isEmpty(forwardText)) {
                    // forwardText already ends in a space when non-empty, which keeps the rendered
                    // text apart from what the user types.
                    AtParseUtils.renderTopicMentions(forwardText, edit_msg, subjectDetails, atUsers);
                } else {
                    AtParseUtils.renderTopicMentions("", edit_msg, subjectDetails, atUsers);
                }
            }

            // Puts the cursor at the start so new text goes in front of the " //@name" chain.
            edit_msg.setSelection(0);

        }

    }

    /**
     * Builds the task that carries every network call of this screen, keyed by TAG.
     */
    protected DynamicTask loginOneKey() {
        return new DynamicTask(TAG, this);
    }


    /**
     * An MV extra wins over a vlog extra, which wins over a "dynamic" extra. MV and vlog shares
     * are wrapped in a new Dynamic whose belongId carries the MV id or the vlog pid, which
     * uploadAndPublish later sends. Song, song list and topic extras are read in every mode.
     */
    @Override
    protected void readIntentData(Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            mvDetail = intent.getExtras().getParcelable("mvDetailEntity");
            vlogEntity = (VlogEntity) intent.getExtras().getSerializable("vlogEntity");
            if (mvDetail != null) {
                Dynamic mvDynamic = new Dynamic();
                mvDynamic.setType("video");
                mvDynamic.setForward(false);
                mvDynamic.setFileName(mvDetail.getCover_url());
                mvDynamic.setDynamicName(mvDetail.getTitle());
                User user = new User();
                if (mvDetail.getUser() != null) {
                    user.setName(mvDetail.getUser().getName());
                }
                mvDynamic.setType("video");
                // Dynamic type 16 with type "video" is what the share branch of uploadAndPublish
                // tests to mark a video share.
                mvDynamic.setDynamicType(16);
                mvDynamic.setUser(user);
                mvDynamic.setBelongId(mvDetail.getId());
                shareDynamic = mvDynamic;
            } else if (vlogEntity != null) {
                Dynamic vlogDynamic = new Dynamic();
                vlogDynamic.setType("vlog");
                vlogDynamic.setForward(false);
                vlogDynamic.setFileName(vlogEntity.getCover_url());
                vlogDynamic.setDynamicName(vlogEntity.getTitle());
                User user = new User();
                if (vlogEntity.getUser() != null) {
                    user.setName(vlogEntity.getUser().getName());
                }
                vlogDynamic.setUser(user);
                vlogDynamic.setBelongId(String.valueOf(vlogEntity.getPid()));
                shareDynamic = vlogDynamic;
            } else {
                shareDynamic = (Dynamic) intent.getExtras().getSerializable("dynamic");
            }
            // A musician passed in here is locked: initViews disables the chooser and hides its
            // clear icon.
            rankMusician = (User) intent.getExtras().getSerializable("BitRankMusician");
            photoFirst = intent.getExtras().getBoolean("photoFirst");
            Serializable images = intent.getExtras().getSerializable("images");
            if (images != null) {
                // Unchecked cast: the extra is taken to be a list of file paths; setAdapter keeps
                // only those that are existing files.
                imagePaths = (ArrayList<String>) images;
            }
            dynamicType = intent.getExtras().getInt("type");
            // Only a plain Dynamic extra becomes a forward post with the 200-character limit; MV
            // and vlog wrappers keep 1000 and take the normal publish path.
            if (shareDynamic != null) {
                if (mvDetail != null||vlogEntity!=null) {
                    isSharePost = false;
                } else {
                    isSharePost = true;
                    maxLength = 200;
                }
                // A forward keeps its text to re-render and points sourceDynamic at the post it
                // forwarded; an original post is its own source.
                if (shareDynamic.isForward()) {
                    if (TextUtils.isEmpty(shareDynamic.getContent())) {
                        forwardText = "";
                    } else {
                        forwardText = shareDynamic.getContent() + " ";

                    }
                    sourceDynamic = shareDynamic.getForwardSrc();
                } else {
                    forwardText = "";
                    sourceDynamic = shareDynamic;
                }
            }
            djSongList = (DJSongList) intent.getExtras().getSerializable("djSongList");
            song = (Song) intent.getExtras().getSerializable("song");
            subjectDetail = (SubjectDetail) intent.getExtras().getSerializable("SubjectDetail");

        }
    }

    /**
     * Keeps the image and topic lists if they already exist, and seeds the shared image-path store
     * with the current files. The limit of 9 set on the adapter matches the UPLOAD_IMG_SIZE passed
     * to the picker.
     */
    @Override
    protected void initClass() {
        if (imageFiles == null) {
            imageFiles = new ArrayList<>();
        }
        if (subjectDetails == null) {
            subjectDetails = new ArrayList<>();
        }
        atSpan = new MentionItem();
        subjectSpan = new TopicItem();
        if (imageFiles.size() > 0) {
            ImagePathStore.clearPaths();
            for (int i = 0; i < imageFiles.size(); i++) {
                ImagePathStore.addPath(imageFiles.get(i).getAbsolutePath());
            }
        }
        imageAdapter = new DynamicImageAdapter(this, imageFiles);
        imageAdapter.setMaxCount(9);

    }

    /**
     * Looks up every view and creates the loading dialog; later hooks and the handler use these
     * fields without null checks, so this has to run before them.
     */
    @Override
    public void findViews() {
        loadingDialog = new MessageLoadingDialog(this);
        edit_msg = (RichEdittext) findViewById(R.id.edit_msg);
        followButton = (ImageView) findViewById(R.id.a_follow_btn);
        subjectIcon = (ImageView) findViewById(R.id.subject_iv);
        backButton = (ImageView) findViewById(R.id.client_layer_back_button);
        titleView = (TextView) findViewById(R.id.client_layer_title_text);
        rankMusicianLayout = (LinearLayout) findViewById(R.id.layout_add_rank_musician);
        rankMusicianIcon = (FrescoDraweeView) findViewById(R.id.iv_get_ranking_musician_icon);
        rankMusicianText = (TextView) findViewById(R.id.tv_get_ranking_musician);
        clearMusicianIcon = (ImageView) findViewById(R.id.iv_clear_musician);
        helpButton = (TextView) findViewById(R.id.client_layer_help_button);
        mvName = (TextView) findViewById(R.id.mvName);
        mvPerson = (TextView) findViewById(R.id.mv_person);
        contentCount = (TextView) findViewById(R.id.tv_content_count);
        noCardShow = (TextView) findViewById(R.id.no_card_show);
        cardCountText = (TextView) findViewById(R.id.card_count);
        cardInstruction = (TextView) findViewById(R.id.card_instruction);
        userCardCheck = (CheckBox) findViewById(R.id.user_card);
        shareText = (ReplysView) findViewById(R.id.share_txt);
        shareImage = (FrescoDraweeView) findViewById(R.id.share_img);
        shareImage1 = (FrescoDraweeView) findViewById(R.id.share_img_1);
        mvShareImage = (FrescoDraweeView) findViewById(R.id.mv_share_img);
        shareLayout = (ViewGroup) findViewById(R.id.share_layout);
        mvShareLayout = (ViewGroup) findViewById(R.id.mv_share_layout);
        starterLayout = (LinearLayout) findViewById(R.id.starter_iv_layout);
        shareFrame = (FrameLayout) findViewById(R.id.share_fl);
        bottomLayout = (LinearLayout) findViewById(R.id.apply_dynamic_bottom_layout);
        recyclerView = (RecyclerView) findViewById(R.id.rv);
        contentSource = findViewById(R.id.contentSource);
        userIcon = (FrescoDraweeView) findViewById(R.id.userIcon);
        songName = (TextView) findViewById(R.id.song_name);
        singerName = (TextView) findViewById(R.id.tv_singer);
        contentSourceClean = findViewById(R.id.contentSourceClean);

        agreementCheck = (CheckBox) findViewById(R.id.agreement_check);
    }

    /**
     * Lays out a three-column image grid with an 8 dp based spacing, starts loading the card data,
     * registers the rich-text items and builds the preview for the current mode. Every share hides
     * the bottom toolbar; a normal post shows it and, when a song or song list came in, locks that
     * source.
     */
    @Override
    protected void initViews() {
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        int rightPaddingPx = ToolUtils.dip2px(this, 8);
        recyclerView.addItemDecoration(new OffsetDecoration(rightPaddingPx / 2, 0, rightPaddingPx));
        recyclerView.setLayoutManager(layoutManager);
        // Preset musician: shown but not changeable, since the text is disabled and the clear icon
        // hidden.
        if (rankMusician != null) {
            rankMusicianText.setEnabled(false);
            showRankMusician(rankMusician);
            clearMusicianIcon.setVisibility(View.GONE);
        }
        if (shareDynamic != null) {
            rankMusicianLayout.setVisibility(View.GONE);
        }
        contentCount.setText(String.valueOf(maxLength));
        showCardLayout();
        RichItemManager.getInstance().register(atSpan);
        RichItemManager.getInstance().register(subjectSpan);
        if (shareDynamic != null) {
            if (mvDetail != null) {
                titleView.setText("");
                showMvDetail();
            } else if(vlogEntity!=null){
                titleView.setText("");
                showVlogDetail();
            }
            else {
                // Video-like sources show the framed thumbnail from getFileName; other sources
                // fall back from their first image to the background image to the author's photo.
                if ("video".equals(sourceDynamic.getType()) || "videos".equals(sourceDynamic.getType())||"vlog".equals(sourceDynamic.getType())) {
                    shareFrame.setVisibility(View.VISIBLE);
                    shareImage.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(sourceDynamic.getFileName())) {
                        shareImage1.setImageURI(sourceDynamic.getFileName());
                    }
                } else {
                    shareImage.setVisibility(View.VISIBLE);
                    shareFrame.setVisibility(View.GONE);
                    if (sourceDynamic.getImages() != null && sourceDynamic.getImages().size() > 0) {
                        shareImage.setImageURI(sourceDynamic.getImages().get(0).getPath());
                    } else if (!TextUtils.isEmpty(sourceDynamic.getBgImage())) {
                        shareImage.setImageURI(sourceDynamic.getBgImage());
                    } else {
                        shareImage.setImageURI(sourceDynamic.getUser().getPhoto());
                    }
                }
                titleView.setText("");
                mvShareLayout.setVisibility(View.GONE);
                shareLayout.setVisibility(View.VISIBLE);
                // The preview starts with "@author: " coloured with b_color_c8, followed by text
                // chosen by dynamic type and source type.
                SpannableString itemName = new SpannableString("@" + sourceDynamic.getUser().getName() + ": ");
                itemName.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getInteger(R.color.b_color_c8)), 0, itemName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                shareText.append(itemName);
                // For dynamic type 7 the appended text depends on whether the source type is
                // "video", "videos", "vlog" or something else.
                if (7 == sourceDynamic.getDynamicType()) {
                    String msg = shareText.getPlainEmojiText(sourceDynamic.getContent());
                    String song = sourceDynamic.getDynamicName().replace("", "").replace("", "");
                    String mv = msg.replaceAll("", " ");
                    if ("video".equals(sourceDynamic.getType())) {
                        shareText.append("" + song + "" + mv);
                    } else if ("videos".equals(sourceDynamic.getType())) {
                        shareText.append("发布合拍视频《" + song + "");
                    }else if ("vlog".equals(sourceDynamic.getType())){
                        shareText.append(""+song+ "");
                    }
                    else {
                        shareText.append(mv);
                    }
                } else {
                    String msg = shareText.getPlainEmojiText(sourceDynamic.getContent());
                    String mv = sourceDynamic.getDynamicName().replace("", "").replace("", "");
                    // A source with no text falls back to the label from
                    // DynamicTypeUtil.getTypeString.
                    if (!TextUtils.isEmpty(msg)) {
                        String real = msg.replaceAll("", " ");
                        if (7 == sourceDynamic.getDynamicType() && "video".equals(sourceDynamic.getType())) {
                            shareText.append("" + mv + "" + real);
                        } else if ((22 == sourceDynamic.getDynamicType() || 23 == sourceDynamic.getDynamicType())&&"vlog".equals(sourceDynamic.getType())) {
                            shareText.append("" + mv + "" + real);
                        } else {
                            shareText.append(real);
                        }
                    } else {
                        shareText.append(DynamicTypeUtil.getTypeString(sourceDynamic));
                    }
                }
                // For dynamic type 21 the name of the shared item is appended after the text.
                if (21 == sourceDynamic.getDynamicType()) {
                    shareText.append("" + shareDynamic.getDynamicName() + "");
                }
            }
            bottomLayout.setVisibility(View.GONE);
        } else {
            titleView.setText("");
            bottomLayout.setVisibility(View.VISIBLE);
            if (djSongList != null) {
                showDJSongList(djSongList);
            }
            if (song != null) {
                showSong(song);
            }
            // A song or song list passed in the intent cannot be cleared: the source row is
            // disabled and its clear button made invisible.
            if (song != null || djSongList != null) {
                contentSource.setEnabled(false);
                contentSourceClean.setVisibility(View.INVISIBLE);
            }
        }
        // The card row stays hidden until the 196610 callback shows it.
        starterLayout.setVisibility(View.GONE);
        // Runs 500 ms later on mUiHandler: a topic from the intent is added to subjectDetails and
        // then inserted through addSubject, which refuses it when the text would exceed maxLength.
        mUiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (subjectDetail != null) {
                    subjectDetails.add(subjectDetail);
                    edit_msg.setSubjectDetail(subjectDetail);
                    addSubject(subjectDetails, false);
                }
            }
        }, 500);
    }

    /**
     * Fills the shared MV card from mvDetail and hides the forward preview; the author label is
     * set only when a user name exists.
     */
    private void showMvDetail() {
        mvShareLayout.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(mvDetail.getCover_url())) {
            mvShareImage.setImageURI(mvDetail.getCover_url());
        }
        mvName.setText("" + mvDetail.getTitle());

        if (!TextUtils.isEmpty(mvDetail.getUser_name())) {
            mvPerson.setText(mvDetail.getUser_name());
        }
        shareLayout.setVisibility(View.GONE);
    }
    private VlogEntity vlogEntity;
    /**
     * Vlog version of the MV card: the title gets a "Vlog：" prefix and the author comes from the
     * vlog's user when it has a name.
     */
    private void showVlogDetail(){
        mvShareLayout.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(vlogEntity.getCover_url())) {
            mvShareImage.setImageURI(vlogEntity.getCover_url());
        }
        mvName.setText("Vlog："+ vlogEntity.getTitle());
        if (vlogEntity.getUser()!=null&&!TextUtils.isEmpty(vlogEntity.getUser().getName())) {
            mvPerson.setText(vlogEntity.getUser().getName());
        }
        shareLayout.setVisibility(View.GONE);

    }

    /**
     * Asks for the recommendation cards on a new thread; card fields are filled only in
     * onLogicCallback's 196610 case.
     */
    public void getCardNumber() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ((DynamicTask) logic).loadUnusedCars(1);
            }
        }).start();
    }

    /**
     * Shows the musician and the clear icon; the stored musician is what uploadAndPublish sends.
     */
    private void showRankMusician(User musician) {
        rankMusician = musician;
        rankMusicianIcon.setVisibility(View.VISIBLE);
        rankMusicianIcon.setImageURI(musician.getPhoto());
        rankMusicianText.setText(musician.getName());
        rankMusicianText.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t1));
        clearMusicianIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Resets to no musician, so uploadAndPublish sends 0 as the musician id.
     */
    private void clearRankMusician() {
        rankMusician = null;
        rankMusicianIcon.setVisibility(View.GONE);
        rankMusicianText.setText("+选择打榜的音乐人");
        rankMusicianText.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
        clearMusicianIcon.setVisibility(View.GONE);
    }

    /**
     * Wires all controls. The header help button is the publish button, and image, music, mention
     * and topic pickers report back through onActivityResult or event-bus holders.
     */
    @Override
    public void addListeners() {
        // Tapping anywhere on the protocol row toggles the agreement box that putDynamic requires.
        findViewById(R.id.protocolLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agreementCheck.setChecked(!agreementCheck.isChecked());
            }
        });
        rankMusicianText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InteractionUmsStats.reportChooseMusician();
                Intent intent = new Intent(FindDynamicReleaseActivity.this, GetRankMusicianActivity.class);
                startActivityForResult(intent, ACTIVITY_REQUEST_CODE_RANK_MUSICIAN);
            }
        });
        clearMusicianIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FindDynamicReleaseActivity.this.clearRankMusician();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });


        // Debounced against repeated taps. The card dialogs appear only when cardState is 1, cards
        // remain and the box is ticked; otherwise it reports the tap and publishes straight away.
        helpButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                String content = getInputText();
                if (cardState == 1 && remainCardCount > 0 && userCardCheck.isChecked()) {
                    // && binds before ||, so this reads (song owned by someone else) or (song list
                    // created by someone else), both with the tip still on and non-blank text.
                    // Example: another user's song and text "hi" show the notice dialog.
                    if (UserApi.isFirstStarterTip() && (song != null && song.getUserId() != UserApi.getUserId() || (djSongList != null && djSongList.getCreator().getId() != UserApi.getUserId())) && !TextUtils.isEmpty(content) && content.trim().length() > 0) {
                        dialog = new LogoutDialog(FindDynamicReleaseActivity.this).setMessageColor(getResources().getColor(R.color.red3)).setCheckBoxVisible(true).setCheckBoxText("  下次不再提示").hideMessage().setTitle("这条动态会同时出现在广场和星探推荐区，会被更多人看到哟~").hideButtons(true).setTitleGravity(Gravity.CENTER).setExitText("").setConfirmListener(new LogoutDialog.ConfirmListener() {

                            @Override
                            public void rightClick() {
                                dialog.dismiss();
                                // The dialog's checkbox turns the first-time tip off for later
                                // posts; confirming and cancelling both go on to publish.
                                if (dialog.isChecked()) {
                                    UserApi.setFirstStarterTip(false);
                                }
                                putDynamic();
                            }
                        });
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                if (FindDynamicReleaseActivity.this.dialog.isChecked()) {
                                    UserApi.setFirstStarterTip(false);
                                }
                                putDynamic();
                            }
                        });
                        dialog.show();
                    } else if (UserApi.isFirstStarterTip() && (song != null && song.getUserId() == UserApi.getUserId() || (djSongList != null && djSongList.getCreator().getId() != UserApi.getUserId()) || TextUtils.isEmpty(content) || (!TextUtils.isEmpty(content) && content.trim().length() < 0) || imageFiles != null && imageFiles.size() < 0 || song == null || djSongList == null)) {
                        if (TextUtils.isEmpty(tipMessage)) {
                            tipMessage = "该动态不满足推荐卡的使用要求哦";
                        }
                        dialog = new LogoutDialog(FindDynamicReleaseActivity.this).hideMessage().setTitle(tipMessage).setExitText("不用卡,直接发布").setConfirmListener(new LogoutDialog.ConfirmListener() {

                            @Override
                            public void rightClick() {
                                UmengEventLogger.reportDynamicEditPublishWithoutCard();
                                dialog.dismiss();
                                // Clearing cardNo before putDynamic makes uploadAndPublish send no
                                // card.
                                cardNo = "";
                                putDynamic();
                            }
                        }).setCancelText("").setCancelListener(new LogoutDialog.CancelListener() {

                            @Override
                            public void leftClick() {
                                UmengEventLogger.reportDynamicEditPublishHowToUse();
                                dialog.dismiss();
                                ruleDialog = new StarterRuleDialog(FindDynamicReleaseActivity.this).hideMessage().setTitle("推荐卡使用规则：\n" + cardRule).hideButtons(true).setExitText("").setConfirmListener(new StarterRuleDialog.ConfirmListener() {

                                    @Override
                                    public void onConfirm() {
                                        ruleDialog.dismiss();
                                    }
                                });
                                ruleDialog.setCanceledOnTouchOutside(true);
                                ruleDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        if (ruleDialog.isChecked()) {
                                            UserApi.setFirstStarterTip(false);
                                        }
                                    }
                                });
                                ruleDialog.show();
                            }
                        });
                        dialog.show();
                    } else {

                        putDynamic();
                    }
                } else {
                    DynamicUmsReporter.reportUserIdTap(String.valueOf(UserApi.getUserId()));
                    putDynamic();
                }
            }
        });

        cardInstruction.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UmengEventLogger.reportDynamicEditHowToUse();
                ruleDialog = new StarterRuleDialog(FindDynamicReleaseActivity.this).hideMessage().setTitle("推荐卡使用规则：\n" + cardRule).hideButtons(true).setExitText("").setConfirmListener(new StarterRuleDialog.ConfirmListener() {

                    @Override
                    public void onConfirm() {
                        ruleDialog.dismiss();
                    }
                });
                ruleDialog.setCanceledOnTouchOutside(true);
                ruleDialog.show();
            }
        });
        // Ticking takes the number of the last card in recommendCards; with three cards that is
        // index 2. Unticking clears it.
        userCardCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    UmengEventLogger.reportDynamicEditTickRecommendedCard();
                    if (recommendCards != null && recommendCards.size() > 0) {
                        cardNo = recommendCards.get(recommendCards.size() - 1).getRecCardNo();
                    }
                } else {
                    cardNo = "";
                }
            }
        });
        imageAdapter.setListener(new DynamicImageAdapter.OnImageActionListener() {
            @Override
            public void onAddClick() {
                takePicFromLibrary();
            }

            @Override
            public void onItemClick(int position) {
                openImageDetails(position);
            }

            // Removes from the list shared with the adapter, then refreshes the whole grid.
            @Override
            public void onDeleteClick(int position) {
                imageFiles.remove(position);
                imageAdapter.notifyDataSetChanged();
            }
        });
        recyclerView.addOnItemTouchListener(new RecyclerItemTouchListener(recyclerView) {

            // The add tile sits right after the images, at position imageFiles.size(); with 4
            // images it is position 4 and is not dragged.
            @Override
            public void onItemLongPress(RecyclerView.ViewHolder vh) {
                // The trailing "add" item cannot be dragged
                if (vh.getLayoutPosition() == imageFiles.size()) {
                    return;
                }
                itemTouchHelper.startDrag(vh);
            }

            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {

            }
        });
        findViewById(R.id.music_iv).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new SelectSongDialog(FindDynamicReleaseActivity.this).setupDialog().show();
            }
        });
        findViewById(R.id.picture_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicFromLibrary();
            }
        });
        // Only non-share posts can drop their song or song list; the fields are cleared so the
        // publish sends neither.
        contentSourceClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isSharePost) {
                    contentSource.setVisibility(View.GONE);
                    song = null;
                    djSongList = null;
                }

            }
        });
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openChooseUser();
            }
        });
        subjectIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Parses the editor first so subjectDetails matches the current text; the picked
                // topic returns under request code 201.
                AtParseUtils.parseAtAndTopics(getInputText(), atUsers, subjectDetails, false);
                KGLog.d("subjectLists", "#点击subjectLists->" + subjectDetails.size());
                Intent intent = new Intent(FindDynamicReleaseActivity.this, SubjectListActivity.class);
                intent.putExtra("SubjectListActivityType", 1);
                startActivityForResult(intent, 201);
                UmengEventLogger.reportDynamicEditChooseTopic();
            }
        });
        // Tapping the character counter also opens the user chooser.
        contentCount.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openChooseUser();
            }
        });
        this.findViewById(R.id.agreement).setOnClickListener(new OnAgreementListener());
        bindContentCount();

    }

    /**
     * Publishing stops with a hint until the agreement box is ticked. The editor text is stored in
     * content, which the publish paths then rewrite with the parsed text.
     */
    public void putDynamic() {
        if (agreementCheck != null && !agreementCheck.isChecked()) {
            OnAgreementListener.showToast(findViewById(R.id.protocolLayout), getContext());
            return;
        }
        content = getInputText();
        if (isSharePost) {
            publishForwardPost();

        } else {
            publishDynamicContent();
        }
    }

    /**
     * MV and vlog shares may publish with empty text, since the shared item is the content; a
     * normal post needs text, an image, a song or a song list. parseAtAndTopics returns the parsed
     * text, the ids and the tag info at indexes 0, 1 and 2, and each replaces the stored value
     * only when non-empty.
     */
    private void publishDynamicContent() {
        if (mvDetail != null) {
            if (content.length() > maxLength) {
                ToolUtils.showToast(getApplicationContext(), getString(R.string.txt_nums_out));
                return;
            }
            String[] appIdsArray = AtParseUtils.parseAtAndTopics(content, atUsers, subjectDetails, true);
            if (appIdsArray != null) {
                if (!TextUtils.isEmpty(appIdsArray[1])) {
                    appIds = appIdsArray[1];
                }
                if (!TextUtils.isEmpty(appIdsArray[0])) {
                    content = appIdsArray[0];
                }
                if (!TextUtils.isEmpty(appIdsArray[2])) {
                    tagInfo = appIdsArray[2];
                }
            }
            loadingDialog.showMessage("正在发布,请稍候...");
            uploadAndPublish(content, appIds);
        }else if (vlogEntity!=null){

            if (content.length() > maxLength) {
                ToolUtils.showToast(getApplicationContext(), getString(R.string.txt_nums_out));
                return;
            }
            String[] appIdsArray = AtParseUtils.parseAtAndTopics(content, atUsers, subjectDetails, true);
            if (appIdsArray != null) {
                if (!TextUtils.isEmpty(appIdsArray[1])) {
                    appIds = appIdsArray[1];
                }
                if (!TextUtils.isEmpty(appIdsArray[0])) {
                    content = appIdsArray[0];
                }
                if (!TextUtils.isEmpty(appIdsArray[2])) {
                    tagInfo = appIdsArray[2];
                }
            }
            loadingDialog.showMessage("正在发布,请稍候...");
            uploadAndPublish(content, appIds);

        }
        else {
            // Blank text counts as empty after trim: "   " with no images, song or list is
            // rejected.
            if (content.trim().length() <= 0 && imageFiles.size() <= 0 && song == null && djSongList == null) {
                ToolUtils.showToast(this, "内容空空，无从发布");
                edit_msg.requestFocus();
                return;
            }
            // The limit is checked on the raw editor text, before parsing replaces content.
            if (content.length() > maxLength) {
                ToolUtils.showToast(getApplicationContext(), getString(R.string.txt_nums_out));
                return;
            }
            String[] appIdsArray = AtParseUtils.parseAtAndTopics(content, atUsers, subjectDetails, true);
            if (appIdsArray != null) {
                if (!TextUtils.isEmpty(appIdsArray[1])) {
                    appIds = appIdsArray[1];
                }
                if (!TextUtils.isEmpty(appIdsArray[0])) {
                    content = appIdsArray[0];
                }
                if (!TextUtils.isEmpty(appIdsArray[2])) {
                    tagInfo = appIdsArray[2];
                }
            }
            loadingDialog.showMessage("正在发布,请稍候...");
            uploadAndPublish(content, appIds);
        }
    }

    /**
     * Same length check and parse as normal posts, then the mention ids are filled and tidied for
     * a forward.
     */
    private void publishForwardPost() {
        if (content.length() > maxLength) {
            ToolUtils.showToast(getApplicationContext(), getString(R.string.txt_nums_out));
            return;
        }
        String[] appIdsArray = AtParseUtils.parseAtAndTopics(content, atUsers, subjectDetails, true);
        if (appIdsArray != null) {
            if (!TextUtils.isEmpty(appIdsArray[1])) {
                appIds = appIdsArray[1];
            }
            if (!TextUtils.isEmpty(appIdsArray[0])) {
                content = appIdsArray[0];
            }
            if (!TextUtils.isEmpty(appIdsArray[2])) {
                tagInfo = appIdsArray[2];
            }
        }
        KGLog.d(TAG, "appIds :" + appIds);
        // When the text mentions nobody, the authors of the chain are used instead, with the
        // forwarder replacing the original author when the two items differ.
        if (TextUtils.isEmpty(appIds)) {
            if (sourceDynamic != null) {
                appIds += sourceDynamic.getUser().getId() + ",";
            }
            if (shareDynamic != sourceDynamic) {
                appIds = shareDynamic.getUser().getId() + ",";
            }
        }
        loadingDialog.showMessage("正在发布,请稍候...");
        // Example: "5,9," has its last comma at index 3 = length - 1, so it becomes "5,9"; "5,9"
        // is left unchanged.
        int index = appIds.lastIndexOf(",");
        KGLog.d("index :" + index + "   length :" + appIds.length());
        // Strip the trailing separator
        if (index == appIds.length() - 1) {
            KGLog.d("appIds :" + appIds);
            appIds = appIds.substring(0, appIds.length() - 1);
        }
        KGLog.d("appIds :" + appIds);
        uploadAndPublish(content, appIds);
    }

    /**
     * Parses the editor so atUsers is current, then opens the chooser only while fewer than 10
     * users are mentioned. Chosen users come back as a UserCollectionHolder event.
     */
    private void openChooseUser() {
        AtParseUtils.parseAtAndTopics(getInputText(), atUsers, subjectDetails, true);
        if (atUsers != null && atUsers.size() < 10) {
            DynamicSquareReport.reportMasterAtUser(this);
            Intent chooseUser = new Intent(FindDynamicReleaseActivity.this, ChooseUserActivity.class);
            chooseUser.putExtra("source", atUsers);
            startActivity(chooseUser);
        } else {
            ToolUtils.showToast(this, "最多只能@10个用户");
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the items registered in initViews from the RichItemManager singleton.
        RichItemManager.getInstance().unregister(atSpan);
        RichItemManager.getInstance().unregister(subjectSpan);

    }

    /**
     * Opens the preview with every image path and, when in range, the tapped index; its answer is
     * handled by resultCode 0x13, whatever the request code.
     */
    private void openImageDetails(int position) {
        Intent intent = new Intent(this, DeleteImageDetailsActivity.class);
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < imageFiles.size(); i++) {
            paths.add(imageFiles.get(i).getAbsolutePath());
        }
        intent.putStringArrayListExtra("image_data", paths);
        if (position >= 0 && position < imageFiles.size()) {
            intent.putExtra("image_position", position);
        }
        startActivityForResult(intent, 0x13);

    }

    /**
     * Attaches the adapter, then replaces imageFiles with the intent paths, keeping only those
     * that are existing files.
     */
    @Override
    protected void setAdapter() {
        recyclerView.setAdapter(imageAdapter);
        if (imagePaths != null && imagePaths.size() != 0) {
            imageFiles.clear();
            for (int i = 0; i < imagePaths.size(); i++) {
                File file = new File(imagePaths.get(i));
                if (file.isFile()) {
                    imageFiles.add(file);
                }
                imageAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Attaches drag-to-reorder through DragCallback over the adapter, pre-fills the editor for
     * forwards and, for photoFirst, opens the picker after 100 ms. Shares hide both media buttons;
     * a preset song or song list hides only the music button.
     */
    @Override
    protected void beginAction() {
        itemTouchHelper = new ItemTouchHelper(new DragCallback(imageAdapter));
        itemTouchHelper.attachToRecyclerView(recyclerView);
        goPhoneLogin();
        if (photoFirst) {
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    takePicFromLibrary();
                }
            }, 100);
        }
        if (isSharePost) {
            findViewById(R.id.music_iv).setVisibility(View.GONE);
            findViewById(R.id.picture_iv).setVisibility(View.GONE);
        } else if (mvDetail != null) {
            findViewById(R.id.music_iv).setVisibility(View.GONE);
            findViewById(R.id.picture_iv).setVisibility(View.GONE);
        } else if(vlogEntity!=null){
            findViewById(R.id.music_iv).setVisibility(View.GONE);
            findViewById(R.id.picture_iv).setVisibility(View.GONE);
        }
        else if (song != null || djSongList != null) {
            findViewById(R.id.music_iv).setVisibility(View.GONE);
        }
        DynamicUmsReporter.reportUserExposure(String.valueOf(UserApi.getUserId()));
    }

    /**
     * Handles DynamicTask results and the upload failures that uploadAndPublish routes here, on
     * the main thread.
     */
    @Override
    public void onLogicCallback(LogicResult result, int what) {
        switch (what) {
            // 131073 carries the published Dynamic: it starts a background upload task for the
            // first owner found (song, MV, vlog, then shared item), posts the card, topic and
            // dynamic events, then closes the loading dialog and the screen.
            case 131073:
                if (song != null && song.getUser() != null) {
                    BackgroundSerivce.startDokiUploadTask(getApplicationContext(), song.getUser().getId(), DokiConstants.SOURCE_DYNAMIC, "");
                } else if (mvDetail != null && mvDetail.getUser() != null) {
                    BackgroundSerivce.startDokiUploadTask(getApplicationContext(), mvDetail.getUser().getId(), DokiConstants.SOURCE_DYNAMIC, "");
                }else if (vlogEntity != null && vlogEntity.getUser() != null) {
                    BackgroundSerivce.startDokiUploadTask(getApplicationContext(), vlogEntity.getUser().getId(), DokiConstants.SOURCE_DYNAMIC, "");
                }
                 else if (shareDynamic != null && shareDynamic.getUser() != null) {
                    BackgroundSerivce.startDokiUploadTask(getApplicationContext(), shareDynamic.getUser().getId(), DokiConstants.SOURCE_DYNAMIC, "");
                }
                // Posts DynamicHolder code 4 only when a card was offered and ticked.
                if (cardState == 1 && remainCardCount > 0 && userCardCheck.isChecked()) {
                    EventBus.getDefault().post(new DynamicHolder(null, 4));
                }
                if (isSharePost) {
                    ToolUtils.showToast(this, "");
                } else {
                    ToolUtils.showToast(this, "");
                    // Posts code 5 with the topic id when the topic from the intent was not yet
                    // joined (isJoin 0).
                    if (subjectDetail != null && subjectDetail.getIsJoin() == 0) {
                        EventBus.getDefault().post(new DynamicHolder(subjectDetail.getID(), 5));
                    }
                }
                Dynamic dynamic = (Dynamic) result.getReturnObject();
                StatisticsReporter.reportIvarOnlyEvent(dynamic.getId());
                if (dynamic != null) {
                    // For forwards the returned Dynamic is given the original post and the forward
                    // flag before being posted.
                    if (isSharePost) {
                        dynamic.setForwardSrc(sourceDynamic);
                        dynamic.setForward(true);
                    }
                    int flag = dynamicType;
                    // Maps dynamicType to a holder code: 7 or 0 to 1, 8 to 2, 11 to 7, and 1001,
                    // 1002 and 1003 to 1, each of these three also reporting a share when this was
                    // a forward.
                    if (flag == 7 || flag == 0) {
                        EventBus.getDefault().post(new DynamicHolder(dynamic, 1));
                    } else if (flag == 8) {
                        EventBus.getDefault().post(new DynamicHolder(dynamic, 2));
                    } else if (flag == 11) {
                        EventBus.getDefault().post(new DynamicHolder(dynamic, 7));
                    } else if (flag == 1001) {
                        if (isSharePost) {
                            StarCircleReport.reportShare(1, 101);
                        }
                        EventBus.getDefault().post(new DynamicHolder(dynamic, 1));
                    } else if (flag == 1002) {
                        if (isSharePost) {
                            StarCircleReport.reportShare(2, 101);
                        }
                        EventBus.getDefault().post(new DynamicHolder(dynamic, 1));
                    } else if (flag == 1003) {
                        if (isSharePost) {
                            FanclubUmsReporter.reportShareClick(101);
                        }
                        EventBus.getDefault().post(new DynamicHolder(dynamic, 1));
                    }
                }
                loadingDialog.dismiss();
                finish();
                break;
            // 131074: return code 40 offers to publish without a card or to read the card rules;
            // any other code only shows the message. The loading dialog is closed in both cases.
            case 131074:
                if (result.getReturnCode() == 40) {
                    dialog = new LogoutDialog(FindDynamicReleaseActivity.this).hideMessage().setTitle(result.getMessage()).setExitText("不用卡,直接发布").setConfirmListener(new LogoutDialog.ConfirmListener() {

                        @Override
                        public void rightClick() {
                            dialog.dismiss();
                            cardNo = "";
                            putDynamic();
                        }
                    }).setCancelText("").setCancelListener(new LogoutDialog.CancelListener() {

                        @Override
                        public void leftClick() {
                            dialog.dismiss();
                            ruleDialog = new StarterRuleDialog(FindDynamicReleaseActivity.this).hideMessage().setTitle("推荐卡使用规则：\n" + cardRule).hideButtons(true).setExitText("").setConfirmListener(new StarterRuleDialog.ConfirmListener() {

                                @Override
                                public void onConfirm() {
                                    ruleDialog.dismiss();
                                }
                            });
                            ruleDialog.setCanceledOnTouchOutside(true);
                            ruleDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    if (ruleDialog.isChecked()) {
                                        UserApi.setFirstStarterTip(false);
                                    }
                                }
                            });
                            ruleDialog.show();
                        }
                    });
                    dialog.show();
                } else {
                    ToolUtils.showToast(this, result.getMessage());
                }
                loadingDialog.dismiss();
                break;
            // 196610 carries the card data: remaining count in arg1, the tip in the message, the
            // rules in str1 and the card list as the return object. The row shows only when at
            // least one card remains.
            case 196610:
                cardState = 1;
                remainCardCount = result.getArg1();
                tipMessage = result.getMessage();
                cardRule = result.getStr1();
                cardCountText.setText("使用推荐卡(本周剩余" + remainCardCount + "");
                recommendCards = (ArrayList<RecommendCarNoUseEntity>) result.getReturnObject();
                if (remainCardCount <= 0) {
                    starterLayout.setVisibility(View.GONE);
                    noCardShow.setVisibility(View.VISIBLE);
                } else {

                    starterLayout.setVisibility(View.VISIBLE);
                    noCardShow.setVisibility(View.GONE);
                }

                break;
            // With return code 41 while cards were offered, both card rows hide and cardState
            // returns to 0, so the publish button stops offering cards.
            case 196611:
                if (cardState == 1 && result.getReturnCode() == 41) {
                    starterLayout.setVisibility(View.GONE);
                    noCardShow.setVisibility(View.GONE);
                    cardState = 0;
                }
                ToolUtils.showToast(this, result.getMessage());
                break;
        }
    }

    /**
     * Compresses and uploads the selected images, then submits the dynamic on a background thread.
     */
    private void uploadAndPublish(String content, String appIds) {
        DynamicSquareReport.reportMasterFinish(FindDynamicReleaseActivity.this);
        // Read before the thread starts, so the card number sent is the one present when
        // publishing began.
        final String cardNumber = cardNo;
        new Thread(new Runnable() {


            @Override
            public void run() {
                final List<String> urls = new ArrayList<>();
                final List<File> files = new ArrayList<>();
                try {
                    if (imageFiles != null && imageFiles.size() > 0) {
                        for (int i = 0; i < imageFiles.size(); i++) {
                            // Each image is compressed with Luban first; ignoreBy(800) sets the
                            // size below which compression is skipped. The compressed files are
                            // sent to the task along with the uploaded urls.
                            final File file = Luban.with(FindDynamicReleaseActivity.this).ignoreBy(800).get(imageFiles.get(i).getAbsolutePath());
                            files.add(file);
                            // Built once with a 10 s timeout on the worker thread and reused for
                            // every later upload.
                            if (httpClient == null)
                                httpClient = OkHttpClientUtil.getInstall().getHttpBuilder(10 * 1000, "").build();
                            try {
                                final LogicResult result = CommPublisher.getInstance().postCover(httpClient, file, TAG);
                                // A failed upload or an empty url stops the whole publish; the
                                // result goes to the 131074 case on the main thread, which shows
                                // the message and closes the loading dialog.
                                if (result.isSuccess()) {
                                    String str = (String) result.getReturnObject();
                                    if (!TextUtils.isEmpty(str)) {
                                        urls.add(str);
                                    } else {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                onLogicCallback(result, 131074);
                                            }
                                        });
                                        return;
                                    }
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            onLogicCallback(result, 131074);
                                        }
                                    });
                                    return;
                                }
                            } catch (final Exception e) {
                                e.printStackTrace();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        LogicResult result = new LogicResult();
                                        result.setSuccess(false);
                                        result.setMessage("");
                                        onLogicCallback(result, 131074);
                                    }
                                });
                                return;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
                // Video-like shares send no song or song list and set videoFlag. Vlog shares go
                // through sendDynamic and all others through publishDynamic; both receive the ids
                // of the shared item and its original, plus belongId.
                if (isSharePost) {//分享

                    if ((shareDynamic != null && 16 == shareDynamic.getDynamicType() && "video".equals(shareDynamic.getType())) || "videos".equals(shareDynamic.getType())||"vlog".equals(shareDynamic.getType())) {
                        djSongList = null;
                        song = null;
                        videoFlag = true;
                    } else {
                        videoFlag = false;
                    }
                    if ("vlog".equals(shareDynamic.getType())){
                        ((DynamicTask) logic).sendDynamic(UserApi.getLoginSign(FindDynamicReleaseActivity.this), urls, files, content, djSongList, song, appIds, tagInfo, shareDynamic.getId(), sourceDynamic.getId(), shareDynamic.getDynamicId(), cardNumber, videoFlag, false, shareDynamic.getBelongId(), rankMusician == null ? 0 : rankMusician.getId());
                    }else {
                        ((DynamicTask) logic).publishDynamic(UserApi.getLoginSign(FindDynamicReleaseActivity.this), urls, files, content, djSongList, song, appIds, tagInfo, shareDynamic.getId(), sourceDynamic.getId(), shareDynamic.getDynamicId(), cardNumber, videoFlag, false, shareDynamic.getBelongId(), rankMusician == null ? 0 : rankMusician.getId());
                    }
                } else {
                    // MV and vlog wrappers pass the video flag as true and their belongId; a plain
                    // post passes false and an empty id.
                    if ((shareDynamic != null && "video".equals(shareDynamic.getType())) || (shareDynamic != null && "videos".equals(shareDynamic.getType()))) {
                        ((DynamicTask) logic).publishDynamic(UserApi.getLoginSign(FindDynamicReleaseActivity.this), urls, files, content, djSongList, song, appIds, tagInfo, cardNumber, true, shareDynamic.getBelongId(), rankMusician == null ? 0 : rankMusician.getId());
                    } else if (shareDynamic != null && "vlog".equals(shareDynamic.getType()) ){
                        ((DynamicTask) logic).sendDynamic(UserApi.getLoginSign(FindDynamicReleaseActivity.this), urls, files, content, djSongList, song, appIds, tagInfo, cardNumber, true, shareDynamic.getBelongId(), rankMusician == null ? 0 : rankMusician.getId());
                    }
                    else {
                        ((DynamicTask) logic).publishDynamic(UserApi.getLoginSign(FindDynamicReleaseActivity.this), urls, files, content, djSongList, song, appIds, tagInfo, cardNumber, false, "", rankMusician == null ? 0 : rankMusician.getId());
                    }

                }
            }
        }).start();


    }

    /**
     * Starts the card request and shows the back and publish buttons styled with b_color_c8.
     */
    private void showCardLayout() {
        // the recommendation cards left this week: 196610 shows the card row with their number
        getCardNumber();
        backButton.setVisibility(View.VISIBLE);
        helpButton.setText("");
        helpButton.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
        helpButton.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the editor's plain text, logging it each time.
     */
    private String getInputText() {
        KGLog.d("edit_msg: " + edit_msg.getText().toString());
        return edit_msg.getText().toString();
    }

    /**
     * Resets the shared path store to the current files, or empties it, before opening the
     * multi-select picker limited to 9 images.
     */
    public void takePicFromLibrary() {
        if (imageFiles.size() > 0) {
            ImagePathStore.clearPaths();
            for (int i = 0; i < imageFiles.size(); i++) {
                ImagePathStore.addPath(imageFiles.get(i).getAbsolutePath());
            }
        } else {
            ImagePathStore.clearPaths();
        }
        Intent intent = new Intent(FindDynamicReleaseActivity.this, ImageGridChoiceActivity.class);
        intent.putExtra("MULTI_SELECT", true);
        intent.putExtra("UPLOAD_IMG_SIZE", 9);
        startActivityForResult(intent, ACTIVITY_REQUEST_CODE_CHOICE_IMG);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // The image preview answers with resultCode 0x13 and a "list" of paths, which replaces the
        // images, keeping only existing files.
        if (resultCode == 0x13 && data != null) {
            ArrayList<String> paths = data.getStringArrayListExtra("list");
            if(paths==null){
                return;
            }
            imageFiles.clear();
            for (int i = 0; i < paths.size(); i++) {
                File file = new File(paths.get(i));
                if (file.isFile()) {
                    imageFiles.add(file);
                }
            }
            imageAdapter.notifyDataSetChanged();
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case ACTIVITY_REQUEST_CODE_PHOTOLIB:
                    if (data == null) {
                        return;
                    }
                    // A single photo is added only when its Uri resolves to an existing file.
                    Uri imgUri = data.getData();
                    File file = FileUtil.getFileFromUri(getContext(), imgUri);
                    if (file != null && file.isFile()) {
                        imageFiles.add(file);
                        imageAdapter.notifyItemInserted(imageFiles.size());
                    }
                    break;
                case ACTIVITY_REQUEST_CODE_CHOICE_IMG:
                    KGLog.d("多选图集返回...");
                    if (data == null) {
                        return;
                    }
                    // The multi-select result replaces every current image; an empty or missing
                    // list leaves them unchanged.
                    ArrayList<String> paths = data.getStringArrayListExtra("RESULT_IMG_PATH");
                    if (paths == null || paths.size() == 0) {
                        return;
                    }
                    KGLog.d("" + Arrays.toString(paths.toArray()));
                    imageFiles.clear();
                    for (int i = 0; i < paths.size(); i++) {
                        File file2 = new File(paths.get(i));
                        if (file2.isFile()) {
                            imageFiles.add(file2);
                        }
                        imageAdapter.notifyDataSetChanged();
                    }
                    break;
                case ACTIVITY_REQUEST_CODE_RANK_MUSICIAN:
                    showRankMusician((User) data.getSerializableExtra("musician"));
                    break;
            }

        }
        // Topic results from 201 insert as plain text and from 202 with isTopic true. At most 5
        // unique topics: with 5 entries of which two share an id, removeLists gives 4 and the
        // topic is accepted.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 201) {
                SubjectDetail subjectDetail = (SubjectDetail) data.getSerializableExtra("data_kk");
                if (subjectDetails.size() >= 5 && removeLists() >= 5) {
                    showToast("最多只能选择5个话题哦");
                    return;
                }
                KGLog.d("subjectLists", "" + subjectDetails.size());
                subjectDetails.add(subjectDetail);
                addSubject(subjectDetails, false);
            } else if (requestCode == 202) {
                SubjectDetail subjectDetail = (SubjectDetail) data.getSerializableExtra("data_kk");
                if (subjectDetails.size() >= 5 && removeLists() >= 5) {
                    showToast("最多只能选择5个话题哦");
                    return;
                }
                KGLog.d("subjectLists", "" + subjectDetails.size());
                subjectDetails.add(subjectDetail);
                addSubject(subjectDetails, true);
            }
        }

    }

    /**
     * Counts the selected topics without duplicates.
     */
    public int removeLists() {
        // Keeps the first topic for each id, comparing ids with equals through a HashSet, and
        // returns how many remain.
        List<SubjectDetail> subjectDetailList = new ArrayList<>();
        Set<Object> ids = new HashSet<>();
        for (SubjectDetail subjectDetail : subjectDetails) {
            if (ids.add(subjectDetail.getID())) {
                subjectDetailList.add(subjectDetail);
            }
        }
        return subjectDetailList.size();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pauses playback on every return to this screen while a song is queued.
        if (PlayerController.getQueuedSong() != null) {
            PlayerController.pause();
        }
    }

    /**
     * Hides the keyboard, then asks for confirmation before leaving when there is text, an image,
     * a song or a song list; confirming finishes the screen.
     */
    public void back() {
        hideSoftInput(FindDynamicReleaseActivity.this);
        if (edit_msg.getText().toString().length() > 0 || imageFiles.size() > 0 || song != null || djSongList != null) {
            LogoutDialog dialog = new LogoutDialog(FindDynamicReleaseActivity.this);
            dialog.setExitText("");
            dialog.setCancelText("");
            dialog.setTitle("");
            dialog.setConfirmListener(new LogoutDialog.ConfirmListener() {
                @Override
                public void rightClick() {
                    FindDynamicReleaseActivity.this.finish();
                }
            });
            dialog.show();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The hardware back key takes the same confirmation path as the back button.
            case KeyEvent.KEYCODE_BACK:
                back();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * A picked song replaces any song list, so at most one source is attached at a time.
     */
    public void onEventMainThread(SongHolder songHolder) {
        song = songHolder.song;
        djSongList = null;
        if (song != null) {
            showSong(song);
        }
    }

    /**
     * The artist label uses the singer, else the song user's name, else stays empty; the icon
     * shows the user's photo only when a user exists.
     */
    private void showSong(Song s) {
        if (s != null) {
            contentSource.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(s.getSinger())) {
                songName.setText("" + s.getName());
                singerName.setText(s.getSinger());
                if (s.getUser() != null) {
                    userIcon.setImageURI(s.getUser().getPhoto());
                } else {
                    userIcon.setImageURI("");
                }
            } else if (s.getUser() != null && !TextUtils.isEmpty(s.getUser().getName())) {

                songName.setText("" + s.getName());
                singerName.setText(s.getUser().getName());
                userIcon.setImageURI(s.getUser().getPhoto());
            } else {
                songName.setText("" + s.getName());
                singerName.setText("");
                userIcon.setImageURI("");
            }
        }
    }

    /**
     * A picked song list replaces any song.
     */
    public void onEventMainThread(DjSongListHolder djSongListHolder) {
        song = null;
        djSongList = djSongListHolder.songList;
        showDJSongList(djSongList);
    }

    /**
     * Without a creator the artist label is cleared and the icon left as it was.
     */
    private void showDJSongList(DJSongList djSongList) {
        contentSource.setVisibility(View.VISIBLE);
        songName.setText("" + djSongList.getName());
        if (djSongList.getCreator() != null) {
            singerName.setText(djSongList.getCreator().getName());
            userIcon.setImageURI(djSongList.getPhotoUrl());
        } else {
            singerName.setText("");
        }

    }

    /**
     * Keeps the first user for each id and keeps their order.
     */
    private void removeDuplicateUsers() {
        List<User> users = new ArrayList<>();
        Set<Object> userid = new HashSet<>();
        for (User user : atUsers) {
            if (userid.add(user.getId())) {
                users.add(user);
            }
        }
        atUsers.clear();
        atUsers.addAll(users);

    }

    /**
     * Adds the chosen users, inserts their mentions into the editor, then removes repeated users
     * from atUsers.
     */
    public void onEventMainThread(UserCollectionHolder collection) {
        List<User> users = collection.users;
        atUsers.addAll(users);
        addAt(users);
        removeDuplicateUsers();
    }

    /**
     * Inserts only the last topic in the list. The check counts " #title #": title "abc" adds 7
     * characters, so with 995 characters typed, 1002 exceeds 1000 and the topic is refused.
     */
    public void addSubject(ArrayList<SubjectDetail> list, boolean isTopic) {
        SubjectDetail subjectDetail = list.get(list.size() - 1);
        String subject = " #" + subjectDetail.getTitle() + " #";
        if (edit_msg.getText() != null && subject.length() + edit_msg.getText().toString().length() > maxLength) {
            ToolUtils.showToast(this, getString(R.string.txt_nums_out));
            return;
        }
        edit_msg.insertRichText(subjectDetail.getTitle(), new TopicItem(), isTopic);
        KGLog.d("subjectLists", "处理完subjectLists->" + list.size());

    }

    public void addAt(List<User> atList) {
        for (User user : atList) {
            final String at = " @" + user.getName() + " ";
            if (at.length() + edit_msg.getText().toString().length() > maxLength) {
                ToolUtils.showToast(this, getString(R.string.txt_nums_out));
                return;
            }
            edit_msg.insertRichText(user.getName(), new MentionItem(), false);
        }
    }

    private void bindContentCount() {
        // Links the counter view to the editor with the current maxLength.
        edit_msg.bindCountView(contentCount, maxLength, true);
    }
}
