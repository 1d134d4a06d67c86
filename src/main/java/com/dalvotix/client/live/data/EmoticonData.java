package com.dalvotix.client.live.data;

/**
 * The emoticon table shared by the comment, danmaku and live inputs. Emoticon i has the code "pi",
 * is written in text as "[pi]" and is drawn from the drawable named "fanxing_m_i" (the delete
 * key of the grids is "fanxing_m_delete"). The comment input pages them 34 and 33 to a page.
 */
public class EmoticonData {

    public static final int COUNT = 67;

    /** Drawable names. */
    public static final String[] NAMES = new String[COUNT];
    /** Codes without brackets: "p0", "p1", ... */
    public static final String[] CODES = new String[COUNT];
    /** The text written into messages: "[p0]", "[p1]", ... */
    public static final String[] TEXTS = new String[COUNT];

    static {
        for (int i = 0; i < COUNT; i++) {
            NAMES[i] = "fanxing_m_" + i;
            CODES[i] = "p" + i;
            TEXTS[i] = "[p" + i + "]";
        }
    }

    public static final String[] names = NAMES;
    public static final String[] ids = NAMES;
    public static final String[] codes = CODES;
    public static final String[] texts = TEXTS;
    public static final String[] labels = TEXTS;

    /**
     * Index of an emoticon given as its code ("p3"), its text ("[p3]" or "/p3") or its drawable
     * name; -1 when it is none of them.
     */
    public static int indexOf(String token) {
        if (token == null) {
            return -1;
        }
        String t = token.trim();
        if (t.startsWith("[") && t.endsWith("]") && t.length() > 2) {
            t = t.substring(1, t.length() - 1);
        } else if (t.startsWith("/")) {
            t = t.substring(1);
        }
        for (int i = 0; i < COUNT; i++) {
            if (CODES[i].equals(t) || NAMES[i].equals(t)) {
                return i;
            }
        }
        return -1;
    }
}
