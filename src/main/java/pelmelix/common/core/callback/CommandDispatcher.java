/*
 * Runs commands by integer code with varargs; accepts another dispatcher as callback.
 */
package pelmelix.common.core.callback;

import sdk.SdkMark;

@SdkMark(code = 58)
public interface CommandDispatcher {
    Object invoke(int code, Object... param);
    void setCallback(CommandDispatcher handler);
}
