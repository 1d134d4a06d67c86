/*
 * Declares an event type with no fields or methods.
 */
package com.zaltatro.framework.download.provider.news;

public class NotifyDownEvent {
}
