/*
 * Wraps the album endpoints under the API base URL. Each method builds a fresh LinkedHashMap of
 * string parameters, which keeps them in insertion order. It hands that map, with the caller's
 * listener, requestCode and tag, to HttpRequestHelper.request, and the result comes back only
 * through that listener. No state is kept between calls, and the one instance is reached through
 * getInstance.
 */
package com.dalvotix.client.myhome.api;

import com.jalratia.wsing.json.HttpRequestHelper;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.dalvotix.client.ApiUrls;

import java.util.LinkedHashMap;

public class AlbumApi {
    public static AlbumApi getInstance() {
        // The holder class is loaded only on the first getInstance call, so the instance is
        // created then and the same object is returned to every later caller.
        return SingletonHolder.INSTANCE;
    }

    /**
     * page is sent as its decimal text, so page 2 becomes "page"="2". getAlbumOnSale and
     * getAlbumListCollection encode page the same way.
     */
    public void getAlbumSaled(int page, int requestCode,String tag, JsonResponseListener2 jsonResponseListener2) {
        String url = ApiUrls.apiBaseUrl + "songlist/AlbumSaled";
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("page", String.valueOf(page));
        HttpRequestHelper.request(jsonResponseListener2, url, params,requestCode,tag);
    }

    public void getAlbumOnSale(int page, int requestCode,String tag, JsonResponseListener2 jsonResponseListener2) {
        String url = ApiUrls.apiBaseUrl + "songlist/AlbumOnSale";
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("page", String.valueOf(page));
        HttpRequestHelper.request(jsonResponseListener2, url, params,requestCode,tag);
    }

    public void getAdvert(int requestCode,String tag, JsonResponseListener2 jsonResponseListener2) {
        String url = ApiUrls.apiBaseUrl + "other/getAdvert";
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        // The advert id is fixed here, so callers cannot ask for any other advert.
        params.put("advert_id", "43");
        HttpRequestHelper.request(jsonResponseListener2, url, params,requestCode,tag);
    }

    public void getAlbumHot(int requestCode,String tag, JsonResponseListener2 jsonResponseListener2) {
        String url = ApiUrls.apiBaseUrl + "songlist/AlbumHot";
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        // The parameter map stays empty, so the request carries only the URL, the requestCode and
        // the tag.
        HttpRequestHelper.request(jsonResponseListener2, url, params,requestCode,tag);
    }

    public void deleteAlbum(String userSign,String id,int requestCode,String tag, JsonResponseListener2 jsonResponseListener2) {
        String url = ApiUrls.apiBaseUrl + "songlist/albumDelete";
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        // userSign and id are put exactly as given; neither is decoded or read from UserApi here.
        params.put("sign",userSign);
        params.put("id",id);
        HttpRequestHelper.request(jsonResponseListener2, url, params,requestCode,tag);
    }

    /**
     * Only page is converted to text; type and userId are passed through unchanged, and they are
     * stored in the order page, userId, type.
     */
    public void buyAlbum(String type,String userId,int page,int requestCode,String tag, JsonResponseListener2 jsonResponseListener2) {
        String url = ApiUrls.apiBaseUrl + "songlist/AlbumBuy";
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("page", String.valueOf(page));
        params.put("userId",userId);
        params.put("type",type);
        HttpRequestHelper.request(jsonResponseListener2, url, params,requestCode,tag);
    }

    public void getAlbumList(String friendId,int page,int requestCode,String tag, JsonResponseListener2 jsonResponseListener2) {
        String url = ApiUrls.apiBaseUrl + "songlist/AlbumList";
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("page", String.valueOf(page));
        // friendId goes under the key "userId". This method adds no value from UserApi, so the
        // list is for whatever id the caller supplies.
        params.put("userId",friendId);
        HttpRequestHelper.request(jsonResponseListener2, url, params,requestCode,tag);
    }

    public void getAlbumListCollection( int page,int requestCode,String tag, JsonResponseListener2 jsonResponseListener2) {
        String url = ApiUrls.apiBaseUrl + "songlist/AlbumListCollection";
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("page", String.valueOf(page));
        HttpRequestHelper.request(jsonResponseListener2, url, params,requestCode,tag);
    }

    /**
     * Initialization-on-demand holder: the JVM creates INSTANCE once, when this class is first
     * used.
     */
    private static class SingletonHolder{
        private static final AlbumApi INSTANCE = new AlbumApi();
    }
}
