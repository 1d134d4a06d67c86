/*
 * Sits between callers and MessageApi, attaching the logged-in user's sign, or their id for song
 * lists, to each request and converting JSON array replies into model lists. The sign is looked up
 * again through a new UserApi on every request, so a change of login takes effect on the next
 * call. Fetch methods append parsed items to a caller-supplied list and still return the raw
 * response. The two letter-delete methods reduce the reply to its success flag.
 */
package com.dalvotix.client.message;

import android.content.Context;

import com.zaltatro.framework.component.base.AppException;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.dj.DJSongListParser;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.exception.TaggedException;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.net.JsonResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class MessageService {
    private MessageApi api;
    private Context context;
    private UserApi homeHelper;

    public MessageService(Context context) {
        this.context = context;
        this.api = new MessageApi();
        this.homeHelper = new UserApi();
    }

    public boolean deleteLetter(String userId) throws AppException, JSONException, TaggedException {
        // Only isSuccess is returned, so the server's message is not available to the caller.
        return api.deleteLetter(getSign(context), userId).isSuccess();
    }

    public boolean deleteLetterById(String userId, int id) throws AppException, JSONException, TaggedException {
        return api.deleteLetterById(getSign(context), userId, id).isSuccess();
    }

    /**
     * Parsed letters are appended to listData without clearing it, so reusing one list across
     * pages accumulates them. A parse error throws even though the request itself succeeded.
     */
    public JsonResponse fetchLetters(int pageSize, long maxid, ArrayList<MessageInfo> listData) throws AppException, JSONException, TaggedException {
        JsonResponse resp = api.listLetters(pageSize, maxid, getSign(context));
        listData.addAll(parseMessageList(resp.getData()));
        return resp;
    }
    /**
     * A fresh UserApi is built on each call; the context argument is handed to getLoginSign.
     */
    public String getSign(Context context) {
        return new UserApi().getLoginSign(context);
    }
    /**
     * The context parameter is not used; the id comes from a new UserApi.
     */
    public int getUserId(Context context) {
        return new UserApi().getUserId();
    }
    public JsonResponse sendLetter(String userId, String content) throws AppException, JSONException, TaggedException {
        String sign = getSign(context);
        // The log shows only whether the sign is null, never its value.
        KGLog.d("msg", "sign:" + (sign == null ? "null" : "***"));
        KGLog.d("msg", "userId" + getUserId(context));
        String data = null;
        JsonResponse resp = null;
        // AppException, JSONException and TaggedException are caught and printed here rather than
        // propagated. If api.sendLetter throws, resp stays null and this method returns null, so
        // callers must check for it.
        try {
             resp = api.sendLetter(sign, userId, content);
            data = resp.getData();
        } catch (AppException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (TaggedException e) {
            e.printStackTrace();
        }

        KGLog.d("hzd", "data;"+ data);
        return resp;
    }

    public JsonResponse fetchLetterPage(String userId, int pageSize, int page, ArrayList<MessageRecord> listData) throws AppException, JSONException, TaggedException {
        // Records are appended after any already in listData, in the reversed order produced by
        // parseMessageRecordList.
        JsonResponse resp = api.listLetterPage(String.valueOf(userId), getSign(context), pageSize, page);
        listData.addAll(parseMessageRecordList(resp.getData()));
        return resp;
    }

    public JsonResponse deleteSongList(String listId) throws AppException, JSONException, TaggedException {
        return api.deleteSongList(listId, getSign(context));
    }
    public JsonResponse fetchSongLists(int pageIndex, int pageSize, ArrayList<DJSongList> listData) throws AppException, JSONException, TaggedException {
        // Identifies the user by numeric id rather than by sign, matching
        // MessageApi.listSongLists.
        JsonResponse response = api.listSongLists(getUserId(context),pageIndex, pageSize);
        String data = response.getData();
        KGLog.d("msg", "data:" + data);
        listData.addAll(parseSongLists(data));
        return response;
    }

    public JsonResponse createSongList(String title) throws AppException, JSONException, TaggedException {
        JsonResponse resp =api.createSongList(getSign(context), title);
        String data = resp.getData();
        return resp;

    }

    private ArrayList<MessageInfo> parseMessageList(String data) throws JSONException {
        ArrayList<MessageInfo> messages = new ArrayList<>();
        // The length check skips null, empty and "[]" replies. For example, "[]" has length 2 and
        // gives an empty list, while non-array text longer than 2 makes the JSONArray constructor
        // throw.
        if (data != null && data.length() > 2) {
            JSONArray messageArryys = new JSONArray(data);
            for (int i = 0; i < messageArryys.length(); i++) {
                messages.add(MessageInfoParser.parse(messageArryys.getJSONObject(i)));
            }
        }
        return messages;
    }

    // Records are returned newest first; add them in reverse order
    private ArrayList<MessageRecord> parseMessageRecordList(String data) throws JSONException {
        ArrayList<MessageRecord> records = new ArrayList<>();
        if (data != null && data.length() > 2) {
            JSONArray messageArryys = new JSONArray(data);
            // Walking from the last index down means a reply [a, b, c] yields records c, b, a.
            for (int i = messageArryys.length() - 1; i >= 0; i--) {
                records.add(MessageRecordParser.parse(messageArryys.getJSONObject(i)));
            }
        }
        return records;
    }
    /**
     * Static and public, so it needs no service state. Entries the parser returns as null are
     * dropped, so the result can be shorter than the array.
     */
    public static ArrayList<DJSongList> parseSongLists(String data) throws JSONException {
        ArrayList<DJSongList> songlists = new ArrayList<>();
        if (data != null && data.length()> 2) {
            JSONArray songArrays = new JSONArray(data);
            int arraySize = songArrays.length();
            for (int i = 0; i< arraySize; i++) {
                DJSongList djSongList = DJSongListParser.parse(songArrays.getJSONObject(i));
                if (djSongList != null) {
                    songlists.add(djSongList);
                }
            }
            return songlists;
        }
        return songlists;
    }



}
