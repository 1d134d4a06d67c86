/*
 * Singleton writer for three preference entries kept in one named store. It gets the PrefsStore
 * from ServiceRegistry once, in its constructor, and each setter writes one fixed key and ignores
 * the boolean that the put returns.
 */
package pelmelix.common.core.prefs;

import sdk.PlainHelloAlt;
import sdk.SdkMark;
import pelmelix.common.core.ServiceRegistry;
import pelmelix.common.core.callback.PrefsStore;

@SdkMark(code = 58)
public class SharedPrefsConfig {

	static {
		PlainHelloAlt.printHello();
	}

	private static volatile SharedPrefsConfig instance = null;

	public static SharedPrefsConfig getInstance() {
		if (instance == null) {
			synchronized (SharedPrefsConfig.class) {
				if (instance == null) {
					instance = new SharedPrefsConfig();
				}
			}
		}
		return instance;
	}

	private final String prefsName = "shared_sp_config";
	private PrefsStore prefs = null;

	private SharedPrefsConfig() {
        // Needs a PrefsStore registered beforehand; otherwise get returns null, and the first
        // getInstance throws NullPointerException and leaves instance null.
        prefs = ServiceRegistry.getInstance().get(PrefsStore.class).edit(prefsName);
	}

    public void putFirstString(String str) {
        prefs.putString("f_s_i", str);
	}

    public void putSecondString(String str) {
        prefs.putString("s_s_i", str);
	}

    public void putFlag(boolean flag) {
        prefs.putBoolean("i_d_s", flag);
	}
}
