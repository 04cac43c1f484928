/*
 * Stand-in for the phone's volume steps, listed in robolectric.properties so that it applies to
 * every test and the start: like a phone, ADJUST_LOWER and ADJUST_RAISE step the stream one at a
 * time between 0 and its maximum (Robolectric's own AudioManager stops at 1 going down and never
 * leaves 0 going up, so the app's loops that wait for 0 would never end).
 */
package asia.utopia.musicoff.host;

import android.media.AudioManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;

@Implements(AudioManager.class)
public class PhoneAudioManager extends ShadowAudioManager {
	@Implementation
	@Override
	protected synchronized void adjustStreamVolume(int streamType, int direction, int flags) {
		int volume = getStreamVolume(streamType);
		if (direction == AudioManager.ADJUST_LOWER)
			volume = Math.max(0, volume - 1);
		else if (direction == AudioManager.ADJUST_RAISE)
			volume = Math.min(getStreamMaxVolume(streamType), volume + 1);
		setStreamVolume(streamType, volume, flags);
	}
}
