/*
 * Shows plate categories as tabs and lets the user search plates by keyword, either for browsing
 * or for picking one to post in. beginAction asks PartPlateRequest for the part list;
 * onLogicCallback then builds one SerachPlateFragment per part in the ViewPager with
 * MagicIndicator tabs, selecting the tab whose group id matches the intent's. Pressing Enter in
 * the search box runs doSearch, whose results fill resultList over the pager. In post mode a
 * tapped plate is returned as the "plate" extra with RESULT_OK. The create button goes through
 * login and a cached real-name certification status, authStatus, before opening
 * CreatePlateActivity.
 */
package com.dalvotix.client.community;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivity;
import com.jalratia.wsing.template.common.adapter.AdapterListener;
import com.jalratia.wsing.template.common.adapter.ItemHolder;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.community.adapter.SearchPlateAdapter;
import com.dalvotix.client.community.entity.Part;
import com.dalvotix.client.community.entity.Plate;
import com.dalvotix.client.community.list.PartPlateRequest;
import com.dalvotix.client.holder.TaggedHolder;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.message.logic.CertStatusInfoLogic;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.ui.adapter.FragmentListPagerAdapter;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.ErrViewUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.util.magicIndicator.MagicIndicatorHelper;
import com.dalvotix.client.widget.LogoutDialog;

import java.util.ArrayList;

import net.lucode.hackware.magicindicator.MagicIndicator;

public class SearchPlateActivity extends SingBaseCompatActivity {
    /**
     * Intent extra holding MODEL_FOR_LOOK or MODEL_FOR_POST; readIntentData falls back to
     * MODEL_FOR_LOOK when it is absent.
     */
    public static final String MODEL_KEY = "model";
    public static final int MODEL_FOR_LOOK = 0;
    public static final int MODEL_FOR_POST=1;
    public static final String TAB_KEY="group_id";//对应Part的groupid，标记该传递讲述进去显示的tab是哪一个
    private LinearLayout searchLayout;
    private ImageView searchIcon;
    private ImageView clearButton;
    private EditText searchInput;
    private ViewPager viewPager;
    private RecyclerView resultList;
    private TextView helpButton;
    private int model; //0:查看；1：选择发布
    /**
     * readIntentData overwrites this default, and getStringExtra gives null when the extra is
     * absent. A null or unmatched id leaves the first tab selected.
     */
    private String groupId="-2";
    private MagicIndicator magicIndicator;
    private ErrViewUtil errView;
    private SearchPlateAdapter adapter;

    @Override
    protected BaseLogic creatLogic() {
        return loginOneKey();
    }

    /**
     * Builds the logic object whose results come back through onLogicCallback with the codes
     * handled there.
     */
    protected PartPlateRequest loginOneKey(){
        return new PartPlateRequest(TAG,this);
    }

    @Override
    protected void initClass() {

    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected boolean setNeedObserver() {
        return true;
    }

    @Override
    protected void readIntentData(Intent intent) {
        model= intent.getIntExtra(MODEL_KEY,0);
        groupId=intent.getStringExtra(TAB_KEY);
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_community_search;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void findViews() {
        titleView = (TextView) findViewById(R.id.client_layer_title_text);
        backButton = (ImageView) findViewById(R.id.client_layer_back_button);
        helpButton = (TextView) findViewById(R.id.client_layer_help_button);
        bindViews();
        errView = new ErrViewUtil(this);
    }

    private void bindViews() {
        searchLayout = (LinearLayout) findViewById(R.id.RelativeLayout1);
        searchIcon = (ImageView) findViewById(R.id.icon_search);
        clearButton = (ImageView) findViewById(R.id.iv_clear_et);
        searchInput = (EditText) findViewById(R.id.et_search);
        viewPager = (ViewPager) findViewById(R.id.vp);
        resultList = (RecyclerView) findViewById(R.id.rv_search);
        magicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);
    }


    @Override
    protected void initViews() {
        titleView.setText("圈子搜索");
        helpButton.setText("创建圈子");
        // Picking a plate for a post has no place for creating one, so the create button is
        // hidden.
        if(model== MODEL_FOR_POST){
            helpButton.setVisibility(View.GONE);
        }
        resultList.setLayoutManager(new LinearLayoutManager(this));
        // Starts with no data; only the search-success case fills it.
        adapter=new SearchPlateAdapter(this,null);
        adapter.setSelectMode(model==MODEL_FOR_POST);
        // Only post mode registers a tap listener here, which returns the plate and closes the
        // screen.
        if(model==MODEL_FOR_POST){
            adapter.setListener(new AdapterListener() {
                @Override
                public void itemCallBack(ItemHolder holder) {
                    Plate plate=(Plate) holder.getData();
                    Intent i=new Intent();
                    i.putExtra("plate",plate);
                    setResult(Activity.RESULT_OK,i);
                    finish();
                }
            });
        }
        resultList.setAdapter(adapter);
        resultList.setVisibility(View.GONE);
    }

    @Override
    protected void addListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Drops a trailing newline typed into the box; the delete re-enters this method,
                // which then finds no newline.
                if (s.length() > 0 && s.charAt(s.length() - 1) == '\n') {
                    s.delete(s.length() - 1, s.length());
                }
                // An empty box hides search results and resets the error view, so the category
                // pager shows again.
                if (s.length() == 0) {
                    clearButton.setVisibility(View.INVISIBLE);
                    resultList.setVisibility(View.GONE);
                    errView.showContent();
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }

            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing goes through the watcher above, which hides the results and the clear
                // button.
                searchInput.setText("");
            }
        });
        searchInput.setOnKeyListener(keyListener);
        helpButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                goPasswordLogin();
            }
        });
    }

    /**
     * Handles the create button. A logged-out user is sent to login. With a cached status it acts
     * at once; otherwise it fetches the status, caches it and acts on it, and on failure it toasts
     * the server message.
     */
    private void goPasswordLogin() {
        if (!MyApplication.getInstance().isLogin) {
            toLogin();
        } else {
            // unsetValue marks the status as not yet known.
            if (authStatus != unsetValue) {
                handleAuthStatus(authStatus);
            } else {
                CertStatusInfoLogic.getInstance().getCertificationInfo(UserApi.getLoginSign(this), "", new CertStatusInfoLogic.CertStatusCallback() {
                    @Override
                    public void onSuccess(int status) {
                        authStatus = status;
                        handleAuthStatus(authStatus);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        showToast(msg);
                    }
                });
            }
        }
    }

    @Override
    protected void beginAction() {
        ((PartPlateRequest)logic).loadPartList();
        // Prefetches the status for a logged-in user so a later tap on create can use the cache.
        refreshAuthStatus();
    }

    private void refreshAuthStatus() {
        if (MyApplication.getInstance().isLogin) {
            CertStatusInfoLogic.getInstance().getCertificationInfo(UserApi.getLoginSign(this), "", new CertStatusInfoLogic.CertStatusCallback() {
                @Override
                public void onSuccess(int status) {
                    // Failures are ignored, so authStatus stays unset and the next tap on create
                    // fetches again.
                    authStatus = status;
                }

                @Override
                public void onFailure(int code, String msg) {

                }
            });
        }
    }

    /**
     * 1 opens plate creation, 0 reports that review is pending, and any other value offers a
     * dialog leading to certification.
     */
    private void handleAuthStatus(int status) {
        if (status == 1) {
            //去创建
            Intent i=new Intent(SearchPlateActivity.this,CreatePlateActivity.class);
            // parts stays null until the part list has loaded in case 1.
            i.putExtra("parts",parts);
            startActivity(i);

        } else if (status == 0) {
            //审核中
            ToastUtils.show(this,"您的实名认证信息正在审核中");
        } else {
            //未认证
            LogoutDialog dialog = new LogoutDialog(this);
            dialog.setCancelText("再想想");
            dialog.setExitText("去认证");
            dialog.setTitle("需满18岁实名认证后才能创建圈子喔");
            dialog.setConfirmListener(new LogoutDialog.ConfirmListener() {
                @Override
                public void rightClick() {
                    ActivityUtils.toCertification(SearchPlateActivity.this);
                }
            });
            dialog.show();
        }
    }

    /**
     * Set by the part-list success case and passed on when creating a plate.
     */
    private ArrayList<Part> parts;
    @Override
    public void onLogicCallback(LogicResult result, int what) {
        switch (what) {
            case 1://加载分类列表成功
                errView.showContent();
                 parts = (ArrayList<Part>) result.getReturnObject();
                ArrayList<Fragment> fragments = new ArrayList<>();
                // Stays 0 when no part matches, and a null groupId never matches; with duplicate
                // ids the last match wins.
                int index=0;
                for (int i = 0; i < parts.size(); i++) {
                    fragments.add(SerachPlateFragment.newInstance((Part) parts.get(i),model));
                    if(parts.get(i).getGroup_id().equals(groupId)){
                        index=i;
                    }
                }
                FragmentListPagerAdapter<Fragment> pagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(), fragments);
                viewPager.setAdapter(pagerAdapter);
                // Keeps every tab's fragment alive instead of only the neighbours of the current
                // page.
                viewPager.setOffscreenPageLimit(fragments.size());
                ArrayList<String>titles=new ArrayList<>();
                for(int i=0;i<parts.size();i++){
                    titles.add(parts.get(i).getGroup_name());
                }
                MagicIndicatorHelper.init(24, 14, SearchPlateActivity.this, magicIndicator, viewPager, titles);
                    // Selects the matching tab without animation after the indicator is bound to
                    // the pager.
                    viewPager.setCurrentItem(index,false);
                break;
            case 2://加载分类列表失败
                // Part-list failures bind retry to reloading the part list; search failures in
                // cases 5 to 7 bind it to doSearch.
                errView.showServerErr(result.getMessage());
                bindRetryCallback();
                break;
            case 3://解析搜索结果成功
                errView.showContent();
                ArrayList<Plate> plates = (ArrayList<Plate>) result.getReturnObject();
                resultList.setVisibility(View.VISIBLE);
                adapter.setData(plates);
                adapter.notifyDataSetChanged();
                break;
            case 4://没查找到相关搜索结果
                errView.showNoData("没有搜索到对应圈子");
                break;
            // The toast appears only for a non-empty message.
            case 5:
                bindSearchRetry();
                if (!TextUtils.isEmpty(result.getMessage()))
                    showToast(result.getMessage());
                break;
            case 6:
                bindSearchRetry();
                errView.showServerErr(null);
                break;
            case 7: //网络错误
                bindSearchRetry();
                // Shows the no-wifi view when there is no connection and the general network error
                // view otherwise.
                if (!ToolUtils.checkNetwork(getApplication())) {
                    errView.showNoWifi();
                }else{
                    errView.showNetErr();
                }
                break;
            case 8://服务错误
                bindRetryCallback();
                errView.showServerErr();
                break;
            case 9: //网络错误
                bindRetryCallback();
                errView.showNetErr();
                break;
        }
    }

    /**
     * Each retry tap re-runs the current keyword search; a tap on the no-data view does nothing.
     */
    private void bindSearchRetry() {
        errView.setErrCallback(new ErrViewUtil.ErrCallback() {
            @Override
            public void onNetOrServerErrClick() {
               doSearch();
            }

            @Override
            public void onNoWifiClick() {
                doSearch();
            }

            @Override
            public void onNoDataClick() {

            }
        });
    }

    /**
     * All three taps go through onNoWifiClick, which reloads the part list only when the network
     * is up.
     */
    private void bindRetryCallback() {
        errView.setErrCallback(new ErrViewUtil.ErrCallback() {
            @Override
            public void onNetOrServerErrClick() {
                onNoWifiClick();
            }

            @Override
            public void onNoWifiClick() {
                if (!ToolUtils.checkNetwork(getApplication())) {
                    showToast(R.string.http_net_unavailable);
                    return;
                }

                ((PartPlateRequest)logic).loadPartList();
            }

            @Override
            public void onNoDataClick() {
                onNoWifiClick();
            }
        });
    }



    /**
     * With no network it returns before touching the list. Old results are cleared before the
     * keyword check, so a blank keyword still empties the list. Requests page 1 with 20 per page.
     */
    private void doSearch() {
        if (!ToolUtils.checkNetwork(getApplication())) {
            showToast(R.string.http_net_unavailable);
            return;
        }
        //清除原数据
        adapter.setData((ArrayList<Plate>) null);
        adapter.notifyDataSetChanged();
        String key = searchInput.getText().toString().trim();
        if (TextUtils.isEmpty(key)) {
            showToast("搜索关键字不能为空");
            return;
        }
        ((PartPlateRequest)logic).searchPlates(key,20,1);
    }


    /**
     * Enter is consumed on key down whatever the text; key up returns false. Text of only spaces
     * passes the empty check here, but after trimming doSearch rejects it.
     */
    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                String tip = searchInput.getText().toString();
                if (!tip.equals("")) {
                    resultList.setVisibility(View.VISIBLE);
                    doSearch();
                }
                return true;
            }
            return false;
        }
    };

    /**
     * A new login may carry a different certification, so the cached status is reset and fetched
     * again.
     */
    @Override
    protected void OnLoginSuccess() {
        super.OnLoginSuccess();
        authStatus = unsetValue;
            refreshAuthStatus();
    }

    /**
     * Sentinel for an unknown status; real statuses are 1, 0 or other values from the server.
     */
    int unsetValue = -819;

    private int authStatus = unsetValue;//1审核通过，0审核中，其他为未认证

    /**
     * Any TaggedHolder event resets the cache, so the next tap on create fetches the status again.
     */
    public void onEventMainThread(TaggedHolder holder) {
        KGLog.d("实名时间", "收到:" + holder.getKind());
        authStatus = unsetValue;
    }
}
