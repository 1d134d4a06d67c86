/*
 * Checks an indexed string value or a pair of integers, returning booleans.
 */
package pelmelix.common.core.callback;

import sdk.SdkMark;

@SdkMark(code = 58)
public interface ValueChecker {
    boolean isValidName(int index, String value);

    boolean isValidPair(int left, int right);
}
