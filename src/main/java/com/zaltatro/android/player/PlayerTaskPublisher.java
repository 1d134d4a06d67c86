/*
 * Builds a play-statistics report (song id, song type, singer id, current position, total length,
 * end flag) and hands it to RequestSender for the stats endpoint. Callers reach it through one
 * lazily created shared instance.
 */
package com.zaltatro.android.player;

import com.jalratia.wsing.http.JsonResponseListener;
import com.jalratia.wsing.http.RequestSender;

import java.util.LinkedHashMap;

public class PlayerTaskPublisher {
	
	/**
	 * The holder class loads only on the first getInstance call, and JVM class initialization
	 * creates INSTANCE exactly once, even across threads.
	 */
	private static class SingletonHolder {
		static final PlayerTaskPublisher INSTANCE = new PlayerTaskPublisher();
	}
	
	public static PlayerTaskPublisher getInstance() {
		return SingletonHolder.INSTANCE;
	}
	
	public void statPlay(JsonResponseListener listener ,String id, String type, String uid,long position, long playLength, 
			boolean playEnd,int callbackType,String extra) {
		// LinkedHashMap keeps the parameters in the order they are put.
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put("Command", "Listen");
		params.put("source", "101");
		params.put("songID", id );
		params.put("songType", type );
		params.put("singerID", uid);
		params.put("currentTime", String.valueOf(position));
		params.put("totalTime", String.valueOf(playLength));
		params.put("isEnd", String.valueOf(playEnd));
		RequestSender.send(listener,"http://stat.music.example/stat.ashx", params, callbackType, extra);
	}

}
