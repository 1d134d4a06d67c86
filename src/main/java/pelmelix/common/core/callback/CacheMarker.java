/*
 * Empty marker interface with no methods; implementers only take on its type.
 */
package pelmelix.common.core.callback;

import sdk.SdkMark;

@SdkMark(code = 58)
public interface CacheMarker {
}
