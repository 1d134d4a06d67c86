/*
 * Shows the current song's poster images, description text and lyrics in one scrollable panel,
 * filled when a SongTextPair event arrives on the main thread. loadData and onDrawn wipe earlier
 * content, and onDrawn also switches to the loading layout. showSong then switches to the content
 * view and fills the three sections. songKey stops repeated events for the same song from
 * redrawing, and it is reset when playback ends. Tapping the state layout retries when a network
 * is available: it calls onDrawn and posts a PlayConstants event, which RecommendListFragment has
 * a handler for.
 */
package com.dalvotix.client.play.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseSupportFragment;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.lyric.LyricInfo;
import com.dalvotix.client.R;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.play.adapter.PosterAdapter;
import com.dalvotix.client.play.comment.SongInfoRequest;
import com.dalvotix.client.play.model.PlayConstants;
import com.dalvotix.client.play.model.SongTextPair;
import com.dalvotix.client.play.widget.NestedScrollView;
import com.dalvotix.client.play.widget.RecyclerView;
import com.dalvotix.client.play.widget.WordLyricLoader;
import com.dalvotix.client.util.KGLinkify;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.ClickableSpanMovement;
import com.dalvotix.client.widget.CommentTextView;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class InspirationFragment extends SingBaseSupportFragment implements View.OnLongClickListener {

    private RecyclerView posterRecycler;
    private CommentTextView wordView;
    private TextView lyricView;
    private NestedScrollView scrollView;
    /**
     * stateLayout, scrollView and loadingLayout act as three panels; onDrawn leaves only
     * loadingLayout visible, and showContent leaves only scrollView visible.
     */
    private ViewGroup loadingLayout;
    private RelativeLayout inspirationTitleLayout, lyricTitleLayout;
    private ViewGroup stateLayout;
    private TextView stateTextView;

    @Override
    protected BaseLogic createLogic() {
        // The logic object is whatever createDefaultPresenter returns, so a subclass that
        // overrides that method changes it here too.
        return createDefaultPresenter();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.inspiration_fragment,container,false);
    }

    protected SongInfoRequest createDefaultPresenter() {
        return new SongInfoRequest(tag, this);
    }

    @Override
    protected void initViews(View rootView) {
        posterRecycler = rootView.findViewById(R.id.posterRecycler);
        wordView =  rootView.findViewById(R.id.word);
        lyricView = rootView.findViewById(R.id.lyricView);
        scrollView =  rootView.findViewById(R.id.nestedScrollView);
        loadingLayout =  rootView.findViewById(R.id.playerLoadingLayout);
        inspirationTitleLayout =  rootView.findViewById(R.id.inspirationTitle);
        lyricTitleLayout =  rootView.findViewById(R.id.lyricTitle);
        stateLayout = rootView.findViewById(R.id.stateLayout);
        // stateTv is looked up inside stateLayout rather than the root, so stateLayout must exist
        // in the inflated layout before this line runs.
        stateTextView = stateLayout.findViewById(R.id.stateTv);
    }

    /**
     * Created in initListeners; clearContent and showSong dereference it, so they depend on
     * initListeners having run first.
     */
    private PosterAdapter posterAdapter;
    @Override
    protected void initListeners() {
        // Needed so the link spans that KGLinkify adds in showSong react to taps instead of
        // staying plain text.
        wordView.setMovementMethod(ClickableSpanMovement.getInstance());
        posterAdapter = new PosterAdapter(getActivity(),this);
        posterRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        posterRecycler.setAdapter(posterAdapter);
    }

    @Override
    protected void onPostCreateHook() {
    }

    @Override
    protected void initAdapter() {
        scrollView.setOnScrollChangeListener(new android.support.v4.widget.NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(android.support.v4.widget.NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

            }
        });

        stateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry needs a network; without one the user gets a toast and the current state
                // view stays on screen.
                if(!ToolUtils.checkNetwork(getActivity())){
                    showToast(getActivity().getResources().getString(R.string.http_net_unavailable));
                    return;
                }
                // onDrawn switches to loading first, then the posted PlayConstants event lets
                // other subscribers reload for the same song.
                onDrawn();
                EventBus.getDefault().post(new PlayConstants());
            }
        });
    }

    @Override
    protected void loadData() {
        // Only resets the views; real content arrives later through
        // onEventMainThread(SongTextPair).
        clearContent();
    }

    /**
     * Returns without touching the views when the fragment is detached or offline. Otherwise it
     * wipes the old song and shows only the loading layout until showSong switches back.
     */
    public void onDrawn() {
        if (!isAdded())
            return;
        if(!ToolUtils.checkNetwork(getActivity())){
            return;
        }
        clearContent();

        stateLayout.setVisibility(View.GONE);
        scrollView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
    }

    private void showContent(){
        stateLayout.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * Resets every section to empty: posters cleared and hidden, description emptied and hidden,
     * lyric text emptied, and scroll moved back to the top.
     */
    private void clearContent(){
        posterAdapter.clearImages();
        posterRecycler.setVisibility(View.GONE);

        wordView.setText("");wordView.setVisibility(View.GONE);
        lyricView.setText("");lyricView.setText("");
        // Without this, a long-press on the emptied lyric view would still open CopyLyricActivity
        // for the previous song.
        lyricView.setOnLongClickListener(null);
        scrollView.scrollTo(0,0);
    }


    public void onEventMainThread(SongTextPair event) {
        // Deduplicates by key. For example, with songKey "A", a second event for key "A" returns
        // here. After updateSongOnPlaybackEnd sets songKey to null, the same song is drawn again.
        if(!TextUtils.isEmpty(songKey) && event.song.getKey().equals(songKey)){
            KGLog.d(tag,"不更新 ");
            return;
        }
        // A detached fragment is only logged; the event is still processed below.
        if(!isAdded())
            KGLog.e(tag,"Fragment 没有初始化，就收到了Event："+event.song.getName());
        songKey = event.song.getKey();
        KGLog.d(tag,"onEventMainThread ");

        // The song field is assigned after drawing, and that field is what onLongClick passes on.
        showSong(event.song);
        song = event.song;
    }

    /**
     * insVisible records whether posters or description ended up shown, and it decides the
     * inspiration title's visibility. The lyric view is always made visible, either with lyrics or
     * with a placeholder.
     */
    private void showSong(Song song) {
        boolean insVisible = false;
        showContent();
        // The poster value is parsed as a JSON array string; anything of length 4 or less goes to
        // the else branch. For example, "[]" has length 2, so it clears and hides the poster list
        // without parsing.
        if(song!=null && song.getPoster()!=null && song.getPoster().length()>4){
            try {
                JSONArray jsonArray = new JSONArray(song.getPoster());
                ArrayList<String> images = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    // optString turns each element into text, so non-string entries are added in
                    // their string form instead of causing a cast failure.
                    Object str = jsonArray.optString(i);
                    images.add((String) str);
                }
                if(images.size()>0){
                    posterAdapter.setImageUrls(images);
                    posterRecycler.setVisibility(View.VISIBLE);
                    posterRecycler.stopNestedScroll();
                    insVisible = true;
                }else{
                    posterRecycler.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                posterAdapter.clearImages();
                posterRecycler.setVisibility(View.GONE);
            }
        }else{
            posterAdapter.clearImages();
            posterRecycler.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(song.getWord())) {
            String wordStr = song.getWord().trim();
            // The span is built before the emptiness check, from the trimmed text filtered and
            // then HTML-formatted by ToolUtils.
            SpannableString ss = SpannableString.valueOf(ToolUtils.formatHtmlUrl(ToolUtils.splitAndFilterString(wordStr), getContext()));
            // Text that is only whitespace hides the description and does not count toward showing the
            // inspiration title.
            if(!TextUtils.isEmpty(wordStr)){
                KGLinkify.addLinks(ss, 1);
                wordView.setText(ss);
                insVisible = true;
                wordView.setVisibility(View.VISIBLE);
            }else{
                wordView.setText("");
                wordView.setVisibility(View.GONE);
            }
        }else{
            wordView.setVisibility(View.GONE);
        }

        // The title belongs to both posters and description, so it hides only when neither of them
        // is shown.
        if(!insVisible){
            inspirationTitleLayout.setVisibility(View.GONE);
        }else {
            inspirationTitleLayout.setVisibility(View.VISIBLE);
        }


        // The lyric text first goes through StrReplace and is parsed by WordLyricLoader. If that
        // yields at least one line, each line's word pieces are joined and every line gets a
        // trailing newline. For example, [["Hel","lo"],["World"]] becomes "Hello\nWorld\n".
        if (!TextUtils.isEmpty(song.getLyrics())) {
            LyricInfo lyricInfo = new WordLyricLoader().loadBytes(ToolUtils.StrReplace(song.getLyrics()).getBytes());
            if (lyricInfo != null && lyricInfo.lyricData != null
                    && lyricInfo.lyricData.getWords() != null && lyricInfo.lyricData.getWords().length > 0) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < lyricInfo.lyricData.getWords().length; i++) {
                    String[] words = lyricInfo.lyricData.getWords()[i];
                    for (int j = 0; j < words.length; j++) {
                        sb.append(words[j]);
                    }
                    sb.append("\n");
                }
                lyricView.setText(sb);
                lyricView.setOnLongClickListener(this);
            }else{
                // Fallback when parsing gives nothing usable: the raw lyrics are HTML-formatted,
                // filtered, passed through StrReplace and trimmed, then turned into a spannable
                // sized to the view's line height.
                String lyrics = ToolUtils.splitAndFilterString(ToolUtils.formatHtmlUrl(song.getLyrics(),getActivity()).toString());
                lyrics = ToolUtils.StrReplace(lyrics);
                lyricView.setOnLongClickListener(this);
                lyricView.setText(ToolUtils.convertNormalStringToSpannableString(getActivity(),lyrics.trim(),lyricView.getLineHeight()));
            }
            lyricView.setVisibility(View.VISIBLE);
        } else {
            // With no lyrics a placeholder is shown, and the long-press is removed so no copy page
            // opens for it.
            lyricView.setText("该歌手暂未上传静态歌词哦~");
            lyricView.setVisibility(View.VISIBLE);
            lyricView.setOnLongClickListener(null);
        }
    }

    /**
     * song is the last song drawn through an event and is the one onLongClick hands on; songKey is
     * the deduplication key checked in onEventMainThread.
     */
    private Song song;
    private String songKey;
    /**
     * Presetting the key to a song's key makes the next event for that song be ignored; passing
     * null allows a redraw.
     */
    public void setSongKey(String songKey){
        this.songKey = songKey;
    }

    @Override
    public void updateSongOnPlaybackEnd() {
        super.updateSongOnPlaybackEnd();
        // Clearing the key lets a later event for the same song redraw the panel.
        setSongKey(null);
    }

    @Override
    public void onLogicCallback(LogicResult result, int actionId) {

    }

    @Override
    protected boolean shouldRegisterPlayer() {
        return false;
    }

    @Override
    protected void handleArguments(Bundle bundle) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onLongClick(View view) {
        //跳转到歌词页面
        CopyLyricActivity.goTo(getActivity(), song, 2);
        return true;
    }

    @Override
    protected void initState2() {
    }

}
