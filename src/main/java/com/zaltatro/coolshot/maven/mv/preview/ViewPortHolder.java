/*
 * Passes a ViewPort to observers bound to a host fragment's lifecycle, through one process-wide
 * holder. bindOwner clears the previous value and owner and then takes the new host; observers
 * added afterwards are bound to that host. postViewPort may be called from any thread.
 * clearViewPort uses setValue, so it and bindOwner must run on the main thread.
 */
package com.zaltatro.coolshot.maven.mv.preview;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;

import com.zaltatro.coolshot.maven.mv.entity.ViewPort;
import com.zaltatro.coolshot.ui.base.BaseFragment2;

public class ViewPortHolder {
    private LifecycleOwner owner;
    private static ViewPortHolder instance;
    private final MutableLiveData<ViewPort> viewPortData = new MutableLiveData<>();

    private ViewPortHolder() {
    }

    public void bindOwner(BaseFragment2 host) {
        clearViewPort();
        this.owner = host;
    }

    public static ViewPortHolder getInstance() {
        if (instance == null) {
            synchronized (ViewPortHolder.class) {
                if (instance == null) {
                    instance = new ViewPortHolder();
                }
            }
        }
        return instance;
    }

    public void clearViewPort() {
        // The value is reset to null so an observer bound to the next owner does not receive the
        // previous ViewPort.
        this.owner = null;
        this.viewPortData.setValue(null);
    }

    public void observeViewPort(Observer<ViewPort> observer) {
        // Needs bindOwner first, since clearViewPort leaves the owner null.
        this.viewPortData.observe(this.owner, observer);
    }

    public void postViewPort(ViewPort viewPort) {
        this.viewPortData.postValue(viewPort);
    }
}
