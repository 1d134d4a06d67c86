/*
 * Reads and writes fields by name through reflection, searching up the class hierarchy, and
 * fetches an inner object's enclosing instance through its hidden outer reference. Lookup failures
 * are printed and returned as null, so a null result can mean a missing field, a failed access or
 * a value that really is null.
 */
package com.zaltatro.common.skin.compat;

import android.text.TextUtils;

import java.lang.reflect.Field;

public class ReflectUtils {
    public static Object getFieldValue(Object receiver, String fieldName) {
        return resolveFieldValue(null, receiver, fieldName);
    }

    public static Object getStaticFieldValue(String className, String fieldName) {
        return resolveFieldValue(className, null, fieldName);
    }

    /**
     * A non-empty class name wins over the receiver; the receiver is then null, so only static
     * fields read successfully, and an instance field ends in the caught NullPointerException.
     */
    private static Object resolveFieldValue(String className, Object receiver, String fieldName) {
        Class targetClass = null;
        if (!TextUtils.isEmpty(className)) {
            try {
                targetClass = Class.forName(className);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        } else if (receiver != null) {
            targetClass = receiver.getClass();
        }
        if (targetClass == null) return null;
        try {
            Field field = findField(targetClass, fieldName);
            if (field == null) return null;
            field.setAccessible(true);
            return field.get(receiver);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the previous value so the caller can restore it; a null receiver throws at getClass,
     * which is outside the try.
     */
    public static Object setFieldValue(Object receiver, String fieldName, Object value) {
        Class clazz = receiver.getClass();
        try {
            Field field = findField(clazz, fieldName);
            if (field == null) return null;
            field.setAccessible(true);
            Object oldValue = field.get(receiver);
            field.set(receiver, value);
            return oldValue;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Each miss recurses one level up getSuperclass, so a field declared on a parent is found on
     * the second call; only a miss on Object ends the search with null.
     */
    private static Field findField(Class<?> clazz, String fieldname) {
        try {
            return clazz.getDeclaredField(fieldname);
        } catch (NoSuchFieldException e) {
            if (clazz.equals(Object.class)) {
                e.printStackTrace();
                return null;
            }
        }
        return findField(clazz.getSuperclass(), fieldname);
    }

    public static <T> T getEnclosingInstance(Object object) {
        return findEnclosingInstance(object, null);
    }

    private static <T> T findEnclosingInstance(Object object, String fieldName) {
        Class<?> c = object.getClass();
        String fieldName2;
        if (fieldName == null || fieldName.isEmpty()) {
            fieldName2 = "this$0";
        } else {
            fieldName2 = fieldName;
        }
        Field outerField = null;
        try {
            outerField = c.getDeclaredField(fieldName2);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            return null;
        }
        outerField.setAccessible(true);
        int mods = outerField.getModifiers();
        if (isSyntheticFinal(mods)) {
            try {
                return (T) outerField.get(object);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        } else {
            // A field of this name that is not both synthetic and final makes the search retry
            // with one more "$" ("this$0", then "this$0$"); the first name that is absent ends it
            // with null.
            return findEnclosingInstance(object, fieldName2 + "$");
        }
    }

    private static boolean isSyntheticFinal(int mods) {
        // Both the final bit (0x10) and the synthetic bit (0x1000) must be set; 0x1010 equals
        // 4112.
        return (mods & 0x1010) == 4112;
    }

}
