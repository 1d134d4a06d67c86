package com.zaltatro.materialselection;

import android.support.v4.util.ArraySet;

import com.zaltatro.materialselection.data.MaterialItem;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

/**
 * Media type present as mime type, it will filter the selected materials
 */

public enum MediaType {
    /**
     * Extensions carry no leading dot and are compared against the lowercased path, so they must
     * be lowercase.
     */
    JPEG("image/jpeg", toExtensionSet("jpg","jpeg")),
    PNG("image/png", toExtensionSet("png")),
    GIF("image/gif", toExtensionSet("gif")),
    MP4("video/mp4", toExtensionSet("mp4", "m4v"));

    private final String mimeType;
    private final Set<String> extensions;

    MediaType(String mimeType, Set<String> extensions) {
        this.mimeType = mimeType;
        this.extensions = extensions;
    }

    /**
     * Get the extension set of targeting mime type
     *
     * @return extensions of targeting mime type
     */
    public Set<String> getExtensions() {
        return extensions;
    }

    /**
     * Create an EnumSet for all types
     *
     * @return EnumSet
     */
    public static Set<MediaType> getAll() {
        // EnumSet gives a new modifiable set on each call, so callers may change the result.
        return EnumSet.allOf(MediaType.class);
    }

    /**
     * Create an EnumSet for image type
     *
     * @return EnumSet
     */
    public static Set<MediaType> getImageTypes() {
        return EnumSet.of(JPEG, PNG, GIF);
    }

    /**
     * Create an EnumSet for video type
     *
     * @return EnumSet
     */
    public static Set<MediaType> getVideoTypes() {
        return EnumSet.of(MP4);
    }

    /**
     * Determine whether the mime type is image type
     *
     * @param mimeType mimetype
     * @return boolean
     */
    public static boolean isImageMime(String mimeType) {
        // This is only a prefix test, so "image/webp" returns true though no constant covers it.
        if(mimeType==null) return false;
        return mimeType.startsWith("image");
    }

    /**
     * Determine whether the mime type is video type
     *
     * @param mimeType mimetype
     * @return boolean
     */
    public static boolean isVideoMime(String mimeType) {
        if(mimeType==null) return false;
        return mimeType.startsWith("video");
    }

    /**
     * Convert extension string to set
     *
     * @param extensions extension string
     * @return extension set
     */
    private static Set<String> toExtensionSet(String... extensions){
        return new ArraySet<>(Arrays.asList(extensions));
    }

    @Override
    public String toString() {
        // Returns the mime type, so a set of types prints as e.g. [image/jpeg, image/png].
        return mimeType;
    }

    /**
     * Determine whether a MaterialItem is exactly object's type
     *
     * @param materialItem a MateriaItem
     * @return isTyped
     */
    public boolean matches(MaterialItem materialItem) {
        // A matching extension or an exact mime type is enough. E.g. "/a/B.JPG" with a null mime
        // type matches JPEG. getPath must not return null.
        boolean extensionMatch = false;
        for (String extension : extensions) {
            if (materialItem.getPath().toLowerCase().endsWith(extension)) {
                extensionMatch = true;
                break;
            }
        }
        return extensionMatch || mimeType.equals(materialItem.getMimeType());
    }

}
