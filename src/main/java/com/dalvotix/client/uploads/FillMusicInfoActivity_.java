/*
 * Binds the upload-details layout into FillMusicInfoActivity's inherited fields and attaches click
 * handlers every time a content view is set. During onCreate a per-instance notifier is made
 * current, so init_ registers this activity with it while super.onCreate runs; the previous
 * notifier is then restored. After that, setContentView inflates the layout and fires the
 * notifier, which calls onViewChanged. onViewChanged looks up each view, wires back to finish,
 * help to client_layer_help_button and replace to startSelectUpload, and finally calls afterViews.
 */
package com.dalvotix.client.uploads;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.widget.CustomerFrameLayout;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FillMusicInfoActivity_ extends FillMusicInfoActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Each instance has its own notifier, so only listeners registered while it was current are
     * told about this activity's views.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current before. Making ours current first
        // is what sends the registration in init_ to onViewChangedNotifier_.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restores the earlier notifier so registrations made elsewhere after this point do not
        // land on this activity's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after super.onCreate, and this call is what triggers
        // onViewChanged and afterViews.
        setContentView(R.layout.activity_fill_musicinfo);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // All three setContentView overloads notify, so fields and listeners are rebound whenever
        // the content view is replaced, not just the first time.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id yields null and a cast of null succeeds, so any of these fields can end up
        // null if the layout lacks the view.
        scrollView = ((ScrollView) hasViews.findViewById(R.id.scrollView));
        sizeText = ((TextView) hasViews.findViewById(R.id.tv_size));
        backButton20 = ((TextView) hasViews.findViewById(R.id.client_layer_back_button));
        replaceButton = ((Button) hasViews.findViewById(R.id.btn_replace));
        rootLayout = ((CustomerFrameLayout) hasViews.findViewById(R.id.rl));
        nameText = ((TextView) hasViews.findViewById(R.id.tv_name));
        helpButton10 = ((TextView) hasViews.findViewById(R.id.client_layer_help_button));
        titleText = ((TextView) hasViews.findViewById(R.id.client_layer_title_text));
        contentLayout = ((LinearLayout) hasViews.findViewById(R.id.ll_content));
        {
            View view = hasViews.findViewById(R.id.client_layer_back_button);
            // The null check lets a layout without this button skip wiring instead of throwing.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        finish();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.client_layer_help_button);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        client_layer_help_button();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.findViewById(R.id.btn_replace);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        startSelectUpload();
                    }

                }
                );
            }
        }
        // afterViews runs last, when every field is bound and every listener is attached.
        afterViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below SDK level 5, only the first Back key event (repeat count 0) is routed to
        // onBackPressed. super.onKeyDown still receives every key.
        if ((SdkVersionHelper.getSdkInt() < 5)&&(keyCode == KeyEvent.KEYCODE_BACK)) {
            if (event.getRepeatCount() == 0) {
                this.onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }
}
