// Stand-in for Banner (com.youth.banner, not served by Maven Central): only the members this project calls.
package com.youth.banner.a;

/** Told which page of a banner was tapped. */
public interface b_2 {
    /** position: the tapped page, from 0 to the number of images - 1. */
    void a(int position);
}
