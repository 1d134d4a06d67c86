// Stand-in for Huawei HMS push (not served; push service): only the members this project calls.
package com.huawei.hmf.tasks;

/** A task that has already finished; the stand-in only makes failed ones. */
public class Task<T> {
    private final Exception exception;

    public Task(Exception exception) {
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public Exception getException() {
        return exception;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        if (listener != null) {
            listener.onComplete(this);
        }
        return this;
    }
}
