/*
 * Asks the task's upload host which part of a multipart upload it has recorded, with one blocking
 * GET to /multipart/query/partnumber. The request carries bucket, file name and upload_id as query
 * parameters, plus the Host and Authorization headers. ChunkUploadProtocol calls it between
 * retries to learn whether a chunk that seemed to fail actually arrived.
 */
package com.zaltatro.upload.protocol;

import com.zaltatro.upload.model.BaseUpload;
import com.zaltatro.upload.uploadImpl.entity.ChunkResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.QueryMap;

/**
 * 查詢已上傳的塊
 *
 */
public class ChunkQueryProtocol {

    interface ChunkQueryService {
        @GET("/multipart/query/partnumber")
        Call<ChunkResponse> queryPartNumber(
                @HeaderMap Map<String, String> header,
                @QueryMap Map<String, String> query
        );
    }


    /**
     * Runs Call.execute synchronously, so it blocks the calling thread and must not run on the
     * Android main thread. It returns null for a null task, on IOException, or when Retrofit
     * yields no body for a non-2xx response.
     */
    public ChunkResponse queryPartNumber(BaseUpload base, String bucket){
        if(base == null){
            return null;
        }
        //設置調用參數
        String apiBaseUrl = "https://" + base.host;

        // A new Retrofit client is built on every call because the base URL depends on each task's
        // host.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(apiBaseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();


        ChunkQueryService service = retrofit.create(ChunkQueryService.class);
        Map<String,String> queryParams = new HashMap<>();
        queryParams.put("bucket", bucket);
        queryParams.put("filename", base.fileName);
        // The long uploadId is sent in decimal; it must match the id used when the chunks were
        // posted.
        queryParams.put("upload_id", String.valueOf(base.uploadId));

        Map<String, String> header = new HashMap<>();
        header.put("Host", base.host);
        header.put("Authorization", base.auth);

        //發起調用
        Call<ChunkResponse> call = service.queryPartNumber(header, queryParams);
        ChunkResponse resp = null;
        try {
            resp = call.execute().body();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return resp;
    }


}
