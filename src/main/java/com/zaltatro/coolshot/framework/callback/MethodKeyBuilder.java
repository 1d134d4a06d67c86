package com.zaltatro.coolshot.framework.callback;

import java.lang.reflect.Method;

/**
 * The key that joins a callback interface method to the subscriber methods it reaches: the method
 * name and its parameter types, e.g. "onPlay(int,java.lang.String)".
 */
final class MethodKeyBuilder {

    static String build(StringBuilder builder, Method method) {
        builder.setLength(0);
        builder.append(method.getName()).append('(');
        Class<?>[] types = method.getParameterTypes();
        for (int i = 0; i < types.length; i++) {
            if (i > 0) {
                builder.append(',');
            }
            builder.append(types[i].getName());
        }
        builder.append(')');
        return builder.toString();
    }
}
