package com.dalvotix.client.net;

/**
 * The server answered that the requested song does not exist. LyricFetcher reports it as
 * NotFindError with this exception's message.
 */
public class SongNotFoundException extends Exception {
}
