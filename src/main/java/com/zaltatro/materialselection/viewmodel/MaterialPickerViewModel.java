/*
 * Holds the media picker's state as LiveData: the current album's items, the album list, the
 * current album and the selected items. An AlbumManager repository is the store of record for
 * selection. loadGroups must run first, since it creates the repository that most other methods
 * use. Loading runs on the RxJava io scheduler and publishes results on the Android main thread.
 * Selection changes update both the selectedItems LiveData and the repository, and savePickerState
 * hands state to the preview screen through PreviewSession.
 */
package com.zaltatro.materialselection.viewmodel;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.zaltatro.SvEnvInnerManager;
import com.zaltatro.materialselection.MaterialOptions;
import com.zaltatro.materialselection.a.SelectionNotifier;
import com.zaltatro.materialselection.data.AlbumBucket;
import com.zaltatro.materialselection.data.AlbumManager;
import com.zaltatro.materialselection.data.MaterialItem;
import com.zaltatro.materialselection.preview.PreviewSession;
import com.zaltatro.svcommon.utils.KGSvLog;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;
import rx.functions.Func1;
import rx.Observable;

public class MaterialPickerViewModel extends ViewModel {

    private MutableLiveData<List<MaterialItem>> items;
    private MutableLiveData<List<AlbumBucket>> groups;
    private MutableLiveData<AlbumBucket> currentGroup;
    private AlbumManager repository;
    private MutableLiveData<List<MaterialItem>> selectedItems;

    /**
     * This and the getters below create their LiveData on first call and return the same object
     * afterwards.
     */
    public MutableLiveData<List<MaterialItem>> getSelectedItems() {
        if (selectedItems == null) {
            selectedItems = new MutableLiveData<>();
        }
        return selectedItems;
    }

    public MutableLiveData<List<MaterialItem>> getItems() {
        if (items == null) {
            items = new MutableLiveData<>();
        }
        return items;
    }

    public MutableLiveData<List<AlbumBucket>> getGroups() {
        if (groups == null) {
            groups = new MutableLiveData<>();
        }
        return groups;
    }

    public MutableLiveData<AlbumBucket> getCurrentGroup() {
        if (currentGroup == null) {
            currentGroup = new MutableLiveData<>();
        }
        return currentGroup;
    }

    /**
     * selected is the item's current state: true deselects it, false tries to select it. For
     * example, with a maximum of 9 and 9 already chosen, a tenth item is refused with the limit
     * hint and nothing is added. Deselecting a video also sets the options' size limit to that
     * video's size.
     */
    public void setItemSelected(boolean selected, MaterialItem item) {
        if (selected) {
            if (item.isVideo()) {
                MaterialOptions.getInstance().setSizeLimit(item.getSize());
            }
            removeSelected(item);
        } else {
            if (getSelectedCount() >= MaterialOptions.getInstance().getMaxCount()) {
                showLimitMessage();
                return;
            }
            addSelected(item);
        }
    }

    private void addSelected(MaterialItem item) {
        // No value yet on first use, so a new list is started.
        List<MaterialItem> selectedItems = getSelectedItems().getValue();
        if (selectedItems == null) {
            selectedItems = new ArrayList<>();
        }
        // Duplicate guard based on MaterialItem equality; a repeated item changes neither the
        // LiveData nor the repository.
        if (!selectedItems.contains(item)) {
            selectedItems.add(item);
            // The same list, changed in place, is set again so observers are notified; setValue
            // must be called on the main thread.
            getSelectedItems().setValue(selectedItems);
            repository.addItem(item);
        }
    }

    public void saveItems(List<MaterialItem> items) {
        repository.setItems(items);
    }

    public int getSelectedCount() {
        // The count comes from the repository, not from the LiveData list.
        return repository.getItemCount();
    }

    private void removeSelected(MaterialItem item) {
        List<MaterialItem> selectedItems = getSelectedItems().getValue();
        if (selectedItems != null) {
            selectedItems.remove(item);
            getSelectedItems().setValue(selectedItems);
        }
        // Runs even when the LiveData list was never set.
        repository.removeItem(item);
    }

    private void showLimitMessage() {
        SelectionNotifier callback = MaterialOptions.getInstance().getOverLimitCallback();
        // Without a registered callback, a refusal shows nothing.
        if (callback != null) {
            callback.showMaxHint(SvEnvInnerManager.getInstance().getContext(), MaterialOptions.getInstance().getMaxCount());
        }
    }

    /**
     * 当前相册还有更多时加载其图片
     */
    public void loadItems() {
        AlbumBucket currentBucket = repository.getCurrentAlbum();
        // Nothing is loaded or published when the current album has no more items.
        if (currentBucket.hasMore) {
            Observable.just(currentBucket)
                    .subscribeOn(rx.schedulers.Schedulers.io())
                    .map(new Func1<AlbumBucket, List<MaterialItem>>() {
                        @Override
                        public List<MaterialItem> call(AlbumBucket bucket) {
                            List<MaterialItem> items = bucket.loadItems();
                            return items;
                        }
                    }).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Action1() {
                        @Override
                        public void call(Object o) {
                            List<MaterialItem> items = (List<MaterialItem>) o;
                            publishItems(items);
                        }

                        private void publishItems(List<MaterialItem> items) {
                            // Replaces the items LiveData value with the list that loadItems
                            // returned.
                            getItems().setValue(items);
                        }
                    }, new Action1() {
                        @Override
                        public void call(Object o) {
                            Throwable error = (Throwable) o;
                            handleError(error);
                        }

                        private void handleError(Throwable error) {
                            error.printStackTrace();
                        }
                    });
        }
    }

    public boolean isSelected(MaterialItem item) {
        return repository.containsItem(item);
    }

    public int getItemIndex(MaterialItem item) {
        return repository.indexOf(item);
    }

    public boolean canSelectMore() {
        // Reaching the limit shows the hint as a side effect of this check.
        boolean canSelect = getSelectedCount() < MaterialOptions.getInstance().getMaxCount();
        if (!canSelect) {
            showLimitMessage();
        }
        return canSelect;
    }

    public void setCurrentGroup(AlbumBucket group) {
        // The repository is updated before the LiveData, so observers reading the repository see
        // the new album.
        repository.setCurrentAlbum(group);
        getCurrentGroup().setValue(group);
    }

    public void savePickerState(ArrayList<MaterialItem> items, int currentIndex) {
        // The repository is passed by reference, so the preview's selection is this same object.
        PreviewSession.getInstance().setSelection(repository);
        PreviewSession.getInstance().setItems(items);
        PreviewSession.getInstance().setCurrentIndex(currentIndex);
    }

    public void loadGroups() {
        // A new AlbumManager on every call, so any earlier selection held by the old repository is
        // dropped.
        repository = new AlbumManager();
        Observable.just("")
                .subscribeOn(rx.schedulers.Schedulers.io())
                .map(new Func1<String, List<AlbumBucket>>() {
                    @Override
                    public List<AlbumBucket> call(String s) {
                        List<AlbumBucket> buckets = repository.loadAlbums();
                        // postValue because this runs on an io thread, where setValue would throw.
                        getGroups().postValue(buckets);
                        return buckets;
                    }
                })
                .map(new Func1<List<AlbumBucket>, AlbumBucket>() {
                    @Override
                    public AlbumBucket call(List<AlbumBucket> buckets) {
                        // The loaded list is ignored; the repository is asked for its current
                        // album after loadAlbums.
                        return repository.getCurrentAlbum();
                    }
                })
                .map(new Func1<AlbumBucket, List<MaterialItem>>() {
                    @Override
                    public List<MaterialItem> call(AlbumBucket bucket) {
                        List<MaterialItem> items = bucket.loadItems();
                        return items;
                    }
                }).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        List<MaterialItem> items = (List<MaterialItem>) o;
                        publishItems(items);
                    }

                    private void publishItems(List<MaterialItem> items) {
                        getItems().setValue(items);
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        Throwable error = (Throwable) o;
                        handleError(error);
                    }

                    private void handleError(Throwable error) {
                        error.printStackTrace();
                        KGSvLog.d("MaterialPickerViewModel", "call: msg=" + error.getMessage());
                    }
                });
    }

    public void loadGroupItems(AlbumBucket bucket) {
        // Loads the given bucket's items without making it current; setCurrentGroup does that
        // separately.
        Observable.just(bucket)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .map(new Func1<AlbumBucket, List<MaterialItem>>() {
                    @Override
                    public List<MaterialItem> call(AlbumBucket bucket) {
                        List<MaterialItem> items = bucket.loadItems();
                        return items;
                    }
                }).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        List<MaterialItem> items = (List<MaterialItem>) o;
                        publishItems(items);
                    }

                    private void publishItems(List<MaterialItem> items) {
                        getItems().setValue(items);
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        Throwable error = (Throwable) o;
                        handleError(error);
                    }

                    private void handleError(Throwable error) {
                        error.printStackTrace();
                        // Errors are printed and logged only, so items keeps its previous value.
                        KGSvLog.d("MaterialPickerViewModel", "call: msg=" + error.getMessage());
                    }
                });
    }

}
