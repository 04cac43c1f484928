/*
 * Runs the airplane-mode step. onCreate reads three switches through MOSharedPref and starts a
 * worker thread. The worker records when airplane mode will end, broadcasts Constant.RADIOSTART,
 * waits one second, turns airplane mode on and posts an ongoing notification. After 300 seconds it
 * turns airplane mode off, updates the notification, broadcasts Constant.RADIOEND, waits five
 * seconds, starts VolumeBackService and stops itself with the latest start id. An interrupted
 * worker and onDestroy both switch airplane mode off, so stopping partway does not leave it on
 * where the setting can be written.
 */
package asia.utopia.musicoff.service;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;

import asia.utopia.musicoff.Constant;
import asia.utopia.musicoff.FragmentTabsPager;
import asia.utopia.musicoff.MODebug;
import asia.utopia.musicoff.R;
import asia.utopia.musicoff.model.MOSharedPref;

public class RadioService extends Service {
	 /**
	  * Broadcast action used by all three services; the "serviceState" extra names the step that
	  * sent it.
	  */
	 public static final String MusicOffReceiver = "asia.utopia.musicoff.receiver";
	 
	private NotificationManager mNotificationManager;
	private NotificationCompat.Builder mNotification;
	private Intent notificationIntent;
	private PendingIntent contentIntent;
	private boolean musicOffPlus;
	private boolean isChecked;
	private boolean radioOff;
	private int startId;

	/**
	 * Notification id, distinct from MusicOffService (3) and MusicOffPlusService (4).
	 */
	static final int APP_ID=5;

	String contentTitle="";
	/**
	 * Second notification line, set to the current airplane-mode state before each notification is
	 * built.
	 */
	String contentText="";

	// 開始要求を受けた時
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		this.startId = startId;
		// 強制終了後は再起動してIntentを再配信する
		return Service.START_REDELIVER_INTENT;
	}

	// createした時に実行
	@Override
	public void onCreate() {
		super.onCreate();
		MODebug.log("RadioService : onCreate");
		
		isChecked=MOSharedPref.getIsCheckedService(this);
		radioOff=MOSharedPref.getRadioOffService(this);
		musicOffPlus=MOSharedPref.getMusicOffPlusService(this);
		
		String ns = Context.NOTIFICATION_SERVICE;
		mNotificationManager = (NotificationManager) getSystemService(ns);

		notificationIntent = new Intent(this, FragmentTabsPager.class);
		contentIntent = PendingIntent.getActivity(this, 0, notificationIntent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		
		if(mServiceRadioThread!=null){
			mServiceRadioThread.interrupt();
		}
		mServiceRadioThread=null;
		mServiceRadioThread=new ServiceRadioThread();
		mServiceRadioThread.setDaemon(true);
		mServiceRadioThread.start();
	}

	// サービスの破棄
	@SuppressLint("NewApi")	@Override
	public void onDestroy() {
		super.onDestroy();
		MODebug.log("RadioService : onDestroy");

		if(mServiceRadioThread!=null){
			mServiceRadioThread.interrupt();
		}
		mServiceRadioThread=null;
		
		if (mNotificationManager != null) {
			mNotificationManager.cancel(APP_ID);
		}
		mNotificationManager = null;
    	// Runs on every destroy, including after a normal finish when airplane mode is already
    	// off. If the worker is interrupted during a sleep, its catch block switches it off as
    	// well.
    	setAirplaneMode(this, false);
	}

	/**
	 * Switches airplane mode and tells receivers. From API 17 the setting lives in
	 * Settings.Global, before that in Settings.System, and only a system app may change it, so for
	 * others this is logged and the caller goes on without it.
	 */
	@SuppressLint("NewApi")
	public static void setAirplaneMode(Context context, boolean on) {
		try {
			if (Build.VERSION.SDK_INT >= 17) { //API 17以上
				Settings.Global.putInt(context.getContentResolver(),
						Settings.Global.AIRPLANE_MODE_ON, on ? 1 : 0);
			} else { //API17未満
				Settings.System.putInt(context.getContentResolver(),
						Settings.System.AIRPLANE_MODE_ON, on ? 1 : 0);
			}
			Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
			// The "state" extra carries the new value for receivers of
			// ACTION_AIRPLANE_MODE_CHANGED.
			intent.putExtra("state", on);
			context.sendBroadcast(intent);
		} catch (SecurityException e) {
			MODebug.error("RadioService : airplane mode can only be switched by a system app");
		}
	}

	// Binderの取得
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	ServiceRadioThread mServiceRadioThread;
	
	class ServiceRadioThread extends Thread{
		
		public ServiceRadioThread(){
			
		}
	  
		@SuppressLint("NewApi")	public void run(){
	  		try{
	  			if(radioOff)
	  				contentTitle+="RADIO & ";
	  			contentTitle+="MUSIC OFF";
	  			if(musicOffPlus)
	  				contentTitle+="+";
	  			if(isChecked)
	  				contentTitle+=" (AUTO)";
	  			
	  			// Expected end time is the 1000 ms wait plus 300000 ms in airplane mode, so
	  			// now+301000. It is stored again below from the later clock.
	  			MOSharedPref.setRadioOffTime(getApplicationContext(), System.currentTimeMillis()+301000);
		  		
	  			Intent intent_start = new Intent(MusicOffReceiver);
	  			intent_start.putExtra("serviceState", Constant.RADIOSTART);
	  			sendBroadcast(intent_start);		  			
	  			
		  		Thread.sleep(1000);
		  		
		    	setAirplaneMode(RadioService.this, true);
		    	
				// No notification is shown by this service until airplane mode has been switched
				// on, or refused.
				contentText="Airplane Mode On";
				mNotification = new NotificationCompat.Builder(getApplicationContext());
				mNotification.setTicker("Going into Airplane Mode");
				mNotification.setContentTitle(contentTitle);
				mNotification.setContentText(contentText);
				mNotification.setContentIntent(contentIntent);
				// 通知バーからの削除を不可にする
				mNotification.setOngoing(true);
				if(Build.VERSION.SDK_INT>=11){
					mNotification.setSmallIcon(R.drawable.notification_icon_small);
					Resources res = getResources();
					Drawable drawable=res.getDrawable(R.drawable.icon);
					if (drawable instanceof BitmapDrawable) {
					  BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
					  Bitmap bitmapOrg = bitmapDrawable.getBitmap();
					  mNotification.setLargeIcon(bitmapOrg);	
					}
				} else {
					mNotification.setSmallIcon(R.drawable.notification_icon);
				}
				mNotificationManager.notify(APP_ID, mNotification.build());
	    	
				// Rewritten just before the long sleep so the stored end time matches the wake-up.
				// For example, reaching here at time T stores T+300000 and then sleeps until about
				// then.
				MOSharedPref.setRadioOffTime(getApplicationContext(), System.currentTimeMillis()+300000);
				// Airplane mode stays on for five minutes. An interrupt here jumps to the catch,
				// which turns it back off.
				Thread.sleep(300000);
				
		    	setAirplaneMode(RadioService.this, false);
		    			    	
		    	contentText="Airplane Mode Off";
				mNotification = new NotificationCompat.Builder(getApplicationContext());
				mNotification.setTicker("Going into Airplane Mode");
				mNotification.setContentTitle(contentTitle);
				mNotification.setContentText(contentText);
				mNotification.setContentIntent(contentIntent);
				// 通知バーからの削除を不可にする
				mNotification.setOngoing(true);
				if(Build.VERSION.SDK_INT>=11){
					mNotification.setSmallIcon(R.drawable.notification_icon_small);
					Resources res = getResources();
					Drawable drawable=res.getDrawable(R.drawable.icon);
					if (drawable instanceof BitmapDrawable) {
					  BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
					  Bitmap bitmapOrg = bitmapDrawable.getBitmap();
					  mNotification.setLargeIcon(bitmapOrg);	
					}
				} else {
					mNotification.setSmallIcon(R.drawable.notification_icon);
				}
				mNotificationManager.notify(APP_ID, mNotification.build());
				
	  			// Tells listeners the radio-off period has ended, while this service is still
	  			// running.
	  			Intent intent_end = new Intent(MusicOffReceiver);
	  			intent_end.putExtra("serviceState", Constant.RADIOEND);
	  			sendBroadcast(intent_end);		  					    	
	    		
				// Gap of five seconds between the RADIOEND broadcast and starting
				// VolumeBackService.
				Thread.sleep(5000);
	    		
				Intent musicoffVolumeBackService = new Intent(getApplicationContext(), VolumeBackService.class);
				getApplicationContext().startService(musicoffVolumeBackService);
				
	  			MODebug.log("Stop Self id : "+startId);
	  			stopSelf(startId);
	  		}catch(InterruptedException e){
	  			MODebug.error("ServiceRadioThread : Interrupted Exception Occured");
	  	    	// Restores airplane mode after any interrupt. If the interrupt came before
	  	    	// airplane mode was turned on, this only writes "off" again.
	  	    	setAirplaneMode(RadioService.this, false);
	  		}
	  	}
	}
}
