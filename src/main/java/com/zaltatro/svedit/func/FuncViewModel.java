/*
 * Supplies the fixed set of video editing functions to observers through LiveData, as an Android
 * ViewModel that outlives configuration changes. loadFuncs rebuilds the single funcList and
 * publishes that same list object each time. Observers therefore always hold the instance the
 * model keeps mutating.
 */
package com.zaltatro.svedit.func;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.example.res.R;
import com.zaltatro.svedit.entity.VideoFuncEntity;

import java.util.ArrayList;
import java.util.List;

public class FuncViewModel extends ViewModel {

    private List<VideoFuncEntity> funcList = new ArrayList<>();

    private MutableLiveData<List<VideoFuncEntity>> funcLiveData;

    /**
     * Creates the LiveData lazily on the first call. loadFuncs also goes through this getter, so
     * the holder exists even if nobody has observed yet.
     */
    public MutableLiveData<List<VideoFuncEntity>> getFuncLiveData(){
        if(funcLiveData == null){
            funcLiveData = new MutableLiveData<>();
        }
        return funcLiveData;
    }

    /**
     * funcList is cleared first, so each call yields the same six entries. Insertion order below
     * sets display order. The third constructor argument does not follow it.
     */
    public void loadFuncs(){
        VideoFuncEntity peiyin = new VideoFuncEntity(R.drawable.dk_edit_icon_music,"配乐",4);

        VideoFuncEntity fenping = new VideoFuncEntity(R.drawable.dk_edit_sub_icon_canvas_split,"分屏",5);

        VideoFuncEntity lvjing = new VideoFuncEntity(R.drawable.dk_edit_sub_icon_lens,"滤镜",1);
        VideoFuncEntity zhuanchang = new VideoFuncEntity(R.drawable.dk_edit_icon_xz_60x60,"转场",6);
        VideoFuncEntity jiequ = new VideoFuncEntity(R.drawable.dk_edit_sub_icon_jiequ,"截取",2);

        VideoFuncEntity texiao = new VideoFuncEntity(R.drawable.dk_recording_function_icon_effect,"特效",3);

        funcList.clear();
        funcList.add(peiyin);
        funcList.add(fenping);
        funcList.add(lvjing);
        funcList.add(zhuanchang);
        funcList.add(jiequ);
        funcList.add(texiao);
        // setValue has to run on the main thread. It dispatches the shared list to every active
        // observer at once.
        getFuncLiveData().setValue(funcList);
    }
}
