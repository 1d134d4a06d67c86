/*
 * Builds, in code, a ListView in multiple-choice mode above two buttons. setSongs keeps its own
 * copy of the songs and builds the adapter from their names in the same order, so row i always
 * stands for songs.get(i). On delete, the checked row positions are mapped back to songs through
 * that shared index.
 */
package com.dalvotix.client.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dalvotix.client.model.Song;

import java.util.ArrayList;

/**
 * Lists songs with a check box each; "删除" hands the checked songs to the listener's
 * confirmDelete and closes the dialog, "取消" closes it. Nothing is sent when no song is checked.
 */
public class SongSelectDialog extends Dialog implements View.OnClickListener {

    private final ListView listView;
    private final Button cancelButton;
    private final Button deleteButton;
    /**
     * The dialog's own copy; its order must match the adapter rows, because checked positions are
     * looked up in it.
     */
    private final ArrayList<Song> songs = new ArrayList<Song>();
    private SongListListener songListListener;
    /** Kind of list shown; 0, the only one used, is the play queue. */
    private int type;

    /**
     * The list gets height 0 and weight 1, so it takes all the space above the button row and the
     * buttons stay visible.
     */
    public SongSelectDialog(Context context) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        listView = new ListView(context);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        cancelButton = new Button(context);
        cancelButton.setText("取消");
        cancelButton.setOnClickListener(this);
        deleteButton = new Button(context);
        deleteButton.setText("删除");
        deleteButton.setOnClickListener(this);
        buttons.addView(cancelButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(deleteButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    public void setSongListListener(SongListListener songListListener) {
        this.songListListener = songListListener;
    }

    public void setType(int type) {
        this.type = type;
    }

    /** Shows a copy of the songs, all unchecked. */
    public void setSongs(ArrayList<Song> songs) {
        // The caller's list is copied, so later changes to it do not move rows out of step with
        // this one; songs must not be null.
        this.songs.clear();
        this.songs.addAll(songs);
        ArrayList<String> names = new ArrayList<String>();
        for (Song song : this.songs) {
            names.add(song.getName());
        }
        listView.setAdapter(new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_list_item_multiple_choice, names));
        // Without this, checks made on an earlier list would stay on the same positions of the new
        // one.
        listView.clearChoices();
    }

    @Override
    public void onClick(View v) {
        if (v == deleteButton) {
            ArrayList<Song> checked = new ArrayList<Song>();
            // Null is guarded against; otherwise only the positions within songs are read, in row
            // order.
            SparseBooleanArray positions = listView.getCheckedItemPositions();
            for (int i = 0; i < songs.size(); i++) {
                if (positions != null && positions.get(i)) {
                    checked.add(songs.get(i));
                }
            }
            // With nothing checked the dialog stays open and the listener is not called.
            if (checked.isEmpty()) {
                return;
            }
            // The dialog closes before confirmDelete, so the listener can open its own
            // confirmation on top.
            dismiss();
            if (songListListener != null) {
                songListListener.confirmDelete(checked);
            }
        } else if (v == cancelButton) {
            dismiss();
        }
    }
}
