// Stands in for an outside (obfuscated) debug monitor: while logging is on, screens report onStart (b) and onStop (c) to it.
package c.a.a.a;

public class b_2 {
    private static final b_2 instance = new b_2();
    private int startedScreens;

    public static b_2 a() {
        return instance;
    }

    public synchronized void b() {
        startedScreens++;
    }

    public synchronized void c() {
        if (startedScreens > 0) {
            startedScreens--;
        }
    }
}
