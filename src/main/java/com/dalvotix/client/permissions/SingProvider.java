/*
 * Subclasses the support FileProvider without adding any behavior of its own.
 */
package com.dalvotix.client.permissions;

import android.support.v4.content.FileProvider;

public class SingProvider extends FileProvider {
}
