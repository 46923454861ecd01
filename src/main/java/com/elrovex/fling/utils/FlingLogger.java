/*
 * Offers one static log method per severity level, but every body is empty, so calls discard their
 * message and TAG is not read in this class.
 */
package com.elrovex.fling.utils;

public class FlingLogger {

	private static final String TAG = FlingLogger.class.getSimpleName();


	public static void e(String value) {
	}

	public static void d(String value) {
	}

	public static void w(String value) {
	}

	public static void i(String value) {
	}

	public static void v(String value) {
	}


	public static void wtf(String value) {
	}

}
