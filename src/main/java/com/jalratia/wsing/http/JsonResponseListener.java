package com.jalratia.wsing.http;

import com.jalratia.wsing.json.JsonResponseListener2;

/**
 * The listener of the http package's requests: the same callbacks as {@link JsonResponseListener2},
 * so either kind of listener can be handed where the other is asked for.
 */
public interface JsonResponseListener extends JsonResponseListener2 {
}
