/*
 * Builds the filter list from JSON stored in shared preferences under KEY_SV_V3_FILTERS, the key
 * FilterProtocol writes. Each element is parsed into an SVFilterDataEntity, given a model path
 * under the filter directory and collected, and then a no-filter entry is put in front. The same
 * list object is cleared and refilled on every call.
 */
package com.zaltatro.svedit.filter.data;

import android.text.TextUtils;

import com.zaltatro.SvEnvInnerManager;
import com.zaltatro.shortvideo.media.utils.GsonUtil;
import com.zaltatro.svcommon.svedit.paths.SvEditPaths;
import com.zaltatro.svcommon.utils.FileUtils2;
import com.zaltatro.svcommon.utils.KGSvLog;
import com.zaltatro.svcommon.utils.SharedPreferencesUtil;
import com.zaltatro.svedit.filter.entity.SVFilterDataEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class FilterModel {
    private List<SVFilterDataEntity> filters = new ArrayList<>();
    private int position = 0;

    /**
     * 从本地数据源"加载"滤镜
     */
    public List<SVFilterDataEntity> loadFilters() {
        // Clearing first means the returned list, the same object on each call, holds only this
        // call's results.
        filters.clear();
        try {
            String filtersStr = (String) SharedPreferencesUtil.getValue(
                    SvEnvInnerManager.getInstance().getContext(),
                    "KEY_SV_V3_FILTERS",
                    "");
            // An empty stored value fails to parse here and falls to the catch, leaving the list
            // empty. A failure later in the loop keeps the entities added before it.
            JSONArray jsonArray = new JSONArray(filtersStr);
            String filterDir = SvEditPaths.filterV2Dir;
            for (int i = 0; i < jsonArray.length(); i++) {
                // getString returns each object element as its JSON text, which GsonUtil then
                // parses.
                String jsonObj = jsonArray.getString(i);
                SVFilterDataEntity entity = GsonUtil.jsonToObj(jsonObj, SVFilterDataEntity.class);
                if (entity == null) {
                    continue;
                }

                String androidIdentity = entity.getAndroid_identity();
                KGSvLog.d("SvFilterMode", "getFilterData: androidIdentity=" + androidIdentity);
                if (!TextUtils.isEmpty(androidIdentity)) {
                    // This one identity is dropped, as are entities whose identity is empty.
                    if (TextUtils.equals("kugou_filter_natural", androidIdentity)) {
                        continue;
                    }

                    // Example: identity filter_style_sakura.png becomes filterV2Dir +
                    // "/filter_style_sakura.png". The existence check is only logged, and the
                    // entity is added either way.
                    String path = filterDir + "/" + androidIdentity;
                    KGSvLog.d("SvFilterMode", "getFilterData: path="
                            + path + " isExist=" + FileUtils2.exists2(path));
                    if (!TextUtils.isEmpty(path)) {
                        entity.setModel(path);
                        filters.add(entity);
                    }
                }
            }
        } catch (Exception e) {
        }

        // The no-filter entry is added only when at least one filter was loaded, so an empty
        // result stays empty. Otherwise the entry sits at index 0, which FilterAdapter draws as
        // the no-filter row.
        if (filters != null && filters.size() > 0) {
            SVFilterDataEntity entity = new SVFilterDataEntity("默认");
            filters.add(0, entity);
        }
        return filters;
    }
}
