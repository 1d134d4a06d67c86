/*
 * Shows one category from the "classify" extra as a song list hosted in ClassifyBzSongFragment.
 * The list is filtered by a type chosen either from a horizontal strip or from an expandable
 * four-column grid of all types. SongListRequest loads the type names: beginAction starts it, and
 * onLogicCallback hands the list to both adapters. Picking a type in either view marks it in the
 * other and reloads the fragment with that type as the filter, with "推荐" mapped to an empty
 * filter; the choice is then reported. The search row opens SearchActivity with the "search_bz"
 * flag set.
 */
package com.dalvotix.client.classify;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.StatisticsReporter;
import com.dalvotix.client.UmengEventReporter;
import com.dalvotix.client.classify.logic.SongListRequest;
import com.dalvotix.client.classify.adapter.BzTypeAdapter;
import com.dalvotix.client.classify.model.Type;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.search.SearchActivity;
import com.dalvotix.client.util.ClickUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class ClassifyBzActivity extends SingBaseCompatActivity {

    private Type classifyType;

    private View searchLayout;
    private View allTypesPanel;
    private ImageView toggleIcon;
    private RecyclerView typeListView;
    private RecyclerView allTypesView;

    private BzTypeAdapter typeAdapter;
    private BzTypeAdapter allTypesAdapter;

    private ClassifyBzSongFragment songFragment;

    @Override
    protected BaseLogic creatLogic() {
        return loginOneKey();
    }

    protected SongListRequest loginOneKey() {
        // creatLogic returns this request, and beginAction later casts logic back to
        // SongListRequest to call refresh.
        return new SongListRequest(TAG,this);
    }

    @Override
    protected void readIntentData(Intent intent) {
        readPlayIntentData();
        Serializable serializable = intent.getSerializableExtra("classify");
        // With no extra, classifyType ends up null after finish, and initViews returns early
        // because of it.
        if (serializable == null) {
            showToast("未获得分类");
            finish();
        }
        classifyType = (Type) serializable;
        if (classifyType == null) {
            showToast("数据有误!");
            finish();
        }
    }

    @Override
    protected void initClass() {
        MyApplication.getInstance().addClassifyLog(classifyType);
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_classify_bz;
    }

    @Override
    protected void findViews() {
        findLayerViews();
        findContentViews();
    }

    private void findContentViews() {
        searchLayout = findViewById(R.id.searchLayout);
        allTypesPanel = findViewById(R.id.rl_type_all);
        toggleIcon = (ImageView) findViewById(R.id.iv_toggle);
        typeListView = (RecyclerView) findViewById(R.id.rv_type_list);
        allTypesView = (RecyclerView) findViewById(R.id.rv_type_all);
    }

    @Override
    protected void initViews() {
        if (classifyType == null) {
            return;
        }
        StatisticsReporter.reportSpecialExposure(getSourcePath());
        UmengEventReporter.reportSort(classifyType.getStyle());
        backButton.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(classifyType.getStyle());

        typeListView.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.HORIZONTAL, false));
        typeAdapter = new BzTypeAdapter(getContext(), this, false, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The clicked item's tag carries the type name. It is mirrored into the grid
                // adapter so that both views mark the same type.
                String selectedType = (String)view.getTag();
                allTypesAdapter.setSelectedType(selectedType);
                if (songFragment != null) {
                    // "推荐" means no filter, so it is sent as an empty string; any other name is
                    // used as the filter itself.
                    songFragment.reloadWithFilter(TextUtils.equals("推荐",selectedType) ? "" : selectedType);
                }
                StatisticsReporter.reportSpecialCategory(getSourcePath(),selectedType);
            }
        });
        typeListView.setAdapter(typeAdapter);

        allTypesView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        allTypesAdapter = new BzTypeAdapter(getContext(), this, true, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String selectedType = (String)view.getTag();
                typeAdapter.setSelectedType(selectedType);
                // The strip is scrolled only for a non-negative index, that is, when it holds the
                // picked type.
                int index = typeAdapter.getSelectedIndex();
                if (index >= 0) {
                    typeListView.scrollToPosition(index);
                }
                if (songFragment != null) {
                    songFragment.reloadWithFilter(TextUtils.equals("推荐",selectedType) ? "" : selectedType);
                }
                // Picking from the grid also closes the panel and sets the arrow back to 0
                // degrees, the same closed state the other paths leave.
                allTypesPanel.setVisibility(View.GONE);
                toggleIcon.setRotation(0);
                StatisticsReporter.reportSpecialCategory(getSourcePath(),selectedType);
            }
        });
        allTypesView.setAdapter(allTypesAdapter);

        allTypesPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click on the panel itself collapses it, just as the toggle does.
                allTypesPanel.setVisibility(View.GONE);
                toggleIcon.setRotation(0);
            }
        });

        toggleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns early when ClickUtils.checkFastClick(200) reports a fast repeat, so a
                // quick second tap does not undo the first one.
                if (ClickUtils.checkFastClick(200)) {
                    return;
                }
                // The rotation tracks the panel: 180 while it is open and 0 while it is closed.
                // Every path that hides the panel resets it.
                if (allTypesPanel.getVisibility() == View.VISIBLE) {
                    allTypesPanel.setVisibility(View.GONE);
                    toggleIcon.setRotation(0);
                } else {
                    allTypesPanel.setVisibility(View.VISIBLE);
                    toggleIcon.setRotation(180);
                }
                StatisticsReporter.reportCategoryMore(getSourcePath());
            }
        });

        // songFragment is only assigned here, at the end of initViews, which is why both click
        // handlers check it for null.
        songFragment = ClassifyBzSongFragment.newInstance(classifyType);
        getSupportFragmentManager().beginTransaction().replace(R.id.rl_content, songFragment).commit();
        getSupportFragmentManager().beginTransaction().show(songFragment);
    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    @Override
    protected void addListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {//用于退出
            @Override
            public void onClick(View v) {
                finish();

            }
        });
        searchLayout.setOnClickListener(new DebouncedClickListener(){//分类搜索
            @Override
            public void onDebouncedClick(View view) {
                Intent intent =new Intent(ClassifyBzActivity.this,SearchActivity.class);
                intent.putExtra("search_bz", true);
                startActivity(intent);
                StatisticsReporter.reportSearchClick(getSourcePath());
            }
        });
    }

    @Override
    protected void beginAction() {
        ((SongListRequest) logic).refresh();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Moves focus to the search row each time the activity resumes.
        focusSearchLayout();
    }

    private void focusSearchLayout() {
        if (searchLayout != null) {
            // Focus is requested right away and again 100 ms later. The delayed request runs after
            // anything already queued on the view's handler.
            searchLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    searchLayout.setFocusableInTouchMode(true);
                    searchLayout.requestFocus();
                }
            }, 100);
            searchLayout.setFocusableInTouchMode(true);
            searchLayout.requestFocus();
        }
    }

    @Override
    public void onLogicCallback(LogicResult returnResult, int type) {
        // Type 1 carries the list of type names for both views and makes the toggle visible. Type
        // 2 clears only the strip, leaving the grid's types and the toggle as they were.
        switch (type){
            case 1:
                // The result object is cast to a list of strings without a type check.
                ArrayList<String> typeList = (ArrayList<String>)returnResult.getReturnObject();
                // Both adapters exist only after initViews has run, so each one is checked for
                // null first.
                if (typeAdapter != null) {
                    typeAdapter.setTypes(typeList);
                }
                if (allTypesAdapter != null) {
                    allTypesAdapter.setTypes(typeList);
                }
                toggleIcon.setVisibility(View.VISIBLE);
                break;
            case 2:
                if (typeAdapter != null) {
                    typeAdapter.setTypes((ArrayList<String>)null);
                }
                break;
        }
    }

    public static void initPopWindowDismiss(final ClassifySortPopup popupWindow,
                                            final TextView textView) {
        // On dismiss the filter label gets its down-arrow icon back. The bounds are set to the
        // drawable's minimum size because setCompoundDrawables draws with the bounds the drawable
        // already has.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Drawable drawable = SkinManager.getInstance().getDrawable(R.drawable.icon_filter_down);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                textView.setCompoundDrawables(null, null, drawable, null);
            }
        });
    }

}
