/*
 * Declares an empty public class with no fields, constructors or methods of its own.
 */
package com.zaltatro.common.player.minidesk;

public class MiniDeskBase {
}
