/*
 * Loads the native library encode when the class is initialised and declares its static native
 * methods.
 */
package com.milelio.syb.util;

public class MyEncode {
	static {
		System.loadLibrary("encode");
	}
	public native static String a1();
	public native static String a2();
	public native static String a3();
	public native static String a4();
	public native static int a5();
	public native static int a6();
	public native static byte[]  a7(byte[] content);
}
