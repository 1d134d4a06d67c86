/*
 * Checked exception with a message, thrown by HttpUtils on non-success HTTP statuses.
 */
package com.bravenor.kugouthirdpartlogin.d;

public class ApiException2 extends Exception {

	public ApiException2(String message) {
		super(message);
	}
}
