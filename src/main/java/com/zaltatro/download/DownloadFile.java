/*
 * Serializable record of one download or cached play file: its source (url, key), its target (file
 * path and name), its progress (file size, bytes downloaded), its state, the song it holds and
 * spare string columns ext1 to ext5. It holds no logic beyond getters, setters and a percentage.
 * DownloadErrorCode creates and mutates it from its worker thread while listeners read it.
 */
package com.zaltatro.download;

import com.dalvotix.client.model.Song;

import java.io.Serializable;

/**
 * A file being downloaded or cached for playing: where it comes from (url, key), where it goes
 * (file path and name), how far it got (file size, bytes downloaded), its state, the song it holds
 * and the download record's extra columns (ext1..ext5).
 */
public class DownloadFile implements Serializable {

  private String albumExt;
  private long bytesRead;
  private String cacheKey;
  private int cacheType;
  private int classId;
  /**
   * Bytes written to the local file so far, including any resumed prefix. DownloadErrorCode keeps
   * it equal to haveRead.
   */
  private long downloadedSize;
  private String errorMsg;
  private String ext1;
  private String ext2;
  private String ext3;
  private String ext4;
  private String ext5;
  private String extName;
  private String extension;
  private String fileName;
  private String filePath;
  /**
   * A value of 0 or less means the size is not yet known. getProgress then returns 0.
   */
  private long fileSize;
  private String format;
  /**
   * Set alongside downloadedSize to the same byte count by the download task.
   */
  private long haveRead;
  private long id;
  private String key;
  private String lyrics;
  private String mimeType;
  private String musicId;
  private String photo;
  private String quality;
  private int retryCount;
  /**
   * Serializing this record writes the song too, so the Song instance must itself be serializable,
   * or writing throws NotSerializableException.
   */
  private Song song;
  private int source;
  /**
   * Holds one of the DownloadErrorCode status or error codes, from PREPAREING through FINISH.
   */
  private int state;
  private String url;
  private String userId;
  private String userName;

  public String getAlbumExt() {
    return albumExt;
  }

  public void setAlbumExt(String albumExt) {
    this.albumExt = albumExt;
  }

  public long getBytesRead() {
    return bytesRead;
  }

  public void setBytesRead(long bytesRead) {
    this.bytesRead = bytesRead;
  }

  public void setCacheKey(String cacheKey) {
    this.cacheKey = cacheKey;
  }

  public int getCacheType() {
    return cacheType;
  }

  public void setCacheType(int cacheType) {
    this.cacheType = cacheType;
  }

  public int getClassId() {
    return classId;
  }

  public void setClassId(int classId) {
    this.classId = classId;
  }

  public long getDownloadedSize() {
    return downloadedSize;
  }

  public void setDownloadedSize(long downloadedSize) {
    this.downloadedSize = downloadedSize;
  }

  public String getErrorMsg() {
    return errorMsg;
  }

  public void setErrorMsg(String errorMsg) {
    this.errorMsg = errorMsg;
  }

  public String getExt1() {
    return ext1;
  }

  public void setExt1(String ext1) {
    this.ext1 = ext1;
  }

  public String getExt2() {
    return ext2;
  }

  public void setExt2(String ext2) {
    this.ext2 = ext2;
  }

  public String getExt3() {
    return ext3;
  }

  public void setExt3(String ext3) {
    this.ext3 = ext3;
  }

  public String getExt4() {
    return ext4;
  }

  public void setExt4(String ext4) {
    this.ext4 = ext4;
  }

  public String getExt5() {
    return ext5;
  }

  public void setExt5(String ext5) {
    this.ext5 = ext5;
  }

  public String getExtName() {
    return extName;
  }

  public void setExtName(String extName) {
    this.extName = extName;
  }

  public void setExtension(String extension) {
    this.extension = extension;
  }

  public String getFileName() {
    return fileName;
  }

  public void setFileName(String fileName) {
    this.fileName = fileName;
  }

  public String getFilePath() {
    return filePath;
  }

  public void setFilePath(String filePath) {
    this.filePath = filePath;
  }

  public long getFileSize() {
    return fileSize;
  }

  public void setFileSize(long fileSize) {
    this.fileSize = fileSize;
  }

  public void setFormat(String format) {
    this.format = format;
  }

  public long getHaveRead() {
    return haveRead;
  }

  public void setHaveRead(long haveRead) {
    this.haveRead = haveRead;
  }

  public long getId() {
    return id;
  }

  public void setId(long id) {
    this.id = id;
  }

  public String getKey() {
    return key;
  }

  public void setKey(String key) {
    this.key = key;
  }

  public void setLyrics(String lyrics) {
    this.lyrics = lyrics;
  }

  public String getMimeType() {
    return mimeType;
  }

  public void setMimeType(String mimeType) {
    this.mimeType = mimeType;
  }

  public String getMusicId() {
    return musicId;
  }

  public String getPhoto() {
    return photo;
  }

  public void setPhoto(String photo) {
    this.photo = photo;
  }

  public String getQuality() {
    return quality;
  }

  public void setQuality(String quality) {
    this.quality = quality;
  }

  public void setRetryCount(int retryCount) {
    this.retryCount = retryCount;
  }

  public Song getSong() {
    return song;
  }

  public void setSong(Song song) {
    this.song = song;
  }

  public int getSource() {
    return source;
  }

  public int getState() {
    return state;
  }

  /**
   * Takes the raw code number. Nothing checks that it is one of the defined codes.
   */
  public void setState(int state) {
    this.state = state;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }

  public String getUserName() {
    return userName;
  }

  public void setUserName(String userName) {
    this.userName = userName;
  }

  /** How much is downloaded, in percent of the file size (0 while the size is unknown). */
  public int getProgress() {
    // The multiplication happens in long before the division, and the result is truncated. For
    // example, 1,999 of 10,000 bytes gives 19, not 20.
    return fileSize <= 0 ? 0 : (int) (downloadedSize * 100 / fileSize);
  }
}
