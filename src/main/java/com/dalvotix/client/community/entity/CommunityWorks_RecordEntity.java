/*
 * Subclass of Post that adds no fields or methods of its own.
 */
package com.dalvotix.client.community.entity;

public class CommunityWorks_RecordEntity extends Post{
}
