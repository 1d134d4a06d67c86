/*
 * Closes a multipart upload by sending the number of parts and the md5 of the whole file. It makes
 * one blocking POST to /multipart/complete on the given host, with the Host and Authorization
 * headers. It returns null on IOException or when a non-2xx reply has no body.
 */
package com.zaltatro.upload.protocol;

import com.zaltatro.upload.uploadImpl.entity.UploadCompleteResponse;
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
 * 上傳完畢
 *
 */
public class UploadCompleteProtocol {
    private String authorization;
    private String host;
    private String fileName;
    /**
     * Held as a String here, while ChunkUploadProtocol holds a long, so the caller does the
     * conversion.
     */
    private String uploadId;
    private int partNumber;//塊數目
    private String md5;

    /**
     * The parameter order is host, uploadId, authorization, fileName, partNumber, md5, which
     * differs from the field order. Every argument except partNumber is a String, so swapped
     * arguments still compile.
     */
    public UploadCompleteProtocol(String host, String uploadId, String authorization, String fileName, int partNumber, String md5){
        this.authorization = authorization;
        this.host = host;
        this.fileName = fileName;
        this.partNumber = partNumber;
        this.md5 = md5;
        this.uploadId = uploadId;
    }

    /**
     * Builds a new Retrofit client per call because the base URL depends on the host passed in.
     */
    public UploadCompleteResponse complete(){
        //設置調用參數
        String apiBaseUrl = "https://" + host;

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(apiBaseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        UploadCompleteService service = retrofit.create(UploadCompleteService.class);
        HashMap<String, String> header = new HashMap<>();
        header.put("Host", host);
        header.put("Authorization", authorization);

        Map<String, String> params = new HashMap<String, String>();
        //待上傳的文件名
        params.put("filename", fileName);
        params.put("bucket", UploadBucketConfig.videoBucket);
        //上傳塊數目
        params.put("partnumber", String.valueOf(partNumber));
        params.put("upload_id", uploadId);
        //整體文件的md5值
        params.put("md5", md5);

        UploadCompleteResponse resp = null;
        //發起調用
        Call<UploadCompleteResponse> call = service.complete(header, params);
        try {
            resp = call.execute().body();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return resp;
    }

    interface UploadCompleteService {
        @POST("/multipart/complete")
        Call<UploadCompleteResponse> complete(@HeaderMap  Map<String, String> header,
                                              @QueryMap Map<String, String> params);
    }


}
