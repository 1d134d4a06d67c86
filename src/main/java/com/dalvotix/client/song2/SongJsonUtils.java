/*
 * Converts Song objects to and from JSON strings and wraps two download-service calls: starting a
 * download and counting download records for the current user. songToJson and jsonToSong use the
 * same key names, so a string written by one can be read by the other, including the nested "user"
 * object. jsonToSong sets only the fields whose keys are present.
 */
package com.dalvotix.client.song2;

import android.text.TextUtils;

import com.zaltatro.framework.download.provider.news.DownloadServiceUtils;
import com.zaltatro.framework.download.provider.news.KGDBDownloadOperation;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.UserApi;

import org.json.JSONException;
import org.json.JSONObject;

public class SongJsonUtils {
	
	/**
	 * synchronized on the class, so concurrent callers start downloads one at a time.
	 */
	public static synchronized void startDownload(Song song) {
		DownloadServiceUtils.startDownload(song);
	}
	
	public static int getDownloadCount(){
        int count = 0;
        String[] selectionArgs = new String[] {
                String.valueOf(UserApi.getUserId()) ,
                String.valueOf(-1)
        };
        // Counts rows whose ext4 column equals the current user id or -1, so records under either
        // value are included.
        count = KGDBDownloadOperation.getDownloadFileCount(MyApplication.getContext(), "ext4 = ? or ext4 = ? ",
                selectionArgs);
        return count;
	}
	
	public static String songToJson(Song song){
		JSONObject jsonObject = new JSONObject();
		// A JSONException stops filling, but the fields added so far are still returned as a
		// string.
		try{
			jsonObject.put("id", song.getId());
			jsonObject.put("fileName", song.getFileName());
			jsonObject.put("lyrics", song.getLyrics());
			jsonObject.put("type", song.getType());
			jsonObject.put("score", song.getScores());
			jsonObject.put("name", song.getName());
			jsonObject.put("rq", song.getRq());
			jsonObject.put("downUrl", song.getDownUrl());
			jsonObject.put("download", song.isDownload());
			jsonObject.put("singer", song.getSinger());
			jsonObject.put("write", song.getWrite());
			jsonObject.put("compose", song.getCompose());
			jsonObject.put("arranger", song.getArranger());
			jsonObject.put("mixdown", song.getMixdown());
			jsonObject.put("oriSinger", song.getOriSinger());
			jsonObject.put("totalRecord", song.getTotalRecord());
			jsonObject.put("Afflatus", song.getAfflatus());
			jsonObject.put("Love", song.getLove());
			jsonObject.put("TotalScore", song.getTotalScore());
			jsonObject.put("mFilePath", song.getFilePath());
			jsonObject.put("BitRate", song.getBitRate());
			jsonObject.put("photo", song.getPhoto());
			jsonObject.put("format",song.getFormat());
			jsonObject.put("downloadUrl",song.getDownloadUrl());
			jsonObject.put("downloadUserID",song.getDownloadUserID());//下载人id
            jsonObject.put("quality",song.getDownloadUserID());//下载人id
            jsonObject.put("hash",song.getHash());
            jsonObject.put("status",song.getStatus());
			// The user object is written only when a user is set, and jsonToSong reads it only
			// when the key exists.
			if(song.getUser() != null){
				JSONObject user = new JSONObject();
				user.put("id", song.getUser().getId());
				user.put("name", song.getUser().getName());
				user.put("photo", song.getUser().getPhoto());
				user.put("rq", song.getUser().getRq());
				user.put("totalFans", song.getUser().getTotalFans());
				user.put("totalFriend", song.getUser().getTotalFriend());
				user.put("Memo", song.getUser().getMemo());
				user.put("VI", song.getUser().getVT());
				jsonObject.put("user", user);
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
		return jsonObject.toString();
	}
	
	public static Song jsonToSong(String json){
		// Null or empty input returns null; input that fails to parse returns a Song that is
		// already created but only partly filled, not null.
		Song song = null;
		if(!TextUtils.isEmpty(json)){
			try {
				song = new Song();
				JSONObject OBJ = new JSONObject(json);
				if(OBJ.has("id"))
					song.setId(OBJ.getInt("id"));	
				if(OBJ.has("format"))
					song.setFormat(OBJ.getString("format"));	
				if(OBJ.has("downloadUrl"))
					song.setDownloadUrl(OBJ.getString("downloadUrl"));
				if(OBJ.has("downloadUserID"))
					song.setDownloadUserID(OBJ.getInt("downloadUserID"));
                if(OBJ.has("quality"))
                    song.setDownloadUserID(OBJ.getInt("quality"));
				if(OBJ.has("fileName"))
					song.setFileName(OBJ.getString("fileName"));
				if(OBJ.has("lyrics"))
					song.setLyrics(OBJ.getString("lyrics"));
				if(OBJ.has("type"))
					song.setType(OBJ.getString("type"));
				if(OBJ.has("score"))
					song.setScore(OBJ.getInt("score"));
				if(OBJ.has("name"))
					song.setName(OBJ.getString("name"));
				if(OBJ.has("rq"))
					song.setRq(OBJ.getLong("rq"));	
				if(OBJ.has("downUrl"))
					song.setDownUrl(OBJ.getString("downUrl"));
				if(OBJ.has("download"))
					song.setDownload(OBJ.getInt("download"));
				if(OBJ.has("singer"))
					song.setSinger(OBJ.getString("singer"));
				if(OBJ.has("write"))
					song.setWrite(OBJ.getString("write"));	
				if(OBJ.has("compose"))
					song.setCompose(OBJ.getString("compose"));
				if(OBJ.has("arranger"))
					song.setArranger(OBJ.getString("arranger"));
				if(OBJ.has("mixdown"))
					song.setMixdown(OBJ.getString("mixdown"));
				if(OBJ.has("oriSinger"))
					song.setOriSinger(OBJ.getString("oriSinger"));
				if(OBJ.has("totalRecord"))
					song.setTotalRecord(OBJ.getInt("totalRecord"));	
				if(OBJ.has("Afflatus"))
					song.setAfflatus(OBJ.getString("Afflatus"));
				if(OBJ.has("Love"))
					song.setLove(OBJ.getInt("Love"));
				if(OBJ.has("TotalScore"))
					song.setTotalScore(OBJ.getInt("TotalScore"));
				if(OBJ.has("mFilePath"))
					song.setFilePath(OBJ.getString("mFilePath"));
				if(OBJ.has("BitRate"))
					song.setBitRate(OBJ.getInt("BitRate"));
				if(OBJ.has("photo"))
					song.setPhoto(OBJ.getString("photo"));	
                // optString and optInt give "" and 0 when hash or status is missing, so these two
                // are always set, unlike the has-checked fields.
                song.setHash(OBJ.optString("hash"));
                song.setStatus(OBJ.optInt("status"));
				if(OBJ.has("user")){
					JSONObject userOBJ = OBJ.getJSONObject("user");
					User user = new User();
					if(userOBJ.has("id"))
						user.setId(userOBJ.getInt("id"));
					if(userOBJ.has("name"))
						user.setName(userOBJ.getString("name"));
					if(userOBJ.has("photo"))
						user.setPhoto(userOBJ.getString("photo"));
					if(userOBJ.has("rq"))
						user.setRq(userOBJ.getLong("rq"));
					if(userOBJ.has("totalFans"))
						user.setTotalFans(userOBJ.getLong("totalFans"));
					if(userOBJ.has("totalFriend"))
						user.setTotalFriend(userOBJ.getLong("totalFriend"));
					if(userOBJ.has("Memo"))
						user.setMemo(userOBJ.getString("Memo"));
					if(userOBJ.has("VI"))
						user.setVT(userOBJ.getString("VI"));
					song.setUser(user);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return song;
	}
}
