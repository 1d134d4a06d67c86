/*
 * Declares the Retrofit endpoints; the three post methods differ only in the base_url_name header,
 * which RetrofitClient's interceptor reads to swap the request host for that of domain1, domain2
 * or domain3 from BaseUrlRegistry.
 */
package com.zaltatro.apmlib.common;

import com.zaltatro.apmlib.statistics.cscc.protocol.CsccGenProtocol;
import com.zaltatro.apmlib.statistics.cscc.protocol.CsccPostProtocol;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public interface CsccApi {

    /**
     * Carries no base_url_name header, so it goes to the Retrofit base URL (domain3) unchanged
     * apart from the added platform header.
     */
    @GET("/v2/gen")
    Call<CsccGenProtocol.CsccGenEntity> fetchGen(@QueryMap Map<String, Object> options);

    @Headers("base_url_name:domain1")
    @POST("/v2/post")
    Call<CsccPostProtocol.CsccPostEntity> postDomain1(@QueryMap Map<String, Object> options, @Body RequestBody body);

    @Headers("base_url_name:domain2")
    @POST("/v2/post")
    Call<CsccPostProtocol.CsccPostEntity> postDomain2(@QueryMap Map<String, Object> options, @Body RequestBody body);

    @Headers("base_url_name:domain3")
    @POST("/v2/post")
    Call<CsccPostProtocol.CsccPostEntity> postDomain3(@QueryMap Map<String, Object> options, @Body RequestBody body);
}
