/*
 * Lazy double-checked singleton; the volatile field and the second null check under the class lock
 * let only one instance be created and published fully built.
 */
package dualsim.internal;

import sdk.PlainHelloAlt;
import sdk.SdkMark;

@SdkMark(code = 58)
public class LazySingleton {
	private LazySingleton() {
		
	}
	
	private static volatile LazySingleton instance=null;

	static {
		PlainHelloAlt.printHello();
	}
	
	public static LazySingleton getInstance() {
		if(instance==null) {
			synchronized (LazySingleton.class) {
				if(instance==null) {
					instance=new LazySingleton();
				}
			}
		}
		return instance;
	}
}
