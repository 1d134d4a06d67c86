package com.zaltatro.common.permission.rationale;

import com.zaltatro.common.permission.RationaleListener;

/**
 * A rationale whose answers are remembered: getKey names the record that a grant after this
 * rationale is stored under.
 */
public abstract class BaseRationale<T> implements RationaleListener<T> {

    public abstract String getKey(T data);
}
