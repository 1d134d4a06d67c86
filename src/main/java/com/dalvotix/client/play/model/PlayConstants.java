/*
 * Declares an empty class with no fields, constants or methods.
 */
package com.dalvotix.client.play.model;

public class PlayConstants {
}
