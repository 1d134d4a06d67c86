/*
 * Static helpers for song downloads. They start a download through the download service, binding
 * to it first if needed, and convert a Song to and from a flat JSON string. They also count stored
 * downloads for the current user and insert an existing local file into the download database.
 * songToJson writes keys that songFromJson reads back, and songFromJson leaves a field at its Song
 * default when its key is absent.
 */
package com.dalvotix.client.ringtone;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.download.DownloadFile;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.download.provider.news.DownloadServiceUtils;
import com.zaltatro.framework.download.provider.news.KGDBDownloadOperation;
import com.zaltatro.framework.download.provider.news.NetDownloadControler;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.UserApi;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class SongDownloadHelper {

    /**
     * 开始下载
     * @param song
     */
    public static synchronized void startDownload(Song song) {
        // Binding is requested only when the service is not bound. The class-level lock stops two
        // callers from passing this check at the same moment.
        if(!DownloadServiceUtils.isBind()){
            DownloadServiceUtils.bindToService(MyApplication.getContext());
        }

        DownloadServiceUtils.startDownload(song);
    }

    public static String songToJson(Song s){
        // A JSONException stops filling further keys but the partial JSON is still returned. The
        // user object is nested only when the song has one.
        JSONObject jn=new JSONObject();
        try {
            jn.put("id", s.getId());
            jn.put("fileName", s.getFileName());
            jn.put("lyrics", s.getLyrics());
            jn.put("type",s.getType());jn.put("score",s.getScores());
            jn.put("name", s.getName());
            jn.put("rq", s.getRq());
            jn.put("downUrl",s.getDownUrl());jn.put("download",s.isDownload());
            jn.put("singer",s.getSinger());jn.put("write",s.getWrite());jn.put("compose",s.getCompose());jn.put("arranger",s.getArranger());jn.put("mixdown",s.getMixdown());
            jn.put("oriSinger",s.getOriSinger());
            jn.put("totalRecord",s.getTotalRecord());jn.put("Afflatus",s.getAfflatus());
            jn.put("Love",s.getLove());
            jn.put("TotalScore",s.getTotalScore());
            jn.put("mFilePath",s.getFilePath());
            jn.put("BitRate",s.getBitRate());
            jn.put("photo",s.getPhoto());jn.put("format",s.getFormat());
            jn.put("downloadUrl",s.getDownloadUrl());
            jn.put("downloadBackupUrl",s.getDownloadBackupUrl());
            jn.put("downloadUserID",s.getDownloadUserID());
            jn.put("quality",s.getDownloadUserID());
            jn.put("hash",s.getHash());
            jn.put("status",s.getStatus());
            jn.put("playPage",s.getPlayPage());
            if(s.getUser()!=null){
                JSONObject js=new JSONObject();
                js.put("id",s.getUser().getId());
                js.put("name",s.getUser().getName());
                js.put("photo",s.getUser().getPhoto());
                js.put("rq",s.getUser().getRq());
                js.put("totalFans",s.getUser().getTotalFans());
                js.put("totalFriend",s.getUser().getTotalFriend());
                js.put("Memo",s.getUser().getMemo());
                js.put("VI",s.getUser().getVT());
                jn.put("user",js);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        return jn.toString();
    }

    /**
     * Null or empty input returns null. Malformed JSON returns the blank Song created before
     * parsing. A type error partway returns a Song with only the fields read so far.
     */
    public static Song songFromJson(String songs){
        Song s=null;
        JSONObject js=null;
        if(TextUtils.isEmpty(songs)){
            return null;
        }
        try{
            s=new Song();
            js=new JSONObject(songs);
            // Each field is set only when its key exists. "quality" is read after
            // "downloadUserID", so when both exist it overwrites that value.
            if(js.has("id"))
                s.setId(js.getInt("id"));if(js.has("format"))
            s.setFormat(js.getString("format"));if(js.has("downloadUrl"))
            s.setDownloadUrl(js.getString("downloadUrl"));if(js.has("downloadBackupUrl"))
            s.setDownloadBackupUrl(js.getString("downloadBackupUrl"));if(js.has("downloadUserID"))
            s.setDownloadUserID(js.getInt("downloadUserID"));if(js.has("quality"))
            s.setDownloadUserID(js.getInt("quality"));
            if(js.has("fileName"))
                s.setFileName(js.getString("fileName"));if(js.has("lyrics"))
            s.setLyrics(js.getString("lyrics"));if(js.has("type"))
            s.setType(js.getString("type"));    if(js.has("score"))
            s.setScore(js.getInt("score"));

            if(js.has("name"))
                s.setName(js.getString("name"));
            if(js.has("rq"))
                s.setRq(js.getLong("rq"));
            if(js.has("downUrl"))
                s.setDownUrl(js.getString("downUrl"));
            if(js.has("download"))
                s.setDownload(js.getInt("download"));
            if(js.has("singer"))
                s.setSinger(js.getString("singer"));
            if(js.has("write"))
                s.setWrite(js.getString("write"));
            if(js.has("compose"))
                s.setCompose(js.getString("compose"));
            if(js.has("arranger"))
                s.setArranger(js.getString("arranger"));
            if(js.has("mixdown"))
                s.setMixdown(js.getString("mixdown"));
            if(js.has("oriSinger"))
                s.setOriSinger(js.getString("oriSinger"));
            if(js.has("totalRecord"))
                s.setTotalRecord(js.getInt("totalRecord"));
            if(js.has("Afflatus"))
                s.setAfflatus(js.getString("Afflatus"));
            if(js.has("Love"))
                s.setLove(js.getInt("Love"));
            if(js.has("TotalScore"))
                s.setTotalScore(js.getInt("TotalScore"));
            if(js.has("mFilePath"))
                s.setFilePath(js.getString("mFilePath"));
            if(js.has("BitRate"))
                s.setBitRate(js.getInt("BitRate"));
            if(js.has("photo"))
                s.setPhoto(js.getString("photo"));
            // These three use opt getters, so a missing key sets "" or 0 rather than leaving the
            // Song's default.
            s.setHash(js.optString("hash"));s.setStatus(js.optInt("status"));s.setPlayPage(js.optString("playPage"));
            // The nested user is rebuilt key by key under the same presence rule as the song.
            if(js.has("user")){
                JSONObject u=js.getJSONObject("user");
                User us=new User();
                if(u.has("id"))
                    us.setId(u.getInt("id"));
                if(u.has("name"))
                    us.setName(u.getString("name"));
                if(u.has("photo"))
                    us.setPhoto(u.getString("photo"));
                if(u.has("rq"))
                    us.setRq(u.getLong("rq"));
                if(u.has("totalFans"))
                    us.setTotalFans(u.getLong("totalFans"));
                if(u.has("totalFriend"))
                    us.setTotalFriend(u.getLong("totalFriend"));
                if(u.has("Memo"))
                    us.setMemo(u.getString("Memo"));
                if(u.has("VI"))
                    us.setVT(u.getString("VI"));
                s.setUser(us);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        return s;
    }

    /**
     * 获取下载歌曲数
     * @return 数量；
     */
    public static int getDownloadCount(){
        // Counts rows whose ext4 column holds the current user id or -1. For example, user 42
        // gives the arguments {"42", "-1"}.
        String where="ext4 = ? or ext4 = ? ";
        String[] selectArgs=new String[]{String.valueOf(UserApi.getUserId()),String.valueOf(-1)};
        return KGDBDownloadOperation.getDownloadFileCount(MyApplication.getContext(),where,selectArgs);
    }

    /**
     * 添加本地歌曲到下载列表
     * @param path
     * @param format
     */
    public static void addLocalFileToDownloads(Context context, Song song, String path, String format) {
        // Only a regular file is inserted. A missing path or a directory only writes a debug log.
        File file=new File(path);
        if(file.isFile()){
            // Sets download info with an empty url, the given format, the current user id and the
            // file's length.
            song.setDownload("", format, null, 3,UserApi.getUserId(), file.length());
            DownloadFile currentsong = NetDownloadControler.createDownloadFile(song, 12, context);
            // Path and size are set again on the created record so that it points at the local
            // file.
            currentsong.setFilePath(path);
            currentsong.setFileSize(file.length());
            KGDBDownloadOperation.insertDownloadFile(context, currentsong);
        }else {
            KGLog.d("FileDownloadUtil","本地文件不存在");
        }
    }
}
