package com.jalratia.wsing.json;

import org.json.JSONObject;

/**
 * Receives the cached copy of a reply, delivered before the fresh reply arrives.
 */
public interface CacheResponseListener {

    void onCacheResponseJson(JSONObject json, int reqCode);
}
