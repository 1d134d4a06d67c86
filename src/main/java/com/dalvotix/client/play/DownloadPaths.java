package com.dalvotix.client.play;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.database.LyricCache;
import com.dalvotix.client.model.LyricBean;
import com.dalvotix.client.model.SearchLyric;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.util.Base64;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Finds and downloads the lyric of a song that has none of its own (a local song): the lyric is
 * searched by the song's hash, duration and name through {@link LyricSearcher}, the best
 * candidate (the first) is downloaded into LyricStore.lyricDir as "hash.fmt" and recorded in the
 * lyric cache, and every listener is told how it went.
 */
public class DownloadPaths implements BaseLogic.LogicCallback {

    /** Told the outcome of a lyric request. */
    public interface OnBackListener {
        /** The lyric was downloaded; the bean holds its file. */
        void onCallBack(LyricBean bean);

        /** No lyric was found for the song. */
        void onNotFound(Song song);

        /** The lyric was found but could not be downloaded or stored. */
        void onError(Song song);
    }

    private static DownloadPaths instance;

    private final LyricSearcher searcher = new LyricSearcher("DownloadPaths", this);
    private final List<OnBackListener> listeners = new ArrayList<>();
    /** The song of the request running; a later request takes its place. */
    private Song song;

    private DownloadPaths() {
    }

    public static synchronized DownloadPaths getInstance() {
        if (instance == null) {
            instance = new DownloadPaths();
        }
        return instance;
    }

    public void addListener(OnBackListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(OnBackListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /** A null song is ignored. */
    public void requestLyric(Song song) {
        if (song == null) {
            return;
        }
        this.song = song;
        searcher.searchLyrics(song.getName(), song.getDuration(), song.getHash());
    }

    private List<OnBackListener> copyListeners() {
        synchronized (listeners) {
            return new ArrayList<>(listeners);
        }
    }

    @Override
    public void onLogicCallback(LogicResult result, int what) {
        Song current = song;
        if (current == null) {
            return;
        }
        switch (what) {
            case 1026:
                ArrayList<?> candidates = (ArrayList<?>) result.getReturnObject();
                if (candidates == null || candidates.isEmpty()) {
                    notFound(current);
                } else {
                    SearchLyric best = (SearchLyric) candidates.get(0);
                    searcher.requestKrc(best.getId(), best.getAccesskey());
                }
                break;
            case 1023:
                notFound(current);
                break;
            case 1027:
                try {
                    JSONObject object = (JSONObject) result.getReturnObject();
                    String content = object.getString("content");
                    String fmt = object.getString("fmt");
                    new File(LyricStore.lyricDir).mkdirs();
                    File file = new File(LyricStore.lyricDir + File.separator + current.getHash() + "." + fmt);
                    boolean written;
                    if (fmt.equals("krc")) {
                        written = LyricStore.writeBytesToFile(Base64.decode(content), file.getAbsolutePath());
                    } else {
                        written = LyricStore.writeTextToFile(new String(Base64.decode(content)), file.getAbsolutePath());
                    }
                    if (!written) {
                        for (OnBackListener listener : copyListeners()) {
                            listener.onError(current);
                        }
                        break;
                    }
                    LyricBean bean = new LyricBean();
                    bean.setConTent(content);
                    bean.setDelay(0L);
                    bean.setDuration(current.getDuration());
                    bean.setFilePath(file.getAbsolutePath());
                    bean.setSongHash(current.getHash());
                    LyricCache.saveLyric(MyApplication.getInstance(), bean);
                    for (OnBackListener listener : copyListeners()) {
                        listener.onCallBack(bean);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    for (OnBackListener listener : copyListeners()) {
                        listener.onError(current);
                    }
                }
                break;
            default:
                break;
        }
    }

    private void notFound(Song song) {
        for (OnBackListener listener : copyListeners()) {
            listener.onNotFound(song);
        }
    }
}
