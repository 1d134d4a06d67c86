/*
 * Configures the shared MaterialOptions singleton through chained setters, then opens a chosen
 * activity for a result. The constructor resets the options, so setters must be called after it,
 * and creating another builder wipes an earlier builder's settings. start requires a target class
 * to be set first.
 */
package com.zaltatro.materialselection;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.zaltatro.materialselection.b.MaterialFilter;
import com.zaltatro.materialselection.a.SelectionNotifier;

import java.util.Collection;

/**
 * A builder with fluent API for setting the picker options and starting the picker.
 */
public class MaterialPickerBuilder {
    private final Activity activity;
    private final Fragment fragment;
    private Class<?> targetClass;

    public MaterialPickerBuilder(Activity activity, Fragment fragment, Collection<MediaType> mediaTypes) {
        this.activity = activity;
        this.fragment = fragment;
        // Reset clears filters left by an earlier builder before setTypes adds the MIME type
        // filter. setTypes must precede setSelectionMode because AUTO reads the stored types: for
        // example, {MP4} resolves to ONLY_VIDEO and {JPEG, MP4} resolves to MIX.
        MaterialOptions.getInstance().reset();
        MaterialOptions.getInstance().setTypes(mediaTypes);
        MaterialOptions.getInstance().setSelectionMode(SelectionMode.AUTO);
    }

    public MaterialPickerBuilder setMaxCount(int count) {
        MaterialOptions.getInstance().setMaxCount(count);
        return this;
    }

    public MaterialPickerBuilder setMinCount(int count) {
        MaterialOptions.getInstance().setMinCount(count);
        return this;
    }

    public MaterialPickerBuilder setTitle(String title) {
        MaterialOptions.getInstance().setTitle(title);
        return this;
    }

    public MaterialPickerBuilder setOverLimitCallback(SelectionNotifier overLimitCallback) {
        MaterialOptions.getInstance().setOverLimitCallback(overLimitCallback);
        return this;
    }

    public MaterialPickerBuilder addFilter(MaterialFilter filter) {
        MaterialOptions.getInstance().addFilter(filter);
        return this;
    }

    public MaterialPickerBuilder setTargetClass(Class<?> cls) {
        this.targetClass = cls;
        return this;
    }

    /**
     * Logs an error and returns without launching when the activity or the target class is
     * missing.
     */
    public void start(int requestCode) {

        if (activity == null) {
            MaterialLog.error("start error, activity is null");
            return;
        }

        if(targetClass==null){
            MaterialLog.error("start error, mTargetClass is null,please first set targetClass ");
            return;
        }

        MaterialLog.info("Options: %s", MaterialOptions.getInstance().toString());

        Intent intent = new Intent(activity, targetClass);
        // With a fragment, the result is delivered to that fragment. Otherwise the request code is
        // also put into the intent as the "request_code" extra.
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            intent.putExtra("request_code",requestCode);
            activity.startActivityForResult(intent, requestCode);
        }
    }

}
