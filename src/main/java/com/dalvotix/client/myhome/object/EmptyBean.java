/*
 * Serializable type with no fields or methods, so its instances carry no data.
 */
package com.dalvotix.client.myhome.object;

import java.io.Serializable;

public class EmptyBean implements Serializable {
}
