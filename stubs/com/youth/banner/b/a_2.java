// Stand-in for Banner (com.youth.banner, not served by Maven Central): only the members this project calls.
package com.youth.banner.b;

import android.content.Context;
import android.view.View;

/** Makes the view of a banner page and shows one image (or other data) in it. */
public interface a_2<T extends View> {
    T a(Context context);

    void a(Context context, Object data, T view, int position);
}
