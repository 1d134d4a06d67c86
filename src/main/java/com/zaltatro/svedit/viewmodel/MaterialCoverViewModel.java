/*
 * Holds a list of player items in a LiveData for observers; setItems publishes the given list
 * through setValue, so it must be called on the main thread.
 */
package com.zaltatro.svedit.viewmodel;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.zaltatro.svedit.entity.MaterialEditPlayerItem;

import java.util.ArrayList;
import java.util.List;

public class MaterialCoverViewModel extends ViewModel {

    private List<MaterialEditPlayerItem> items = new ArrayList<>();
    private MutableLiveData<List<MaterialEditPlayerItem>> liveItems;

    /**
     * Creates the LiveData on first call, so observers that attach before any setItems share the
     * instance that later gets the value.
     */
    public MutableLiveData<List<MaterialEditPlayerItem>> getLiveItems(){
        if(liveItems == null){
            liveItems = new MutableLiveData<>();
        }
        return liveItems;
    }

    public void setItems(List<MaterialEditPlayerItem> items){
        getLiveItems().setValue(items);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
    }

}
