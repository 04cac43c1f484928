/*
 * Runs the first stop pass of the chain. onCreate reads three switches through MOSharedPref and
 * starts a worker thread. The worker posts an ongoing notification, broadcasts the
 * Constant.MUSICOFF state, waits one second, then takes music audio focus and gives it back at
 * once. It then starts the next enabled service and stops itself with the latest start id.
 * onDestroy interrupts the worker and cancels notification id 3, so a stop during the wait skips
 * the focus grab and the next service.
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
import android.media.AudioManager;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import asia.utopia.musicoff.Constant;
import asia.utopia.musicoff.FragmentTabsPager;
import asia.utopia.musicoff.MODebug;
import asia.utopia.musicoff.R;
import asia.utopia.musicoff.model.MOSharedPref;

public class MusicOffService extends Service {
	
	private NotificationManager mNotificationManager;
	private NotificationCompat.Builder mNotification;
	private Intent notificationIntent;
	private PendingIntent contentIntent;

	static final int APP_ID=3;
	
	private boolean musicOffPlus;
	private boolean isChecked;
	private boolean radioOff;
	private int startId;
	
	String contentTitle="";
	
	// 開始要求を受けた時
	@Override
	public int onStartCommand(Intent intent,int flags,int startId)	{
		super.onStartCommand(intent, flags, startId);
		// The worker's stopSelf(startId) ends the service only if this is still the latest start
		// request.
		this.startId=startId;
		// 強制終了後は再起動してIntentを再配信する
		return Service.START_REDELIVER_INTENT;	
	}

	// createした時に実行
	@Override
	public void onCreate()	{
		super.onCreate();
		MODebug.log("VolumeDownService : onCreate");
		
		isChecked=MOSharedPref.getIsCheckedService(this);
		radioOff=MOSharedPref.getRadioOffService(this);
		musicOffPlus=MOSharedPref.getMusicOffPlusService(this);
		
		String ns =Context.NOTIFICATION_SERVICE;
		String contentTitle="";

		if(radioOff)
			contentTitle+="RADIO & ";
		contentTitle+="MUSIC OFF";
		if(musicOffPlus)
			contentTitle+="+";
		if(isChecked)
			contentTitle+=" (AUTO)";
		
		mNotificationManager=(NotificationManager)getSystemService(ns);
		
		notificationIntent=new Intent(this,FragmentTabsPager.class);
		contentIntent=PendingIntent.getActivity(this, 0, 
				notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		// The worker is created once per instance here, not in onStartCommand, so repeated start
		// requests only update startId.
		if(mSerivceMusicOffThread!=null){
			mSerivceMusicOffThread.interrupt();
		}
		mSerivceMusicOffThread=null;
		mSerivceMusicOffThread=new SerivceMusicOffThread();
		mSerivceMusicOffThread.setDaemon(true);
		mSerivceMusicOffThread.start();
		
	}

	// サービスの破棄
	@Override
	public void onDestroy() {
		super.onDestroy();
		MODebug.log("MusicOffService : onDestroy");
		if(mSerivceMusicOffThread!=null){
			mSerivceMusicOffThread.interrupt();
		}
		mSerivceMusicOffThread=null;

		if(mNotificationManager!=null){
			mNotificationManager.cancel(APP_ID);
		}
		mNotificationManager=null;
	}
	
	// Binderの取得
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	SerivceMusicOffThread mSerivceMusicOffThread;
	
	class SerivceMusicOffThread extends Thread{
		
		public SerivceMusicOffThread(){
			
		}
		
		@SuppressLint("NewApi")
		public void run(){
	  		try{
				AudioManager mAM = (AudioManager)getBaseContext().getSystemService(AUDIO_SERVICE);
				
	  			// Example title: with plus and auto set and radio-off unset, the result is "MUSIC
	  			// OFF+ (AUTO)".
	  			if(radioOff)
	  				contentTitle += "RADIO & ";
	  			contentTitle += "MUSIC OFF";
	  			if(musicOffPlus)
	  				contentTitle += "+";
	  			if(isChecked)
	  				contentTitle += " (AUTO)";		
	  			
				mNotification = new NotificationCompat.Builder(getApplicationContext());
				mNotification.setTicker("Turn the Music Off");
				mNotification.setContentTitle(contentTitle);
				mNotification.setContentText("Use Music Off");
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
				// Nothing is posted in onCreate, so the notification first appears when the worker
				// reaches this call.
				mNotificationManager.notify(APP_ID, mNotification.build());
	
	  			Intent intent_mo = new Intent(RadioService.MusicOffReceiver);
	  			intent_mo.putExtra("serviceState", Constant.MUSICOFF);
	  			sendBroadcast(intent_mo);
	  			
		  		Thread.sleep(1000);
		  		
		  		// The listener does nothing because focus is handed back straight after the
		  		// request.
		  		AudioManager.OnAudioFocusChangeListener focus = new AudioManager.OnAudioFocusChangeListener(){
					@Override
					public void onAudioFocusChange(int focusChange) {
					}
		  	  		};
		  		// Requesting AUDIOFOCUS_GAIN on STREAM_MUSIC makes the app that held music focus
		  		// receive a permanent focus loss, which is the signal for players to stop. The
		  		// request's result is not checked.
		  		mAM.requestAudioFocus(focus, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		
		  	  	// The focus is released under the listener that took it.
		  	  	mAM.abandonAudioFocus(focus);
		  	  	
		  	  	// The chain order is MusicOffPlusService, then RadioService, then
		  	  	// VolumeBackService, and each step forwards to the next one that is switched on.
		  	  	// For example, with only radio-off set, this goes straight to RadioService.
		  	  	if(musicOffPlus){
					Intent musicoffMusicOffPlusService = new Intent(getApplicationContext(), MusicOffPlusService.class);
					getApplicationContext().startService(musicoffMusicOffPlusService);	
		  	  	} else if(radioOff) {
					Intent musicoffRadioService = new Intent(getApplicationContext(), RadioService.class);
					getApplicationContext().startService(musicoffRadioService);
		  	  	} else {
					Intent musicoffVolumeBackService = new Intent(getApplicationContext(), VolumeBackService.class);
					getApplicationContext().startService(musicoffVolumeBackService);
		  	  	}
		  	  	
				MODebug.log("Stop Self id : "+startId);
				stopSelf(startId);	
	  		}catch(InterruptedException e){
	  			MODebug.error("SerivceMusicOffThread : Interrupted Exception Occured");
	  		}
	  	}
	}
}
