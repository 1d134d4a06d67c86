/*
 * Returns a new enabled Handle with value zero; taskId is not read.
 */
package com.zaltatro.common.filemanager;

import com.zaltatro.common.filemanager.handle.Handle;

public class HandleFactory {

	public static Handle createHandle(String taskId) {
		return new Handle(0, true);
	}

}
