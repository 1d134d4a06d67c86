/*
 * Contract for telling the user that a selection has gone above its maximum count or below its
 * minimum count.
 */
package com.zaltatro.materialselection.a;

import android.content.Context;

public interface SelectionNotifier {
    void showMaxHint(Context context, int max);

    void showMinHint(Context context, int min);
}
