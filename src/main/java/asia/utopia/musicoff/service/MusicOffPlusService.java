/*
 * Runs the Music Off Plus step. onCreate reads three switches through MOSharedPref, posts an
 * ongoing notification and starts a worker thread. The worker broadcasts the Constant.MUSICOFFPLUS
 * state, waits one second, refreshes the notification and sends a media stop key press. It then
 * starts RadioService if radio-off is set, or else VolumeBackService, and stops this service with
 * the start id last recorded by onStartCommand. onDestroy interrupts the worker and removes the
 * notification, so a stop during the one-second wait ends the pass before the key press and before
 * the next service is started.
 */
package asia.utopia.musicoff.service;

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
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.view.KeyEvent;

import asia.utopia.musicoff.Constant;
import asia.utopia.musicoff.FragmentTabsPager;
import asia.utopia.musicoff.MODebug;
import asia.utopia.musicoff.R;
import asia.utopia.musicoff.model.MOSharedPref;

public class MusicOffPlusService extends Service {
	
	private NotificationManager mNotificationManager;
	private NotificationCompat.Builder mNotification;
	private Intent notificationIntent;
	private PendingIntent contentIntent;

	/**
	 * Notification id for this service. It differs from MusicOffService (3) and RadioService (5),
	 * so each step's notification is posted and cancelled separately.
	 */
	static final int APP_ID=4;
	
	private boolean musicOffPlus;
	private boolean isChecked;
	private boolean radioOff;
	private int startId;
	
	/**
	 * The worker thread builds its title here, appending to this empty start. It is separate from
	 * the local of the same name in onCreate.
	 */
	String contentTitle="";
	
	// 開始要求を受けた時
	@Override
	public int onStartCommand(Intent intent,int flags,int startId)	{
		super.onStartCommand(intent, flags, startId);
		// The worker's stopSelf(startId) ends the service only if no newer start request has
		// arrived. The worker is started once per instance in onCreate, so repeated start requests
		// only update this id.
		this.startId=startId;
		// 強制終了後は再起動してIntentを再配信する
		return Service.START_REDELIVER_INTENT;	
	}

	// createした時に実行
	@Override
	public void onCreate()	{
		super.onCreate();
		MODebug.log("MusicOffPlusService : onCreate");
		
		isChecked=MOSharedPref.getIsCheckedService(this);
		radioOff=MOSharedPref.getRadioOffService(this);
		musicOffPlus=MOSharedPref.getMusicOffPlusService(this);
		
		String ns =Context.NOTIFICATION_SERVICE;
		// The first notification's title. With radio-off and plus set and auto unset it reads
		// "RADIO & MUSIC OFF+"; with only auto set it reads "MUSIC OFF (AUTO)".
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
		// Tapping the notification opens FragmentTabsPager. FLAG_CANCEL_CURRENT drops any earlier
		// PendingIntent with the same intent and request code 0 before making this one.
		contentIntent=PendingIntent.getActivity(this, 0, 
				notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		mNotification=new NotificationCompat.Builder(getApplicationContext());
		mNotification.setTicker("Turn the Music Off Plus");
		mNotification.setContentTitle(contentTitle);
		mNotification.setContentText("Use Music Off Plus");
		mNotification.setContentIntent(contentIntent);
		// Ongoing, so the user cannot swipe it away; onDestroy cancels it by APP_ID.
		mNotification.setOngoing(true);
		// From API 11 the small icon is paired with a large icon, which is set only when
		// R.drawable.icon loads as a BitmapDrawable. Older versions get the single
		// notification_icon.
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
		
		mNotificationManager.notify(APP_ID,mNotification.build());
		
		if(mServiceMusicOffPlusThread!=null){
			mServiceMusicOffPlusThread.interrupt();
		}
		mServiceMusicOffPlusThread=null;
		mServiceMusicOffPlusThread=new ServiceMusicOffPlusThread();
		mServiceMusicOffPlusThread.setDaemon(true);
		mServiceMusicOffPlusThread.start();
	}

	// サービスの破棄
	@Override
	public void onDestroy() {
		super.onDestroy();
		MODebug.log("MusicOffPlusService : onDestroy");
		if(mServiceMusicOffPlusThread!=null){
			// Interrupting makes a pending Thread.sleep throw InterruptedException, so the worker
			// logs and returns without the stop key, the next service or stopSelf.
			mServiceMusicOffPlusThread.interrupt();
		}
		mServiceMusicOffPlusThread=null;

		if(mNotificationManager!=null){
			mNotificationManager.cancel(APP_ID);
		}
		mNotificationManager=null;
	}
	
	// Binderの取得
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	ServiceMusicOffPlusThread mServiceMusicOffPlusThread;
	
	class ServiceMusicOffPlusThread extends Thread{
		
		public ServiceMusicOffPlusThread(){
			
		}
		
	  	public void run(){
	  		try{
	  			if(radioOff)
	  				contentTitle+="RADIO & ";
	  			contentTitle+="MUSIC OFF";
	  			if(musicOffPlus)
	  				contentTitle+="+";
	  			if(isChecked)
	  				contentTitle+=" (AUTO)";

	  			Intent intent_mop = new Intent(RadioService.MusicOffReceiver);
	  			intent_mop.putExtra("serviceState", Constant.MUSICOFFPLUS);
	  			sendBroadcast(intent_mop);
	  			
		  		Thread.sleep(1000);

				mNotification=new NotificationCompat.Builder(getApplicationContext());
				mNotification.setTicker("Turn the Music Off Plus");
				mNotification.setContentTitle(contentTitle);
				mNotification.setContentText("Use Music Off Plus");
				mNotification.setContentIntent(contentIntent);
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
				
				mNotificationManager.notify(APP_ID,mNotification.build());
				
	  		    long eventtime = SystemClock.uptimeMillis();
	  		    // A down event and an up event with KEYCODE_MEDIA_STOP and the same event time
	  		    // make one full stop-button press. Ordered broadcasts let media-button receivers
	  		    // take them one at a time in priority order.
	  		    Intent downIntent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
	  		    KeyEvent downEvent = new KeyEvent(eventtime, eventtime,
	  		            KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_STOP, 0);
	  		    downIntent.putExtra(Intent.EXTRA_KEY_EVENT, downEvent);
	  		    sendOrderedBroadcast(downIntent, null);
	  		    Intent upIntent = new Intent(Intent.ACTION_MEDIA_BUTTON, null);
	  		    KeyEvent upEvent = new KeyEvent(eventtime, eventtime,
	  		    		KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_STOP, 0);
	  		    upIntent.putExtra(Intent.EXTRA_KEY_EVENT, upEvent);
	  		    sendOrderedBroadcast(upIntent, null);	
				
	  		    // With radio-off set, the chain goes through RadioService, which starts
	  		    // VolumeBackService itself when it finishes.
	  		    if(radioOff){
					Intent musicoffRadioService = new Intent(getApplicationContext(), RadioService.class);
					getApplicationContext().startService(musicoffRadioService);
	  		    } else {
					Intent musicoffVolumeBackService = new Intent(getApplicationContext(), VolumeBackService.class);
					getApplicationContext().startService(musicoffVolumeBackService);	  		    	
	  		    }
	  		    
				MODebug.log("Stop Self id : "+startId);
				stopSelf(startId);				
	  		}catch(InterruptedException e){
	  			MODebug.error("ServiceMusicOffPlusThread : Interrupted Exception Occured");
	  		}
	  	}
	}
}
