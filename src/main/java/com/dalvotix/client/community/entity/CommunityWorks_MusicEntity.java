/*
 * Empty class with no fields, methods or supertype beyond Object.
 */
package com.dalvotix.client.community.entity;

public class CommunityWorks_MusicEntity {
}
