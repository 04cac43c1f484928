/*
 * Drives each of the app's services under Robolectric and checks what it leaves behind: the state
 * numbers it sends, its notification, the stream volume, saved preferences, audio focus, airplane
 * mode and the broadcasts it makes. Each test sets preferences through MOSharedPref, starts one
 * service with start, then lets host run until the service it hands on to is running, so the chain
 * of timer, volume down, music off, plus or radio, and volume back is covered one link at a time.
 * The states, broadcasts, volume helpers and host are inherited. Assertions on states().get(0)
 * count on the list being empty when a test begins.
 */
package asia.utopia.musicoff.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import asia.utopia.musicoff.AppTest;
import asia.utopia.musicoff.model.MOSharedPref;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest extends AppTest {

	/** Starts the service as the app does, and waits for its first state. */
	private void start(Class<?> cls) throws InterruptedException {
		// Counts the states already sent, so a service started a second time in one test is waited
		// for by its new state, not by one an earlier run left.
		int sent = states().size();
		app.startService(new Intent(app, cls));
		host.runUntil(() -> states().size() > sent, 3000);
	}

	/**
	 * Reads what the service last posted under id, through the shadow of the NotificationManager
	 * of the service's own context; it gives null while nothing is posted, which the radio test
	 * waits on.
	 */
	private static Notification notification(android.app.Service service, int id) {
		NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getNotification(id);
	}

	@Test
	public void timerCountsDownInItsNotificationThenHandsOnToVolumeDown() throws Exception {
		// An end 1.5 s ahead leaves the notification about a second to show after the 300 ms run
		// below, and keeps the hand-off well inside the 5 s wait.
		MOSharedPref.setMusicOffTimeService(app, System.currentTimeMillis() + 1500);
		MOSharedPref.setRadioOffService(app, true);
		start(TimerService.class);
		TimerService timer = host.get(TimerService.class);
		assertEquals(Integer.valueOf(1), states().get(0));
		host.runFor(300);
		Notification n = notification(timer, TimerService.APP_ID);
		assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals("RADIO & MUSIC OFF", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// After 300 ms about 1.2 s remain, and the pattern takes either form of the text, so the
		// check does not depend on where the countdown stands.
		assertTrue(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().matches("TIME LEFT  1 Sec|TIME LEFT   Sec"));
		host.runUntil(() -> host.isRunning(VolumeDownService.class), 5000);
		// By the hand-off the timer has sent state 2 and is no longer running beside
		// VolumeDownService.
		assertTrue(states().contains(2));
		assertFalse(host.isRunning(TimerService.class));
		// Stopped by hand, then a step lets the stop take effect, so the second run starts with no
		// service left from the first.
		host.get(VolumeDownService.class).stopSelf();
		host.step();
		// stopped within the second after its end began, it hands on to nothing
		MOSharedPref.setMusicOffTimeService(app, System.currentTimeMillis());
		start(TimerService.class);
		// A frequency of 2 means this second run has now sent state 2 as well, counting the one
		// from the first run.
		host.runUntil(() -> Collections.frequency(states(), 2) == 2, 3000);
		app.stopService(new Intent(app, TimerService.class));
		// 1.5 s gives a hand-off time to show if the stopped timer still made one.
		host.runFor(1500);
		assertFalse(host.isRunning(VolumeDownService.class));
	}

	@Test
	public void volumeDownLowersToZeroSavesTheVolumeAndStartsMusicOff() throws Exception {
		setVolume(4);
		start(VolumeDownService.class);
		assertEquals(3, (int) states().get(0));
		host.runUntil(() -> host.isRunning(MusicOffService.class), 10000);
		assertEquals(0, volume());
		// The starting volume, 4, not the final 0, is what is saved.
		assertEquals(4, MOSharedPref.getLastVolumeService(app));
		assertTrue(states().contains(4));
		assertFalse(host.isRunning(VolumeDownService.class));
		app.stopService(new Intent(app, MusicOffService.class));
		// The step lets the stop take effect before the test ends.
		host.step();
	}

	@Test
	public void volumeDownStepsTwiceFromNineAndWaitsItsPace() throws Exception {
		setVolume(10);
		// With a term of 1, the first lowering from 10 lands at 8, two steps at once, and the
		// volume then holds through the 2 s run below.
		MOSharedPref.setVolumeDownTermService(app, 1);
		start(VolumeDownService.class);
		host.runUntil(() -> volume() < 10, 3000);
		assertEquals(8, volume());
		host.runFor(2000);
		assertEquals(8, volume()); // the next step waits 15 s
		app.stopService(new Intent(app, VolumeDownService.class));
		host.step();
	}

	private void musicOffHandsOnTo(Class<? extends android.app.Service> next) throws Exception {
		start(MusicOffService.class);
		MusicOffService service = host.get(MusicOffService.class);
		// MusicOffService's first state is 5; the next service's own state is what makes the list
		// longer than one.
		assertEquals(5, (int) states().get(0));
		// stopped once it has sent its first state, so that its thread is past its preferences
		host.runUntil(() -> host.isRunning(next) && states().size() > 1, 3000);
		// Focus requests are kept on each context's own AudioManager, so the one of the service's
		// base context is asked, not the app's.
		AudioManager am = (AudioManager) service.getBaseContext().getSystemService(Context.AUDIO_SERVICE);
		// A GAIN hint shows it took lasting focus rather than a transient one.
		assertEquals(AudioManager.AUDIOFOCUS_GAIN, shadowOf(am).getLastAudioFocusRequest().durationHint);
		assertFalse(host.isRunning(MusicOffService.class));
		app.stopService(new Intent(app, next));
		host.step();
	}

	@Test
	public void musicOffTakesFocusThenPlus() throws Exception {
		// With both plus and radio off set, plus wins over radio; radio off alone leads to
		// RadioService, and neither leads to VolumeBackService, as the next two tests check.
		MOSharedPref.setMusicOffPlusService(app, true);
		MOSharedPref.setRadioOffService(app, true);
		musicOffHandsOnTo(MusicOffPlusService.class);
	}

	@Test
	public void musicOffTakesFocusThenRadio() throws Exception {
		MOSharedPref.setRadioOffService(app, true);
		musicOffHandsOnTo(RadioService.class);
	}

	@Test
	public void musicOffTakesFocusThenVolumeBack() throws Exception {
		musicOffHandsOnTo(VolumeBackService.class);
	}

	@Test
	public void musicOffPlusPressesStopThenHandsOn() throws Exception {
		start(MusicOffPlusService.class);
		assertEquals(6, (int) states().get(0));
		host.runUntil(() -> host.isRunning(VolumeBackService.class), 3000);
		// Collects the action of every media-button broadcast, each of which must carry the stop
		// key, so only one press, a DOWN then an UP, passes.
		List<Integer> keys = new ArrayList<Integer>();
		for (Intent intent : broadcasts())
			if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
				KeyEvent key = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
				assertEquals(KeyEvent.KEYCODE_MEDIA_STOP, key.getKeyCode());
				keys.add(key.getAction());
			}
		assertEquals(List.of(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP), keys);
		app.stopService(new Intent(app, VolumeBackService.class));
		// With radio off set, the same service hands on to RadioService instead, whose first state
		// is 7.
		MOSharedPref.setRadioOffService(app, true);
		start(MusicOffPlusService.class);
		host.runUntil(() -> host.isRunning(RadioService.class) && states().contains(7), 3000);
		app.stopService(new Intent(app, RadioService.class));
		host.step();
	}

	@Test
	public void radioTurnsAirplaneModeOnWithItsEndTimeAndOffWhenStopped() throws Exception {
		start(RadioService.class);
		assertEquals(7, (int) states().get(0));
		RadioService radio = host.get(RadioService.class);
		// Waiting for its notification gives the service's thread time to act before the settings
		// are read.
		host.runUntil(() -> notification(radio, RadioService.APP_ID) != null, 3000);
		assertEquals(1, Settings.Global.getInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0));
		long left = MOSharedPref.getRadioOffTime(app) - System.currentTimeMillis();
		// The end time is 300 s from when the service set it; the 5 s window allows for the time
		// since then.
		assertTrue(left > 295000 && left <= 300000);
		// Broadcasts made before the stop are skipped below by starting from this count.
		int sent = broadcasts().size();
		app.stopService(new Intent(app, RadioService.class));
		host.step();
		// The default of 1 makes a missing setting fail the check rather than pass as off.
		assertEquals(0, Settings.Global.getInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1));
		host.runFor(300);
		// Stopped by hand, RadioService hands on to nothing.
		assertFalse(host.isRunning(VolumeBackService.class));
		// what it tells the phone after the stop is that airplane mode is off
		List<Boolean> airplane = new ArrayList<Boolean>();
		for (Intent intent : broadcasts().subList(sent, broadcasts().size()))
			if (Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(intent.getAction()))
				airplane.add(intent.getBooleanExtra("state", true));
		// At least one such broadcast is needed, and none may say on.
		assertFalse(airplane.isEmpty() || airplane.contains(true));
	}

	@Test
	public void volumeBackRaisesToTheSavedVolumeThenSendsTen() throws Exception {
		// From 0 the service raises the volume to the saved 3, then stops itself within the 8 s
		// bound, having sent exactly states 9 and 10 in that order.
		setVolume(0);
		MOSharedPref.setLastVolumeService(app, 3);
		start(VolumeBackService.class);
		assertEquals(9, (int) states().get(0));
		host.runUntil(() -> !host.isRunning(VolumeBackService.class), 8000);
		assertEquals(3, volume());
		assertEquals(List.of(9, 10), states());
	}
}
