/*
 * Robolectric tests for auto mode, in which TimerService's accelerometer readings end a timer
 * early. Each test starts TimerService with a service-side end an hour ahead and auto mode on,
 * then uses reflection to feed per-minute movement sums straight into the service's
 * sensitivityResult table. An early end is detected by mTimerEndThread being set. The rules shown
 * are: no end before fifteen minutes; at most one minute more than ten thousand over the quietest;
 * no more than one minute over thirty thousand; quiet last seven minutes; and a quietest minute
 * over a thousand. One end-to-end test checks the sensor listener and the handover to
 * VolumeDownService.
 */
package asia.utopia.musicoff.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;

import asia.utopia.musicoff.AppTest;
import asia.utopia.musicoff.model.MOSharedPref;

/**
 * Auto mode: TimerService listens to the accelerometer and sums its movement per minute; the
 * sums end the timer early by SensorTable's rules. The minutes are fed to the table directly.
 */
@RunWith(RobolectricTestRunner.class)
public class SensorTableTest extends AppTest {

	private TimerService startAutoTimer() throws Exception {
		// The end is an hour away so that only the sensor rules could end the timer within a test.
		MOSharedPref.setMusicOffTimeService(app, System.currentTimeMillis() + 3600000);
		MOSharedPref.setIsCheckedService(app, true);
		app.startService(new Intent(app, TimerService.class));
		host.step();
		return host.get(TimerService.class);
	}

	/** Feeds one closed minute with this sum per value; true once the timer ends early. */
	private boolean feed(TimerService timer, double... minuteSums) throws Exception {
		Field tableField = TimerService.class.getDeclaredField("sensitivityResult");
		tableField.setAccessible(true);
		Object table = tableField.get(timer);
		Method addValue = table.getClass().getDeclaredMethod("addValue", double.class, long.class);
		addValue.setAccessible(true);
		// Each value is stamped one minute after the table's startTime, which is read again for
		// every value.
		Field startField = table.getClass().getDeclaredField("startTime");
		startField.setAccessible(true);
		for (double sum : minuteSums)
			addValue.invoke(table, sum, (long) startField.get(table) + 60000);
		// An early end is seen as TimerService having created its end thread.
		return timer.mTimerEndThread != null;
	}

	private static double[] quiet(int minutes) {
		double[] sums = new double[minutes];
		// 2000 per minute is over the thousand floor and far under the ten-thousand spread, so a
		// run of these meets every rule.
		Arrays.fill(sums, 2000);
		return sums;
	}

	@Test
	public void autoModeListensToTheAccelerometerAndEndsTheTimerEarly() throws Exception {
		TimerService timer = startAutoTimer();
		SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// Auto mode registers the service's listener with the accelerometer.
		assertTrue(shadowOf(sm).hasListener(timer.mSL));
		Sensor accelerometer = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		Thread.sleep(60);
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] { 0.1f, 0.1f, 9.8f }).build());
		// no stop before fifteen minutes, then quiet minutes end the timer
		assertFalse(feed(timer, quiet(14)));
		// The fifteenth quiet minute is the first at which the timer may end.
		assertTrue(feed(timer, 2000));
		// Ending early hands over to VolumeDownService, stops TimerService and removes the sensor
		// listener.
		host.runUntil(() -> host.isRunning(VolumeDownService.class), 3000);
		assertFalse(host.isRunning(TimerService.class));
		assertFalse(shadowOf(sm).hasListener(timer.mSL));
	}

	@Test
	public void atMostOneMinuteMoreThanTenThousandOverTheLeast() throws Exception {
		double[] oneBusy = quiet(15);
		// One minute at 15000 is 13000 over the least minute of 2000; one such minute is still
		// allowed.
		oneBusy[2] = 15000;
		assertTrue(feed(startAutoTimer(), oneBusy));
		host.shutDown();
		double[] twoBusy = quiet(15);
		twoBusy[2] = 15000;
		// Two such minutes block the early end.
		twoBusy[4] = 15000;
		assertFalse(feed(startAutoTimer(), twoBusy));
	}

	@Test
	public void noneMoreThanThirtyThousandButOne() throws Exception {
		double[] twoShakes = quiet(15);
		twoShakes[1] = 40000;
		// Two minutes over 30000 block the early end.
		twoShakes[3] = 40000;
		assertFalse(feed(startAutoTimer(), twoShakes));
	}

	@Test
	public void theLastSevenMinutesAreQuiet() throws Exception {
		double[] lateBusy = quiet(15);
		// Index 12 is within the last seven of fifteen minutes (indexes 8 to 14), so a busy minute
		// there blocks the end.
		lateBusy[12] = 15000;
		assertFalse(feed(startAutoTimer(), lateBusy));
	}

	@Test
	public void theLeastMinuteIsOverAThousand() throws Exception {
		double[] still = quiet(15);
		// At 800 the quietest minute is under a thousand, so the timer does not end early and its
		// normal timer thread keeps going.
		Arrays.fill(still, 800);
		TimerService timer = startAutoTimer();
		assertFalse(feed(timer, still));
		assertNull(timer.mTimerEndThread);
		assertNotNull(timer.mTimerThread);
	}
}
