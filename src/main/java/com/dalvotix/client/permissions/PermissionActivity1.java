/*
 * Registers no behavior of its own; it only subclasses the library's PermissionActivity.
 */
package com.dalvotix.client.permissions;

import com.zaltatro.common.permission.PermissionActivity;

public class PermissionActivity1 extends PermissionActivity {
}
