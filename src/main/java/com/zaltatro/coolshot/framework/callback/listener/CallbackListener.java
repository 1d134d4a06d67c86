/*
 * An empty interface with no methods, so implementing it adds only the type.
 */
package com.zaltatro.coolshot.framework.callback.listener;

public interface CallbackListener {
}
