/*
 * Each lookup maps an app resource id to the skin package by its entry name and type name, then
 * reads the value from the skin's Resources. A zero id or a NotFoundException from the skin falls
 * through to the same id in the app's own resources. skinId reads both skin fields on every call,
 * so a setResources call takes effect on the next lookup.
 */
package com.zaltatro.common.skin.resource;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.zaltatro.common.skin.base.SkinResourceProvider;

/**
 * Looks a resource of the app up by type and name in the loaded skin package and falls back to
 * the app's own resource when no skin is loaded or the skin lacks it.
 */
public class SkinResourceWrapper implements SkinResourceProvider {

    private final Context context;
    private Resources skinResources;
    private String skinPackageName;

    public SkinResourceWrapper(Context context, Resources skinResources, String skinPackageName) {
        this.context = context;
        setResources(skinResources, skinPackageName);
    }

    /** Null resources go back to the app's own ones. */
    public void setResources(Resources skinResources, String skinPackageName) {
        this.skinResources = skinResources;
        this.skinPackageName = skinPackageName;
    }

    /**
     * Returns 0 when no skin is set or the app cannot name the id. getIdentifier also gives 0 when
     * the skin has no resource with that type and name, so 0 always means "use the app's". For
     * example, an app id with entry "bg" and type "drawable" is looked up as drawable "bg" in
     * skinPackageName.
     */
    private int skinId(int resId) {
        if (skinResources == null || skinPackageName == null) {
            return 0;
        }
        try {
            Resources app = context.getResources();
            return skinResources.getIdentifier(app.getResourceEntryName(resId),
                    app.getResourceTypeName(resId), skinPackageName);
        } catch (Resources.NotFoundException e) {
            return 0;
        }
    }

    @Override
    public int getInteger(int resId) throws Resources.NotFoundException {
        Resources app = context.getResources();
        // The type comes from the app's id, so skin and fallback take the same branch. Color
        // resources are read as colors, not integers.
        boolean isColor = "color".equals(app.getResourceTypeName(resId));
        int id = skinId(resId);
        if (id != 0) {
            try {
                return isColor ? skinResources.getColor(id) : skinResources.getInteger(id);
            } catch (Resources.NotFoundException ignored) {
            }
        }
        // If the app lacks the resource too, NotFoundException reaches the caller.
        return isColor ? ContextCompat.getColor(context, resId) : app.getInteger(resId);
    }

    @Override
    public ColorStateList getColorStateList(int resId) throws Resources.NotFoundException {
        int id = skinId(resId);
        if (id != 0) {
            try {
                return skinResources.getColorStateList(id);
            } catch (Resources.NotFoundException ignored) {
            }
        }
        return ContextCompat.getColorStateList(context, resId);
    }

    @Override
    public Drawable getDrawable(int resId) throws Resources.NotFoundException {
        int id = skinId(resId);
        if (id != 0) {
            try {
                return skinResources.getDrawable(id);
            } catch (Resources.NotFoundException ignored) {
            }
        }
        return ContextCompat.getDrawable(context, resId);
    }
}
