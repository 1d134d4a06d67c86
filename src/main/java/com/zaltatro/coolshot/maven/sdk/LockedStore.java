package com.zaltatro.coolshot.maven.sdk;

/**
 * A value guarded by a lock. Stores made with derive share the lock of the store they come from, so
 * a handle can read and swap all of them in one locked step.
 */
public class LockedStore<T> {

    public interface ValueConsumer<T> {
        void accept(LockedHandle<T> handle);
    }

    public interface ValueFunction<T, R> {
        R apply(LockedHandle<T> handle);
    }

    /**
     * Access to a store's value while its lock is held. Only valid inside update or compute.
     */
    public static class LockedHandle<T> {
        private final LockedStore<T> store;

        LockedHandle(LockedStore<T> store) {
            this.store = store;
        }

        public T getValue() {
            return store.value;
        }

        public void replaceValue(T value) {
            store.value = value;
        }

        /**
         * The value of another store that shares this lock.
         */
        public <V> V valueOf(LockedStore<V> other) {
            checkSameLock(other);
            return other.value;
        }

        /**
         * Sets another store that shares this lock and returns its old value.
         */
        public <V> V exchangeValueOf(LockedStore<V> other, V value) {
            checkSameLock(other);
            V old = other.value;
            other.value = value;
            return old;
        }

        private void checkSameLock(LockedStore<?> other) {
            if (other.lock != store.lock) {
                throw new IllegalArgumentException("store does not share this lock");
            }
        }
    }

    private final Object lock;
    private T value;

    public LockedStore(T value) {
        this(new Object(), value);
    }

    private LockedStore(Object lock, T value) {
        this.lock = lock;
        this.value = value;
    }

    /**
     * A new store with its own value that shares this store's lock.
     */
    public <V> LockedStore<V> derive(V value) {
        return new LockedStore<>(lock, value);
    }

    public void update(ValueConsumer<T> consumer) {
        synchronized (lock) {
            consumer.accept(new LockedHandle<>(this));
        }
    }

    public <R> R compute(ValueFunction<T, R> function) {
        synchronized (lock) {
            return function.apply(new LockedHandle<>(this));
        }
    }
}
