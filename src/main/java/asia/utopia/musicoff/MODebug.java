/*
 * Logging helpers that forward to android.util.Log as debug or error entries, tagged with the
 * caller's simple class name or a fixed "MusicOff" tag. Every call is gated by DEBUG.
 */
package asia.utopia.musicoff;

import android.util.Log;

public class MODebug {
	/**
	 * Compile-time constant; set false to silence every helper here.
	 */
	public static final boolean DEBUG = true;

	/**
	 * Logging wrapper for debugging.
	 * 
	 * @param name
	 *            Pass your Class here.
	 * @param log
	 *            A text you want to log.
	 */
	public static void log(Class<?> name, String log) {
		if (DEBUG)
			Log.d(name.getSimpleName(), log);
	}

	/**
	 * Error wrapper for debugging.
	 * 
	 * @param name
	 *            Pass your Class here.
	 * @param error
	 *            A text you want to log.
	 */
	public static void error(Class<?> name, String error) {
		if (DEBUG)
			Log.e(name.getSimpleName(), error);
	}

	/**
	 * Simple logging wrapper with the "MusicOff" tag
	 * 
	 * @param log
	 *            A text you want to log.
	 */
	public static void log(String log) {
		if (DEBUG)
			Log.d("MusicOff", log);
	}

	/**
	 * Error wrapper with the "MusicOff" tag
	 * 
	 * @param error
	 *            A text you want to log.
	 */
	public static void error(String error) {
		if (DEBUG)
			Log.e("MusicOff", error);
	}
}
