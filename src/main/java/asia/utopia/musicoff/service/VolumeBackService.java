/*
 * Runs the music stream's volume back up after it was lowered, then stops itself. onCreate reads
 * the service settings from MOSharedPref, prepares the notification that opens FragmentTabsPager,
 * and starts a daemon worker thread. The thread posts an ongoing notification and broadcasts
 * VOLUMEBACKSTART. It then raises the volume one step per saved step count, updates the
 * notification, broadcasts VOLUMEBACKEND and calls stopSelf. onDestroy interrupts the thread,
 * removes the notification and reports how long the service ran when a start time was recorded.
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

import com.google.analytics.tracking.android.EasyTracker;

public class VolumeBackService extends Service {
	/**
	 * Worker that does all volume and notification work so the main thread is never blocked by its
	 * sleeps; created in onCreate and interrupted in onDestroy.
	 */
	ServiceVolumeBackThread mServiceVolumeBackThread;

	// NOTIFICATION
	private NotificationManager mNotificationManager;
	private NotificationCompat.Builder mNotification;
	private Intent notificationIntent;
	private PendingIntent contentIntent;
	String contentTitle = "";
	String contentText = "";
	/**
	 * Notification id shared by notify and cancel; it differs from VolumeDownService's id, so the
	 * two services show separate notifications.
	 */
	static final int APP_ID = 6;

	// MOSharedPref
	private boolean isChecked;
	private boolean radioOff;
	private boolean musicOffPlus;
	
	/**
	 * Id of the latest start request, read by the worker when it calls stopSelf(startId) several
	 * seconds later.
	 */
	private int startId;
	
	/**
	 * START_REDELIVER_INTENT asks the system to restart the service and redeliver the last intent
	 * if the process is killed before stopSelf.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		this.startId = startId;
		return START_REDELIVER_INTENT;
	}
	
	/**
	 * Preferences and the notification objects must be ready before the thread starts, because the
	 * thread reads them without further checks.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		MODebug.log("VolumeBackService : onCreate");

		// SHARED PREFERENCE 
		isChecked = MOSharedPref.getIsCheckedService(this);
		radioOff = MOSharedPref.getRadioOffService(this);
		musicOffPlus = MOSharedPref.getMusicOffPlusService(this);
		
		// NOTIFICATION
		String ns = Context.NOTIFICATION_SERVICE;
		mNotificationManager = (NotificationManager) getSystemService(ns);
		notificationIntent = new Intent(this, FragmentTabsPager.class);
		contentIntent = PendingIntent.getActivity(this, 0, notificationIntent,
				PendingIntent.FLAG_CANCEL_CURRENT);

		// THREAD CREATE
		if (mServiceVolumeBackThread != null) {
			mServiceVolumeBackThread.interrupt();
		}
		mServiceVolumeBackThread = null;
		mServiceVolumeBackThread = new ServiceVolumeBackThread();
		// As a daemon, the thread does not keep the process alive on its own.
		mServiceVolumeBackThread.setDaemon(true);

		// THREAD START
		mServiceVolumeBackThread.start();
	}

	/**
	 * Interrupting makes the worker's next Thread.sleep throw InterruptedException, which ends
	 * run() before stopSelf.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		MODebug.log("VolumeBackService : onDestroy");
		// INTERRUPT THREAD
		if (mServiceVolumeBackThread != null) {
			mServiceVolumeBackThread.interrupt();
		}
		mServiceVolumeBackThread = null;

		// REMOVE NOTIFICATION
		if (mNotificationManager != null) {
			mNotificationManager.cancel(APP_ID);
		}
		mNotificationManager = null;
		
		// TIMING
        EasyTracker.getInstance().setContext(this);
		// A stored start time of 0 means none was recorded, so no timing is sent; otherwise
		// elapsed ms = now - start, e.g. 61000 - 1000 = 60000.
		long startTime = MOSharedPref.getCurrentTime(getApplication());
        if(startTime != 0) {
	        long endTime = System.currentTimeMillis();
			EasyTracker.getTracker().sendTiming("Timing", endTime - startTime, "Service Time", null);
        }
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	class ServiceVolumeBackThread extends Thread {
		public ServiceVolumeBackThread() {

		}

		@Override
		public void run() {

			// Every sleep in this block can throw InterruptedException; the single catch at the
			// end abandons all remaining steps.
			try {
				// SET AUDIO MANAGER
				AudioManager mAM = ((AudioManager) (VolumeBackService.this
						.getBaseContext()).getSystemService(VolumeBackService.this.AUDIO_SERVICE));

				// CURRENT SETTING SHOW NOTIFICATION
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

				// Number of ADJUST_RAISE steps to apply, stored by VolumeDownService as the volume
				// it found before lowering; 0 or less skips the loop.
				int lastVolume = MOSharedPref.getLastVolumeService(VolumeBackService.this.getApplication());
				
				// BRINGING BACK VOLUME NOTIFICATION
				contentText = "Bring back the Volume";
				mNotification = new NotificationCompat.Builder(
						VolumeBackService.this.getApplicationContext());
				mNotification.setTicker("Volume is brought back");
				mNotification.setContentTitle(contentTitle);
				mNotification.setContentText(contentText);
				mNotification.setContentIntent(contentIntent);
				mNotification.setOngoing(true);

				// The large icon is set only on API 11 and above, and only when the app icon is a
				// BitmapDrawable.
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
				mNotificationManager.notify(APP_ID, mNotification.build());

				// SEND BROADCAST : SERVICE STATE
				Intent intent_start = new Intent("asia.utopia.musicoff.receiver");
				// Receivers listening on this action learn from the serviceState extra that
				// raising has begun.
				intent_start.putExtra("serviceState", Constant.VOLUMEBACKSTART);
				sendBroadcast(intent_start);

				// With a saved value of 5 the volume is back after 1000 + 5 × 500 = 3500 ms.
				Thread.sleep(1000);

				// LOOP
				for (int i = 0; i < lastVolume; i++) {
					// Each pass waits 500 ms, then raises STREAM_MUSIC by one step.
					Thread.sleep(500);
					mAM.adjustStreamVolume(AudioManager.STREAM_MUSIC,
							AudioManager.ADJUST_RAISE,
							AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
				}

				// ENDING VOLUME NOTIFICATION
				contentText = "Ending Music Off Service";
				// The same builder is reused, so the ongoing flag and icons from the first
				// notification stay in place.
				mNotification.setTicker("Music Off Service Ended");
				mNotification.setContentTitle(contentTitle);
				mNotification.setContentText(contentText);
				mNotification.setContentIntent(contentIntent);
				mNotificationManager.notify(APP_ID, mNotification.build());

				Thread.sleep(700);

				// SEND BROADCAST : SERVICE STATE
				Intent intent_end = new Intent("asia.utopia.musicoff.receiver");
				intent_end.putExtra("serviceState", Constant.VOLUMEBACKEND);
				sendBroadcast(intent_end);

				Thread.sleep(1000);
				// stopSelf(startId) stops the service only if no newer start request arrived after
				// this id.
				MODebug.log("Stop Self id : " + startId);
				// STOP SERVICE
				stopSelf(startId);
			} catch (InterruptedException e) {
				// Reached when onDestroy interrupts a sleep; the notification is left to
				// onDestroy's cancel.
				MODebug.error("ServiceVolumeBackThread : Interrupted Exception Occured");
			}
		}
	}
}
