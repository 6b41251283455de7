/*
 * Tracing hooks whose timing and flush methods have empty bodies, so calling them does nothing.
 * Only describeCaller does work: it builds a label from one stack frame's file name and method
 * name, followed by the given text.
 */
package com.quarira.transkey.util;

import com.quarira.transkey.PopupWindows;
import com.quarira.transkey.pattern.zhanghai.F;

public class DebugTrace {
	static final String TAG = "DebugLog";
	
	public static void reset() {
	}

	public static void begin() {
	}
	
	public static void beginSection(String section) {
	}
	
	public static void pause() {
	}
	
	public static void pauseSection(String section) {
	}

	public static void end() {
	}
	
	public static void endSection(String section) {
	}
	
	public static void flush() {
	}

	public static void flushTo(String string) {
	}

	// Frame 4 of the stack is the method that called the caller of this method.
	public static String describeCaller(String string) {
        // Indexing frame 4 needs a stack of at least five frames; a shallower stack throws
        // ArrayIndexOutOfBoundsException.
        StackTraceElement[] elements = Thread.currentThread()
        .getStackTrace();
		return PopupWindows.decode("")
				+elements[4].getFileName().replace(F.G(""), "")
				+PopupWindows.decode("")
				+ elements[4].getMethodName()+F.G("")
				+string;
	}

	public static void logMessage(String string) {
	}

}
