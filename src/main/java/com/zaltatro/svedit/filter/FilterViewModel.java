/*
 * Holds the filter list and the current selection for one activity, shared by the filter panel and
 * the name overlay. Views call loadFilters, then selectFilter or the next and previous steps. Each
 * valid selection is stored as an index and published through LiveData as an entity and index
 * pair. On the "edit" channel it is also saved to the edit session.
 */
package com.zaltatro.svedit.filter;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.text.TextUtils;
import android.util.Pair;

import com.zaltatro.api.session.SvEditSessionManager;
import com.zaltatro.svcommon.utils.KGSvLog;
import com.zaltatro.svedit.filter.entity.SVFilterDataEntity;
import com.zaltatro.svedit.filter.data.FilterModel;

import java.util.List;

public class FilterViewModel extends ViewModel {
    private FilterModel dataSource;
    private List<SVFilterDataEntity> filterList;
    private int selectedIndex;

    private MutableLiveData<Pair<SVFilterDataEntity, Integer>> selectedFilterData;
    private MutableLiveData<List<SVFilterDataEntity>> filterListData;

    /**
     * Both LiveData holders are created lazily on first access, so observers and setters reach the
     * same instance.
     */
    public MutableLiveData<Pair<SVFilterDataEntity, Integer>> getSelectedFilterData() {
        if (selectedFilterData == null) {
            selectedFilterData = new MutableLiveData<>();
        }
        return selectedFilterData;
    }

    public MutableLiveData<List<SVFilterDataEntity>> getFilterListData() {
        if (filterListData == null) {
            filterListData = new MutableLiveData<>();
        }
        return filterListData;
    }

    public void loadFilters() {
        if (dataSource == null) {
            dataSource = new FilterModel();
        }
        List<SVFilterDataEntity> value = getFilterListData().getValue();
        // Reloads while the LiveData holds no list, an empty one (loaded before the filter fetch
        // answered) or a different one. A second caller after a filled load neither reloads nor re-posts it.
        if (value == null || value.isEmpty() || !value.equals(filterList)) {
            filterList = dataSource.loadFilters();
            getFilterListData().setValue(filterList);
            KGSvLog.d("FilterViewModel", "fetchFilterData: ");
        }
    }

    public void selectFilter(int filterIndex, String channel) {
        // The index is stored even when notifyFilterChange then ignores it as out of range;
        // getSelectedIndex later treats such a value as 0.
        selectedIndex = filterIndex;
        // 根据索引通知选中滤镜变化
        notifyFilterChange(filterIndex, channel);
    }

    void selectNextFilter(String channel) {
        int selectedItem = getSelectedIndex();
        selectedItem++;
        KGSvLog.d("FilterViewModel", "changeSelectedNextFilter: selectedItem=" + selectedItem);
        // Wraps past the end: with 5 filters and index 4, the next index is 5, which resets to 0.
        if (selectedItem >= filterList.size()) {
            selectedItem = 0;
        }
        // 更新对应的滤镜
        selectFilter(selectedItem, channel);
    }

    void selectPreFilter(String channel) {
        int selectedItem = getSelectedIndex();
        selectedItem--;
        KGSvLog.d("FilterViewModel", "changeSelectedPreFilter: selectedItem=" + selectedItem);
        // Wraps before the start: with 5 filters and index 0, the previous index is -1, which
        // becomes 4.
        if (selectedItem < 0) {
            selectedItem = filterList.size() - 1;
        }
        // 更新对应的滤镜
        selectFilter(selectedItem, channel);
    }

    private void notifyFilterChange(int selected, String channel) {
        // Indices that are out of range, or arrive before any list is loaded, publish nothing and
        // leave the session untouched.
        if (filterList == null || selected < 0 || filterList.size() <= selected) {
            return;
        }
        SVFilterDataEntity filterData = filterList.get(selected);
        KGSvLog.d("FilterViewModel", "onFilterChange: index=" + selected);
        // LiveData setValue must be called on the main thread, so selections have to be made
        // there.
        getSelectedFilterData().setValue(new Pair<>(filterData, selected));
        // Only the "edit" channel records the choice in the session manager; other channels just
        // publish it.
        if (TextUtils.equals("edit", channel)) {
            SvEditSessionManager.getInstance().setSvFilterDataEntity(filterData);
        }
    }

    private int getSelectedIndex() {
        // Falls back to 0 when the stored index is negative, no list is loaded, or the list is now
        // shorter. For example, index 7 with 5 filters gives 0, so the next step selects 1.
        if (selectedIndex < 0 || filterList == null || selectedIndex >= filterList.size()) {
            return 0;
        }
        return selectedIndex;
    }
}
