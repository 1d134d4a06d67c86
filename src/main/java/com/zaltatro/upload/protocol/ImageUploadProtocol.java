/*
 * Uploads a whole image file in one blocking POST to /upload on a fixed image host. The file is
 * the raw body, with bucket, file name and extension as query parameters. Construct it with the
 * Authorization value, target name, extension and local path, then call upload. That call returns
 * the parsed response, or null on IOException or when a non-2xx reply has no body.
 */
package com.zaltatro.upload.protocol;

import android.text.TextUtils;

import com.zaltatro.svcommon.utils.KGSvLog;
import com.zaltatro.upload.uploadImpl.entity.ImgUploadResponse;
import com.zaltatro.upload.uploadImpl.task.UploadBucketConfig;
import com.zaltatro.upload.util.MimeTypeUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

/**
 * 图片上傳
 */
public class ImageUploadProtocol {
    /**
     * Sent unchanged as the Authorization header.
     */
    private String authorization;
    private String fileName;

    private String extName;
    private String filePath;//要上傳的文件

    public ImageUploadProtocol(String authorization, String filename, String extname, String filePath){
        this.authorization = authorization;
        this.fileName = filename;
        this.extName = extname;
        this.filePath = filePath;
    }

    public ImgUploadResponse upload(){
        //設置調用參數
        String apiBaseUrl = "https://img-upload.example";

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(apiBaseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();

        ImageUploadService service = retrofit.create(ImageUploadService.class);
        // The MIME type comes from the local path, not from the target file name.
        final String contentType = MimeTypeUtil.getMimeType(filePath);
        HashMap<String, String> header = new HashMap<>();
        // Host header matches the host in the base URL above.
        header.put("Host","img-upload.example");
        header.put("Authorization", authorization);
        //使用文件,上傳圖片數據
        File file = new File(filePath);
        KGSvLog.d("ImageUploadProtocol","requestSync: contentType=" + contentType);
        RequestBody requestBody =
                RequestBody.create(MediaType.parse(contentType), file);
        Map<String, String> params = new HashMap<String, String>();
        params.put("bucket", UploadBucketConfig.imgBucket);
        params.put("filename", fileName);
        params.put("extendname", extName);
        // use_ext=1 is added only when the MIME lookup gave an empty result.
        if(TextUtils.isEmpty(contentType)){
            params.put("use_ext", "1");
        }

        Call<ImgUploadResponse> call = service.upload(header, requestBody, params);
        ImgUploadResponse resp = null;
        try {
            resp = call.execute().body();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return resp;
    }


    interface ImageUploadService{
        @POST("/upload")
        Call<ImgUploadResponse> upload(@HeaderMap Map<String, String> header,
                                       @Body RequestBody file,
                                       @QueryMap Map<String, String> params);
    }
}
