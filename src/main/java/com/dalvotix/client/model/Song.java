/*
 * Holds one song's data and derives from it the identifiers, URLs, labels and share text the rest
 * of the app uses. A Song is filled by its constructors, by Gson through the SerializedName
 * fields, by the static factories that read JSON or a background-music entity, or by the Parcel
 * CREATOR. Identity rests on getKey (type, id and a positive post_id) for equals, hashCode and, as
 * a fallback, getHash, while getNetKey leaves out post_id. setUser copies the user's name, id and,
 * when the song has none, photo into the song's own fields. writeToParcel and createFromParcel
 * must list the same fields in the same order; fields outside that list come back with their
 * defaults.
 */
package com.dalvotix.client.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.zaltatro.common.player.manager.PlayQueue;
import com.zaltatro.common.share3.ShareContent;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.svedit.backgroundmusic.entity.AudioEntity;
import com.zaltatro.svedit.backgroundmusic.entity.BackgroundMusicEntity;
import com.zaltatro.svedit.backgroundmusic.entity.ConfEntity;
import com.dalvotix.client.ApiUrls;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.community.entity.IGsonObject;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.util.MD5Util;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 歌曲类
 */
public class Song implements Parcelable, ShareContent, PlayQueue.AutoStartItem, PlayQueue.QueueItem, IGsonObject, SongPlaySource, Serializable {
	/**
	 * Song type values. getStrType, getSongKindStr, getSongKindInt and setType(int) compare type
	 * against SongYC, SongFC and SongBZ for exact equality, while isPostUGC and isKugou only look
	 * for SongUGC or SongKG as a substring.
	 */
	public static final String SongYC = "yc";
	public static final String SongFC = "fc";
	public static final String SongBZ = "bz";
	public static final String SongUGC = "ugc";
	public static final String SongKG = "songkg";

	public static final String ID = "_id";
	public static final String NAME = "name";

	public static final String SINGER = "singer";
	
	public static final String WRITE = "write";
	public static final String COMPOSE = "compose";
	public static final String ARRANGER = "arranger";
	public static final String MIXDOWN = "mixdown";
	public static final String ORISINGER = "oriSinger";
	public static final String AFFLATUS = "Afflatus";
	public static final String LOVE = "Love";
	public static final String TOTALSCORE = "TotalScore";
	
	public static final String RQ = "rq";
	public static final String TYPE = "type";
	
	public static final String SCORE = "song_score";
	
	/**
	 * isLocal needs type to equal LOCAL_TYPE exactly, but isUGC is true for any type that contains
	 * TYPE_UGC anywhere.
	 */
	public static final String LOCAL_TYPE = "local";
	public static final String TYPE_UGC = "upload";

	public static final String LYRICES = "lrc";
	public static final String STATUE = "statue";
	public static final String MUSICIMG = "musicImg";
	public static final String MUSICTYPE = "musicType";
	public static final String CT = "creatTime";
	public static final String FILENAME = "fileName";
	public static final String FILEPATH = "filePath";
	public static final String FORMNAME = "fromName";

	public static final String TOTALRECORD = "totalRecord";
	public static final String SUPPORT_NUMBER = "support_number";
	public static final String SUPPORT_CARD = "support_card";
	public static final String DURATION = "duration";
	public static final String FILESIZE = "fileSize";
	/**
	 * getFFmpegPlayUrl adds its extra query part only when fromName equals this value.
	 */
	public static final String FORM_BITRATE = "fromBitrate";
	public static final String IS_DOWLOAD = "id_download";
	public static final String DYNAMICWORDS = "dynamicWords";

	public static final String FROM_SUCCESS = "from_success";
	
	public static final String FROM_MAIN_REC_YC = "mian_rec_yc";
	public static final String FROM_MAIN_REC_NEW = "mian_rec_new";
	public static final String FROM_WEB= "from_web";
	public static final String FROM_MY_HOME = "from_my_home";
	
	public static final String HASH = "hash";
	public static final String USER_TEXT = "user_text";
	public static final String STYLE = "style";
	public static final int ERROR_NEVER_BUY_CODE = 200049;
	public static final int ERROR_NEVER_COPYRIGHT_CODE = 200050;
	public static final int ERROR_NEVER_PRE_CODE = 200051;
	public static final int ERROR_NEVER_ALBUM_LOWER_CODE = 200052;
	public static final int ERROR_NEVER_MUSIC_LOWER_CODE = 200053;
	protected static final long serialVersionUID = 1L;
	
	/**
	 * When positive, getKey appends it, so two Songs with the same type and id but different
	 * post_id values are not equal and hash apart.
	 */
	private int post_id;
	
	protected String UserImg;
	
	public String getUserImg() {
		return UserImg;
	}

	public void setUserImg(String userImg) {
		UserImg = userImg;
	}

	private boolean recTme;
	
	public boolean isRecTme() {
		return recTme;
	}

	public void setRecTme(boolean recTme) {
		this.recTme = recTme;
	}

	private String songimg;
	private int musicType;
	
	public String getSongImg() {
		return songimg;
	}
	public void setSongImg(String songimg) {
		this.songimg = songimg;
	}
	/**
	 * True only while the application-wide showDrama flag is set and musicType is exactly 1; any
	 * other musicType, or the flag being off, gives false.
	 */
	public boolean isDrama() {
        if (!MyApplication.getInstance().showDrama) return false;
		return musicType==1;
	}
	public void setMusicType(int musicType) {
		this.musicType = musicType;
	}

	public int getMusicType() {
		return musicType;
	}
	public int getSortNum() {
		return sortNum;
	}

	public void setSortNum(int sortNum) {
		this.sortNum = sortNum;
	}

	public int getRecommendStatus() {
		return recommendStatus;
	}

	public void setRecommendStatus(int recommendStatus) {
		this.recommendStatus = recommendStatus;
	}
    private boolean IsMainSong;
    public boolean isMainSong() {
        return IsMainSong;
    }

    public void setMainSong(boolean mainSong) {
        this.IsMainSong = mainSong;
    }
    public String getRecommendDate() {
		return recommendDate;
	}

	public void setRecommendDate(String recommendDate) {
		this.recommendDate = recommendDate;
	}

	private int sortNum;
	private int recommendStatus;
	private String recommendDate;
	 private String playSource;
	    private String playPage;
	@Override
	    public String getPlaySource() {
	        return playSource;
	    }

	    @Override
	    public void setPlaySource(String playSource) {
	        this.playSource = playSource;
	    }

	    @Override
	    public String getPlayPage() {
	        return playPage;
	    }

	    @Override
	    public void setPlayPage(String playPage) {
	        this.playPage = playPage;
	    }

	private String playType;

	public String getPlayType() {
		return playType;
	}

	public void setPlayType(String playType) {
		this.playType = playType;
	}
	
	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public int getPost_id() {
		return post_id;
	}

	public void setPost_id(int post_id) {
		this.post_id = post_id;
	}

	private int source;

	public int getSource() {
		return source;
	}

	public void setSource(int source) {
		this.source = source;
	}

	public String getCollectedTime() {
		return collectedTime;
	}

	public void setCollectedTime(String collectedTime) {
		this.collectedTime = collectedTime;
	}

	public String getSearchName() {
		return searchName;
	}

	public void setSearchName(String searchName) {
		this.searchName = searchName;
	}

	public String getInputType() {
		return inputType;
	}

	public void setInputType(String inputType) {
		this.inputType = inputType;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public int getIsFree() {
		return isFree;
	}

	public void setIsFree(int isFree) {
		this.isFree = isFree;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public int getAlbumId() {
		return albumId;
	}

	public void setAlbumId(int albumId) {
		this.albumId = albumId;
	}

	public String getRecommandTime() {
		return RecommandTime;
	}

	public void setRecommandTime(String recommandTime) {
		RecommandTime = recommandTime;
	}

	public int getSaleStatus() {
		return saleStatus;
	}

	public void setSaleStatus(int saleStatus) {
		this.saleStatus = saleStatus;
	}

	public boolean isBuy() {
		return isBuy;
	}

	public void setBuy(boolean isBuy) {
		this.isBuy = isBuy;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	private int albumId;
	private String RecommandTime;
	/**
	 * Starts at -100, a value outside the SALE_STATUS constants (-1, 1, 2, 3), so a song whose
	 * sale status was never set matches none of them.
	 */
	private int saleStatus = -100;
	private boolean isBuy = false;
	private String startTime;
	private boolean freeListen = false;
	private boolean preSale = false;
	private String style;
	private boolean playCache = false;
	
	public int getCollect() {
		return collect;
	}

	public void setCollect(int collect) {
		this.collect = collect;
	}

	public long getDownloadCount() {
		return downloadCount;
	}

	public void setDownloadCount(long downloadCount) {
		this.downloadCount = downloadCount;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	protected int collect;
	private long downloadCount;
	private String language;

	public boolean isFreeListen() {
		return freeListen;
	}

	public void setFreeListen(boolean freeListen) {
		this.freeListen = freeListen;
	}

	public boolean isPreSale() {
		return preSale;
	}

	public void setPreSale(boolean preSale) {
		this.preSale = preSale;
	}

	public String getStyle() {
		return style;
	}

	public boolean isPlayCache() {
		return playCache;
	}

	public void setPlayCache(boolean playCache) {
		this.playCache = playCache;
	}

	/**
	 * Returns the part of style before the first "|". For "rock|pop" that is "rock", and for
	 * "|pop" it is "". When style is just "|", split drops the trailing empty strings and gives a
	 * zero-length array, so the whole of style is returned. A null or empty style is returned
	 * unchanged.
	 */
	public String getOnlyStyle(){
		if(!TextUtils.isEmpty(style)){
			String[] ss = style.split("\\|");
			if(ss.length > 0){
				return ss[0];
			}
			return style;
		}
		return style;
	}
	private int videoId;
	public int getVideoId() {
		return videoId;
	}

	public void setVideoId(int videoId) {
		this.videoId = videoId;
	}

	protected int musicStatus = 0;

	public int getMusicStatus() {
		return musicStatus;
	}

	public void setMusicStatus(int musicStatus) {
		this.musicStatus = musicStatus;
	}

	private String msg;
	private String searchName;
	private String inputType;
	private int rank;
	private int isFree = -100;
	
	/**
	 * Gson fills id from the "song_id" key and type, below, from "song_type" instead of from the
	 * field names.
	 */
	@SerializedName("song_id")
	protected int id;
	protected String name;
	@SerializedName("song_type")
	protected String type;
	protected int totalRecord;
	public int getTotalRecord() {
		return totalRecord;
	}

	public void setTotalRecord(int totalRecord) {
		this.totalRecord = totalRecord;
	}
	
	private String downloadUrl;
	private String downloadBackupUrl;
	private int quality;
	private int downloadUserID;
	public void setStyle(String style){
		this.style = style;
	}
	public void setDynamicWords(String dynamicWords){
		this.dynamicWords = dynamicWords;
	}

	public String getDynamicWords(){
		return dynamicWords;
	}

	/**
	 * 下载位置
	 */
	private String dir;

	public String getDir() {
		return dir;
	}
	public void setDir(String dir) {
		this.dir = dir;
	}
	/**
	 * Falls back to getKey when no hash was set. For a song of type "yc" with id 42 and no
	 * post_id, that gives "yc_42".
	 */
	public String getHash() {
		if(!TextUtils.isEmpty(hash)){
			return hash;
		}
		return getKey();
	}
	public void setHash(String hash) {
		this.hash = hash;
	}
	protected String lyrics;
	private long duration;
	private String hash;

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	/**
	 * These start as "" but the long constructor and the setters can store null. Only getSinger
	 * and getAfflatus turn null back into "" (and write it back); getWrite, getCompose and the
	 * other getters return what is stored.
	 */
	protected String singer = "";
	protected String write = "";
	protected String compose = "";
	protected String arranger = "";
	protected String mixdown = "";
	protected String oriSinger = "";
	protected String Afflatus = "";
	protected int Love = 0;
	protected int TotalScore = 0;

	private String price;
	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	protected String downUrl;
	private int downloadState = -10;

	protected boolean isFM = false;

	private boolean insertPlay = false;
	private boolean onlyInsertPlay = false;
	private boolean autoStart = false;
	private boolean showNotify = false;

	public boolean isFM() {
		return isFM;
	}

	public void setFM(boolean isFM) {
		this.isFM = isFM;
	}

	@Override
	public Class<Song> getGsonClass() {
		return Song.class;
	}

	public long getComments() {
		return comments;
	}

	public void setComments(long comments) {
		this.comments = comments;
	}

	public long getPlayCount() {
		return playCount;
	}

	public void setPlayCount(long playCount) {
		this.playCount = playCount;
	}

	public String getPlayTime() {
		return playTime;
	}

	public void setPlayTime(String playTime) {
		this.playTime = playTime;
	}

	public String getRecomendWord() {
		return recomendWord;
	}

	public void setRecomendWord(String recomendWord) {
		this.recomendWord = recomendWord;
	}

	public boolean isNew() {
		return isNew;
	}

	public void setIsNew(boolean isNew) {
		this.isNew = isNew;
	}

	private int gd;

	public void setGD(int gd) {
		this.gd = gd;
	}

	public int getGD() {
		return gd;
	}

	private long comments; // 评论
	private long playCount; // 播放
	private String playTime; // 播放时间
	private String recomendWord; // 推荐词
	private String format;//格式
	private boolean isNew;
	
	/**
	 * Sets all download details in one call and logs each value at error level under the "quality"
	 * tag. It writes the same FileSize field that setFileSize and the long constructor write.
	 */
	public void setDownload(String format ,String url,String backupUrl, int quality, int userID,long fileSize) {
		this.format = format;
		this.downloadUrl = url;
		this.downloadBackupUrl = backupUrl;
		this.quality = quality;
		this.downloadUserID = userID;
		FileSize = fileSize;
		
		KGLog.e("quality", "format:"+format);
		KGLog.e("quality", "downloadUrl:"+url);
		KGLog.e("quality", "backupUrl:"+backupUrl);
		KGLog.e("quality", "quality:"+quality);
		KGLog.e("quality", "filesize:"+fileSize);
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	/**
	 * Returns downloadUrl in place of the backup when no backup URL is set, so callers always get
	 * one of the two.
	 */
	public String getDownloadBackupUrl() {
		return TextUtils.isEmpty(downloadBackupUrl)?downloadUrl: downloadBackupUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		KGLog.i("quality", "set download: " + downloadUrl);
		this.downloadUrl = downloadUrl;
	}

	public void setDownloadBackupUrl(String downloadBackupUrl) {
		KGLog.i("quality", "set backup: " + downloadBackupUrl);
		this.downloadBackupUrl = downloadBackupUrl;
	}

	public int getQuality() {
		return quality;
	}

	public void setQuality(int quality) {
		this.quality = quality;
	}

	public int getDownloadUserID() {
		return downloadUserID;
	}

	public void setDownloadUserID(int downloadUserID) {
		this.downloadUserID = downloadUserID;
	}

	public long getFileSize() {
		return FileSize;
	}

	public void setFileSize(long fileSize) {
		FileSize = fileSize;
	}

	private String dynamicWords;// 动态歌词
	protected int score;
	protected long rq;
	protected User user;
	@SerializedName("SongImg")
	protected String photo;
	protected String creatTime;
	/**
	 * Starts at -100, which matches none of the STATUS constants. For such a song, isPublish is
	 * true only if intercept() is true.
	 */
	protected int status = -100;
	protected int download = -2;
	protected String fileName;
	protected String mFilePath;
	protected int BitRate;
	protected boolean isCollect;
	protected String collectedTime;
	protected long SC;
	public long getSC() {
		return SC;
	}
	
	/**
	 * Returns true when fileName is null or empty, and false when a name is set.
	 */
	public boolean isFileName(){
		return TextUtils.isEmpty(fileName);
	}

	public void setSC(long sC) {
		SC = sC;
	}

	public boolean isCollect() {
		return isCollect;
	}

	public int getDownloadState() {
		return downloadState;
	}

	public void setDownloadState(int downloadState) {
		this.downloadState = downloadState;
	}

	public void setCollect(boolean isCollect) {
		this.isCollect = isCollect;
	}

	protected long SCSR;
	public long getSCSR() {
		return SCSR;
	}

	public void setSCSR(long sCSR) {
		SCSR = sCSR;
	}

	protected String fromName;

	public String getFromName() {
		return fromName;
	}

	public void setFromName(String fromName) {
		this.fromName = fromName;
	}

	protected boolean bHaveMess;//私信

	public boolean isbHaveMess() {
		return bHaveMess;
	}

	public void setbHaveMess(boolean bHaveMess) {
		this.bHaveMess = bHaveMess;
	}

	protected boolean bHaveLyrics = true;

	protected String Poster;
	protected long FileSize;
	protected String Word;//个性签名
	protected String ffmpegurl = null;
	
	public String getWord() {
		return Word;
	}

	public void setWord(String word) {
		Word = word;
	}

	public boolean getBHaveLyrics() {
		return bHaveLyrics;
	}
	
	public String getPoster() {
		return Poster;
	}

	public void setPoster(String poster) {
		Poster = poster;
	}

	/** Set on the song the grade (rating) page plays; the player page stops such a song. */
	private boolean gradeSong;

	public boolean isGradeSong() {
		return gradeSong;
	}

	public void setGradeSong(boolean gradeSong) {
		this.gradeSong = gradeSong;
	}

	public void setBHaveLyrics(boolean bHaveLyrics) {
		this.bHaveLyrics = bHaveLyrics;
	}

	protected String UserName;
	protected int UsetId;

	/**
	 * Assigns photo and user straight to the fields, so the "no photo" check in setPhoto is
	 * skipped and setUser's copying does not happen. UserName and UsetId come only from their own
	 * parameters here.
	 */
	public Song(int id, int status, String FileName, String lyrics,
			String type, int score, String name, long rq, User user,
			String downUrl, int download, String singer, String write,
			String compose, String arranger, String mixdown,
			String oriSinger, int totalRecord, String Afflatus, int Love,
			int TotalScore, String FilePath, int BitRate, String SongImg,
			String ctime, boolean isCollect, long SC, long SCSR,boolean bMess,String fromName,String Poster,String Word,long fileSize,boolean bHaveLyrics,
					   String ffmpegurl ,String UserName, int UsetId,boolean isPtx) {
		this.id = id;
		this.status = status;
		this.fileName = FileName;

		this.lyrics = lyrics;
		this.type = type;
		this.score = score;
		this.name = name;
		this.rq = rq;
		
		this.user = user;
		this.downUrl = downUrl;
		this.download = download;
		this.singer = singer;
		this.write = write;
		this.compose = compose;
		this.arranger = arranger;
		this.mixdown = mixdown;
		this.oriSinger = oriSinger;
		this.totalRecord = totalRecord;
		
		this.Afflatus = Afflatus;
		this.Love = Love;
		this.TotalScore = TotalScore;
		this.mFilePath = FilePath;
		this.BitRate = BitRate;
		this.photo = SongImg;
		this.creatTime = ctime;
		this.isCollect = isCollect;
		this.SC = SC;
		this.SCSR = SCSR;
		this.bHaveMess = bMess;
		this.fromName = fromName;
		this.Poster = Poster;
		this.Word = Word;
		this.FileSize = fileSize;
		this.bHaveLyrics = bHaveLyrics;
		this.ffmpegurl = ffmpegurl;
		this.UserName = UserName;
		this.UsetId = UsetId;
		this.isPtx = isPtx;
	}

	public Song(int id,String type){
		this.id = id;
		this.type = type;
	}

	public Song() {
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
	public String getCreatTime() {
		return creatTime;
	}

	public void setCreatTime(String creatTime) {
		this.creatTime = creatTime;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		// Turns the literal "no photo" into null. An empty or null photo is stored as it comes.
		if (!TextUtils.isEmpty(photo) && photo.equals("no photo")) {
			photo = null;
		}
		this.photo = photo;
	}

	public int getBitRate() {
		return BitRate;
	}

	public void setBitRate(int bitRate) {
		BitRate = bitRate;
	}

	public String getFilePath() {

		return mFilePath;
	}

	public void setFilePath(String FilePath) {
		this.mFilePath = FilePath;
	}

	public int getLove() {
		return Love;
	}

	public void setLove(int love) {
		Love = love;
	}

	public int getTotalScore() {
		return TotalScore;
	}

	public void setTotalScore(int totalScore) {
		TotalScore = totalScore;
	}

	public String getAfflatus() {
		if (Afflatus == null) {
			Afflatus = "";
		}
		return Afflatus;
	}

	public void setAfflatus(String afflatus) {
		Afflatus = afflatus;
	}

	public String getSinger() {
		if (singer == null) {
			singer = "";
		}
		return singer;
	}

	public void setSinger(String singer) {
		this.singer = singer;
	}

	public String getWrite() {
		return write;
	}

	public void setWrite(String write) {
		this.write = write;
	}

	public String getCompose() {
		return compose;
	}

	public void setCompose(String compose) {
		this.compose = compose;
	}

	public String getArranger() {
		return arranger;
	}

	public void setArranger(String arranger) {
		this.arranger = arranger;
	}

	public String getMixdown() {
		return mixdown;
	}

	public void setMixdown(String mixdown) {
		this.mixdown = mixdown;
	}

	public String getOriSinger() {
		return oriSinger;
	}

	public void setOriSinger(String oriSinger) {
		this.oriSinger = oriSinger;
	}

	/**
	 * Returns the int download field, which starts at -2, not a boolean.
	 */
	public int isDownload() {
		return download;
	}

	public void setDownload(int download) {
		this.download = download;
	}

	/**
	 * Returns getFileName's result, which may be the built transcoding URL, and not the downUrl
	 * field set by setDownUrl or the constructor.
	 */
	public String getDownUrl() {
		return getFileName();
	}

	/**
	 * Without an explicit ffmpegurl, builds a transcoding URL from the base API URL, id and
	 * getType() at bitrate 64. For id 42 and type "fc", the query is
	 * "songid=42&songtype=fc&bitrate=64".
	 */
	public String getFFmpegUrl() {
		if(ffmpegurl == null){
			return ApiUrls.apiBaseUrl + "song/transcoding?songid=" + getId()
					     + "&songtype=" + getType() + "&bitrate=" + 64;
		}

		return ffmpegurl;
	}

	/**
	 * Adds a fixed suffix to getFFmpegUrl only when fromName equals FORM_BITRATE. A null, empty or
	 * different fromName adds nothing.
	 */
	public String getFFmpegPlayUrl(){
		String quality = ( !TextUtils.isEmpty(fromName))?
				                   (fromName.equals(FORM_BITRATE))? "&xxxx":"":"";

		return getFFmpegUrl() + quality;
	}



	public void setFFmpegUrl(String fFmpegUrl){
		ffmpegurl = fFmpegUrl;
	}
	public void setDownUrl(String downUrl) {
		this.downUrl = downUrl;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Identity string used by equals, hashCode and getHash. For type "yc", id 42 and post_id 7 it
	 * is "yc_42_7", and with post_id 0 it is "yc_42". The raw type field is used, so a null type
	 * shows up as "null_42".
	 */
	@Override
	public String getKey() {
		if(post_id > 0){
			return type + "_" + id + "_"+post_id;
		}
		return type + "_" + id;
	}
	
	/**
	 * Same as getKey but always without post_id, so Songs from different posts share it. equalsKey
	 * and toEqualsForLyric compare on this.
	 */
	public String getNetKey() {
		return type + "_" + id ;
	}

	/**
	 * Falls back to a transcoding URL at bitrate 128 when fileName is null, empty or equal to
	 * ApiUrls.defaultMp3Url; otherwise returns fileName as stored.
	 */
	public String getFileName() {
		if ((fileName == null) || (fileName.length() <= 0)
				|| (fileName.equals(ApiUrls.defaultMp3Url))) {
			return ApiUrls.apiBaseUrl + "song/transcoding?songid=" + getId()
					+ "&songtype=" + getType() + "&bitrate="+ 128;
		}
		return fileName;
	}

	/**
	 * Substring test: any type containing "upload" counts. A null type is first turned into "" by
	 * getType, which gives false.
	 */
	public boolean isUGC() {
		if (TextUtils.isEmpty(getType())) {
			return false;
		}
		return (getType().indexOf(TYPE_UGC) >= 0);

	}
	public boolean isPostUGC() {
		if (TextUtils.isEmpty(getType())) {
			return false;
		}
		return (getType().indexOf(SongUGC) >= 0);

	}
	public boolean isKugou() {
		if (TextUtils.isEmpty(getType())) {
			return false;
		}
		return (getType().indexOf(SongKG) >= 0);
	}
	public boolean isLocal(){
		return LOCAL_TYPE.equals(getType());
	}
	/**
	 * 移除部分歌曲
	 */
	public boolean intercept(){
		// True when the type is local or any of the three substring tests matches.
		return  isUGC() || isPostUGC() || isKugou() || isLocal();
	}

	/**
	 * True for an intercepted type or for status -1, -2, -3 or -4. For example, type "yc" with
	 * status STATUS_HIDE (-2) gives true, and type "yc" with STATUS_PASS (1) or STATUS_WAIT (0)
	 * gives false.
	 */
	public boolean isPublish() {
		return intercept() || getStatus() == STATUS_DEL || getStatus()==STATUS_OTHER_HIDE || getStatus()==STATUS_HIDE || getStatus()==STATUS_NOT_PASS;

	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getLyrics() {
		return lyrics;
	}

	public void setLyrics(String lyrics) {
		this.lyrics = lyrics;
	}

	/**
	 * Never returns null, so the type helpers below can call equals and indexOf on the result
	 * without a null check.
	 */
	public String getType() {
		return type==null?"":type;
	}

	/**
	 * Maps yc, fc and bz to their display labels and every other type to "".
	 */
	public String getStrType() {
		if (getType().equals(SongYC) ||  getType().equals(SongFC) || getType().equals(SongBZ)) {
			return getType().equals(SongYC)? "原创": getType().equals(SongFC)?"翻唱": getType().equals(SongBZ)?"伴奏":"";
		}
		return "";
	}

	/**
	 * Gives "1", "2" or "3" for yc, fc or bz. Other types get "" here but 0 from getSongKindInt,
	 * so the two are not interchangeable for unknown types.
	 */
	public String getSongKindStr() {
		if (getType().equals(SongYC) ||  getType().equals(SongFC) || getType().equals(SongBZ)) {
			return getType().equals(SongYC)? "1": getType().equals(SongFC)?"2": getType().equals(SongBZ)?"3" : "0";
		}
		return "";
	}

	public int getSongKindInt() {
		if (getType().equals(SongYC) ||  getType().equals(SongFC) || getType().equals(SongBZ)) {
			return getType().equals(SongYC)? 1: getType().equals(SongFC)?2: getType().equals(SongBZ)?3 : 0;
		}
		return 0;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Reverse of getSongKindInt for 1, 2 and 3. Any other number leaves type as it was, so a 0
	 * read from missing JSON keeps a null type.
	 */
	public void setType(int type) {
		switch (type) {
			case 1:
				this.type = SongYC;
				break;
			case 2:
				this.type = SongFC;
				break;
			case 3:
				this.type = SongBZ;
				break;
			default:
				break;
		}
	}

	/**
	 * Returns score as text, for example "85". getScores returns the same value as an int.
	 */
	public String getScore() {
		return score+"";
	}
	public int getScores() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	/**
	 * The entity replacements are written back into the field, so name stays decoded afterwards.
	 * "&#39;" becomes a typographic apostrophe, while "&apos;" becomes a plain one.
	 */
	public String getName() {
		// 歌名包含特殊字符时还原
		if (name != null) {
			name=name.replace("&quot;", "\"");
			name=name.replace("&lt;", "<");
			name=name.replace("&gt;", ">");
			name=name.replace("&apos;", "'");
			name=name.replace("&#39;", "’");
		}
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getRq() {
		return rq;
	}
	
	public void setRq(long rq) {
		this.rq = rq;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		// For local songs only, replaces "<unknown>" in the user's name. The check uses the raw
		// type field, so type must be set before setUser for this to apply. The User object is
		// changed in place.
		if(user!=null && !TextUtils.isEmpty(user.getName()) && !TextUtils.isEmpty(type) && isLocal()){
			user.setName(user.getName().replace("<unknown>", "未知歌手"));
		}
		this.user = user;
		// Mirrors the user into UserName and UsetId and borrows the user's photo only when the
		// song has none. A null user leaves those fields unchanged. A user photo of "no photo"
		// ends up null through setPhoto.
		if(this.user != null){
			setUserName(user.getName());
			setUserId(user.getId());
			if(TextUtils.isEmpty(photo)){
				setPhoto(user.getPhoto());
			}
		}
	}

	public CertainMember certainMember;

	public CertainMember getCertainMember() {
		return certainMember;
	}

	public void setCertainMember(CertainMember certainMember) {
		this.certainMember = certainMember;
	}

	/**
	 * getUsetId and getUserId read the same field.
	 */
	public int getUsetId() {
		return UsetId;
	}

	public void setUserId(int userId) {
		this.UsetId = userId;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String getUserName() {
		return UserName;
	}

	public int getUserId() {
		return UsetId;
	}

	protected boolean isPtx = false;
	/**
	 * Also sets showNotify to the same value, so calling setShowNotify after this overrides it.
	 */
	public void setPT(boolean isPtx){
		this.isPtx = isPtx;
		setShowNotify(isPtx);
	}
	
	public boolean isPT(){
		return isPtx;
	}
	
	/**
	 * Needs a non-empty name, a photo other than "no photo" and a non-empty UserName. It reads the
	 * raw fields, so user is not consulted.
	 */
	public boolean isNotifi(){
		if (TextUtils.isEmpty(name)) {
			return false;
		}
		if (TextUtils.isEmpty(photo) || photo.equals("no photo")) {
			return false;
		}
		if (TextUtils.isEmpty(UserName)) {
			return false;
		}
		return true;
	}
	
	/**
	 * The token is the MD5 of id, type and a fixed salt joined in that order. For id 42 and type
	 * "yc" the input is "42yc" followed by the salt. The same id and type go into the query, so
	 * the token matches the parameters it travels with.
	 */
	public String getShareUrl(){
		String object_token=MD5Util.MD5(String.valueOf(id)+type+"SHARE_TOKEN_SALT");
		return ApiUrls.apiBaseUrl + String.format("song/getShare?songid=%s&songtype=%s&token=%s&version=%s",String.valueOf(id),String.valueOf(type),object_token,Integer.valueOf(610960));
	}

	public boolean isHaveLrc(){
		return !TextUtils.isEmpty(getLyrics());
	}

	/**
	 * Picks the first cover source available: songimg, then the first entry of Poster read as a
	 * JSON array, then the user's photo, else "".
	 */
	public String getSongUrl() {
		if(!TextUtils.isEmpty(songimg)){
			return songimg;
		}
		// Only a Poster longer than four characters is parsed. "[]" is skipped, while a value such
		// as a one-element array of "a.jpg" gives "a.jpg". If parsing fails, the trace is printed
		// and the search goes on to the user's photo.
		if (getPoster() != null && getPoster().length() > 4) {
			try {
				return new JSONArray(getPoster()).optString(0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (getUser() != null && !TextUtils.isEmpty(getUser().getPhoto())) {
			return getUser().getPhoto();
		}
		return "";
	}

	@Override
	public String toString() {
		// hash is printed through getHash, so a song without a hash shows its key here.
		return "Song [id=" + id + ", status=" + status + ", fileName="
				+ fileName + ", lyrics=" + lyrics + ", type=" + type
				+ ", score=" + score + ", name=" + name + ", rq=" + rq
				+ ", user=" + user + ", downUrl=" + downUrl + ", download="
				+ download + ", singer=" + singer + ", write=" + write
				+ ", compose=" + compose + ", arranger=" + arranger
				+ ", mixdown=" + mixdown + ", oriSinger=" + oriSinger
				+ ", totalRecord=" + totalRecord + ", Afflatus=" + Afflatus
				+ ", Love=" + Love + ", TotalScore=" + TotalScore
				+ ", mFilePath=" + mFilePath + ", BitRate=" + BitRate
				+ ", photo=" + photo + ", creatTime=" + creatTime
				+ ", isCollect=" + isCollect + ", SC=" + SC + ", SCSR=" + SCSR
				+ ", bHaveMess=" + bHaveMess + ", fromName=" + fromName
				+ ", bHaveLyrics=" + bHaveLyrics + ", UserName=" + UserName
				+ ", UsetId=" + UsetId + ", isPtx=" + isPtx + ", hash=" + getHash() + ", playPage=" + getPlayPage()+", playSource="+getPlaySource()+", playType="+getPlayType()+"]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order of writes here is the contract with createFromParcel. Adding, removing or
		// reordering a value means changing both in step, or every later read gets the wrong data.
		dest.writeInt(id);
		dest.writeString(type);
		dest.writeString(name);
		dest.writeString(mFilePath);
		dest.writeString(photo);
		dest.writeString(hash);
		// When user is set, its name, photo and id are written; otherwise the song's own UserName,
		// photo and user id are. The reader always rebuilds a User from these three values.
		dest.writeString(getUser() != null ? getUser().getName() : getUserName());
		dest.writeString(getUser() != null ? getUser().getPhoto(): getPhoto());
		dest.writeInt(getUser() != null ? getUser().getId() : getUserId());
		// rq is kept only for UGC songs; every other type arrives with rq 0.
		dest.writeLong(isUGC()?rq:0);
		dest.writeLong(getDuration());
		// Booleans are written as 1 for true and 2 for false. The reader tests for ==1, so any
		// value other than 1 reads as false.
		dest.writeInt(insertPlay?1:2);
		dest.writeInt(showNotify?1:2);
		dest.writeInt(isFM()  ?1:2);
		dest.writeInt(isAutoStart() ?1:2);
		dest.writeInt(musicStatus);
		dest.writeInt(getStatus());
		dest.writeString(searchName);
		dest.writeString(inputType);
		dest.writeInt(source);
		dest.writeInt(post_id);
		dest.writeInt(onlyInsertPlay ?1:2);
		dest.writeString(shareWebUrl);
		dest.writeString(shareMusicUrl);
		dest.writeString(alias);
		dest.writeInt(unlock ?1:2);
		dest.writeString(playSource);
		dest.writeString(playPage);
		dest.writeInt(musicType);
		dest.writeString(songimg);
		dest.writeInt(bHaveMess?1:2);
	}

	public final static Creator<Song> CREATOR = new Creator<Song>() {
		public Song[] newArray(int size) {
			return new Song[size];
		}

		@SuppressWarnings("deprecation")

		public Song createFromParcel(Parcel source) {
			// Reads in exactly the order writeToParcel writes. Values outside that list, such as
			// lyrics, singer or fileName, keep their defaults.
			Song dest = new Song();
			dest.id = source.readInt();
			dest.type = source.readString();
			dest.name = source.readString();
			dest.mFilePath = source.readString();
			dest.photo = source.readString();
			// Goes through setHash, so a null hash still falls back to getKey once type, id and
			// post_id are restored.
			dest.setHash(source.readString());
			String userName = source.readString();
			String userPhoto = source.readString();
			int userID = source.readInt();
			User user = new User();
			user.setId(userID);
			user.setPhoto(userPhoto);
			user.setName(userName);
			// type was read just before, so local songs get the "<unknown>" replacement in
			// setUser. photo was also set already, so setUser copies the user photo only when it
			// is empty.
			dest.setUser(user);;
			dest.setRq(source.readLong());
			dest.setDuration(source.readLong());
			dest.setInsertPlay(source.readInt()==1);
			dest.setShowNotify(source.readInt()==1);
			dest.setFM(source.readInt()==1);
			dest.setAutoStart(source.readInt()==1);
			dest.setMusicStatus( source.readInt());
			dest.setStatus(source.readInt());
			dest.setSearchName(source.readString());
			dest.setInputType(source.readString());
			dest.setSource(source.readInt());
			dest.setPost_id(source.readInt());
			dest.setOnlyInsertPlay(source.readInt()==1);
			dest.shareWebUrl = source.readString();
			dest.shareMusicUrl = source.readString();
			dest.setAlias(source.readString());
			dest.unlock = source.readInt()==1;
			dest.setPlaySource(source.readString());
			dest.setPlayPage(source.readString());
			dest.setMusicType(source.readInt());
            dest.setSongImg(source.readString());
            dest.setbHaveMess(source.readInt()==1);

			return dest;
		}

	};

	/**
	 * Compares on getNetKey, so the same song reached from two posts counts as equal here.
	 */
	public boolean toEqualsForLyric(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof Song))
			return false;
		Song other = (Song) obj;
		if(!getNetKey().equals(other.getNetKey()))
			return false;
		return true;
	}

	/**
	 * Compares getKey, so post_id counts. hashCode uses the same key, which keeps HashMap and
	 * HashSet lookups consistent with equals.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof Song))
			return false;
		Song other = (Song) obj;
		if(!getKey().equals(other.getKey()))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		return getKey().hashCode();
	}
	
	/**
	 * Same test as toEqualsForLyric: type and id only.
	 */
	public boolean equalsKey(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof Song))
			return false;
		Song other = (Song) obj;
		if(!getNetKey().equals(other.getNetKey()))
			return false;
		return true;
	}

	
	@Override
	public void setInsertPlay(boolean isInsertPlay) {
		this.insertPlay = isInsertPlay;
	}

	public boolean isAutoStart() {
		return autoStart;
	}

	@Override
	public void setAutoStart(boolean isAutoStart) {
		this.autoStart = isAutoStart;
	}

	/**
	 * Status values. isPublish treats -1 to -4 as not public, while 0 and 1 pass its status test.
	 */
	public static final int STATUS_PASS = 1;
	public static final int STATUS_DEL = -1;
	public static final int STATUS_WAIT = 0;
	/** 其他编辑隐藏*/
	public static final int STATUS_OTHER_HIDE = -3;
	/** 自己隐藏 */
	public static final int STATUS_HIDE = -2;
	/** 审核不通过 */
	public static final int STATUS_NOT_PASS = -4;

	@Override
	public boolean isInsertPlay() {
		return insertPlay;
	}

	@Override
	public boolean isOnlyInsertPlay() {
		return onlyInsertPlay;
	}

	@Override
	public void setOnlyInsertPlay(boolean onlyInsertPlay) {
		this.onlyInsertPlay = onlyInsertPlay;
	}

	public boolean isShowNotify() {
		return showNotify;
	}

	public void setShowNotify(boolean showNotify) {
		this.showNotify = showNotify;
	}

	public String shareWebUrl;

	public String shareMusicUrl;

	/**
	 * Returns the built share URL, not the shareMusicUrl field that the parcel carries.
	 */
	@Override
	public String getShareMusicUrl() {
		return getShareUrl();
	}

	public String alias;


	public boolean unlock;

	/**
	 * A logged-in user with a positive id is added as a fromuser parameter. The id and type fill
	 * the first two placeholders of SONG_SHARE_URL in both branches.
	 */
	@Override
	public String getShareWebpageUrl() {
		if (MyApplication.getInstance().isLogin) {
			int userId = UserApi.getUserId();
			if (userId > 0) {
				return String.format(SONG_SHARE_URL + "&fromuser=%s", Integer.valueOf(getId()), getType(), Integer.valueOf(userId));
			}
		}
		return String.format(SONG_SHARE_URL, Integer.valueOf(getId()), getType());
	}

	@Override
	public String getShareBitmapUrl() {
		return getUser().getPhoto();
	}

	/**
	 * Copy text followed by SHARE_CONTENT_SUFFIX.
	 */
	@Override
	public String getShareContent() {
		return getShareCopyContent() + SHARE_CONTENT_SUFFIX;
	}

	@Override
	public String getShareTitle() {
		return getName();
	}

	@Override
	public String getShareSubtitleTitle() {
		// Prefers the user object's name and falls back to the stored UserName.
		if (getUser() != null) {
			return getUser().getName();
		}
		return getUserName();
	}

	@Override
	public String getShareCopyContent() {
		// The user name comes from UserName, not from user, and the link comes from
		// getShareWebpageUrl, so it depends on login state.
		return String.format("我正在5sing听 <%s> 的歌曲<%s>,你也快来听听吧。 %s",
				getUserName(), getName(), getShareWebpageUrl());
	}

	/**
	 * 转成  BackgroundMusicEntity
	 */
	public BackgroundMusicEntity toComMusicianEntity() {
		// Copies id, type, name, cover and author into a new AudioEntity, with an empty author
		// when user is null. hash and duration are set to "" and the time fields to 0, with a
		// default ConfEntity and has_segements set to true.
		BackgroundMusicEntity musicEntity = new BackgroundMusicEntity();
		AudioEntity audio = new AudioEntity();
		audio.albumAudioId = "";
		audio.audio_id = id;
		audio.song_type = type;
		audio.audio_name = name;
		audio.author_name = user != null ? user.getName() : "";
		audio.cover = photo;
		audio.hash = "";
		audio.duration = "";
		audio.time = 0;
		audio.start = 0;
		audio.end = 0;
		musicEntity.audio = audio;
		musicEntity.conf = new ConfEntity();
		musicEntity.has_segements = true;
		return musicEntity;
	}

	/**
	 * Returns null when the entity or its audio is missing. The author becomes a User with only a
	 * name, and the cover passes through setPhoto first, so "no photo" becomes null.
	 */
	public static Song fromComMusicianEntity(BackgroundMusicEntity musicEntity) {
		if (musicEntity == null) {
			return null;
		}
		AudioEntity audio = musicEntity.audio;
		if (audio == null) {
			return null;
		}
		Song song = new Song();
		song.setId(audio.audio_id);
		song.setType(audio.song_type);
		song.setName(audio.audio_name);
		song.setPhoto(audio.cover);
		User user = new User();
		user.setName(audio.author_name);
		song.setUser(user);
		return song;
	}

	/**
	 * setUser runs while type is still unset, so the local-name replacement never applies here,
	 * and user_id later overrides the id copied from the user. type is numeric: 1, 2 or 3 become
	 * yc, fc or bz, and anything else leaves it null. For create_time 0, the stored creatTime is
	 * (0 + 28800000) * 10000 + 621355968000000000 = 621356256000000000.
	 */
	public static Song fromLaJSongWithUser(JSONObject object, User user) {
		Song song = new Song();
		song.setUser(user);
		song.setId(object.optInt("id"));
		song.setType(object.optInt("type"));
		song.setName(object.optString("name"));
		song.setMainSong(object.optInt("is_title_track") == 1);
		// Overrides the id setUser copied from the user, so the JSON user_id wins even when the
		// two differ.
		song.setUserId(object.optInt("user_id"));
		song.setPlayCount(object.optLong("play_num"));
		song.setStatus(object.optInt("status"));
		// unix seconds shifted to UTC+8, then converted to .NET ticks
		song.setCreatTime(String.valueOf((object.optLong("create_time") * 1000L + 28800000L) * 10000L
				+ 621355968000000000L));
		return song;
	}

	public static Song fromLaJSong(JSONObject object) {
		// Builds the user from the nested "user_info" object and then applies the same field
		// mapping as fromLaJSongWithUser.
		return fromLaJSongWithUser(object, User.FromLaJson(object.optJSONObject("user_info")));
	}

	/**
	 * Sale status values. saleStatus starts at -100, which is none of them.
	 */
	public static final int SALE_STATUS_DOWNLINE = -1;
	public static final int SALE_STATUS_PRE = 1;
	public static final int SALE_STATUS_END = 3;
	public static final int SALE_STATUS_ON = 2;

	@Override
	public int getInShareType() {
		return 5;
	}

	@Override
	public int getShareType() {
		return 103;
	}

}
