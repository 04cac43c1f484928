/*
 * Runs a sleep timer as a background service: onCreate reads the user's settings from shared
 * preferences, starts a thread that sleeps until the stored deadline, and posts an ongoing
 * notification whose countdown a second thread refreshes every 200 ms. In auto mode it also feeds
 * accelerometer movement into per-minute sums in SensorTable and holds a partial wake lock while
 * the screen is off. When the deadline passes or the recent sums are low and steady, a
 * TimerEndThread is started. It broadcasts TIMEREND, waits one second, then asks the main-thread
 * handler to stop everything, start VolumeDownService and stop this service.
 */
package asia.utopia.musicoff.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import asia.utopia.musicoff.Constant;
import asia.utopia.musicoff.FragmentTabsPager;
import asia.utopia.musicoff.MODebug;
import asia.utopia.musicoff.R;
import asia.utopia.musicoff.model.MOSharedPref;

import com.google.analytics.tracking.android.EasyTracker;

public class TimerService extends Service {

	/**
	 * Shared id for every notify and cancel call, so the countdown updates replace one ongoing
	 * notification and a single cancel removes it.
	 */
	public static final int APP_ID = 1;

	/*
	 * time setting from mainactivity
	 */
	private long musicOffTime;
	/**
	 * Read once in onCreate and never changed afterwards; the worker threads read them without
	 * locking. isChecked turns on the sensor and screen receivers and adds " (AUTO)" to the title.
	 */
	private boolean isChecked, radioOff, musicOffPlus;
	/**
	 * sleepPlace picks SHAKE_THRESHOLD, and sensitivity lowers it by sensitivity / 4 using integer
	 * division; widget is only reported to analytics.
	 */
	private int sleepPlace, sensitivity, widget;

	/*
	 * threads for main Service operations
	 */
	TimerThread mTimerThread;
	/**
	 * Each worker thread is owned by one field, and any earlier thread in that field is
	 * interrupted before the field is replaced.
	 */
	NotificaitionTimerThread mNotificaitonTimerThread;
	/**
	 * Started either by TimerThread at the deadline or by SensorTable's auto check, whichever
	 * comes first.
	 */
	TimerEndThread mTimerEndThread;

	/**
	 * Notification
	 */
	private NotificationCompat.Builder mNotification;
	/**
	 * Opens FragmentTabsPager; FLAG_CANCEL_CURRENT cancels any existing matching PendingIntent
	 * before the new one is created.
	 */
	private PendingIntent contentIntent;
	private Intent notificationIntent;
	/**
	 * Set to null under the service's monitor by onDestroy and the end handler; the refresh thread
	 * posts under the same monitor.
	 */
	private NotificationManager mNotificationManager;

	/**
	 * for screen on wakelock
	 */
	PowerManager mPwrMgr;
	/**
	 * A partial wake lock keeps the CPU running while the screen is off; it is created on each
	 * screen-off and released on screen-on.
	 */
	PowerManager.WakeLock mTurnBackOn;

	/**
	 * Application context that the end handler uses to start VolumeDownService and stop this
	 * service.
	 */
	private Context baseContext;
	/**
	 * Kept only for the log line written when the service stops itself.
	 */
	private int startId;

	/*
	 * for sensor
	 */
	// framework
	private SensorManager sensorManager;
	/**
	 * Null on devices without an accelerometer; then no listener is registered and only the
	 * deadline can end the timer.
	 */
	private Sensor accelerormeterSensor;

	// threshold
	private int SHAKE_THRESHOLD;
	private long lastTime = (System.currentTimeMillis());
	private long currentTime;
	/**
	 * Milliseconds since the last accepted sample; it is the divisor of the speed formula.
	 */
	private long gabOfTime;

	private float lastX = 0;
	private float lastY = 0;
	/**
	 * Values of the previous accepted sample; they start at 0, so the first speed is measured from
	 * zero.
	 */
	private float lastZ = 0;

	private float x, y, z;
	private float speed;

	/**
	 * Created only in auto mode, which is also the only case in which the listener that calls
	 * addValue is registered.
	 */
	private SensorTable sensitivityResult;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		this.startId = startId;
		// If the process is killed, the system restarts the service and redelivers the intent; the
		// settings themselves still come from preferences in onCreate.
		return START_REDELIVER_INTENT;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		MODebug.log("TimerService : onCreate");

		baseContext = getApplicationContext();

		// receive user setting values
		musicOffTime = MOSharedPref.getMusicOffTimeService(this);
		isChecked = MOSharedPref.getIsCheckedService(this);
		radioOff = MOSharedPref.getRadioOffService(this);
		musicOffPlus = MOSharedPref.getMusicOffPlusService(this);
		sleepPlace = MOSharedPref.getSleepPlaceService(this);
		sensitivity = MOSharedPref.getSensitivityService(this);
		widget = MOSharedPref.getTransparent(this);

		/**
		 * report the user's setting as event into GA
		 */
		EasyTracker.getInstance().setContext(this);
		// Each setting becomes its own analytics event, with booleans sent as 1 or 0 in the value
		// field.
		EasyTracker.getTracker().sendEvent("Service", "Service",
				"Music Off Time Service",
				(long) MOSharedPref.getMusicPlayingTime(this));
		EasyTracker.getTracker().sendEvent("Service", "Service",
				"Auto Music Off Mode", (isChecked ? 1L : 0L));
		EasyTracker.getTracker().sendEvent("Service", "Service", "Radio Off",
				(radioOff ? 1L : 0L));
		EasyTracker.getTracker().sendEvent("Service", "Service",
				"Music Off Plus", (musicOffPlus ? 1L : 0L));
		EasyTracker.getTracker().sendEvent("Service", "Service", "Sleep Place",
				(long) sleepPlace);
		EasyTracker.getTracker().sendEvent("Service", "Service", "Sensitivity",
				(long) sensitivity);
		EasyTracker.getTracker().sendEvent("Service", "Service", "Widget",
				(long) widget);

		// Announces the start on the app's receiver action; TimerEndThread later sends TIMEREND on
		// the same action.
		Intent intent = new Intent("asia.utopia.musicoff.receiver");
		intent.putExtra("serviceState", Constant.TIMERSTART);
		sendBroadcast(intent);
		// serviceStart

		MODebug.log("musicOffTime : " + musicOffTime + ", isChecked : "
				+ isChecked + ", radioOff : " + radioOff + ", musicOffPlus : "
				+ musicOffPlus + ", sleepPlace : " + sleepPlace
				+ ", sensitivity : " + sensitivity);

		// Any sleepPlace other than these three leaves SHAKE_THRESHOLD at its default of 0.
		switch (sleepPlace) {
		case Constant.BED:
			SHAKE_THRESHOLD = Constant.SHAKE_THRESHOLD_BED;
			break;
		case Constant.COUCH:
			SHAKE_THRESHOLD = Constant.SHAKE_THRESHOLD_COUCH;
			break;
		case Constant.FLOOR:
			SHAKE_THRESHOLD = Constant.SHAKE_THRESHOLD_FLOOR;
			break;

		default:
			break;
		}

		/*
		 * sensor service operation
		 */

		if (isChecked) {

			sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
			accelerormeterSensor = sensorManager
					.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

			mPwrMgr = (PowerManager) getSystemService(POWER_SERVICE);

			// Resets the gap base to the moment of registration; SensorTable's first one-minute
			// window starts at this time too.
			lastTime = System.currentTimeMillis();
			sensitivityResult = new SensorTable(lastTime);

			if (accelerormeterSensor != null) {
				// SENSOR_DELAY_GAME delivers frequent samples; the listener drops any that arrive
				// within 50 ms of the last accepted one.
				sensorManager.registerListener(mSL, accelerormeterSensor,
						SensorManager.SENSOR_DELAY_GAME);
			}

			// Both screen actions go to the same receiver; it is registered only in auto mode,
			// which is why onDestroy catches the unregister failure.
			IntentFilter filter_on = new IntentFilter(
					Intent.ACTION_SCREEN_ON);
			registerReceiver(mReceiver, filter_on);
			IntentFilter filter_off = new IntentFilter(
					Intent.ACTION_SCREEN_OFF);
			registerReceiver(mReceiver, filter_off);

		}

		/*
		 * set timer
		 */
		if (mTimerThread != null) {
			mTimerThread.interrupt();
		}
		mTimerThread = null;
		mTimerThread = new TimerThread();
		// Daemon threads do not keep the JVM alive on their own; the service stops them explicitly
		// through interrupt.
		mTimerThread.setDaemon(true);
		mTimerThread.start();

		/*
		 * generate notification
		 */

		final String ns = Context.NOTIFICATION_SERVICE;
		mNotificationManager = (NotificationManager) getSystemService(ns);

		// Built the same way as in the refresh thread; for example, radioOff and isChecked with
		// musicOffPlus off give "RADIO & MUSIC OFF (AUTO)".
		String contentTitle = "";

		if (radioOff) {
			contentTitle += "RADIO & ";
		}
		contentTitle += "MUSIC OFF";
		if (musicOffPlus) {
			contentTitle += "+";
		}
		if (isChecked) {
			contentTitle += " (AUTO)";
		}

		notificationIntent = new Intent(this, FragmentTabsPager.class);
		contentIntent = PendingIntent.getActivity(this, 0, notificationIntent,
				PendingIntent.FLAG_CANCEL_CURRENT);

		mNotification = new NotificationCompat.Builder(getApplicationContext());

		mNotification.setTicker("Service Started");
		mNotification.setContentTitle(contentTitle);
		mNotification.setContentText("Service Started");
		mNotification.setContentIntent(contentIntent);
		mNotification.setOngoing(true);

		// From Honeycomb on, the notification uses the small icon plus a large bitmap, and the
		// large icon is set only when the drawable is a BitmapDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mNotification.setSmallIcon(R.drawable.notification_icon_small);
			final Resources res = this.getResources();
			final Drawable notiImage = res.getDrawable(R.drawable.icon);
			if (notiImage instanceof BitmapDrawable) {
				final Bitmap icon = ((BitmapDrawable) notiImage).getBitmap();
				mNotification.setLargeIcon(icon);
			}
		} else {
			mNotification.setSmallIcon(R.drawable.notification_icon);
		}

		if (mNotificationManager != null) {
			mNotificationManager.notify(APP_ID, mNotification.build());
		}

		if (mNotificaitonTimerThread != null) {
			mNotificaitonTimerThread.interrupt();
		}
		mNotificaitonTimerThread = null;
		// Takes over the notification from here on and rewrites its text with the time left.
		mNotificaitonTimerThread = new NotificaitionTimerThread();
		mNotificaitonTimerThread.setDaemon(true);
		mNotificaitonTimerThread.start();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		MODebug.log("TimerService : onDestroy");

		if (sensorManager != null) {
			sensorManager.unregisterListener(mSL);
		}
		sensorManager = null;

		if (mTimerThread != null) {
			mTimerThread.interrupt();
		}
		mTimerThread = null;

		if (mNotificaitonTimerThread != null) {
			mNotificaitonTimerThread.interrupt();
		}
		mNotificaitonTimerThread = null;

		// A stop within the second after the end began also stops the hand-on to volume down.
		if (mTimerEndThread != null) {
			mTimerEndThread.interrupt();
		}
		mTimerEndThread = null;

		// Locked with the refresh thread's post, so none follows this cancel.
		synchronized (this) {
			if (mNotificationManager != null) {
				mNotificationManager.cancel(APP_ID);
			}
			mNotificationManager = null;
		}

		// Unregistering throws IllegalArgumentException when auto mode never registered the
		// receiver, so that case is only logged.
		try {
			unregisterReceiver(mReceiver);
		} catch (IllegalArgumentException e) {
			MODebug.error("TimerSerivce : receiver not registered");
		}

		// the screen-on receiver is gone, so a lock taken while the screen was off must be dropped here
		if (mTurnBackOn != null && mTurnBackOn.isHeld()) {
			mTurnBackOn.release();
		}
		mTurnBackOn = null;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	/**
	 * Rebuilds the title and the countdown text every 200 ms until the deadline is half a second
	 * past or the thread is interrupted.
	 */
	class NotificaitionTimerThread extends Thread {
		public NotificaitionTimerThread() {
		}

		@Override
		public void run() {

			while (true) {
				try {

					// Between -500 and 0 ms the time left is clamped to 0 for display, and at -500
					// ms the loop ends.
					long timeLeft = musicOffTime - System.currentTimeMillis();
					if (timeLeft <= -500) {
						break;
					} else if (timeLeft < 0) {
						timeLeft = 0;
					}

					// Whole minutes left; the digits below are hours (time1), tens of minutes
					// (time2) and minutes (time3).
					int leftTime = (int) (timeLeft) / 60000;
					String contentText = "TIME LEFT" + "  ";
					String contentTitle = "";

					if (radioOff) {
						contentTitle += "RADIO & ";
					}
					contentTitle += "MUSIC OFF";
					if (musicOffPlus) {
						contentTitle += "+";
					}
					if (isChecked) {
						contentTitle += " (AUTO)";
					}

					/* setting time to show up on Notification */
					int time1 = (int) (leftTime - leftTime % 60) / 60;
					if (time1 != 0) {
						contentText += time1 + ":";
					}
					int time2 = (int) ((leftTime % 60) - (leftTime % 60) % 10) / 10;
					if (time1 != 0 || time2 != 0) {
						contentText += time2;
					}
					int time3 = (int) ((leftTime % 60) % 10);
					if (time1 != 0 || time2 != 0 || time3 != 0) {
						contentText += time3 + ":";
					}
					// time4 is the tens digit of the seconds within the current minute, and time5
					// is the ones digit.
					int time4 = (int) ((timeLeft % 60000)
							- ((timeLeft % 60000) % 10)) / 10000;
					if (time1 != 0 || time2 != 0 || time3 != 0 || time4 != 0) {
						contentText += time4;
					}
					int time5 = (int) (((timeLeft % 10000) / 1000));
					if (time1 != 0 || time2 != 0 || time3 != 0 || time4 != 0
							|| time5 != 0) {
						contentText += time5;
					}

					// Under a minute only the seconds are shown, with a suffix; for example,
					// 25,300 ms gives time4 2 and time5 5, which is "TIME LEFT  25 Sec".
					if (time1 == 0 && time2 == 0 && time3 == 0) {
						contentText += " Sec";
					}

					mNotification.setContentTitle(contentTitle);
					mNotification.setContentText(contentText);
					mNotification.setContentIntent(contentIntent);
					mNotification.setOngoing(true);

					// Holding the lock while checking and posting means no post can follow the
					// cancel in onDestroy or the end handler.
					synchronized (TimerService.this) {
						if (mNotificationManager != null) {
							mNotificationManager.notify(APP_ID, mNotification.build());
						}
					}
					Thread.sleep(200);
				} catch (InterruptedException e) {
					MODebug.error("NotificaitionTimerThread : Interrupted Exception Occured");
					break;

				}

			}

		}
	}

	/**
	 * Sleeps until musicOffTime and then hands over to a new TimerEndThread; an interrupt during
	 * the sleep stops that from happening.
	 */
	class TimerThread extends Thread {

		public TimerThread() {
		}

		@Override
		public void run() {

			try {
				// If the deadline has already passed, there is no sleep and the end sequence
				// starts at once.
				if (musicOffTime - System.currentTimeMillis() > 0) {
					Thread.sleep(Math.abs(musicOffTime
							- System.currentTimeMillis()));
				}
				if (mTimerEndThread != null) {
					mTimerEndThread.interrupt();
				}
				mTimerEndThread = null;
				mTimerEndThread = new TimerEndThread(mServiceEndHandler);
				mTimerEndThread.setDaemon(true);
				mTimerEndThread.start();
			} catch (InterruptedException e) {
				MODebug.error("TimerThread : Interrupted Exception Occured");
				// An interrupt means the timer was stopped before the deadline, so the
				// accelerometer listener is removed as well.
				if (sensorManager != null) {
					sensorManager.unregisterListener(mSL);
				}
				sensorManager = null;
			}

		}

	}

	/**
	 * Broadcasts the end, then after one second sends TIMEREND to the handler; an interrupt during
	 * that second skips the handoff.
	 */
	class TimerEndThread extends Thread {
		Handler mServiceEndHandler;

		public TimerEndThread(Handler handler) {
			mServiceEndHandler = handler;
		}

		@Override
		public void run() {
			try {
				Intent intent = new Intent("asia.utopia.musicoff.receiver");
				intent.putExtra("serviceState", Constant.TIMEREND);
				sendBroadcast(intent);

				Thread.sleep(1000);

				Message msg = new Message();
				msg.what = Constant.TIMEREND;
				// Delivered to mServiceEndHandler, so the cleanup and the service calls run on the
				// main thread.
				mServiceEndHandler.sendMessage(msg);

			} catch (InterruptedException e) {
				MODebug.error("TimerThread : Interrupted Exception Occured");
				if (sensorManager != null) {
					sensorManager.unregisterListener(mSL);
				}
				sensorManager = null;
			}

		}

	}

	/**
	 * Created during field initialisation, so it is bound to the looper of the thread that
	 * constructs the service, which for a service is the main thread.
	 */
	Handler mServiceEndHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == Constant.TIMEREND) {

				if (sensorManager != null) {
					sensorManager.unregisterListener(mSL);
				}
				sensorManager = null;

				if (mTimerThread != null) {
					mTimerThread.interrupt();
				}
				mTimerThread = null;

				if (mNotificaitonTimerThread != null) {
					mNotificaitonTimerThread.interrupt();
				}
				mNotificaitonTimerThread = null;

				synchronized (TimerService.this) {
					if (mNotificationManager != null) {
						mNotificationManager.cancel(APP_ID);
					}
					mNotificationManager = null;
				}

				// Hands off to VolumeDownService. stopService then triggers onDestroy, which
				// repeats these cleanups; its null checks make the repeat harmless.
				Intent musicoffVolumeDownService = new Intent(baseContext,
						VolumeDownService.class);
				baseContext.startService(musicoffVolumeDownService);

				MODebug.log("Stop Self id : " + startId);
				Intent musicoffTimerService = new Intent(baseContext,
						TimerService.class);
				baseContext.stopService(musicoffTimerService);

			}
		}

	};

	/**
	 * Screen-off takes a new partial wake lock and screen-on releases it; both steps are posted to
	 * mHandler rather than run inline.
	 */
	public BroadcastReceiver mReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("android.intent.action.SCREEN_ON")) {
				MODebug.log("Service : Screen_on");
				mHandler.post(new Runnable() {

					@Override
					public void run() {

						if (mTurnBackOn != null) {
							mTurnBackOn.release();
						}

					}
				});
			}

			if (intent.getAction().equals("android.intent.action.SCREEN_OFF")) {
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						// Each screen-off replaces the reference with a fresh lock.
						mTurnBackOn = mPwrMgr.newWakeLock(
								PowerManager.PARTIAL_WAKE_LOCK, "MusicOff");
						mTurnBackOn.acquire();
					}
				});

			}

		}
	};

	Handler mHandler = new Handler();
	/**
	 * Turns accelerometer samples into a movement score and adds it to SensorTable, which may then
	 * end the timer.
	 */
	SensorEventListener mSL = new SensorEventListener() {

		@Override
		public void onSensorChanged(SensorEvent event) {

			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				currentTime = System.currentTimeMillis();
				// Samples arriving 50 ms or less after the last accepted one are ignored, and
				// lastTime is not advanced for them.
				gabOfTime = (currentTime - lastTime);
				if (gabOfTime > 50) {
					if (event != null) {
						lastTime = currentTime;
						x = event.values[0];
						y = event.values[1];
						z = event.values[2];

						// Change in the sum of the three axes per millisecond, scaled by 10000;
						// for example, a sum going from 9.8 to 10.8 over 100 ms gives 100.
						speed = Math.abs(x + y + z - lastX - lastY - lastZ)
								/ gabOfTime * 10000;

						// Scores above SHAKE_THRESHOLD minus sensitivity / 4 are squared and
						// halved, so a score of 100 adds 5000; this weighs strong motion much more
						// heavily.
						if (speed > (SHAKE_THRESHOLD - (sensitivity / 4))) {
							sensitivityResult.addValue((speed * speed) / 2,
									currentTime);
						} else {
							sensitivityResult.addValue(speed, currentTime);
						}

						lastX = x;
						lastY = y;
						lastZ = z;

					}
				}
			}

		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	/**
	 * this class will remember and manage sensor values
	 *
	 */
	private class SensorTable {

		/**
		 * Each slot holds one minute's summed score, so 300 slots last 300 minutes before the
		 * array first grows.
		 */
		private int sensorTableMinNum = 300;
		private double[] sensorTable = new double[sensorTableMinNum];
		private int size;
		private long startTime;
		private double currentSum;

		private SensorTable(long currentTime) {
			startTime = currentTime;
			currentSum = 0;
			size = 0;
		}

		/**
		 * Adds the score to the running sum until 60 seconds have passed since startTime. The
		 * first sample after that closes the window: the total is stored in slot size and checked
		 * before the slot index moves on.
		 */
		private void addValue(double speed, long currentTime) {

			// regard values for 1 minute

			if (currentTime - startTime < 60 * 1000) {
				currentSum += speed;
			} else {
				// The closing sample is counted in the window it closes.
				currentSum += speed;
				if (size >= sensorTable.length) {
					lengthenTable();
				}
				sensorTable[size] = currentSum;

				MODebug.log("Service : size : " + size + ", sum : "
						+ sensorTable[size]);

				// Runs before size++, so index size is the newest filled slot and the checks read
				// slots up to and including it.
				checkAutoMusicOff();

				currentSum = 0;
				size++;
				// The next window starts at this sample's time, not exactly one minute after the
				// last one.
				startTime = currentTime;
			}

		}

		/**
		 * Check the sensor values and start ending the timer if it's ok to
		 * play the music off
		 */
		private void checkAutoMusicOff() {

			// Needs at least 15 filled slots (indices 0 to 14); below 20 slots the checks fall
			// back to the whole table.
			if (size > 13) {
				// Ends early only when, among the last 20 minutes, at most one sum exceeds the
				// minimum by more than 10000 while staying under 30000 and at most one is above
				// 30000, the last 7 minutes have no sum exceeding their minimum by more than
				// 10000, and the 20-minute minimum is above 1000.
				if (checkTableMinMax(20, 10000, 1, 30000, 1)
						&& checkTableMinMax(7, 10000, 0) && findMin(20) > 1000) {
					if (mTimerEndThread != null) {
						mTimerEndThread.interrupt();
					}
					mTimerEndThread = null;
					mTimerEndThread = new TimerEndThread(mServiceEndHandler);
					mTimerEndThread.setDaemon(true);
					mTimerEndThread.start();
				}
			}
		}

		/**
		 * Counts the slots in the window that exceed the window's minimum by more than thresHold,
		 * and passes if that count is no more than chance.
		 */
		private boolean checkTableMinMax(int timeInterval, double thresHold,
				 int chance) {
			int check = 0;
			double min = findMin(timeInterval);
			// The window is the last timeInterval slots ending at index size, or every slot from 0
			// when fewer exist.
			if ((size + 1) >= timeInterval) {
				for (int i = (size + 1) - timeInterval; i <= size; i++) {
					if (sensorTable[i] - min > thresHold) {
						check++;
					}
				}
			} else {
				for (int i = 0; i <= size; i++) {
					if (sensorTable[i] - min > thresHold) {
						check++;
					}
				}
			}
			return check <= chance;
		}

		/**
		 * Like the version above, but sums above max count only toward maxCheck, and both counts
		 * must stay within their allowances.
		 */
		private boolean checkTableMinMax(int timeInterval, double thresHold,
				 int chance, double max, int maxChance) {

			int check = 0;
			int maxCheck = 0;
			double min = findMin(timeInterval);
			if ((size + 1) >= timeInterval) {
				for (int i = (size + 1) - timeInterval; i <= size; i++) {
					if (sensorTable[i] - min > thresHold && sensorTable[i] < max) {
						check++;
					}
					if (sensorTable[i] > max) {
						maxCheck++;
					}
				}
			} else {
				for (int i = 0; i <= size; i++) {
					if (sensorTable[i] - min > thresHold && sensorTable[i] < max) {
						check++;
					}
					if (sensorTable[i] > max) {
						maxCheck++;
					}
				}
			}
			return check <= chance && maxCheck <= maxChance;
		}

		/**
		 * Minimum over the same window the checks use; the window always holds at least slot size,
		 * so the first read is in range.
		 */
		private double findMin(int timeInterval) {
			double min;
			if ((size + 1) >= timeInterval) {
				min = sensorTable[(size + 1) - timeInterval];
				for (int i = (size + 1) - timeInterval; i <= size; i++) {
					if (sensorTable[i] < min) {
						min = sensorTable[i];
					}
				}
			} else {
				min = sensorTable[0];
				for (int i = 0; i <= size; i++) {
					if (sensorTable[i] < min) {
						min = sensorTable[i];
					}
				}
			}
			return min;
		}

		/**
		 * to expand the size of table
		 *
		 */
		private void lengthenTable() {
			// Grows the table by sensorTableMinNum slots, copying every existing slot, when
			// addValue is about to write past the end.
			double[] newTable = new double[sensorTable.length
					+ sensorTableMinNum];
			for (int i = 0; i < sensorTable.length; i++) {
				newTable[i] = sensorTable[i];
			}
			sensorTable = newTable;
		}

	}
}
