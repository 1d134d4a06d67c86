package com.zaltatro.shortvideo.media.utils.asyn;

/** Work run off the main thread, giving a result. */
public interface ITask<T> {
    T run();
}
