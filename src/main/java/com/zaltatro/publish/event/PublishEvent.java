/*
 * Empty marker event, posted when publishing starts or a draft is saved.
 */
package com.zaltatro.publish.event;

public class PublishEvent {}
