/*
 * Holds one song listed in a channel, with every value kept as a string, and turns it into the
 * app's Song model for the player. ChannalDetailActivity2 calls toSong on each loaded item before
 * it plays the whole list. Several fields (channel id, song id, URL, status, type) have setters
 * but no getters, so this class reads them only in toString and toSong.
 */
package com.dalvotix.client.channal.model;

import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;

import java.io.Serializable;

public class ChannalSong implements Serializable {

    //音乐所属频道ID
    private String channalId;
    private String songImage;
    //用户名称
    private String userName;
    //音乐名称
    private String songName;
    //musicID
    private String songId;
    //音乐URL
    private String songUrl;
    //用户ID
    private String userId;
    private String songRate;
    private String songIcon;
    private String songCover;
    private String songStatus;
    //歌曲类型(1:原创 2:翻唱 3:伴奏)
    private String songType;
    private String songSource;
    private String playlistOne;
    private String playlistTwo;

    public void setChannalId(String channalId) {
        this.channalId = channalId;
    }

    public String getSongImage() {
        return songImage;
    }

    public void setSongImage(String songImage) {
        this.songImage = songImage;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getSongName() {
        return songName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public String getUserId() {
        return userId;
    }

    public void setSongId(String songId) {
        this.songId = songId;
    }

    public String getSongRate() {
        return songRate;
    }

    public void setSongUrl(String songUrl) {
        this.songUrl = songUrl;
    }

    public String getSongIcon() {
        return songIcon;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSongCover() {
        return songCover;
    }

    public void setSongRate(String songRate) {
        this.songRate = songRate;
    }

    public String getSongSource() {
        return songSource;
    }

    public void setSongIcon(String songIcon) {
        this.songIcon = songIcon;
    }

    public String getPlaylistOne() {
        return playlistOne;
    }

    public void setSongCover(String songCover) {
        this.songCover = songCover;
    }

    public String getPlaylistTwo() {
        return playlistTwo;
    }

    public void setSongStatus(String songStatus) {
        this.songStatus = songStatus;
    }

    public void setSongType(String songType) {
        this.songType = songType;
    }

    public void setSongSource(String songSource) {
        this.songSource = songSource;
    }

    public void setPlaylistOne(String playlistOne) {
        this.playlistOne = playlistOne;
    }

    public void setPlaylistTwo(String playlistTwo) {
        this.playlistTwo = playlistTwo;
    }

    /**
     * Prints every field under a short key, and null fields show as null.
     */
    @Override
    public String toString() {
        return "ChannalSong{" +
                "CID='" + channalId + '\'' +
                ", SIM='" + songImage + '\'' +
                ", SU='" + userName + '\'' +
                ", SN='" + songName + '\'' +
                ", SID='" + songId + '\'' +
                ", SURL='" + songUrl + '\'' +
                ", SUID='" + userId + '\'' +
                ", SR='" + songRate + '\'' +
                ", SIF='" + songIcon + '\'' +
                ", SIC='" + songCover + '\'' +
                ", SST='" + songStatus + '\'' +
                ", ST='" + songType + '\'' +
                ", SRC='" + songSource + '\'' +
                ", PLONE='" + playlistOne + '\'' +
                ", PLTWO='" + playlistTwo + '\'' +
                '}';
    }

    /**
     * Builds a Song with its id, name, user name and type, plus a User holding only the uploader's
     * id and name. songId and userId go through Integer.parseInt, so both must be decimal int
     * strings, and a null or non-numeric value throws NumberFormatException. songType must be
     * non-null because equals is called on it.
     */
    public Song toSong(){
        Song song = new Song();
        song.setId(Integer.parseInt(songId));
        song.setName(songName);
        song.setUserName(userName);
        // Starts at "yc", so "1" and any value other than "2" or "3" give "yc". For example, "2"
        // gives "fc" and "3" gives "bz".
        String type = "yc";
        if(songType.equals("1")){
            type = "yc";
        }else if(songType.equals("2")){
            type = "fc";
        }else if(songType.equals("3")){
            type = "bz";
        }
        song.setType(type);
        // The user name is set on both the song and this User, so both carry the same value.
        User user = new User();
        user.setId(Integer.parseInt(userId));
        user.setName(userName);
        song.setUser(user);
        return song;
    }
}
