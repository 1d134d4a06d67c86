/*
 * Runs the song-claiming step of an application flow: the user searches songs by keyword, picks
 * one in the adapter, proves authorship with an image and submits a claim built from the
 * ClaimWorksEntity passed in the arguments. Searches go through the SongSearchRequest logic page
 * by page and come back through onLogicCallback flags 1 and 2, which append to dataList, and its
 * size sets the next page number. The next button runs onDrawn in two phases. While the preview is
 * hidden it checks the selection against identityType and claimName and offers an image picker.
 * After an image comes back, showPreview reveals the preview, and the next click uploads the image
 * off the main thread and calls submitClaim, whose outcome arrives as flags 3, 4, 6 or 7.
 * uploadType, selectedFile and entity.provedAtt are shared across these steps and reset by
 * resetPreview.
 */
package com.dalvotix.client.inducted;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.zaltatro.common.player.PlayerController;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.luban.Luban;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.linfaxin.recyclerview.headfoot.RefreshView;
import com.dalvotix.client.R;
import com.dalvotix.client.inducted.adapter.ClaimWorksAdpter;
import com.dalvotix.client.inducted.apply.SongSearchRequest;
import com.dalvotix.client.inducted.entity.ClaimWorksEntity;
import com.dalvotix.client.inducted.events.ClaimParam;
import com.dalvotix.client.inducted.stats.InductedEventTracker;
import com.dalvotix.client.inducted.widget.CheckSoftInputLayout;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.prefs.PrefsHelper;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.UploadImageUtils;
import com.dalvotix.client.videorecord.dialog.LoadingDialog;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.dalvotix.myrecycleview.PullRefreshLoadRecyclerViewFor5sing;
import com.ypy.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;

/**
 * The fragment needs a ClaimWorksEntity before use: setEntity dereferences it, and submitClaim and
 * both upload paths read its fields.
 */
public class ClaimWorksFragment extends SingBaseSupportFragment {
    private TextView deleteView;
    private TextView againUploadView;
    /**
     * Page size sent with every search, and the threshold updateLoadState uses: a page with fewer
     * than 20 rows ends paging.
     */
    protected int pageSize = 20;
    /**
     * Number of rows loaded for the current keyword. It is set to dataList.size() after each page
     * and reset to 0 by performSearch, so requestPage derives the next page number from it.
     */
    protected int totalCount;
    private LinearLayout searchNoDataLayout;
    private TextView searchSkipView;
    private PullRefreshLoadRecyclerViewFor5sing resultRecyclerView;
    private TextView claimButton;
    private View nextLayout;
    private LinearLayout searchLayout;
    private ImageView searchIcon;
    private EditText searchEdit;
    /**
     * Keyword of the search now shown, reused by onLoadMore for later pages; performSearch ignores
     * input equal to it.
     */
    private String keyword;
    private TextView searchCountView;
    private TextView searchNotFoundView;
    private NotFoundDialog claimDialog;
    /**
     * Image chosen in the picker; when set, the preview shows it and the final upload sends it
     * instead of entity.photoPath.
     */
    private File selectedFile;
    private View claimTipsView;
    private ClaimWorksEntity entity;
    private FrescoDraweeView coverView;
    private TextView songNameView;
    private TextView singerView;
    private TextView identityView;
    private ScrollView claimWorksLayout;
    protected ArrayList<Song> dataList;
    private ClaimWorksAdpter adapter;
    private int identityType;
    private String claimName;
    private CheckSoftInputLayout rootLayout;
    /**
     * When non-empty, uploadImage skips the upload and submits at once; onActivityResult sets it
     * to null after each new pick.
     */
    private String uploadedUrl;
    private LoadingDialog loadingDialog;
    /**
     * Set by performSearch so that only the first search callback after a new keyword is reported
     * to InductedEventTracker.
     */
    private boolean pendingToast = false;
    /**
     * Passed to trackClick4116 to record which path opened the picker: 0 from the re-upload link,
     * 1 from the missing-credits dialog, 2 from the proof dialog; resetPreview sets it back to 0.
     */
    private int uploadType = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_claim_works;
    }

    @Override
    protected BaseLogic createLogic() {
        return createPresenter();
    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return true;
    }

    /**
     * Stores the entity under the same key that handleArguments reads, so a different key on
     * either side would leave entity unset.
     */
    public static ClaimWorksFragment newInstance(ClaimWorksEntity model) {
        Bundle args = new Bundle();
        ClaimWorksFragment fragment = new ClaimWorksFragment();
        fragment.setArguments(args);
        args.putParcelable("key_claimworksentity", model);
        return fragment;
    }

    protected SongSearchRequest createPresenter() {
        return new SongSearchRequest(tag, this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the argument key, so the entity, including any provedAtt set after an
        // upload, goes into the saved state.
        outState.putParcelable("key_claimworksentity", entity);
    }

    @Override
    protected void handleArguments(Bundle bundle) {
        // setEntity also copies identity and name into identityType and claimName, which the
        // adapter and onDrawn read.
        setEntity(bundle.getParcelable("key_claimworksentity"));
    }

    @Override
    protected void initState2() {
        // dataList must exist before initListeners passes it to the adapter.
        dataList = new ArrayList<>();
    }

    @Override
    protected void initViews(View rootView) {
        searchLayout = (LinearLayout) rootView.findViewById(R.id.searchLayout);
        searchIcon = (ImageView) rootView.findViewById(R.id.searchIcon);
        searchEdit = (EditText) rootView.findViewById(R.id.searchEdit);
        searchCountView = (TextView) rootView.findViewById(R.id.searchCount);
        searchNotFoundView = (TextView) rootView.findViewById(R.id.searchNotFound);
        resultRecyclerView = (PullRefreshLoadRecyclerViewFor5sing) rootView.findViewById(R.id.ptr_recycle_parent);
        searchNoDataLayout = (LinearLayout) rootView.findViewById(R.id.searchNoData);
        searchSkipView = (TextView) rootView.findViewById(R.id.searchSkip);
        claimButton = (TextView) rootView.findViewById(R.id.claimTv);
        nextLayout = rootView.findViewById(R.id.nextLayout);
        claimTipsView = rootView.findViewById(R.id.claim_works_tips);
        claimWorksLayout = (ScrollView) rootView.findViewById(R.id.my_claim_works_layout);
        songNameView = (TextView) claimWorksLayout.findViewById(R.id.songNameTv);
        singerView = (TextView) claimWorksLayout.findViewById(R.id.singerTv);
        identityView = (TextView) claimWorksLayout.findViewById(R.id.identityTv);
        deleteView = (TextView) claimWorksLayout.findViewById(R.id.deleteTv);
        coverView = (FrescoDraweeView) claimWorksLayout.findViewById(R.id.coverIv);
        againUploadView = (TextView) claimWorksLayout.findViewById(R.id.againUploadTv);
        rootLayout = (CheckSoftInputLayout) rootView.findViewById(R.id.rootLayout);
    }

    @Override
    protected void initListeners() {
        // Only the search box starts visible: results, empty state, preview and next button stay
        // hidden until a search runs.
        searchNoDataLayout.setVisibility(View.GONE);
        searchCountView.setVisibility(View.GONE);
        claimWorksLayout.setVisibility(View.GONE);
        // No refresh view is set and onRefresh below does nothing, so paging happens only through
        // onLoadMore.
        resultRecyclerView.setRefreshView(null);
        resultRecyclerView.setVisibility(View.GONE);
        nextLayout.setVisibility(View.GONE);
        // The next button stays disabled until the adapter reports a valid selection through
        // onSelectionChanged.
        nextLayout.setEnabled(false);

        // identityType and claimName come from setEntity; if the entity changes later, setEntity
        // pushes the new values through setSourceType and setExtraTag.
        adapter = new ClaimWorksAdpter(getActivity(), dataList, tag, identityType, claimName);
        resultRecyclerView.getRecyclerView().setLayoutManager(new LinearLayoutManager(getActivity()));
        resultRecyclerView.getRecyclerView().setAdapter(adapter);
        resultRecyclerView.setCanOverBottom(false);
        nextLayout.setEnabled(false);
    }

    @Override
    protected void initAdapter() {
        rootLayout.setOnResizeListener(new CheckSoftInputLayout.OnResizeListener() {
            //参数是布局变化之后的宽、高和变化之前的宽、高
            @Override
            public void onResize(int w, int h, int oldw, int oldh) {
                // A zero old height is the first layout pass, not a keyboard change.
                if (oldh == 0) {
                    return;
                }
                // A width change means the view resized for some other reason, so only height-only
                // changes count as the keyboard.
                if (w != oldw) {
                    return;
                }
                // Example: height going from 1800 to 1100 at the same width means the keyboard
                // opened, so the skip link is hidden; going back to 1800 shows it again.
                if (h < oldh) {
                    KGLog.d("输入法弹出....");
                    onSoftInputChanged(true);
                } else if (h > oldh) {
                    KGLog.d("输入法关闭....");
                    onSoftInputChanged(false);
                }
                KGLog.d("distance :" + (h - oldh));
            }
        });
        claimTipsView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                new ClaimTipsDialog(getActivity()).show();
            }
        });

        adapter.setListener(new ClaimWorksAdpter.ClaimActionListener() {
            @Override
            public void onSelectionChanged(boolean valid) {
                // A valid selection enables the button and switches its background; onDrawn still
                // rechecks the selection itself.
                nextLayout.setEnabled(valid);
                if (valid) {
                    claimButton.setBackgroundResource(R.drawable.b_shape_normal_cicle);
                } else {
                    claimButton.setBackgroundResource(R.drawable.b_shape_normal_cicle_disable);
                }
            }

            @Override
            public void onNoSelection() {
                showIdentityMismatchDialog();
            }
        });
        searchLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                showKeyboard(searchEdit);
            }
        });
        resultRecyclerView.setLoadRefreshListener(new PullRefreshLoadRecyclerViewFor5sing.RefreshLoadListener() {
            @Override
            public void onRefresh(PullRefreshLoadRecyclerViewFor5sing parent, RefreshView refresh) {

            }

            @Override
            public void onLoadMore(PullRefreshLoadRecyclerViewFor5sing parent, LoadMoreView loadMore) {
                // Loads the next page of the current keyword; requestPage derives the page number
                // from totalCount.
                requestPage(keyword);
            }
        });
        searchSkipView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Skipping the search still goes through uploadImage with the entity's own photo,
                // then submits with whatever song the adapter has selected, possibly none.
                showLoading();
                uploadImage(entity.photoPath);
            }
        });
        searchNotFoundView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                InductedEventTracker.trackClick4113();
                // The dialog is created once and reused on later clicks.
                if (claimDialog == null) {
                    claimDialog = new NotFoundDialog(getActivity());
                }
                claimDialog.show();
            }
        });
        searchIcon.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                performSearch();
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The IME search action and the Enter key listener below can both reach
                // performSearch; a second call with unchanged text returns early on the keyword
                // check.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch();
                    return true;
                }
                return false;
            }
        });
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    //处理事件
                    performSearch();
                }
                // Returning false lets the EditText handle the key as well.
                return false;
            }
        });
        nextLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                onDrawn();
            }
        });
        againUploadView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                InductedEventTracker.trackClick4117();
                // 0 marks the picker as opened from the preview's re-upload link; the 99 passed
                // below is the value onActivityResult compares with requestCode.
                uploadType = 0;
                ActivityUtils.toImageGridChoiceActivity(ClaimWorksFragment.this, false, 1, 99, null);
            }
        });
        deleteView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                InductedEventTracker.trackClick4118();
                // Dropping the preview also clears the picked file, so the next click on the next
                // button starts the validation phase of onDrawn again.
                resetPreview();
                adapter.setKeyword((String) null);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Builds the claim request from the entity. A song type of "yc" is sent as "1", "fc" as "2",
     * and any other type unchanged; with no song, type and proof are sent as null and the song id
     * as -1. Example: a song of type "fc" with id 88 sends "2" and 88 along with entity.provedAtt.
     */
    private void submitClaim(Song selectedSong) {
        ((SongSearchRequest) logic).
                applyMusician(entity.name,
                        entity.photoUrl,
                        String.valueOf(entity.identity),
                        entity.type,
                        entity.area,
                        entity.genre,
                        entity.introduce,
                        entity.phone,
                        entity.verifyCode,
                        entity.email,
                        null == selectedSong ? null :
                                selectedSong.getType().equals("yc") ? "1" :
                                        selectedSong.getType().equals("fc") ? "2" :
                                                selectedSong.getType(),
                        null == selectedSong ? -1 : selectedSong.getId(),
                        null==selectedSong?null:entity.provedAtt);
    }

    /**
     * Before the views exist only the fields are stored. Once claimWorksLayout is found, a new
     * entity also clears the preview and the selection and reconfigures the adapter for the new
     * identity and name.
     */
    public void setEntity(ClaimWorksEntity entity) {
        this.entity = entity;
        identityType = entity.identity;
        claimName = entity.name;
        if (isAdded() && null != claimWorksLayout) {
            resetPreview();
            adapter.setSourceType(identityType);
            adapter.setExtraTag(claimName);
            adapter.resetSelection();
        }
    }

    @Override
    public void onLogicCallback(LogicResult result, int flag) {
        ArrayList<Song> list;
        switch (flag) {
            // The page is appended rather than replacing the list, so load-more pages grow it, and
            // totalCount follows its size. Example: after two full pages of 20, totalCount is 40
            // and the next request asks for page 3.
            case 1://搜索成功
                if (pendingToast) {
                    InductedEventTracker.trackClick4111(1, result.getMessage());
                    pendingToast = false;
                }
                list = (ArrayList<Song>) result.getReturnObject();
                dataList.addAll(list);
                totalCount = dataList.size();
                adapter.notifyDataSetChanged();
                updateLoadState(list);
                break;
            case 2://搜索失败
                // Flag 2 shows the empty state only when nothing is loaded yet. A failed later
                // page keeps the rows already shown. The keyword is cleared so the same search can
                // be run again.
                showEmptyState();
                keyword = null;
                if (pendingToast) {
                    InductedEventTracker.trackClick4111(0, result.getMessage());
                    pendingToast = false;
                }
                break;
            // Flags 3 and 6 are both a successful submit. The preference key is per user, and a
            // ClaimParam(4) event is posted on the default EventBus.
            case 3://提交成功
            case 6:
                hideLoading();
                showToast(result.getMessage());
                PrefsHelper.putBoolean(getActivity(), "hasShowUnfinish" + UserApi.getUserId(), true);
                // The host's unfinished marker is cleared only when a song was claimed and the
                // host is AllApplyActivity.
                if (null != adapter.getSelectedSong() && getActivity() instanceof AllApplyActivity) {
                    ((AllApplyActivity) getActivity()).setShowUnfinish(false);
                }
                EventBus.getDefault().post(new ClaimParam(4));
                break;
            // Flags 4 and 7 only close the loading dialog and show the message; uploadImage also
            // routes its own failures here as flag 4.
            case 4://提交失败
            case 7:
                hideLoading();
                showToast(result.getMessage());
                break;
        }
    }

    /**
     * Runs the next button in two phases keyed on the preview's visibility. While it is hidden,
     * the selected song is checked and a dialog offers the image picker; once a file comes back,
     * showPreview makes the preview visible and the next click uploads and submits. Without a
     * selected song nothing happens beyond tracking.
     */
    private void onDrawn() {
        // The button text, set by showPreview and resetPreview, decides which click is tracked.
        if (claimButton.getText().toString().equals("提交审核")) {
            InductedEventTracker.trackClick4119();
        } else {
            InductedEventTracker.trackClick4112();
        }
        Song selectedSong = adapter.getSelectedSong();
        if (null == selectedSong) {
            return;
        }
        if (claimWorksLayout.getVisibility() == View.GONE) {
            // Missing lyricist or composer data cannot be matched by name, so the only way on is a
            // proof upload, tagged uploadType 1.
            if (TextUtils.isEmpty(selectedSong.getWrite()) || TextUtils.isEmpty(selectedSong.getCompose())) {
                InductedTipsDialog dialog = new InductedTipsDialog(getActivity());
                // The wording names the missing credit: 2004 gives 作词, 2005 gives 作曲, and any
                // other identity both.
                dialog.setTitleWithIcon(String.format("该歌曲未填写%s信息，请联系歌曲上传者完善作词信息，你也可以上传作品授权书证明该作品是您的。", identityType == 2004 ? "作词" :
                        identityType == 2005 ? "作曲" : "作词/作曲"), true);
                dialog.setListener(new InductedTipsDialog.TipsListener() {
                    @Override
                    public void onClose() {

                    }

                    @Override
                    public void onTipsClicked() {
                        uploadType = 1;
                        ActivityUtils.toImageGridChoiceActivity(ClaimWorksFragment.this, false, 1, 99, null);
                    }
                });
                dialog.setTips("上传证明文件");
                dialog.show();
            } else {
                // The adapter's credit boxes must be ticked and the song's credits must equal
                // claimName exactly: 2003 checks both lyrics and music, 2004 lyrics only, 2005
                // music only, and other identities skip these checks. Example: identity 2004 with
                // write "A", claimName "A" and lyrics ticked goes on to the proof dialog.
                switch (identityType) {
                    case 2003:
                        if (!adapter.isLyricsChecked() || !adapter.isMusicChecked()) {
                            showIdentityMismatchDialog();
                            return;
                        }
                        if (!TextUtils.equals(selectedSong.getCompose(), claimName) || !TextUtils.equals(selectedSong.getWrite(), claimName)) {
                            InductedTipsDialog dialog = new InductedTipsDialog(getActivity());
                            dialog.setTitleWithIcon("该歌曲作词/作曲与您申请的名称不一致，请联系歌曲上传者完善信息", true);
                            dialog.show();
                            return;
                        }
                        break;
                    case 2004:
                        if (!adapter.isLyricsChecked()) {
                            showIdentityMismatchDialog();
                            return;
                        }
                        if (!TextUtils.equals(selectedSong.getWrite(), claimName)) {
                            InductedTipsDialog dialog = new InductedTipsDialog(getActivity());
                            dialog.setTitleWithIcon("该歌曲作词与您申请的名称不一致，请联系歌曲上传者完善信息", true);
                            dialog.show();
                            return;
                        }
                        break;
                    case 2005:
                        if (!adapter.isMusicChecked()) {
                            showIdentityMismatchDialog();
                            return;
                        }
                        if (!TextUtils.equals(selectedSong.getCompose(), claimName)) {
                            InductedTipsDialog dialog = new InductedTipsDialog(getActivity());
                            dialog.setTitleWithIcon("该歌曲作曲与您申请的名称不一致，请联系歌曲上传者完善信息", true);
                            dialog.show();
                            return;
                        }
                        break;
                }

                // Passing the checks still requires a proof image; the picker opened here is
                // tagged uploadType 2.
                final InductedTipsDialog dialog = new InductedTipsDialog(getActivity());
                dialog.setTitleWithIcon("感谢认领，请进一步提供作品授权书，以便我们确认该作品是您的。", false);
                dialog.setListener(new InductedTipsDialog.TipsListener() {
                    @Override
                    public void onClose() {

                    }

                    @Override
                    public void onTipsClicked() {
                        uploadType = 2;
                        ActivityUtils.toImageGridChoiceActivity(ClaimWorksFragment.this, false, 1, 99, null);
                    }
                });
                dialog.setTips("上传证明文件");
                dialog.show();
            }
        } else {
            // Second phase: the picked file is uploaded when present, otherwise the entity's
            // photo, and uploadImage then submits.
            if (claimWorksLayout.getVisibility() == View.VISIBLE) {
                showLoading();
                if (null != selectedFile) {
                    uploadImage(selectedFile.getAbsolutePath());
                } else {
                    uploadImage(entity.photoPath);
                }
            }
        }
    }

    /**
     * Starts a new search. Empty input only shows a toast, and input equal to the current keyword
     * is ignored; otherwise the preview and previous rows are cleared before the first page is
     * fetched.
     */
    private void performSearch() {
        String input = searchEdit.getText().toString();
        if (TextUtils.isEmpty(input)) {
            showToast("请输入作品名称");
            return;
        }
        if (!TextUtils.isEmpty(keyword) && keyword.equals(input)) {
            return;
        }
        pendingToast = true;
        resetPreview();
        // totalCount must go back to 0 so requestPage asks for page 1.
        totalCount = 0;
        dataList.clear();
        adapter.notifyDataSetChanged();

        hideKeyboard(getActivity());
        resultRecyclerView.setVisibility(View.VISIBLE);
        this.keyword = input;
        adapter.setKeyword(input);
        // When the load-more view is already LOADING, the first page is requested here; otherwise
        // this method only switches the view to LOADING and sends no request itself.
        if (null != resultRecyclerView.getLoadMoreView()
                && resultRecyclerView.getLoadMoreView().getState() == LoadMoreView.a_2.LOADING) {
            requestPage(input);
        } else {
            if (null != resultRecyclerView.getLoadMoreView()) {
                resultRecyclerView.getLoadMoreView().setState(LoadMoreView.a_2.LOADING);
            }
        }
        nextLayout.setVisibility(View.VISIBLE);
        showSearchResults();
    }

    /**
     * Page numbers start at 1 and come from the rows already loaded: totalCount 0 gives page 1,
     * and 20 gives page 2.
     */
    private void requestPage(String keyword) {
        ((SongSearchRequest) logic).searchSongs(keyword, totalCount / pageSize + 1, pageSize);
    }

    /**
     * Stops further paging; the empty state and skip link appear only when no rows are loaded at
     * all.
     */
    private void showEmptyState() {
        if (null != resultRecyclerView.getLoadMoreView()) {
            resultRecyclerView.getLoadMoreView().setState(LoadMoreView.a_2.NO_MORE);
        }
        if (dataList.isEmpty()) {
            searchNoDataLayout.setVisibility(View.VISIBLE);
            searchSkipView.setVisibility(View.VISIBLE);

            nextLayout.setVisibility(View.GONE);
            resultRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * A page shorter than pageSize, such as 12 rows of 20, ends paging with NO_MORE, while a full
     * page leaves NORMAL so another load can follow. Either way the results and the next button
     * are shown.
     */
    protected void updateLoadState(ArrayList<Song> retList) {
        if (null != resultRecyclerView.getLoadMoreView()) {
            if (retList.size() < pageSize) {
                resultRecyclerView.getLoadMoreView().setState(LoadMoreView.a_2.NO_MORE);
            } else {
                resultRecyclerView.getLoadMoreView().setState(LoadMoreView.a_2.NORMAL);
            }
        }
        searchNoDataLayout.setVisibility(View.GONE);
        searchSkipView.setVisibility(View.GONE);
        resultRecyclerView.setVisibility(View.VISIBLE);

        nextLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Unlike updateLoadState, this leaves the next button and the load state untouched.
     */
    private void showSearchResults() {
        searchNoDataLayout.setVisibility(View.GONE);
        searchSkipView.setVisibility(View.GONE);
        resultRecyclerView.setVisibility(View.VISIBLE);

    }

    /**
     * Each player event rebinds all rows so they follow the player's current state.
     */
    @Override
    public void updateSongOnPlaybackPrepared() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPlaybackPaused() {
        super.onPlaybackPaused();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void updateSongOnPlaybackStopped() {
        super.updateSongOnPlaybackStopped();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPlaybackStart() {
        super.onPlaybackStart();
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void loadData() {
    }

    @Override
    public void onResume() {
        super.onResume();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback is paused whenever the fragment leaves the foreground.
        PlayerController.pause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 96 only shows the unsupported-format toast and is checked apart from
        // the success case.
        if (resultCode == 96) {
            showToast("获取失败：不支持的格式");
        }
        // -1 is Activity.RESULT_OK and 99 is the code passed to the picker; only the first
        // returned path is used.
        if (resultCode == -1
                && requestCode == 99) {
            if (data == null) {
                return;
            }
            ArrayList<String> mPaths = data.getStringArrayListExtra("RESULT_IMG_PATH");
            if (mPaths == null || mPaths.size() == 0) {
                return;
            }
            File file = new File(mPaths.get(0));
            if (file.isFile()) {
                selectedFile = new File(file.getAbsolutePath());
                // Clearing uploadedUrl makes the next uploadImage call upload this file instead of
                // submitting at once.
                uploadedUrl = null;
                showPreview();
            } else {
                showToast("文件不存在");
            }
        }
    }

    /**
     * Toggles the skip link with the keyboard, but only while the preview is hidden and no rows
     * are loaded, the state in which showEmptyState shows the link; showing it again waits 100 ms.
     */
    private void onSoftInputChanged(boolean down) {
        if (null != claimWorksLayout && claimWorksLayout.getVisibility() == View.GONE) {
            if (dataList.isEmpty()) {
                if (down) {
                    searchSkipView.setVisibility(View.GONE);
                } else {
                    searchSkipView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            searchSkipView.setVisibility(View.VISIBLE);
                        }
                    }, 100);
                }
            }
        }
    }

    /**
     * Shows the claim preview after an image is picked, with the cover and re-upload link only
     * when a file is set. The button text 提交审核 marks the submit phase, and identities 2003, 2004
     * and 2005 map to their labels while any other gives an empty label.
     */
    private void showPreview() {
        claimWorksLayout.setVisibility(View.VISIBLE);
        if (null != selectedFile) {
            againUploadView.setVisibility(View.VISIBLE);
            coverView.setImageFileUri(selectedFile.getAbsolutePath());
        } else {
            againUploadView.setVisibility(View.GONE);
        }
        claimButton.setText("提交审核");
        Song selectedSong = adapter.getSelectedSong();
        if (null != selectedSong) {
            songNameView.setText(buildLabeledText("歌曲名：", selectedSong.getName()));
            singerView.setText(buildLabeledText("演唱者：", selectedSong.getUser().getName()));
            identityView.setText(buildLabeledText("身份：", identityType == 2003 ? "词作人" :
                    identityType == 2004 ? "作词者" : identityType == 2005 ? "作曲者" : ""));
        }
    }

    /**
     * Returns to the selection phase: uploadType goes to 0, the picked file is dropped, the
     * preview is hidden and the button text goes back to 立刻认领.
     */
    private void resetPreview() {
        uploadType = 0;
        claimWorksLayout.setVisibility(View.GONE);
        selectedFile = null;
        againUploadView.setVisibility(View.GONE);
        songNameView.setText("");
        singerView.setText("");
        identityView.setText("");
        claimButton.setText("立刻认领");
    }

    /**
     * Joins a label and a value into one text, with the label tinted in skin colour t3 and the
     * value in t1; exclusive spans keep each colour to its own part. Example: ("身份：", "作曲者") gives
     * the label in t3 followed by the name in t1.
     */
    private CharSequence buildLabeledText(String label, String title) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        SpannableString label1 = new SpannableString(label);
        label1.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getInteger(R.color.b_color_t3)), 0, label1.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(label1);
        SpannableString title1 = new SpannableString(title);
        title1.setSpan(new ForegroundColorSpan(SkinManager.getInstance().getInteger(R.color.b_color_t1)), 0, title1.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(title1);
        return builder;
    }

    /**
     * Focus is granted and requested before showSoftInput, since the input method opens for the
     * focused view.
     */
    private void showKeyboard(EditText editText) {
        //设置可获得焦点
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        //请求获得焦点
        editText.requestFocus();
        //调用系统输入法
        InputMethodManager inputManager =
                (InputMethodManager) editText.getContext().
                        getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(editText, 0);
    }

    /**
     * A new dialog is made for each call, and only the latest one is kept for hideLoading.
     */
    private void showLoading() {
        loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.show();
    }

    private void hideLoading() {
        if (null != loadingDialog) {
            loadingDialog.cancel();
        }
    }

    /**
     * Uploads the image at path on a new thread, then submits the claim on the UI thread; if
     * uploadedUrl is already set, the upload is skipped and the claim goes straight out. Every
     * failure, including exceptions from compressing or uploading, reaches onLogicCallback as flag
     * 4, which closes the loading dialog.
     */
    public void uploadImage(final String path) {
        if (!TextUtils.isEmpty(uploadedUrl)) {
            submitClaim(adapter.getSelectedSong());
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Luban compresses the image with 800 as its ignoreBy limit, and
                    // uploadFileSync blocks this background thread until a callback runs.
                    UploadImageUtils.getInstance().
                            uploadFileSync(Luban.with(getActivity())
                                            .ignoreBy(800)
                                            .get(path),
                                    new UploadImageUtils.UploadPhotoCallback() {
                                        @Override
                                        public void success(String resultUrl) {
                                            // Callbacks stop when the activity is gone or
                                            // finishing, so no UI work is posted to it.
                                            if (null == getActivity()) {
                                                return;
                                            }
                                            if (getActivity().isFinishing()) {
                                                return;
                                            }
                                            // The returned URL is stored as proof only when the
                                            // uploaded path is the picked file; an upload of
                                            // entity.photoPath submits without changing provedAtt.
                                            if (null != selectedFile) {
                                                if (path.equals(selectedFile.getAbsolutePath())) {
                                                    entity.provedAtt = resultUrl;
                                                    InductedEventTracker.trackClick4116(uploadType, 1, "");
                                                }
                                            }
                                            // submitClaim reads the adapter and calls the logic
                                            // object, so it is posted to the UI thread.
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Song selectedSong = adapter.getSelectedSong();
                                                    submitClaim(selectedSong);
                                                }
                                            });
                                        }

                                        @Override
                                        public void fail(final String message) {
                                            if (null == getActivity()) {
                                                return;
                                            }
                                            if (getActivity().isFinishing()) {
                                                return;
                                            }
                                            if (null != selectedFile) {
                                                if (path.equals(selectedFile.getAbsolutePath())) {
                                                    InductedEventTracker.trackClick4116(uploadType, 0, message);
                                                }
                                            }
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // A built failure result reuses the submit-failure
                                                    // branch of onLogicCallback.
                                                    LogicResult result = new LogicResult();
                                                    result.setSuccess(false);
                                                    result.setMessage(message);
                                                    onLogicCallback(result, 4);
                                                }
                                            });
                                        }
                                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    if (null == getActivity()) {
                        return;
                    }
                    if (getActivity().isFinishing()) {
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LogicResult result = new LogicResult();
                            result.setSuccess(false);
                            result.setMessage("上传失败,请稍后再试");
                            onLogicCallback(result, 4);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Tells the user the chosen identity does not fit the claim, with the dialog's close control
     * hidden.
     */
    private void showIdentityMismatchDialog() {
        InductedTipsDialog dialog = new InductedTipsDialog(getActivity());
        dialog.setTitleWithIcon("亲爱的用户，你选择的身份与认领作品的身份不匹配，请重新选择", false);
        dialog.hideClose();
        dialog.show();
    }
}
