/*
 * A Song subtype that adds a radio id, a cast list and related songs, built from a JSON object by
 * the static parser. The fromLA method copies scalar fields with opt* defaults, converts the
 * creation time into a tick count string, and attaches the nested user. It then fills the cast
 * list through Gson and the related songs by hand, keeping only related songs whose status is 1.
 * The fromLAWithUser method runs the same parse and then replaces the user with one supplied by
 * the caller.
 */
package com.dalvotix.client.drama.entity;

import com.dalvotix.client.activity.SerializableMarker;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;
import com.dalvotix.client.util.GsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RadioInfo extends Song implements SerializableMarker {
    private int radio_id;
    private ArrayList<CV> cv_list;
    private ArrayList<Song> related_songs;

    public int getRadio_id() {
        return radio_id;
    }

    public void setRadio_id(int radio_id) {
        this.radio_id = radio_id;
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public void setStatus(int status) {
        this.status = status;
    }

    public ArrayList<CV> getCv_list() {
        return cv_list;
    }

    public void setCv_list(ArrayList<CV> cv_list) {
        this.cv_list = cv_list;
    }

    public ArrayList<Song> getRelated_songs() {
        return related_songs;
    }

    public void setRelated_songs(ArrayList<Song> related_songs) {
        this.related_songs = related_songs;
    }

    /**
     * The given user overrides any user parsed from the JSON user_info object.
     */
    public static RadioInfo fromLAWithUser(JSONObject json, User user) {
        RadioInfo info = fromLA(json);
        info.setUser(user);
        return info;
    }

    /**
     * A null input yields null. Keys that are absent fall back to the opt* defaults, 0 or an empty
     * string, rather than failing.
     */
    public static RadioInfo fromLA(JSONObject json) {
        if (json == null) {
            return null;
        }
        RadioInfo info = new RadioInfo();
        info.setId(json.optInt("song_id"));
        info.setType(json.optInt("song_type"));
        info.setName(json.optString("song_name"));
        info.setRadio_id(json.optInt("id"));
        info.setUserId(json.optInt("user_id"));
        info.setStatus(json.optInt("status"));
        info.setPlayCount(json.optLong("play_num"));
        // Unix seconds shifted by 8 hours, converted to 100ns ticks since 0001-01-01
        final long ticks = (json.optLong("create_time") * 1000L + 28800000L) * 10000L + 621355968000000000L;
        // The tick count is stored as a decimal string, so create_time 0 gives (0 + 28800000) *
        // 10000 + 621355968000000000 = 621356256000000000.
        info.setCreatTime(String.valueOf(ticks));

        // The user is attached only when user_info parses to a non-null User.
        User user = User.FromLaJson(json.optJSONObject("user_info"));
        if (user != null) {
            info.setUser(user);
        }
        // When the key is absent, the cast list stays null rather than becoming an empty list.
        JSONArray cv_list = json.optJSONArray("cv_list");
        if (cv_list != null) {
            ArrayList<CV> cl = new ArrayList<>();
            for (int i = 0; i < cv_list.length(); i++) {
                // Each element is read back as a string and parsed by Gson into a CV, including
                // the act field.
                cl.add(GsonUtil.getInstall().fromJson(cv_list.optString(i), CV.class));
            }
            info.setCv_list(cl);
        }
        JSONArray relatedSongs = json.optJSONArray("related_songs");
        if (relatedSongs != null) {
            ArrayList<Song> songList = new ArrayList<>();
            for (int i = 0; i < relatedSongs.length(); i++) {
                Song s = new Song();
                JSONObject song = relatedSongs.optJSONObject(i);
                s.setId(song.optInt("id"));
                s.setType(song.optInt("type"));
                s.setPlayCount(song.optLong("play_num"));
                s.setName(song.optString("name"));
                s.setStatus(song.optInt("status"));
                s.setPhoto(song.optString("song_img"));
                s.setUser(User.FromLaJson(song.optJSONObject("user_info")));
                // Only related songs with status 1 are kept. If the array is present but none
                // match, the result is an empty, non-null list.
                if (s.getStatus() == 1) {
                    songList.add(s);
                }
            }
            info.setRelated_songs(songList);
        }
        return info;
    }

    /**
     * A User carrying the role string act, which Gson fills from the cast JSON.
     */
    public static class CV extends User {
        private String act;

        public String getActRole() {
            return act;
        }

        public void setActRole(String act) {
            this.act = act;
        }
    }
}
