/*
 * Opens a multipart upload with one blocking POST to /multipart/initiate on a fixed chunk-upload
 * host. It sends the file name and video bucket as query parameters and the auth value as the
 * Authorization header. The chunk, query and complete requests later send an upload_id together
 * with the same file name and bucket. It returns null on IOException or when no body comes back.
 */
package com.zaltatro.upload.protocol;

import com.zaltatro.upload.uploadImpl.entity.InitiateUploadEntity;
import com.zaltatro.upload.uploadImpl.task.UploadBucketConfig;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * 初始化
 */
public class InitiateUploadProtocol {


    /**
     * Unlike the chunk requests, no Host header is set here, so OkHttp derives it from the base
     * URL.
     */
    public InitiateUploadEntity initiate(String fileName, String auth) {

        String apiBaseUrl = "https://chunk-upload.example";

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(apiBaseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        InitiateUploadService uploadService = retrofit.create(InitiateUploadService.class);
        Map<String, String> rawRequest = new HashMap<>();
        //待上傳的文件名
        rawRequest.put("filename", fileName);
        rawRequest.put("bucket", UploadBucketConfig.videoBucket);

        Map<String, String> header = new HashMap<>();
        header.put("Authorization", auth);

        // execute blocks the calling thread until the server replies or the call fails.
        Call<InitiateUploadEntity> call = uploadService.initiate(header,rawRequest);
        InitiateUploadEntity response = null;
        try {
            response = call.execute().body();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    interface InitiateUploadService {
        @POST("/multipart/initiate")
        Call<InitiateUploadEntity> initiate(@HeaderMap Map<String, String> header, @QueryMap Map<String, String> rawRequest);
    }
}
