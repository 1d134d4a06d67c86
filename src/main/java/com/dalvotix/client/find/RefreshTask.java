package com.dalvotix.client.find;

/**
 * Reloads the first page of the feed's current tab, as a pull to refresh does (after the user
 * logs out, so the rows no longer show the old user's state).
 */
public class RefreshTask implements Runnable {

    private final FindDynamicFragment fragment;

    public RefreshTask(FindDynamicFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        new DataLoadTask(fragment, 2, fragment.getCurrentTab()).run();
    }
}
