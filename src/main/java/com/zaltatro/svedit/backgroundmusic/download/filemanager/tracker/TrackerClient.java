/*
 * Builds a GET query for a content hash and runs it synchronously against one of two tracker
 * paths, returning the raw response body as a string. The request's useV2 flag picks both the path
 * and the fixed parameter set. Each branch adds a key that is the MD5 of the hash with a
 * branch-specific suffix, then the shared common parameters from SvDyResSigner, before the call is
 * made. Network failures are printed and the method returns null.
 */
package com.zaltatro.svedit.backgroundmusic.download.filemanager.tracker;

import com.zaltatro.shortvideo.media.utils.MD5Utils;
import com.zaltatro.svcommon.svedit.dynamicres.SvDyResSigner;
import com.zaltatro.svedit.backgroundmusic.download.filemanager.DownloadRequest;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public class TrackerClient
{

    interface TrackerService
    {

        @GET("/i")
        Call<String> requestUrl(@QueryMap Map<String, String> params);
    }


    interface TrackerV2Service
    {

        @GET("/i/v2")
        Call<String> requestUrl(@QueryMap Map<String, String> params);
    }


    /**
     * Blocks the calling thread until the HTTP response arrives. It returns null on IOException,
     * and otherwise whatever body() gives, which Retrofit leaves null for a non-2xx response.
     */
    public  String fetchDownloadUrl(DownloadRequest.Params request)
    {
        // A fresh Retrofit client is built on every call, so nothing is shared between requests.
        Retrofit retrofit = new retrofit2.Retrofit.Builder()
                .baseUrl("http://tracker-cdn.example")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        String hash = request.hash;
        // TreeMap keeps the parameters sorted by key, so the common-parameter step and the query
        // string see them in a stable order.
        TreeMap<String, String> treeMap = new TreeMap<>();
        Call<String> call;
        if (request.useV2)
        {
            // v2 tracker endpoint
            TrackerV2Service service = retrofit.create(TrackerV2Service.class);
            treeMap.put("cmd", "21");
            treeMap.put("hash", hash);
            // The v2 branch appends a different fixed suffix from the v1 branch, so the two keys
            // differ for the same hash.
            treeMap.put("key", MD5Utils.getMd5(hash + "<tracker-v2-salt>"));
            treeMap.put("pid", "23");
            treeMap.put("behavior", "play");
            treeMap.put("module", "");
            // Common parameters go in after the request-specific ones, into the same map that
            // becomes the query.
            SvDyResSigner.addCommonParams(treeMap);
            call = service.requestUrl(treeMap);
        }
        else
        {
            TrackerService service = retrofit.create(TrackerService.class);
            treeMap.put("cmd", request.cmd);
            treeMap.put("hash", hash);
            treeMap.put("key", MD5Utils.getMd5(hash + "<tracker-salt>"));
            treeMap.put("pid", "1");
            SvDyResSigner.addCommonParams(treeMap);
            call = service.requestUrl(treeMap);
        }
        String result = null;
        try
        {
            Response<String> response = call.execute();
            // A null response leaves result as null, the same outcome as an IOException.
            if (response != null)
            {
                result = response.body();
            }
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        return result;
    }
}
