// Stand-in for the Zhima (Sesame) certification SDK (not served; identity service): only the members this project calls.
package com.zhima;

public interface ZhiMaListener {
    void onFinish(boolean cancel, boolean netErr, int requestNum);
}
