/*
 * Implements a bounded queue in which a null slot means free. offer fills the slot for the
 * producer index, and poll empties the slot for the consumer index. Each then publishes its
 * advanced index with putOrderedLong and never uses compare-and-set.
 */
package rx.internal.util.b;

@SuppressWarnings("unused")
public final class d_2<E> extends i<E> {
    public d_2(final int capacity) {
        super(capacity);
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean offer(final E e) {
        // Null is refused because a null slot marks free space to both offer and poll.
        if (null == e) {
            throw new NullPointerException("null elements not allowed");
        }

        final E[] buffer = this.c;
        final long producerIndex = this.producerIndex;
        final long offset = a(producerIndex);

        // A slot still occupied means the consumer has not drained it, so the queue is full and
        // nothing advances.
        if (null != a(buffer, offset)) {
            return false;
        }

        // The element is stored before the index is published, so a reader that sees the new index
        // also finds the element.
        a(buffer, offset, e);
        c(producerIndex + 1L);

        return true;
    }

    @Override
    public E poll() {
        final long consumerIndex = this.consumerIndex;
        final long offset = a(consumerIndex);
        final E[] buffer = this.c;
        final E e = a(buffer, offset);

        if (null == e) {
            return null;
        }

        a(buffer, offset, null);
        d(consumerIndex + 1L);

        return e;
    }

    @Override
    public E peek() {
        // Reads without clearing the slot or advancing the index.
        return b(a(consumerIndex));
    }

    @Override
    public int size() {
        // With consumer 5, producer 9 and consumer still 5 on the re-read, the loop stops and size
        // is 4.
        long before = b();
        long currentProducerIndex;

        // Re-read until the consumer index is stable around the producer read
        while (true) {
            currentProducerIndex = a();
            final long after = b();
            if (before == after) {
                break;
            }

            before = after;
        }

        return (int) (currentProducerIndex - before);
    }

    @Override
    public boolean isEmpty() {
        return a() == b();
    }

    private void c(final long newIndex) {
        q.a.putOrderedLong(this, f, newIndex);
    }

    private void d(final long newIndex) {
        q.a.putOrderedLong(this, e, newIndex);
    }

    private long a() {
        return q.a.getLongVolatile(this, f);
    }

    private long b() {
        return q.a.getLongVolatile(this, e);
    }
}
