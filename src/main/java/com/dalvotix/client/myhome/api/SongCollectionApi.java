/*
 * Reads and uploads the logged-in user's song collection, with the user id read from UserApi at
 * each call. The two read calls go through HttpRequestHelper.requestWithMode with mode 3. The
 * upload builds a JSON body of added and deleted songs and posts it to apiGoUrl with postJson.
 */
package com.dalvotix.client.myhome.api;

import android.text.TextUtils;

import com.jalratia.wsing.json.HttpRequestHelper;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.dalvotix.client.ApiUrls;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.UserApi;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SongCollectionApi {
    private SongCollectionApi() {
    }

    public static SongCollectionApi getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void getSongCollection(JsonResponseListener2 jsonResponseListener2,String lastModifyTime,int requestCode,String tag) {
        String url = ApiUrls.apiBaseUrl + "song/collection";
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("userid", String.valueOf(UserApi.getUserId()));
        // A null or empty lastModifyTime leaves the key out entirely instead of sending it empty.
        if (!TextUtils.isEmpty(lastModifyTime)) {
            params.put("lastModifyTime", lastModifyTime);
        }
        // These field lists set which song and user fields the response is asked to carry.
        params.put("songfields", "ID,SN,SK,UID,ST,DD,CT,GD,KM5,CK");
        params.put("userfields", "ID,NN,I");
        HttpRequestHelper.requestWithMode(jsonResponseListener2, url, params,requestCode,tag, 3);
    }

    public void getSongCollectionStatus(JsonResponseListener2 jsonResponseListener2,int requestCode,String tag) {
        String url = ApiUrls.apiBaseUrl + "song/GetStatusOfSongCollection";
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("userId", String.valueOf(UserApi.getUserId()));
        // Uses the same mode value as getSongCollection.
        HttpRequestHelper.requestWithMode(jsonResponseListener2, url, params,requestCode,tag, 3);
    }

    /**
     * Both lists must be non-null, because size() is called on them. JSONException comes from the
     * JSONObject puts below.
     */
    public void uploadLocalMusicbox(JsonResponseListener2 jsonResponseListener,ArrayList<Song> addSongs,ArrayList<Song> deleteSongs
    ,int requestCode,String tag) throws JSONException {
        String url = ApiUrls.apiGoUrl + "postLocalMusicbox";
        JSONObject paramsObject = new JSONObject();
        JSONArray dataAddArray = new JSONArray();
        JSONArray dataDelArray = new JSONArray();
        int addSongsCount = addSongs.size();
        int deletSongsCount = deleteSongs.size();
        for (int i = 0; i < addSongsCount;i++) {
            Song song = addSongs.get(i);
            JSONObject songObject = new JSONObject();
            songObject.put("ID",song.getId());
            songObject.put("SN",song.getName());
            songObject.put("SK",song.getType());
            // An added song gets suid only when it has a user with a nonzero id, and NN only when
            // that user's name is non-empty. A user with id 0 and name "A" yields ID, SN, SK and
            // NN, without suid.
            if (song.getUser()!= null && song.getUser().getId() != 0) {
                songObject.put("suid",song.getUser().getId());
            }
            if (song.getUser()!= null && !TextUtils.isEmpty(song.getUser().getName())) {
                songObject.put("NN",song.getUser().getName());
            }
            dataAddArray.put(songObject);
        }
        for (int i = 0; i < deletSongsCount;i++) {
            Song song = deleteSongs.get(i);
            JSONObject songObject = new JSONObject();
            songObject.put("ID",song.getId());
            songObject.put("SN",song.getName());
            songObject.put("SK",song.getType());
            // Deleted entries never carry suid. NN is put whenever the user exists, and with
            // org.json a null name removes the key instead of storing a value.
            if (song.getUser()!= null) {
                songObject.put("NN",song.getUser().getName());
            }
            dataDelArray.put(songObject);
        }
        // The body holds DataDel, DataAdd and Uid. Empty input lists still produce empty arrays
        // rather than missing keys.
        paramsObject.put("DataDel",dataDelArray);
        paramsObject.put("DataAdd",dataAddArray);
        paramsObject.put("Uid",UserApi.getUserId());
        HttpRequestHelper.postJson(jsonResponseListener,url,paramsObject,requestCode,tag);
    }

    private static class SingletonHolder{
        private static final SongCollectionApi INSTANCE = new SongCollectionApi();
    }
}
