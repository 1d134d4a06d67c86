package com.zaltatro.svcommon.utils;

import rx.Subscription;

/** 
*  ClassName:SubscriptionUtils 
*/  
public class SubscriptionUtils {

	/** 
	 * unsubscribeAll:(rx.Subscription...)
	 * @param subscriptions 需要取消订阅的对象
	 */  
	public static void unsubscribeAll(Subscription... subscriptions) {
		// Unsubscribes every argument that is non-null and still subscribed; null entries and
		// finished subscriptions are skipped.
		for (Subscription subscription : subscriptions) {
			if (subscription != null && !subscription.isUnsubscribed()) {
				subscription.unsubscribe();
			}
		}
	}
}
