/*
 * Binds the upload list screen's views into UploadActivity's fields and wires its back button
 * whenever a content view is set, then calls afterViews. onCreate uses the same order as the other
 * notifier-based activity: make the own notifier current, register in init_, run super.onCreate,
 * restore the old notifier, then set activity_upload. That last call fires onViewChanged.
 */
package com.dalvotix.client.uploads;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.widget.RectAnimationParentView;
import com.dalvotix.client.widget.XXListView;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UploadActivity_
    extends UploadActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in onViewChangedNotifier_ before init_ is what makes this activity's
        // registration apply to its own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Binding does not happen until this layout is set; before this point the inherited view
        // fields are unassigned.
        setContentView(R.layout.activity_upload);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On SDK levels below 5, a non-repeated Back press calls onBackPressed before the key is
        // passed on.
        if ((SdkVersionHelper.getSdkInt() < 5)&&(keyCode == KeyEvent.KEYCODE_BACK)) {
            if (event.getRepeatCount() == 0) {
                this.onBackPressed();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        backButton = ((ImageView) hasViews.findViewById(R.id.client_layer_back_button));
        titleView = ((TextView) hasViews.findViewById(R.id.client_layer_title_text));
        listView = ((XXListView) hasViews.findViewById(R.id.lv_upload));
        // The help button is only bound here; no click handler is attached to it in this class.
        helpButton = ((RectAnimationParentView) hasViews.findViewById(R.id.client_layer_help_button));
        {
            View view = hasViews.findViewById(R.id.client_layer_back_button);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        // Back is delegated to UploadActivity's client_layer_back_button method
                        // instead of calling finish directly.
                        client_layer_back_button();
                    }

                }
                );
            }
        }
        // Called after the four fields are bound and the back listener is set, so afterViews can
        // rely on them.
        afterViews();
    }

    @Override
    public View findViewById(int id) {
        return super.findViewById(id);
    }
}
