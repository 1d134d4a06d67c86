/*
 * Sends one chunk of a multipart upload and can retry it. The constructor copies the task's auth,
 * fileName, host and uploadId, so later changes to those task fields are not seen by the instance.
 * setChunk must be called before upload or uploadWithRetry; each chunk is posted as the raw body
 * to /multipart/upload. Before each retry, uploadWithRetry queries the server and counts the chunk
 * as done if the recorded part number and total length match.
 */
package com.zaltatro.upload.protocol;

import android.text.TextUtils;

import com.zaltatro.svcommon.utils.KGSvLog;
import com.zaltatro.upload.model.BaseUpload;
import com.zaltatro.upload.model.UploadHolder;
import com.zaltatro.upload.uploadImpl.entity.ChunkResponse;
import com.zaltatro.upload.uploadImpl.task.UploadBucketConfig;
import com.zaltatro.upload.util.MimeTypeUtil;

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
 * 分块上传实体
 */
public class ChunkUploadProtocol extends UploadHolder {

    /**
     * Counts retries after the first attempt, so with the default of 3 a chunk is posted at most
     * four times: once up front and once per loop pass.
     */
    private int maxRetryCount = 3;

    private String auth;
    private String fileName;
    //文件块
    private byte[] chunkData;
    //文件块長度
    private int chunkLength;
    //文件块序號
    private int partNumber;
    //待上傳文件大小
    private long totalLength;

    private final String host;
    //上傳ID
    private final long uploadId;

    /**
     * Reset to 0 when uploadWithRetry returns, so the same instance can be reused for the next
     * chunk.
     */
    int retryCount = 0;

    private BaseUpload task;

    public ChunkUploadProtocol(BaseUpload upload){
        super(upload);
        this.task = upload;
        this.auth = upload.auth;
        this.fileName = upload.fileName;
        this.host = upload.host;
        this.uploadId = upload.uploadId;
    }

    /* 设置上传失败后的最大重试次数
    */
    public void setMaxRetryCount(int retryCount){
        maxRetryCount = retryCount;
    }

    /**
     * chunkData must be non-null because its length is read at once. totalLength is later compared
     * with the total_length the server reports.
     */
    public void setChunk(byte[] chunkData,int partNumber,long totalLength){
        this.chunkData = chunkData;
        this.chunkLength = chunkData.length;
        this.partNumber = partNumber;
        this.totalLength = totalLength;
    }

    /**
     * A single attempt that blocks the thread. It returns null on IOException or when Retrofit
     * gives no body for a non-2xx response, and the bucket is always the video bucket.
     */
    public ChunkResponse upload(){
        //設置調用參數
        final String apiBaseUrl = "https://" + host;
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(apiBaseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();


        //採用digest的方式生成簽名請求頭
        final Map<String, String> header = new HashMap<>();
        header.put("Host",host);
        header.put("Authorization", auth);

        //使用文件,上傳塊數據
        final String contentType = MimeTypeUtil.getMimeType(fileName);
        KGSvLog.d("NewUploadProtocol","requestSync: contentType=" + contentType);
        // An empty MIME lookup for the file name falls back to video/mp4.
        RequestBody typedFile = RequestBody.create(MediaType.parse(TextUtils.isEmpty(contentType)?"video/mp4":contentType), chunkData);
        Map<String, String> params = new HashMap<>();
        params.put("filename", fileName);
        params.put("bucket", UploadBucketConfig.videoBucket);
        //上传块序号
        params.put("partnumber", String.valueOf(partNumber));
        //上传ID
        params.put("upload_id", "" + uploadId);

        ChunkResponse resp = null;

        ChunkUploadService service = retrofit.create(ChunkUploadService.class);
        Call<ChunkResponse> call = service.uploadChunk(header,typedFile,params);
        try {
            resp = call.execute().body();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return resp;
    }

    /**
     * Retries only while a response body arrives with a status other than 1, retries remain and
     * the task is not cancelled. A null response, such as a network failure, ends the loop and
     * returns null. Example: the part-3 post returns status 0, then the query reports partnumber 3
     * with an equal total_length, so resp is rewritten to status 1 with error code 0 and returned
     * without re-sending.
     */
    public  ChunkResponse uploadWithRetry(RetryCondition condition){
        //若上傳失敗 查詢partnumber的情況 判斷上傳成功則不重新上傳
        ChunkResponse resp = upload();
        while (resp != null && resp.status != 1 && retryCount < maxRetryCount && !task.isCancelUpload){
            retryCount ++;
            KGSvLog.d("NewUploadProtocol", " retryCount ="+retryCount);
            // Uses the same video bucket as upload, so the query looks at the same multipart
            // session.
            ChunkResponse queryResult = new ChunkQueryProtocol().queryPartNumber(upload, UploadBucketConfig.videoBucket);
            //查询成功并且当前块number==质检长度相等
            if (queryResult != null && queryResult.data != null && queryResult.data.partnumber == partNumber && queryResult.data.total_length == totalLength) {
                resp.error_code = 0;
                resp.status =1;
                resp.data = queryResult.data;
                break;
            }
                KGSvLog.d("NewUploadProtocol", " 查詢重試失敗  ="+retryCount);
            //执行停止判定策略
            if (condition != null) {
                if (!condition.shouldStop()) {
                    break;
                }
            }
            //需要重新上傳塊
            resp = upload();
        }

        retryCount = 0;
        return resp;
    }


    @Override
    public String toString() {
        return "UploadProtocol{" +
                "auth='" + auth + '\'' +
                ", filename='" + fileName + '\'' +
                ", number=" + partNumber +
                ", length=" + chunkLength +
                '}';
    }

    interface ChunkUploadService{
        @POST("/multipart/upload")
        Call<ChunkResponse> uploadChunk(@HeaderMap Map<String, String> header,
                           @Body RequestBody file,
                           @QueryMap Map<String, String> rawRequest);
    }

    /**
     * Consulted once per retry, after the server query has failed to confirm the chunk.
     */
    public interface RetryCondition{
        boolean shouldStop();
    }

}
