/*
 * Wraps android.media.audiofx.Equalizer through reflection, so the class is found by name at run
 * time and nothing refers to it at compile time. The constructor builds one instance from a public
 * two-argument constructor, and every other method works only after that succeeded. Each method
 * looks up the matching Equalizer method by name, invokes it on the stored instance and returns
 * its value. If the wrapper was never built, or anything throws, the method returns a fallback
 * instead: -1, or an empty array.
 */
package com.zaltatro.android.player;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class KGMediaEqualizer
{
	private Class<?> mKGMediaEqualizerClass		= null;
	/**
	 * Set only once an Equalizer instance was built and never cleared; while it is false every
	 * method returns its fallback without using reflection.
	 */
	private boolean mIsInitialized				= false;
	private Object mKGMediaEqualizer			= null;

	public KGMediaEqualizer(int priority, int session) {
		try
		{
			mKGMediaEqualizerClass = Class.forName("android.media.audiofx.Equalizer");
			if (mKGMediaEqualizerClass != null) {
				Constructor<?> [] cons = mKGMediaEqualizerClass.getConstructors();
				for (int i = 0; i < cons.length; i++) {
					Class<?> [] pt = cons[i].getParameterTypes();
					// Takes any public two-argument constructor and passes priority and session
					// boxed as Integers. Because the catch sits outside the loop, the first
					// failing attempt ends the search, and a later match would replace an earlier
					// instance.
					if(pt.length == 2) {
						Constructor<?> con = mKGMediaEqualizerClass.getConstructor(pt);
						mKGMediaEqualizer = con.newInstance(priority, session);
						if(mKGMediaEqualizer != null) {
							mIsInitialized = true;
						}
					}
				}
			}
		} catch (Exception e) {}
	}

	public int setEnabled(boolean enabled) {
		int result = -1;
		// Each call looks the method up anew. It returns -1 if the object was never built or if
		// the lookup, the call or the unboxing throws.
		if(mIsInitialized) {
			try {
				// getMethod also finds public methods inherited from superclasses.
				// getDeclaredMethod, used by most other calls, sees only methods declared on the
				// class itself.
				Method m = mKGMediaEqualizerClass.getMethod("setEnabled", boolean.class);
				if(!m.isAccessible()) {
					m.setAccessible(true);
				}
				result = (Integer) m.invoke(mKGMediaEqualizer, enabled);
			} catch (Exception e) {}
		}
		return result;
	}

	public short getNumberOfBands() {
		short result = -1;
		if(mIsInitialized) {
			try {
				Method m = mKGMediaEqualizerClass.getDeclaredMethod("getNumberOfBands");
				if(!m.isAccessible()) {
					m.setAccessible(true);
				}
				result = (Short) m.invoke(mKGMediaEqualizer);
			} catch (Exception e) {}
		}
		return result;
	}

	public short getBand(int freq) {
		short result = -1;
		if(mIsInitialized) {
			try {
				Method m = mKGMediaEqualizerClass.getDeclaredMethod("getBand", int.class);
				if(!m.isAccessible()) {
					m.setAccessible(true);
				}
				result = (Short) m.invoke(mKGMediaEqualizer, freq);
			} catch (Exception e) {}
		}
		return result;
	}

	public short[] getBandLevelRange() {
		// The fallback is an empty array, not null, so callers can check its length before
		// indexing.
		short [] result = new short [0];

		if(mIsInitialized) {
			try {
				Method m = mKGMediaEqualizerClass.getDeclaredMethod("getBandLevelRange");
				if(!m.isAccessible()) {
					m.setAccessible(true);
				}
				result = (short[]) m.invoke(mKGMediaEqualizer);
			} catch (Exception e) {}
		}
		return result;
	}

	public int getCenterFreq(short band) {
		int result = -1;

		if(mIsInitialized) {
			try {
				Method m = mKGMediaEqualizerClass.getDeclaredMethod("getCenterFreq", short.class);
				if(!m.isAccessible()) {
					m.setAccessible(true);
				}
				result = (Integer) m.invoke(mKGMediaEqualizer, band);
			} catch (Exception e) {}
		}
		return result;
	}

	public int[] getBandFreqRange(short band) {
		int[] result = new int [0];

		if(mIsInitialized) {
			try {
				Method m = mKGMediaEqualizerClass.getDeclaredMethod("getBandFreqRange", short.class);
				if(!m.isAccessible()) {
					m.setAccessible(true);
				}
				result = (int[]) m.invoke(mKGMediaEqualizer, band);
			} catch (Exception e) {}
		}
		return result;
	}

	public short getBandLevel(short band) {
		short result = -1;

		if(mIsInitialized) {
			try {
				Method m = mKGMediaEqualizerClass.getDeclaredMethod("getBandLevel", short.class);
				if(!m.isAccessible()) {
					m.setAccessible(true);
				}
				result = (Short) m.invoke(mKGMediaEqualizer, band);
			} catch (Exception e) {}
		}
		return result;
	}

	/**
	 * Failures are swallowed and nothing is returned, so a caller cannot tell whether the level
	 * was applied.
	 */
	public void setBandLevel (short band, short level) {
		if(mIsInitialized) {
			try {
				Method m = mKGMediaEqualizerClass.getDeclaredMethod("setBandLevel", short.class, short.class);
				if(!m.isAccessible()) {
					m.setAccessible(true);
				}
				m.invoke(mKGMediaEqualizer, band, level);
			} catch (Exception e) {}
		}
	}

	public void release() {
		if(mIsInitialized) {
			try {
				Method m = mKGMediaEqualizerClass.getMethod("release");
				if(!m.isAccessible()) {
					m.setAccessible(true);
				}
				m.invoke(mKGMediaEqualizer);
			} catch (Exception e) {}
		}
	}
}
