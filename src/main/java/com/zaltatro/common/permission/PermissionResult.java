package com.zaltatro.common.permission;

import com.zaltatro.common.permission.rationale.BaseRationale;

import java.util.List;

/**
 * The key a result is recorded under: the rationale's own key, or "" for a rationale without one.
 */
public final class PermissionResult {

    private PermissionResult() {
    }

    @SuppressWarnings("unchecked")
    public static String of(RationaleListener<List<String>> listener, List<String> permissions) {
        if (listener instanceof BaseRationale) {
            String key = ((BaseRationale<List<String>>) listener).getKey(permissions);
            return key == null ? "" : key;
        }
        return "";
    }
}
