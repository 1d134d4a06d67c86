package com.dalvotix.client.util;

import android.text.Spannable;
import android.text.util.Linkify;

import com.dalvotix.client.model.Song;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds links in text and tells which page of the app a web link stands for: a song
 * (/yc|fc|bz/ID), a song list (/dj/ID), a user (/u/ID) or a supporter (/support/ID).
 */
public class KGLinkify {
    private static final Pattern SONG = Pattern.compile("^https?://[^/]+/(yc|fc|bz)/(\\d+)(\\.html?)?/?(\\?.*)?$");
    private static final Pattern SONG_LIST = Pattern.compile("^https?://[^/]+/dj/([\\w-]+)(\\.html?)?/?(\\?.*)?$");
    private static final Pattern USER = Pattern.compile("^https?://[^/]+/u/(\\d+)/?(\\?.*)?$");
    private static final Pattern SUPPORTER = Pattern.compile("^https?://[^/]+/support/(\\d+)/?(\\?.*)?$");

    /** Marks the links of the given kinds (Linkify masks) in the text. */
    public static boolean addLinks(Spannable text, int mask) {
        return Linkify.addLinks(text, mask);
    }

    /** The song a song page link points to (id and type set), or null. */
    public static Song getMusicDetailUrl(String url) {
        Matcher m = match(SONG, url);
        if (m == null) {
            return null;
        }
        Song song = new Song();
        song.setType(m.group(1));
        try {
            song.setId(Integer.parseInt(m.group(2)));
        } catch (NumberFormatException e) {
            return null;
        }
        return song;
    }

    /** The song list id of a song list link, or null. */
    public static String getSonglistUrl(String url) {
        Matcher m = match(SONG_LIST, url);
        return m == null ? null : m.group(1);
    }

    /** The user id of a user page link, or -1. */
    public static int getUserDetailUrl(String url) {
        return number(match(USER, url));
    }

    /** The user id of a supporter page link, or -1. */
    public static int getSupportUserUrl(String url) {
        return number(match(SUPPORTER, url));
    }

    private static Matcher match(Pattern pattern, String url) {
        if (url == null) {
            return null;
        }
        Matcher m = pattern.matcher(url.trim());
        return m.matches() ? m : null;
    }

    private static int number(Matcher m) {
        if (m == null) {
            return -1;
        }
        try {
            return Integer.parseInt(m.group(1));
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
