/*
 * Drives the home-screen widget through Robolectric's widget manager. The tests place widgets and
 * press their buttons, which sends the buttons' pending intents to WidgetProviderReceiver, then
 * read back the views and preferences. After each press, host.step runs the receiver's work and
 * any service it starts before the test asserts. setTransparent picks the look: 0 is white, 1 is
 * gray (the half layout) and 2 is brown (the un layout). Besides the looks, the tests cover the
 * locked state, the length arrows and their ends, the auto toggle, TimerService start and stop,
 * the VolumeDownService stage, redraw broadcasts and widget removal.
 */
package asia.utopia.musicoff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import asia.utopia.musicoff.model.MOSharedPref;
import asia.utopia.musicoff.service.TimerService;
import asia.utopia.musicoff.service.VolumeDownService;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest extends AppTest {

	private AppWidgetManager widgets() {
		return AppWidgetManager.getInstance(app);
	}

	/** Places a widget as the launcher does. */
	private int place() throws Exception {
		// createWidget binds a widget with the given layout to the receiver and returns its id;
		// host.step lets the update that follows finish before views are read.
		int id = shadowOf(widgets()).createWidget(WidgetProviderReceiver.class, R.layout.widget);
		host.step();
		return id;
	}

	private View widget(int id) {
		return shadowOf(widgets()).getViewFor(id);
	}

	private boolean shown(int widgetId, int viewId) {
		return widget(widgetId).findViewById(viewId).getVisibility() == View.VISIBLE;
	}

	/** Presses a button of the widget: its pending intent is sent. */
	private void press(int widgetId, int viewId) throws Exception {
		widget(widgetId).findViewById(viewId).performClick();
		host.step();
	}

	/**
	 * Reads one look's hour, two minute and two second digits as [h|m|m|s|s]; blank digits show as
	 * empty fields, so 7 minutes reads [||7|0|0].
	 */
	private String time(int widgetId, String look) {
		StringBuilder shown = new StringBuilder("[");
		for (String digit : new String[] { "hour", "min_1", "min_2", "sec_1", "sec_2" }) {
			// Ids are resolved by name at runtime because each look has its own views, such as
			// widget_timebox_hour_white.
			int id = app.getResources().getIdentifier("widget_timebox_" + digit + "_" + look, "id", app.getPackageName());
			shown.append(((TextView) widget(widgetId).findViewById(id)).getText()).append(digit.equals("sec_2") ? "]" : "|");
		}
		return shown.toString();
	}

	@Test
	public void placedUnlockedWidgetShowsTheStoredLengthInTheChosenLook() throws Exception {
		MOSharedPref.setIsWidgetUnlocked(app, true);
		MOSharedPref.setTransparent(app, 0);
		MOSharedPref.setMusicPlayingTime(app, 95);
		int id = place();
		// Placing one widget stores a count of 1 and its id at index 0.
		assertEquals(1, MOSharedPref.getWidgetLength(app));
		assertEquals(id, MOSharedPref.getWidgetId(app, 0));
		assertTrue(shown(id, R.id.widget_transparent_layout));
		assertFalse(shown(id, R.id.widget_transparent_half_layout));
		assertFalse(shown(id, R.id.widget_transparent_un_layout));
		// 95 minutes shows as 1 hour 35 minutes, [1|3|5|0|0], in the white look that transparent 0
		// selects.
		assertEquals("[1|3|5|0|0]", time(id, "white"));
		// When unlocked, the live arrow shows and its noevent twin hides; the locked test expects
		// the opposite.
		assertTrue(shown(id, R.id.widget_arrow_up_hour_white));
		assertFalse(shown(id, R.id.widget_arrow_up_hour_noevent_white));
		assertTrue(shown(id, R.id.widget_auto_music_off_mode_button_unchecked_white));
		assertTrue(shown(id, R.id.widget_start_button_white));

		// The icon's pending intent starts WidgetActivity, which is then built from that intent to
		// check that it forwards to the tabs screen and finishes.
		widget(id).findViewById(R.id.widget_icon_white).performClick();
		Intent icon = shadowOf(app).getNextStartedActivity();
		assertEquals(WidgetActivity.class.getName(), icon.getComponent().getClassName());
		WidgetActivity opened = Robolectric.buildActivity(WidgetActivity.class, icon).setup().get();
		assertEquals(FragmentTabsPager.class.getName(), shadowOf(opened).getNextStartedActivity().getComponent().getClassName());
		assertTrue(opened.isFinishing());
	}

	@Test
	public void lockedWidgetGreysItsControlsAndStartOpensThePurchaseDialog() throws Exception {
		// With no preferences set, the widget is locked and takes the half look, drawn in gray.
		int id = place();
		// on a new phone the widget shows the look that the Setting tab marks
		assertTrue(shown(id, R.id.widget_transparent_half_layout));
		// The Setting tab's half button has the chosen background, so the widget and the setting
		// agree on the default look.
		assertEquals(R.drawable.transparent_half_widget_button_choosed, background(launch().findViewById(R.id.transparent_half_widget)));
		assertFalse(shown(id, R.id.widget_arrow_up_hour_gray));
		assertTrue(shown(id, R.id.widget_arrow_up_hour_noevent_gray));
		assertTrue(shown(id, R.id.widget_auto_music_off_mode_button_unchecked_noevent_gray));
		// While locked, pressing the gray START opens DialogActivity, and TimerService is still
		// not running even after another step.
		press(id, R.id.widget_start_button_gray);
		assertEquals(DialogActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		host.step();
		assertFalse(host.isRunning(TimerService.class));
	}

	@Test
	public void arrowsChangeTheLengthWithinItsEnds() throws Exception {
		MOSharedPref.setIsWidgetUnlocked(app, true);
		MOSharedPref.setTransparent(app, 1);
		MOSharedPref.setMusicPlayingTime(app, 30);
		int id = place();
		// From 30 minutes, hour up gives 90, min_1 up gives 100 and min_2 down gives 99, which
		// shows as [1|3|9|0|0].
		press(id, R.id.widget_arrow_up_hour_gray);
		press(id, R.id.widget_arrow_up_min_1_gray);
		press(id, R.id.widget_arrow_down_min_2_gray);
		assertEquals(99, MOSharedPref.getMusicPlayingTime(app));
		assertEquals("[1|3|9|0|0]", time(id, "gray"));
		// Ten hour ups from 99 would pass 599, but the length stops at 599, which is 9 hours 59
		// minutes.
		for (int i = 0; i < 10; i++)
			press(id, R.id.widget_arrow_up_hour_gray);
		assertEquals(599, MOSharedPref.getMusicPlayingTime(app));
		assertEquals("[9|5|9|0|0]", time(id, "gray"));
		// The downs end at the lower end, 0, which shows as [||0|0|0] with the hour and first
		// minute digits blank.
		for (int i = 0; i < 10; i++)
			press(id, R.id.widget_arrow_down_hour_gray);
		press(id, R.id.widget_arrow_down_min_1_gray);
		press(id, R.id.widget_arrow_up_min_2_gray);
		press(id, R.id.widget_arrow_down_min_2_gray);
		assertEquals(0, MOSharedPref.getMusicPlayingTime(app));
		assertEquals("[||0|0|0]", time(id, "gray"));
	}

	@Test
	public void autoToggles() throws Exception {
		MOSharedPref.setIsWidgetUnlocked(app, true);
		int id = place();
		// The unchecked button sets getIsChecked and swaps to the checked button; pressing that
		// one reverses both.
		press(id, R.id.widget_auto_music_off_mode_button_unchecked_gray);
		assertTrue(MOSharedPref.getIsChecked(app));
		assertTrue(shown(id, R.id.widget_auto_music_off_mode_button_checked_gray));
		assertFalse(shown(id, R.id.widget_auto_music_off_mode_button_unchecked_gray));
		press(id, R.id.widget_auto_music_off_mode_button_checked_gray);
		assertFalse(MOSharedPref.getIsChecked(app));
		assertTrue(shown(id, R.id.widget_auto_music_off_mode_button_unchecked_gray));
	}

	@Test
	public void startRunsTheTimerAndStopBringsTheLengthBack() throws Exception {
		MOSharedPref.setIsWidgetUnlocked(app, true);
		MOSharedPref.setMusicPlayingTime(app, 42);
		MOSharedPref.setMusicOffPlus(app, true);
		MOSharedPref.setSensitivity(app, 21);
		int id = place();
		// before is read ahead of the press, so the stored end time must be at least 42 minutes,
		// 2,520,000 ms, past it.
		long before = System.currentTimeMillis();
		press(id, R.id.widget_start_button_gray);
		host.step();
		assertTrue(host.isRunning(TimerService.class));
		assertTrue(MOSharedPref.getMusicOffTimeService(app) >= before + 42 * 60000);
		// Start copies the plus flag and the sensitivity into their service preferences for the
		// run.
		assertTrue(MOSharedPref.getMusicOffPlusService(app));
		assertEquals(21, MOSharedPref.getSensitivityService(app));
		assertTrue(shown(id, R.id.widget_stop_button_gray));
		assertFalse(shown(id, R.id.widget_start_button_gray));
		// While the timer runs, the arrows show in their noevent forms.
		assertFalse(shown(id, R.id.widget_arrow_up_hour_gray));
		assertTrue(shown(id, R.id.widget_arrow_up_hour_noevent_gray));
		// the run's countdown shows every 0.2 s
		host.runUntil(() -> time(id, "gray").startsWith("[|4|1|5|"), 3000);

		// Stop ends TimerService and the widget goes back to the stored 42 minutes, [|4|2|0|0];
		// the 400 ms wait checks that no late countdown redraw overwrites it.
		press(id, R.id.widget_stop_button_gray);
		assertFalse(host.isRunning(TimerService.class));
		assertTrue(shown(id, R.id.widget_start_button_gray));
		assertTrue(shown(id, R.id.widget_arrow_up_hour_gray));
		host.runUntil(() -> time(id, "gray").equals("[|4|2|0|0]"), 3000);
		host.runFor(400);
		assertEquals("[|4|2|0|0]", time(id, "gray"));
		// the phone hands each press to a new receiver; a start within the second after a stop
		// keeps running
		for (String button : new String[] { "start", "stop", "start" })
			new WidgetProviderReceiver().onReceive(app, new Intent("asia.utopia.musicoff.button." + button));
		host.runFor(1500);
		assertTrue(host.isRunning(TimerService.class));
		// The final stop keeps TimerService from running on past the test.
		press(id, R.id.widget_stop_button_gray);
	}

	@Test
	public void volumeStageShowsTheVolumeLevel() throws Exception {
		MOSharedPref.setIsWidgetUnlocked(app, true);
		MOSharedPref.setTransparent(app, 2);
		setVolume(6);
		MOSharedPref.setVolumeDownTermService(app, 4);
		int id = place();
		app.startService(new Intent(app, VolumeDownService.class));
		// With VolumeDownService started, WIDGET_UPDATE_START switches the brown widget from the
		// timer digits to the volume display.
		app.sendBroadcast(new Intent(Constant.WIDGET_UPDATE_START));
		host.runUntil(() -> shown(id, R.id.widget_volume_brown) && shown(id, R.id.widget_volume_5_brown), 4000);
		assertFalse(shown(id, R.id.widget_timer_brown));
		assertFalse(shown(id, R.id.widget_volume_6_brown));
		// each redraw during the run, in a new receiver as the phone gives it, replaces the one
		// thread that follows the run
		new WidgetProviderReceiver().onReceive(app, new Intent(Constant.WIDGET_UPDATE_START));
		new WidgetProviderReceiver().onReceive(app, new Intent(Constant.WIDGET_UPDATE_START));
		host.runFor(100);
		// Counts live WidgetThread instances across the whole JVM; two fresh receivers must still
		// leave exactly one.
		assertEquals(1, Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t instanceof WidgetProviderReceiver.WidgetThread).count());
		// the run ends: the widget goes back to the stored length
		app.stopService(new Intent(app, VolumeDownService.class));
		host.runUntil(() -> shown(id, R.id.widget_timer_brown) && shown(id, R.id.widget_start_button_brown), 3000);
		// The test stores no length, so the widget shows the default of 30 minutes as [|3|0|0|0].
		assertEquals("[|3|0|0|0]", time(id, "brown"));
	}

	@Test
	public void appBroadcastsRedrawTheWidget() throws Exception {
		MOSharedPref.setIsWidgetUnlocked(app, true);
		int id = place();
		MOSharedPref.setTransparent(app, 0);
		MOSharedPref.setMusicPlayingTime(app, 7);
		// Preferences changed after placing take effect on the WIDGET_UPDATE broadcast: look 0 and
		// 7 minutes give white [||7|0|0].
		app.sendBroadcast(new Intent(Constant.WIDGET_UPDATE));
		host.step();
		assertTrue(shown(id, R.id.widget_transparent_layout));
		assertFalse(shown(id, R.id.widget_transparent_half_layout));
		assertEquals("[||7|0|0]", time(id, "white"));

		// An end time 600000 ms, ten minutes, ahead plus a running TimerService make
		// WIDGET_UPDATE_START show a countdown that starts at [||9|5|.
		MOSharedPref.setMusicOffTimeService(app, System.currentTimeMillis() + 600000);
		app.startService(new Intent(app, TimerService.class));
		app.sendBroadcast(new Intent(Constant.WIDGET_UPDATE_START));
		host.step();
		assertTrue(shown(id, R.id.widget_stop_button_white));
		assertTrue(shown(id, R.id.widget_arrow_up_hour_noevent_white));
		host.runUntil(() -> time(id, "white").startsWith("[||9|5|"), 3000);

		MOSharedPref.setTransparent(app, 2);
		// WIDGET_ONUPDATE starts UpdateService, which redraws in the new brown look and keeps the
		// running countdown.
		app.sendBroadcast(new Intent(Constant.WIDGET_ONUPDATE));
		host.step();
		assertTrue(host.isRunning(WidgetProviderReceiver.UpdateService.class));
		assertTrue(shown(id, R.id.widget_transparent_un_layout));
		assertTrue(shown(id, R.id.widget_stop_button_brown));
		host.runUntil(() -> time(id, "brown").startsWith("[||9|5|"), 3000);
	}

	@Test
	public void removingAWidgetDropsItsId() throws Exception {
		int first = place();
		int second = place();
		assertEquals(2, MOSharedPref.getWidgetLength(app));
		// The deletion broadcast targets the receiver by component, as the system sends it; the
		// remaining id then moves to index 0.
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
				.setComponent(new ComponentName(app, WidgetProviderReceiver.class))
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, first));
		host.step();
		assertEquals(1, MOSharedPref.getWidgetLength(app));
		assertEquals(second, MOSharedPref.getWidgetId(app, 0));
	}
}
