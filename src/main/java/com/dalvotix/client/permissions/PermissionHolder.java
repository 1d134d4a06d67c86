/*
 * Holds a package-set permission array that stays null until assigned.
 */
package com.dalvotix.client.permissions;

public class PermissionHolder {

    String[] permissions;

    public String[] getPermissions() {
        return permissions;
    }
}
