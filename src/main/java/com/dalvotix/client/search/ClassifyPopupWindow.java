/*
 * A full-screen popup that shows a title above a flow-wrapped list of string choices, and reports
 * a tapped choice to the listener as its index in the items list. showAt drops the popup below an
 * anchor, applies the initial selection 100 ms later, and after 200 ms slides the panel down from
 * above while fading the whole content in. dismiss runs the reverse animation and then calls
 * itself again to close. The visibility of panelLayout is the state both paths share: INVISIBLE
 * means "close at once", anything else means "animate out first".
 */
package com.dalvotix.client.search;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalratia.wsing.template.common.adapter.AdapterListener;
import com.jalratia.wsing.template.common.adapter.ItemHolder;
import com.dalvotix.client.R;
import com.dalvotix.client.search.adapter.ChoiceTitleAdapter;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.widget.FlowLayoutManager;

import java.util.ArrayList;

public class ClassifyPopupWindow extends PopupWindow {
    private View headView;
    private TextView tipsText;
    private RecyclerView recyclerView;
    private LinearLayout panelLayout;
    private String title;
    private ArrayList<String> items;
    public Activity activity;
    View contentView;
    private OnItemSelectListener listener;
    private ChoiceTitleAdapter choiceAdapter;
    /**
     * Sets up all views and listeners once; the popup is then only shown and dismissed.
     */
    public ClassifyPopupWindow(final Activity activity, OnItemSelectListener listener, String title, final ArrayList<String> items) {
        contentView = LayoutInflater.from(activity).inflate(R.layout.pop_classify_musician, null);
        tipsText=(TextView)contentView.findViewById(R.id.tips);
        recyclerView = (RecyclerView)contentView.findViewById(R.id.rv);
        panelLayout=(LinearLayout)contentView.findViewById(R.id.tmpLayout);
        headView=contentView.findViewById(R.id.head);
        this.title = title;
        this.items = items;
        setContentView(contentView);
        setOutsideTouchable(true);
        setFocusable(true);
        // -1 is MATCH_PARENT, so the popup covers the whole window until showAt trims the height.
        setWidth(-1);
        setHeight(-1);
        setBackgroundDrawable(new ColorDrawable(0));
        this.activity = activity;
        this.listener = listener;
        tipsText.setText(title);
        recyclerView.setLayoutManager(new FlowLayoutManager(activity));
        choiceAdapter=new ChoiceTitleAdapter(activity,items,"MyApplication");
        choiceAdapter.setListener(new AdapterListener() {
            @Override
            public void itemCallBack(ItemHolder itemHolder) {
                String s = (String) itemHolder.getData();
                if(ClassifyPopupWindow.this.listener!=null){
                    // indexOf returns the first match, so duplicate labels always report the first
                    // index, and a label not in items reports -1.
                    ClassifyPopupWindow.this.listener.onItemSelected(items.indexOf(s));
                }
            }
        });
        recyclerView.setAdapter(choiceAdapter);
        // Tapping the head or the bare content area goes through the animated dismiss below, not
        // an instant close.
        headView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void showAt(View v, final int position) {
        // y is always 0, so the dip2px offset passed to showAsDropDown is 0 pixels.
        int y = 0;
        if (Build.VERSION.SDK_INT >= 24) {
            Rect anchorLocation = new Rect();
            v.getGlobalVisibleRect(anchorLocation);
            // On API 24 and later the height is cut to the space below the anchor's visible bottom
            // edge, e.g. a 1920 px screen with the anchor ending at 300 px gives 1620 px.
            this.setHeight(v.getResources().getDisplayMetrics().heightPixels - anchorLocation.bottom);
            this.showAsDropDown(v, 0, -DisplayUtil.dip2px(this.activity, y));
        } else {
            this.showAsDropDown(v, 0, -DisplayUtil.dip2px(this.activity, y));
        }
                // The selection is applied 100 ms after showing, once the popup is on screen.
                recyclerView.postDelayed(new java.lang.Runnable() {
                    @Override
                    public void run() {
                        selectItem(position);
                    }
                },100);
        // Content starts fully transparent and the panel hidden, so nothing shows before the
        // delayed entry animation, which reads the panel's laid-out height.
        contentView.setAlpha(0);
        panelLayout.setVisibility(View.INVISIBLE);
        panelLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                panelLayout.setVisibility(View.VISIBLE);
                // The panel slides from one panel height above its place down to 0, while the
                // whole content's alpha follows the animated fraction from 0 to 1 over 300 ms.
                ObjectAnimator alpha = ObjectAnimator.ofFloat(panelLayout, "translationY", -panelLayout.getHeight(),0);
                alpha.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator a) {
                        float fraction = a.getAnimatedFraction();
                        contentView.setAlpha(fraction);
                    }
                });
                alpha.setDuration(300).start();
            }
        },200);


    }

    /**
     * Marks the position in the adapter and redraws every row so the old highlight is cleared.
     */
    private void selectItem(int position) {
        choiceAdapter.setSelectedPosition(position);
        choiceAdapter.notifyDataSetChanged();
    }

    @Override
    public void dismiss() {
        // An INVISIBLE panel has either never been shown or has just finished sliding out, so the
        // window closes at once.
        if (panelLayout.getVisibility()== View.INVISIBLE){
            super.dismiss();
        }else {
            // Slides the panel up by its own height while fading the content from 1 to 0.
            ObjectAnimator alpha = ObjectAnimator.ofFloat(panelLayout, "translationY", 0,-panelLayout.getHeight());
            alpha.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator a) {
                    float fraction = a.getAnimatedFraction();
                    contentView.setAlpha(1-fraction);
                }
            });
            alpha.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    panelLayout.setVisibility(View.INVISIBLE);
                    // Hiding the panel first makes this second dismiss take the immediate branch
                    // above.
                    ClassifyPopupWindow.this.dismiss();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            alpha.setDuration(300).start();
        }
    }

    public interface OnItemSelectListener {
        void onItemSelected(int position);
    }
}
