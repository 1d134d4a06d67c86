/*
 * Runs a local music scan on a background thread and reports progress through logicCallback, using
 * the integer codes declared below. startScan resets shared state and starts a ScanRunnable. The
 * runnable walks each folder with the MusicScanner singleton and sends files MediaStore lacks to
 * MediaScannerConnection. In finishScan it then reads each indexed file's metadata, drops short
 * tracks when filtering is on, saves the rest and reports counts. Scanner listener callbacks
 * forward each found name and path as they arrive, and onResponseJson handles a two-step lyric
 * lookup of search then download.
 */
package com.dalvotix.client.localmusic.lyric;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.BaseLogic.LogicCallback;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.http.JsonResponseListener;
import com.zaltatro.android.player.KGDBMusicOperation;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.localmusic.service.KugouApi;
import com.dalvotix.client.localmusic.dao.MediaStoreQuery;
import com.dalvotix.client.localmusic.entity.LocalSongInfo;
import com.dalvotix.client.localmusic.scan.MusicScanner;
import com.dalvotix.client.model.Song;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地音频扫描
 */
public class LocalMusicScanPresenter extends BaseLogic implements JsonResponseListener,MusicScanner.PathListener,MusicScanner.NameListener{

    /**
     * Request tags for the two-step lyric lookup, routed back to onResponseJson.
     */
    public static final int CHOOSE_LYRICS = 102;
    public static final int DOWNLOAD_LYRICS = 103;
    /**
     * Result codes passed to logicCallback, so the caller can tell live progress messages from the
     * save notice and the final summary.
     */
    public static final int SCAN_RESULT = 32501;
    public static final int SCAN_COMPLETE = 32502;
    public static final int SAVE_TO_MEDIA_STORE = 32504;
    public static final int FOUND_PATH_RESULT = 32503;
    /**
     * songs, localFiles and filteredCount are filled on the scan thread; startScan clears
     * localFiles and filteredCount, and finishScan rebuilds songs from localFiles.
     */
    private ArrayList<Song> songs = new ArrayList<>();
    /**
     * Root folders to scan, read when the runnable runs; left empty, nothing is found and
     * finishScan runs straight away with zero counts.
     */
    private ArrayList<String> filePaths = new ArrayList<>();
    private ArrayList<LocalSongInfo> localFiles = new ArrayList<>();

    public void setFilePaths(ArrayList<String> filePaths) {
        this.filePaths = filePaths;
    }

    //被过滤掉的歌曲数
    private int filteredCount = 0;

    /**
     * Runs the whole scan off the calling thread; startTime is reset after each stage, so each
     * logged time covers one stage only.
     */
    private class ScanRunnable implements Runnable{
        long startTime = System.currentTimeMillis();

        @Override
        public void run() {
            ArrayList<String> paths = new ArrayList<>();

            MusicScanner ms = MusicScanner.getInstance();
            // The singleton keeps found paths between calls, so it is reset before the folder
            // loop; setting this presenter as listener forwards every found name and path to the
            // caller.
            ms.reset();

            for (int i = 0; i < filePaths.size(); i++) {
                String path = filePaths.get(i);

                ms.setNameListener(LocalMusicScanPresenter.this);
                ms.setPathListener(LocalMusicScanPresenter.this);
                Log.d(tag,"扫描音频文件");
                ms.scan(MyApplication.getContext(),path);

                paths.addAll(MusicScanner.getInstance().getFoundPaths());
            }
            Log.d(tag,MusicScanner.getInstance().getFoundPaths().toString());
            Log.d(tag,"扫描文件耗时："+(System.currentTimeMillis()-startTime));
            startTime = System.currentTimeMillis();
        //第一步。将资源文件路径添加到数据库
            {

                LogicResult result = new LogicResult();
                result.setMessage("正在保存,请不要退出!");
                // The caller is told a save is in progress before the slow per-file MediaStore
                // checks begin.
                logicCallback(result,SAVE_TO_MEDIA_STORE);

                Log.d(tag,"判断媒体库是否存在");
                List<String> ipaths = new ArrayList<>();
                // Only paths not yet in MediaStore are queued for indexing, so known files are not
                // rescanned.
                for (String path : paths) {
                    if(!scanner.hasSong(path)){
                        ipaths.add(path);
                    }
                }
                Log.d(tag,"判断媒体库耗时："+(System.currentTimeMillis()-startTime));
                startTime = System.currentTimeMillis();

                //插入媒体库
                Log.d(tag,"通知媒体库更新："+ipaths.size());

                String[] array = new String[ipaths.size()];
                ipaths.toArray(array);
                final int size = array.length;
                // With nothing to index, finishScan runs at once on this thread; otherwise it runs
                // from the media scanner's completion callback.
                if (size != 0) {
                    MediaScannerConnection.scanFile(MyApplication.getContext(), array, null,
                            new MediaScannerConnection.OnScanCompletedListener() {
                                // Counts completion callbacks against size; e.g. with 3 new files,
                                // finishScan runs on the third callback.
                                int scanned = 0;//扫描后的
                                @Override
                                public void onScanCompleted(String path, Uri uri) {
                                    Log.i(tag, "Scanned " + path + ":");
                                    Log.i(tag, "-> uri=" + uri);
                                    scanned++;
                                    if (scanned == size) {
                                        //媒体扫描完毕，发送扫描完毕事件
                                        finishScan();
                                    }
                                }
                            });
                } else {
                    finishScan();
                }
            }

        }


        /**
         * Each runnable builds its own MediaStoreQuery from the application context.
         */
        MediaStoreQuery scanner;
        /**
         * When true, tracks shorter than 60 seconds are counted as filtered instead of saved.
         */
        private final boolean shortFilter;
        public ScanRunnable(boolean shortFilter){
            this.shortFilter = shortFilter;
            scanner = new MediaStoreQuery(MyApplication.getContext());
        }

        /**
         * Works from MusicScanner's found paths rather than the runnable's local list, then
         * converts, saves and reports.
         */
        private void finishScan() {
            Log.d(tag,"更新媒体库耗时："+(System.currentTimeMillis()-startTime));
            startTime = System.currentTimeMillis();

            List<String> filePaths = MusicScanner.getInstance().getFoundPaths();
            KGLog.d(tag, "filePaths:" + filePaths.toString());

        // 从本地扫描到的音频文件（路径集）得到音乐信息集
            for (int i = 0; i < filePaths.size(); i++) {
                // Paths MediaStore still lacks after indexing are skipped, so querySong is only
                // called for files found to be indexed.
                if (!scanner.hasSong(filePaths.get(i))) {
                    continue;
                }
                LocalSongInfo localSong = scanner.querySong(filePaths.get(i));
            //开启过滤时，小于60秒的歌曲被过滤掉
                if(shortFilter&&localSong.getDuration()<60*1000){
                    KGLog.d(tag, "小于60秒");
                    filteredCount++;
                }else{
                    localFiles.add(localSong);
                }
            }
            Log.d(tag,"判断符合条件的耗时："+(System.currentTimeMillis()-startTime));
            startTime=System.currentTimeMillis();
            Log.i(tag,"符合条件的:"+localFiles.toString());
            Log.i(tag,"过滤掉:"+ filteredCount);
            Log.i(tag, localFiles.toString());
            Log.i(tag, "歌曲数" + localFiles.size());

        //信息加入到数据库中
            songs.clear();
            // songs was just cleared, so only this scan's tracks reach addLocalSongs; toSong runs
            // twice per track, once for the log and once for the list.
            for (int i = 0; i < localFiles.size(); i++) {
                KGLog.d(tag, "加入:" + localFiles.get(i).toSong().toString());
                songs.add(localFiles.get(i).toSong());
            }
            Log.d(tag,"加入耗时："+(System.currentTimeMillis()-startTime));
            Log.d(tag, "信息加入到数据库:" + songs.toString());
            // Saves the converted tracks on the scan thread, before the completion result is sent.
            KGDBMusicOperation.addLocalSongs(MyApplication.getContext(), songs, false);

            Log.d(tag, "插入数据库耗时：" + (System.currentTimeMillis() - startTime));

        //发送通知
            LogicResult result1 = new LogicResult();
            result1.setMessage("扫描完成");
            // arg1 carries the kept count and arg2 the filtered count, e.g. 12 kept and 3 under a
            // minute give arg1 12 and arg2 3.
            result1.setArg1(localFiles.size());
            result1.setArg2(filteredCount);
            Log.d(tag,"合适:" + localFiles.size() + "过滤掉" + filteredCount);
            logicCallback(result1, SCAN_COMPLETE);

            Log.d(tag, "扫描完成");

        }
    }


    public LocalMusicScanPresenter(String requestTag, LogicCallback caller) {
        super(requestTag, caller);
    }




    /**
     * Resets the singleton scanner, the kept list and the filtered count so nothing carries over
     * from a previous run, then starts a new thread.
     */
    public void startScan(boolean shortFilter){
//初始化
        MusicScanner.getInstance().reset();
        localFiles.clear();
        filteredCount = 0;
        //开启新的线程
        new Thread(new ScanRunnable(shortFilter)).start();
    }

    /**
     * 取消扫描操作
     */
    public void cancelScan(){
        // Only asks the MusicScanner singleton to cancel.
        MusicScanner.getInstance().cancel();
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestTag) {

    }

    /**
     * Forwards each name reported by MusicScanner as a SCAN_RESULT message, so the caller sees
     * names while the scan is still running.
     */
    @Override
    public void onNameFound(String name) {
        KGLog.d(tag, "找到歌曲响应");
        LogicResult result = new LogicResult();
        result.setMessage(name);
        logicCallback(result, SCAN_RESULT);
    }

    /**
     * Forwards each path reported by MusicScanner as a FOUND_PATH_RESULT message.
     */
    @Override
    public void onPathFound(String path) {
        LogicResult result = new LogicResult();
        result.setMessage(path);
        logicCallback(result,FOUND_PATH_RESULT);
    }

    @Override
    public void onResponseJson(JSONObject json, int rquestTag) {

        switch (rquestTag) {
            case CHOOSE_LYRICS:
                KGLog.d(tag,"获取歌词key"+json.toString());

                // Only an info value of OK counts as a valid search; the first candidate's id and
                // accesskey then request the lrc download, tagged DOWNLOAD_LYRICS so its reply
                // returns here.
                if(json.optString("info").equals("OK")){//有效
                    try {
                        //获取候选歌词
                        JSONObject candidate = json.optJSONArray("candidates").getJSONObject(0);

                        //下载
                        KugouApi.getInstance().requestLyricDownload(this,candidate.optString("id"),candidate.optString("accesskey"),"lrc",DOWNLOAD_LYRICS,tag);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case DOWNLOAD_LYRICS:
                // The downloaded lyric reply is only logged.
                KGLog.d(tag,"获取歌词"+json.toString());
                break;
            default:
                break;
        }
    }

}
