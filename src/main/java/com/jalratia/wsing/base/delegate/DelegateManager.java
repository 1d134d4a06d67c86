/*
 * Keeps an ordered list of delegates with no nulls or duplicates, and forwards each result and
 * lifecycle step to every delegate in turn.
 */
package com.jalratia.wsing.base.delegate;

import com.jalratia.wsing.base.LogicResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The delegates of a screen: hands each of them the screen's results and lifecycle steps, in the
 * order they were added.
 */
public class DelegateManager<T extends Delegate> implements ResultListener {

    private final List<T> delegates = new ArrayList<>();

    public void add(T delegate) {
        // Duplicates are found by equals, so a delegate added twice keeps one entry and gets each
        // call once.
        if (delegate != null && !delegates.contains(delegate)) {
            delegates.add(delegate);
        }
    }

    public List<T> getDelegates() {
        return delegates;
    }

    @Override
    public void onResult(LogicResult result, int originRequest) {
        // Iterating a copy lets a delegate add another one during the call; the new one gets only
        // later calls.
        for (T delegate : new ArrayList<>(delegates)) {
            delegate.onResult(result, originRequest);
        }
    }

    public void onResume() {
        for (T delegate : new ArrayList<>(delegates)) {
            delegate.onResume();
        }
    }

    public void onPause() {
        for (T delegate : new ArrayList<>(delegates)) {
            delegate.onPause();
        }
    }

    public void onDestroy() {
        for (T delegate : new ArrayList<>(delegates)) {
            delegate.onDestroy();
        }
    }
}
