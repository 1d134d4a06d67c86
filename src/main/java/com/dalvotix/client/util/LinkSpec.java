/*
 * Mutable holder pairing a url string with int start and end positions.
 */
package com.dalvotix.client.util;

class LinkSpec {
    String url;
    int start;
    int end;
}
