package com.zaltatro.svapm.core.common.id;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Client ids of the statistics entries: increasing and unique within the process, starting from
 * the time the process first asks.
 */
public class IdGenerator {
    private static final AtomicLong lastId = new AtomicLong(System.currentTimeMillis());

    public static long nextId() {
        return lastId.incrementAndGet();
    }
}
