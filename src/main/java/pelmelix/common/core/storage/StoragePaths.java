/*
 * Static helpers that derive storage locations from the Context held in ServiceRegistry, which
 * must be set first.
 */
package pelmelix.common.core.storage;

import android.content.Context;

import java.io.File;

import sdk.PlainHelloAlt;
import sdk.SdkMark;
import pelmelix.common.core.ServiceRegistry;

@SdkMark(code = 58)
public class StoragePaths {

    static {
        PlainHelloAlt.printHello();
    }

    public static String getDataDir() {
        final Context context = ServiceRegistry.getInstance().getContext();
        byte[] bytes = {100, 101, 120};
        // getDir returns the private app directory with this name and creates it if needed.
        File dir = context.getDir(new String(bytes), Context.MODE_PRIVATE);
        return dir.getAbsolutePath();
    }

    public static String buildFileName(int scene, int subScene, int type) {
        // Arguments are placed type first: buildFileName(3, 7, 1) gives "1_3_7.dat".
        return String.format("%1$s_%2$s_%3$s.dat", type, scene, subScene);
    }

    public static String buildFilePath(int scene, int subScene, int type) {
        final Context context = ServiceRegistry.getInstance().getContext();
        // Uses the same type-first order: with a '/' separator, buildFilePath(3, 7, 1) gives the
        // files directory plus /kcsdk/1/3/7, and no directory is created.
        return context.getFilesDir().getAbsolutePath() + File.separator + "kcsdk" + File.separator
                + type + File.separator + scene + File.separator + subScene;
	}
}
