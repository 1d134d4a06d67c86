// Stand-in for the vivo push SDK (not served; push service): only the members this project calls.
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int state);
}
