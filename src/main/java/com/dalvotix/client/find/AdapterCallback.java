package com.dalvotix.client.find;

/**
 * What the feed's rows ask of the feed: deleting one of the user's own posts, after a confirm.
 */
public class AdapterCallback {

    private final FindDynamicFragment fragment;

    public AdapterCallback(FindDynamicFragment fragment) {
        this.fragment = fragment;
    }

    public void onDelete(int position) {
        fragment.confirmDelete(position);
    }
}
