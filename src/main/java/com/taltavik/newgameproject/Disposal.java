/*
 * Keeps a static disposing flag that reset clears; disposeAll does nothing.
 */
package com.taltavik.newgameproject;

public class Disposal {
	public static boolean disposing = false;
	public boolean isDisposed = false;
	public static void disposeAll() {
	}

	public static void reset() {
		disposing = false;
	}
}
