/*
 * Sends a flower from a lazily made single instance as one blocking request to the live server's
 * api.php, carrying action, fun, room id, user id and the login sign. It returns the raw response
 * text. Both request failures become a ServerException: an IOException with the fixed text
 * "IOException", and a TaggedException with its own message.
 */
package com.dalvotix.client.live.active;

import com.dalvotix.client.ApiUrls;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.exception.ServerException;
import com.dalvotix.client.exception.TaggedException;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.util.HttpUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Sends a star (flower) to a live room's host through the live server, blocking. The answer is
 * returned as the server wrote it ({"ifSuc":..., "msg":...}); a failed request becomes a
 * ServerException.
 */
public class FlowerApi {
    private static final String apiUrl = ApiUrls.liveTestUrl + "api.php";
    private static FlowerApi instance;

    public static FlowerApi getInstance() {
        // The instance is made on the first call, and later calls return that same object.
        if (instance == null) {
            instance = new FlowerApi();
        }
        return instance;
    }

    private FlowerApi() {
    }

    public String sendFlower(int roomId, int userId) throws ServerException {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("action", "Flower"));
        params.add(new BasicNameValuePair("fun", "send"));
        params.add(new BasicNameValuePair("roomId", String.valueOf(roomId)));
        params.add(new BasicNameValuePair("userId", String.valueOf(userId)));
        // The sign is read from the stored login on each call rather than kept.
        params.add(new BasicNameValuePair("sign", UserApi.getLoginSign(MyApplication.getContext())));
        try {
            return HttpUtil.getHttpResponse(apiUrl, params, 0);
        } catch (IOException e) {
            throw new ServerException("IOException");
        } catch (TaggedException e) {
            throw new ServerException(e.getMessage());
        }
    }
}
