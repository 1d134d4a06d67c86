/*
 * Looks up lyric candidates and downloads lyric files through a shared API client, reporting
 * results to the BaseLogic callback under the inherited tag. searchLyrics makes a first request
 * under code 1022 with its own listener. A non-200 status, any exception or a network error there
 * triggers one retry under 1025, answered by this object, which reports the parsed list as 1026 or
 * a not-found message as 1023. requestKrc fetches a krc file under 1029 and reports a successful
 * response as 1027.
 */
package com.dalvotix.client.play;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.dalvotix.client.localmusic.service.KugouApi;
import com.dalvotix.client.model.SearchLyric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LyricSearcher extends BaseLogic implements JsonResponseListener2{

	public LyricSearcher(String tag, LogicCallback callback) {
		super(tag, callback);
	}
	public void searchLyrics(final String name,final long duration, final String hash){
		KugouApi.getInstance().requestSongLyricSearch(new JsonResponseListener2(){
			@Override
			public void onResponseJson(JSONObject response, int requestCode) {
				try{
					// Candidates are reported only when status is present and equals 200; e.g.
					// status 404 or a missing status both go to the retry.
					if(!response.isNull("status") && response.getInt("status")==200){
						JSONArray jArrays=response.getJSONArray("candidates");
						ArrayList<SearchLyric> sls=new ArrayList<SearchLyric>();
						for (int i = 0; i < jArrays.length(); i++) {
							SearchLyric lyric=parseSearchLyric(jArrays.getJSONObject(i));
							// Candidates that fail to parse are skipped, so the list can be
							// shorter than the array, or empty.
							if(lyric!=null)
								sls.add(lyric);
						}
						LogicResult result=new LogicResult();
						result.setReturnObject(sls);
						logicCallback(result, 1026);
					}else{
						// The retry passes this object as listener and false instead of true, so
						// its result never triggers another retry.
						retrySearch(name, duration, hash);
					}
				}catch(Exception e){
					retrySearch(name, duration, hash);
				}
			}

			@Override
			public void onErrorResponse(VolleyError error, int requestCode) {
				retrySearch(name, duration, hash);
			}
			
		}, name, duration, hash, true, 1022, tag);
	}
	private void retrySearch(String name, long duration, String hash){
		KugouApi.getInstance().requestSongLyricSearch(this, name, duration, hash, false, 1025, tag);
	}
	public void requestKrc(String accessKey, String fileID){
		KugouApi.getInstance().requestLyricDownload(this, accessKey, fileID, "krc", 1029, tag);
	}
	@Override
	public void onResponseJson(JSONObject response, int requestCode) {
		if(requestCode==1025){
			try{
				if(!response.isNull("status") && response.getInt("status")==200){
					JSONArray jArrays=response.getJSONArray("candidates");
					ArrayList<SearchLyric> sls=new ArrayList<SearchLyric>();
					for (int i = 0; i < jArrays.length(); i++) {
						SearchLyric lyric=parseSearchLyric(jArrays.getJSONObject(i));
						if(lyric!=null)
							sls.add(lyric);
					}
					LogicResult result=new LogicResult();
					result.setReturnObject(sls);
					logicCallback(result, 1026);
					return;
				}
			}catch(Exception e){
			}
			// Reached on any non-200 status and on any exception, including a malformed candidates
			// field.
			logicCallback("没有搜索到符合的歌词", 1023);
		}else if(requestCode==1029){
			try{
				// Only a 200 status is reported, with the whole response as the return object;
				// other statuses and errors raise no callback.
				if(!response.isNull("status") && response.getInt("status")==200){
					LogicResult result=new LogicResult();
					result.setReturnCode(200);
					result.setSuccess(true);
					result.setReturnObject(response);
					logicCallback(result, 1027);
				}
			}catch(Exception e){}
		}
	}
	
	@Override
	public void onErrorResponse(VolleyError error, int requestCode) {
		// Errors for 1029 raise no callback; only the retried search reports failure.
		if(requestCode==1025){
			logicCallback("没有搜索到符合的歌词", 1023);
		}
	}
	/**
	 * Errors are printed, not rethrown, and the stream is closed even when writing fails.
	 */
	public void writeBytesToFile(byte[] data, String path) {
		try{
			File file=new File(path);
			FileOutputStream fs=new FileOutputStream(file);
			try{
				fs.write(data);
			}finally{
				fs.close();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * A failed open leaves writer null and skips the flush; otherwise the writer is flushed and
	 * closed in the finally block.
	 */
	public void writeTextToFile(String content,String path) {
		FileWriter writer=null;
		try {
			try{
				writer = new FileWriter(path);
				writer.write(content);
			}catch(IOException e){
				e.printStackTrace();
			}

		}finally {
			if (writer != null) {
				try {
					writer.flush();
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}
	/**
	 * Each field is set only when present and non-null. A value of the wrong type, e.g.
	 * "duration":"abc", throws inside getInt and makes the whole candidate null, while a numeric
	 * string such as "240" is accepted.
	 */
	public static SearchLyric parseSearchLyric(JSONObject json){
		try{
			SearchLyric l=new SearchLyric();
			if(!json.isNull("accesskey"))
				l.setAccesskey(json.getString("accesskey"));
			if(!json.isNull("adjust"))
				l.setAdjust(json.getInt("adjust"));
			if(!json.isNull("duration"))
				l.setDuration(json.getInt("duration"));
			if(!json.isNull("id"))
				l.setId(json.getString("id"));
			if(!json.isNull("krctype"))
				l.setKrctype(json.getInt("krctype"));
			if(!json.isNull("language"))
				l.setLanguage(json.getString("language"));
			if(!json.isNull("score"))
				l.setScore(json.getInt("score"));
			if(!json.isNull("singer"))
				l.setSinger(json.getString("singer"));
			if(!json.isNull("song"))
				l.setSong(json.getString("song"));
			if(!json.isNull("uid"))
				l.setUid(json.getString("uid"));
			return l;
		}catch(JSONException e){
		}
		return null;
	}
}
