/*
 * Holds one shared list of selected songs and a list of labels, created lazily by getInstance.
 * Callers change them through its methods or directly on the live lists the getters return; clear
 * empties both and drops the instance, so the next getInstance starts fresh.
 */
package com.dalvotix.client.community.util;

import com.dalvotix.client.model.Song;

import java.util.ArrayList;

public class SelectedSongs {
    private static SelectedSongs instance ;
    private ArrayList<Song> songs;
    private ArrayList<String> labels;


    private SelectedSongs() {
        songs = new ArrayList<>();
        labels = new ArrayList<>();
    }

    public static SelectedSongs getInstance(){
        if (instance == null){
            instance = new SelectedSongs();
        }
        return instance;
    }

    public ArrayList<String> getLabels() {
        return labels;
    }

    public ArrayList<Song> getSongs() {
        return songs;
    }

    public void removeLabel(String label){
        labels.remove(label);
    }

    public void addLabel(String label){
        labels.add(label);
    }

    public boolean containsSong(Song song){
        for (int i = 0; i < songs.size(); i++) {
            // Membership is by net key, not object identity, whereas removeSong relies on the
            // list's equals-based removal.
            if(songs.get(i).getNetKey().equals(song.getNetKey())){
                return true;
            }
        }
        return false;
    }

    public void addSong(Song song){
        songs.add(song);
    }

    public void removeSong(Song song){
        songs.remove(song);
    }

    public void clear(){
        if (songs != null) {
            songs.clear();
        }
        if (labels != null) {
            labels.clear();
        }
        instance = null;
    }
}
