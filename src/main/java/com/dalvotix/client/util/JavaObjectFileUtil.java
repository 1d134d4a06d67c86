/*
 * Persists one object of type T in the app's private file storage under the file name fixed at
 * construction, using Java object serialization. saveObject replaces the file's contents with the
 * serialized object, and getObject reads it back. Neither method throws: every failure is logged
 * through KGLog, and a failed read returns null. Both methods close the object stream before the
 * file stream, and each close has its own try so that one failing does not skip the other.
 */
package com.dalvotix.client.util;

import android.content.Context;

import com.zaltatro.framework.component.debug.KGLog;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class JavaObjectFileUtil<T> {
    private final Context mContext;
    private final String mFileName;

    public JavaObjectFileUtil(Context context, String filename) {
        mContext = context;
        mFileName = filename;
    }

    /**
     * The cast is unchecked because of erasure, so a stored object of another type is not caught
     * here; it fails later, where the caller uses it as T.
     */
    @SuppressWarnings({"unchecked"})
    public T getObject() {
        //在应用程序私有目录下读取文件
        FileInputStream in = null;
        ObjectInputStream ois = null;
        Object obj = null;
        try {
            in = mContext.openFileInput(mFileName);
            ois = new ObjectInputStream(in);
            obj = ois.readObject();
        } catch (Exception ex) {
            KGLog.d(ex.getMessage());

        } finally {
            try {
                if (ois != null) ois.close();
            } catch (IOException ex) {
                KGLog.d(ex.getMessage());
            }
            try {
                if (in != null) in.close();
            } catch (IOException ex) {
                KGLog.d(ex.getMessage());
            }
        }
        return (T) obj;
    }

    public void saveObject(T data) {
        FileOutputStream out = null;
        ObjectOutputStream oos = null;
        try {
            //在应用程序私有目录下创建文件进行写入操作。
            out = mContext.openFileOutput(mFileName, Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(out);
            oos.writeObject(data);
            // MODE_PRIVATE creates the file or replaces any earlier contents, so only the latest
            // saved object survives.
            oos.flush();
        } catch (IOException ex) {
            KGLog.d(ex.getMessage());
        } finally {
            try {
                if (oos != null) oos.close();
            } catch (IOException ex) {
                KGLog.d(ex.getMessage());
            }
            try {
                if (out != null) out.close();
            } catch (IOException ex) {
                KGLog.d(ex.getMessage());
            }
        }

    }

}
