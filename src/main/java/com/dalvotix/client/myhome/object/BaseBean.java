/*
 * Empty serializable base type that declares no fields or methods of its own.
 */
package com.dalvotix.client.myhome.object;

import java.io.Serializable;

public class BaseBean implements Serializable {

}
