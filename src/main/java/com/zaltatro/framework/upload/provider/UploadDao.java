package com.zaltatro.framework.upload.provider;

import com.zaltatro.framework.component.base.AppException;
import com.dalvotix.client.AppConfig;
import com.dalvotix.client.exception.ServerException;
import com.dalvotix.client.net.ApiClient;
import com.dalvotix.client.net.ApiResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;

public class UploadDao {

	/*
	 * 获取上传服务器地址
	 */
	public ApiResponse getUploadPath(String sign, String fileName,
			long fileSize) throws ServerException, AppException {
		LinkedHashMap<String, Object> lparam = new LinkedHashMap<String, Object>();

		lparam.put("sign", sign);

		try {
			lparam.put("fileName", URLEncoder.encode(fileName, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		lparam.put("fileSize", fileSize);

		ApiResponse result = ApiClient.request("http://upload.5sing.zaltatro.com/upload/getserver",lparam);
		return result;
	}

	/*
	 * 上传歌曲信息包括歌词
	 */
	public ApiResponse uploadSongData(String sign, String fileUrl, String fileHash,
			String filePath, String machineCode, int id,
			UploadInfo uploadInfo) throws ServerException, AppException {
		String url = AppConfig.BASE_URL + "song/addsongcloud";

		LinkedHashMap<String, Object> lparam = new LinkedHashMap<String, Object>();
		lparam.put("sign", sign);
		lparam.put("fileurl", fileUrl);
		lparam.put("filehash", fileHash);
		lparam.put("filepath", filePath);
		lparam.put("machinecode", machineCode);
		if (id != -1) {
			lparam.put("id", id);
		}

		try {
			addSongParams(uploadInfo, lparam);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw new ServerException("解析异常");
		}

		ApiResponse result = ApiClient.requestWithType(url,lparam,2);
		return result;
	}


	private void addSongParams(UploadInfo uploadInfo,
			LinkedHashMap<String, Object> lparam)
			throws UnsupportedEncodingException {
		switch (uploadInfo.type) {
		case UploadFiled.TYPE_BZ:// 编曲
			lparam.put("songtype", "bz");// 1:原创 yc；2:翻唱 fc；3:编曲 bz
			lparam.put("txtName", URLEncoder.encode(uploadInfo.name, "utf-8"));// 歌曲名
			lparam.put("txtGS", URLEncoder.encode(uploadInfo.original, "utf-8"));// 歌手
			lparam.put("txtGC", URLEncoder.encode(uploadInfo.lyric, "utf-8"));// 歌词
			lparam.put("hideStyle",
					URLEncoder.encode(uploadInfo.song_style, "utf-8"));// 风格
			lparam.put("gd",
					String.valueOf(uploadInfo.gold_bean_num));// 需要的金豆
			lparam.put("audioSize",
					String.valueOf(uploadInfo.file_size));// 音频大小
			lparam.put("txtDGC",
					URLEncoder.encode(uploadInfo.lyric_dynamic, "utf-8"));// 动态歌词
			lparam.put("autoDynamic", String.valueOf(uploadInfo.auto_dynamic));// 是否自动生成动态歌词
			lparam.put("autoSong", String.valueOf(uploadInfo.auto_notify));// 是否自动发送新歌通知消息
			break;
		case UploadFiled.TYPE_YC:// 原创
			lparam.put("songtype", "yc");// 1:原创 yc；2:翻唱 fc；3:编曲 bz
			lparam.put("txtName", URLEncoder.encode(uploadInfo.name, "utf-8"));// 歌曲名
			lparam.put("txtZC", URLEncoder.encode(uploadInfo.lyricist, "utf-8"));// 作词
			lparam.put("txtZQ", URLEncoder.encode(uploadInfo.composer, "utf-8"));// 作曲
			lparam.put("txtYC", URLEncoder.encode(uploadInfo.singer, "utf-8"));// 演唱
			lparam.put("txtBQ",
					URLEncoder.encode(uploadInfo.arrangement, "utf-8"));// 编曲
			lparam.put("txtHQ", URLEncoder.encode(uploadInfo.postfix, "utf-8"));// 后期
			lparam.put("ddLanguage",
					URLEncoder.encode(uploadInfo.languages, "utf-8"));// 语种
			lparam.put("hideStyle",
					URLEncoder.encode(uploadInfo.song_style, "utf-8"));// 风格
			lparam.put("txtMemo", URLEncoder.encode(uploadInfo.fire, "utf-8"));// 创作心得
			lparam.put("txtGC", URLEncoder.encode(uploadInfo.lyric, "utf-8"));// 歌词
			lparam.put("gd",
					String.valueOf(uploadInfo.gold_bean_num));// 需要的金豆
			lparam.put("audioSize",
					String.valueOf(uploadInfo.file_size));// 音频大小
			lparam.put("txtDGC",
					URLEncoder.encode(uploadInfo.lyric_dynamic, "utf-8"));// 动态歌词
			lparam.put("autoDynamic", String.valueOf(uploadInfo.auto_dynamic));// 是否自动生成动态歌词
			lparam.put("autoSong", String.valueOf(uploadInfo.auto_notify));// 是否自动发送新歌通知消息
			break;
		case UploadFiled.TYPE_FC:// 翻唱
			lparam.put("songtype", "fc");// 1:原创 yc；2:翻唱 fc；3:编曲 bz
			lparam.put("txtName", URLEncoder.encode(uploadInfo.name, "utf-8"));// 歌曲名
			lparam.put("txtGS", URLEncoder.encode(uploadInfo.original, "utf-8"));// 歌手
			lparam.put("txtYC", URLEncoder.encode(uploadInfo.singer, "utf-8"));// 演唱
			lparam.put("ddLanguage",
					URLEncoder.encode(uploadInfo.languages, "utf-8"));// 语种
			lparam.put("hideStyle",
					URLEncoder.encode(uploadInfo.song_style, "utf-8"));// 风格
			lparam.put("txtMemo", URLEncoder.encode(uploadInfo.fire, "utf-8"));// 创作心得
			lparam.put("txtGC", URLEncoder.encode(uploadInfo.lyric, "utf-8"));// 歌词
			lparam.put("gd",
					String.valueOf(uploadInfo.gold_bean_num));// 需要的金豆
			lparam.put("audioSize",
					String.valueOf(uploadInfo.file_size));// 音频大小
			lparam.put("txtDGC",
					URLEncoder.encode(uploadInfo.lyric_dynamic, "utf-8"));// 动态歌词
			lparam.put("autoDynamic", String.valueOf(uploadInfo.auto_dynamic));// 是否自动生成动态歌词
			lparam.put("autoSong", String.valueOf(uploadInfo.auto_notify));// 是否自动发送新歌通知消息
			lparam.put("OriSongname",
					String.valueOf(uploadInfo.originalName));// 歌名
			lparam.put("OriComposer",
					String.valueOf(uploadInfo.originalComposer));// 曲谱
			lparam.put("OriLyricist",
					String.valueOf(uploadInfo.originalLyricist));// 歌词
			lparam.put("OriSinger",
					String.valueOf(uploadInfo.originalSinger));// 演唱
			lparam.put("wsing", String.valueOf(uploadInfo.agree == 0 ? 1 : 0));// 是否已获得原唱授权
			break;
		default:
			break;
		}
	}

}
