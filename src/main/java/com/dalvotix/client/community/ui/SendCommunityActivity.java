/*
 * Builds and publishes a community post made of a title, rich body text with @mentions, up to nine
 * images, up to three activities, one target plate, and either songs or voice recordings, which
 * the code keeps from coexisting. The lists songs, records, plates and imageFiles are handed by
 * reference to their adapters, so every change must be followed by a notify call. Child screens
 * return picks through onActivityResult or EventBus onEventMainThread handlers, and the
 * SelectedSongs singleton mirrors the chosen songs and record paths. sendPost checks the form on
 * the UI thread, then a worker thread uploads images and any recordings that have not been
 * uploaded yet before calling PostPublisher.publishPost. Results come back through
 * onLogicCallback, keyed by a numeric code.
 */
package com.dalvotix.client.community.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.jalratia.wsing.template.common.adapter.AdapterListener;
import com.jalratia.wsing.template.common.adapter.ItemHolder;
import com.zaltatro.common.player.PlayerController;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.preference.AppCommonPref;
import com.zaltatro.framework.http.utils.OkHttpClientUtil;
import com.zaltatro.framework.luban.Luban;
import com.zaltatro.framework.upload.provider.UploadInfo;
import com.dalvotix.client.widget.FlowLayoutManager;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.community.CommunityStats;
import com.dalvotix.client.community.LengthLimitWatcher;
import com.dalvotix.client.community.SearchPlateActivity;
import com.dalvotix.client.community.active.GetSendToActiveActivity;
import com.dalvotix.client.community.active.adapter.SendCircleActiveAdapter;
import com.dalvotix.client.community.active.entity.CircleActive;
import com.dalvotix.client.community.adapter.SendMusicAdapter;
import com.dalvotix.client.community.adapter.SendPlateAdapter;
import com.dalvotix.client.community.adapter.SendRecordAdapter;
import com.dalvotix.client.community.dialogs.ChooseSongDialog;
import com.dalvotix.client.community.entity.CmyInfoListDetailEntity;
import com.dalvotix.client.community.entity.KuGouSongBookEntity;
import com.dalvotix.client.community.entity.Plate;
import com.dalvotix.client.community.entity.Post;
import com.dalvotix.client.community.entity.SendRecordEntity;
import com.dalvotix.client.community.entity.SendSongEntity;
import com.dalvotix.client.community.event.InfoListItem;
import com.dalvotix.client.community.event.PostHolder;
import com.dalvotix.client.community.list.PostPublisher;
import com.dalvotix.client.community.player.RecordPlayManager;
import com.dalvotix.client.community.upload.UploadFileThread;
import com.dalvotix.client.community.util.SelectedSongs;
import com.dalvotix.client.community.widget.RecordPlayStateView;
import com.dalvotix.client.database.UserCache;
import com.dalvotix.client.exception.TaggedException;
import com.dalvotix.client.find.release.album.DeleteImageDetailsActivity;
import com.dalvotix.client.find.release.album.ImageGridChoiceActivity;
import com.dalvotix.client.find.release.album.adapter.DynamicImageAdapter;
import com.dalvotix.client.find.release.album.drag.DragCallback;
import com.dalvotix.client.find.release.album.picker.ImagePathStore;
import com.dalvotix.client.find.release.event.UserCollectionHolder;
import com.dalvotix.client.find.release.helper.AtParseUtils;
import com.dalvotix.client.find.release.helper.RecyclerItemTouchListener;
import com.dalvotix.client.find.release.richmodule.item.MentionItem;
import com.dalvotix.client.find.release.richmodule.item.RichItemManager;
import com.dalvotix.client.find.release.richmodule.view.RichEdittext;
import com.dalvotix.client.find.release.ui.ChooseUserActivity;
import com.dalvotix.client.leaders.LeaderManager;
import com.dalvotix.client.leaders.entity.LeaderEntity;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.visitor.MyHomeApi;
import com.dalvotix.client.parser.SongParser;
import com.dalvotix.client.subject.entity.SubjectDetail;
import com.dalvotix.client.util.CommPublisher;
import com.dalvotix.client.util.ConfigManager;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.OnAgreementListener;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.verification.dialog.BindPhoneTipsDialog;
import com.dalvotix.client.videorecord.dialog.LoadingDialog;
import com.dalvotix.client.videorecord.upload.VideoUploadThread;
import com.dalvotix.client.widget.LogoutDialog;
import com.dalvotix.client.widget.OffsetDecoration;
import com.ypy.eventbus.EventBus;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 发帖页面
 */
public class SendCommunityActivity extends SingBaseCompatActivity implements AdapterListener {
    /**
     * Upper bound on the plate list. The search-result branch of onActivityResult trims the list
     * with the literal 4, which is the same value.
     */
    public static final int maxPlate = 4;
    public static final String KEY_PLATE = "key_plate";
    public static final String KEY_RECORD_ENTITY = "key_record_entity";
    public static final String KEY_UGC_SONG = "key_ugc_song";
    public static final String KEY_SONG = "key_song";
    public static final String KEY_ACTIVE = "key_active";
    public static final String KEY_IMAGES = "key_images";
    public static final String KEY_IS_VIDEO = "key_video";
    public static final String KEY_BLOCK = "key_block";
    public static final String KEY_CURRENT_FILTER = "currentFilter";
    public static final String KEY_CURRENT_FILTER_FILE = "currentFilterfile";
    /**
     * Request codes for the plate search and activity chooser. Their results are only read when
     * the result code is -1, the platform's RESULT_OK.
     */
    public static final int KEY_RESULT_SEARCH = 1002;
    public static final int KEY_RESULT_ACITVE = 1003;

    private NestedScrollView scrollView;
    public RichEdittext edit_msg;
    public EditText titleEdit;
    protected TextView titleText;
    protected TextView helpButton;
    public TextView tv_content_count;
    protected ImageView backButton;

    private View plateOtherView;
    private View plateTitleView;
    private RecyclerView imageList;
    private RecyclerView plateList;
    private RecyclerView musicList;
    private RecyclerView recordList;
    private View recordButton;
    private View musicButton;
    private View pictureButton;

    private PopupWindow tipsPopup;
    private ImageView tipsImage;
    private View tipsView;

    private ChooseSongDialog activeSelectDialog;

    private SendPlateAdapter platesAdapter;
    private SendMusicAdapter musicAdapter;
    private SendRecordAdapter recordAdapter;
    private SendCircleActiveAdapter activeAdapter;
    private RecyclerView activeList;
    private ImageView addActiveButton;
    private View addActiveLayout;
    private CheckBox agreementCheck;

    /**
     * Backing lists shared by reference with recordAdapter and musicAdapter. The upload thread
     * reads records and also writes recordHash back into its entries.
     */
    private ArrayList<SendRecordEntity> records;
    private ArrayList<SendSongEntity> songs;
    private ArrayList<Plate> plates;
    private ArrayList<String> imagePaths;
    /**
     * Caps read from ConfigManager in readIntentData. updateMusicButton and updateRecordButton
     * compare the list sizes against them.
     */
    private int songLimit;
    private int recordLimit;

    /**
     * Whether the one-time song and record tip popups may still appear. initClass loads them from
     * preferences, and showTips switches them off.
     */
    private boolean showSongTip = true;
    private boolean showRecordTip = true;
    /**
     * Set when the KEY_BLOCK extra is non-empty. It hides the plate chooser row and makes finish
     * show a hint toast unless a post succeeded first.
     */
    private boolean hasBlock;

    /**
     * Items passed in through the intent. beginAction replays them through the same handlers that
     * child-screen results use.
     */
    private SendRecordEntity pendingRecord;
    private UploadInfo ugcSong;
    private Plate selectedPlate;
    private CircleActive circleActive;
    private Song pendingSong;
    private KuGouSongBookEntity pendingKugouSong;

    private ItemTouchHelper itemTouchHelper;
    private DynamicImageAdapter imageAdapter;
    private ArrayList<File> imageFiles;

    /**
     * Registered with RichItemManager in initViews and unregistered in onDestroy, so the
     * registration lasts exactly as long as the screen.
     */
    private MentionItem richModuleListener;

    /**
     * Body length cap. It feeds the count view and is also checked by addAt before each mention is
     * inserted.
     */
    private int maxContentLength = 1000;
    /**
     * Mentioned users and topics. AtParseUtils reads both when the content is parsed. atUsers is
     * deduplicated by id after each chooser result.
     */
    private ArrayList<User> atUsers;
    private ArrayList<SubjectDetail> atSubjects;

    /**
     * Created lazily on the upload thread by ensureHttpClient. finish cancels its running calls
     * that carry this screen's TAG.
     */
    private OkHttpClient httpClient;
    private LoadingDialog loadingDialog;
    private LogoutDialog confirmDialog;

    /**
     * The object returned here becomes `logic`, and later code casts `logic` to PostPublisher. It
     * must therefore stay a PostPublisher or those casts throw ClassCastException.
     */
    @Override
    protected BaseLogic creatLogic() {
        return loginOneKey();
    }

    protected PostPublisher loginOneKey() {
        PostPublisher component = new PostPublisher(TAG, this);
        return component;
    }

    /**
     * Creates plates even when there are no extras, so setAdapter always gets a list. The song and
     * record limits are read whether or not extras exist.
     */
    @Override
    protected void readIntentData(Intent intent) {
        plates = new ArrayList<>();
        Bundle data = intent.getExtras();
        if (data != null) {
            Serializable s = data.getSerializable(KEY_IMAGES);
            if (s != null)
                imagePaths = (ArrayList<String>) s;
            SendRecordEntity entity = data.getParcelable(KEY_RECORD_ENTITY);
            this.pendingRecord = entity;
            UploadInfo ugc = data.getParcelable(KEY_UGC_SONG);
            this.ugcSong = ugc;
            s = data.getSerializable(KEY_PLATE);
            if (s != null)
                this.selectedPlate = (Plate) s;
            // A plate passed in is marked as added and becomes the only entry. beginAction then
            // skips loadPlates, so the server list never replaces it.
            if (selectedPlate != null) {
                selectedPlate.setAdd(true);
                plates.add(selectedPlate);
            }
            s = data.getSerializable(KEY_ACTIVE);
            if (s != null)
                this.circleActive = (CircleActive) s;
            Song usong = data.getParcelable(KEY_SONG);
            this.pendingSong = usong;
            KuGouSongBookEntity usong1 = data.getParcelable("key_kugou_song");
            this.pendingKugouSong = usong1;
            // Any non-empty KEY_BLOCK string turns the flag on. The value itself is never read.
            hasBlock = !TextUtils.isEmpty(data.getString(KEY_BLOCK));
        }
        songLimit = ConfigManager.getInstance().getSongCount();
        recordLimit = ConfigManager.getInstance().getRecordCount();
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_send_community;
    }

    /**
     * Turns incoming image paths into File objects and keeps only those that are existing regular
     * files. For example, paths [a, b] where b is missing give imageFiles [a].
     */
    @Override
    protected void initClass() {
        songs = new ArrayList<>();
        records = new ArrayList<>();
        imageFiles = new ArrayList<>();
        atSubjects = new ArrayList<>();
        atUsers = new ArrayList<>();
        richModuleListener = new MentionItem();
        // Both preferences default to true, so each tip can appear the first time a song or
        // recording is added.
        showRecordTip = AppCommonPref.getInstance().getBoolean("showRecord", true);
        showSongTip = AppCommonPref.getInstance().getBoolean("showSong", true);
        if (imagePaths != null && imagePaths.size() != 0) {
            for (int i = 0; i < imagePaths.size(); i++) {
                File file = new File(imagePaths.get(i));
                if (file.isFile()) {
                    imageFiles.add(file);
                }
            }
        }
    }

    @Override
    protected void findViews() {
        scrollView = (NestedScrollView) findViewById(R.id.nestedScrollView);
        titleText = (TextView) findViewById(R.id.client_layer_title_text);
        backButton = (ImageView) findViewById(R.id.client_layer_back_button);
        helpButton = (TextView) findViewById(R.id.client_layer_help_button);
        plateOtherView = findViewById(R.id.plateOther);
        plateTitleView = findViewById(R.id.plateTitle);
        imageList = (RecyclerView) findViewById(R.id.rv);
        plateList = (RecyclerView) findViewById(R.id.rvPlate);
        musicList = (RecyclerView) findViewById(R.id.rvMusic);
        recordList = (RecyclerView) findViewById(R.id.rvRecord);
        edit_msg = (RichEdittext) findViewById(R.id.edit_msg);
        titleEdit = (EditText) findViewById(R.id.titleEdit);
        tv_content_count = (TextView) findViewById(R.id.tv_content_count);
        recordButton = findViewById(R.id.a_recording_btn);
        musicButton = findViewById(R.id.music_iv);
        pictureButton = findViewById(R.id.picture_iv);
        activeList = (RecyclerView) findViewById(R.id.rv_active);
        addActiveButton = (ImageView) findViewById(R.id.add_active);
        addActiveLayout = findViewById(R.id.add_layout);
        agreementCheck = (CheckBox) findViewById(R.id.agreement_check);
    }

    @Override
    protected void initViews() {
        // Registers the mention listener before the rich editor is used. onDestroy undoes it.
        RichItemManager.getInstance().register(richModuleListener);
        imageList.setNestedScrollingEnabled(false);
        imageList.setHasFixedSize(true);

        imageAdapter = new DynamicImageAdapter(this, imageFiles);
        // Nine images is also the UPLOAD_IMG_SIZE sent to the picker in takePicFromLibrary, so the
        // picker and the grid agree on the cap.
        imageAdapter.setMaxCount(9);
        // Three-column grid with vertical scrolling turned off, so the enclosing NestedScrollView
        // scrolls the whole page instead of the grid.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setAutoMeasureEnabled(true);

        {
            // Converts 8 dp to pixels once. The decoration gets half of it for one offset and the
            // full amount for another.
            int space = ToolUtils.dip2px(this, 8);
            imageList.addItemDecoration(new OffsetDecoration(space / 2, 0, space));
        }
        imageList.setLayoutManager(layoutManager);

        // DragCallback reorders imageAdapter's items. Dragging is started by hand from the
        // long-press listener in addListeners, not by the helper's default long press.
        ItemTouchHelper.Callback call = new DragCallback(imageAdapter);
        itemTouchHelper = new ItemTouchHelper(call);
        itemTouchHelper.attachToRecyclerView(imageList);

        imageList.setAdapter(imageAdapter);
        titleText.setText("发贴");
        helpButton.setText("发布");
        helpButton.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
        // Runs after a 500 ms delay. The title only takes focus when showLead reports that no
        // guide is pending, so the keyboard does not cover the guide.
        activeList.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!showLead()) {
                    titleEdit.setFocusableInTouchMode(true);
                    titleEdit.requestFocus();
                }
            }
        }, 500);
        // INVISIBLE, not GONE, so the row keeps its space in the layout.
        if (hasBlock)
            plateOtherView.setVisibility(View.INVISIBLE);
        activeList.setLayoutManager(new FlowLayoutManager(this));

        // Starts with a null list. An activity passed in through the intent is added as the first
        // selection.
        activeAdapter = new SendCircleActiveAdapter(this, null, TAG);
        if (circleActive != null) {
            activeAdapter.addActive(circleActive);
            activeAdapter.notifyDataSetChanged();
        }
        activeList.setAdapter(activeAdapter);
    }

    /**
     * Returns true whenever the guide id reports 1, even if the stub was already inflated. In that
     * case findViewById returns null, nothing is shown, and the title still does not take focus.
     */
    public boolean showLead() {
        if (LeaderManager.getInstance().getNeedShowId("NAME_SEND_POST") == 1) {
            ViewStub viewStub = (ViewStub) findViewById(R.id.send_view_stub);
            View viewById = null;
            if (viewStub != null) {
                viewById = viewStub.inflate();
            }
            if (viewById != null) {
                LeaderManager.getInstance().showLead(viewById, new LeaderManager.DismissCallback() {
                    @Override
                    public void onDismiss() {
                        // On dismissal, records the guide as shown and broadcasts a LeaderEntity
                        // so other listeners learn it ended.
                        LeaderManager.getInstance().endShow("NAME_SEND_POST", 1);
                        LeaderEntity leaderEntity = new LeaderEntity("NAME_SEND_POST", 1, 1);
                        EventBus.getDefault().post(leaderEntity);
                    }
                });
            }
            return true;
        }
        return false;
    }

    @Override
    protected void addListeners() {
        // Tapping anywhere on the protocol row toggles the agreement checkbox.
        findViewById(R.id.protocolLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agreementCheck.setChecked(!agreementCheck.isChecked());
            }
        });
        addActiveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At most three activities. With three already selected, the chooser is not
                // opened.
                if (activeAdapter.getIds().size() >= 3) {
                    showToast("客官，最多同时参与3个活动哦~");
                    return;
                }
                CommunityStats.reportCircleEventAdd();
                Plate selectedPlate = platesAdapter.getSelectedPlate();
                Intent intent = new Intent(SendCommunityActivity.this, GetSendToActiveActivity.class);
                // Sends the selected plate's id, when there is one, along with the current
                // activity ids to the chooser. The pick comes back under KEY_RESULT_ACITVE.
                if (selectedPlate != null) {
                    intent.putExtra("active_block_id", selectedPlate.getId());
                }
                intent.putExtra("active_choice_id_list", activeAdapter.getIds());
                intent.putExtra("active_list_mode", 1);
                startActivityForResult(intent, KEY_RESULT_ACITVE);
            }
        });

        // Binds the counter view to the same 1000-character cap used by addAt and the length
        // watcher.
        edit_msg.bindCountView(tv_content_count, maxContentLength, false);

        // Debounced listeners guard record, music, send and back against double taps. The picture
        // and @ buttons use plain listeners.
        recordButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                CommunityStats.reportPostGatherEditChoice(4);
                onRecordButtonClick();
            }
        });
        musicButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                CommunityStats.reportPostGatherEditChoice(1);
                onMusicButtonClick();
            }
        });
        pictureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommunityStats.reportPostGatherEditChoice(2);
                takePicFromLibrary();
            }
        });
        findViewById(R.id.a_follow_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommunityStats.reportPostGatherEditChoice(3);
                chooseAtUser();
            }
        });

        // imageFiles is the same list the adapter was built with, so removing from it and then
        // notifying is enough to update the grid.
        imageAdapter.setListener(new DynamicImageAdapter.OnImageActionListener() {
            @Override
            public void onAddClick() {
                takePicFromLibrary();
            }

            @Override
            public void onItemClick(int position) {
                openImageDetail(position);
            }

            @Override
            public void onDeleteClick(int position) {
                imageFiles.remove(position);
                imageAdapter.notifyDataSetChanged();
            }
        });
        imageList.addOnItemTouchListener(new RecyclerItemTouchListener(imageList) {
            @Override
            public void onItemLongPress(RecyclerView.ViewHolder vh) {
                // A position equal to imageFiles.size() lies past the last image, in the adapter's
                // extra slot, so that slot can never be dragged.
                if (vh.getLayoutPosition() != imageFiles.size()) {
                    itemTouchHelper.startDrag(vh);
                }
            }

            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {
            }
        });

        helpButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                sendPost();
            }
        });
        backButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                confirmExit();
            }
        });

        plateOtherView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                CommunityStats.reportCircleSearch(1);
                Intent intent = new Intent(SendCommunityActivity.this, SearchPlateActivity.class);
                intent.putExtra("model", 1);
                startActivityForResult(intent, KEY_RESULT_SEARCH);
            }
        });

        new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String speChat = "[0-9|a-zA-Z|\u4e00-\u9fa5]+";
                Pattern pattern = Pattern.compile(speChat);
                Matcher matcher = pattern.matcher(source.toString());
                if (!matcher.matches()) {
                    return "";
                } else {
                    return null;
                }
            }
        };
        // The title is capped at 20 characters and the body at 1000. The body cap matches
        // maxContentLength.
        titleEdit.addTextChangedListener(new LengthLimitWatcher(titleEdit, 20, "客官，只能输入20个字哦"));
        edit_msg.addTextChangedListener(new LengthLimitWatcher(edit_msg, 1000, "客官，人家只能容纳1000个字呢"));
        findViewById(R.id.agreement).setOnClickListener(new OnAgreementListener());
    }


    /**
     * Wires the plate, music and record lists to the shared lists. Music and record rows cannot
     * scroll vertically, so the page scrolls as a whole.
     */
    @Override
    protected void setAdapter() {
        super.setAdapter();
        platesAdapter = new SendPlateAdapter(this, plates);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        plateList.setLayoutManager(layoutManager);
        plateList.setAdapter(platesAdapter);

        int space = DisplayUtil.dip2px(this, 12);
        // Both adapters receive TAG and this activity as their AdapterListener, so row actions
        // arrive in itemCallBack.
        musicAdapter = new SendMusicAdapter(this, songs, TAG);
        layoutManager = new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        musicList.setLayoutManager(layoutManager);
        musicAdapter.setListener(this);
        musicList.addItemDecoration(new OffsetDecoration(0, 0, space, 0));
        musicList.setAdapter(musicAdapter);
        // Change animations are off, so the notifyItemChanged in updateSongEntry updates the row
        // without a cross-fade.
        SimpleItemAnimator simpleItemAnimator = (SimpleItemAnimator) musicList.getItemAnimator();
        simpleItemAnimator.setSupportsChangeAnimations(false);

        recordAdapter = new SendRecordAdapter(this, records, TAG);
        recordAdapter.setListener(this);
        recordList.addItemDecoration(new OffsetDecoration(0, 0, space, 0));
        layoutManager = new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        recordList.setLayoutManager(layoutManager);
        recordList.setAdapter(recordAdapter);
        simpleItemAnimator = (SimpleItemAnimator) recordList.getItemAnimator();
        simpleItemAnimator.setSupportsChangeAnimations(false);
    }

    /**
     * The recording and uploaded song are replayed after 200 ms on edit_msg's queue, after the
     * adapters exist. They go through the same onEventMainThread handlers as results from child
     * screens.
     */
    @Override
    protected void beginAction() {
        if (pendingRecord != null && !TextUtils.isEmpty(pendingRecord.recordPath)) {
            edit_msg.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onEventMainThread(pendingRecord);
                }
            }, 200);
        }
        if (ugcSong != null) {
            edit_msg.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onEventMainThread(ugcSong);
                }
            }, 200);
        }

        // Plates are loaded only when the screen was opened without a plate.
        if (selectedPlate == null)
            ((PostPublisher) logic).loadPlates();

        // Songs passed in through the intent are added right away, then cleared so a second
        // beginAction cannot add them twice.
        if (pendingSong != null) {
            onSelectSong(pendingSong);
            pendingSong = null;
        }
        if (pendingKugouSong != null) {
            onSelectSong(pendingKugouSong);
            pendingKugouSong = null;
        }
        getUserInfo();
    }

    /**
     * Dispatch order matters. Result code 19, the image preview, is checked first whatever the
     * request code. Next come pairs where a child returns its own request code, 100, 101 or 102,
     * as the result code. Last is RESULT_OK (-1), routed by request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 19 && data != null) {//图片预览返回
            ArrayList<String> list = data.getStringArrayListExtra("list");
            if (list == null) return;
            // The preview's list replaces the whole selection, so images removed there disappear
            // here. Paths that are no longer files are dropped.
            imageFiles.clear();
            for (int i = 0; i < list.size(); i++) {
                File file = new File(list.get(i));
                if (file.isFile()) {
                    imageFiles.add(file);
                }
            }
            imageAdapter.notifyDataSetChanged();
        } else if (requestCode == 100 && resultCode == 100) {
            if (data != null) {
                SendRecordEntity recordEntity = data.getParcelableExtra("record_file_path");
                if (recordEntity != null)
                    onEventMainThread(recordEntity);
            }
        } else if (requestCode == 101 && resultCode == 101) {
            if (data != null) {
                UploadInfo info = data.getParcelableExtra(KEY_UGC_SONG);
                if (info != null)
                    onEventMainThread(info);
            }
        } else if (requestCode == 102 && resultCode == 102) {
            if (data != null) {
                Song song = data.getParcelableExtra(KEY_SONG);
                if (song != null) {
                    onSelectSong(song);
                } else {
                    // Only consulted when no Song came back, so a result carrying both adds only
                    // the Song.
                    KuGouSongBookEntity kuGouSongBookEntity = data.getParcelableExtra("key_kugou_song");
                    if (kuGouSongBookEntity != null)
                        onSelectSong(kuGouSongBookEntity);
                }
            }
        } else if (resultCode == -1) {
            switch (requestCode) {
                // Picker result for request code 3. It also replaces the selection, and an empty
                // or missing list leaves the current images untouched.
                case 3:
                    KGLog.d("多选图集返回..." + imageList.getHeight());
                    if (data == null) return;
                    ArrayList<String> fileList = data.getStringArrayListExtra("RESULT_IMG_PATH");
                    if (fileList == null || fileList.size() == 0) return;

                    if (KGLog.isDebug()) KGLog.d("多选图集  " + Arrays.toString(fileList.toArray()));
                    imageFiles.clear();
                    for (int i = 0; i < fileList.size(); i++) {
                        File file = new File(fileList.get(i));
                        if (file.isFile())
                            imageFiles.add(file);
                    }
                    imageAdapter.notifyDataSetChanged();
                    break;
                case KEY_RESULT_SEARCH:
                    // Clears the add flag on every plate, then selects the picked one. If it is
                    // already listed (matched with equals), that entry is selected. Otherwise the
                    // first entry is dropped once four are listed and the pick is inserted at the
                    // front, so [A,B,C,D] plus E gives [E,B,C,D].
                    Serializable s = data.getSerializableExtra("plate");
                    if (s == null || !(s instanceof Plate)) return;
                    Plate plate = (Plate) s;
                    plate.setAdd(true);
                    int index = plates.indexOf(plate);
                    for (int i = 0; i < plates.size(); i++) {
                        plates.get(i).setAdd(false);
                    }
                    if (index >= 0) {
                        plates.get(index).setAdd(true);
                        platesAdapter.setSelectedPlate(plates.get(index));
                        platesAdapter.notifyDataSetChanged();
                    } else {
                        if (plates.size() >= 4)
                            plates.remove(0);
                        platesAdapter.setSelectedPlate(plate);
                        plates.add(0, plate);
                        platesAdapter.notifyDataSetChanged();
                    }
                    break;
                case KEY_RESULT_ACITVE:
                    // The chosen activity is appended as returned. The three-activity cap is only
                    // enforced before the chooser opens.
                    CircleActive choosedActive = (CircleActive) data.getSerializableExtra("choice");
                    activeAdapter.addActive(choosedActive);
                    activeAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    /**
     * super.finish runs first. The toast only appears while hasBlock is still true, and the
     * success branch of onLogicCallback clears it before calling finish.
     */
    @Override
    public void finish() {
        super.finish();
        if (hasBlock) {
            showToast("还可以在\"我的消息\"里找到新圈子的发帖入口哦~");
        }
        if (httpClient != null) {
            // Only entries whose request().tag() equals this screen's TAG get cancel(); anything started under
            // another tag is left alone.
            for (Call call : httpClient.dispatcher().runningCalls()) {
                if (TAG.equals(call.request().tag())) {
                    call.cancel();
                }
            }
        }
    }

    /**
     * Resets shared singletons, including selected songs and labels, record playback and the
     * mention registry, and pauses the player, so the next time this screen opens it starts clean.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        SelectedSongs.getInstance().clear();
        RecordPlayManager.getInstance().reset();
        RichItemManager.getInstance().unregister(richModuleListener);
        PlayerController.pause();
    }

    /**
     * True when the title text is empty. sendPost and confirmExit both use it.
     */
    private boolean goPhoneLogin() {
        return TextUtils.isEmpty(titleEdit.getText().toString());
    }

    /**
     * True only when there are no images, records or songs and the body is empty. Any attachment
     * lets a post with an empty body through.
     */
    private boolean goPasswordLogin() {
        if (imageFiles != null && imageFiles.size() > 0) return false;
        if (records != null && records.size() > 0) return false;
        if (songs != null && songs.size() > 0) return false;
        return TextUtils.isEmpty(edit_msg.getText().toString());
    }

    /**
     * Checks run in order: agreement, title, content, selected plate. Each failure shows its own
     * toast and returns before the loading dialog appears.
     */
    private void sendPost() {
        if (agreementCheck != null && !agreementCheck.isChecked()) {
            OnAgreementListener.showToast(findViewById(R.id.protocolLayout), getContext());
            return;
        }
        if (goPhoneLogin()) {
            showToast("哎呀~标题漏填了哦");
            return;
        }
        if (goPasswordLogin()) {
            showToast("内容空空，无从发布~");
            return;
        }
        final Plate plate = platesAdapter.getSelectedPlate();
        if (plate == null) {
            showToast("客官，必须发往一个圈子哦");
            return;
        }
        // The loading dialog stays up until onLogicCallback handles code 1 or 2. Every upload
        // failure path posts a code-2 result so the dialog gets hidden.
        showLoading();

        // Uploads block, so they run off the UI thread. Any failed step has already reported
        // itself, and the thread simply returns.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final JSONArray ja = new JSONArray();
                if (!uploadImages(ja)) {
                    return;
                }
                if (!uploadRecords()) {
                    return;
                }
                String content = getEditContent();
                String topics = null;
                // The parse returns [text, topics]. Each field replaces its default only when
                // non-empty, so a null result keeps the raw body and null topics.
                String[] textAndTopic = AtParseUtils.parseAtAndTopics(content, atUsers, atSubjects, true);
                if (textAndTopic != null) {
                    if (!TextUtils.isEmpty(textAndTopic[1]))
                        topics = textAndTopic[1];
                    if (!TextUtils.isEmpty(textAndTopic[0]))
                        content = textAndTopic[0];
                }

                // Joins the activity ids with commas and drops the trailing one. For example, ids
                // [12, 34] become "12,34", and no activities give "".
                StringBuilder sb = new StringBuilder();
                for (int j = 0; j < activeAdapter.getIds().size(); j++) {
                    sb.append(activeAdapter.getIds().get(j)).append(",");
                }
                if (sb.length() > 0) sb.deleteCharAt(sb.length() - 1);
                ((PostPublisher) logic).publishPost(sb.toString(), plate.getId(), ja, records, titleEdit.getText().toString(),
                        content, topics, songs);
            }
        }).start();
    }

    /**
     * Compresses and uploads images one by one, in grid order. Each success appends {"url",
     * "size"} to ja. A failed result or an empty URL posts a code-2 callback and stops at that
     * image. Any exception becomes a generic failure message. With no images it returns true at
     * once.
     */
    private boolean uploadImages(JSONArray ja) {
        List<File> fi = new ArrayList<>();
        try {
            if (imageFiles != null && imageFiles.size() > 0) {
                for (int i = 0; i < imageFiles.size(); i++) {
                    //图片压缩
                    File file = Luban.with(SendCommunityActivity.this).ignoreBy(800).get(imageFiles.get(i).getAbsolutePath());
                    fi.add(file);

                    // Called on every pass but only builds the client once. The same client then
                    // carries every upload.
                    ensureHttpClient();

                    final LogicResult result = CommPublisher.getInstance().postCover(httpClient, file, TAG);
                    if (result.isSuccess()) {
                        String url = (String) result.getReturnObject();
                        if (TextUtils.isEmpty(url)) {
                            // When the screen is closing, no callback is posted, so nothing
                            // touches a finishing activity.
                            if (isFinishing()) return false;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onLogicCallback(result, 2);
                                }
                            });
                            return false;
                        }
                        JSONObject imageDate = new JSONObject();
                        imageDate.put("url", url);
                        imageDate.put("size", getProportion(file));
                        ja.put(imageDate);
                    } else {
                        if (isFinishing()) return false;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onLogicCallback(result, 2);
                            }
                        });
                        return false;
                    }
                }
            }
            return true;
        } catch (final Exception e) {
            e.printStackTrace();
            if (isFinishing()) return false;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogicResult logicResult = new LogicResult();
                    logicResult.setSuccess(false);
                    logicResult.setMessage("发送失败，请稍候再试");
                    onLogicCallback(logicResult, 2);
                }
            });
            return false;
        }
    }

    /**
     * Lazy creation on the worker thread. finish reads the field on the UI thread to cancel calls
     * tagged with TAG.
     */
    private void ensureHttpClient() {
        if (httpClient == null) {
            httpClient = OkHttpClientUtil.getInstall().getHttpBuilder(10 * 1000, "").build();
        }
    }

    /**
     * Uploads only the records whose recordHash is empty and stores the returned hash on the
     * entity. A retry after a failed send skips records already uploaded. A missing file or an
     * exception posts a code-2 failure and returns false.
     */
    private boolean uploadRecords() {
        if (records != null && records.size() > 0) {
            File file;
            for (int i = 0; i < records.size(); i++) {
                SendRecordEntity recode = records.get(i);
                if (TextUtils.isEmpty(recode.recordHash)) {
                    file = new File(recode.recordPath);
                    if (file.isFile()) {
                        try {
                            ensureHttpClient();
                            // The progress callback does nothing, so no upload progress is shown.
                            recode.recordHash = new UploadFileThread(null).uploadFile(file, new VideoUploadThread.PartProgressAdapter(1) {
                                @Override
                                public void onPartProgress(int i1, int i2, int i3) {
                                }
                            });
                        } catch (final Exception e) {
                            e.printStackTrace();
                            if (!isFinishing())
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        LogicResult logicResult = new LogicResult();
                                        logicResult.setSuccess(false);
                                        // A TaggedException's own message is shown as is. Any
                                        // other exception gets the generic record-upload failure
                                        // text.
                                        logicResult.setMessage(e instanceof TaggedException ? e.getMessage() : "录音上传失败，请稍候再试");
                                        onLogicCallback(logicResult, 2);
                                    }
                                });
                            return false;
                        }
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LogicResult logicResult = new LogicResult();
                                logicResult.setSuccess(false);
                                logicResult.setMessage("录音文件不存在");
                                onLogicCallback(logicResult, 2);
                            }
                        });
                        return false;
                    }
                } else {
                    KGLog.d(TAG, "包含了recordHash");
                }
            }
        }
        return true;
    }

    /**
     * Reads the plain text of the rich editor. Mention and topic markup is left for AtParseUtils
     * to interpret.
     */
    private String getEditContent() {
        KGLog.d("edit_msg: " + edit_msg.getText().toString());
        return edit_msg.getText().toString();
    }

    /**
     * Decodes only the bounds, so no pixels are allocated, and returns "WIDTHxHEIGHT", for example
     * "1080x1920". If the file cannot be decoded, BitmapFactory leaves both fields at -1, giving
     * "-1x-1".
     */
    public static String getProportion(File file) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), opts);
        KGLog.d("opts.outWidth :" + opts.outWidth + "   opts.outHeight :" + opts.outHeight);
        return String.valueOf(opts.outWidth + "x" + opts.outHeight);
    }

    private void onMusicButtonClick() {
        // An alpha of 0.5 is the "at limit" marker set by updateMusicButton. That toggle is what
        // blocks a further song.
        if (musicButton.getAlpha() == 0.5f) {
            showToast(String.format("最多只能添加%s首歌曲哦", songLimit));
            return;
        }
        // Songs and recordings cannot coexist. With records present, the user must confirm that
        // they will be discarded, and clearRecords then opens the song chooser. Without records
        // the chooser opens directly.
        if (records.size() > 0) {
            confirmDialog = new LogoutDialog(this);
            SpannableString title = new SpannableString("是否确定放弃编辑中的录音？\ntips:歌曲与录音不能共存哦~");
            // Character 13 is where the first sentence ends, so the tip line after it is shrunk to
            // 80% and tinted.
            title.setSpan(new RelativeSizeSpan(0.8f), 13, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            title.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getInteger(R.color.b_color_c8)), 13, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            confirmDialog.setTitleText(title);
            confirmDialog.setConfirmListener(new LogoutDialog.ConfirmListener() {
                @Override
                public void rightClick() {
                    clearRecords();
                }
            });
            confirmDialog.show();
        } else {
            clearRecords();
        }
    }

    /**
     * Mirror of onMusicButtonClick. The limit is read from the alpha marker, existing songs must
     * be discarded after confirmation, and clearSongs opens the recorder.
     */
    private void onRecordButtonClick() {
        if (recordButton.getAlpha() == 0.5f) {
            showToast(String.format("最多只能添加%s个录音哦", recordLimit));
            return;
        }
        if (songs.size() > 0) {
            confirmDialog = new LogoutDialog(this);
            SpannableString title = new SpannableString("是否确定放弃编辑中的歌曲？\ntips:录音与歌曲不能共存哦~");
            title.setSpan(new RelativeSizeSpan(0.8f), 13, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            title.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getInteger(R.color.b_color_c8)), 13, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            confirmDialog.setTitleText(title);
            confirmDialog.setConfirmListener(new LogoutDialog.ConfirmListener() {
                @Override
                public void rightClick() {
                    clearSongs();
                }
            });
            confirmDialog.show();
        } else {
            clearSongs();
        }
    }

    /**
     * Reuses one ChooseSongDialog instance. Records are cleared only when some exist, which also
     * empties the SelectedSongs labels that hold record paths.
     */
    private void clearRecords() {
        if (activeSelectDialog == null) {
            activeSelectDialog = new ChooseSongDialog(SendCommunityActivity.this);
        }
        activeSelectDialog.setSongBookId(1);
        activeSelectDialog.buildView().show();

        if (records.size() > 0) {
            records.clear();
            recordAdapter.notifyDataSetChanged();
            SelectedSongs.getInstance().getLabels().clear();
            updateRecordButton();
        }
    }

    private void clearSongs() {
        if (songs.size() > 0) {
            songs.clear();
            musicAdapter.notifyDataSetChanged();
            SelectedSongs.getInstance().getSongs().clear();
            updateMusicButton();
        }
        // The recorder result comes back in onActivityResult under request and result code 100.
        startActivityForResult(new Intent(SendCommunityActivity.this, RecordCommunityActivity.class), 100);
    }

    /**
     * Receives users picked in the @ chooser. They are appended, inserted into the text, and then
     * duplicates by id are removed.
     */
    public void onEventMainThread(UserCollectionHolder holder) {
        List<User> list = holder.users;
        atUsers.addAll(list);
        addAt(list);
        removeDuplicateUsers();
    }

    /**
     * Wraps an uploaded song as a SendSongEntity, registers it in SelectedSongs, and may show the
     * song dialog while the EditSendMusicDialog preference stays true.
     */
    public void onEventMainThread(UploadInfo info) {
        SendSongEntity entity = new SendSongEntity().createSendUgcSong(info);
        SelectedSongs.getInstance().addSong(entity.song);
        songs.add(entity);
        musicList.smoothScrollToPosition(songs.size());
        if (AppCommonPref.getInstance().getBoolean("EditSendMusicDialog", true)) {
            musicAdapter.showSongDialog(entity, true);
        }
        musicAdapter.notifyDataSetChanged();
        // Posted so the list has been laid out before its height is read. The page then scrolls
        // down by that height.
        musicList.post(new Runnable() {
            @Override
            public void run() {
                int recordListHeight = musicList.getHeight();
                scrollView.scrollTo(0, recordListHeight);
            }
        });
        updateMusicButton();
    }

    /**
     * The record tip appears only for the first record and only while showRecordTip is still true.
     * The record's path is added to the SelectedSongs labels.
     */
    public void onEventMainThread(SendRecordEntity recode) {
        if (records.size() == 0 && showRecordTip) {
            showTips(recordButton);
        }
        records.add(recode);
        recordAdapter.notifyDataSetChanged();
        SelectedSongs.getInstance().addLabel(recode.recordPath);
        recordList.post(new Runnable() {
            @Override
            public void run() {
                int recordListHeight = recordList.getHeight();
                scrollView.scrollTo(0, recordListHeight);
            }
        });
        updateRecordButton();
    }

    /**
     * An alpha of 0.5 marks the limit. For example, with recordLimit 1, one record dims the button
     * and the next tap shows the limit toast.
     */
    private void updateRecordButton() {
        if (records.size() >= recordLimit) {
            recordButton.setAlpha(0.5f);
        } else {
            recordButton.setAlpha(1.0f);
        }
    }

    public void onSelectSong(Song song) {
        // A song whose user photo is empty or starts with "no photo" is passed to playSong. Code 7
        // in onLogicCallback carries a Song that updateSongEntry merges into the matching row.
        if (TextUtils.isEmpty(song.getUser().getPhoto()) || song.getUser().getPhoto().indexOf("no photo") == 0) {
            ((PostPublisher) logic).playSong(song);
        }
        SendSongEntity entity = new SendSongEntity().createsendSong(song);
        SelectedSongs.getInstance().addSong(entity.song);
        songs.add(entity);

        if (AppCommonPref.getInstance().getBoolean("EditSendMusicDialog", true)) {
            musicAdapter.showSongDialog(entity, true);
        }
        musicAdapter.notifyDataSetChanged();
        musicList.post(new Runnable() {
            @Override
            public void run() {
                int recordListHeight = musicList.getHeight();
                scrollView.scrollTo(0, recordListHeight);
            }
        });
        updateMusicButton();
    }

    /**
     * Unlike the Song overload, nothing is registered in SelectedSongs and no playSong request is
     * made. The entity is only listed.
     */
    public void onSelectSong(KuGouSongBookEntity kuGouSongBookEntity) {
        SendSongEntity sendSongEntity = new SendSongEntity().createKuGouSongBookEntity(kuGouSongBookEntity);
        songs.add(sendSongEntity);
        if (AppCommonPref.getInstance().getBoolean("EditSendMusicDialog", true)) {
            musicAdapter.showSongDialog(sendSongEntity, true);
        }
        musicAdapter.notifyDataSetChanged();
        musicList.post(new Runnable() {
            @Override
            public void run() {
                int recordListHeight = musicList.getHeight();
                scrollView.scrollTo(0, recordListHeight);
            }
        });
        updateMusicButton();
    }

    private void updateMusicButton() {
        if (songs.size() >= songLimit) {
            musicButton.setAlpha(0.5f);
        } else {
            musicButton.setAlpha(1.0f);
        }
    }

    /**
     * The temporary entity only locates the row through equals. The existing entity is then
     * refreshed in place, so the adapter keeps the same object, and only that row is notified.
     */
    private void updateSongEntry(Song song) {
        SendSongEntity newEntity = new SendSongEntity().createsendSong(song);
        int index = songs.indexOf(newEntity);
        if (index >= 0) {
            songs.get(index).createsendSong(song);
            musicAdapter.notifyItemChanged(index);
        }
    }

    /**
     * Keeps the first user for each id and preserves order. For example, [u1, u2, u1 again]
     * becomes [u1, u2].
     */
    private void removeDuplicateUsers() {
        ArrayList<User> newList = new ArrayList<>();
        Set<Object> lists = new HashSet<>();

        for (User user : atUsers) {
            if (lists.add(user.getId())) {
                newList.add(user);
            }
        }
        atUsers.clear();
        atUsers.addAll(newList);
    }

    public void addAt(List<User> users) {
        for (User userName : users) {
            int length1 = (" @" + userName.getName() + " ").length();
            int length = edit_msg.getText().toString().length();
            if (length1 + length > maxContentLength) {
                ToolUtils.showToast(this, "客官，人家只能容纳1000个字呢");
                return;
            }
            edit_msg.insertRichText(userName.getName(), new MentionItem(), false);
        }
    }

    private void chooseAtUser() {
        // Re-parses the current text with atUsers and atSubjects before the count check. Fewer
        // than 10 users opens the chooser with the current list, and the picks come back as a
        // UserCollectionHolder event.
        AtParseUtils.parseAtAndTopics(getEditContent(), atUsers, atSubjects, true);
        if (atUsers != null && atUsers.size() < 10) {
            Intent intent = new Intent(this, ChooseUserActivity.class);
            intent.putExtra("source", atUsers);
            startActivity(intent);
        } else {
            ToolUtils.showToast(this, "客官，最多只能@10个用户呢");
        }
    }

    /**
     * Both branches reset ImagePathStore, which is then refilled with the current images in order.
     * The picker therefore starts from exactly the grid's contents, and its result arrives under
     * request code 3.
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
        startActivityForResult(new Intent(this, ImageGridChoiceActivity.class)
                .putExtra("MULTI_SELECT", true)
                .putExtra("UPLOAD_IMG_SIZE", 9), 3);
    }

    /**
     * Sends all current paths. The start position is added only when it is in range, and the
     * edited list returns with result code 19.
     */
    private void openImageDetail(int position) {
        Intent intent = new Intent(this, DeleteImageDetailsActivity.class);
        ArrayList<String> al = new ArrayList<>();
        for (int i = 0; i < imageFiles.size(); i++) {
            al.add(imageFiles.get(i).getAbsolutePath());
        }
        intent.putStringArrayListExtra("image_data", al);
        if (position >= 0 && position < imageFiles.size()) {
            intent.putExtra("image_position", position);
        }
        startActivityForResult(intent, 19);
    }

    /**
     * The dismiss listener nulls the field, so a dialog dismissed any other way is replaced by a
     * fresh one on the next call.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    loadingDialog = null;
                }
            });
        }
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * Cancels and drops the dialog. It is safe to call when no dialog is showing.
     */
    private void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
    }

    /**
     * Leaves without asking only when both the title check and the content check report empty.
     * Anything entered triggers the discard confirmation.
     */
    private void confirmExit() {
        if (goPhoneLogin() && goPasswordLogin()) {
            finish();
            return;
        }
        confirmDialog = new LogoutDialog(this);
        confirmDialog.setTitleText("确定放弃发帖吗，编辑的内容会丢失哦");
        confirmDialog.setConfirmListener(new LogoutDialog.ConfirmListener() {
            @Override
            public void rightClick() {
                SendCommunityActivity.this.finish();
            }
        });
        confirmDialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int key = event.getKeyCode();
        // Back is always consumed and routed to confirmExit, so the user cannot leave past the
        // discard check.
        switch (key) {
            case KeyEvent.KEYCODE_BACK:
                confirmExit();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLogicCallback(LogicResult result, int code) {
        switch (code) {
            case 7: {
                Song song = (Song) result.getReturnObject();
                updateSongEntry(song);
            }
            break;
            case 2:
            case 1: {
                hideLoading();
                if (!TextUtils.isEmpty(result.getMessage())) {
                    // Return code 100004 shows the bind-phone dialog and returns, skipping the
                    // success branch, so the screen stays open even with code 1.
                    if (result.getReturnCode() == 100004) {
                        BindPhoneTipsDialog d = new BindPhoneTipsDialog(this);
                        d.setTips(result.getMessage());
                        d.setChildGravity(Gravity.CENTER);
                        d.show();
                        return;
                    } else {
                        showToast(result.getMessage());
                    }
                }

                if (code == 1) {
                    // Posting to a plate the user has not joined (is_attend not 1) counts as
                    // joining. It is reported, and an InfoListItem with is_attend 1 is broadcast.
                    if (platesAdapter.getSelectedPlate() != null && platesAdapter.getSelectedPlate().getIs_attend() != 1) {
                        CommunityStats.reportCircleFollow(4);
                        CmyInfoListDetailEntity mInfoListDetailEntity = CmyInfoListDetailEntity.FromPlate(platesAdapter.getSelectedPlate());
                        mInfoListDetailEntity.setIs_attend(1);
                        InfoListItem infoListItem = new InfoListItem(mInfoListDetailEntity, 2);
                        EventBus.getDefault().post(infoListItem);
                    }

                    Post post = (Post) result.getReturnObject();
                    // A PostHolder is broadcast only when a post came back and getIsNull() is 0.
                    if (post != null && post.getIsNull() == 0) {
                        PostHolder holder = new PostHolder(6, post);
                        EventBus.getDefault().post(holder);
                    }
                    // Cleared before finish so the leave hint toast does not appear after a
                    // successful post.
                    hasBlock = false;
                    finish();
                }
            }
            break;
            case 5: {
                // Appends the loaded plates. When an activity was preselected, the first plate
                // loses its add flag so it does not show as chosen.
                List<Plate> list = (ArrayList<Plate>) result.getReturnObject();
                if (circleActive != null && list.size() > 0) {
                    list.get(0).setAdd(false);
                }
                plates.addAll(list);
                platesAdapter.notifyDataSetChanged();
            }
            break;
        }
    }

    @Override
    public void itemCallBack(final ItemHolder holder) {
        // The position is captured now and used later when the dialog is confirmed, so it indexes
        // the list as it was when the row reported the action.
        final int position = holder.getPosition();
        switch (holder.getType()) {
            // Type 3 shows the song tip only when exactly one song is listed and the tip has not
            // appeared yet. Types 2 and 1 ask for confirmation before removing a record or a song.
            case 3: {
                if (songs.size() == 1 && showSongTip) {
                    showTips(musicButton);
                }
            }
            break;
            case 2: {
                confirmDialog = new LogoutDialog(this);
                confirmDialog.setTitleText("是否确定放弃编辑中的录音？");
                confirmDialog.setConfirmListener(new LogoutDialog.ConfirmListener() {
                    @Override
                    public void rightClick() {
                        ((RecordPlayStateView) (holder.getView())).release();
                        // Removes the entry and its SelectedSongs label, re-enables the button
                        // below the limit, and hides the tip when no records remain.
                        SendRecordEntity recode = records.remove(position);
                        if (recode != null) {
                            SelectedSongs.getInstance().removeLabel(recode.recordPath);
                        }
                        recordAdapter.notifyDataSetChanged();
                        updateRecordButton();
                        if (records.size() == 0)
                            dismissTips();
                    }
                });
                confirmDialog.show();
            }
            break;
            case 1: {
                confirmDialog = new LogoutDialog(this);
                confirmDialog.setTitleText("是否确定放弃编辑中的歌曲？");
                confirmDialog.setConfirmListener(new LogoutDialog.ConfirmListener() {
                    @Override
                    public void rightClick() {
                        // Removes the song from the list and from SelectedSongs, and pauses
                        // playback when the removed song is the queued one.
                        SendSongEntity entity = songs.remove(position);
                        if (entity != null && entity.song != null) {
                            SelectedSongs.getInstance().removeSong(entity.song);
                            Song queueSong = PlayerController.getQueuedSong();
                            if (entity.song.equals(queueSong)) {
                                PlayerController.pause();
                            }
                        }
                        PlayerController.pause();
                        musicAdapter.notifyDataSetChanged();
                        updateMusicButton();
                        if (songs.size() == 0)
                            dismissTips();
                    }
                });
                confirmDialog.show();
            }
            break;
        }
    }

    /**
     * After a login completes, refreshes the user that musicAdapter shows.
     */
    @Override
    protected void OnLoginSuccess() {
        super.OnLoginSuccess();
        getUserInfo();
    }

    /**
     * Does nothing when logged out. Otherwise it shows the cached user at once, then saves the
     * fetched user to the cache and sets it on the UI thread. Failed requests are ignored.
     */
    public void getUserInfo() {
        if (!MyApplication.getInstance().isLogin) {
            return;
        }
        User user = new UserCache(getApplicationContext(), "client_user_cache8").getUser("" + UserApi.getUserId());
        musicAdapter.setUser(user);
        MyHomeApi.getInstance().getUserInfo(new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject jo, int statusCode) {
                if (ResponseParser.getInstance().parseStandard(jo).isSuccess()) {
                    JSONObject obj = jo.optJSONObject("data");
                    if (obj == null || obj.length() == 0)
                        return;
                    final User user = SongParser.parseUser(obj);
                    UserCache userCache = new UserCache(getApplicationContext(), "client_user_cache8");
                    userCache.saveUser(user);
                    recordList.post(new Runnable() {
                        @Override
                        public void run() {
                            musicAdapter.setUser(user);
                        }
                    });
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int statusCode) {

            }
        }, UserApi.getUserId(), 0, TAG);
    }

    private void showTips(View position) {
        // Only one tip is visible at a time.
        dismissTips();
        // The popup is built once at 110% of the measured size of its content. It neither takes
        // focus nor reacts to outside touches, so typing continues while it shows.
        if (tipsPopup == null) {
            tipsView = View.inflate(this, R.layout.tips_send_community, null);
            tipsImage = (ImageView) tipsView.findViewById(R.id.tipsIv);
            tipsView.measure(0, 0);
            int ph = tipsView.getMeasuredHeight();
            int pw = tipsView.getMeasuredWidth();
            tipsPopup = new PopupWindow(tipsView, (int) (pw * 1.1f), (int) (ph * 1.1f));
            tipsPopup.setFocusable(false);
            tipsPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            tipsPopup.setOutsideTouchable(false);
        }

        // Each tip is one-shot: its flag and preference are set to false as soon as it is shown.
        if (position == musicButton) {
            showSongTip = false;
            AppCommonPref.getInstance().putBoolean("showSong", false);
            tipsImage.setImageResource(R.drawable.send_community_music);
        } else if (position == recordButton) {
            tipsImage.setImageResource(R.drawable.send_community_record);
            showRecordTip = false;
            AppCommonPref.getInstance().putBoolean("showRecord", false);
        }

        Animation amin = AnimationUtils.loadAnimation(this, R.anim.send_community_tips_amin);
        // 500 ms per run, reversing, repeated 6 times: 7 runs lasting 3500 ms in total, after
        // which onAnimationEnd dismisses the popup.
        amin.setDuration(500);
        amin.setRepeatMode(Animation.REVERSE);
        amin.setRepeatCount(6);
        amin.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dismissTips();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        tipsView.startAnimation(amin);
        // Shown below the anchor, shifted left by 16 dp for the record button or 8 dp otherwise,
        // and 2 dp down.
        tipsPopup.showAsDropDown(position,
                -DisplayUtil.dip2px(SendCommunityActivity.this, position == recordButton ? 16 : 8),
                DisplayUtil.dip2px(SendCommunityActivity.this, 2));
    }

    private void dismissTips() {
        if (tipsPopup != null && tipsPopup.isShowing()) {
            tipsPopup.dismiss();
        }
    }

    /**
     * Every player state change redraws the song rows, so their play indicators follow the player.
     */
    @Override
    public void OnPlayStateEnd() {
        super.OnPlayStateEnd();
        refreshMusicList();
    }

    @Override
    public void OnPlayStateStoped() {
        super.OnPlayStateStoped();
        refreshMusicList();
    }

    @Override
    public void OnPlayStateError() {
        super.OnPlayStateError();
        refreshMusicList();
    }

    @Override
    public void OnPlayStatePrepared() {
        super.OnPlayStatePrepared();
        refreshMusicList();
    }

    @Override
    public void OnPlayStateStart() {
        super.OnPlayStateStart();
        refreshMusicList();
    }

    @Override
    public void OnPlayStatePaused() {
        super.OnPlayStatePaused();
        refreshMusicList();
    }

    /**
     * Skips the redraw when no songs are listed.
     */
    private void refreshMusicList() {
        if (songs != null && songs.size() > 0) {
            musicAdapter.notifyDataSetChanged();
        }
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
     * Collects the ids of entries whose songType is 5 by parsing each id with Integer.valueOf,
     * which throws NumberFormatException for a non-numeric id. Returns null only when songs has
     * not been created yet.
     */
    public ArrayList<Integer> getCurrentKugouSongId() {
        if (songs != null) {
            ArrayList<Integer> kugouSongIds = new ArrayList<>();
            for (int i = 0; i < songs.size(); i++) {
                if (songs.get(i).songType == 5) {
                    kugouSongIds.add(Integer.valueOf(songs.get(i).song.getId()));
                }
            }
            return kugouSongIds;
        }
        return null;
    }
}
