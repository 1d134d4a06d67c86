/*
 * Shows a song's lyrics as a list of lines the user can select and copy to the clipboard. The mode
 * from the intent picks dynamic lyrics (TYPE_DY) or plain text lyrics (TYPE_ST). Loading runs on a
 * single-thread executor. Cached data is used where present; otherwise SongFetchRunnable fetches
 * the song and calls onResultInfoSuccess, which either starts a LyricLoadTask or splits the text
 * lyrics itself. Each result is built into a list of strings off the handler's thread and then
 * posted through handler, the only place items is filled and the adapter refreshed, while the
 * adapter's selected positions drive the select-all label through checkCallBack.
 */
package com.dalvotix.client.play.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListActivity;
import com.zaltatro.framework.lyric.LyricInfo;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.TemplateListLoader;
import com.dalvotix.client.database.LyricCache;
import com.dalvotix.client.database.SongCache;
import com.dalvotix.client.find.release.album.picker.ImageItemAnimator;
import com.dalvotix.client.model.LyricBean;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.play.adapter.CopyLyricAdapter;
import com.dalvotix.client.play.lockscreen.loader.LyricLoadTask;
import com.dalvotix.client.play.lockscreen.loader.SongFetchRunnable;
import com.dalvotix.client.play.statistics.PlayPageStatistics;
import com.dalvotix.client.play.widget.WordLyricLoader;
import com.dalvotix.client.util.Base64;
import com.dalvotix.client.util.ToolUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CopyLyricActivity extends TDataListActivity implements Handler.Callback,
        CopyLyricAdapter.OnSelectionChangedListener,LyricLoadTask.LyricCallback<Song>,SongFetchRunnable.ResultCallback<Song> {
    /**
     * Mode values carried in the s extra; TYPE_DY selects dynamic lyrics, TYPE_ST plain text
     * lyrics.
     */
    public final static int TYPE_DY=1;
    public final static int TYPE_ST =2;
    private RelativeLayout rootLayout;
    private ImageView blurImage;
    private LinearLayout copyLayout;
    private ImageView backButton;
    private TextView titleText;
    private TextView selectAllButton;
    /**
     * Single thread, so submitted tasks run one at a time in order; in TYPE_ST the cached display
     * task finishes before the silent refetch starts.
     */
    private ExecutorService executor;
    private Handler handler;
    private Song song;

    private int lyricType;

    /**
     * Returns a new loader on each call, so provideListLogic and creatLogic get separate
     * instances.
     */
    protected TemplateListLoader reloadAfterLogin() {
        return new TemplateListLoader(TAG,this);
    }

    /**
     * Puts the song under key t and the mode under key s, then reports the copy entry to
     * statistics after starting the activity.
     */
    public static void goTo(Context context, Song song, int type){
        Intent intent = new Intent(context, CopyLyricActivity.class);

        Bundle bundle=new Bundle();
        bundle.putSerializable("t",song);
        intent.putExtras(bundle);

        intent.putExtra("s",type);

        context.startActivity(intent);

        PlayPageStatistics.reportLyricCopy(String.valueOf(type));
    }

    @Override
    protected void readIntentData(Intent intent) {
        // A missing mode falls back to TYPE_ST.
        lyricType=intent.getIntExtra("s",TYPE_ST);
        song= (Song) intent.getSerializableExtra("t");
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_copy_lyric;
    }

    @Override
    protected void initClass() {
        super.initClass();

        // Every load in loadSongLyrics, and each LyricLoadTask, is submitted to this executor, so
        // they share one worker.
        executor= Executors.newSingleThreadExecutor();

        // Constructed without a looper, so it binds to the looper of the thread running initClass;
        // posts from the worker run there, where items and the adapter change.
        handler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // Delegates to the activity's handleMessage, which returns false and does nothing,
                // so only posted Runnables have an effect.
                CopyLyricActivity.this.handleMessage(msg);
            }
        };
    }

    @Override
    public void findViews() {
        super.findViews();
        rootLayout= (RelativeLayout) findViewById(R.id.rootLayout);
        blurImage= (ImageView) findViewById(R.id.blurImg);
        copyLayout= (LinearLayout) findViewById(R.id.copyLayout);

        backButton= (ImageView) findViewById(R.id.client_layer_back_button);
        titleText= (TextView) findViewById(R.id.client_layer_title_text);
        selectAllButton= (TextView) findViewById(R.id.client_layer_help_button);
    }

    @Override
    protected void initViews() {
        super.initViews();

        findViewById(R.id.top_bar_layout).setBackgroundColor(Color.TRANSPARENT);
        findViewById(R.id.line_v).setBackgroundColor(Color.TRANSPARENT);
        // No pull-to-refresh or load-more views; the list is filled by loadSongLyrics.
        refreshLayout.setRefreshView(null);
        refreshLayout.setLoadMoreView(null);
        refreshLayout.getRecyclerView().setItemAnimator(new ImageItemAnimator());
        hideLoadingState();

        // From API 19 the status bar is made see-through and, from API 21, drawn transparent with
        // the layout extended beneath it; in both cases the top bar is shifted down by the status
        // bar height so it is not covered.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            if(Build.VERSION.SDK_INT >= 21){
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                getWindow().setStatusBarColor(Color.TRANSPARENT);
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                    (RelativeLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.title_bar));
            params.topMargin = ToolUtils.getStatusBarHeight(getApplication());
            findViewById(R.id.top_bar_layout).setLayoutParams(params);
        }

        backButton.setVisibility(View.VISIBLE);
        titleText.setText("");
        // The title bar's help button is reused as the select-all toggle, with its icon removed
        // and its height stretched to the bar.
        selectAllButton.setVisibility(View.VISIBLE);
        selectAllButton.setCompoundDrawables(null, null, null, null);
        selectAllButton.setText("全选");
        ViewGroup.LayoutParams tx = selectAllButton.getLayoutParams();
        tx.height= ViewGroup.LayoutParams.MATCH_PARENT;
        selectAllButton.setLayoutParams(tx);
        selectAllButton.setGravity(Gravity.CENTER);
    }

    @Override
    protected ListLogic provideListLogic() {
        return reloadAfterLogin();
    }

    @Override
    protected RecyclerView.LayoutManager provideLayoutManager() {
        return new LinearLayoutManager(this);
    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    protected BaseLogic creatLogic() {
        return reloadAfterLogin();
    }

    @Override
    protected void addListeners() {
        super.addListeners();

        copyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The copy tap is reported even when nothing is selected.
                PlayPageStatistics.reportCopyLyricCopy(String.valueOf(lyricType));
                if(((CopyLyricAdapter) adapter).getSelectedPositions().size()<=0){
                    ToolUtils.showToast(getApplicationContext(),"请先选择歌词");
                }else{
                    StringBuilder builder=new StringBuilder();
                    for(int i=0;i<items.size();i++){
                        if(((CopyLyricAdapter) adapter).getSelectedPositions().contains(i)){
                            builder.append(items.get(i));
                            builder.append("\n");
                        }
                    }

                    // Uses the older android.text ClipboardManager, whose setText takes the
                    // builder as a CharSequence.
                    ClipboardManager clipboardManager= (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    clipboardManager.setText(builder);

                    ToolUtils.showToast(getApplicationContext(),"复制成功");
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggle rule: any selection at all clears everything, and only an empty selection
                // selects every line; with 2 of 10 lines chosen, a tap clears those 2.
                if(((CopyLyricAdapter) adapter).getSelectedPositions().size()>0){
                    ((CopyLyricAdapter) adapter).getSelectedPositions().clear();
                }else{
                    for(int i=0;i<items.size();i++){
                        if(!((CopyLyricAdapter) adapter).getSelectedPositions().contains(i)){
                            ((CopyLyricAdapter) adapter).getSelectedPositions().add(i);
                        }
                    }
                }

                // The label is updated from the new count before the list is redrawn.
                checkCallBack(((CopyLyricAdapter) adapter).getSelectedPositions().size());
                ((CopyLyricAdapter) adapter).notifyDataSetChanged();
            }
        });

    }

    @Override
    protected void setAdapter() {
        // After the base call, this activity is registered as the adapter's selection listener so
        // taps reach checkCallBack.
        super.setAdapter();

        ((CopyLyricAdapter) adapter).setListener(this);
    }

    @Override
    protected void beginAction() {
        // beginAction and toGetDataList both lead straight to loadSongLyrics.
        toGetDataList();
    }

    @Override
    protected void toGetDataList() {
        loadSongLyrics(song);
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return createCopyLyricAdapter();
    }

    protected CopyLyricAdapter createCopyLyricAdapter() {
        return new CopyLyricAdapter(this,items,this);
    }

    @Override
    public void onLogicCallback(LogicResult result, int id) {
        super.onLogicCallback(result, id);
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    @Override
    public void showPlayingAnimation(boolean isPlay) {

    }

    /**
     * Nothing is loaded for a null song. The cached copy is looked up by type and id so each mode
     * can avoid a network fetch.
     */
    private void loadSongLyrics(final Song song){
        if(song!=null){
            final Song cached=SongCache.getSong(getApplication(),song.getType(),String.valueOf(song.getId()));

            switch (lyricType){
                case TYPE_DY://获取动态歌词
                    // Same hash rule as SongFetchRunnable.cacheDynamicLyrics: a non-empty hash
                    // with no underscore, the only kind it caches lyrics under.
                    if(cached!=null&& !TextUtils.isEmpty(cached.getHash())&&cached.getHash().indexOf("_")<0){
                        LyricBean lyric = LyricCache.getLyric(MyApplication.getContext(), cached.getHash());
                        if (lyric != null && !TextUtils.isEmpty(lyric.getConTent())) {
                            // The format is the extension after the last dot; krc content is
                            // Base64-decoded before parsing, and any other format is parsed from
                            // its raw bytes.
                            final String fmt = lyric.getFilePath().substring(lyric.getFilePath().lastIndexOf(".") + 1, lyric.getFilePath().length());
                            byte[] word;
                            if (!TextUtils.isEmpty(fmt)) {
                                word = fmt.equals("krc") ? Base64.decode(lyric.getConTent().getBytes()) : lyric.getConTent().getBytes();

                                final LyricBean finalLyric = lyric;
                                final byte[] finalWord = word;
                                executor.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Hands the parse result straight to onResultLyricSuccess,
                                        // skipping the song fetch; the cached delay goes in as
                                        // requestTime, which this class does not use.
                                        onResultLyricSuccess(CopyLyricActivity.this.song, finalLyric.getDelay(), LyricLoadTask.parseLyric(finalWord, fmt));
                                    }
                                });
                                // Leaves the switch so no fetch is queued; an empty format instead
                                // falls through to the fetch below.
                                break;
                            }
                        }
                        // No usable cached lyric: fetch the song with notification on, whose
                        // success starts LyricLoadTask through onResultInfoSuccess.
                        executor.execute(new SongFetchRunnable(song, true,this,this));
                    }else
                        executor.execute(new SongFetchRunnable(song, true,this,this));
                    break;
                case TYPE_ST://获取文本歌词
                    // Cached text lyrics are shown at once on the worker; the refetch that follows
                    // has notification off, so it refreshes the caches without adding the lines a
                    // second time.
                    if(cached!=null&&!TextUtils.isEmpty(cached.getLyrics())){
                        //使用缓存中的
                        executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                onResultInfoSuccess(cached);
                            }
                        });
                        //重新获取
                        executor.execute(new SongFetchRunnable(song,false,this,this));
                    }else
                        executor.execute(new SongFetchRunnable(song,true,this,this));
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdown stops new submissions, but tasks already queued still run to the end.
        if(executor!=null)
            executor.shutdown();
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void onResultInfoSuccess(Song song) {
        // Results for any other song are dropped; the match relies on Song.equals.
        if(this.song.equals(song))
            switch (lyricType){
                case TYPE_DY:
                    // Runs on the same executor, so it starts after the current task; its outcome
                    // returns through the LyricLoadTask.LyricCallback methods.
                    executor.execute(new LyricLoadTask(song,true,this,this,TAG));
                    break;
                case TYPE_ST:
                    showLyricLines(song);
                    break;
            }
    }

    private void showLyricLines(Song song) {
        // First tries the text as structured lyrics, joining each line's word pieces; a line
        // parsed as Hel and lo becomes Hello.
        if(!TextUtils.isEmpty(song.getLyrics())){
            WordLyricLoader wordLyricLoader=new WordLyricLoader();
            final LyricInfo lyricInfo=wordLyricLoader.loadBytes(ToolUtils.StrReplace(song.getLyrics()).getBytes());
            if(lyricInfo!=null&&lyricInfo.lyricData!=null&&lyricInfo.lyricData.getWords()!=null&&lyricInfo.lyricData.getWords().length>0){
                final ArrayList<String> lines=new ArrayList<>();
                for(int i=0;i<lyricInfo.lyricData.getWords().length;i++){
                    String[] words=lyricInfo.lyricData.getWords()[i];
                    StringBuilder builder=new StringBuilder();
                    for(int j=0;j<words.length;j++){
                        builder.append(words[j]);
                    }
                    lines.add(builder.toString());
                }

                if(!lines.isEmpty()){
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            items.addAll(lines);
                            ((CopyLyricAdapter) adapter).notifyDataSetChanged();
                        }
                    });
                    // Returns so the plain-text fallback below does not add the lines again.
                    return ;
                }
            }
        }

        // Fallback: the text is cleaned through the ToolUtils helpers and then read line by line.
        String lyricStr=ToolUtils.StrReplace(ToolUtils.splitAndFilterString(ToolUtils.formatHtmlUrl(song.getLyrics(),this).toString()));
        StringReader reader=new StringReader(lyricStr);
        BufferedReader br=new BufferedReader(reader);
        String str;
        try {
            final ArrayList<String> lines=new ArrayList<>();
            while ((str=br.readLine())!=null){
                // Stops reading once the activity is finishing, and then posts nothing.
                if (isFinishing()) {
                    return;
                }

                str=str.replaceAll("\\r","");//替换\r字符
                str=str.replaceAll("\\n","");//替换\n字符
                // Blank lines are dropped, so a line's list index can differ from its line number
                // in the source text.
                if(!TextUtils.isEmpty(str)){
                    lines.add(str);
                }
            }

            // All lines are added in one post, so the adapter refreshes once.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    items.addAll(lines);
                    ((CopyLyricAdapter) adapter).notifyDataSetChanged();
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            // Closing failures are only printed; the lines have already been posted.
            try {
                br.close();
                reader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResultInfoError(Song song) {

    }

    @Override
    public void onResultLyricSuccess(Song song, long requestTime, LyricInfo lyricInfo) {
        // A null result or missing lyric data adds nothing; otherwise each row of word pieces
        // becomes one list line.
        if(lyricInfo!=null&&lyricInfo.lyricData!=null){
            final ArrayList<String> lines=new ArrayList<>();
            String[][] strs=lyricInfo.lyricData.getWords();
            for(int i=0;i<strs.length;i++){
                StringBuilder sb=new StringBuilder();
                String[] s=strs[i];
                for(int j=0;j<s.length;j++){
                    sb.append(s[j]);
                }
                lines.add(sb.toString());
            }

            // Called from the worker, so the list change is moved to the handler's thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    items.addAll(lines);
                    ((CopyLyricAdapter) adapter).notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onResultLyricError(Song song, VolleyError error, int method) {

    }

    @Override
    public void onResultLyricNotFount(Song song, String lyricTips) {

    }

    @Override
    public void checkCallBack(int selectCount) {
        // The label shows what the next select-all tap will do: with any selection it reads 全不选
        // (select none), with none it reads 全选 (select all).
        if(selectCount>0){
            selectAllButton.setText("全不选");
        }else{
            selectAllButton.setText("全选");
        }
    }
}
