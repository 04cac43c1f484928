/*
 * Stand-in for the phone's volume steps, listed in robolectric.properties so that it applies to
 * every test and the start. One phone has one volume per stream, whichever context asks (each of
 * Robolectric's AudioManagers keeps its own); like a phone, ADJUST_LOWER and ADJUST_RAISE step it
 * one at a time between 0 and the stream's maximum (Robolectric's own stops at 1 going down and
 * never leaves 0 going up, so the app's loops that wait for 0 would never end).
 */
package asia.utopia.musicoff.host;

import android.media.AudioManager;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;

@Implements(AudioManager.class)
public class PhoneAudioManager extends ShadowAudioManager {
	private static final Map<Integer, Integer> volumes = new HashMap<Integer, Integer>();

	/** A new phone: every stream at its default volume. */
	static void clearVolumes() {
		synchronized (volumes) {
			volumes.clear();
		}
	}

	@Implementation
	@Override
	protected int getStreamVolume(int streamType) {
		synchronized (volumes) {
			return volumes.getOrDefault(streamType, DEFAULT_VOLUME);
		}
	}

	@Implementation
	@Override
	protected void setStreamVolume(int streamType, int index, int flags) {
		synchronized (volumes) {
			volumes.put(streamType, Math.max(0, Math.min(getStreamMaxVolume(streamType), index)));
		}
	}

	@Implementation
	@Override
	protected void adjustStreamVolume(int streamType, int direction, int flags) {
		synchronized (volumes) {
			if (direction == AudioManager.ADJUST_LOWER)
				setStreamVolume(streamType, getStreamVolume(streamType) - 1, flags);
			else if (direction == AudioManager.ADJUST_RAISE)
				setStreamVolume(streamType, getStreamVolume(streamType) + 1, flags);
		}
	}
}
