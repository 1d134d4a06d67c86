/*
 * Only holds DecodeCallback, a package-private interface that declares no methods.
 */
package com.zaltatro.common.decodeHelper;

public class DecodeCallbackHolder {

   interface DecodeCallback{
    }
}
