/*
 * A drop-down popup that lists saved user names. The static create inflates the list layout and
 * attaches the item-click listener to the ListView. It then builds an UsernameDropdownAdapter from
 * the names, the delete-click listener and the item height, and wraps the view in the popup. The
 * popup keeps that adapter so setUserNames can later swap the list shown. The popup takes the
 * given width, wraps its height to the list, takes focus and dismisses on outside touches. A
 * Handler on the popup dismisses it when it receives a message whose what is 256.
 */
package com.dalvotix.client.login;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.R;

import java.util.ArrayList;

public class PopUserNameWindow extends PopupWindow{

    /**
     * Set only by create, and remains null for popups built directly through a constructor.
     */
    private Context context;
    /**
     * setUserNames relies on this being set, either by create or by an explicit setAdapter call.
     */
    private UsernameDropdownAdapter adapter;
    public PopUserNameWindow() {
        super();
    }

    public PopUserNameWindow(Context context, AttributeSet attrs,
                             int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PopUserNameWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PopUserNameWindow(View contentView) {
        super(contentView);
    }

    public void setUserNames(ArrayList<String> usernames){
        // The ListView shows whatever the adapter holds, so the new names replace the old ones on
        // screen.
        adapter.updateItems(usernames);
    }

    public void setAdapter(UsernameDropdownAdapter adapter) {
        this.adapter = adapter;
    }
    public static PopUserNameWindow create(Context context,
                                           AdapterView.OnItemClickListener onItemClickListener,
                                           ArrayList<String> usernames,
                                           View.OnClickListener onDelClickListener,
                                           int width,int itemHeight){

        // Inflated with a null parent, so the popup's size comes from setWidth and setHeight below
        // rather than from layout params.
        View v = LayoutInflater.from(context).inflate(R.layout.list_username,null);
        ListView lv = (ListView) v.findViewById(R.id.lv_username_list);
        lv.setOnItemClickListener(onItemClickListener);
        UsernameDropdownAdapter adapter = new UsernameDropdownAdapter(context,usernames,onDelClickListener,itemHeight);
        lv.setAdapter(adapter);
        PopUserNameWindow popUserNameWindow = new PopUserNameWindow(v);
        popUserNameWindow.setAdapter(adapter);
        popUserNameWindow.setOutsideTouchable(true);
        popUserNameWindow.setFocusable(true);
        popUserNameWindow.setWidth(width);
        popUserNameWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // PopupWindow needs a non-null background to dismiss on outside touches and the back key
        // on older Android releases, and an empty BitmapDrawable provides one.
        popUserNameWindow.setBackgroundDrawable(new BitmapDrawable());
        popUserNameWindow.context = context;
        // usernames must be non-null here, since its size is read for the log.
        KGLog.d("usernames :" + usernames.size());
        return popUserNameWindow;
    }

    /**
     * Bound to the looper of the thread that creates the popup. A message with what 256 dismisses
     * it, and any other value goes to the default handling.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 256:
                    dismiss();
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    };
}
