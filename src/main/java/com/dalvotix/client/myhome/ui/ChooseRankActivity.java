/*
 * Lets the user pick a bank and posts the chosen BankEntity on the default EventBus, then closes.
 * Two lists show together. The main list uses the inherited adapter over items and is filtered in
 * memory by the search box. The common-bank list gets its data through onLogicCallback with what
 * 100 and shows it in bankAdapter. Every text change cancels all runnables pending on mainHandler
 * and schedules a search 200 ms later; clearing the text puts items back and shows the common-bank
 * block again.
 */
package com.dalvotix.client.myhome.ui;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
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
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListActivity;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.dalvotix.client.R;
import com.dalvotix.client.myhome.adapter.BankAdapter;
import com.dalvotix.client.myhome.loader.CommonBankLoader;
import com.dalvotix.client.myhome.entity.BankEntity;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;

public class ChooseRankActivity extends TDataListActivity {
    private ImageView backImage;
    private TextView searchButton;
    private ImageView clearButton;
    private EditText searchEdit;
    private RecyclerView  bankRecycler;
    /**
     * Holds the common-bank list from the latest what-100 callback; it is only written there.
     */
    private ArrayList<BankEntity> bankList;
    /**
     * Feeds bankRecycler, the common-bank list; it is a different instance from the inherited
     * adapter that shows the searchable main list.
     */
    private BankAdapter bankAdapter;
    private LinearLayout commonBankLayout;
    private TextView copyButton;
    /**
     * Read from the 'qq' extra. It is null when the intent has no extras and empty when the key is
     * missing; in both cases the copy button keeps its built-in fallback string.
     */
    private String qqNumber;

    private String bankTips;//提示
    private TextView tipsText;

    /**
     * The debounced search and the delayed scroll-to-top posts share this handler.
     * afterTextChanged clears everything pending on it with a null token, so the next keystroke
     * can also drop a pending scroll.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    protected BaseLogic creatLogic() {
        // Each call builds a new CommonBankLoader, so logic and the list logic are separate
        // instances. toGetDataList casts logic, so this must keep returning a CommonBankLoader.
        return reloadAfterLogin();
    }

    @Override
    protected ListLogic provideListLogic() {
        return reloadAfterLogin();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        // checkLogin also stores a separate BankAdapter in bankAdapter; the instance returned here
        // becomes the inherited adapter for the main list.
        return checkLogin();
    }

    protected CommonBankLoader reloadAfterLogin(){
        return new CommonBankLoader(TAG, this);
    };

    @Override
    protected void readIntentData(Intent intent) {
        // Without extras both fields stay null. The getString defaults give empty strings only
        // when extras exist but lack a key, and TextUtils.isEmpty treats both cases the same
        // later.
        if (intent != null && intent.getExtras() != null) {
            bankTips=intent.getExtras().getString("bankTips", "");
            qqNumber=intent.getExtras().getString("qq", "");
        }
    }

    @Override
    protected void findViews() {
        super.findViews();
        backImage = (ImageView) findViewById(R.id.client_layer_back_button);
        clearButton = (ImageView) findViewById(R.id.iv_clear_et);
        searchButton = (TextView) findViewById(R.id.searchTv);
        copyButton = (TextView) findViewById(R.id.copy_btn);
        tipsText = (TextView) findViewById(R.id.tips_tv);
        searchEdit = (EditText) findViewById(R.id.searchEdit);
        searchEdit.setHint("请输入银行名称");
        bankRecycler = (RecyclerView) findViewById(R.id.recycler_view2);
        commonBankLayout = (LinearLayout) findViewById(R.id.common_use_bank_layout);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The tip view is only overwritten when a non-empty tip was passed; otherwise the layout's
        // own text stays.
        if (!TextUtils.isEmpty(bankTips)){
            tipsText.setText(bankTips);
        }
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        //点击按钮
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //清空搜索
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //清空搜索
                searchEdit.setText("");
                // setText("") already fires afterTextChanged, which calls clearSearch, so this
                // call repeats the same restore.
                clearSearch();

            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Cancels the previous debounce runnable and any pending scroll. Typing 'a' then
                // 'b' within 200 ms leaves a single search, for 'ab'.
                mainHandler.removeCallbacksAndMessages(null);
                if (s.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                }else{
                    // Empty text restores the full list here; the search posted below then returns
                    // early because the content is empty.
                    clearSearch();
                }
                //加个延时，让搜索不那么频繁
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //搜索
                        searchBanks();
                    }
                }, 200);

            }
        });

        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // There is no key-action check, so this runs for both the down and the up event of
                // one Enter press. Returning false leaves the key to the EditText's default
                // handling.
                if (keyCode==KeyEvent.KEYCODE_ENTER){
                    searchBanks();
                }
                return false;
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchBanks();
            }
        });
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                String fQQ = "service@help.example";//这里写人工qq
                // A non-empty 'qq' extra replaces the built-in fallback string.
                if (!TextUtils.isEmpty(qqNumber)){
                    fQQ=qqNumber;
                }
                com.zaltatro.android.qmethod.pandoraex.c.c_2.a(clipboardManager, fQQ);
                ToastUtils.show(ChooseRankActivity.this, "复制成功");
            }
        });
    }

    /**
     * Puts the full items list back into the main adapter, hides the clear icon and shows the
     * common-bank block. The scroll to the top is posted 100 ms later and can be cancelled by
     * further typing.
     */
    private void clearSearch() {
        hideLoadingState();
        clearButton.setVisibility(View.GONE);
        ((BankAdapter) adapter).setBankList(items);
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.getRecyclerView().scrollToPosition(0);
            }
        }, 100);
        commonBankLayout.setVisibility(View.VISIBLE);

    }

    private void searchBanks() {
        String content = searchEdit.getText().toString();
        // Empty text returns at once and leaves the shown list as it is; this is why the search
        // posted after a clear does nothing.
        if (TextUtils.isEmpty(content)) {
            return;
        }
        ArrayList<BankEntity> searchBanks = new ArrayList<>();
        // Scans the full items list, not the list currently shown, so each search starts from all
        // banks. Matching is a case-sensitive substring test on pinyin, full name or short name,
        // so 'gs' matches an entity whose pinyin contains 'gs'. Each of the three fields must be
        // non-null.
        for (int i = 0; i < items.size(); i++) {
            BankEntity bankEntity = (BankEntity) items.get(i);
            if (bankEntity.getPingyin().indexOf(content) >= 0
                    || bankEntity.getBank().indexOf(content) >= 0
                    || bankEntity.getShortname().indexOf(content) >= 0) {
                searchBanks.add(bankEntity);
            }
        }
        if (searchBanks.size() > 0) {
            // INVISIBLE rather than GONE keeps the common-bank block's space in the layout while
            // results show.
            commonBankLayout.setVisibility(View.INVISIBLE);
            ((BankAdapter) adapter).setBankList(searchBanks);
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.getRecyclerView().scrollToPosition(0);
                }
            }, 100);

        } else {
            // With no match, the main adapter keeps its previous list and the common-bank block
            // keeps its visibility; only the no-data state appears, with getNoDataText's message.
            showNoData();
        }


    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(this);
    }

    @Override
    protected void toGetDataList() {
        ((CommonBankLoader) logic).loadCommonBanks();
    }

    protected BankAdapter checkLogin() {
        bankAdapter = new BankAdapter();
        return new BankAdapter();
    }

    @Override
    public void onLogicCallback(LogicResult result, int what) {
        // super runs first, so the base list handling sees every result before these cases.
        super.onLogicCallback(result, what);
        switch (what) {
            case 100:
                // Unchecked cast: for what 100 the result object must be an ArrayList of
                // BankEntity.
                bankList = (ArrayList<BankEntity>) result.getReturnObject();
                bankAdapter.setBankList(bankList);
                commonBankLayout.setVisibility(View.VISIBLE);
                break;
            case 32500:
                // For 32500 the load-more footer, when there is one, is set to its NO_MORE state.
                if (refreshLayout.getLoadMoreView() != null)
                    refreshLayout.getLoadMoreView().setState(LoadMoreView.a_2.NO_MORE);
                break;
        }
    }

    @Override
    protected void beginAction() {
        super.beginAction();
        // Over-scroll is turned off at both ends of the refresh layout.
        refreshLayout.setCanOverBottom(false);
        refreshLayout.setCanOverTop(false);
        ((BankAdapter) adapter).setBankList(items);
        ((BankAdapter) adapter).setClickListener(onBankClick);
        // A fresh layout manager is created because one LinearLayoutManager can't be attached to
        // two RecyclerViews.
        bankRecycler.setLayoutManager(createLayoutManager());
        bankRecycler.setAdapter(bankAdapter);
        bankAdapter.setClickListener(onCommonBankClick);
    }
    @Override
    protected String getNoDataText() {
        return "没找到该银行";
    }
    @Override
    protected int createContetntView() {
        return R.layout.activity_choose_rank;
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    protected boolean setIsFragment() {
        return false;
    }

    @Override
    protected boolean setNeedObserver() {
        return false;
    }

    View.OnClickListener onBankClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag must be an Integer position into the main adapter's current list. During a
            // search that is the filtered list, so the bank picked is the one on screen.
            int position = (int) v.getTag();
            BankEntity bank = ((BankAdapter) adapter).getBankList().get(position);
            // Subscribers receive the BankEntity itself; finish() follows, so the picker closes
            // after one choice.
            EventBus.getDefault().post(bank);
            finish();
        }
    };

    /**
     * The view tag holds a position into the common-bank adapter's list.
     */
    private View.OnClickListener onCommonBankClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            // Reads from bankAdapter's list, the one filled by what 100, not from the searchable
            // main list.
            BankEntity bank = bankAdapter.getBankList().get(position);
            EventBus.getDefault().post(bank);
            finish();
        }
    };
}
