/*
 * Robolectric tests for the Setting tab, page 1 of FragmentTabsPager, checking that each control
 * stores its choice in MOSharedPref and marks the chosen button by its background. Two tests run
 * in the tab: the sensitivity test, fed accelerometer events through the shadow SensorManager, and
 * the app test, which walks the shutdown stages on screen and then puts the volume back. Private
 * fields are reached through ReflectionHelpers to read thresholds, the beep player and the test
 * thread. Run states pushed with state(n) lock and unlock the controls and end a running test with
 * a toast. With free settings locked, the controls open a purchase dialog instead of storing
 * anything.
 */
package asia.utopia.musicoff.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.provider.Settings;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import asia.utopia.musicoff.AppTest;
import asia.utopia.musicoff.FragmentTabsPager;
import asia.utopia.musicoff.R;
import asia.utopia.musicoff.model.MOSharedPref;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest extends AppTest {

	/**
	 * The Setting tab is the pager's fragment at index 1.
	 */
	private static SettingFragment setting(FragmentTabsPager a) {
		return (SettingFragment) fragment(a, 1);
	}

	@Test
	public void plusAndRadioAreStoredAndTheTestLabelFollowsThem() {
		FragmentTabsPager a = launch();
		// The label has one text for each of the four combinations of the plus and radio flags,
		// and it follows each click.
		assertEquals(a.getString(R.string.is_this_app_working_music), text(a, R.id.is_this_app_working));
		click(a, R.id.checkbox_music_off_plus);
		assertTrue(MOSharedPref.getMusicOffPlus(app));
		assertEquals(R.drawable.checkbox_checked, background(a.findViewById(R.id.checkbox_music_off_plus)));
		assertEquals(a.getString(R.string.is_this_app_working_music_plus), text(a, R.id.is_this_app_working));
		click(a, R.id.checkbox_radio);
		assertTrue(MOSharedPref.getRadioOff(app));
		assertEquals(a.getString(R.string.is_this_app_working_music_plus_radio), text(a, R.id.is_this_app_working));
		click(a, R.id.checkbox_music_off_plus);
		assertFalse(MOSharedPref.getMusicOffPlus(app));
		assertEquals(a.getString(R.string.is_this_app_working_music_radio), text(a, R.id.is_this_app_working));
		click(a, R.id.checkbox_radio);
		assertEquals(a.getString(R.string.is_this_app_working_music), text(a, R.id.is_this_app_working));
	}

	@Test
	public void sleepPlaceIsStoredWithItsShakeThreshold() {
		FragmentTabsPager a = launch();
		// Each row is a button id, the place number it stores and the shake threshold it sets; bed
		// comes last so couch ends unchosen.
		int[][] places = { { R.id.couch_button, 2, 35 }, { R.id.floor_button, 3, 30 }, { R.id.bed_button, 1, 40 } };
		for (int[] place : places) {
			click(a, place[0]);
			assertEquals(place[1], MOSharedPref.getSleepPlace(app));
			assertEquals(R.drawable.place_button_choosed, background(a.findViewById(place[0])));
			// The threshold is a field of the fragment, so it is read by reflection.
			assertEquals(place[2], (int) ReflectionHelpers.getField(setting(a), "SHAKE_THRESHOLD"));
		}
		assertEquals(R.drawable.place_button, background(a.findViewById(R.id.couch_button)));
	}

	@Test
	public void volumeDownPaceIsStored() {
		FragmentTabsPager a = launch();
		click(a, R.id.volume_term_3);
		assertEquals(3, MOSharedPref.getVolumeDownTerm(app));
		assertEquals(R.drawable.volume_term_choosed, background(a.findViewById(R.id.volume_term_3)));
		// Choosing one pace button returns the others to the plain drawable.
		assertEquals(R.drawable.volume_term, background(a.findViewById(R.id.volume_term_0)));
		click(a, R.id.volume_term_0);
		assertEquals(0, MOSharedPref.getVolumeDownTerm(app));
	}

	@Test
	public void sensitivityDragCountsOnlyWhenItsFirstMoveIsNear() {
		FragmentTabsPager a = launch();
		SeekBar bar = a.findViewById(R.id.sensitivity_bar);
		// The listener is taken from the SeekBar's private field so the test can call the start
		// and stop of a drag as a touch would.
		SeekBar.OnSeekBarChangeListener drag = ReflectionHelpers.getField(bar, "mOnSeekBarChangeListener");
		drag.onStartTrackingTouch(bar);
		bar.setProgress(12);
		bar.setProgress(20);
		drag.onStopTrackingTouch(bar);
		// The value is stored when the drag stops.
		assertEquals(20, MOSharedPref.getSensitivity(app));
		// the locked copy, shown while a run goes, keeps the same value
		assertEquals(20, ((SeekBar) a.findViewById(R.id.sensitivity_bar_unclickable)).getProgress());
		drag.onStartTrackingTouch(bar);
		// A first move straight to 23 is undone, so both the bar and the stored value stay at 20.
		bar.setProgress(23);
		assertEquals(20, bar.getProgress());
		assertEquals(20, MOSharedPref.getSensitivity(app));
	}

	/** A shake along x, measured over one second since the last one. */
	private static void shake(SettingFragment s, float x) {
		// Setting lastTime one second back makes the shake be measured over a full second.
		ReflectionHelpers.setField(s, "lastTime", System.currentTimeMillis() - 1000);
		SensorManager sm = (SensorManager) s.getActivity().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] { x, 0, 0 }).build());
	}

	private static boolean beeped(SettingFragment s) {
		// The beep counts as played when the fragment's MediaPlayer is in the started state.
		MediaPlayer player = ReflectionHelpers.getField(s, "mMP");
		return shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED;
	}

	@Test
	public void sensitivityTestBeepsOnShakesOverTheThresholdAndRestoresTheVolume() throws Exception {
		setVolume(9);
		FragmentTabsPager a = launch();
		SettingFragment s = setting(a);
		click(a, R.id.sensitivity_test_button);
		// Starting the test lowers the volume from 9 to 5 and locks the place buttons.
		assertEquals(5, volume());
		assertEquals("Stop test", text(a, R.id.sensitivity_test_button));
		assertFalse(a.findViewById(R.id.bed_button).isClickable());
		// bed, sensitivity 10: a shake counts over 40 - 10 / 4 = 38
		shake(s, 3.7f);
		// The smaller shake stays under the threshold, so there is no beep and the alarm icon
		// stays plain.
		assertFalse(beeped(s));
		assertEquals(R.drawable.alarm, background(a.findViewById(R.id.alarm)));
		shake(s, 7.7f);
		assertTrue(beeped(s));
		assertEquals(R.drawable.alarm_choosed, background(a.findViewById(R.id.alarm)));
		click(a, R.id.sensitivity_test_button);
		// Stopping the test puts the volume back to 9 within two seconds and unlocks the controls.
		host.runUntil(() -> volume() == 9, 2000);
		assertEquals("Test", text(a, R.id.sensitivity_test_button));
		assertTrue(a.findViewById(R.id.bed_button).isClickable());

		// its own end after 3 minutes: the thread reaches the end step with no button pressed
		click(a, R.id.sensitivity_test_button);
		Thread test = ReflectionHelpers.getField(s, "sensitivityTestThread");
		// Interrupting the thread cuts its wait short, and the checks below show it restores the
		// same state as a button stop.
		test.interrupt();
		host.runUntil(() -> volume() == 9, 2000);
		assertEquals("Test", text(a, R.id.sensitivity_test_button));
		assertEquals(R.drawable.sensitivity_test_button, background(a.findViewById(R.id.sensitivity_test_button)));
		assertTrue(a.findViewById(R.id.bed_button).isClickable());
		assertTrue(a.findViewById(R.id.sensitivity_bar).isShown());
	}

	@Test
	public void appTestWalksTheShutdownOnScreenAndRestores() throws Exception {
		// The plus flag set here adds the music-off-plus stage to the walk, and the volume starts
		// at 2.
		setVolume(2);
		MOSharedPref.setMusicOffPlus(app, true);
		FragmentTabsPager a = launch();
		click(a, R.id.musicoff_test_button);
		assertEquals("Stop test", text(a, R.id.musicoff_test_button));
		// Each wait looks for the next stage in order: the countdown from five, then one, the
		// volume stage, the volume at 0, music off, music off plus, then the volume back at 2 and
		// the test layout gone.
		host.runUntil(() -> shown(a, R.id.test_layout) && shown(a, R.id.test_five_layout), 3000);
		host.runUntil(() -> shown(a, R.id.test_one_layout), 6000);
		host.runUntil(() -> shown(a, R.id.test_volume_layout), 6000);
		host.runUntil(() -> volume() == 0, 4000);
		host.runUntil(() -> shown(a, R.id.test_music_off_layout), 4000);
		host.runUntil(() -> shown(a, R.id.test_music_off_plus_layout), 4000);
		host.runUntil(() -> volume() == 2, 8000);
		host.runUntil(() -> !shown(a, R.id.test_layout), 4000);
		assertEquals("Test", text(a, R.id.musicoff_test_button));
		assertTrue(a.findViewById(R.id.bed_button).isClickable());
	}

	@Test
	public void widgetLookIsStoredAndTheWidgetIsTold() {
		FragmentTabsPager a = launch();
		click(a, R.id.transparent_widget);
		assertEquals(0, MOSharedPref.getTransparent(app));
		assertEquals(R.drawable.transparent_widget_button_choosed, background(a.findViewById(R.id.transparent_widget)));
		assertTrue(sent("asia.utopia.musicoff.widget.update"));
		click(a, R.id.transparent_half_widget);
		assertEquals(1, MOSharedPref.getTransparent(app));
		assertEquals(R.drawable.transparent_widget_button, background(a.findViewById(R.id.transparent_widget)));
		click(a, R.id.transparent_un_widget);
		assertEquals(2, MOSharedPref.getTransparent(app));
	}

	/**
	 * Each pair is a guide's toggle button and the guide panel it shows.
	 */
	private static final int[][] GUIDES = {
			{ R.id.is_this_app_working_guide_button, R.id.is_this_app_working_guide },
			{ R.id.my_music_still_playing_guide_button, R.id.my_music_still_playing_guide },
			{ R.id.how_about_the_radio_guide_button, R.id.how_about_the_radio_guide },
			{ R.id.i_sleep_in_on_the_guide_button, R.id.i_sleep_in_on_the_guide },
			{ R.id.turn_the_volume_down_slowly_min_guide_button, R.id.turn_the_volume_down_slowly_min_guide },
			{ R.id.does_my_sensor_work_well_guide_button, R.id.does_my_sensor_work_well_guide },
			{ R.id.set_sensor_sensitivity_guide_button, R.id.set_sensor_sensitivity_guide },
			{ R.id.make_my_widget_guide_button, R.id.make_my_widget_guide },
			{ R.id.restore_my_features_guide_button, R.id.restore_my_features_guide } };

	@Test
	public void nineGuidesOpenCloseAndAreRestored() {
		FragmentTabsPager a = launch();
		for (int[] guide : GUIDES) {
			assertFalse(shown(a, guide[1]));
			click(a, guide[0]);
			assertTrue(shown(a, guide[1]));
			assertEquals(R.drawable.guide_close, background(a.findViewById(guide[0])));
		}
		// The open guides are stored, so a new launch shows all nine open; closing them is stored
		// too, so the third launch shows none.
		FragmentTabsPager again = launch();
		for (int[] guide : GUIDES) {
			assertTrue(shown(again, guide[1]));
			click(again, guide[0]);
			assertFalse(shown(again, guide[1]));
		}
		FragmentTabsPager third = launch();
		for (int[] guide : GUIDES)
			assertFalse(shown(third, guide[1]));
	}

	@Test
	public void aRunLocksTheControlsAndStopsARunningTestWithItsToast() throws Exception {
		MOSharedPref.setRadioOff(app, true);
		setVolume(2);
		FragmentTabsPager a = launch();
		click(a, R.id.sensitivity_test_button);
		// State 12, the start of a run, ends the running sensitivity test with its toast and locks
		// the tab, showing the locked copy of the sensitivity bar.
		state(12);
		assertEquals("Test", text(a, R.id.sensitivity_test_button));
		assertEquals(a.getString(R.string.sensitivity_test_end_news),
				((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
		assertFalse(a.findViewById(R.id.bed_button).isClickable());
		assertFalse(a.findViewById(R.id.musicoff_test_button).isClickable());
		assertEquals(View.VISIBLE, a.findViewById(R.id.sensitivity_bar_unclickable).getVisibility());
		// Both state 10 and state 11 unlock the controls again.
		state(10);
		assertTrue(a.findViewById(R.id.bed_button).isClickable());
		state(12);
		state(11);
		assertTrue(a.findViewById(R.id.bed_button).isClickable());

		// stopped in its airplane countdown, the app test turns airplane mode back off and the
		// volume back up
		click(a, R.id.musicoff_test_button);
		// With radio off set, the app test turns airplane mode on in its airplane countdown; this
		// waits up to 15 seconds for that.
		host.runUntil(() -> Settings.Global.getInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 1, 15000);
		// State 13 ends the app test with its own toast.
		state(13);
		assertEquals(a.getString(R.string.musicoff_test_end_news),
				((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
		host.runUntil(() -> "Test".equals(text(a, R.id.musicoff_test_button)), 3000);
		assertTrue(a.findViewById(R.id.bed_button).isClickable());
		// The stopped test has turned airplane mode back off and put the volume back to 2.
		assertEquals(0, Settings.Global.getInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1));
		assertEquals(2, volume());
	}

	@Test
	public void lockedSettingsOpenThePurchaseDialog() {
		MOSharedPref.setIsFreeSettingUnlocked(app, false);
		FragmentTabsPager a = launch();
		click(a, R.id.bed_button);
		// Bed is already the stored place, so this click leaves 1.
		assertEquals(1, MOSharedPref.getSleepPlace(app));
		click(a, R.id.floor_button);
		assertEquals(1, MOSharedPref.getSleepPlace(app));
		// A locked place is not stored; the button shows the white unchosen drawable and the
		// purchase dialog opens.
		assertEquals(R.drawable.place_button_unchoosed_white, background(a.findViewById(R.id.floor_button)));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.dialog_setting_cancel).performClick();
		assertFalse(dialog.isShowing());
		click(a, R.id.checkbox_radio);
		// The radio checkbox is locked the same way and opens the dialog again.
		assertFalse(MOSharedPref.getRadioOff(app));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
