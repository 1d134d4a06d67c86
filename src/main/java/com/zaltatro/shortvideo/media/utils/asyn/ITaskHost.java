package com.zaltatro.shortvideo.media.utils.asyn;

/** The owner of background tasks; results are only delivered while it is alive. */
public interface ITaskHost {
    boolean isAlive();
}
