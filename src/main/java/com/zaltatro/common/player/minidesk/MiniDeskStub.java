/*
 * Declares an empty public class with no fields or methods.
 */
package com.zaltatro.common.player.minidesk;

public class MiniDeskStub{
}
