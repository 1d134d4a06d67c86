/*
 * Holds every field of one song feedback report. populate fills the device and song facts,
 * populateForm fills the user's form choices, and FeedbackSubmitter reads the values back through
 * the getters to build request parameters. ip has no accessor and dns has only a getter, so
 * neither is assigned in this class. toString lists every field for logging.
 */
package com.dalvotix.client.play.feedback;

import android.content.Context;

import com.zaltatro.framework.component.utils.SystemInfoUtil;
import com.dalvotix.client.loadimage.ImageConfig;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.util.ToolUtils;

/**
 * 歌曲反馈-提交信息
 * 
 */
public class FeedbackInfo
{

	// ////////不用填写的//////////////
	/** 平台 */
	private int platform;
	/** 客户端版本 */
	private String clientVersion;
	/** 手机型号 */
	private String mobileType;
	/** 操作系统 */
	private String systemVersion;
	/** 歌曲id */
	private int songId;
	/** 类型，yc为1，fc为2，其他为3 */
	private int songType;
	/** 歌曲文件名 */
	private String songPath;
	/** 歌曲状态 */
	private int songStatus;
	/** 歌词 1:有，2:没有 */
	private int localLyrics;
	/** 用户id */
	private int userId;
	/** 歌曲存放路径 */
	private String downPath;

	// ///////需要填写的///////////////

	/** 网络类型 */
	private int netType;
	/** 运营商 */
	private int operator;
	private String ip;
	private String dns;
	private String city;
	/** 问题描述 */

	private String description;
	/** 类型 1:下载;2:播放;3:歌词 */

	private int type;

	/**
	 * Throws IllegalStateException for a null song. Platform is fixed at 1. Song type "yc" becomes
	 * 1, "fc" becomes 2, and any other type, such as "bz", becomes 3. Local lyrics is 1 when
	 * getLyrics() is non-null, otherwise 2.
	 */
	public void populate(Context context, Song song)
	{
		if (song == null)
			throw new IllegalStateException("歌曲信息为空");

		setPlatform(1);
		setClientVersion(ToolUtils.getVersionName(context));
		setMobileType(SystemInfoUtil.getSystemModel());
		setSystemVersion(SystemInfoUtil.getSystemVersion());

		setSongId(song.getId());
		setSongType(song.getType().equals("yc") ? 1 : (song.getType().equals("fc") ? 2 : 3));
		setSongPath(song.getFileName());
		setSongStatus(song.getStatus());
		setLocalLyrics(song.getLyrics() != null ? 1 : 2);
		setUserId(UserApi.getUserId());
		setDownPath(ImageConfig.getDownloadPath());
	}

	/**
	 * Copies the form values as given; type comes from FeedbackChooseActivity as 1 download, 2
	 * play or 3 lyrics.
	 */
	public void populateForm(int netType, int operator, String city, String description, int type)
	{
		setNetType(netType);
		setOperator(operator);
		setCity(city);
		setDescription(description);
		setType(type);
	}

	public int getPlatform()
	{
		return platform;
	}

	public void setPlatform(int platform)
	{
		this.platform = platform;
	}

	public String getClientVersion()
	{
		return clientVersion;
	}

	public void setClientVersion(String clientVersion)
	{
		this.clientVersion = clientVersion;
	}

	public String getMobileType()
	{
		return mobileType;
	}

	public void setMobileType(String mobileType)
	{
		this.mobileType = mobileType;
	}

	public String getSystemVersion()
	{
		return systemVersion;
	}

	public void setSystemVersion(String systemVersion)
	{
		this.systemVersion = systemVersion;
	}

	public int getSongId()
	{
		return songId;
	}

	public void setSongId(int songId)
	{
		this.songId = songId;
	}

	public int getSongType()
	{
		return songType;
	}

	public void setSongType(int songType)
	{
		this.songType = songType;
	}

	public String getSongPath()
	{
		return songPath;
	}

	public void setSongPath(String songPath)
	{
		this.songPath = songPath;
	}

	public int getSongStatus()
	{
		return songStatus;
	}

	public void setSongStatus(int songStatus)
	{
		this.songStatus = songStatus;
	}

	public int getLocalLyrics()
	{
		return localLyrics;
	}

	public void setLocalLyrics(int localLyrics)
	{
		this.localLyrics = localLyrics;
	}

	public int getUserId()
	{
		return userId;
	}

	public void setUserId(int userId)
	{
		this.userId = userId;
	}

	public String getDownPath()
	{
		return downPath;
	}

	/**
	 * The field is downPath, but it is sent to the server under the parameter name "downpath".
	 */
	public void setDownPath(String downpath)
	{
		this.downPath = downpath;
	}

	public int getNetType()
	{
		return netType;
	}

	public void setNetType(int netType)
	{
		this.netType = netType;
	}

	public int getOperator()
	{
		return operator;
	}

	public void setOperator(int operator)
	{
		this.operator = operator;
	}

	public String getDns()
	{
		return dns;
	}

	public String getCity()
	{
		return city;
	}

	public void setCity(String city)
	{
		this.city = city;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	/**
	 * Includes ip and dns even though this class never assigns them.
	 */
	@Override
	public String toString()
	{
		return "FeedbackInfo [platform=" + platform + ", clientVersion=" + clientVersion + ", mobiletype=" + mobileType
				+ ", systemVersion=" + systemVersion + ", songId=" + songId + ", songType=" + songType + ", songPath=" + songPath
				+ ", songStatus=" + songStatus + ", localLyrics=" + localLyrics + ", userId=" + userId + ", downpath="
				+ downPath + ", netType=" + netType + ", operator=" + operator + ", ip=" + ip + ", dns=" + dns
				+ ", city=" + city + ", description=" + description + ", type=" + type + "]";
	}

}
