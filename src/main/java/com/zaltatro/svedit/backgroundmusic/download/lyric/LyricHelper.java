/*
 * Resolves a lyric file for a song hash. A non-empty cached .krc file is returned at once;
 * otherwise a remote search picks the first candidate, its content is fetched, decoded with
 * KrcDecoder and written to the cache, and the caller gets the path plus a timing offset. Network
 * and file work run on the io scheduler, and those results reach the LyricCallback on the Android
 * main thread. The chosen candidate's offset is stored per hash in SharedPreferences, so later
 * cache hits report the same value. The single shared instance holds one search and one download
 * subscription, and each is cancelled when a new one of its kind starts.
 */
package com.zaltatro.svedit.backgroundmusic.download.lyric;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zaltatro.SvEnvInnerManager;
import com.zaltatro.common.krc.KrcDecoder;
import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.LyricInfo;
import com.zaltatro.framework.lyric.LyricManager;
import com.zaltatro.svcommon.utils.FileUtils2;
import com.zaltatro.svcommon.utils.StorageDirs;
import com.zaltatro.svcommon.utils.SubscriptionUtils;
import com.zaltatro.svcommon.utils.KGSvLog;
import com.zaltatro.svedit.backgroundmusic.download.lyric.api.LyricContentApi;
import com.zaltatro.svedit.backgroundmusic.download.lyric.api.LyricSearchApi;
import com.zaltatro.svedit.backgroundmusic.download.lyric.entity.LyricCandidatesEntity;
import com.zaltatro.svedit.backgroundmusic.download.lyric.entity.LyricDownloadEntity;
import com.zaltatro.svedit.backgroundmusic.download.lyric.entity.LyricInfoEntity;

import java.io.File;
import java.io.IOException;
import java.util.List;

import rx.functions.Action1;
import rx.functions.Func1;
import rx.Subscription;

public class LyricHelper
{

    /**
     * Opened lazily by getPrefs. Keys are song hashes and values are offset ints.
     */
    private SharedPreferences prefs;
    /**
     * Only the latest search is kept; starting another unsubscribes this one, so the earlier
     * request's callback is silenced.
     */
    private Subscription searchCall;
    /**
     * Only the latest download is kept, and it is replaced the same way as searchCall.
     */
    private Subscription downloadCall;

    /**
     * Private so that the holder's INSTANCE is the only object.
     */
    private LyricHelper()
    {
    }

    /**
     * INSTANCE is created once, when SingletonHolder is first initialised on the first call here.
     */
    public static LyricHelper getInstance()
    {
        return SingletonHolder.INSTANCE;
    }

    /**
     * On a cache hit the callback runs synchronously on the caller's thread with the stored
     * offset, or 0 if none was saved; otherwise it fires later on the main thread. An empty or
     * null hash never hits the cache, so it always goes to a search.
     */
    public void loadLyric2(final Context context, final String hash, final String name, final long duration, final LyricCallback callback)
    {
        String path = getCachedKrcPath(context, hash);
        if (!TextUtils.isEmpty(path))
        {
            if (callback != null)
            {
                int offset = getAdjust(hash);
                callback.onSuccess(path, offset);
            }
            KGSvLog.d("LyricHelper", String.format("found cached krc file,song name:%s,file:%s", name, path));
        }
        else
        {
            searchLyricInfo(context, name, hash, duration, callback);
        }
    }

    private void searchLyricInfo(final Context context, final String name, final String hash, final long duration, final LyricCallback callback)
    {
        // Cancels a search still in flight. A download already started by an earlier search keeps
        // its own subscription and is not cancelled here.
        SubscriptionUtils.unsubscribeAll(searchCall);
        final LyricSearchApi searchApi = new LyricSearchApi();
        searchCall = searchApi.searchInfo(name, hash, duration)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .map(new Func1<LyricInfoEntity, List<LyricCandidatesEntity>>()
                {
                    @Override
                    public List<LyricCandidatesEntity> call(LyricInfoEntity lyricInfoEntity)
                    {
                        // A null entity or a null candidate list becomes a null item, which RxJava
                        // 1 allows, and the subscriber treats it as not found.
                        if (lyricInfoEntity != null &&
                                lyricInfoEntity.candidates != null)
                        {
                            return lyricInfoEntity.candidates;
                        }
                        return null;
                    }
                })
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Action1()
                {
                    @Override
                    public void call(Object result)
                    {
                        // The raw Action1 receives Object, hence the cast to the list type
                        // produced by the map above.
                        List<LyricCandidatesEntity> candidatesEntities = (List<LyricCandidatesEntity>) result;
                        if (candidatesEntities != null && candidatesEntities.size() > 0)
                        {
                            // Only the first candidate is tried; if its download fails, no other
                            // candidate is attempted. Its adjust value travels on to
                            // downloadLyric.
                            LyricCandidatesEntity candidatesEntity = candidatesEntities.get(0);
                            downloadLyric(context, hash, candidatesEntity.id, candidatesEntity.accesskey, candidatesEntity.adjust, callback);
                            KGSvLog.d("AudioLyricSearchProtocol", "id " + candidatesEntity.id + " key " + candidatesEntity.accesskey);
                        }
                        else
                        {
                            if (callback != null)
                            {
                                callback.onNotFound();
                            }
                        }
                    }
                }, new Action1()
                {
                    // Errors are logged here and reported to the callback as not found.
                    @Override
                    public void call(Object error)
                    {
                        Throwable throwable = (Throwable) error;
                        KGSvLog.e("LyricHelper", "searchLyricInfo: msg=" + throwable.getMessage());
                        if (callback != null)
                        {
                            callback.onNotFound();
                        }
                    }
                });
    }

    /**
     * Fetches content for one candidate, decodes it and stores it as hash.krc in the krc
     * directory, then reports the path. The adjust value is persisted only when the saved file
     * parses into more than one lyric word.
     */
    private void downloadLyric(final Context context, final String hash, final String id, final String key, final int adjust, final LyricCallback callback)
    {
        // Cancels a previous download so only the newest one can call back.
        SubscriptionUtils.unsubscribeAll(downloadCall);

        final LyricContentApi downloadApi = new LyricContentApi();
        downloadCall = downloadApi.fetchContent(id, key)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .map(new Func1<LyricDownloadEntity, String>()
                {
                    @Override
                    public String call(LyricDownloadEntity lyricDownloadEntity)
                    {
                        // A missing entity, a non-200 status and empty content all pass on an
                        // empty string. The subscriber reports onNotFound for these.
                        if (lyricDownloadEntity == null)
                        {
                            KGSvLog.d("LyricHelper", "call: 歌词内容为空");
                            return "";
                        }
                        if (lyricDownloadEntity.status == 200 &&
                                !TextUtils.isEmpty(lyricDownloadEntity.content))
                        {
                            // 正常返回
                            return lyricDownloadEntity.content;
                        }
                        else
                        {
                            KGSvLog.d("LyricHelper", "call: 歌词下载失败 status=" + lyricDownloadEntity.status);
                            KGSvLog.d("LyricHelper", "歌词下载失败");
                            return "";
                        }
                    }
                })
                .map(new Func1<String, String>()
                {
                    @Override
                    public String call(String content)
                    {
                        boolean ret;
                        byte[] decode = null;
                        // An empty string marks a failure from the previous map; returning null
                        // skips decoding, and the subscriber reports not found.
                        if (TextUtils.isEmpty(content))
                        {
                            return null;
                        }
                        try
                        {
                            decode = KrcDecoder.decode(content);
                        } catch (IOException e)
                        {
                            e.printStackTrace();
                            return null;
                        }
                        // Data is written to a .temp sibling first and renamed to the final name
                        // afterwards, so a partly written file keeps the .temp name that
                        // getCachedKrcPath does not look for.
                        File destFile = new File(getKrcDir(context), hash + ".krc");
                        String destFilePath = destFile.getAbsolutePath();
                        File file = new File(destFilePath + ".temp");
                        // Leftover temp data from an earlier attempt is removed before writing.
                        if (file.exists())
                        {
                            file.delete();
                        }
                        ret = FileUtils2.writeFile(file.getAbsolutePath(), decode);
                        if (ret)
                        {
                            // The rename result is kept in ret. The parse below still runs, and a
                            // failed rename keeps the overall result false through the ret &&
                            // check.
                            ret = file.renameTo(destFile);
                            LyricInfo krcInfo = LyricManager.getInstance().loadLyric(destFilePath);
                            if (krcInfo != null)
                            {
                                LyricData lyric = krcInfo.lyricData;
                                // The file counts as valid only with more than one word. For
                                // example, a lyric that parses to exactly one word fails, both
                                // files are deleted, and the next load searches again.
                                ret = ret && lyric != null && lyric.getWords() != null && lyric.getWords().length > 1;
                            }
                            else
                            {
                                ret = false;
                            }
                        }
                        if (ret)
                        {
                            KGSvLog.d("LyricHelper",
                                    String.format("save krc file successful,song name:%s,file:%s", hash, destFilePath));
                            // The offset is saved only once a valid file exists, so later cache
                            // hits in loadLyric2 read the same offset that onSuccess reports now.
                            saveAdjust(hash, adjust);
                            return destFilePath;
                        }
                        // On any failure both the temp file and any renamed file are removed, so
                        // an unusable lyric never becomes a cache hit.
                        file.delete();
                        destFile.delete();
                        return null;
                    }
                })
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Action1()
                {
                    @Override
                    public void call(Object result)
                    {
                        String path = (String) result;
                        // A null or empty path from the map chain means not found. On success the
                        // candidate's adjust is passed straight through rather than read back from
                        // prefs.
                        if (!TextUtils.isEmpty(path))
                        {
                            if (callback != null)
                            {
                                callback.onSuccess(path, adjust);
                            }
                        }
                        else
                        {
                            if (callback != null)
                            {
                                callback.onNotFound();
                            }
                        }
                    }
                }, new Action1()
                {
                    @Override
                    public void call(Object error)
                    {
                        // Any error thrown in fetch, the maps or file work ends here and is
                        // reported as not found.
                        Throwable throwable = (Throwable) error;
                        throwable.printStackTrace();
                        KGSvLog.e("LyricHelper", "downloadLyric: errMsg=" + throwable.getMessage());
                        if (callback != null)
                        {
                            callback.onNotFound();
                        }
                    }
                });
    }

    /**
     * Returns the absolute path of hash.krc when it exists with non-zero length. A zero-length
     * file is deleted and null returned, so the next loadLyric2 downloads again; a null or empty
     * hash returns null before touching the disk.
     */
    public String getCachedKrcPath(Context context, String hash)
    {
        if (TextUtils.isEmpty(hash))
        {
            return null;
        }
        String path = null;
        File profileFile = new File(getKrcDir(context), hash + ".krc");
        if (profileFile.exists())
        {
            if (profileFile.length() > 0)
            {
                path = profileFile.getAbsolutePath();
            }
            else
            {
                profileFile.delete();
            }
        }
        return path;
    }

    /**
     * Creates the krc storage directory, including any missing parents, on first use; both the
     * cache lookup and the save step rely on it.
     */
    private File getKrcDir(Context context)
    {
        File dir = StorageDirs.getStorageFile(context, "krc");
        if (!dir.exists())
        {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Returns the offset stored for this hash, or 0 when none was saved.
     */
    public int getAdjust(String hash)
    {
        return getPrefs().getInt(hash, 0);
    }

    private void saveAdjust(String hash, int adjust)
    {
        // apply() persists in the background, while getAdjust sees the new value at once from the
        // in-memory copy.
        getPrefs().edit().putInt(hash, adjust).apply();
    }

    /**
     * Uses the app context from SvEnvInnerManager instead of a caller's context, which lets
     * getAdjust work without one.
     */
    private SharedPreferences getPrefs()
    {
        if (prefs == null)
        {
            prefs = SvEnvInnerManager.getInstance().getContext().getSharedPreferences("krc_adjust",
                    Context.MODE_PRIVATE);
        }
        return prefs;
    }


    /**
     * Holder class whose static field gives lazy, one-time creation of the singleton.
     */
    private static class SingletonHolder
    {
        private static final LyricHelper INSTANCE = new LyricHelper();
    }

    /**
     * onSuccess gives an absolute .krc path and an offset. onNotFound covers empty searches,
     * failed downloads or decoding, files too short to be valid, and errors. A request whose
     * subscription is cancelled gets neither call, and any other request gets exactly one.
     */
    public interface LyricCallback
    {
        void onSuccess(String krcPath, int adjust);

        void onNotFound();
    }
}
