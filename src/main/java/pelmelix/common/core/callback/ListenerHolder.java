/*
 * Holder interface whose only member is a nested, empty listener marker interface.
 */
package pelmelix.common.core.callback;

import sdk.SdkMark;

@SdkMark(code = 58)
public interface ListenerHolder {
    @SdkMark(code = 58)
    interface EmptyListener {
    }
}
