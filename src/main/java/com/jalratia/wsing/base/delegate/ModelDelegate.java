/*
 * Adds a logic model to a view delegate, and on destroy releases the model and cancels requests
 * tagged with the class name.
 */
package com.jalratia.wsing.base.delegate;

import com.jalratia.wsing.base.BaseLogic;
import com.dalvotix.client.MyApplication;

public abstract class ModelDelegate<L extends BaseLogic> extends ViewDelegate implements BaseLogic.LogicCallback {
    public final String tag = getClass().getSimpleName();
    public ModelDelegate(SingBaseDelegateActivity activity) {
        super(activity);
    }

    /**
     * Runs after the super constructor but before subclass fields are set, so createModel must not
     * read them.
     */
    protected L model = createModel();

    protected abstract L createModel();

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(model!=null) {
            model.onDestroy();
        }

        MyApplication.getRequestQueenManager().cancelAll(tag);
    }
}
