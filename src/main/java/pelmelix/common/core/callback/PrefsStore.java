/*
 * Key-value preference contract with typed getters that take defaults and puts that return a
 * boolean; edit(name) returns a store for a named set, which is how SharedPrefsConfig uses it.
 */
package pelmelix.common.core.callback;

import sdk.SdkMark;

@SdkMark(code = 58)
public interface PrefsStore {

    long getLong(String key, long defaultValue);
    String getString(String key, String defaultValue);
    PrefsStore edit(String name);
    boolean getBoolean(String key, boolean defaultValue);
    boolean putBoolean(String key, boolean defaultValue);
    boolean putInt(String key, int defaultValue);
    boolean putLong(String key, long defaultValue);
    boolean putString(String key, String defaultValue);
}
