/*
 * Reaches android.media.audiofx.Equalizer entirely through reflection, so this class compiles
 * without that type. If the class or a constructor cannot be found, the wrapper is still created
 * but stays uncreated. The created flag gates every query, and the queries then return -1 or an
 * empty array instead of throwing. release drops the native object, after which the queries behave
 * as if creation had failed.
 */
package com.zaltatro.android.player;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class EqualizerWrapper {
    private Class<?> equalizerClass = null;
    private boolean created = false;
    private Object equalizer = null;

    /**
     * Every public constructor with exactly two parameters is tried with (priority, audioSession).
     * When one succeeds, any instance made earlier in the loop is released first, so only the last
     * success is kept. An exception stops the loop, and any instance already made is kept. If
     * nothing was made, created stays false.
     */
    public EqualizerWrapper(int priority, int audioSession) {
        try {
            equalizerClass = Class.forName("android.media.audiofx.Equalizer");
            if (equalizerClass != null) {
                Constructor<?>[] constructors = equalizerClass
                        .getConstructors();
                for (int i = 0; i < constructors.length; i++) {
                    Class<?>[] types = constructors[i].getParameterTypes();
                    if (types.length != 2) {
                        continue;
                    }
                    Object instance = equalizerClass.getConstructor(types)
                            .newInstance(priority, audioSession);
                    if (instance != null) {
                        releaseEqualizer();
                        equalizer = instance;
                        created = true;
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns -1 when no equalizer exists or when the reflective call or the cast to Short fails.
     */
    public short getNumberOfBands() {
        Object bandObj = null;
        if (created) {
            try {
                Method method = equalizerClass
                        .getDeclaredMethod("getNumberOfBands");
                if (method.isAccessible() == false) {
                    method.setAccessible(true);
                }
                bandObj = method.invoke(equalizer);
                return (Short) bandObj;
            } catch (Exception e) {
                return -1;
            }
        }
        return -1;
    }

    /**
     * Callers get an empty array, never null, when no equalizer exists or the call fails. Check
     * the length before indexing [0] or [1].
     */
    public short[] getBandLevelRange() {
        Object levelObj = null;
        if (created) {
            try {
                Method method = equalizerClass
                        .getDeclaredMethod("getBandLevelRange");
                if (method.isAccessible() == false) {
                    method.setAccessible(true);
                }
                levelObj = method.invoke(equalizer);
                return (short[]) levelObj;
            } catch (Exception e) {
            }
        }
        return new short[0];
    }

    /**
     * Releases the native equalizer, if one was created. The wrapper is unusable afterwards.
     */
    public void release() {
        releaseEqualizer();
    }

    /**
     * Clearing both fields makes every later query take its not-created path. A failure inside
     * release is ignored, and the fields are still cleared.
     */
    private void releaseEqualizer() {
        if (equalizer == null) {
            return;
        }
        try {
            equalizerClass.getMethod("release").invoke(equalizer);
        } catch (Exception e) {
        }
        equalizer = null;
        created = false;
    }
}
