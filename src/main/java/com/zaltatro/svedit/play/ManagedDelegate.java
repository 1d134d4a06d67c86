/*
 * Adds nothing to ViewDelegate; it only tags delegates of this kind.
 */
package com.zaltatro.svedit.play;

public interface ManagedDelegate extends ViewDelegate{
}
