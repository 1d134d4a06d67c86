/*
 * Activity that runs its own pause, resume and destroy steps, then forwards each one to a manager
 * of delegates.
 */
package com.jalratia.wsing.base.delegate;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.SingBaseCompatActivity;

public abstract class SingBaseDelegateActivity<L extends BaseLogic, T extends Delegate>
        extends SingBaseCompatActivity<L> {

    protected DelegateManager<T> delegates;

    @Override
    protected void initClass() {
        // The manager exists only once initClass has run; before that, lifecycle forwarding and
        // addDelegate silently do nothing.
        delegates=new DelegateManager<>();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(delegates!=null) {
            delegates.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(delegates!=null) {
            delegates.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(delegates!=null) {
            delegates.onDestroy();
        }
    }

    /**
     * Added delegates receive the lifecycle calls forwarded above.
     */
    public void addDelegate(T delegate) {
        if(delegates!=null) {
            delegates.add(delegate);
        }
    }
}
