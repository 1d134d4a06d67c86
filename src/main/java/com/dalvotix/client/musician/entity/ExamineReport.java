/*
 * Declares an empty class with no fields, methods or behaviour.
 */
package com.dalvotix.client.musician.entity;

public class ExamineReport {

}
