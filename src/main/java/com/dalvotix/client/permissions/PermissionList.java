/*
 * Holds an array of permission names and returns it through a getter.
 */
package com.dalvotix.client.permissions;

public class PermissionList {
	String[] permissions;

	public String[] getPermissions() {
		return permissions;
	}
}
