/*
 * Holds the split-screen option list and exposes it through a lazily created MutableLiveData;
 * setFuncs stores the list and pushes it to observers.
 */
package com.zaltatro.svedit.splitscreen;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.zaltatro.svedit.entity.VideoFuncEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 分屏视频ViewModel
 *
 */
public class VideoSplitScreenViewModel extends ViewModel {

    private MutableLiveData<List<VideoFuncEntity>> funcsLiveData;
    private List<VideoFuncEntity> funcs = new ArrayList<>();

    public MutableLiveData<List<VideoFuncEntity>> getFuncsLiveData() {
        if (funcsLiveData == null) {
            funcsLiveData = new MutableLiveData<>();
        }
        return funcsLiveData;
    }

    public void setFuncs(List<VideoFuncEntity> funcs) {
        this.funcs = funcs;
        // setValue must run on the main thread and notifies active observers at once.
        getFuncsLiveData().setValue(funcs);
    }

}
