/*
 * Lowers the music stream volume step by step until it is silent, then hands over to
 * MusicOffService. onCreate reads the service settings, including the step delay, posts an ongoing
 * "Reducing the Volume" notification, and starts a daemon worker thread. The worker broadcasts
 * VOLUMEDOWNSTART and lowers the volume, updating the notification after every step. When the
 * volume reaches 0, it broadcasts VOLUMEDOWNEND and saves the starting volume for
 * VolumeBackService to restore. It then starts MusicOffService and stops itself. onDestroy
 * interrupts the worker and removes the notification.
 */
package asia.utopia.musicoff.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import asia.utopia.musicoff.Constant;
import asia.utopia.musicoff.FragmentTabsPager;
import asia.utopia.musicoff.MODebug;
import asia.utopia.musicoff.R;
import asia.utopia.musicoff.model.MOSharedPref;

public class VolumeDownService extends Service {
	ServiceVolumeDownThread mServiceVolumeDownThread;

	// NOTIFICATION
	private NotificationManager mNotificationManager;
	private NotificationCompat.Builder mNotification;
	private Intent notificationIntent;
	private PendingIntent contentIntent;
	String contentTitle = "";
	/**
	 * Notification id for this service, used by notify in onCreate and the worker and by cancel in
	 * onDestroy.
	 */
	static final int APP_ID = 2;

	// MOSharedPref
	private boolean isChecked;
	private boolean radioOff;
	private boolean musicOffPlus;

	/**
	 * Selects the pause between volume steps: 0, 1, 2, 3 and 4 map to 500 ms, 15 s, 30 s, 80 s and
	 * 180 s; any other value gives no pause.
	 */
	private int volumeDownTerm;
	
	private int startId;

	/**
	 * startId is kept for the worker's later stopSelf(startId); START_REDELIVER_INTENT has the
	 * last intent redelivered if the process is killed.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		this.startId = startId;
		return START_REDELIVER_INTENT;
	}

	@Override
	public void onCreate() {
		
		
		super.onCreate();
		MODebug.log("VolumeDownService : onCreate");
        

		// SHARED PREFERENCE 
		isChecked = MOSharedPref.getIsCheckedService(this);
		radioOff = MOSharedPref.getRadioOffService(this);
		musicOffPlus = MOSharedPref.getMusicOffPlusService(this);
		volumeDownTerm = MOSharedPref.getVolumeDownTermService(this);

		String ns = Context.NOTIFICATION_SERVICE;
		
		// CURRENT SETTING SHOW NOTIFICATION
		String contentTitle = "";
		// A local contentTitle is built here for the first notification; the worker builds the
		// same text into the field for its updates.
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
		mNotificationManager = (NotificationManager) getSystemService(ns);
		notificationIntent = new Intent(this, FragmentTabsPager.class);
		contentIntent = PendingIntent.getActivity(this, 0, notificationIntent,
				PendingIntent.FLAG_CANCEL_CURRENT);

		// REDUCING VOLUME NOTIFICATION
		
		mNotification = new NotificationCompat.Builder(
				VolumeDownService.this.getApplicationContext());
		mNotification.setTicker("Volume Decreasing");
		mNotification.setContentTitle(contentTitle);
		mNotification.setContentText("Reducing the Volume");
		mNotification.setContentIntent(contentIntent);
		mNotification.setOngoing(true);
		if (Build.VERSION.SDK_INT >= 11) {
			mNotification
					.setSmallIcon(R.drawable.notification_icon_small);
			Drawable d = getResources().getDrawable(R.drawable.icon);
			if (d instanceof BitmapDrawable) {
				Bitmap artwork = ((BitmapDrawable) d).getBitmap();
				mNotification.setLargeIcon(artwork);
			}
		} else {
			mNotification.setSmallIcon(R.drawable.notification_icon);
		}
		// Posting before the thread starts means the notification is visible from the moment the
		// service is created.
		mNotificationManager.notify(APP_ID, mNotification.build());

		// THREAD CREATE
		if (mServiceVolumeDownThread != null) {
			mServiceVolumeDownThread.interrupt();
		}
		mServiceVolumeDownThread = null;
		// The worker reuses mNotification and mNotificationManager, so both must be set above
		// before start.
		mServiceVolumeDownThread = new ServiceVolumeDownThread();
		mServiceVolumeDownThread.setDaemon(true);

		// THREAD START
		mServiceVolumeDownThread.start();
	}

	/**
	 * Interrupting ends the worker at its next sleep, so the saved volume, the END broadcast and
	 * MusicOffService are all skipped.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		MODebug.log("VolumeDownService : onDestroy");
		// INTERRUPT THREAD
		if (mServiceVolumeDownThread != null) {
			mServiceVolumeDownThread.interrupt();
		}
		mServiceVolumeDownThread = null;

		// REMOVE NOTIFICATION
		if (mNotificationManager != null) {
			mNotificationManager.cancel(APP_ID);
		}
		mNotificationManager = null;

	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	class ServiceVolumeDownThread extends Thread {
		public ServiceVolumeDownThread() {

		}

		@Override
		public void run() {

			// Any InterruptedException from a sleep jumps to the catch, skipping every later step,
			// including stopSelf.
			try {
				// SET AUDIO MANAGER
				AudioManager mAM = ((AudioManager) (VolumeDownService.this
						.getBaseContext()).getSystemService(VolumeDownService.this.AUDIO_SERVICE));
				
				// SEND BROADCAST : SERVICE STATE
				Intent intent_start = new Intent("asia.utopia.musicoff.receiver");
				intent_start.putExtra("serviceState", Constant.VOLUMEDOWNSTART);
				sendBroadcast(intent_start);

				Thread.sleep(1000);

				// CURRENT SETTING SHOW NOTIFICATION
				if (radioOff) {
					contentTitle += "RADIO & ";
				}
				// The field starts empty and this is its only build, giving e.g. "RADIO & MUSIC
				// OFF+ (AUTO)" when all three settings are on.
				contentTitle += "MUSIC OFF";

				if (musicOffPlus) {
					contentTitle += "+";
				}

				if (isChecked) {
					contentTitle += " (AUTO)";
				}
				// GET VOLUME
				int currentVolume = 0;
				// lastVolume keeps the volume from before any lowering; it is what gets saved at
				// the end.
				int lastVolume = currentVolume = mAM
						.getStreamVolume(AudioManager.STREAM_MUSIC);

				// LOOP
				while (currentVolume > 0) {
					mAM.adjustStreamVolume(AudioManager.STREAM_MUSIC,
							AudioManager.ADJUST_LOWER,
							AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
					// currentVolume still holds the level read before this pass, so levels of 9 or
					// more drop two steps per pass; e.g. 10 goes to 8, then 7, 6 … 0.
					if (currentVolume >= 9) {
						mAM.adjustStreamVolume(AudioManager.STREAM_MUSIC,
								AudioManager.ADJUST_LOWER,
								AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
					}
				
					// LOWERING VOLUME NOTIFICATION
					currentVolume = mAM
							.getStreamVolume(AudioManager.STREAM_MUSIC);
					// The volume is read back after the adjustments, so the notification shows the
					// level actually reached.
					mNotification.setContentTitle(contentTitle);
					mNotification.setContentText("Current Volume : "
							+ currentVolume);
					mNotification.setContentIntent(contentIntent);
					mNotification.setOngoing(true);
					mNotificationManager.notify(APP_ID, mNotification.build());

					MODebug.log("currentVolume in Service : " + currentVolume);

					// Breaking here skips the pause after the last step; from 10 with term 0 that
					// makes 9 passes and 8 pauses, 4 s in total.
					if (currentVolume == 0) {
						break;
					}

					// VOLUME DOWN TERM
					if (volumeDownTerm == 0) {
						Thread.sleep(500);
					} else if (volumeDownTerm == 1) {
						Thread.sleep(15000);
					} else if (volumeDownTerm == 2) {
						Thread.sleep(30000);
					} else if (volumeDownTerm == 3) {
						Thread.sleep(80000);
					} else if (volumeDownTerm == 4) {
						Thread.sleep(180000);
					}
				}

				// These pauses separate the last notification, the END broadcast and the hand-over
				// below.
				Thread.sleep(700);

				// SEND BROADCAST : SERVICE STATE
				Intent intent_stop = new Intent("asia.utopia.musicoff.receiver");
				intent_stop.putExtra("serviceState", Constant.VOLUMEDOWNEND);
				sendBroadcast(intent_stop);

				Thread.sleep(1000);

				// SET LAST VOLUME
				MOSharedPref.setLastVolumeService(VolumeDownService.this.getApplication(),
						lastVolume);

				// RUN MUSIC OFF SERVICE
				
				Intent musicoffMusicOffService = new Intent(getApplicationContext(),
						MusicOffService.class);
				// The saved lastVolume becomes VolumeBackService's step count; MusicOffService is
				// started after it has been written.
				getApplicationContext().startService(musicoffMusicOffService);

				// stopSelf(startId) only stops the service if this is still the latest start
				// request.
				MODebug.log("Stop Self id : " + startId);
				// STOP SERVICE
				stopSelf(startId);

			} catch (InterruptedException e) {
				MODebug.error("ServiceVolumeDownThread : Interrupted Exception Occured");
			}
		}
	}
}
