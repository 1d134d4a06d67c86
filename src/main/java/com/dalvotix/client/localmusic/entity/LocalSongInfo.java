/*
 * Holds one audio track's MediaStore metadata as filled in by MediaStoreQuery, and converts it
 * into the app's Song model for the local song database. Only duration and file path have getters,
 * because the scan reads them for the short-track filter and the directory lookup.
 */
package com.dalvotix.client.localmusic.entity;

import com.dalvotix.client.localmusic.scan.DurationFormatter;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;

/**
 * 本地音频信息
 */
public class LocalSongInfo {

    private int id;
    private String title;
    private String album;
    private String artist;
    private String composer;
    /**
     * Length in milliseconds from the MediaStore DURATION column; the scan compares it against
     * 60*1000 when short tracks are filtered.
     */
    private long duration;
    private String filePath;
    private String coverPath;
    private String year;
    private String hash;
    /**
     * Size in bytes from the MediaStore SIZE column.
     */
    private long fileSize;
    /**
     * Parent folder of filePath, set by querySong after the row is read.
     */
    private String dir;

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setComposer(String composer) {
        this.composer = composer;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    @Override
    public String toString() {
        // The duration goes through DurationFormatter, so the debug text shows a formatted length
        // rather than raw milliseconds.
        StringBuilder sb = new StringBuilder("音乐信息");
        sb.append("\n").append("歌曲id:").append(id)
                .append("\n").append("歌名").append(title)
                .append("\n").append("歌手:").append(artist)
                .append("\n").append("专辑").append(album)
                .append("\n").append("路径").append(filePath)
                .append("\n").append("图片路径").append(coverPath)
                .append("\n").append("作曲").append(composer)
                .append("\n").append("hash").append(hash)
                .append("\n").append("目录").append(dir)
                .append("\n").append("时长").append(DurationFormatter.formatDuration(duration))
                .append("\n");
        return sb.toString();
    }

    /**
     * Copies fields onto a new Song tagged with type "local": the MediaStore row id is kept as the
     * id, title becomes name, artist becomes singer and composer becomes compose.
     */
    public Song toSong() {
        Song song = new Song();
        song.setId(id);
        song.setName(title);
        song.setSinger(artist);
        song.setType("local");
        song.setFilePath(filePath);
        song.setCompose(composer);
        song.setHash(hash);
        song.setDuration(duration);
        song.setFileSize(fileSize);
        song.setDir(dir);
        // A User is attached with the artist as its name and the same fixed drawable reference as
        // its photo for every local track.
        User user = new User();
        user.setName(artist);
        user.setPhoto("drawable://2131558404");
        song.setUser(user);

        return  song;
    }

}
