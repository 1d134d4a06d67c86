package com.dalvotix.client;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import java.io.File;

/**
 * The host's part that Robolectric leaves out: Android gives every installed app a native library
 * folder (ApplicationInfo.nativeLibraryDir); Robolectric leaves it null, and SoLoader (Fresco's
 * native loader) needs it. This gives the app an empty one (no engine shipped) and then runs
 * SoLoader's own init unchanged.
 */
@Implements(className = "com.facebook.soloader.SoLoader", isInAndroidSdk = false)
public class HostNativeLibraryDir {
    @Implementation
    protected static void init(Context context, int flags) throws Exception {
        ApplicationInfo info = context.getApplicationInfo();
        if (info.nativeLibraryDir == null) {
            File dir = new File(info.dataDir, "lib");
            dir.mkdirs();
            info.nativeLibraryDir = dir.getPath();
        }
        Shadow.directlyOn(Class.forName("com.facebook.soloader.SoLoader"), "init",
                ClassParameter.from(Context.class, context), ClassParameter.from(int.class, flags));
    }
}
