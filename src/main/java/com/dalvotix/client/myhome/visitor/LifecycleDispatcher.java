package com.dalvotix.client.myhome.visitor;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands a page's resume, pause and destroy on to the controllers registered with it, in the order
 * they were registered.
 */
public class LifecycleDispatcher {

    /** A controller that follows its page's lifecycle. */
    public interface Lifecycle {
        void onResume();

        void onPause();

        void onDestroy();
    }

    private final List<Lifecycle> observers = new ArrayList<>();

    public void register(Lifecycle observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void onResume() {
        for (Lifecycle observer : new ArrayList<>(observers)) {
            observer.onResume();
        }
    }

    public void onPause() {
        for (Lifecycle observer : new ArrayList<>(observers)) {
            observer.onPause();
        }
    }

    public void onDestroy() {
        for (Lifecycle observer : new ArrayList<>(observers)) {
            observer.onDestroy();
        }
        observers.clear();
    }
}
