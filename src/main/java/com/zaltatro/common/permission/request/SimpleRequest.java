/*
 * Checks a set of Android permissions for a target and reports the outcome through two callbacks.
 * Callers chain setPermissions, onGranted2 and onDenied, then call execute, which asks the shared
 * checker about each permission using the target's context. An empty denied list routes to the
 * granted callback with every requested permission; otherwise only the missing ones go to the
 * denied callback.
 */
package com.zaltatro.common.permission.request;

import com.zaltatro.common.permission.Action;
import com.zaltatro.common.permission.checker.PermissionChecker;
import com.zaltatro.common.permission.checker.SupportChecker;
import com.zaltatro.common.permission.target.Target;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class SimpleRequest implements Request2 {
    private static final PermissionChecker checker = new SupportChecker();

    private Target target;
    private String[] permissions;
    private Action<List<String>> granted;
    private Action<List<String>> denied;

    SimpleRequest(Target target) {
        this.target = target;
    }

    @Override
    public Request2 setPermissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    @Override
    public Request2 onGranted2(Action<List<String>> action) {
        this.granted = action;
        return this;
    }

    @Override
    public Request2 onDenied(Action<List<String>> action) {
        this.denied = action;
        return this;
    }

    @Override
    public void execute() {
        // setPermissions must have been called first, since findDenied iterates over the stored
        // array.
        final List<String> deniedPermissions = findDenied(target, permissions);
        if (deniedPermissions.isEmpty())
            notifyGranted();
        else
            notifyDenied(deniedPermissions);
    }

    private void notifyGranted() {
        if (granted != null) {
            final List<String> grant = Arrays.asList(permissions);
            try{
                granted.onAction(grant);
            }catch (Exception e){
                if (denied!=null){
                    denied.onAction(grant);
                }
            }
        }
    }

    private void notifyDenied(List<String> deniedPermissions) {
        if (denied != null) {
            denied.onAction(deniedPermissions);
        }
    }

    private static List<String> findDenied(Target target, String... permissions) {
        // Permissions are collected in request order, so a missing permission listed twice appears
        // twice.
        List<String> denied = new ArrayList<>(1);
        for (String permission : permissions) {
            if (!checker.hasPermission(target.getContext(), permission))
                denied.add(permission);
        }
        return denied;
    }
}
