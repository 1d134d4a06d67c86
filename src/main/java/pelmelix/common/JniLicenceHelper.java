/*
 * Loads the SDK native library, caching a successful load, and asks native code to register the
 * native methods of a given class, tracking the outcome in static flags. initWithContext keeps the
 * context and writes the SdkEnv class name into a named shared-memory region. It then loads the
 * library and registers natives for TccCryptor, reporting failure through loadOk.
 */
package pelmelix.common;

import android.content.Context;
import android.os.MemoryFile;

import java.io.IOException;

import dualsim.internal.LibraryLoader;
import dualsim.internal.Logger;
import dualsim.internal.SdkEnv;

import sdk.PlainHelloAlt;
import sdk.SdkMark;

import pelmelix.common.lib.TccCryptor;

@SdkMark(code = 58)
public class JniLicenceHelper {

    private static Context appContext = null;
    /**
     * Starts true and is cleared by a failed library load, a nonzero registration result or a
     * caught Error; initWithContext reads it to decide its result.
     */
    private static boolean loadOk = true;
    private static MemoryFile contextFile;
    /**
     * Set only after a successful load, so later loadLibrary calls return at once while failed
     * loads are attempted again.
     */
    private static boolean libLoaded = false;

    static {
        PlainHelloAlt.printHello();
    }

    // Writes the length-prefixed environment class name into shared memory for the native side
    public static void initJniContext() throws IOException {
        String typeName = SdkEnv.class.getName();
        byte[] typeNameBuff = typeName.getBytes("utf-8");
        byte[] sizeBuff = new byte[1];
        sizeBuff[0] = (byte) typeNameBuff.length;
        // The layout is one length byte at offset 0 followed by the name;
        // "dualsim.internal.SdkEnv" is 23 UTF-8 bytes, so byte 0 holds 23 and bytes 1 to 23 hold
        // the name.
        contextFile = new MemoryFile("pelmelix2-jni-context", 512);
        contextFile.writeBytes(sizeBuff, 0, 0, 1);
        contextFile.writeBytes(typeNameBuff, 0, 1, typeNameBuff.length);
    }

    public static boolean initWithContext(Context context) {
        try {
            appContext = context;
            // A failure while writing the shared memory is only logged, and library loading below
            // still runs.
            initJniContext();
        } catch (Throwable e) {
            Logger.logThrowable("JniLicenceHelper", "skipping initJniContext", e);
        }
        loadAndRegisterNatives(context, 0, TccCryptor.class, null);
        if (!loadOk) {
            Logger.logError("JniLicenceHelper", "Error: libKcsdk load failed!!");
            return false;
        }
        return true;
    }

    public static boolean loadAndRegisterNatives(Context context,
            int flags, Class<?> clazz, LibraryLoader.LoadCallback onSoLoadCallback) {
        try {
            if(!loadLibrary(context, onSoLoadCallback)) {
                Logger.logWarning("JniLicenceHelper", "so load failed!!");
                return false;
            }
            // Native code signals success with 0, and any other value is treated as a registration
            // failure.
            int result = doRegisterNatives(flags, clazz);
            if(result != 0) {
                loadOk = false;
                Logger.logError("JniLicenceHelper", "Failed to register " + clazz.toString() + "(err=" + result + ")");
                return false;
            }
            return true;
        } catch (Error e) {
            loadOk = false;
            return false;
        }
    }

    public static boolean loadLibrary(Context context, LibraryLoader.LoadCallback onSoLoadCallback) {
        if(libLoaded) {
            return true;
        } else {
            String libName = SdkEnv.getConfig("sdk_libname");
            loadOk = LibraryLoader.load(context.getApplicationContext(), libName, onSoLoadCallback);
            if(!loadOk) {
                Logger.logError("JniLicenceHelper", "lib: " + libName + " load failed");
            }
            libLoaded = loadOk;
            return libLoaded;
        }
    }

    public static native int doRegisterNatives(int flags, Class<?> clazz);
}
