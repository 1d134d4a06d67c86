package com.zaltatro.shortvideo.media.utils.asyn;

/** Receives the outcome of an ITask on the main thread. */
public interface IResult<T> {
    void onSuccess(T result);

    void onFail();
}
