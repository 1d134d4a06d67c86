package com.dalvotix.client.play.widget;

import com.zaltatro.framework.lyric.LyricInfo;
import com.zaltatro.framework.lyric.loader.KrcLoader;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Parses the bytes of a .krc lyric (as downloaded or cached) into a LyricInfo, through the
 * framework's KrcLoader, which reads them from a temporary file.
 */
public class KrcParser {

    public LyricInfo parse(byte[] data) {
        File tmp = null;
        try {
            tmp = File.createTempFile("lyric", ".krc");
            FileOutputStream out = new FileOutputStream(tmp);
            try {
                out.write(data == null ? new byte[0] : data);
            } finally {
                out.close();
            }
            return new KrcLoader().load(tmp.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
            LyricInfo info = new LyricInfo();
            info.hasError = true;
            info.errorInfo = e.toString();
            return info;
        } finally {
            if (tmp != null) {
                tmp.delete();
            }
        }
    }
}
