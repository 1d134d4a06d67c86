package midevik;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the pull-to-zoom demo (MainTestActivity): a plain list to scroll under the header.
 * A fling handed over from the footer continues in the list; a page that is off screen ignores it.
 */
public class PullPageFragment extends Fragment {

    private static final int ROWS = 30;

    private ListView listView;
    private boolean offscreen;

    public void setOffscreen(boolean offscreen) {
        this.offscreen = offscreen;
    }

    public void fling(int velocityY) {
        if (!offscreen && listView != null) {
            listView.fling(velocityY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(inflater.getContext());
        List<String> rows = new ArrayList<>();
        for (int i = 1; i <= ROWS; i++) {
            rows.add("Item " + i);
        }
        listView.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, rows));
        return listView;
    }
}
