/*
 * Keeps a file-backed map from each song key to a FromSonglist record of the DJ song list the song
 * came from. It is saved through JavaObjectFileUtil under the name "from_dj_song_list". Each
 * public method loads the whole map from the file, changes it and writes the whole map back, so
 * only fileUtil is held in memory. getDjSongList rebuilds a DJSongList from a stored record.
 */
package com.dalvotix.client.play.util;

import android.text.TextUtils;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.play.entity.FromSonglist;
import com.dalvotix.client.util.JavaObjectFileUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 按歌曲 key 缓存该歌曲所属的 DJ 歌单信息
 */
public class DjSongListCache {
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static DjSongListCache instance;

    private JavaObjectFileUtil<HashMap<String,FromSonglist>> fileUtil;

    public static DjSongListCache getInstance() {
        if (instance == null) {
            instance = new DjSongListCache();
        }
        return instance;
    }

    /**
     * Built lazily with the application context; every method calls this before touching fileUtil.
     */
    private void initFileUtil() {
        if (fileUtil == null) {
            fileUtil = new JavaObjectFileUtil<>(MyApplication.getContext(),
                    "from_dj_song_list");
        }
    }

    /**
     * With clear true, every saved entry is dropped before adding. Each song in songs maps to the
     * same list: keys A and B with list X give A to X and B to X, and an existing entry for A is
     * replaced.
     */
    public void saveSongs(DJSongList djSongList, ArrayList<Song> songs, boolean clear){
        initFileUtil();
        HashMap<String, FromSonglist> _map = loadMap();
        if (_map==null){
            _map = new HashMap<>();
        } else {
            if (clear){
                _map.clear();
            }
        }
        for (Song song:songs){

            if (_map.size()>0){
                if (_map.containsKey(song.getKey())){
                    _map.remove(song.getKey());
                }
            }
            FromSonglist songList = new FromSonglist(djSongList.getSongCount(),
                    djSongList.getName(),
                    djSongList.getPhotoUrl(),djSongList.getId(),song.getKey());
            _map.put(song.getKey(), songList);
        }
        // The map is rewritten even when songs is empty, so clear with an empty list empties the
        // file's map.
        fileUtil.saveObject(_map);


    }

    private HashMap<String,FromSonglist> loadMap() {
        initFileUtil();
        HashMap<String, FromSonglist> _map = fileUtil.getObject();
        return _map;
    }

    /**
     * Returns null for an empty key, a missing file or key, or a record whose id, name or photo is
     * empty; otherwise returns a new DJSongList filled from the stored fields.
     */
    public DJSongList getDjSongList(String key) {
        if (TextUtils.isEmpty(key)){
            return null;
        }
        initFileUtil();
        HashMap<String, FromSonglist> map = fileUtil.getObject();
        if (map != null && map.size() > 0) {
            if (map.containsKey(key)){
                FromSonglist songList = map.get(key);
                if (songList!=null && !TextUtils.isEmpty(songList.getDjId()) &&
                        !TextUtils.isEmpty(songList.getDjName())&&
                        !TextUtils.isEmpty(songList.getDjPhoto())){
                    DJSongList d = new DJSongList(songList.getDjId());
                    d.setPhotoUrl(songList.getDjPhoto());
                    d.setName(songList.getDjName());
                    d.setId(songList.getDjId());
                    d.setSongCount(songList.getDjSongCount());
                    return d;
                } else {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Does nothing when no map is saved; an unknown key still rewrites the file unchanged.
     */
    public void removeSong(String key) {
        HashMap<String, FromSonglist> _map = loadMap();
        if (_map == null) {
            return;
        }
        _map.remove(key);
        initFileUtil();
        fileUtil.saveObject(_map);
    }

    /**
     * Saves an empty map rather than deleting the file, and does nothing when no map is saved yet.
     */
    public void clearAll(){
        HashMap<String, FromSonglist> _map = loadMap();
        if (_map == null) {
            return;
        }
        _map.clear();
        initFileUtil();
        fileUtil.saveObject(_map);
    }


}
