// Stand-in for the China Mobile one-key login SDK (not served; sign-in service): only the members this project calls.
package com.cmic.sso.sdk.utils.rglistener;

import android.content.Context;

public interface CustomInterface {
    void onClick(Context context);
}
