/*
 * Runtime check helpers that throw on failed null checks, on unsupported direct calls and
 * unconditionally in a(); a(Object, Object) is a null-safe equality test. a(), a(Object, String)
 * and b(String) pass their exception through a(T) before throwing. That cuts its stack trace so it
 * starts below the last frame of this class and points at the caller.
 */
package kotlin.jvm.b;

import java.util.Arrays;
import java.util.List;

public class d_2 {
    private d_2(){}

    public static void a() {
        throw a(new kotlin.b_2());
    }

    public static void a(Object value, String name) {
        if(value == null) {
            throw a(new IllegalStateException(name + " must not be null"));
        }
    }

    public static void b(Object value, String name) {
        if(value == null) {
            b(name);
        }

    }

    private static void b(String name) {
        // Index 3 is read as the method that called b(Object, String), counting the frames of
        // getStackTrace, this method and b(Object, String) above it.
        StackTraceElement element = Thread.currentThread().getStackTrace()[3];
        String className = element.getClassName();
        String methodName = element.getMethodName();
        throw a(new IllegalArgumentException("Parameter specified as non-null is null: method " + className + "." + methodName + ", parameter " + name));
    }

    public static boolean a(Object first, Object second) {
        return first == null?second == null:first.equals(second);
    }

    public static void b() {
        a("This function has a reified type parameter and thus can only be inlined at compilation time, not called directly.");
    }

    public static void a(String message) {
        throw new UnsupportedOperationException(message);
    }

    public static void a(int id, String name) {
        b();
    }

    private static <T extends Throwable> T a(T throwable) {
        return a(throwable, d_2.class.getName());
    }

    // Removes the stack frames up to and including the last one of the given class
    static <T extends Throwable> T a(T throwable, String className) {
        StackTraceElement[] stackTrace = throwable.getStackTrace();
        int length = stackTrace.length;
        int lastIndex = -1;

        // Keeps the last match, not the first. For a trace [d_2, d_2, Caller, ...], lastIndex is 1
        // and the kept frames start at Caller. With no match, lastIndex stays -1 and the whole
        // trace is kept.
        for(int i = 0; i < length; ++i) {
            if(className.equals(stackTrace[i].getClassName())) {
                lastIndex = i;
            }
        }

        List list = Arrays.asList(stackTrace);
        int start = lastIndex + 1;
        List remaining = list.subList(start, stackTrace.length);
        throwable.setStackTrace((StackTraceElement[])remaining.toArray(new StackTraceElement[remaining.size()]));
        return throwable;
    }
}
