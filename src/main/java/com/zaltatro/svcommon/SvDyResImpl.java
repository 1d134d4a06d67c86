/*
 * A lazily created singleton that turns dynamic-resource kinds into paths. Most getters append an
 * ISvDyRes name to SvEditPaths.dyResDir, which already ends with a separator. The three deprecated
 * getters instead search that subdirectory for a file with a given suffix.
 */
package com.zaltatro.svcommon;

import com.zaltatro.shortvideo.media.effect.dyres.IDyRes;
import com.zaltatro.svcommon.svedit.dynamicres.ISvDyRes;
import com.zaltatro.svcommon.svedit.paths.SvEditPaths;
import com.zaltatro.svcommon.utils.KGSvLog;

import java.io.File;

public class SvDyResImpl implements IDyRes {

    /**
     * Read from the interface constant when the singleton is built, and fixed after that.
     */
    private String dyResDir = SvEditPaths.dyResDir;
    private static volatile SvDyResImpl instance;

    /**
     * Double-checked locking; the volatile field means other threads only see a fully constructed
     * instance.
     */
    public static SvDyResImpl getInstance() {
        if(null == instance) {
            synchronized (SvDyResImpl.class) {
                if(null == instance) {
                    instance = new SvDyResImpl();
                }
            }
        }

        return instance;
    }

    private SvDyResImpl() {
        KGSvLog.d("SvDyResImpl" + " mDyResDir = " + dyResDir);
    }

    @Override
    public String getWatermarkDir() {
        // For example this gives "<root>.svdyres/andWatermark", with no trailing separator.
        return dyResDir + ISvDyRes.WATERMARK;
    }

    @Override
    public String getLookupDir() {
        return dyResDir + ISvDyRes.LOOKUP;
    }

    @Override
    public String getCostarDir() {
        return dyResDir + ISvDyRes.COSTAR;
    }

    @Override
    @Deprecated
    public String getStLicencePath() {
        return findFileWithSuffix(dyResDir + ISvDyRes.STLIC, ".lic");
    }

    @Override
    @Deprecated
    public String getStArModelPath() {
        return findFileWithSuffix(dyResDir + ISvDyRes.MODEL, ".model");
    }

    @Override
    @Deprecated
    public String getStBodyModelPath() {
        return findFileWithSuffix(dyResDir + ISvDyRes.STBODYMODEL, ".model");
    }

    @Override
    public String getDjAudioDir() {
        return dyResDir + ISvDyRes.DJ;
    }

    @Override
    public String getSvEffectDir() {
        return dyResDir + ISvDyRes.SVEFFECT;
    }

    @Override
    public String getTempRootPath() {
        // This lies under rootPath next to .svdyres, not inside it.
        return SvEditPaths.rootPath + "media_record/";
    }

    /**
     * Not part of IDyRes, so it can only be reached through this class.
     */
    public String getVeiconDir() {
        return dyResDir + ISvDyRes.VEICON;
    }

    // returns the first file in dir ending with suffix, or dir itself if none is found
    private static String findFileWithSuffix(String dir, String suffix) {
        File file = new File(dir);
        if(file.exists()) {
            // File.list returns null when the path is not a directory or cannot be read, and its
            // name order is not specified, so "first match" depends on that order.
            String[] names = file.list();
            if(names != null) {
                for(String name : names) {
                    if(name.endsWith(suffix)) {
                        return dir + "/" + name;
                    }
                }
            }
        }
        // The directory path comes back unchanged when it is missing, unreadable or has no
        // matching file.
        return dir;
    }
}
