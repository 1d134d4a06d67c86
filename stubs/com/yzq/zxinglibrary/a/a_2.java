// Stand-in for zxinglibrary (com.yzq.zxinglibrary, not served by Maven Central): only the members this project calls.
package com.yzq.zxinglibrary.a;

import java.io.Serializable;

/**
 * Options for the scan screen, passed in its intent as "zxingConfig". The stand-in scan screen
 * keeps them but shows the same plain camera view whatever they are.
 */
public class a_2 implements Serializable {
    private static final long serialVersionUID = 1L;

    private boolean a;
    private boolean b;
    private boolean c;
    private boolean d;
    private boolean e;

    public void a(boolean value) {
        a = value;
    }

    public void b(boolean value) {
        b = value;
    }

    public void c(boolean value) {
        c = value;
    }

    public void d(boolean value) {
        d = value;
    }

    public void e(boolean value) {
        e = value;
    }
}
