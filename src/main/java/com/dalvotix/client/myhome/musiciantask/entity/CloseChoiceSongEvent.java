/*
 * Serializable class with no fields, so its instances carry no data.
 */
package com.dalvotix.client.myhome.musiciantask.entity;

import java.io.Serializable;

public class CloseChoiceSongEvent implements Serializable{ }
