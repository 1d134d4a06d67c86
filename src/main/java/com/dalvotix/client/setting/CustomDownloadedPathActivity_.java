/*
 * Binds CustomDownloadedPathActivity's views and click handlers in the AndroidAnnotations style.
 * onCreate makes this class's notifier current while super.onCreate runs, so this activity
 * registers as its listener, then restores the previous notifier and sets the custom_downloaded
 * layout. Each setContentView override notifies after the content changes. That runs
 * onViewChanged, which assigns the inherited view fields, attaches the help, back, save, create
 * and folder-item handlers, and calls initViews last.
 */
package com.dalvotix.client.setting;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.widget.RectAnimationParentView;
import com.dalvotix.client.widget.XXListView;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CustomDownloadedPathActivity_
  extends CustomDownloadedPathActivity
  implements HasViews, OnViewChangedListener
{

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  private void injectFromBundle(Bundle savedInstanceState) {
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
  public void onCreate(Bundle savedInstanceState) {
    // replaceNotifier returns the notifier that was current; the static registration in
    // injectFromBundle goes to whichever notifier is current, so it must run between the two
    // replace calls.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    injectFromBundle(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // Runs after the previous notifier is restored; this call triggers onViewChanged through the
    // override above.
    setContentView(R.layout.custom_downloaded);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // Fields of the superclass, reassigned each time a content view is set.
    titleText = ((TextView) hasViews.findViewById(R.id.client_layer_title_text));
    saveButton = ((Button) hasViews.findViewById(R.id.save));
    pathText = ((TextView) hasViews.findViewById(R.id.path));
    helpButton = ((RectAnimationParentView) hasViews.findViewById(R.id.client_layer_help_button));
    listView = ((XXListView) hasViews.findViewById(R.id.lv_custom_downloaded));
    backButton = ((ImageView) hasViews.findViewById(R.id.client_layer_back_button));
    createButton = ((Button) hasViews.findViewById(R.id.create));
    {
      View view = hasViews.findViewById(R.id.client_layer_help_button);
      // A layout without this view simply gets no listener instead of failing.
      if (view!= null) {
        view.setOnClickListener(new View.OnClickListener() {


          @Override
          public void onClick(View view) {
            onHelpClick();
          }

        }
        );
      }
    }
    {
      View view = hasViews.findViewById(R.id.client_layer_back_button);
      if (view!= null) {
        view.setOnClickListener(new View.OnClickListener() {


          @Override
          public void onClick(View view) {
            onBackClick();
          }

        }
        );
      }
    }
    {
      View view = hasViews.findViewById(R.id.save);
      if (view!= null) {
        view.setOnClickListener(new View.OnClickListener() {


          @Override
          public void onClick(View view) {
            savePath();
          }

        }
        );
      }
    }
    {
      View view = hasViews.findViewById(R.id.create);
      if (view!= null) {
        view.setOnClickListener(new View.OnClickListener() {


          @Override
          public void onClick(View view) {
            showCreateFolderDialog();
          }

        }
        );
      }
    }
    {
      // Looked up as an AdapterView so item clicks can be handled; the tapped position is passed
      // to enterFolder unchanged.
      AdapterView<?> view = ((AdapterView<?> ) hasViews.findViewById(R.id.lv_custom_downloaded));
      if (view!= null) {
        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {


          @Override
          public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            enterFolder(position);
          }

        }
        );
      }
    }
    // Called after every field and listener is set, so initViews can use them.
    initViews();
  }

  @Override
  public boolean onKeyDown(int keyCode, final KeyEvent event) {
    // Below SDK 5 the platform does not send the back key to onBackPressed, so the first
    // non-repeated press is forwarded here; the event still goes to super.
    if ((SdkVersionHelper.getSdkInt() < 5)&&(keyCode == KeyEvent.KEYCODE_BACK)) {
      if ((event.getRepeatCount() == 0)) {
        onBackPressed();
      }
    }
    return super.onKeyDown(keyCode, event);
  }

  /**
   * Meets the HasViews contract by delegating to the activity's own lookup.
   */
  @Override
  public View findViewById(int id) {
    return super.findViewById(id);
  }
}
