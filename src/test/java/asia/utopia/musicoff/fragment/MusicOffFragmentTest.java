/*
 * Robolectric tests that drive the Music Off tab of FragmentTabsPager through the AppTest helpers
 * and check what it stores in MOSharedPref, what it shows, what it broadcasts and which services
 * it runs. Each test launches the screen, clicks views, and reads preferences or view state right
 * away, or waits with host.runUntil when a thread or service does the work. Run stages are pushed
 * with state(n), and the sequence of states sent is read back with states(). Starting a run copies
 * the tab's settings into the service-side preference copies and locks the controls on both this
 * tab and the Setting tab.
 */
package asia.utopia.musicoff.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import asia.utopia.musicoff.AppTest;
import asia.utopia.musicoff.FragmentTabsPager;
import asia.utopia.musicoff.R;
import asia.utopia.musicoff.model.MOSharedPref;
import asia.utopia.musicoff.service.RadioService;
import asia.utopia.musicoff.service.TimerService;

@RunWith(RobolectricTestRunner.class)
public class MusicOffFragmentTest extends AppTest {

	/**
	 * Joins the five time views (hour, two minute digits, two second digits) into one string; an
	 * empty hour view leaves nothing between the bars, so 30 minutes reads "[|3|0|0|0]".
	 */
	private String shownTime(FragmentTabsPager a) {
		return "[" + text(a, R.id.time_hour) + "|" + text(a, R.id.time_min_1) + "|" + text(a, R.id.time_min_2) + "|"
				+ text(a, R.id.time_sec_1) + "|" + text(a, R.id.time_sec_2) + "]";
	}

	@Test
	public void arrowsChangeTheTimerLengthWithinItsEnds() {
		// The stored length is in minutes, so 30 shows no hour digit and "3","0" as the minutes.
		MOSharedPref.setMusicPlayingTime(app, 30);
		FragmentTabsPager a = launch();
		assertEquals("[|3|0|0|0]", shownTime(a));
		click(a, R.id.arrow_up_hour);
		click(a, R.id.arrow_up_min_1);
		click(a, R.id.arrow_up_min_2);
		// 30 + 60 from the hour arrow + 10 + 1 gives 101 minutes, shown as 1:41:00.
		assertEquals(101, MOSharedPref.getMusicPlayingTime(app));
		assertEquals("[1|4|1|0|0]", shownTime(a));
		// Every change to the length is also pushed to the widget by this broadcast.
		assertTrue(sent("asia.utopia.musicoff.widget.update"));
		click(a, R.id.arrow_down_hour);
		click(a, R.id.arrow_down_min_2);
		// 101 - 60 - 1 = 40 minutes, and the hour digit goes blank again.
		assertEquals("[|4|0|0|0]", shownTime(a));
		// Eleven hour steps from 40 would reach 700, but the length stops at 599, that is 9:59.
		for (int i = 0; i < 11; i++)
			click(a, R.id.arrow_up_hour);
		assertEquals(599, MOSharedPref.getMusicPlayingTime(app));
		assertEquals("[9|5|9|0|0]", shownTime(a));
		// Sixty-one ten-minute steps down from 599 would go below zero; the length stops at 0 and
		// both the hour and the first minute digit go blank.
		for (int i = 0; i < 61; i++)
			click(a, R.id.arrow_down_min_1);
		assertEquals(0, MOSharedPref.getMusicPlayingTime(app));
		assertEquals("[||0|0|0]", shownTime(a));
	}

	@Test
	public void autoModeCheckboxTogglesAndIsStored() {
		FragmentTabsPager a = launch();
		click(a, R.id.checkbox);
		assertTrue(MOSharedPref.getIsChecked(app));
		assertEquals(R.drawable.checkbox_checked, background(a.findViewById(R.id.checkbox)));
		assertTrue(sent("asia.utopia.musicoff.widget.update"));
		click(a, R.id.checkbox);
		assertFalse(MOSharedPref.getIsChecked(app));
		assertEquals(R.drawable.checkbox_unchecked, background(a.findViewById(R.id.checkbox)));
	}

	@Test
	public void guideOpensClosesAndStaysSo() {
		FragmentTabsPager a = launch();
		assertFalse(shown(a, R.id.auto_music_off_mode_guide));
		click(a, R.id.auto_music_off_mode_guide_button);
		assertTrue(shown(a, R.id.auto_music_off_mode_guide));
		assertEquals(R.drawable.guide_close, background(a.findViewById(R.id.auto_music_off_mode_guide_button)));
		// A fresh launch reads the guide's open state back from storage, so it opens already
		// shown.
		assertTrue(shown(launch(), R.id.auto_music_off_mode_guide));
		click(a, R.id.auto_music_off_mode_guide_button);
		assertFalse(shown(a, R.id.auto_music_off_mode_guide));
		assertFalse(shown(launch(), R.id.auto_music_off_mode_guide));
	}

	@Test
	public void startCopiesSettingsStartsTheTimerAndLocks() {
		MOSharedPref.setMusicPlayingTime(app, 20);
		MOSharedPref.setIsChecked(app, true);
		MOSharedPref.setRadioOff(app, true);
		MOSharedPref.setSleepPlace(app, 3);
		MOSharedPref.setSensitivity(app, 17);
		MOSharedPref.setVolumeDownTerm(app, 2);
		FragmentTabsPager a = launch();
		long before = System.currentTimeMillis();
		click(a, R.id.start_stop_button);
		// The end time is in milliseconds, so 20 minutes adds 20 * 60000; bounding it by the clock
		// before and after the click allows for the time the click takes.
		long end = MOSharedPref.getMusicOffTimeService(app);
		assertTrue(end >= before + 20 * 60000 && end <= System.currentTimeMillis() + 20 * 60000);
		assertTrue(MOSharedPref.getIsCheckedService(app));
		assertTrue(MOSharedPref.getRadioOffService(app));
		// Music Off Plus was never set here, so its service copy is false.
		assertFalse(MOSharedPref.getMusicOffPlusService(app));
		assertEquals(3, MOSharedPref.getSleepPlaceService(app));
		assertEquals(17, MOSharedPref.getSensitivityService(app));
		assertEquals(2, MOSharedPref.getVolumeDownTermService(app));
		// One host step lets the started TimerService run before it is checked.
		host.step();
		assertTrue(host.isRunning(TimerService.class));
		assertEquals("Stop", text(a, R.id.start_stop_button));
		assertFalse(a.findViewById(R.id.arrow_up_hour).isClickable());
		assertFalse(a.findViewById(R.id.checkbox).isClickable());
		assertTrue(sent("asia.utopia.musicoff.widget.update.start"));
		// State 12 is the one sent when a run starts.
		assertTrue(states().contains(12));
		// the Setting tab locks too
		assertFalse(a.findViewById(R.id.bed_button).isClickable());
	}

	@Test
	public void stageFollowsTheRunsStates() {
		FragmentTabsPager a = launch();
		click(a, R.id.start_stop_button);
		// From state 2 on, each state hides the previous stage's layout and shows its own, ending
		// at state 10 back on the timer with Start and unlocked arrows.
		state(2);
		assertFalse(shown(a, R.id.timer_layout));
		state(3);
		assertTrue(shown(a, R.id.volume_layout));
		state(4);
		assertFalse(shown(a, R.id.volume_layout));
		state(5);
		assertTrue(shown(a, R.id.music_off_layout));
		state(6);
		assertFalse(shown(a, R.id.music_off_layout));
		assertTrue(shown(a, R.id.music_off_plus_layout));
		// The airplane stage counts down to this stored radio-off time, 125.5 seconds ahead.
		MOSharedPref.setRadioOffTime(app, System.currentTimeMillis() + 125500);
		state(7);
		assertFalse(shown(a, R.id.music_off_plus_layout));
		assertTrue(shown(a, R.id.airplane_layout));
		// Letting the main looper idle runs the work the airplane stage posted before the next
		// state arrives.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
		state(8);
		assertFalse(shown(a, R.id.airplane_layout));
		assertTrue(shown(a, R.id.threeg_wifi_layout));
		state(9);
		assertFalse(shown(a, R.id.threeg_wifi_layout));
		assertTrue(shown(a, R.id.volume_layout));
		state(10);
		assertFalse(shown(a, R.id.volume_layout));
		assertTrue(shown(a, R.id.timer_layout));
		assertEquals("Start", text(a, R.id.start_stop_button));
		assertEquals(R.drawable.start_button, background(a.findViewById(R.id.start_stop_button)));
		assertTrue(a.findViewById(R.id.arrow_up_hour).isClickable());
	}

	@Test
	public void countdownAndAirplaneStagesShowTheTimeLeft() throws Exception {
		MOSharedPref.setMusicPlayingTime(app, 2);
		FragmentTabsPager a = launch();
		click(a, R.id.start_stop_button);
		state(1);
		// A 2-minute run shows 1 minute 59 seconds once a second has passed.
		host.runUntil(() -> shownTime(a).equals("[||1|5|9]"), 3000);
		// 125500 ms ahead is 125 whole seconds, shown as 2:05.
		MOSharedPref.setRadioOffTime(app, System.currentTimeMillis() + 125500);
		state(7);
		host.runUntil(() -> text(a, R.id.airplane_text).equals("2:05"), 3000);
	}

	@Test
	public void stopStopsTheServicesUnlocksAndSendsElevenASecondLater() throws Exception {
		FragmentTabsPager a = launch();
		click(a, R.id.start_stop_button);
		host.step();
		assertTrue(host.isRunning(TimerService.class));
		click(a, R.id.start_stop_button);
		host.step();
		assertFalse(host.isRunning(TimerService.class));
		assertEquals("Start", text(a, R.id.start_stop_button));
		assertTrue(a.findViewById(R.id.arrow_up_hour).isClickable());
		// State 11 is not sent at the moment of the stop but turns up within the next second.
		assertFalse(states().contains(11));
		host.runUntil(() -> states().contains(11), 3000);
		NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
		// No notification is left behind once the run is stopped.
		assertEquals(0, shadowOf(nm).size());
		// closing the screen within that second still lets the stop end there
		click(a, R.id.start_stop_button);
		click(a, R.id.start_stop_button);
		screen.pause().stop().destroy();
		// One 11 came from the first stop and one from the second, so two in all.
		host.runUntil(() -> Collections.frequency(states(), 11) == 2, 3000);
	}

	@Test
	public void comingBackDuringARunShowsTheRunningStage() throws Exception {
		// A service-side end ten minutes ahead and a TimerService already running make the tab
		// open straight into its running stage.
		MOSharedPref.setMusicOffTimeService(app, System.currentTimeMillis() + 600000);
		app.startService(new Intent(app, TimerService.class));
		host.step();
		FragmentTabsPager a = launch();
		assertTrue(shown(a, R.id.timer_layout));
		assertEquals("Stop", text(a, R.id.start_stop_button));
		assertFalse(a.findViewById(R.id.arrow_up_hour).isClickable());
		// its countdown poller stops with the screen and starts again with it
		Thread poller = ReflectionHelpers.getField(fragment(a, 2), "mTimeThread");
		screen.pause();
		// Waiting up to a second gives the paused poller time to end.
		poller.join(1000);
		assertFalse(poller.isAlive());
		screen.resume();
		assertTrue(((Thread) ReflectionHelpers.getField(fragment(a, 2), "mTimeThread")).isAlive());
		app.stopService(new Intent(app, TimerService.class));
		// With RadioService running instead, the tab opens on the airplane stage.
		app.startService(new Intent(app, RadioService.class));
		host.step();
		a = launch();
		assertTrue(shown(a, R.id.airplane_layout));
		assertFalse(shown(a, R.id.timer_layout));
		app.stopService(new Intent(app, RadioService.class));
		host.step();
	}

	@Test
	public void aRunFromTheTabEndsWithTheVolumeBack() throws Exception {
		// A zero-minute length lets the run go through all its stages at once.
		MOSharedPref.setMusicPlayingTime(app, 0);
		setVolume(3);
		FragmentTabsPager a = launch();
		click(a, R.id.start_stop_button);
		// the tab shows the end once it has handled state 10, after the broadcast is sent
		host.runUntil(() -> "Start".equals(text(a, R.id.start_stop_button)), 30000);
		// 13 comes from the Help tab that the pager builds beside Music Off
		assertEquals(Arrays.asList(13, 12, 1, 2, 3, 4, 5, 9, 10), states());
		// The volume set before the run is back at the end.
		assertEquals(3, volume());
		assertTrue(shown(a, R.id.timer_layout));
		// Waiting for VolumeBackService to finish keeps it from running on past the test.
		host.runUntil(() -> !host.isRunning(asia.utopia.musicoff.service.VolumeBackService.class), 3000);
	}
}
