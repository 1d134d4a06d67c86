/*
 * Shows the current song's afflatus text and poster image on a player page, switching among a
 * loading spinner, a message line and the scrolling text. setSong chooses among them from the
 * song's afflatus and poster fields, parseLyrics turns [url=...]title[/url] markup into styled
 * clickable spans, and showPoster takes the first image URL from the poster JSON array. The
 * LyricCallback methods drive the state from outside: onBackStart shows loading, onBackFailure
 * shows a retry hint, and onBackSuccess forces a full rebuild through setSong. Tapping the retry
 * hint calls the host NewPlayActivity's getCurrentSong.
 */
package com.dalvotix.client.play;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zaltatro.android.player.PlaybackServiceUtil;
import com.zaltatro.framework.component.log.Logger;
import com.dalvotix.client.R;
import com.dalvotix.client.fragment.SingBaseWorkerFragment;
import com.dalvotix.client.loadimage.ImageLoader;
import com.dalvotix.client.loadimage.ImagePagerActivity;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.play.stats.PlayStats;
import com.dalvotix.client.util.AppUtil;
import com.dalvotix.client.util.KGLinkify;
import com.dalvotix.client.widget.CommentTextView;
import com.dalvotix.client.widget.ClickableSpanMovement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;

@EFragment
public class PlayAfflatusFragment extends SingBaseWorkerFragment implements View.OnClickListener,LyricCallback {
    private Song song;
    @ViewById
    public ImageView imageView;
    @ViewById
    public CommentTextView lyricsView;
    @ViewById
    public ScrollView scrollView;
    @ViewById
    public ProgressBar progressBar;
    @ViewById
    public TextView messageView;
    @ViewById
    public RelativeLayout container;
    @ViewById
    public LinearLayout shareLayout;

    /**
     * Set on the first onVisible, so the no-song check runs only once per fragment instance.
     */
    private boolean loaded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_play_lyrics, null);

    }
    public static CharSequence parseLyrics(String content, Context context) {
        try {
            //编译正则表达式
            String pattern = "\\[url\\=.+?\\].+?\\[\\/url\\]";
            Pattern r = Pattern.compile(pattern);
            Matcher m = r.matcher(content);
            Map<Integer, String>map1 = new HashMap<Integer,String>();
            Map<Integer, String>map2 = new HashMap<Integer,String>();
            String text = content;
            int count = 0;
            // The matcher scans the original content while replacements go into text, so a second
            // identical tag finds nothing left to replace and later gets no span.
            while (m.find()) {
                String url = m.group();
                if(!url.contains("[url=") || !url.contains("[/url]"))continue;
                // The link is everything between "[url=" and the first "]", and the title is
                // everything between that "]" and "[/url]".
                String url1 = url.substring(url.indexOf("[url=") + 5, url.indexOf("]"));
                url = url.substring(url.indexOf("]") + 1, url.indexOf("[/url]"));

                Logger.debug("lrc","截取的标题："+url);
                Logger.debug("lrc","截取的url："+url1);

                map1.put(count,url1);
                map2.put(count,url);
                text = text.replace(m.group(),url+count);
                count++;

            }
            // Formatting runs before spans are added, so the loop below searches the formatted
            // text for each title-plus-index string.
            text = AppUtil.formatText(text).toString();

            SpannableString sp = SpannableString.valueOf(text);


            for(int i = 0; i<count;i++){
                String url = map2.get(i)+i;
                String x = i+"";
                String tag = map1.get(i);
                // the title is matched literally
                Pattern p = Pattern.compile(Pattern.quote(url));
                Matcher ms = p.matcher(text);
                // Only the first occurrence of each title-plus-index string gets the link, colour
                // and size spans.
                if(ms.find()) {
                    if(!map1.containsKey(i))continue;
                    final int end = ms.end();
                    final int start = ms.start();
                    sp.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.v5_play_translation)),
                        start,end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    sp.setSpan(new URLSpan(tag), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    sp.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.colorPrimary)),
                            start,end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    sp.setSpan(new RelativeSizeSpan(-0.9f), start,end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    // The appended index digits are made transparent: for index 12 the last two
                    // characters of the match are hidden, leaving only the title visible.
                    sp.setSpan(new ForegroundColorSpan(0x00000000),end - x.length(),end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                }
            }

            KGLinkify.addLinks(sp,1);
            return sp;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception in the span-building path.
        SpannableString sp1 = SpannableString.valueOf(Html.fromHtml(content));
        KGLinkify.addLinks(sp1,1);
        return sp1;
    }
    private String posterUrl;
    @Override
    public void onVisible() {
        super.onVisible();
        if(!loaded){
            // With no song in the player the message line is shown empty, which also hides the
            // spinner that initViews started.
            if(PlaybackServiceUtil.getPlayerSong()==null){
                showMessage("");
            }
            loaded = true;
        }
    }

    /**
     * Any exception, such as a NullPointerException before the views are bound, is swallowed; the
     * same holds for showLyrics and showLoading.
     */
    private void showMessage(String message){
        try{
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(message);
            progressBar.setVisibility(View.GONE);
        }catch (Exception e){}
    }
    private void showLyrics(){
        try {
            scrollView.setVisibility(View.VISIBLE);
            messageView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        } catch (Exception e) {

        }
    }

    /**
     * A poster field of four characters or fewer, such as "[]", is treated as absent. Otherwise it
     * is parsed as a JSON array whose first element is the image URL, and a parse error leaves the
     * URL null.
     */
    public void showPoster(Song song) {
        if(song!=null){
            Logger.debug("infox","海报url:"+song.getPoster());
            Logger.debug("infox","海报:"+song.getAfflatus());
        }
        String url = null;
        if(song!=null&&song.getPoster()!=null&&song.getPoster().length()>4) {
            JSONArray json;
            try {
                json = new JSONArray(song.getPoster());
                url = (String) json.get(0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The image is hidden only for a non-null song without a URL; a null song leaves it
        // visible with whatever it showed before.
        if(song!=null&&url==null){
            imageView.setVisibility(View.GONE);
        }else{
            imageView.setVisibility(View.VISIBLE);
        }
        posterUrl = url;
        if(url!=null){
            String x = AppUtil.getImageUrl(url, getActivity());
            Logger.debug("infox","海报："+x);
            ImageLoader.getInstance().displayImage(x, imageView,1, false);
        }
    }

    private String emptyHint = "这家伙太懒了，没有写灵感(⊙o⊙)哦";
    private String notFoundHint = "灵感还没找到，点我( ⊙ o ⊙ )再找找看";

    /**
     * A song with the same id and type as the current one only reshows the text; onBackSuccess
     * clears the stored song to force a rebuild.
     */
    public void setSong(Song song) {
        if (song == null) {
            lyricsView.setText("");
            showMessage("");
            showLyrics();
        } else {
            if(this.song!=null&&song!=null && this.song.getId() == song.getId() && this.song.getType().equals(song.getType())){
                scrollView.setVisibility(View.VISIBLE);
            }else{
                this.song = song;
                // Afflatus text counts when it is non-null, not blank and not equal to the fixed
                // marker string. Otherwise a usable poster alone leaves the text empty, and with
                // neither, the empty hint replaces the text.
                if(song.getAfflatus()!=null&&!song.getAfflatus().equals("暂无")&&song.getAfflatus().trim().length()>0) {
                    showLyrics();
                    String content = song.getAfflatus();
                    Logger.debug("lrc", "具体歌词1：" + content);
                    CharSequence charSequence = parseLyrics(content, getActivity());
                    lyricsView.setText(charSequence);
                    // This runs after showLyrics, so the message view ends up visible with empty
                    // text next to the afflatus.
                    showMessage("");
                }else if(song.getPoster()!=null&&song.getPoster().length()>4){
                    lyricsView.setText("");
                }else{
                    showMessage(emptyHint);
                    scrollView.setVisibility(View.GONE);
                    lyricsView.setText("");
                }
                showPoster(song);
            }
        }
    }

    @AfterViews
    public void initViews(){
        lyricsView.setOnClickListener(this);
        imageView.setOnClickListener(this);
        imageView.setAdjustViewBounds(true);
        imageView.setAdjustViewBounds(true);
        container.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        lyricsView.setMovementMethod(ClickableSpanMovement.getInstance());
        showLoading();
    }

    public void onPageIndex(int index) {

    }

    /**
     * Playback progress from the player screen. The afflatus page is static text, so the
     * progress moves nothing on it.
     */
    public void onProgress(int progress) {
    }
    public void showLoading(){
        try{
            scrollView.setVisibility(View.GONE);
            messageView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }catch(Exception e){

        }
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
    }

    /**
     * The scrollView check skips the update while views are unbound. The message is set to exactly
     * notFoundHint because onClick compares against that string to decide whether a tap retries.
     */
    @Override
    public void onBackFailure(Song song) {
        if(scrollView!=null) {
            Logger.debug("lrc","歌词获取失败");
            showLyrics();
            scrollView.setVisibility(View.GONE);
            showMessage(notFoundHint);
            lyricsView.setText("");
        }
    }

    @Override
    public void onBackStart(Song song) {
        if(scrollView!=null) {
            Logger.debug("lrc","正在加载");
            showMessage("");
            showLoading();
        }
    }

    /**
     * Clearing the stored song defeats the same-song check in setSong, so the afflatus and poster
     * are rebuilt.
     */
    @Override
    public void onBackSuccess(Song song) {
        if(scrollView!=null) {
            Logger.debug("lrc","歌词存在");
            this.song = null;
            showLyrics();
            setSong(song);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shareLayout:
                PlayStats.clickAfflatus(getActivity());
                break;
            case R.id.imageView:
                if(posterUrl!=null&&posterUrl.length()>0&&posterUrl.indexOf("http://")>=0) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ImagePagerActivity.class);
                    ArrayList<String> arrayList = new ArrayList<String>();
                    arrayList.add(posterUrl);
                    intent.putExtra("image_urls", arrayList);
                    intent.putExtra("image_index", 1);
                    startActivity(intent);
                }
                PlayStats.clickAfflatus(getActivity());
                break;
            // There is no break here, so a tap on the text records the statistic and then goes on
            // to the retry check below.
            case R.id.lyricsView:
                PlayStats.clickAfflatus(getActivity());
            case R.id.container:
                // Retries only while the failure hint is shown; without a network only a toast
                // appears and the hint stays.
                if(messageView.getText().toString().equals(notFoundHint)){
                    ((NewPlayActivity)getActivity()).getCurrentSong();
                    if (!AppUtil.isNetworkAvailable(getActivity())) {
                        AppUtil.showToast(getActivity(), (CharSequence) getResources()
                                .getString(R.string.net_not_avai));
                    }else{
                        showMessage("");
                        showLoading();
                    }
                }
                break;
        }
    }
}
