/*
 * Reports a song playback failure to analytics. Callers get the shared instance, which is created
 * lazily, from getInstanse and call OnPlayerErr with an error type code, the song and an optional
 * exception. The method builds a Chinese description from the type code and the exception text,
 * attaches it with the song details to a parameter map through ParamSetter, and then sends a
 * second map as a "SongPlayErr" Umeng event.
 */
package com.zaltatro.android.player;

import com.zaltatro.bi.NetworkUtil;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.param.ParamSetter;
import com.dalvotix.client.model.Song;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class SongPlayErrListener implements ISongPlayErrListener {

	/**
	 * Created on the first getInstanse call; the private constructor leaves that method as the
	 * only way to get an instance.
	 */
	private static SongPlayErrListener msErrListener = null;
	
	private SongPlayErrListener(){
	}
	
	public static SongPlayErrListener getInstanse(){
		if(null == msErrListener){
			msErrListener = new SongPlayErrListener();
		}
		return msErrListener;
	}

	@Override
	public void OnPlayerErr(int type, Song mSong, Exception exception) {
	    // Both the song and its user must be non-null, because the artist field reads
	    // mSong.getUser().getName(); otherwise the failure is only logged.
	    if(mSong == null || mSong.getUser() == null){
	        KGLog.e("info", "播放出错回调的song实体为null或者歌曲user为null");
	        return;
	    }
	    
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("a", "PlayFail");
		hashMap.put("b", "播放失败");
		hashMap.put("sap", "1");
		hashMap.put("sty", "音频");
		hashMap.put("sn", mSong.getName());
		hashMap.put("sar", mSong.getUser().getName());
		hashMap.put("fs", "失败");
		hashMap.put("sh", String.valueOf(mSong.getId()));
		
		StringBuilder log_inof = new StringBuilder();
		// Each known type appends a fixed description. The network, storage and service codes
		// (every case except prepare, on-play and decode errors) also mark "pt" as network
		// playback. An unknown type falls to default and leaves the description empty, so "ehc"
		// carries only the exception text, or an empty string when exception is null.
		switch (type) {
			
			case  PLAY_PREPARE_ERR:
				log_inof.append("播放音频文件准备时出现错误,如setDataSource(filePath);mPlayer.prepare();时出现错误:");
				break;
			case PLAY_ON_PLAY_ERR:
				log_inof.append("开始播放后报错,准备完成之后,播放器出错(不包括解码):");
				break;
			case PLAY_DECODE_ERR:
				log_inof.append("播放时,解码出错:");
				break;
				
			case PLAY_START_BUFF_ERR:
				log_inof.append("播放网络歌曲开始缓冲时出错:");
				hashMap.put("pt", "网络播放");
				break;
				
			case PLAY_ON_BUFF_ERR:
				log_inof.append("歌曲缓冲部分后出错无法继续缓冲:");
				hashMap.put("pt", "网络播放");
				break;
			case  NO_NET_CON_ERR: //网络连接错误
				log_inof.append("无网络连接:");
				hashMap.put("pt", "网络播放");
				break;
			case NO_SD_CARD: //未找到SD卡
				log_inof.append("无SD卡:");
				hashMap.put("pt", "网络播放");
				break;
			case NO_ENOUGH_SPACE:
				//存储空间不足
				log_inof.append("存储空间不足:");
				hashMap.put("pt", "网络播放");
				break;
			case AIDL_ERR:
				//AIDL异常
				log_inof.append("AIDL 异常:");
				hashMap.put("pt", "网络播放");
				break;
			case SERVICE_UN_BIND:
				//播放服务未绑定
				log_inof.append("播放服务未绑定:");
				hashMap.put("pt", "网络播放");
				break;
			case 10: //创建文件失败
				hashMap.put("pt", "网络播放");
				log_inof.append("创建文件失败：");
				break;
			case 11: //获取文件长度出错
				hashMap.put("pt", "网络播放");
				log_inof.append("获取文件长度时出错:");
				break;
			case 12: //网络超时
				hashMap.put("pt", "网络播放");
				log_inof.append("网络超时：");
				break;
			case 13: //网络异常
				hashMap.put("pt", "网络播放");
				log_inof.append("网络异常：");
				break;
			case 14: //文件未找到
				hashMap.put("pt", "网络播放");
				log_inof.append("文件未找到:");
				break;
			case 15: //服务器异常
				hashMap.put("pt", "网络播放");
				log_inof.append("服务器异常:");
				break;

			default:
				break;
		}
		
		if(exception != null){
			log_inof.append(exception.toString());
		}
		hashMap.put("ehc", log_inof.toString());
		ParamSetter.attachParams(MyApplication.getContext(), hashMap);
		
		// Any exception while building or sending the Umeng event is swallowed, so a reporting
		// problem never propagates back into the player's error path.
		try {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("播放错误", log_inof.toString());
			map.put("id", String.valueOf(mSong.getId()));
			map.put("type", String.valueOf(mSong.getType()));
			String networktype = NetworkUtil.getNetworkType2(MyApplication.getContext());
			// The network type entry is added only when NetworkUtil returns a value.
			if (networktype != null)
				map.put("网络类型", String.valueOf(networktype));
			MobclickAgent.onEvent(MyApplication.getContext(), "SongPlayErr", map);
		} catch (Exception e) {
		}
		
	}

}
