/*
 * Builds the fixed list of five speed options and publishes it through LiveData that is created on
 * first request.
 */
package com.zaltatro.record.speed.viewmodel;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.zaltatro.record.speed.entity.SvRecordSpeedEntity;

import java.util.ArrayList;
import java.util.List;

public class SvSpeedViewModel extends ViewModel {
    private MutableLiveData<List<SvRecordSpeedEntity>> speedsLiveData;
    private List<SvRecordSpeedEntity> speeds;

    public MutableLiveData<List<SvRecordSpeedEntity>> getSpeedsLiveData() {
        if (speedsLiveData==null){
            speedsLiveData = new MutableLiveData<>();
        }
        return speedsLiveData;
    }

    public void loadSpeeds(){
        if (null != speeds) {
            // The old list is emptied before it is replaced, so anyone still holding that
            // reference sees an empty list.
            speeds.clear();
        }
        speeds = new ArrayList<>();
        // Entries run from slowest to fastest with positions 0 to 4; SpeedPanel selects index 2 by
        // default.
        speeds.add(new SvRecordSpeedEntity(0, SvRecordSpeedEntity.SvRecordSpeed.SPEED_QUARTER, "极慢"));
        speeds.add(new SvRecordSpeedEntity(1, SvRecordSpeedEntity.SvRecordSpeed.SPEED_HALF, "慢"));
        speeds.add(new SvRecordSpeedEntity(2, SvRecordSpeedEntity.SvRecordSpeed.SPEED_NORMAL, "标准"));
        speeds.add(new SvRecordSpeedEntity(3, SvRecordSpeedEntity.SvRecordSpeed.SPEED_DOUBLE, "快"));
        speeds.add(new SvRecordSpeedEntity(4, SvRecordSpeedEntity.SvRecordSpeed.SPEED_FOUR_TIMES, "极快"));
        // setValue must run on the main thread, which is LiveData's rule for this method.
        getSpeedsLiveData().setValue(speeds);
    }

}
