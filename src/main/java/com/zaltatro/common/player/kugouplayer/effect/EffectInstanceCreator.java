/*
 * Maps an effect id to the native library that implements it, loads that library, and asks the
 * library's native factory for an effect instance handle. instance() calls loadLibrary first, and
 * both of them resolve the id through querySOByEffectType. Load results are kept per library in
 * one static map that is locked on itself, so the ids that share a library also share one entry. A
 * failed load is recorded, but it is tried again on the next call, because only a success
 * short-circuits.
 */
package com.zaltatro.common.player.kugouplayer.effect;

import com.zaltatro.common.nativelib.EffectLibrary;
import com.zaltatro.framework.component.debug.KGLog;

import java.util.HashMap;
import java.util.Map;

public class EffectInstanceCreator {
	
	/**
	 * Keyed by library, not by effect id. Reads and writes synchronize on the map, but
	 * System.loadLibrary runs outside the lock.
	 */
	private static final Map<EffectLibrary, LoadLibResult> mMapLibLoadSuccess = new HashMap<EffectLibrary, LoadLibResult>();
	
	/**
	 * Load outcome for one library; haveSendFailToSrv is set only on the first failed load
	 * recorded for the entry.
	 */
	public static class LoadLibResult {
		boolean loadSuccess = false;
		boolean haveSendFailToSrv = false;
	}
	
	private static native long createEffectInstance0(int id, byte[] data);
	private static native long createEffectInstance_viper4android(int id, byte[] data);
	
	/**
	 * Returns a native handle, or 0 when the id has no library or its load fails. For example, id
	 * 17 loads the viper library and calls createEffectInstance_viper4android, while id 3 returns
	 * 0 without loading anything.
	 */
	public static long instance(int id, byte[] data) {
		long result = 0;
		if (loadLibrary(id)) {
			EffectLibrary targetSO = querySOByEffectType(id);
			if (targetSO != null) {
				switch(targetSO) {
					case LIB_EFFECT_LIB0 : 
						result = createEffectInstance0(id, data);
						break;
					case LIB_VIPER4ANDROID : 
						result = createEffectInstance_viper4android(id, data);
						break;
				}
			}
		}
		return result;
	}
	
	//return load success or not
	static boolean loadLibrary(int effectId) {
		boolean macheResult = false;
		EffectLibrary targetSO = querySOByEffectType(effectId);
		if(targetSO != null) {
			boolean success = false;
			LoadLibResult libResult = null;
			synchronized (mMapLibLoadSuccess) {
				libResult = mMapLibLoadSuccess.get(targetSO);
				if (libResult != null && libResult.loadSuccess) {
					success = true;
				}
			}
			
			if(success) {
				macheResult = true; 
			} else {
				try {
					// Load failures surface as Errors such as UnsatisfiedLinkError, which is why
					// the catch takes Throwable and not Exception.
					System.loadLibrary(targetSO.getLibraryName());
					KGLog.d("EffectInstanceCreator", targetSO.getLibraryName() +  " loaded!");
					macheResult = true;
					synchronized (mMapLibLoadSuccess) {
						libResult = new LoadLibResult();
						libResult.loadSuccess = true;
						mMapLibLoadSuccess.put(targetSO, libResult);
					}
				} catch (Throwable e) {
					// An existing entry is kept on a repeated failure, so its haveSendFailToSrv
					// value survives.
					if(libResult == null) {
						synchronized (mMapLibLoadSuccess) {
							libResult = new LoadLibResult();
							libResult.loadSuccess = false;
							libResult.haveSendFailToSrv = false;
							mMapLibLoadSuccess.put(targetSO, libResult);
						}
					}
				}
				// Entries reach this point only after a load attempt; a successful entry has
				// loadSuccess true and skips it.
				if(!libResult.loadSuccess && !libResult.haveSendFailToSrv ) {
					synchronized (mMapLibLoadSuccess) {
						libResult.haveSendFailToSrv = true;
						mMapLibLoadSuccess.put(targetSO, libResult);
					}
				}
			}
		}
		
		return macheResult;
	}
	
	/**
	 * Any id not listed returns null, which makes loadLibrary return false and instance return 0.
	 */
	private static EffectLibrary querySOByEffectType(int effectId) {
		switch (effectId) {
			case 0 :
			case 1 :
			case 2 :
			case 6 :
			case 8 :
			case 16 :
			case 18 :
			case 19 :
			case 20 :
			case 21 :
			case 23 :
			case 24 :
			case 25 :
			case 26 :
				return EffectLibrary.LIB_EFFECT_LIB0;
			case 17 :
				return EffectLibrary.LIB_VIPER4ANDROID;
			default :
		}
		return null;
	}
}
