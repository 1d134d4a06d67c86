/*
 * Keeps one listener object registered on a view's ViewTreeObserver only while the view is
 * attached to a window. attach records the view and target, registers at once if the view is
 * already attached (or unconditionally below KITKAT), and installs an attach-state listener that
 * adds the target on attach and removes it on detach. The listenersAdded flag keeps add and remove
 * strictly alternating, so repeated window events never register twice. detach unhooks everything
 * and clears the state so the binder can be bound again.
 */
package com.zaltatro.keyboard.observer;

import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 监听绑定View的ViewTreeObserver，View附加到窗口时注册目标监听器，分离时移除。小于Api 16的只支持OnGlobalFocusChangeListener，
 * OnGlobalLayoutListener，OnPreDrawListener，OnTouchModeChangeListener，OnScrollChangedListener； >= Api 18 的再多支持 OnWindowAttachListener，
 * OnWindowFocusChangeListener； Api 16、17 的再多支持 OnDrawListener。
 */
public class ViewTreeObserverBinder {

    /**
     * A non-null value means the binder is bound; attach refuses a second view until detach clears
     * this.
     */
    private View attachedView;
    private View.OnAttachStateChangeListener attachListener;
    /**
     * Set after a successful add and cleared after a remove, so each add is paired with exactly
     * one remove.
     */
    private boolean listenersAdded = false;
    /**
     * Only one add method is ever called for this object, chosen by the first interface in the
     * instanceof chain that it implements.
     */
    private Object listenerTarget;

    /**
     * Returns false and changes nothing when already bound or when view is null; otherwise binds
     * and returns true.
     */
    public boolean attach(View view, Object viewTreeObserverTarget) {
        if (attachedView != null || view == null) {
            return false;
        }
        attachedView = view;
        listenerTarget = viewTreeObserverTarget;
        // isAttachedToWindow exists only from API 19, so older versions register immediately
        // without checking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (view.isAttachedToWindow()) {
                addListeners(view.getViewTreeObserver());
            }
        } else {
            addListeners(view.getViewTreeObserver());
        }
        // The listener is kept in a field so detach can remove this exact instance.
        view.addOnAttachStateChangeListener(attachListener = new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // The observer is fetched at the time of each event rather than cached from
                // attach.
                addListeners(v.getViewTreeObserver());
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                removeListeners(v.getViewTreeObserver());
            }
        });
        return true;
    }

    /**
     * Does nothing when not bound. The attach-state listener is removed first so no later window
     * event can re-add the target.
     */
    public void detach() {
        if (attachedView != null) {
            attachedView.removeOnAttachStateChangeListener(attachListener);
            // Safe to call when nothing is registered, since removeListeners returns early if
            // listenersAdded is false.
            removeListeners(attachedView.getViewTreeObserver());

            attachedView = null;
            listenerTarget = null;
            attachListener = null;
        }
    }

    /**
     * Because this is an if/else chain, a target implementing several interfaces is registered for
     * only the first. For example, an object that is both OnGlobalLayoutListener and
     * OnPreDrawListener is added only as a global-layout listener.
     */
    private void addListeners(ViewTreeObserver viewTreeObserver) {
        if (listenersAdded) {
            return;
        }
        if (listenerTarget instanceof ViewTreeObserver.OnGlobalFocusChangeListener) {
            viewTreeObserver.addOnGlobalFocusChangeListener((ViewTreeObserver.OnGlobalFocusChangeListener) listenerTarget);
        } else if (listenerTarget instanceof ViewTreeObserver.OnGlobalLayoutListener) {
            viewTreeObserver.addOnGlobalLayoutListener((ViewTreeObserver.OnGlobalLayoutListener) listenerTarget);
        } else if (listenerTarget instanceof ViewTreeObserver.OnPreDrawListener) {
            viewTreeObserver.addOnPreDrawListener((ViewTreeObserver.OnPreDrawListener) listenerTarget);
        } else if (listenerTarget instanceof ViewTreeObserver.OnTouchModeChangeListener) {
            viewTreeObserver.addOnTouchModeChangeListener((ViewTreeObserver.OnTouchModeChangeListener) listenerTarget);
        } else if (listenerTarget instanceof ViewTreeObserver.OnScrollChangedListener) {
            viewTreeObserver.addOnScrollChangedListener((ViewTreeObserver.OnScrollChangedListener) listenerTarget);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (listenerTarget instanceof ViewTreeObserver.OnWindowAttachListener) {
                viewTreeObserver.addOnWindowAttachListener((ViewTreeObserver.OnWindowAttachListener) listenerTarget);
            } else if (listenerTarget instanceof ViewTreeObserver.OnWindowFocusChangeListener) {
                viewTreeObserver.addOnWindowFocusChangeListener((ViewTreeObserver.OnWindowFocusChangeListener) listenerTarget);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (listenerTarget instanceof ViewTreeObserver.OnDrawListener) {
                viewTreeObserver.addOnDrawListener((ViewTreeObserver.OnDrawListener) listenerTarget);
            }
        } else {
            // Reached only below API 16 when the target implements none of the first five
            // interfaces.
            throw new RuntimeException("Should only observe ViewTreeObserver listeners!");
        }
        listenersAdded = true;
    }

    /**
     * Mirrors the add chain, so the same interface chosen in addListeners is the one removed here.
     */
    @SuppressWarnings("deprecation")
    private void removeListeners(ViewTreeObserver viewTreeObserver) {
        if (!listenersAdded) {
            return;
        }
        if (listenerTarget instanceof ViewTreeObserver.OnGlobalFocusChangeListener) {
            viewTreeObserver.removeOnGlobalFocusChangeListener((ViewTreeObserver.OnGlobalFocusChangeListener) listenerTarget);
        } else if (listenerTarget instanceof ViewTreeObserver.OnGlobalLayoutListener) {
            // removeOnGlobalLayoutListener was added in API 16, so older versions use the
            // deprecated removeGlobalOnLayoutListener.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                viewTreeObserver.removeGlobalOnLayoutListener((ViewTreeObserver.OnGlobalLayoutListener) listenerTarget);
            } else {
                viewTreeObserver.removeOnGlobalLayoutListener((ViewTreeObserver.OnGlobalLayoutListener) listenerTarget);
            }
        } else if (listenerTarget instanceof ViewTreeObserver.OnPreDrawListener) {
            viewTreeObserver.removeOnPreDrawListener((ViewTreeObserver.OnPreDrawListener) listenerTarget);
        } else if (listenerTarget instanceof ViewTreeObserver.OnTouchModeChangeListener) {
            viewTreeObserver.removeOnTouchModeChangeListener((ViewTreeObserver.OnTouchModeChangeListener) listenerTarget);
        } else if (listenerTarget instanceof ViewTreeObserver.OnScrollChangedListener) {
            viewTreeObserver.removeOnScrollChangedListener((ViewTreeObserver.OnScrollChangedListener) listenerTarget);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (listenerTarget instanceof ViewTreeObserver.OnWindowAttachListener) {
                viewTreeObserver.removeOnWindowAttachListener((ViewTreeObserver.OnWindowAttachListener) listenerTarget);
            } else if (listenerTarget instanceof ViewTreeObserver.OnWindowFocusChangeListener) {
                viewTreeObserver.removeOnWindowFocusChangeListener((ViewTreeObserver.OnWindowFocusChangeListener) listenerTarget);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (listenerTarget instanceof ViewTreeObserver.OnDrawListener) {
                viewTreeObserver.removeOnDrawListener((ViewTreeObserver.OnDrawListener) listenerTarget);
            }
        } else {
            throw new RuntimeException("Should only observe ViewTreeObserver listeners!");
        }
        // Clearing the flag lets the next window attach register the target again.
        listenersAdded = false;
    }
}
