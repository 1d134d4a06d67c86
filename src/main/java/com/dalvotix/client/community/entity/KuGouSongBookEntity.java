/*
 * Song record that can be written to and rebuilt from a Parcel and can build a signed share URL.
 * The Parcel constructor and writeToParcel must keep the same field order. getMusicUrl fills a
 * Hashtable of query parameters, computes a sign by hashing "mobileservice" plus every key and
 * value sorted by key, adds that sign, and appends all parameters to a fixed base URL. The signing
 * string is built by getParamsString, which sorts and concatenates the pairs.
 */
package com.dalvotix.client.community.entity;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.ums.request.crypto.HashUtil;
import com.dalvotix.client.ums.util.DeviceIdProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class KuGouSongBookEntity implements Parcelable{

    public int album_audio_id;
    public int audio_id;
    public String hash;
    public String fileName;//歌曲名称
    public int author_id;
    public String author_name;//歌手名称
    public String author_avatar;//歌手头像
    public String shareWebUrl;
    public String shareMusicUrl;
    public String SingerName;
    public String SongName;
    public int Privilege;

    public KuGouSongBookEntity(){

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; any added field must go in the
     * same position in both.
     */
    protected KuGouSongBookEntity(Parcel in) {
        album_audio_id = in.readInt();
        audio_id = in.readInt();
        hash = in.readString();
        fileName = in.readString();
        author_id = in.readInt();
        author_name = in.readString();
        author_avatar = in.readString();
        shareWebUrl = in.readString();
        shareMusicUrl = in.readString();
        SingerName = in.readString();
        SongName = in.readString();
        Privilege = in.readInt();
    }

    public static final Creator<KuGouSongBookEntity> CREATOR = new Creator<KuGouSongBookEntity>() {
        @Override
        public KuGouSongBookEntity createFromParcel(Parcel in) {
            return new KuGouSongBookEntity(in);
        }

        @Override
        public KuGouSongBookEntity[] newArray(int size) {
            return new KuGouSongBookEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(album_audio_id);
        dest.writeInt(audio_id);
        dest.writeString(hash);
        dest.writeString(fileName);
        dest.writeInt(author_id);
        dest.writeString(author_name);
        dest.writeString(author_avatar);
        dest.writeString(shareWebUrl);
        dest.writeString(shareMusicUrl);
        dest.writeString(SingerName);
        dest.writeString(SongName);
        dest.writeInt(Privilege);
    }

    public String getMusicUrl(){
        String url="http://m.music.example/api/v1/wechat/index";

        Uri uriBuider=Uri.parse(url);

        Hashtable<String,String> params=new Hashtable<>();
        params.put("apiver", "1");
        params.put("cmd", "101");
        // Hashtable rejects null values, so a null hash makes this put throw NullPointerException.
        params.put("hash", hash);
        // The key is the hash of the song hash with "mobileservice" appended.
        params.put("key", HashUtil.hash(hash + "mobileservice"));
        params.put("version", String.valueOf(610960));
        params.put("plat", String.valueOf(0));
        params.put("album_audio_id", String.valueOf(album_audio_id));
        // album_id is given the same album_audio_id value as the previous parameter.
        params.put("album_id", String.valueOf(album_audio_id));
        params.put("mid", DeviceIdProvider.getDeviceId(MyApplication.getContext()));
        params.put("user_id", String.valueOf(0));
        params.put("share_chl", "wechat");
        // Seconds, not milliseconds: 12345678 ms becomes "12345".
        params.put("_t", String.valueOf(System.currentTimeMillis() / 1000));

        // Built before sign is put in, so the signature covers every parameter except itself.
        String strParams = "mobileservice" + getParamsString(params);
        String sign = HashUtil.hash(strParams);
        params.put("sign", sign);

        Uri.Builder b = uriBuider.buildUpon();
        // Query parameters follow Hashtable iteration order, which need not match the sorted order
        // used for signing.
        for (String key : params.keySet()) {
            b.appendQueryParameter(key, params.get(key));
        }

        return b.build().toString();
    }

    //将参数表中的kv链接成可参与签名的字符串
    private static String getParamsString(Hashtable<String, String> params) {
        String retStr = "";

        StringBuilder sb = new StringBuilder();
        // Entries are copied into a list because a Hashtable's entry set has no order that can be
        // sorted.
        List<Map.Entry<String, String>> list = new ArrayList<Map.Entry<String, String>>(
                params.entrySet());

        // Sorts by key with String.compareTo, so "_t" comes before lowercase keys because '_' is
        // ordered before 'a'.
        Collections.sort(list, new Comparator<Object>() {
            @Override
            public int compare(Object arg0, Object arg1) {
                if ((arg0 instanceof Map.Entry<?, ?>)
                        && (arg1 instanceof Map.Entry<?, ?>)) {
                    return ((Map.Entry<String, String>) arg0).getKey()
                            .compareTo(
                                    ((Map.Entry<String, String>) arg1).getKey());
                }
                // Not reached for this list, since every element comes from entrySet and is a
                // Map.Entry.
                return 0;
            }
        });

        for (Map.Entry<String, String> pair : list) {
            // No separators are added, so {apiver=1, cmd=101} gives "apiver1cmd101".
            sb.append(pair.getKey() + pair.getValue());
        }
        retStr = sb.toString();

        return retStr;
    }
}
