// Stands in for the coolshot GL SDK's shader sources; no shader code is held here.
package com.zaltatro.coolshot.maven.sdk.filter;

public class GLConfig {
    public static final String VERT_BASE = "";
    public static final String FRAG_BASE = "";
}
