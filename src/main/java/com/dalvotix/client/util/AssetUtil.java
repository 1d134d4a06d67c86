/*
 * Copies assets recursively. A path whose listing has entries is made as a folder and each child
 * is copied through the same method. A path with no entries is copied as a single file by
 * copyFile. Each call catches its own IOException.
 */
package com.dalvotix.client.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies files out of the app's assets.
 */
public class AssetUtil {

    /**
     * Copies the asset folder (or file) assetPath, with everything under it, to destDir/assetPath.
     * Files already there are overwritten. Failures are printed and the copy goes on.
     */
    public static void copyFilesFassets(Context context, String assetPath, String destDir) {
        AssetManager assets = context.getAssets();
        File target = new File(destDir, assetPath);
        try {
            // An empty listing is taken as a file, so an empty asset folder goes to copyFile,
            // whose open fails and is printed.
            String[] children = assets.list(assetPath);
            if (children != null && children.length > 0) {
                target.mkdirs();
                for (String child : children) {
                    // Children keep the full asset path, so "a/b.txt" lands at destDir/a/b.txt.
                    copyFilesFassets(context, assetPath + "/" + child, destDir);
                }
            } else {
                copyFile(assets, assetPath, target);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void copyFile(AssetManager assets, String assetPath, File target) throws IOException {
        // The parent is made here too, for a file copied directly without a folder call above it.
        File parent = target.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = assets.open(assetPath);
            out = new FileOutputStream(target);
            // The file is copied in 8 KB chunks until read returns -1 at the end of the asset.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        }
    }
}
