/*
 * Declares a runtime-visible type annotation carrying an integer code, with a nested registry that
 * looks that code up by class name.
 */
package sdk;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.ref.WeakReference;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SdkMark {
	int code() default -1;
	
	public class SdkMarkRegistry {
		public static interface Listener {}
		private static volatile long stamp = 0;
		/**
		 * A weak reference, so registering a listener does not keep it alive.
		 */
		private static WeakReference<Listener> listenerRef = null;
		public static void setListener(Listener listener) {
			listenerRef = new WeakReference<Listener>(listener);
		}
		public static long getStamp() { return stamp; }
		/**
		 * Returns -1 when the class is unannotated or any Throwable occurs; Class.forName also
		 * runs the class's static initialisers.
		 */
		public static int getCodeForClass(final String classname) {
			int code = -1;
			try {
				SdkMark sdkMark =  
						Class.forName(classname).getAnnotation(SdkMark.class);
				if(null != sdkMark) {
					code = sdkMark.code();
				}
			} catch(Throwable e) {}
			return code;
		}
	}
}
