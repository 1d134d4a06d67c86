package com.jalratia.wsing.template.list;

import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.dalvotix.client.R;
import com.google.gson.Gson;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.http.JsonResponseListener;
import com.jalratia.wsing.json.ResponseParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A logic that loads one page of a list. The answer's envelope is read by
 * {@link #parseLogicResult(JSONObject)}, the list text by {@link #getListString(JSONObject)} and
 * the items by {@link #parseList(String, LogicResult)}; subclasses override whichever of these
 * steps differs. The outcome reaches the callback as:
 * <ul>
 * <li>{@link #LOAD_SUCCESS} with the page (an ArrayList) as return object and the total in count;</li>
 * <li>{@link #LOAD_NO_DATA} when the page is empty;</li>
 * <li>{@link #LOAD_FAIL} with the server's message when the server says the request failed;</li>
 * <li>{@link #SERVER_ERROR} when the answer cannot be read or the server errs;</li>
 * <li>{@link #NETWORK_ERROR} when the request did not get through.</li>
 * </ul>
 */
public class ListLogic<T> extends BaseLogic implements JsonResponseListener {

  public static final int LOAD_SUCCESS = 32500;
  public static final int SERVER_ERROR = 32501;
  public static final int NETWORK_ERROR = 32502;
  public static final int LOAD_NO_DATA = 32503;
  public static final int LOAD_FAIL = 32504;
  public static final int LOAD_APPEND = 32505;

  public ListLogic() {
  }

  public ListLogic(String tag, LogicCallback callback) {
    super(tag, callback);
  }

  /** Starts loading; subclasses that load with arguments override it. */
  public void load(Object... params) {
  }

  /** Same as {@link #load(Object...)} for the subclasses that name it so. */
  public void requestList(Object... params) {
    load(params);
  }

  @Override
  public void onResponseJson(JSONObject json, int reqCode) {
    if (reqCode != 325100) {
      return;   // only the page request (code 325100) answers a list page; subclasses read their other requests
    }
    if (json == null) {
      logicCallback(getContextString(R.string.server_err), SERVER_ERROR);
      return;
    }
    LogicResult result = parseLogicResult(json);
    if (!result.isSuccess()) {
      logicCallback(result, LOAD_FAIL);
      return;
    }
    try {
      ArrayList<T> list = parseList(getListString(json), result);
      if (list == null) {
        list = new ArrayList<T>();
      }
      onListParsed(list, json);
      result.setCount(getCount(json));
      onPostsLoaded(result, list);
    } catch (JSONException e) {
      result.setSuccess(false);
      result.setMessage(getContextString(R.string.server_err));
      logicCallback(result, SERVER_ERROR);
    }
  }

  @Override
  public void onErrorResponse(VolleyError error, int reqCode) {
    handleError(error);
  }

  /**
   * A server error goes out as {@link #SERVER_ERROR}, every other one as {@link #NETWORK_ERROR}.
   * Typed wider than VolleyError so that subclasses keep their own private handleError(VolleyError).
   */
  protected void handleError(Exception error) {
    LogicResult result = new LogicResult();
    result.setMessage(getCommonErrString((VolleyError) error));
    result.setArg1(getCommonErrorType((VolleyError) error));
    logicCallback(result, error instanceof ServerError ? SERVER_ERROR : NETWORK_ERROR);
  }

  /** The total the server reports ("count" or "total", at the top or inside "data"), else 0. */
  protected int getCount(JSONObject json) {
    JSONObject data = json.optJSONObject("data");
    if (json.has("count")) {
      return json.optInt("count");
    }
    if (json.has("total")) {
      return json.optInt("total");
    }
    if (data != null) {
      return data.has("count") ? data.optInt("count") : data.optInt("total");
    }
    return 0;
  }

  // ---- the envelope: the first of these that a subclass overrides decides ----

  public LogicResult parseLogicResult(JSONObject json) {
    return toResult(json);
  }

  public LogicResult toResult(JSONObject json) {
    return getLogicResult(json);
  }

  public LogicResult getLogicResult(JSONObject json) {
    return buildResult(json);
  }

  public LogicResult buildResult(JSONObject json) {
    return parseResult(json);
  }

  public LogicResult parseResult(JSONObject json) {
    return parseResponse(json);
  }

  public LogicResult parseResponse(JSONObject json) {
    return ResponseParser.getInstance().parseStandard(json);
  }

  // ---- the text of the list ----

  public String getListString(JSONObject json) {
    return getListJson(json);
  }

  public String getListJson(JSONObject json) {
    return getDataString(json);
  }

  public String getDataString(JSONObject json) {
    return parseDataString(json);
  }

  public String parseDataString(JSONObject json) {
    return json.optString(getListKey(json));
  }

  public String getListKey(JSONObject json) {
    return "data";
  }

  // ---- the items ----

  /**
   * Hook run after a successful page is parsed and before it is handed on, with the whole
   * response, for subclasses that take more than the list from it. Does nothing by default.
   */
  protected void onListParsed(ArrayList<T> list, JSONObject json) {
  }

  /**
   * Hands a parsed page on to the callback; a subclass may hold a page back and hand it on later
   * through this method.
   */
  protected void onPostsLoaded(LogicResult result, ArrayList<T> list) {
    result.setReturnObject(list);
    logicCallback(result, list.isEmpty() ? LOAD_NO_DATA : LOAD_SUCCESS);
  }

  protected ArrayList<T> parseList(String json, LogicResult result) throws JSONException {
    return parseResponse(json, result);
  }

  protected ArrayList<T> parseResponse(String json, LogicResult result) throws JSONException {
    return parseData(json, result);
  }

  protected ArrayList<T> parseData(String json, LogicResult result) throws JSONException {
    return parse(json, result);
  }

  protected ArrayList<T> parse(String json, LogicResult result) throws JSONException {
    return parseListData(json, result);
  }

  protected ArrayList<T> parseListData(String json, LogicResult result) throws JSONException {
    return parseSongs(json, result);
  }

  protected ArrayList<T> parseSongs(String json, LogicResult result) throws JSONException {
    return parseDatas(json, result);
  }

  protected ArrayList<T> parseDatas(String json, LogicResult result) throws JSONException {
    return parseDataList(json, result);
  }

  protected ArrayList<T> parseDataList(String json, LogicResult result) throws JSONException {
    return new ArrayList<T>();
  }

  // ---- helpers that turn JSON arrays into beans ----

  /** Each element of the array becomes a {@code clazz} through Gson. */
  public static <E> ArrayList<E> parseArray(JSONArray array, Class<E> clazz) {
    ArrayList<E> list = new ArrayList<E>();
    if (array == null) {
      return list;
    }
    Gson gson = new Gson();
    for (int i = 0; i < array.length(); i++) {
      Object item = array.opt(i);
      if (item != null && item != JSONObject.NULL) {
        list.add(gson.fromJson(item.toString(), clazz));
      }
    }
    return list;
  }

  /** The "data" array of the answer, each element a {@code clazz}. */
  public static <E> ArrayList<E> parseList(JSONObject json, Class<E> clazz) {
    return parseArray(json == null ? null : json.optJSONArray("data"), clazz);
  }

  /** The array in the text, each element a {@code clazz}. */
  public static <E> ArrayList<E> parseList(String json, Class<E> clazz) throws JSONException {
    return parseArray(new JSONArray(json), clazz);
  }
}
