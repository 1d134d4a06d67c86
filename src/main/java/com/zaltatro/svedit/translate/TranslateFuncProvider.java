/*
 * Builds the fixed list of transition options shown in the panel's grid, each with a normal icon,
 * a selected icon, a label and a type code. The first option uses type -1, the same value the view
 * model writes when it clears a transition.
 */
package com.zaltatro.svedit.translate;

import com.example.app.R;
import com.zaltatro.svedit.entity.VideoFuncEntity;

import java.util.ArrayList;
import java.util.List;

public class TranslateFuncProvider {

    /**
     * A new list is built on each call, and its order is the order of the grid cells.
     */
    public List<VideoFuncEntity> createFuncList() {
        List<VideoFuncEntity> dataArray = new ArrayList<VideoFuncEntity>();
        dataArray.add(new VideoFuncEntity(R.drawable.dk_edit_icon_none_60x60,
                R.drawable.dk_edit_icon_none_l_60x60, "无", -1));
        dataArray.add(new VideoFuncEntity(R.drawable.dk_edit_icon_xz_60x60,
                R.drawable.dk_edit_icon_xz_l_60x60, "转黑", 3));
        dataArray.add(new VideoFuncEntity(R.drawable.dk_edit_icon_sf_60x60,
                R.drawable.dk_edit_icon_sf_l_60x60, "缩小", 5));
        dataArray.add(new VideoFuncEntity(R.drawable.dk_edit_icon_cc_60x60,
                R.drawable.dk_edit_icon_cc_l_60x60, "向右", 4));
        return dataArray;
    }
}
