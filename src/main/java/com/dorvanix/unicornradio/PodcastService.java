package com.dorvanix.unicornradio;

/**
 * Plays a podcast episode the way RadioService plays a stream.
 */
public class PodcastService extends RadioService {
}
