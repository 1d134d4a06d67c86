/*
 * Sends the requests behind dynamic feeds: listing, liking, marking as essence, commenting,
 * deleting, loading detail and checking for new messages. Each method appends a path to
 * ApiUrls.apiBaseUrl, fills an ordered map of form fields and passes it to
 * HttpRequestHelper.request with the caller's listener. Methods that take a Dynamic check its type
 * number first. Type 20 goes to the matching VlogApi call. Other types pick the dynamicId or
 * belongId, and sometimes a rootKind. The square methods run their fields through
 * UrlSigner.passThroughParams first. setDynamicEssence wraps the listener so that on success it
 * updates the Dynamic and posts an EventBus event.
 */
package com.dalvotix.client.interaction.api;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalratia.wsing.json.HttpRequestHelper;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.jalratia.wsing.json.UrlSigner;
import com.dalvotix.client.ApiUrls;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.interaction.entity.Dynamic;
import com.dalvotix.client.interaction.event.DynamicEssenceEvent;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.vlog.VlogApi;
import com.ypy.eventbus.EventBus;

import java.net.URLDecoder;
import java.util.LinkedHashMap;

import org.json.JSONObject;

public class DynamicApi {

    private DynamicApi() {
    }

    /**
     * synchronized so that two threads making the first call together still build only one
     * instance.
     */
    public synchronized static DynamicApi getInstance() {
        if (instance == null) {
            instance = new DynamicApi();
        }
        return instance;
    }

    private static DynamicApi instance;

    public void getDynamicMessages(int page, int filter, int requestId, String url, JsonResponseListener2 listener) {
        String url1 = ApiUrls.apiBaseUrl + "message/dynamic";
        LinkedHashMap<String, String> postData = new LinkedHashMap<>();
        postData.put("pageindex", String.valueOf(page));
        // -1 means no filter: the flowId key is left out; e.g. filter 3 sends flowId=3, filter -1
        // sends only pageindex.
        if (filter != -1) {
            postData.put("flowId", String.valueOf(filter));
        }
        HttpRequestHelper.request(listener, url1, postData, requestId, url);
    }


    public void getSquareHotMessages(int page, int row, int method, String tag, JsonResponseListener2 listener) {
        String url = ApiUrls.apiBaseUrl + "api/business?action=message/get_square_hot";
        LinkedHashMap<String, String> postData = new LinkedHashMap<>();
        postData.put("pi", String.valueOf(page));
        postData.put("ps", String.valueOf(row));
        // The fields go through UrlSigner.passThroughParams with the same url before sending.
        // method and tag take the places that other methods fill with requestId and url.
        HttpRequestHelper.request(listener, url, UrlSigner.passThroughParams(postData, url), method, tag);
    }

    public void getSquareNewMessages(int page, int row, int method, String tag, JsonResponseListener2 listener) {
        String url = ApiUrls.apiBaseUrl + "api/business?action=message/get_square_new";
        LinkedHashMap<String, String> postData = new LinkedHashMap<>();
        postData.put("pi", String.valueOf(page));
        postData.put("ps", String.valueOf(row));
        HttpRequestHelper.request(listener, url, UrlSigner.passThroughParams(postData, url), method, tag);
    }

    public void listSquareMessages(String ids, int method, String tag, JsonResponseListener2 listener) {
        String url = ApiUrls.apiBaseUrl + "api/business?action=message/list_square_messages";
        LinkedHashMap<String, String> postData = new LinkedHashMap<>();
        // ids is sent as one string under msg_ids, without splitting or checking.
        postData.put("msg_ids", ids);
        HttpRequestHelper.request(listener, url, UrlSigner.passThroughParams(postData, url), method, tag);
    }

    /***
     * 获取该用户所有的动态
     */
    public void getSelfDynamics(int page, int maxid, String sign, String userid, String filter, int requestId, String url, JsonResponseListener2 listener) {
        // A null sign is left out. Otherwise it is URL-decoded before sending. The filter string
        // is what goes out under maxid, next to a fixed version value.
        String url1 = ApiUrls.apiBaseUrl + "message/selfdynamic";
        LinkedHashMap<String, String> postData = new LinkedHashMap<>();
        if (sign != null) {
            postData.put("sign", URLDecoder.decode(sign));
        }
        postData.put("userid", userid);
        postData.put("maxid", filter);
        postData.put("version", "6.10.96");
        HttpRequestHelper.request(listener, url1, postData, requestId, url);
    }

    /**
     * The dynamics of a user's supporters' club, a page at a time: the next page after the dynamic
     * with id maxid ("0" for the first page).
     */
    public void getSupportDynamicList(int page, int pageSize, String sign, String userid, String maxid, int requestId, String tag, JsonResponseListener2 listener) {
        String url1 = ApiUrls.apiBaseUrl + "message/supportdynamic";
        LinkedHashMap<String, String> postData = new LinkedHashMap<>();
        if (sign != null) {
            postData.put("sign", URLDecoder.decode(sign));
        }
        postData.put("userid", userid);
        postData.put("maxid", maxid);
        // page and pagesize are sent beside maxid, so the server receives both the cursor and the
        // page number.
        postData.put("page", String.valueOf(page));
        postData.put("pagesize", String.valueOf(pageSize));
        HttpRequestHelper.request(listener, url1, postData, requestId, tag);
    }

    public void likeDynamic(Dynamic dynamic, int liked, int requestId, String url
            , JsonResponseListener2 listener) {
        // Type 20 goes to VlogApi.likeVlog with the flag flipped: liked 0 becomes 1, and any other
        // value becomes 0. Other types send clientliked unchanged, e.g. liked 1 goes out as
        // clientliked=1.
        if (dynamic.getDynamicType() == 20) {
            VlogApi.getInstance().likeVlog(dynamic.getBelongId(), liked == 0 ? 1 : 0
                    , requestId, url, listener);
        } else {
            String url1 = ApiUrls.apiBaseUrl + "message/operateLike";
            LinkedHashMap<String, String> postData = new LinkedHashMap<>();
            // The sign comes from the logged-in user via UserApi.getLoginSign and is URL-decoded
            // before being put.
            postData.put("sign", URLDecoder.decode(UserApi.getLoginSign(MyApplication.getContext())));
            postData.put("clientliked", String.valueOf(liked));
            // Types 4, 16, 17 and 18 are addressed by their own dynamicId; all other types use
            // belongId. getDynamicComments picks rootId the same way.
            if (dynamic.getDynamicType() == 4 || dynamic.getDynamicType() == 16
                    || dynamic.getDynamicType() == 17 || dynamic.getDynamicType() == 18) {
                postData.put("id", dynamic.getDynamicId());
            } else {
                postData.put("id", dynamic.getBelongId());
            }
            // Only types 1 to 3 add rootKind, taken from the dynamic's type string.
            if (dynamic.getDynamicType() == 1 ||
                    dynamic.getDynamicType() == 2 ||
                    dynamic.getDynamicType() == 3) {
                postData.put("rootKind", dynamic.getType());
            }

            HttpRequestHelper.request(listener, url1, postData, requestId, url);
        }
    }

    /**
     * liked, dynamic and listener are final because the anonymous listener below reads them when
     * the reply arrives.
     */
    public void setDynamicEssence(final Dynamic dynamic, final int liked, int requestId, String url
            , final JsonResponseListener2 listener) {
        String url1 = ApiUrls.apiBaseUrl + "message/SupportOperate";
        LinkedHashMap<String, String> postData = new LinkedHashMap<>();
        postData.put("type", String.valueOf(liked));
        postData.put("dynamicId", String.valueOf(dynamic.getDynamicId()));
        // id is only sent when it parses as a positive int; e.g. "07" goes out as 7, while "0" or
        // "-3" is dropped. Text that is not a number prints a stack trace and the request still
        // goes out without id.
        if (!TextUtils.isEmpty(dynamic.getId())) {
            try {
                int lid = Integer.parseInt(dynamic.getId());
                if (lid > 0) {
                    postData.put("id", String.valueOf(lid));
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        HttpRequestHelper.request(new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject jsonObject, int i) {
                // On a standard success the essence flag becomes liked == 1 and a
                // DynamicEssenceEvent carrying the same Dynamic is posted. This happens before the
                // caller's listener runs, so the listener sees the updated object.
                if (ResponseParser.getInstance().parseStandard(jsonObject).isSuccess()) {
                    dynamic.setEssenceEd(liked == 1);
                    EventBus.getDefault().post(new DynamicEssenceEvent(dynamic));
                }
                // The caller's listener receives every response, successful or not. Errors are
                // forwarded unchanged below.
                listener.onResponseJson(jsonObject, i);
            }

            @Override
            public void onErrorResponse(VolleyError volleyError, int i) {
                listener.onErrorResponse(volleyError, i);
            }
        }, url1, postData, requestId, url);
    }

    public void likeDynamicComment(Dynamic dynamic, String cid, int requestId, String url
            , JsonResponseListener2 listener) {
        // Type 20 goes to VlogApi.likeComment by belongId. Other types send cid, the dynamicId,
        // and the type number as kind.
        if (dynamic.getDynamicType() == 20) {
            VlogApi.getInstance().likeComment(dynamic.getBelongId(), cid, requestId, url, listener);
        } else {
            String url1 = ApiUrls.apiBaseUrl + "comments/DynamicCommentLike";
            LinkedHashMap<String, String> postData = new LinkedHashMap<>();
            postData.put("cid", cid);
            postData.put("id", dynamic.getDynamicId());
            postData.put("kind", String.valueOf(dynamic.getDynamicType()));

            HttpRequestHelper.request(listener, url1, postData, requestId, url);
        }
    }

    public void cancelDynamicCommentLike(Dynamic dynamic, String cid, int requestId, String url
            , JsonResponseListener2 listener) {
        // Mirrors likeDynamicComment: type 20 goes to VlogApi.cancelLikeComment, and other types
        // send the same three fields to the cancel endpoint.
        if (dynamic.getDynamicType() == 20) {
            VlogApi.getInstance().cancelLikeComment(dynamic.getBelongId(), cid, requestId
                    , url, listener);
        } else {
            String url1 = ApiUrls.apiBaseUrl + "comments/DynamicCommentLikeCancel";
            LinkedHashMap<String, String> postData = new LinkedHashMap<>();
            postData.put("cid", cid);
            postData.put("id", dynamic.getDynamicId());
            postData.put("kind", String.valueOf(dynamic.getDynamicType()));
            HttpRequestHelper.request(listener, url1, postData, requestId, url);
        }
    }

    public void deleteDynamic(Dynamic dynamic, int requestId, String url, JsonResponseListener2 listener) {
        // Type 20 goes to VlogApi.deleteVlogDynamic by belongId. Every other type posts to
        // recent/delete with the login sign.
        if (dynamic.getDynamicType() == 20) {
            VlogApi.getInstance().deleteVlogDynamic(dynamic.getBelongId(), requestId, url, listener);
        } else {
            String url1 = ApiUrls.apiBaseUrl + "recent/delete";
            LinkedHashMap<String, String> postData = new LinkedHashMap<>();
            postData.put("sign", URLDecoder.decode(UserApi.getLoginSign(MyApplication.getContext())));
            // For video or videos items, dynamic type 7 sends belongId with dynamicType 7. Any
            // other type sends dynamicId with dynamicType forced to 16; e.g. type 3 becomes 16.
            if ("video".equals(dynamic.getType()) || "videos".equals(dynamic.getType())) {
                if (dynamic.getDynamicType() == 7) {
                    postData.put("id", dynamic.getBelongId());
                    postData.put("dynamicType", String.valueOf(7));
                } else {
                    postData.put("id", dynamic.getDynamicId());
                    postData.put("dynamicType", String.valueOf(16));
                }
            } else {
                // Other items use the first non-empty value of dynamicId, then belongId, then
                // getId. The last is put even if empty. The real type number goes with it.
                if (!TextUtils.isEmpty(dynamic.getDynamicId())) {
                    postData.put("id", dynamic.getDynamicId());
                } else if (!TextUtils.isEmpty(dynamic.getBelongId())) {
                    postData.put("id", dynamic.getBelongId());
                } else {
                    postData.put("id", dynamic.getId());
                }
                postData.put("dynamicType", String.valueOf(dynamic.getDynamicType()));
            }

            HttpRequestHelper.request(listener, url1, postData, requestId, url);
        }
    }

    public void getDynamicComments(String lastId, int page, Dynamic dynamic
            , int requestId, String url, JsonResponseListener2 listener) {
        // Type 20 goes to VlogApi.getComments with lastId. The page argument is not passed on that
        // path.
        if (dynamic.getDynamicType() == 20) {
            VlogApi.getInstance().getComments(dynamic.getBelongId(), lastId, requestId, url, listener);
        } else {
            String url1 = ApiUrls.apiBaseUrl + "comments/list";
            LinkedHashMap<String, String> postData = new LinkedHashMap<>();
            // lastId is sent as the maxId cursor and page as limit.
            postData.put("maxId", lastId);
            postData.put("limit", String.valueOf(page));
            if (dynamic.getDynamicType() == 4 || dynamic.getDynamicType() == 16
                    || dynamic.getDynamicType() == 17
                    || dynamic.getDynamicType() == 18) {
                postData.put("rootId", dynamic.getDynamicId());
            } else {
                postData.put("rootId", dynamic.getBelongId());
            }
            // A dynamic with a user support object always gets rootKind "supportdynamic", whatever
            // its type number.
            if (dynamic.getUserSupport() != null) {
                postData.put("rootKind", "supportdynamic");
            } else {
                // Otherwise rootKind follows the type number. Types 1 to 3 use the type string.
                // Types 4, 16, 17, 18 and 21 use dynamicWord, 5 dynamicAlbum, 15 dynamicSongList
                // and 7 video. Any other number sends no rootKind; e.g. type 17 gives
                // rootId=dynamicId and rootKind=dynamicWord.
                if ((dynamic.getDynamicType() == 1 ||
                        dynamic.getDynamicType() == 2 ||
                        dynamic.getDynamicType() == 3)) {
                    postData.put("rootKind", dynamic.getType());
                } else if (dynamic.getDynamicType() == 4) {
                    postData.put("rootKind", "dynamicWord");
                } else if (dynamic.getDynamicType() == 21) {
                    postData.put("rootKind", "dynamicWord");
                } else if (dynamic.getDynamicType() == 5) {
                    postData.put("rootKind", "dynamicAlbum");
                } else if (dynamic.getDynamicType() == 15) {
                    postData.put("rootKind", "dynamicSongList");
                } else if (dynamic.getDynamicType() == 17
                        || dynamic.getDynamicType() == 18) {
                    postData.put("rootKind", "dynamicWord");
                } else if (dynamic.getDynamicType() == 16) {
                    postData.put("rootKind", "dynamicWord");
                } else if (dynamic.getDynamicType() == 7) {
                    postData.put("rootKind", "video");
                }
            }
            // The same fixed fields value is sent with every non-vlog comment list request.
            postData.put("fields", "ID,NN,I");
            HttpRequestHelper.request(listener, url1, postData, requestId, url);
        }
    }

    public void getDynamicDetail(String id, String dynamictype, int requestId
            , String url, JsonResponseListener2 listener) {
        String url1 = ApiUrls.apiBaseUrl + "message/dynamicdetail";
        LinkedHashMap<String, String> postData = new LinkedHashMap<>();
        postData.put("id", id);
        // dynamictype is passed through as a string, and apiVersion is fixed at "1".
        postData.put("dynamicType", dynamictype);
        postData.put("apiVersion", "1");
        HttpRequestHelper.request(listener, url1, postData, requestId, url);
    }

    public void checkNewMessage(String time, int requestId, String sign
            , String url, JsonResponseListener2 listener) {
        String url1 = ApiUrls.apiBaseUrl + "message/CheckNewMessage";
        LinkedHashMap<String, String> postData = new LinkedHashMap<>();
        // Unlike the other sign fields in this class, sign here is sent as passed, without
        // URL-decoding.
        postData.put("sign", sign);
        postData.put("time", time);
        HttpRequestHelper.request(listener, url1, postData, requestId, url);
    }

}
