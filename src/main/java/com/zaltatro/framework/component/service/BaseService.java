/*
 * Abstract Android Service base whose default onBind returns null, so clients cannot bind.
 */
package com.zaltatro.framework.component.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 所有Service基类
 */
public abstract class BaseService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		// Subclasses that support binding must override this method.
		return null;
	}
}
