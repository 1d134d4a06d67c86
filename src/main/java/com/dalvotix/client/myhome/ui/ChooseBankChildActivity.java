/*
 * Lists the branches of one bank for a bank id, province and city read from the intent, and lets
 * the user pick one. A BankChildLoader is asked for the list through the toGetDataList hook, and
 * ChooseBankChildAdapter shows the inherited items list. The search box filters that list locally
 * without another request, and clearing it restores the full list. Picking a branch posts the
 * entity on the default EventBus and closes the screen. A tips text and a copy button for a
 * contact come from intent extras.
 */
package com.dalvotix.client.myhome.ui;

import android.content.ClipboardManager;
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
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.jalratia.wsing.template.list.TDataListActivity;
import com.zaltatro.android.qmethod.pandoraex.c.c_2;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.linfaxin.recyclerview.headfoot.LoadMoreView;
import com.dalvotix.client.R;
import com.dalvotix.client.myhome.adapter.ChooseBankChildAdapter;
import com.dalvotix.client.myhome.entity.BankChildEntity;
import com.dalvotix.client.myhome.loader.BankChildLoader;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;

public class ChooseBankChildActivity extends TDataListActivity {

    private String bankId;
    private ImageView backButton;
    private EditText searchEdit;
    private TextView searchView;
    private ImageView clearView;
    private String province;
    private String city;
    private Handler uiHandler = new Handler(Looper.getMainLooper());
    private String contactQq;
    private TextView tipsView, copyButton;
    private String bankTips;




    @Override
    protected BaseLogic creatLogic() {
        // Both creatLogic and createListLogic go through this method, and each call builds a new
        // BankChildLoader.
        return reloadAfterLogin();
    }

    @Override
    protected ListLogic createListLogic() {
        return reloadAfterLogin();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return checkLogin();
    }

    protected BankChildLoader reloadAfterLogin() {
        return new BankChildLoader(TAG, this);
    }

    @Override
    protected void readIntentData(Intent intent) {
        // Fields stay null when there is no intent or no extras; bankTips and contactQq default to
        // an empty string only when extras exist but those keys do not.
        if (intent != null) {
            if (intent.getExtras() != null) {
                bankId = intent.getStringExtra("bankId");
                province = intent.getStringExtra("province");
                city = intent.getStringExtra("city");
                bankTips = intent.getExtras().getString("bankTips", "");
                contactQq = intent.getExtras().getString("qq", "");
            }
        }
    }

    @Override
    protected int createContetntView() {
        return R.layout.activity_choose_bank_child;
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
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    protected void initViews() {
        // super.initViews runs first, and the tips text replaces the layout's own text only when a
        // non-empty bankTips was passed.
        super.initViews();
        bindViews();
        if (!TextUtils.isEmpty(bankTips)) {
            tipsView.setText(bankTips);
        }
    }

    private void bindViews() {
        backButton = findViewById(R.id.client_layer_back_button);
        clearView = findViewById(R.id.iv_clear_et);
        searchView = findViewById(R.id.searchTv);
        copyButton = findViewById(R.id.copy_btn);
        searchEdit = findViewById(R.id.searchEdit);
        tipsView = findViewById(R.id.tips_tv);
        searchEdit.setHint("请输入支行名称");
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text also fires afterTextChanged, which calls showAllBanks again
                // and schedules a filter that returns at once on the empty query.
                searchEdit.setText("");
                showAllBanks();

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
                // Typing shows the clear icon; emptying the field restores the full list at once,
                // before the delayed filter runs.
                if (s.length() > 0) {
                    clearView.setVisibility(View.VISIBLE);
                } else {
                    showAllBanks();
                }
                // debounce filtering while typing
                uiHandler.removeCallbacksAndMessages(null);
                // The removeCallbacksAndMessages call above drops every pending post on uiHandler,
                // scroll-to-top runs included, so during quick typing only the last change
                // filters, 200 ms after the final keystroke.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        filterBanks();
                    }
                }, 200);
            }
        });
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    filterBanks();
                }
                // Returning false leaves the key event unconsumed, so the EditText still handles
                // it.
                return false;
            }
        });
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterBanks();
            }
        });
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // The text is the qq extra, or a fixed support contact when none was passed; a
                // toast then confirms.
                c_2.a(cmb,TextUtils.isEmpty(contactQq) ? "support@service.example" : contactQq);
                ToastUtils.show(ChooseBankChildActivity.this,"复制成功");
            }
        });
    }

    /**
     * Resets the adapter to the full items list; the scroll back to the top is posted 100 ms
     * later, after the entities are swapped.
     */
    private void showAllBanks() {
        hideLoadingState();
        clearView.setVisibility(View.GONE);
        ((ChooseBankChildAdapter) adapter).setEntities(items);
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.getRecyclerView().scrollToPosition(0);
            }
        }, 100);
    }


    /**
     * An empty query leaves the list as it is. Matching is a case-sensitive substring test on
     * pinyin or name, so a query of zh keeps any entry whose pinyin contains zh; no match shows
     * the no-data view with the text from getNoDataText.
     */
    private void filterBanks() {
        String s = searchEdit.getText().toString();
        if (TextUtils.isEmpty(s)) {
            return;
        }
        // keep entries whose pinyin or name contains the query
        ArrayList<BankChildEntity> arrayList = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            BankChildEntity bankChildEntity = (BankChildEntity) items.get(i);
            if (bankChildEntity.getPinying().indexOf(s) >= 0 || bankChildEntity.getName().indexOf(s) >= 0) {
                arrayList.add(bankChildEntity);
            }
        }
        if (arrayList.size() > 0) {
            hideLoadingState();
            ((ChooseBankChildAdapter) adapter).setEntities(arrayList);
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.getRecyclerView().scrollToPosition(0);
                }
            }, 100);
        } else {
            showNoData();
        }
    }

    @Override
    protected void beginAction() {
        // super.beginAction runs first; the adapter then gets the current items and a listener
        // that posts the chosen entity on the default EventBus and finishes this screen.
        super.beginAction();
        ((ChooseBankChildAdapter) adapter).setEntities(items);
        ((ChooseBankChildAdapter) adapter).setListener(new ChooseBankChildAdapter.BankChildListener() {
            @Override
            public void onBankChildSelected(BankChildEntity bankChildEntity) {
                EventBus.getDefault().post(bankChildEntity);
                finish();
            }
        });
    }

    @Override
    protected RecyclerView.LayoutManager provideLayoutManager() {
        return new LinearLayoutManager(this);
    }

    protected ChooseBankChildAdapter checkLogin() {
        return new ChooseBankChildAdapter(this, this);
    }

    /**
     * bankId, province and city are passed as read from the intent and are null if no extras
     * arrived.
     */
    @Override
    protected void toGetDataList() {
        ((BankChildLoader) logic).loadBankDetail(bankId, province, city);
    }

    @Override
    protected String getNoDataText() {
        return "没找到该银行";
    }


    @Override
    public void onLogicCallback(LogicResult result, int task) {
        // The base class handles the result first; for task 32500 the load-more footer, when
        // present, is set to its NO_MORE state.
        super.onLogicCallback(result, task);
        if (task == 32500) {
            if (refreshLayout.getLoadMoreView() != null) {
                refreshLayout.getLoadMoreView().setState(LoadMoreView.a_2.NO_MORE);
            }
        }
    }
}
