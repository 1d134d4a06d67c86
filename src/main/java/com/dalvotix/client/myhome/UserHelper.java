package com.dalvotix.client.myhome;

import android.os.Build;

import com.dalvotix.client.ApiUrls;
import com.dalvotix.client.exception.TaggedException;
import com.dalvotix.client.util.HttpUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The signed-in user's live-room side: the stars (flowers) they hold to give, whether this device
 * can play live video, and their bound mobile number.
 */
public class UserHelper {
    private static int starCount;

    public static int getStarCount() {
        return starCount;
    }

    public static void setStarCount(int count) {
        starCount = count;
    }

    /** Live video needs Android 4.1 or later (the hardware decoder the live player uses). */
    public static boolean isVideoSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /**
     * Asks the server for the user's bound mobile number, blocking: the answer's text, or null
     * when the request failed.
     */
    public String requestMobileInfo(String sign) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("sign", sign));
        try {
            return HttpUtil.getHttpResponse(ApiUrls.apiBaseUrl + "user/mobile", params, 0);
        } catch (IOException e) {
            return null;
        } catch (TaggedException e) {
            return null;
        }
    }
}
