/*
 * Drives a home-screen widget for a sleep timer. The user sets a duration in minutes, and the
 * widget then starts or stops the app's timer services. Button taps arrive as broadcasts in
 * onReceive, which edits the "MusicOffOption" preferences and a RemoteViews. START also launches a
 * WidgetThread that checks the running services every 200 ms and posts a status code to mHandler,
 * which redraws the live panel. A STOP tap, or a poll that finds no service, leads to the reset
 * code -1, which stops every service and restores the editable controls. UpdateService rebuilds
 * the whole widget and binds the button broadcasts. The static widgetThread and
 * mStopServiceThread, plus the preferences shared with the services, carry state from one
 * short-lived receiver instance to the next.
 */
package asia.utopia.musicoff;

import android.annotation.SuppressLint;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import asia.utopia.musicoff.service.MusicOffPlusService;
import asia.utopia.musicoff.service.MusicOffService;
import asia.utopia.musicoff.service.RadioService;
import asia.utopia.musicoff.service.TimerService;
import asia.utopia.musicoff.service.VolumeBackService;
import asia.utopia.musicoff.service.VolumeDownService;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Keeps the list of placed widget ids in the "MusicOffOption" preferences as "widgetLength" plus
 * keys "widgetId0" to "widgetId(n-1)". Every method that redraws or edits widgets reads from that
 * list.
 *
 * Receives the widget's button and refresh broadcasts. Each branch changes one freshly built
 * RemoteViews, and the last line pushes it to every widget id stored in the preferences. Every
 * visual change is applied to all three colour variants (white, gray, brown) so they stay in step
 * whichever one the layout shows.
 */
public class WidgetProviderReceiver extends AppWidgetProvider {

	/**
	 * Within this class it is only interrupted and cleared, in the stop path of handleMessage.
	 * Static, because each broadcast gets a new receiver and the next one must find the thread.
	 */
	private static WidgetThread widgetThread;
	/**
	 * Reloaded on this instance by onUpdate, onReceive, clickableButtons, unclickableButtons and
	 * onDeleted before each of them reads it. mHandler and isWidgetUnlocked use whatever this
	 * instance last loaded, so they only work after one of those loads has run.
	 */
	SharedPreferences options;

	/**
	 * Built with the no-argument constructor, so it is tied to the looper of the thread that
	 * creates the receiver. Messages sent from WidgetThread or StopServiceThread therefore run
	 * handleMessage on that thread, not on the worker. Each thread keeps the handler it was given,
	 * and with it that receiver instance's options field.
	 */
	Handler mHandler = new Handler() {
		// Redraws all stored widgets for one status code: 0 timer, 1 and 5 volume, 2 and 3 plain
		// panels, 4 radio countdown, -1 reset. Codes 0 to 4 touch only the copy of the current
		// colour, while -1 also rewrites the texts and buttons of all three colours. If
		// "transparent" matches none of the three constants, no branch runs, but the unmodified
		// RemoteViews is still pushed at the end.
		@Override
		@SuppressLint("NewApi")
		public void handleMessage(Message mesg) {
			/** 위젯Id 숫자만큼 int[] 선언 */
			int widgetLength = options.getInt("widgetLength", 0);
			// Sized from the stored count. With widgetLength 0 the array is empty, and the final
			// push reaches no widget.
			int[] appWidgetIds = new int[widgetLength];
			/** appWidgetIds에 id넣기 */
			for (int i = 0; i < widgetLength; i++) {
				// A missing key reads as 0, so a gap in the stored list becomes id 0 in the array.
				appWidgetIds[i] = options.getInt("widgetId" + i, 0);
			}
			/** 위젯을 만드는데 필요한 Context는 Message로 받는다. */
			Context context = (Context) mesg.obj;
			// A new RemoteViews is built for every message, so only the calls made in the chosen
			// branch are sent with this update.
			RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget);
			
			/** transparent: 0=white 1=gray 2=brown*/
			int transparent = options.getInt("transparent", Constant.HALFTRANSPARENTWIDGET);
			// Picks which colour copy to change from the stored transparency setting. The default
			// is HALFTRANSPARENTWIDGET, the gray copy.
			if(transparent==Constant.TRANSPARENTWIDGET){ //white
				// Code 0 comes from WidgetThread when TimerService was found running. It shows the
				// live countdown to the stored end time.
				if(mesg.what==0){ //타이머
					// Shows the timer panel and hides the other five, so exactly one status panel
					// is visible in the white copy after this message.
					remoteViews.setViewVisibility(R.id.widget_timer_white, View.VISIBLE);
					remoteViews.setViewVisibility(R.id.widget_volume_white, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_music_off_white, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_music_off_plus_white, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_airplane_white, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_threeg_wifi_white, View.GONE);

	    			// Remaining milliseconds are the end time minus now. If the key is missing,
	    			// the default is the clock read just before, so the difference is zero or a
	    			// few milliseconds below zero, which the clamp below turns into zero.
	    			long musicPlayingTime_long = options.getLong("musicOffTimeService", System.currentTimeMillis()) - System.currentTimeMillis();
		    		// The cast applies to the long before the division, so l holds whole minutes.
		    		// For example, 754000 ms gives 12.
		    		int l = (int) musicPlayingTime_long/60000; //정수형으로 바꿔주기 위함
	    			// Both values are clamped so that a passed end time shows blanks instead of
	    			// negative digits.
	    			if(l<0) l = 0;
	    			if(musicPlayingTime_long<0) musicPlayingTime_long = 0;
	    			
		    		// Whole hours. For non-negative l, subtracting the remainder before dividing
		    		// gives the same result as l/60. For 12 minutes this is 0, so the hour box is
		    		// left blank.
		    		int h = ((l - l%60) / 60);
	    			/** 아무 시간도 남아있지 않을 때는 빈칸을 넣는다.*/
	    			if(h==0){
	    				remoteViews.setTextViewText(R.id.widget_timebox_hour_white, "");
	    			} else {
	    				remoteViews.setTextViewText(R.id.widget_timebox_hour_white, ""+h);
	    			}
	    			
	    			// Tens digit of the minutes within the hour. For l = 12: (12 - 2) / 10 = 1.
	    			int m1 = (((l%60)-(l%60)%10) / 10);
	    			// Leading zeros are blanked one after another: a digit is empty only while it
	    			// and every digit to its left are zero.
	    			if(h==0 && m1==0){
	    				remoteViews.setTextViewText(R.id.widget_timebox_min_1_white, "");
	    			} else {
	    			remoteViews.setTextViewText(R.id.widget_timebox_min_1_white, ""+m1);
	    			}
	    			
	    			// Units digit of the minutes. For l = 12 this is 2.
	    			int m2 = (l%60)%10;
	    			if(h==0 && m1==0 && m2==0){
	    				remoteViews.setTextViewText(R.id.widget_timebox_min_2_white, "");
	    			} else {
	    				remoteViews.setTextViewText(R.id.widget_timebox_min_2_white, ""+m2);
	    			}
	    			
	    			// Tens digit of the seconds. For 754000 ms: 754000 % 60000 = 34000, and 34000
	    			// % 10 = 0, so (34000 - 0) / 10000 = 3.
	    			int s1 = 
	    					(int) (((musicPlayingTime_long%60000) - (musicPlayingTime_long%60000)%10) / 10000);
	    			if(h==0 && m1==0 && m2==0 && s1==0){
	    				remoteViews.setTextViewText(R.id.widget_timebox_sec_1_white, "");
	    			} else {
	    				remoteViews.setTextViewText(R.id.widget_timebox_sec_1_white, ""+s1);
	    			}
	    			
	    			// Units digit of the seconds. For 754000 ms: 754000 % 10000 = 4000, which
	    			// gives 4. The five boxes then read blank, 1, 2, 3, 4, that is 12:34. When all
	    			// five digits are zero, all five boxes stay blank, unlike the reset path,
	    			// which writes "0".
	    			int s2 = (int) (((musicPlayingTime_long%10000)) / 1000);
	    			if(h==0 && m1==0 && m2==0 && s1==0 && s2 == 0){
	    				remoteViews.setTextViewText(R.id.widget_timebox_sec_2_white, "");
	    			} else {
	    				remoteViews.setTextViewText(R.id.widget_timebox_sec_2_white, ""+s2);
	    			}
	    			
				} else if(mesg.what==1||mesg.what==5){ //볼륨조절
					// VolumeDown (1) and VolumeBack (5) share this branch and show the same volume
					// panel.
					remoteViews.setViewVisibility(R.id.widget_timer_white, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_volume_white, View.VISIBLE);
					remoteViews.setViewVisibility(R.id.widget_music_off_white, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_music_off_plus_white, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_airplane_white, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_threeg_wifi_white, View.GONE);
					
					// Queried on every message, so the meter follows volume changes made outside
					// the app within one poll.
					AudioManager mAM = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
					
					/** 이전에 적용되어 있던 볼륨 레벨들을 안보이도록 전체 처리.*/
					remoteViews.setViewVisibility(R.id.widget_volume_15_white, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_volume_14_white, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_volume_13_white, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_volume_12_white, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_volume_11_white, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_volume_10_white, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_volume_9_white, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_volume_8_white, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_volume_7_white, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_volume_6_white, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_volume_5_white, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_volume_4_white, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_volume_3_white, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_volume_2_white, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_volume_1_white, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_volume_0_white, View.GONE);
					
					// Shows exactly one of the sixteen level images, all of which were hidden just
					// above. For example, a media volume index of 7 makes widget_volume_7_white
					// visible.
					switch(mAM.getStreamVolume(AudioManager.STREAM_MUSIC)){
					case(0):{
						remoteViews.setViewVisibility(R.id.widget_volume_0_white, View.VISIBLE);
						break;
					}case(1):{
						remoteViews.setViewVisibility(R.id.widget_volume_1_white, View.VISIBLE);
						break;
					}case(2):{
						remoteViews.setViewVisibility(R.id.widget_volume_2_white, View.VISIBLE);
						break;
					}case(3):{
						remoteViews.setViewVisibility(R.id.widget_volume_3_white, View.VISIBLE);
						break;
					}case(4):{
						remoteViews.setViewVisibility(R.id.widget_volume_4_white, View.VISIBLE);
						break;
					}case(5):{
						remoteViews.setViewVisibility(R.id.widget_volume_5_white, View.VISIBLE);
						break;
					}case(6):{
						remoteViews.setViewVisibility(R.id.widget_volume_6_white, View.VISIBLE);
						break;
					}case(7):{
						remoteViews.setViewVisibility(R.id.widget_volume_7_white, View.VISIBLE);
						break;
					}case(8):{
						remoteViews.setViewVisibility(R.id.widget_volume_8_white, View.VISIBLE);
						break;
					}case(9):{
						remoteViews.setViewVisibility(R.id.widget_volume_9_white, View.VISIBLE);
						break;
					}case(10):{
						remoteViews.setViewVisibility(R.id.widget_volume_10_white, View.VISIBLE);
						break;
					}case(11):{
						remoteViews.setViewVisibility(R.id.widget_volume_11_white, View.VISIBLE);
						break;
					}case(12):{
						remoteViews.setViewVisibility(R.id.widget_volume_12_white, View.VISIBLE);
						break;
					}case(13):{
						remoteViews.setViewVisibility(R.id.widget_volume_13_white, View.VISIBLE);
						break;
					}case(14):{
						remoteViews.setViewVisibility(R.id.widget_volume_14_white, View.VISIBLE);
						break;
					}case(15):{
						remoteViews.setViewVisibility(R.id.widget_volume_15_white, View.VISIBLE);
						break;
					}default:{
						// a phone with more than 15 steps shows its top ones as the highest image
						remoteViews.setViewVisibility(R.id.widget_volume_15_white, View.VISIBLE);
						// Without this break, control would simply reach the end of the switch.
						// The break keeps the pattern of the other cases.
						break;
					}
					}
					
				} else if(mesg.what==2){ //노래끄기
					// Code 2 only switches panels. It sets no text, so the music-off panel shows
					// whatever its layout holds.
					remoteViews.setViewVisibility(R.id.widget_timer_white, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_volume_white, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_music_off_white, View.VISIBLE);
					remoteViews.setViewVisibility(R.id.widget_music_off_plus_white, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_airplane_white, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_threeg_wifi_white, View.GONE);
					
				} else if(mesg.what==3){ //노래끄기+
					// Code 3 works the same way for the plus panel: the panel is switched and no
					// data is written.
					remoteViews.setViewVisibility(R.id.widget_timer_white, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_volume_white, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_music_off_white, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_music_off_plus_white, View.VISIBLE);
					remoteViews.setViewVisibility(R.id.widget_airplane_white, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_threeg_wifi_white, View.GONE);
					
				} else if(mesg.what==4){ //3G/Wifi Off
					// Code 4 means RadioService was found running. The panel below counts down to
					// the stored "radioOffTime".
					remoteViews.setViewVisibility(R.id.widget_timer_white, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_volume_white, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_music_off_white, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_music_off_plus_white, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_airplane_white, View.VISIBLE);
					remoteViews.setViewVisibility(R.id.widget_threeg_wifi_white, View.GONE);
					
					/** 비행기 모드로 자동 전환되기까지 남은 시간을 문자열로 보여준다.*/
					long airplaneModeTurnOffTime_long = options.getLong("radioOffTime", System.currentTimeMillis());
					// Gives the milliseconds left. A missing key yields about zero, for the same
					// reason as in the timer branch.
					airplaneModeTurnOffTime_long = airplaneModeTurnOffTime_long - System.currentTimeMillis();
		    		if(airplaneModeTurnOffTime_long > 300000) { //남은 시간이 5분 이상이면 5분으로 고정
		    			airplaneModeTurnOffTime_long = 300000;
		    		}
	    			// A time already passed is shown as 0:00, and the zero value also drives the
	    			// panel swap further down.
	    			if(airplaneModeTurnOffTime_long<0) { 
	    				airplaneModeTurnOffTime_long = 0;
	    			}
	    			
	    			// Builds an "m:ss" string. Because the value was capped at 300000 ms, the
	    			// minutes are at most 5, and %60%10 keeps a single digit. Example: 125000 ms
	    			// gives 2 minutes, so the string starts as "2:".
	    			String airplaneModeTurnOffTime = "";
	    			int airplaneModeTurnOffTime_int = 
	    					((int)airplaneModeTurnOffTime_long)/60000; 
	    			int airplaneModeTurnOffTime_m1 = (airplaneModeTurnOffTime_int)%60%10;
	    			airplaneModeTurnOffTime = airplaneModeTurnOffTime + airplaneModeTurnOffTime_m1 + ":";
	    			
	    			// Tens of seconds. For 125000 ms: 125000 % 60000 = 5000, and 5000 / 10000 = 0,
	    			// so the string becomes "2:0".
	    			int airplaneModeTurnOffTime_s1 = (int) (((airplaneModeTurnOffTime_long%60000) - (airplaneModeTurnOffTime_long%60000)%10) / 10000);
	    			airplaneModeTurnOffTime = airplaneModeTurnOffTime + airplaneModeTurnOffTime_s1;
	    			// Units of seconds. For 125000 ms: 125000 % 10000 = 5000, which gives 5, so
	    			// the finished text is "2:05".
	    			int airplaneModeTurnOffTime_s2 = (int) ((airplaneModeTurnOffTime_long%10000)/1000);
	    			airplaneModeTurnOffTime = airplaneModeTurnOffTime + airplaneModeTurnOffTime_s2;
	    			
	    			remoteViews.setTextViewText(R.id.widget_airplane_text_white, airplaneModeTurnOffTime);
	    			
	    			/** 비행기모드가 아님을 확인하고 -> 3g/Wifi 버튼으로 교체.*/
	    			int isAirplaneMode;
	    			// Android 17 and later keep the airplane flag in Settings.Global; older
	    			// releases keep it in Settings.System. A missing value reads as 0, meaning
	    			// off.
	    			if(Build.VERSION.SDK_INT>=17){
	    				isAirplaneMode = Settings.Global.getInt(context.getContentResolver(),
	    						Settings.Global.AIRPLANE_MODE_ON, 0);
	    			}else{
	    				isAirplaneMode = Settings.System.getInt(context.getContentResolver(),
	    						Settings.System.AIRPLANE_MODE_ON, 0);
	    			}
	    			
	    			// Once the countdown has reached zero and airplane mode is still off, the
	    			// radio panel is replaced by the 3G/Wi-Fi panel. If airplane mode is on, the
	    			// radio panel stays and shows 0:00.
	    			if((airplaneModeTurnOffTime_long==0)&&(isAirplaneMode==0)){
	    				remoteViews.setViewVisibility(R.id.widget_airplane_white, View.GONE);
						remoteViews.setViewVisibility(R.id.widget_threeg_wifi_white, View.VISIBLE);
	    			}
				} else if(mesg.what==-1){ //위젯끄기
					// Code -1 comes from StopServiceThread or from WidgetThread after it finds no
					// service. Interrupting the stored thread ends its loop at its next sleep, and
					// clearing the field lets the next start create a fresh one.
					if(widgetThread!=null){
	    				widgetThread.interrupt();
	    			}
	    			widgetThread = null;
		    		
	    			// Stops all six services by explicit class. Calling stopService for a service
	    			// that is not running only returns false, so the order does not matter.
	    			Intent musicoffTimerService = new Intent(context.getApplicationContext(),
	    					TimerService.class);
	    			context.stopService(musicoffTimerService);
	    			Intent musicoffVolumeDownService = new Intent(context.getApplicationContext(),
	    					VolumeDownService.class);
	    			context.stopService(musicoffVolumeDownService);
	    			Intent musicoffMusicOffService = new Intent(context.getApplicationContext(),
	    					MusicOffService.class);
	    			context.stopService(musicoffMusicOffService);
	    			Intent musicoffMusicOffPlusService = new Intent(context.getApplicationContext(),
	    					MusicOffPlusService.class);
	    			context.stopService(musicoffMusicOffPlusService);
	    			Intent musicoffRadioService = new Intent(context.getApplicationContext(),
	    					RadioService.class);
	    			context.stopService(musicoffRadioService);
	    			Intent musicoffVolumeBackService = new Intent(context.getApplicationContext(),
	    					VolumeBackService.class);
	    			context.stopService(musicoffVolumeBackService);
	    			
					// Only the white copy's panel is switched back to the timer here, but the
					// texts and buttons below are written to the white, gray and brown copies
					// alike.
					remoteViews.setViewVisibility(R.id.widget_timer_white, View.VISIBLE);
					remoteViews.setViewVisibility(R.id.widget_volume_white, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_music_off_white, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_music_off_plus_white, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_airplane_white, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_threeg_wifi_white, View.GONE);
					
					// The stored duration is in minutes, with a default of 30, even though the
					// variable is named for hours. Example: 90 minutes gives hour (90 - 30) / 60 =
					// 1.
					int setHour = options.getInt("musicPlayingTime", 30);
	    			int leftHour = setHour - (setHour%60);
	    			leftHour = leftHour/60;
	    			if(leftHour==0){
	    				remoteViews.setTextViewText(R.id.widget_timebox_hour_white, ""); 
	    				remoteViews.setTextViewText(R.id.widget_timebox_hour_gray, ""); 
	    				remoteViews.setTextViewText(R.id.widget_timebox_hour_brown, ""); 
	    			} else {
	    				remoteViews.setTextViewText(R.id.widget_timebox_hour_white, ""+leftHour);
	    				remoteViews.setTextViewText(R.id.widget_timebox_hour_gray, ""+leftHour);
	    				remoteViews.setTextViewText(R.id.widget_timebox_hour_brown, ""+leftHour);
	    			}
	    			
	    			// Tens of minutes. For 90: (30 - 0) / 10 = 3.
	    			int leftMin = (setHour%60) - (setHour%60)%10;
	    			leftMin = leftMin/10;
	    			if(leftHour==0&&leftMin==0){
	    				remoteViews.setTextViewText(R.id.widget_timebox_min_1_white, ""); 
	    				remoteViews.setTextViewText(R.id.widget_timebox_min_1_gray, ""); 
	    				remoteViews.setTextViewText(R.id.widget_timebox_min_1_brown, ""); 
	    			} else {		    			
	    				remoteViews.setTextViewText(R.id.widget_timebox_min_1_white, ""+leftMin); 
	    				remoteViews.setTextViewText(R.id.widget_timebox_min_1_gray, ""+leftMin); 
	    				remoteViews.setTextViewText(R.id.widget_timebox_min_1_brown, ""+leftMin); 
	    			}
	    			
	    			// Units of minutes. For 90 this is 0, and the boxes read 1, 3, 0 with seconds
	    			// 0, 0. When the whole value is zero, this box still shows "0", so an empty
	    			// duration reads as 0 instead of blank.
	    			int leftMin2 = (setHour%60)%10;
	    			if(leftHour==0 && leftMin==0 && leftMin2==0){
	    				remoteViews.setTextViewText(R.id.widget_timebox_min_2_white, "0");
	    				remoteViews.setTextViewText(R.id.widget_timebox_min_2_gray, "0");
	    				remoteViews.setTextViewText(R.id.widget_timebox_min_2_brown, "0");
	    			} else {
	    				remoteViews.setTextViewText(R.id.widget_timebox_min_2_white, ""+leftMin2);
	    				remoteViews.setTextViewText(R.id.widget_timebox_min_2_gray, ""+leftMin2);
	    				remoteViews.setTextViewText(R.id.widget_timebox_min_2_brown, ""+leftMin2);
	    			}
	    			
	    			// The seconds boxes always show zeros in the editable state, because durations
	    			// are set in whole minutes.
	    			remoteViews.setTextViewText(R.id.widget_timebox_sec_1_white, "0"); 
	    			remoteViews.setTextViewText(R.id.widget_timebox_sec_1_gray, "0"); 
	    			remoteViews.setTextViewText(R.id.widget_timebox_sec_1_brown, "0");
	    			remoteViews.setTextViewText(R.id.widget_timebox_sec_2_white, "0");
	    			remoteViews.setTextViewText(R.id.widget_timebox_sec_2_gray, "0");
	    			remoteViews.setTextViewText(R.id.widget_timebox_sec_2_brown, "0");
	    			
	    			// Brings back the clickable arrow buttons that unclickableButtons or
	    			// UpdateService hid while a run was active.
	    			remoteViews.setViewVisibility(R.id.widget_arrow_up_hour_white, View.VISIBLE); 
	    			remoteViews.setViewVisibility(R.id.widget_arrow_up_hour_gray, View.VISIBLE); 
	    			remoteViews.setViewVisibility(R.id.widget_arrow_up_hour_brown, View.VISIBLE); 
	    			remoteViews.setViewVisibility(R.id.widget_arrow_down_hour_white, View.VISIBLE); 
	    			remoteViews.setViewVisibility(R.id.widget_arrow_down_hour_gray, View.VISIBLE);
	    			remoteViews.setViewVisibility(R.id.widget_arrow_down_hour_brown, View.VISIBLE);
	    			remoteViews.setViewVisibility(R.id.widget_arrow_up_min_1_white, View.VISIBLE);
	    			remoteViews.setViewVisibility(R.id.widget_arrow_up_min_1_gray, View.VISIBLE);
	    			remoteViews.setViewVisibility(R.id.widget_arrow_up_min_1_brown, View.VISIBLE);
	    			remoteViews.setViewVisibility(R.id.widget_arrow_down_min_1_white, View.VISIBLE);
	    			remoteViews.setViewVisibility(R.id.widget_arrow_down_min_1_gray, View.VISIBLE);
	    			remoteViews.setViewVisibility(R.id.widget_arrow_down_min_1_brown, View.VISIBLE);
	    			remoteViews.setViewVisibility(R.id.widget_arrow_up_min_2_white, View.VISIBLE);
	    			remoteViews.setViewVisibility(R.id.widget_arrow_up_min_2_gray, View.VISIBLE);
	    			remoteViews.setViewVisibility(R.id.widget_arrow_up_min_2_brown, View.VISIBLE);
	    			remoteViews.setViewVisibility(R.id.widget_arrow_down_min_2_white, View.VISIBLE);
	    			remoteViews.setViewVisibility(R.id.widget_arrow_down_min_2_gray, View.VISIBLE);
	    			remoteViews.setViewVisibility(R.id.widget_arrow_down_min_2_brown, View.VISIBLE);
	    			
	    			/** noevent 화살표 버튼은 숨긴다.*/
		    		remoteViews.setViewVisibility(R.id.widget_arrow_up_hour_noevent_white, View.GONE); 
		    		remoteViews.setViewVisibility(R.id.widget_arrow_up_hour_noevent_gray, View.GONE); 
		    		remoteViews.setViewVisibility(R.id.widget_arrow_up_hour_noevent_brown, View.GONE); 
		    		remoteViews.setViewVisibility(R.id.widget_arrow_down_hour_noevent_white, View.GONE); 
		    		remoteViews.setViewVisibility(R.id.widget_arrow_down_hour_noevent_gray, View.GONE);
		    		remoteViews.setViewVisibility(R.id.widget_arrow_down_hour_noevent_brown, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_arrow_up_min_1_noevent_white, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_arrow_up_min_1_noevent_gray, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_arrow_up_min_1_noevent_brown, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_arrow_down_min_1_noevent_white, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_arrow_down_min_1_noevent_gray, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_arrow_down_min_1_noevent_brown, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_arrow_up_min_2_noevent_white, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_arrow_up_min_2_noevent_gray, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_arrow_up_min_2_noevent_brown, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_arrow_down_min_2_noevent_white, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_arrow_down_min_2_noevent_gray, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_arrow_down_min_2_noevent_brown, View.GONE);
	    			
	    			/** 자동 해제 버튼 다시 설정*/
					remoteViews.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_noevent_white, View.GONE);
					// Both frozen auto buttons are hidden first. The live pair is then chosen by
					// the stored flag.
					remoteViews.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_noevent_gray, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_noevent_brown, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_noevent_white, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_noevent_gray, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_noevent_brown, View.GONE);

					// Restores whichever live auto button matches the stored "isChecked", so the
					// widget shows the saved choice again after a run.
					boolean isChecked = options.getBoolean("isChecked", false);

					if(isChecked){
		    			remoteViews.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_white, View.VISIBLE);
		    			remoteViews.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_gray, View.VISIBLE);
		    			remoteViews.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_brown, View.VISIBLE);
		    			remoteViews.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_white, View.GONE);
		    			remoteViews.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_gray, View.GONE);
		    			remoteViews.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_brown, View.GONE);
					}else{
		    			remoteViews.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_white, View.GONE);
		    			remoteViews.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_gray, View.GONE);
		    			remoteViews.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_brown, View.GONE);
		    			remoteViews.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_white, View.VISIBLE);
		    			remoteViews.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_gray, View.VISIBLE);
		    			remoteViews.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_brown, View.VISIBLE);
					}

		    		/** start_button은 보이도록, stop_button은 보이지 않도록 설정해준다.*/
		    		remoteViews.setViewVisibility(R.id.widget_start_button_white, View.VISIBLE);
		    		// Leaves START visible and STOP hidden in all colours, so the next tap on the
		    		// widget begins a new run.
		    		remoteViews.setViewVisibility(R.id.widget_start_button_gray, View.VISIBLE);
		    		remoteViews.setViewVisibility(R.id.widget_start_button_brown, View.VISIBLE);
					remoteViews.setViewVisibility(R.id.widget_stop_button_white, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_stop_button_gray, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_stop_button_brown, View.GONE);

				}
			} else if(transparent==Constant.HALFTRANSPARENTWIDGET){ //gray
				// The gray branch repeats the white logic, using view ids that end in _gray.
				if(mesg.what==0){ //타이머
					// Only the gray copy's panels are changed for codes 0 to 4.
					remoteViews.setViewVisibility(R.id.widget_timer_gray, View.VISIBLE);
					remoteViews.setViewVisibility(R.id.widget_volume_gray, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_music_off_gray, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_music_off_plus_gray, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_airplane_gray, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_threeg_wifi_gray, View.GONE);

	    			// Remaining milliseconds until the stored end time, clamped at zero just
	    			// below.
	    			long musicPlayingTime_long = options.getLong("musicOffTimeService", System.currentTimeMillis()) - System.currentTimeMillis();
		    		// Example with 3725000 ms left: 3725000 / 60000 = 62 whole minutes.
		    		int l = (int) musicPlayingTime_long/60000; //정수형으로 바꿔주기 위함
	    			if(l<0) l = 0;
	    			if(musicPlayingTime_long<0) musicPlayingTime_long = 0;
	    			
		    		// For 62 minutes: (62 - 2) / 60 = 1 hour. Because the hour is non-zero, every
		    		// later digit is shown even when it is zero.
		    		int h = ((l - l%60) / 60);
	    			/** 아무 시간도 남아있지 않을 때는 빈칸을 넣는다.*/
	    			if(h==0){
	    				remoteViews.setTextViewText(R.id.widget_timebox_hour_gray, "");
	    			} else {
	    				remoteViews.setTextViewText(R.id.widget_timebox_hour_gray, ""+h);
	    			}
	    			
	    			// For 62 minutes: 62 % 60 = 2, so the tens digit is (2 - 2) / 10 = 0, shown as
	    			// "0" because the hour is 1.
	    			int m1 = (((l%60)-(l%60)%10) / 10);
	    			if(h==0 && m1==0){
	    				remoteViews.setTextViewText(R.id.widget_timebox_min_1_gray, "");
	    			} else {
	    			remoteViews.setTextViewText(R.id.widget_timebox_min_1_gray, ""+m1);
	    			}
	    			
	    			// Units of minutes: 2 % 10 = 2.
	    			int m2 = (l%60)%10;
	    			if(h==0 && m1==0 && m2==0){
	    				remoteViews.setTextViewText(R.id.widget_timebox_min_2_gray, "");
	    			} else {
	    				remoteViews.setTextViewText(R.id.widget_timebox_min_2_gray, ""+m2);
	    			}
	    			
	    			// For 3725000 ms: 3725000 % 60000 = 5000, which gives a tens-of-seconds digit
	    			// of 0.
	    			int s1 = 
	    					(int) (((musicPlayingTime_long%60000) - (musicPlayingTime_long%60000)%10) / 10000);
	    			if(h==0 && m1==0 && m2==0 && s1==0){
	    				remoteViews.setTextViewText(R.id.widget_timebox_sec_1_gray, "");
	    			} else {
	    				remoteViews.setTextViewText(R.id.widget_timebox_sec_1_gray, ""+s1);
	    			}
	    			
	    			// 3725000 % 10000 = 5000, which gives 5. The boxes read 1, 0, 2, 0, 5, that is
	    			// 1:02:05.
	    			int s2 = (int) (((musicPlayingTime_long%10000)) / 1000);
	    			if(h==0 && m1==0 && m2==0 && s1==0 && s2 == 0){
	    				remoteViews.setTextViewText(R.id.widget_timebox_sec_2_gray, "");
	    			} else {
	    				remoteViews.setTextViewText(R.id.widget_timebox_sec_2_gray, ""+s2);
	    			}
	    			
				} else if(mesg.what==1||mesg.what==5){ //볼륨조절
					// Gray volume panel, shown for both volume codes.
					remoteViews.setViewVisibility(R.id.widget_timer_gray, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_volume_gray, View.VISIBLE);
					remoteViews.setViewVisibility(R.id.widget_music_off_gray, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_music_off_plus_gray, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_airplane_gray, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_threeg_wifi_gray, View.GONE);
					
					// Media stream volume is read again on every tick.
					AudioManager mAM = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
					
					/** 이전에 적용되어 있던 볼륨 레벨들을 안보이도록 전체 처리.*/
					remoteViews.setViewVisibility(R.id.widget_volume_15_gray, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_volume_14_gray, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_volume_13_gray, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_volume_12_gray, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_volume_11_gray, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_volume_10_gray, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_volume_9_gray, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_volume_8_gray, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_volume_7_gray, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_volume_6_gray, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_volume_5_gray, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_volume_4_gray, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_volume_3_gray, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_volume_2_gray, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_volume_1_gray, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_volume_0_gray, View.GONE);
					
					// Example: an index of 15 shows widget_volume_15_gray. An index of 20 lands in
					// the default branch and shows the same image.
					switch(mAM.getStreamVolume(AudioManager.STREAM_MUSIC)){
					case(0):{
						remoteViews.setViewVisibility(R.id.widget_volume_0_gray, View.VISIBLE);
						break;
					}case(1):{
						remoteViews.setViewVisibility(R.id.widget_volume_1_gray, View.VISIBLE);
						break;
					}case(2):{
						remoteViews.setViewVisibility(R.id.widget_volume_2_gray, View.VISIBLE);
						break;
					}case(3):{
						remoteViews.setViewVisibility(R.id.widget_volume_3_gray, View.VISIBLE);
						break;
					}case(4):{
						remoteViews.setViewVisibility(R.id.widget_volume_4_gray, View.VISIBLE);
						break;
					}case(5):{
						remoteViews.setViewVisibility(R.id.widget_volume_5_gray, View.VISIBLE);
						break;
					}case(6):{
						remoteViews.setViewVisibility(R.id.widget_volume_6_gray, View.VISIBLE);
						break;
					}case(7):{
						remoteViews.setViewVisibility(R.id.widget_volume_7_gray, View.VISIBLE);
						break;
					}case(8):{
						remoteViews.setViewVisibility(R.id.widget_volume_8_gray, View.VISIBLE);
						break;
					}case(9):{
						remoteViews.setViewVisibility(R.id.widget_volume_9_gray, View.VISIBLE);
						break;
					}case(10):{
						remoteViews.setViewVisibility(R.id.widget_volume_10_gray, View.VISIBLE);
						break;
					}case(11):{
						remoteViews.setViewVisibility(R.id.widget_volume_11_gray, View.VISIBLE);
						break;
					}case(12):{
						remoteViews.setViewVisibility(R.id.widget_volume_12_gray, View.VISIBLE);
						break;
					}case(13):{
						remoteViews.setViewVisibility(R.id.widget_volume_13_gray, View.VISIBLE);
						break;
					}case(14):{
						remoteViews.setViewVisibility(R.id.widget_volume_14_gray, View.VISIBLE);
						break;
					}case(15):{
						remoteViews.setViewVisibility(R.id.widget_volume_15_gray, View.VISIBLE);
						break;
					}default:{
						// a phone with more than 15 steps shows its top ones as the highest image
						remoteViews.setViewVisibility(R.id.widget_volume_15_gray, View.VISIBLE);
						break;
					}
					}
					
				} else if(mesg.what==2){ //노래끄기
					// Panel switch only for the music-off code, in the gray copy.
					remoteViews.setViewVisibility(R.id.widget_timer_gray, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_volume_gray, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_music_off_gray, View.VISIBLE);
					remoteViews.setViewVisibility(R.id.widget_music_off_plus_gray, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_airplane_gray, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_threeg_wifi_gray, View.GONE);
					
				} else if(mesg.what==3){ //노래끄기+
					// Panel switch only for the plus code, in the gray copy.
					remoteViews.setViewVisibility(R.id.widget_timer_gray, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_volume_gray, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_music_off_gray, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_music_off_plus_gray, View.VISIBLE);
					remoteViews.setViewVisibility(R.id.widget_airplane_gray, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_threeg_wifi_gray, View.GONE);
					
				} else if(mesg.what==4){ //3G/Wifi Off
					// Radio countdown panel for the gray copy.
					remoteViews.setViewVisibility(R.id.widget_timer_gray, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_volume_gray, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_music_off_gray, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_music_off_plus_gray, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_airplane_gray, View.VISIBLE);
					remoteViews.setViewVisibility(R.id.widget_threeg_wifi_gray, View.GONE);
					
					/** 비행기 모드로 자동 전환되기까지 남은 시간을 문자열로 보여준다.*/
					long airplaneModeTurnOffTime_long = options.getLong("radioOffTime", System.currentTimeMillis());
					// Example: an end time 400000 ms away gives 400000 here, which the cap below
					// cuts to 300000.
					airplaneModeTurnOffTime_long = airplaneModeTurnOffTime_long - System.currentTimeMillis();
		    		if(airplaneModeTurnOffTime_long > 300000) { //남은 시간이 5분 이상이면 5분으로 고정
		    			airplaneModeTurnOffTime_long = 300000;
		    		}
	    			// A negative remainder becomes zero, which allows the swap to the 3G/Wi-Fi
	    			// panel further down.
	    			if(airplaneModeTurnOffTime_long<0) { 
	    				airplaneModeTurnOffTime_long = 0;
	    			}
	    			
	    			// For 300000 ms: 5 minutes gives "5:", and both second digits are 0, so the
	    			// gray text reads "5:00".
	    			String airplaneModeTurnOffTime = "";
	    			int airplaneModeTurnOffTime_int = 
	    					((int)airplaneModeTurnOffTime_long)/60000; 
	    			int airplaneModeTurnOffTime_m1 = (airplaneModeTurnOffTime_int)%60%10;
	    			airplaneModeTurnOffTime = airplaneModeTurnOffTime + airplaneModeTurnOffTime_m1 + ":";
	    			
	    			int airplaneModeTurnOffTime_s1 = (int) (((airplaneModeTurnOffTime_long%60000) - (airplaneModeTurnOffTime_long%60000)%10) / 10000);
	    			airplaneModeTurnOffTime = airplaneModeTurnOffTime + airplaneModeTurnOffTime_s1;
	    			int airplaneModeTurnOffTime_s2 = (int) ((airplaneModeTurnOffTime_long%10000)/1000);
	    			airplaneModeTurnOffTime = airplaneModeTurnOffTime + airplaneModeTurnOffTime_s2;
	    			
	    			// Only the gray copy's countdown text is updated in this branch.
	    			remoteViews.setTextViewText(R.id.widget_airplane_text_gray, airplaneModeTurnOffTime);
	    			
	    			/** 비행기모드가 아님을 확인하고 -> 3g/Wifi 버튼으로 교체.*/
	    			int isAirplaneMode;
	    			// Version-dependent lookup of the airplane-mode flag, as in the white branch.
	    			if(Build.VERSION.SDK_INT>=17){
	    				isAirplaneMode = Settings.Global.getInt(context.getContentResolver(),
	    						Settings.Global.AIRPLANE_MODE_ON, 0);
	    			}else{
	    				isAirplaneMode = Settings.System.getInt(context.getContentResolver(),
	    						Settings.System.AIRPLANE_MODE_ON, 0);
	    			}
	    			
	    			// Swaps the gray radio panel for the 3G/Wi-Fi panel once the countdown is over
	    			// while airplane mode is off.
	    			if((airplaneModeTurnOffTime_long==0)&&(isAirplaneMode==0)){
	    				remoteViews.setViewVisibility(R.id.widget_airplane_gray, View.GONE);
						remoteViews.setViewVisibility(R.id.widget_threeg_wifi_gray, View.VISIBLE);
	    			}
				} else if(mesg.what==-1){ //위젯끄기
					// Reset for the gray colour. It cancels the polling thread before stopping the
					// services.
					if(widgetThread!=null){
	    				widgetThread.interrupt();
	    			}
	    			widgetThread = null;
		    		
	    			// The same six services are stopped as in the white reset, each by an explicit
	    			// Intent.
	    			Intent musicoffTimerService = new Intent(context.getApplicationContext(),
	    					TimerService.class);
	    			context.stopService(musicoffTimerService);
	    			Intent musicoffVolumeDownService = new Intent(context.getApplicationContext(),
	    					VolumeDownService.class);
	    			context.stopService(musicoffVolumeDownService);
	    			Intent musicoffMusicOffService = new Intent(context.getApplicationContext(),
	    					MusicOffService.class);
	    			context.stopService(musicoffMusicOffService);
	    			Intent musicoffMusicOffPlusService = new Intent(context.getApplicationContext(),
	    					MusicOffPlusService.class);
	    			context.stopService(musicoffMusicOffPlusService);
	    			Intent musicoffRadioService = new Intent(context.getApplicationContext(),
	    					RadioService.class);
	    			context.stopService(musicoffRadioService);
	    			Intent musicoffVolumeBackService = new Intent(context.getApplicationContext(),
	    					VolumeBackService.class);
	    			context.stopService(musicoffVolumeBackService);
	    			
					// Only the gray panel visibility is switched here. The texts below go to all
					// three copies.
					remoteViews.setViewVisibility(R.id.widget_timer_gray, View.VISIBLE);
					remoteViews.setViewVisibility(R.id.widget_volume_gray, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_music_off_gray, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_music_off_plus_gray, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_airplane_gray, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_threeg_wifi_gray, View.GONE);
					
					// Example with a stored value of 0 minutes: hour 0, so the box is blank.
					int setHour = options.getInt("musicPlayingTime", 30);
	    			int leftHour = setHour - (setHour%60);
	    			leftHour = leftHour/60;
	    			if(leftHour==0){
	    				remoteViews.setTextViewText(R.id.widget_timebox_hour_white, ""); 
	    				remoteViews.setTextViewText(R.id.widget_timebox_hour_gray, ""); 
	    				remoteViews.setTextViewText(R.id.widget_timebox_hour_brown, ""); 
	    			} else {
	    				remoteViews.setTextViewText(R.id.widget_timebox_hour_white, ""+leftHour);
	    				remoteViews.setTextViewText(R.id.widget_timebox_hour_gray, ""+leftHour);
	    				remoteViews.setTextViewText(R.id.widget_timebox_hour_brown, ""+leftHour);
	    			}
	    			
	    			// For 0, the tens digit is 0 and is left blank because the hour is also 0.
	    			int leftMin = (setHour%60) - (setHour%60)%10;
	    			leftMin = leftMin/10;
	    			if(leftHour==0&&leftMin==0){
	    				remoteViews.setTextViewText(R.id.widget_timebox_min_1_white, ""); 
	    				remoteViews.setTextViewText(R.id.widget_timebox_min_1_gray, ""); 
	    				remoteViews.setTextViewText(R.id.widget_timebox_min_1_brown, ""); 
	    			} else {		    			
	    				remoteViews.setTextViewText(R.id.widget_timebox_min_1_white, ""+leftMin); 
	    				remoteViews.setTextViewText(R.id.widget_timebox_min_1_gray, ""+leftMin); 
	    				remoteViews.setTextViewText(R.id.widget_timebox_min_1_brown, ""+leftMin); 
	    			}
	    			
	    			// For 0, every digit is zero, so the units box shows "0". The widget then
	    			// reads 0, 0, 0 across minutes and seconds.
	    			int leftMin2 = (setHour%60)%10;
	    			if(leftHour==0 && leftMin==0 && leftMin2==0){
	    				remoteViews.setTextViewText(R.id.widget_timebox_min_2_white, "0");
	    				remoteViews.setTextViewText(R.id.widget_timebox_min_2_gray, "0");
	    				remoteViews.setTextViewText(R.id.widget_timebox_min_2_brown, "0");
	    			} else {
	    				remoteViews.setTextViewText(R.id.widget_timebox_min_2_white, ""+leftMin2);
	    				remoteViews.setTextViewText(R.id.widget_timebox_min_2_gray, ""+leftMin2);
	    				remoteViews.setTextViewText(R.id.widget_timebox_min_2_brown, ""+leftMin2);
	    			}
	    			
	    			// Seconds are always reset to zero in the editable state.
	    			remoteViews.setTextViewText(R.id.widget_timebox_sec_1_white, "0"); 
	    			remoteViews.setTextViewText(R.id.widget_timebox_sec_1_gray, "0"); 
	    			remoteViews.setTextViewText(R.id.widget_timebox_sec_1_brown, "0");
	    			remoteViews.setTextViewText(R.id.widget_timebox_sec_2_white, "0");
	    			remoteViews.setTextViewText(R.id.widget_timebox_sec_2_gray, "0");
	    			remoteViews.setTextViewText(R.id.widget_timebox_sec_2_brown, "0");
	    			
	    			// Live arrows are shown again for every colour.
	    			remoteViews.setViewVisibility(R.id.widget_arrow_up_hour_white, View.VISIBLE); 
	    			remoteViews.setViewVisibility(R.id.widget_arrow_up_hour_gray, View.VISIBLE); 
	    			remoteViews.setViewVisibility(R.id.widget_arrow_up_hour_brown, View.VISIBLE); 
	    			remoteViews.setViewVisibility(R.id.widget_arrow_down_hour_white, View.VISIBLE); 
	    			remoteViews.setViewVisibility(R.id.widget_arrow_down_hour_gray, View.VISIBLE);
	    			remoteViews.setViewVisibility(R.id.widget_arrow_down_hour_brown, View.VISIBLE);
	    			remoteViews.setViewVisibility(R.id.widget_arrow_up_min_1_white, View.VISIBLE);
	    			remoteViews.setViewVisibility(R.id.widget_arrow_up_min_1_gray, View.VISIBLE);
	    			remoteViews.setViewVisibility(R.id.widget_arrow_up_min_1_brown, View.VISIBLE);
	    			remoteViews.setViewVisibility(R.id.widget_arrow_down_min_1_white, View.VISIBLE);
	    			remoteViews.setViewVisibility(R.id.widget_arrow_down_min_1_gray, View.VISIBLE);
	    			remoteViews.setViewVisibility(R.id.widget_arrow_down_min_1_brown, View.VISIBLE);
	    			remoteViews.setViewVisibility(R.id.widget_arrow_up_min_2_white, View.VISIBLE);
	    			remoteViews.setViewVisibility(R.id.widget_arrow_up_min_2_gray, View.VISIBLE);
	    			remoteViews.setViewVisibility(R.id.widget_arrow_up_min_2_brown, View.VISIBLE);
	    			remoteViews.setViewVisibility(R.id.widget_arrow_down_min_2_white, View.VISIBLE);
	    			remoteViews.setViewVisibility(R.id.widget_arrow_down_min_2_gray, View.VISIBLE);
	    			remoteViews.setViewVisibility(R.id.widget_arrow_down_min_2_brown, View.VISIBLE);
	    			
	    			/** noevent 화살표 버튼은 숨긴다.*/
		    		remoteViews.setViewVisibility(R.id.widget_arrow_up_hour_noevent_white, View.GONE); 
		    		// Their frozen noevent twins are hidden in every colour.
		    		remoteViews.setViewVisibility(R.id.widget_arrow_up_hour_noevent_gray, View.GONE); 
		    		remoteViews.setViewVisibility(R.id.widget_arrow_up_hour_noevent_brown, View.GONE); 
		    		remoteViews.setViewVisibility(R.id.widget_arrow_down_hour_noevent_white, View.GONE); 
		    		remoteViews.setViewVisibility(R.id.widget_arrow_down_hour_noevent_gray, View.GONE);
		    		remoteViews.setViewVisibility(R.id.widget_arrow_down_hour_noevent_brown, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_arrow_up_min_1_noevent_white, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_arrow_up_min_1_noevent_gray, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_arrow_up_min_1_noevent_brown, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_arrow_down_min_1_noevent_white, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_arrow_down_min_1_noevent_gray, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_arrow_down_min_1_noevent_brown, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_arrow_up_min_2_noevent_white, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_arrow_up_min_2_noevent_gray, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_arrow_up_min_2_noevent_brown, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_arrow_down_min_2_noevent_white, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_arrow_down_min_2_noevent_gray, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_arrow_down_min_2_noevent_brown, View.GONE);
	    			
	    			/** 자동 해제 버튼 다시 설정*/
					remoteViews.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_noevent_white, View.GONE);
					// Clears both frozen auto buttons before the live one is chosen.
					remoteViews.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_noevent_gray, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_noevent_brown, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_noevent_white, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_noevent_gray, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_noevent_brown, View.GONE);

					// The live auto button follows the stored flag, which defaults to false
					// (unchecked).
					boolean isChecked = options.getBoolean("isChecked", false);

					if(isChecked){
		    			remoteViews.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_white, View.VISIBLE);
		    			remoteViews.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_gray, View.VISIBLE);
		    			remoteViews.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_brown, View.VISIBLE);
		    			remoteViews.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_white, View.GONE);
		    			remoteViews.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_gray, View.GONE);
		    			remoteViews.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_brown, View.GONE);
					}else{
		    			remoteViews.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_white, View.GONE);
		    			remoteViews.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_gray, View.GONE);
		    			remoteViews.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_brown, View.GONE);
		    			remoteViews.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_white, View.VISIBLE);
		    			remoteViews.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_gray, View.VISIBLE);
		    			remoteViews.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_brown, View.VISIBLE);
					}
					
		    		/** start_button은 보이도록, stop_button은 보이지 않도록 설정해준다.*/
		    		remoteViews.setViewVisibility(R.id.widget_start_button_white, View.VISIBLE);
		    		// START is shown and STOP hidden, in all colours.
		    		remoteViews.setViewVisibility(R.id.widget_start_button_gray, View.VISIBLE);
		    		remoteViews.setViewVisibility(R.id.widget_start_button_brown, View.VISIBLE);
					remoteViews.setViewVisibility(R.id.widget_stop_button_white, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_stop_button_gray, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_stop_button_brown, View.GONE);
				}
			} else if(transparent==Constant.UNTRANSPARENTWIDGET){ //brown
				// The brown branch mirrors the others, using view ids that end in _brown.
				if(mesg.what==0){ //타이머
					// Brown timer panel is shown, and the other panels hidden.
					remoteViews.setViewVisibility(R.id.widget_timer_brown, View.VISIBLE);
					remoteViews.setViewVisibility(R.id.widget_volume_brown, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_music_off_brown, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_music_off_plus_brown, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_airplane_brown, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_threeg_wifi_brown, View.GONE);

	    			// Example with 45000 ms left: the countdown is under one minute.
	    			long musicPlayingTime_long = options.getLong("musicOffTimeService", System.currentTimeMillis()) - System.currentTimeMillis();
		    		// 45000 / 60000 = 0 whole minutes.
		    		int l = (int) musicPlayingTime_long/60000; //정수형으로 바꿔주기 위함
	    			if(l<0) l = 0;
	    			if(musicPlayingTime_long<0) musicPlayingTime_long = 0;
	    			
		    		// The hour is 0, so its box is blank.
		    		int h = ((l - l%60) / 60);
	    			/** 아무 시간도 남아있지 않을 때는 빈칸을 넣는다.*/
	    			if(h==0){
	    				remoteViews.setTextViewText(R.id.widget_timebox_hour_brown, "");
	    			} else {
	    				remoteViews.setTextViewText(R.id.widget_timebox_hour_brown, ""+h);
	    			}
	    			
	    			// The tens of minutes are 0 and blank, because the hour is also 0.
	    			int m1 = (((l%60)-(l%60)%10) / 10);
	    			if(h==0 && m1==0){
	    				remoteViews.setTextViewText(R.id.widget_timebox_min_1_brown, "");
	    			} else {
	    			remoteViews.setTextViewText(R.id.widget_timebox_min_1_brown, ""+m1);
	    			}
	    			
	    			// The units of minutes are 0 and blank, because every higher digit is 0.
	    			int m2 = (l%60)%10;
	    			if(h==0 && m1==0 && m2==0){
	    				remoteViews.setTextViewText(R.id.widget_timebox_min_2_brown, "");
	    			} else {
	    				remoteViews.setTextViewText(R.id.widget_timebox_min_2_brown, ""+m2);
	    			}
	    			
	    			// 45000 % 60000 = 45000, so the tens of seconds are 45000 / 10000 = 4. This is
	    			// the first digit shown.
	    			int s1 = 
	    					(int) (((musicPlayingTime_long%60000) - (musicPlayingTime_long%60000)%10) / 10000);
	    			if(h==0 && m1==0 && m2==0 && s1==0){
	    				remoteViews.setTextViewText(R.id.widget_timebox_sec_1_brown, "");
	    			} else {
	    				remoteViews.setTextViewText(R.id.widget_timebox_sec_1_brown, ""+s1);
	    			}
	    			
	    			// 45000 % 10000 = 5000, which gives 5. The brown copy shows only "45".
	    			int s2 = (int) (((musicPlayingTime_long%10000)) / 1000);
	    			if(h==0 && m1==0 && m2==0 && s1==0 && s2 == 0){
	    				remoteViews.setTextViewText(R.id.widget_timebox_sec_2_brown, "");
	    			} else {
	    				remoteViews.setTextViewText(R.id.widget_timebox_sec_2_brown, ""+s2);
	    			}
	    			
				} else if(mesg.what==1||mesg.what==5){ //볼륨조절
					// Brown volume panel, shown for VolumeDown and VolumeBack.
					remoteViews.setViewVisibility(R.id.widget_timer_brown, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_volume_brown, View.VISIBLE);
					remoteViews.setViewVisibility(R.id.widget_music_off_brown, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_music_off_plus_brown, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_airplane_brown, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_threeg_wifi_brown, View.GONE);
					
					// Media volume is read fresh on each tick for the brown meter.
					AudioManager mAM = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
					
					/** 이전에 적용되어 있던 볼륨 레벨들을 안보이도록 전체 처리.*/
					remoteViews.setViewVisibility(R.id.widget_volume_15_brown, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_volume_14_brown, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_volume_13_brown, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_volume_12_brown, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_volume_11_brown, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_volume_10_brown, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_volume_9_brown, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_volume_8_brown, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_volume_7_brown, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_volume_6_brown, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_volume_5_brown, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_volume_4_brown, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_volume_3_brown, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_volume_2_brown, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_volume_1_brown, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_volume_0_brown, View.GONE);
					
					// Example: an index of 0 shows widget_volume_0_brown, the empty meter.
					switch(mAM.getStreamVolume(AudioManager.STREAM_MUSIC)){
					case(0):{
						remoteViews.setViewVisibility(R.id.widget_volume_0_brown, View.VISIBLE);
						break;
					}case(1):{
						remoteViews.setViewVisibility(R.id.widget_volume_1_brown, View.VISIBLE);
						break;
					}case(2):{
						remoteViews.setViewVisibility(R.id.widget_volume_2_brown, View.VISIBLE);
						break;
					}case(3):{
						remoteViews.setViewVisibility(R.id.widget_volume_3_brown, View.VISIBLE);
						break;
					}case(4):{
						remoteViews.setViewVisibility(R.id.widget_volume_4_brown, View.VISIBLE);
						break;
					}case(5):{
						remoteViews.setViewVisibility(R.id.widget_volume_5_brown, View.VISIBLE);
						break;
					}case(6):{
						remoteViews.setViewVisibility(R.id.widget_volume_6_brown, View.VISIBLE);
						break;
					}case(7):{
						remoteViews.setViewVisibility(R.id.widget_volume_7_brown, View.VISIBLE);
						break;
					}case(8):{
						remoteViews.setViewVisibility(R.id.widget_volume_8_brown, View.VISIBLE);
						break;
					}case(9):{
						remoteViews.setViewVisibility(R.id.widget_volume_9_brown, View.VISIBLE);
						break;
					}case(10):{
						remoteViews.setViewVisibility(R.id.widget_volume_10_brown, View.VISIBLE);
						break;
					}case(11):{
						remoteViews.setViewVisibility(R.id.widget_volume_11_brown, View.VISIBLE);
						break;
					}case(12):{
						remoteViews.setViewVisibility(R.id.widget_volume_12_brown, View.VISIBLE);
						break;
					}case(13):{
						remoteViews.setViewVisibility(R.id.widget_volume_13_brown, View.VISIBLE);
						break;
					}case(14):{
						remoteViews.setViewVisibility(R.id.widget_volume_14_brown, View.VISIBLE);
						break;
					}case(15):{
						remoteViews.setViewVisibility(R.id.widget_volume_15_brown, View.VISIBLE);
						break;
					}default:{
						// a phone with more than 15 steps shows its top ones as the highest image
						remoteViews.setViewVisibility(R.id.widget_volume_15_brown, View.VISIBLE);
						break;
					}
					}
					
				} else if(mesg.what==2){ //노래끄기
					// Music-off panel switch for the brown copy.
					remoteViews.setViewVisibility(R.id.widget_timer_brown, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_volume_brown, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_music_off_brown, View.VISIBLE);
					remoteViews.setViewVisibility(R.id.widget_music_off_plus_brown, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_airplane_brown, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_threeg_wifi_brown, View.GONE);
					
				} else if(mesg.what==3){ //노래끄기+
					// Music-off-plus panel switch for the brown copy.
					remoteViews.setViewVisibility(R.id.widget_timer_brown, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_volume_brown, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_music_off_brown, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_music_off_plus_brown, View.VISIBLE);
					remoteViews.setViewVisibility(R.id.widget_airplane_brown, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_threeg_wifi_brown, View.GONE);

				} else if(mesg.what==4){ //3G/Wifi Off
					// Radio countdown for the brown copy.
					remoteViews.setViewVisibility(R.id.widget_timer_brown, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_volume_brown, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_music_off_brown, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_music_off_plus_brown, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_airplane_brown, View.VISIBLE);
					remoteViews.setViewVisibility(R.id.widget_threeg_wifi_brown, View.GONE);
					
					/** 비행기 모드로 자동 전환되기까지 남은 시간을 문자열로 보여준다.*/
					long airplaneModeTurnOffTime_long = options.getLong("radioOffTime", System.currentTimeMillis());
					// Example: an end time 59000 ms away.
					airplaneModeTurnOffTime_long = airplaneModeTurnOffTime_long - System.currentTimeMillis();
		    		if(airplaneModeTurnOffTime_long > 300000) { //남은 시간이 5분 이상이면 5분으로 고정
		    			airplaneModeTurnOffTime_long = 300000;
		    		}
	    			// Only a past end time is clamped. A positive remainder under the 5-minute cap
	    			// passes through unchanged.
	    			if(airplaneModeTurnOffTime_long<0) { 
	    				airplaneModeTurnOffTime_long = 0;
	    			}
	    			
	    			// For 59000 ms: 0 minutes gives "0:", the tens of seconds 5, and the units 9,
	    			// so the text is "0:59".
	    			String airplaneModeTurnOffTime = "";
	    			int airplaneModeTurnOffTime_int = 
	    					((int)airplaneModeTurnOffTime_long)/60000; 
	    			int airplaneModeTurnOffTime_m1 = (airplaneModeTurnOffTime_int)%60%10;
	    			airplaneModeTurnOffTime = airplaneModeTurnOffTime + airplaneModeTurnOffTime_m1 + ":";
	    			
	    			int airplaneModeTurnOffTime_s1 = (int) (((airplaneModeTurnOffTime_long%60000) - (airplaneModeTurnOffTime_long%60000)%10) / 10000);
	    			airplaneModeTurnOffTime = airplaneModeTurnOffTime + airplaneModeTurnOffTime_s1;
	    			int airplaneModeTurnOffTime_s2 = (int) ((airplaneModeTurnOffTime_long%10000)/1000);
	    			airplaneModeTurnOffTime = airplaneModeTurnOffTime + airplaneModeTurnOffTime_s2;
	    			
	    			// Only the brown countdown text is written.
	    			remoteViews.setTextViewText(R.id.widget_airplane_text_brown, airplaneModeTurnOffTime);
	    			
	    			/** 비행기모드가 아님을 확인하고 -> 3g/Wifi 버튼으로 교체.*/
	    			int isAirplaneMode;
	    			// Reads the airplane flag from the settings table that matches the running
	    			// Android version.
	    			if(Build.VERSION.SDK_INT>=17){
	    				isAirplaneMode = Settings.Global.getInt(context.getContentResolver(),
	    						Settings.Global.AIRPLANE_MODE_ON, 0);
	    			}else{
	    				isAirplaneMode = Settings.System.getInt(context.getContentResolver(),
	    						Settings.System.AIRPLANE_MODE_ON, 0);
	    			}
	    			
	    			// Brown swap to the 3G/Wi-Fi panel, under the same condition as the other
	    			// colours.
	    			if((airplaneModeTurnOffTime_long==0)&&(isAirplaneMode==0)){
	    				remoteViews.setViewVisibility(R.id.widget_airplane_brown, View.GONE);
						remoteViews.setViewVisibility(R.id.widget_threeg_wifi_brown, View.VISIBLE);
	    			}
				} else if(mesg.what==-1){ //위젯끄기
					// Brown reset path. It clears the static polling thread first.
					if(widgetThread!=null){
	    				widgetThread.interrupt();
	    			}
	    			widgetThread = null;
		    		
	    			// Stops all six services, so none of them is left running after the reset.
	    			Intent musicoffTimerService = new Intent(context.getApplicationContext(),
	    					TimerService.class);
	    			context.stopService(musicoffTimerService);
	    			Intent musicoffVolumeDownService = new Intent(context.getApplicationContext(),
	    					VolumeDownService.class);
	    			context.stopService(musicoffVolumeDownService);
	    			Intent musicoffMusicOffService = new Intent(context.getApplicationContext(),
	    					MusicOffService.class);
	    			context.stopService(musicoffMusicOffService);
	    			Intent musicoffMusicOffPlusService = new Intent(context.getApplicationContext(),
	    					MusicOffPlusService.class);
	    			context.stopService(musicoffMusicOffPlusService);
	    			Intent musicoffRadioService = new Intent(context.getApplicationContext(),
	    					RadioService.class);
	    			context.stopService(musicoffRadioService);
	    			Intent musicoffVolumeBackService = new Intent(context.getApplicationContext(),
	    					VolumeBackService.class);
	    			context.stopService(musicoffVolumeBackService);
	    			
					// Brown timer panel shown again. The texts below go to all colours.
					remoteViews.setViewVisibility(R.id.widget_timer_brown, View.VISIBLE);
					remoteViews.setViewVisibility(R.id.widget_volume_brown, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_music_off_brown, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_music_off_plus_brown, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_airplane_brown, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_threeg_wifi_brown, View.GONE);
					
					// Example with the maximum of 599 minutes: (599 - 59) / 60 = 9 hours.
					int setHour = options.getInt("musicPlayingTime", 30);
	    			int leftHour = setHour - (setHour%60);
	    			leftHour = leftHour/60;
	    			if(leftHour==0){
	    				remoteViews.setTextViewText(R.id.widget_timebox_hour_white, ""); 
	    				remoteViews.setTextViewText(R.id.widget_timebox_hour_gray, ""); 
	    				remoteViews.setTextViewText(R.id.widget_timebox_hour_brown, ""); 
	    			} else {
	    				remoteViews.setTextViewText(R.id.widget_timebox_hour_white, ""+leftHour);
	    				remoteViews.setTextViewText(R.id.widget_timebox_hour_gray, ""+leftHour);
	    				remoteViews.setTextViewText(R.id.widget_timebox_hour_brown, ""+leftHour);
	    			}
	    			
	    			// For 599: (59 - 9) / 10 = 5 tens of minutes.
	    			int leftMin = (setHour%60) - (setHour%60)%10;
	    			leftMin = leftMin/10;
	    			if(leftHour==0&&leftMin==0){
	    				remoteViews.setTextViewText(R.id.widget_timebox_min_1_white, ""); 
	    				remoteViews.setTextViewText(R.id.widget_timebox_min_1_gray, ""); 
	    				remoteViews.setTextViewText(R.id.widget_timebox_min_1_brown, ""); 
	    			} else {		    			
	    				remoteViews.setTextViewText(R.id.widget_timebox_min_1_white, ""+leftMin); 
	    				remoteViews.setTextViewText(R.id.widget_timebox_min_1_gray, ""+leftMin); 
	    				remoteViews.setTextViewText(R.id.widget_timebox_min_1_brown, ""+leftMin); 
	    			}
	    			
	    			// For 599: units 9. The boxes read 9, 5, 9, 0, 0, that is 9:59:00.
	    			int leftMin2 = (setHour%60)%10;
	    			if(leftHour==0 && leftMin==0 && leftMin2==0){
	    				remoteViews.setTextViewText(R.id.widget_timebox_min_2_white, "0");
	    				remoteViews.setTextViewText(R.id.widget_timebox_min_2_gray, "0");
	    				remoteViews.setTextViewText(R.id.widget_timebox_min_2_brown, "0");
	    			} else {
	    				remoteViews.setTextViewText(R.id.widget_timebox_min_2_white, ""+leftMin2);
	    				remoteViews.setTextViewText(R.id.widget_timebox_min_2_gray, ""+leftMin2);
	    				remoteViews.setTextViewText(R.id.widget_timebox_min_2_brown, ""+leftMin2);
	    			}
	    			
	    			// Seconds are reset to zeros.
	    			remoteViews.setTextViewText(R.id.widget_timebox_sec_1_white, "0"); 
	    			remoteViews.setTextViewText(R.id.widget_timebox_sec_1_gray, "0"); 
	    			remoteViews.setTextViewText(R.id.widget_timebox_sec_1_brown, "0");
	    			remoteViews.setTextViewText(R.id.widget_timebox_sec_2_white, "0");
	    			remoteViews.setTextViewText(R.id.widget_timebox_sec_2_gray, "0");
	    			remoteViews.setTextViewText(R.id.widget_timebox_sec_2_brown, "0");
	    			
	    			// Live arrows are visible again.
	    			remoteViews.setViewVisibility(R.id.widget_arrow_up_hour_white, View.VISIBLE); 
	    			remoteViews.setViewVisibility(R.id.widget_arrow_up_hour_gray, View.VISIBLE); 
	    			remoteViews.setViewVisibility(R.id.widget_arrow_up_hour_brown, View.VISIBLE); 
	    			remoteViews.setViewVisibility(R.id.widget_arrow_down_hour_white, View.VISIBLE); 
	    			remoteViews.setViewVisibility(R.id.widget_arrow_down_hour_gray, View.VISIBLE);
	    			remoteViews.setViewVisibility(R.id.widget_arrow_down_hour_brown, View.VISIBLE);
	    			remoteViews.setViewVisibility(R.id.widget_arrow_up_min_1_white, View.VISIBLE);
	    			remoteViews.setViewVisibility(R.id.widget_arrow_up_min_1_gray, View.VISIBLE);
	    			remoteViews.setViewVisibility(R.id.widget_arrow_up_min_1_brown, View.VISIBLE);
	    			remoteViews.setViewVisibility(R.id.widget_arrow_down_min_1_white, View.VISIBLE);
	    			remoteViews.setViewVisibility(R.id.widget_arrow_down_min_1_gray, View.VISIBLE);
	    			remoteViews.setViewVisibility(R.id.widget_arrow_down_min_1_brown, View.VISIBLE);
	    			remoteViews.setViewVisibility(R.id.widget_arrow_up_min_2_white, View.VISIBLE);
	    			remoteViews.setViewVisibility(R.id.widget_arrow_up_min_2_gray, View.VISIBLE);
	    			remoteViews.setViewVisibility(R.id.widget_arrow_up_min_2_brown, View.VISIBLE);
	    			remoteViews.setViewVisibility(R.id.widget_arrow_down_min_2_white, View.VISIBLE);
	    			remoteViews.setViewVisibility(R.id.widget_arrow_down_min_2_gray, View.VISIBLE);
	    			remoteViews.setViewVisibility(R.id.widget_arrow_down_min_2_brown, View.VISIBLE);
	    			
	    			/** noevent 화살표 버튼은 숨긴다.*/
		    		remoteViews.setViewVisibility(R.id.widget_arrow_up_hour_noevent_white, View.GONE); 
		    		// Frozen arrows are hidden.
		    		remoteViews.setViewVisibility(R.id.widget_arrow_up_hour_noevent_gray, View.GONE); 
		    		remoteViews.setViewVisibility(R.id.widget_arrow_up_hour_noevent_brown, View.GONE); 
		    		remoteViews.setViewVisibility(R.id.widget_arrow_down_hour_noevent_white, View.GONE); 
		    		remoteViews.setViewVisibility(R.id.widget_arrow_down_hour_noevent_gray, View.GONE);
		    		remoteViews.setViewVisibility(R.id.widget_arrow_down_hour_noevent_brown, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_arrow_up_min_1_noevent_white, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_arrow_up_min_1_noevent_gray, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_arrow_up_min_1_noevent_brown, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_arrow_down_min_1_noevent_white, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_arrow_down_min_1_noevent_gray, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_arrow_down_min_1_noevent_brown, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_arrow_up_min_2_noevent_white, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_arrow_up_min_2_noevent_gray, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_arrow_up_min_2_noevent_brown, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_arrow_down_min_2_noevent_white, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_arrow_down_min_2_noevent_gray, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_arrow_down_min_2_noevent_brown, View.GONE);
	    			
	    			/** 자동 해제 버튼 다시 설정*/
					remoteViews.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_noevent_white, View.GONE);
					// Frozen auto buttons are hidden before the live one is picked.
					remoteViews.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_noevent_gray, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_noevent_brown, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_noevent_white, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_noevent_gray, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_noevent_brown, View.GONE);

					// Restores the live auto button from the stored flag.
					boolean isChecked = options.getBoolean("isChecked", false);

					if(isChecked){
		    			remoteViews.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_white, View.VISIBLE);
		    			remoteViews.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_gray, View.VISIBLE);
		    			remoteViews.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_brown, View.VISIBLE);
		    			remoteViews.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_white, View.GONE);
		    			remoteViews.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_gray, View.GONE);
		    			remoteViews.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_brown, View.GONE);
					}else{
		    			remoteViews.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_white, View.GONE);
		    			remoteViews.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_gray, View.GONE);
		    			remoteViews.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_brown, View.GONE);
		    			remoteViews.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_white, View.VISIBLE);
		    			remoteViews.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_gray, View.VISIBLE);
		    			remoteViews.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_brown, View.VISIBLE);
					}
					
		    		/** start_button은 보이도록, stop_button은 보이지 않도록 설정해준다.*/
		    		remoteViews.setViewVisibility(R.id.widget_start_button_white, View.VISIBLE);
		    		// START is visible and STOP hidden, in all colours.
		    		remoteViews.setViewVisibility(R.id.widget_start_button_gray, View.VISIBLE);
		    		remoteViews.setViewVisibility(R.id.widget_start_button_brown, View.VISIBLE);
					remoteViews.setViewVisibility(R.id.widget_stop_button_white, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_stop_button_gray, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_stop_button_brown, View.GONE);
				}
			}

			/** 이제 다 됐으므로 변경 사항 전달. */
			AppWidgetManager manager = AppWidgetManager.getInstance(context);
	        // Sends the built views to every id read from the preferences at the top of this
	        // method.
	        manager.updateAppWidget(appWidgetIds, remoteViews);
		}
	};

	/** stopServiceThread */
	class StopServiceThread extends Thread {
		/**
		 * The same code that mHandler treats as a full reset.
		 */
		final int End = -1;
    	/**
    	 * The handler of the receiver that created this thread. The reset therefore runs with that
    	 * instance's options.
    	 */
    	Handler mHandler;
    	/**
    	 * Passed on as the message object, because handleMessage casts mesg.obj to a Context.
    	 */
    	Context context;
    	
    	/**
    	 * Stores what run needs. It does not start the thread.
    	 */
    	public StopServiceThread(Handler mHandler, Context context){
    		this.mHandler = mHandler;
    		this.context = context;
    	}
    	
    	/**
    	 * Waits one second and then posts the reset code. If the thread is interrupted during the
    	 * wait, it only logs and posts nothing; this is how START cancels a stop that is still
    	 * pending.
    	 */
    	@Override
    	public void run(){
    		try {
				sleep(1000);
				// Each message carries the Context, because handleMessage builds its RemoteViews
				// and stops services through it.
				Message msg = new Message(); /** Message 선언 */
				msg.what = End;
				msg.obj = context;
				mHandler.sendMessage(msg); /** Handler에 context 보냄 - widget Update 위함 */
    		} catch(InterruptedException e) {
    			MODebug.log("Widget : stopServiceThread : Interrupted Exception Occured");
    		}
		}
    }
    /** Static, so that the START of another broadcast's receiver finds a pending stop. */
    private static StopServiceThread mStopServiceThread;
	

	/**
	 * Runs on widget placement and system refresh, and is also reached through super.onReceive. It
	 * merges new ids into the stored list, restarts UpdateService, and resumes polling if a timer
	 * service is already running.
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// The base implementation does nothing further here. The stored list, not appWidgetIds,
		// decides which widgets are redrawn later.
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		MODebug.log("Widget : onUpdate");
		// Count of ids the system is refreshing in this call.
		final int N = appWidgetIds.length;

		// Opens the preferences through a package context for this same package. On
		// NameNotFoundException the trace is printed and the method goes on.
		try {
			final Context moContext = context.createPackageContext("asia.utopia.musicoff", 0);
			options = moContext.getSharedPreferences("MusicOffOption", 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		// A single editor collects the merged list, and the whole list is committed at once.
		Editor prefEditor = options.edit();

		// Merge the stored widget ids with the ones being updated, keeping order
		final LinkedHashSet<Integer> ids = new LinkedHashSet<Integer>();
		final int widgetLength = options.getInt("widgetLength", 0);

		// Stored ids are added first, so they keep their positions. Example: stored [5, 7] and
		// updated [7, 9] give [5, 7, 9], because the duplicate 7 is ignored.
		for (int i = 0; i < widgetLength; i++) {
			ids.add(options.getInt("widgetId" + i, 0));
		}

		// New ids are added after the stored ones in call order, and each is logged.
		for (int i = 0; i < N; i++) {
			ids.add(appWidgetIds[i]);
			MODebug.log("widget id : " + appWidgetIds[i]);
		}

		// The stored count becomes the size of the merged set, so it never counts an id twice.
		final int len = ids.size();
		prefEditor.putInt("widgetLength", len);

		// Writes keys widgetId0 up to widgetId(len-1) in set order. For the example above:
		// widgetId0=5, widgetId1=7, widgetId2=9.
		int c = 0;
		for (final int id : ids) {
			prefEditor.putInt("widgetId" + c++, id);
		}

		// commit returns after writing, so the UpdateService started below already reads the
		// merged list.
		prefEditor.commit();

		// Used twice below: once to find UpdateService and once to find a running timer service.
		final ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		// Restart the update service if it is already running
		for (final RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {

			// The nested class's binary name, with "$", is the same string
			// UpdateService.class.getName() returns in the onupdate branch of onReceive.
			if ("asia.utopia.musicoff.WidgetProviderReceiver$UpdateService".equals(service.service.getClassName())) {
				context.stopService(new Intent(context, UpdateService.class));
			}
		}

		// Starting the service runs its onStart, which calls UpdateWidget and rebinds every button
		// for the merged id list.
		context.startService(new Intent(context, UpdateService.class));

		// Only TimerService, VolumeDownService, RadioService and VolumeBackService count here. A
		// running MusicOffService or MusicOffPlusService alone does not resume polling.
		boolean isRunning = false;

		// The loop stops at the first listed match, since one is enough.
		for (final RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if ("asia.utopia.musicoff.service.TimerService".equals(service.service.getClassName())) {
				isRunning = true;
				break;
			}
			if ("asia.utopia.musicoff.service.VolumeDownService".equals(service.service.getClassName())) {
				isRunning = true;
				break;
			}
			if ("asia.utopia.musicoff.service.RadioService".equals(service.service.getClassName())) {
				isRunning = true;
				break;
			}
			if ("asia.utopia.musicoff.service.VolumeBackService".equals(service.service.getClassName())) {
				isRunning = true;
				break;
			}
		}

		// Replaces any old polling thread, so that only one thread posts to a handler at a time.
		if (isRunning) {
			if (widgetThread != null)
				widgetThread.interrupt();
			widgetThread = null;
			// The new thread posts to this instance's mHandler, which reads the options loaded
			// above.
			widgetThread = new WidgetThread(mHandler, context);
			// A daemon thread does not keep the process's VM alive at exit.
			widgetThread.setDaemon(true);
			widgetThread.start();
		}
	}

	/**
	 * True when either unlock flag is stored as true. Both default to false when absent. It reads
	 * the instance field options, so options must be loaded first.
	 */
	private boolean isWidgetUnlocked() {
		final boolean isUnlocked = options.getBoolean("isSettingUnlocked", false) || options.getBoolean("isWidgetUnlocked", false);

		return isUnlocked;
	}

	/**
	 * Handles every action this receiver gets. A matching branch changes views, the preferences
	 * and the services, and the views are pushed to every stored widget id at the end.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// AppWidgetProvider dispatches the standard widget actions to onUpdate, onDeleted,
		// onEnabled and onDisabled here. For those actions no branch below matches, and an
		// unmodified RemoteViews is still pushed at the end.
		super.onReceive(context, intent);
		Log.i("MusicOff", "Widget : onReceive()");
		
        try {
        	// Reloaded after super.onReceive, so options is set even when the base class
        	// dispatched nothing.
        	Context otherContext = context.createPackageContext("asia.utopia.musicoff", 0);
			options = otherContext.getSharedPreferences("MusicOffOption", 0);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
        
        // The ids are read once and used for the final push. A branch that calls clickableButtons
        // or unclickableButtons also pushes a separate update first.
        int widgetLength = options.getInt("widgetLength", 0);
        int[] appWidgetIds = new int[widgetLength];
        for(int i = 0; i < widgetLength; i++) {
        	appWidgetIds[i] = options.getInt("widgetId" + i, 0);
        }
		
        // The branches below add calls to this one RemoteViews, which is applied to every stored
        // id at the end of the method.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		
		// The hour-up arrow adds 60 minutes, capped at 599. Example: 570 + 60 = 630, which is
		// capped to 599 and shows as 9:59.
		if("asia.utopia.musicoff.button.up.hour".equals(intent.getAction())) {
			Log.i("MusicOff", "Widget : Button arrow hour up");
			// A missing value counts as 30 minutes before the step is added.
			int musicPlayingTime = options.getInt("musicPlayingTime", 30) + 60;
			// 599 minutes is 9 hours 59 minutes, the largest value the one-digit hour box can
			// show.
			if(musicPlayingTime > 599) {
				musicPlayingTime = 599;
			}
			// Stored before drawing, so the display and the value that START reads always agree.
			SharedPreferences.Editor editor = options.edit();
			editor.putInt("musicPlayingTime", musicPlayingTime);
			editor.commit();

			// Hour digit. For 599: (599 - 59) / 60 = 9.
			int musicPlayingTime_hour = (musicPlayingTime - musicPlayingTime % 60) / 60;
			// A zero hour leaves its box empty instead of showing "0".
			if(musicPlayingTime_hour == 0) {
				views.setTextViewText(R.id.widget_timebox_hour_white, "");
				views.setTextViewText(R.id.widget_timebox_hour_gray, "");
				views.setTextViewText(R.id.widget_timebox_hour_brown, "");
			} else {
				views.setTextViewText(R.id.widget_timebox_hour_white, musicPlayingTime_hour+"");
				views.setTextViewText(R.id.widget_timebox_hour_gray, musicPlayingTime_hour+"");
				views.setTextViewText(R.id.widget_timebox_hour_brown, musicPlayingTime_hour+"");
			}
			// Tens of minutes. For 599: (59 - 9) / 10 = 5.
			int musicPlayingTime_min_1 = (musicPlayingTime % 60 - musicPlayingTime % 60 % 10) / 10;
			if(musicPlayingTime_hour == 0 && musicPlayingTime_min_1 == 0) {
				views.setTextViewText(R.id.widget_timebox_min_1_white, "");
				views.setTextViewText(R.id.widget_timebox_min_1_gray, "");
				views.setTextViewText(R.id.widget_timebox_min_1_brown, "");
			} else {
				views.setTextViewText(R.id.widget_timebox_min_1_white, musicPlayingTime_min_1+"");
				views.setTextViewText(R.id.widget_timebox_min_1_gray, musicPlayingTime_min_1+"");
				views.setTextViewText(R.id.widget_timebox_min_1_brown, musicPlayingTime_min_1+"");
			}
			// Units of minutes. For 599: 9. A fully zero value still shows "0" here.
			int musicPlayingTime_min_2 = musicPlayingTime % 60 % 10;
			// This box is the only one that shows "0" for an empty duration, so the widget never
			// looks completely blank.
			if(musicPlayingTime_hour == 0 && musicPlayingTime_min_1 == 0 && musicPlayingTime_min_2 == 0) {
				views.setTextViewText(R.id.widget_timebox_min_2_white, "0");
				views.setTextViewText(R.id.widget_timebox_min_2_gray, "0");
				views.setTextViewText(R.id.widget_timebox_min_2_brown, "0");
			} else {
				views.setTextViewText(R.id.widget_timebox_min_2_white, musicPlayingTime_min_2+"");
				views.setTextViewText(R.id.widget_timebox_min_2_gray, musicPlayingTime_min_2+"");
				views.setTextViewText(R.id.widget_timebox_min_2_brown, musicPlayingTime_min_2+"");
			}
			// Seconds are always zeros, because the duration is set in whole minutes.
			views.setTextViewText(R.id.widget_timebox_sec_1_white, "0");
			views.setTextViewText(R.id.widget_timebox_sec_1_gray, "0");
			views.setTextViewText(R.id.widget_timebox_sec_1_brown, "0");
			views.setTextViewText(R.id.widget_timebox_sec_2_white, "0");
			views.setTextViewText(R.id.widget_timebox_sec_2_gray, "0");
			views.setTextViewText(R.id.widget_timebox_sec_2_brown, "0");
		} else if("asia.utopia.musicoff.button.down.hour".equals(intent.getAction())) {
			Log.i("MusicOff", "Widget : Button arrow hour down");
			// The hour-down arrow subtracts 60, with a floor of 0. Example: 30 - 60 = -30, which
			// is raised to 0 and shows blank, blank, "0".
			int musicPlayingTime = options.getInt("musicPlayingTime", 30) - 60;
			// Stops the stored value from going negative, which would break the digit math below.
			if(musicPlayingTime < 0) {
				musicPlayingTime = 0;
			}
			SharedPreferences.Editor editor = options.edit();
			editor.putInt("musicPlayingTime", musicPlayingTime);
			editor.commit();
			
			// Digits are redrawn from the stored value by the same split as in the hour-up branch.
			int musicPlayingTime_hour = (musicPlayingTime - musicPlayingTime % 60) / 60;
			if(musicPlayingTime_hour == 0) {
				views.setTextViewText(R.id.widget_timebox_hour_white, "");
				views.setTextViewText(R.id.widget_timebox_hour_gray, "");
				views.setTextViewText(R.id.widget_timebox_hour_brown, "");
			} else {
				views.setTextViewText(R.id.widget_timebox_hour_white, musicPlayingTime_hour+"");
				views.setTextViewText(R.id.widget_timebox_hour_gray, musicPlayingTime_hour+"");
				views.setTextViewText(R.id.widget_timebox_hour_brown, musicPlayingTime_hour+"");
			}
			int musicPlayingTime_min_1 = (musicPlayingTime % 60 - musicPlayingTime % 60 % 10) / 10;
			if(musicPlayingTime_hour == 0 && musicPlayingTime_min_1 == 0) {
				views.setTextViewText(R.id.widget_timebox_min_1_white, "");
				views.setTextViewText(R.id.widget_timebox_min_1_gray, "");
				views.setTextViewText(R.id.widget_timebox_min_1_brown, "");
			} else {
				views.setTextViewText(R.id.widget_timebox_min_1_white, musicPlayingTime_min_1+"");
				views.setTextViewText(R.id.widget_timebox_min_1_gray, musicPlayingTime_min_1+"");
				views.setTextViewText(R.id.widget_timebox_min_1_brown, musicPlayingTime_min_1+"");
			}
			int musicPlayingTime_min_2 = musicPlayingTime % 60 % 10;
			if(musicPlayingTime_hour == 0 && musicPlayingTime_min_1 == 0 && musicPlayingTime_min_2 == 0) {
				views.setTextViewText(R.id.widget_timebox_min_2_white, "0");
				views.setTextViewText(R.id.widget_timebox_min_2_gray, "0");
				views.setTextViewText(R.id.widget_timebox_min_2_brown, "0");
			} else {
				views.setTextViewText(R.id.widget_timebox_min_2_white, musicPlayingTime_min_2+"");
				views.setTextViewText(R.id.widget_timebox_min_2_gray, musicPlayingTime_min_2+"");
				views.setTextViewText(R.id.widget_timebox_min_2_brown, musicPlayingTime_min_2+"");
			}
			views.setTextViewText(R.id.widget_timebox_sec_1_white, "0");
			views.setTextViewText(R.id.widget_timebox_sec_1_gray, "0");
			views.setTextViewText(R.id.widget_timebox_sec_1_brown, "0");
			views.setTextViewText(R.id.widget_timebox_sec_2_white, "0");
			views.setTextViewText(R.id.widget_timebox_sec_2_gray, "0");
			views.setTextViewText(R.id.widget_timebox_sec_2_brown, "0");
		} else if("asia.utopia.musicoff.button.up.min.1".equals(intent.getAction())) {
			Log.i("MusicOff", "Widget : Button arrow min 1 up");
			// The tens-of-minutes up arrow adds 10, capped at 599. Example: 55 + 10 = 65, which
			// shows 1, 0, 5.
			int musicPlayingTime = options.getInt("musicPlayingTime", 30) + 10;
			if(musicPlayingTime > 599) {
				musicPlayingTime = 599;
			}
			SharedPreferences.Editor editor = options.edit();
			editor.putInt("musicPlayingTime", musicPlayingTime);
			editor.commit();

			int musicPlayingTime_hour = (musicPlayingTime - musicPlayingTime % 60) / 60;
			if(musicPlayingTime_hour == 0) {
				views.setTextViewText(R.id.widget_timebox_hour_white, "");
				views.setTextViewText(R.id.widget_timebox_hour_gray, "");
				views.setTextViewText(R.id.widget_timebox_hour_brown, "");
			} else {
				views.setTextViewText(R.id.widget_timebox_hour_white, musicPlayingTime_hour+"");
				views.setTextViewText(R.id.widget_timebox_hour_gray, musicPlayingTime_hour+"");
				views.setTextViewText(R.id.widget_timebox_hour_brown, musicPlayingTime_hour+"");
			}
			int musicPlayingTime_min_1 = (musicPlayingTime % 60 - musicPlayingTime % 60 % 10) / 10;
			if(musicPlayingTime_hour == 0 && musicPlayingTime_min_1 == 0) {
				views.setTextViewText(R.id.widget_timebox_min_1_white, "");
				views.setTextViewText(R.id.widget_timebox_min_1_gray, "");
				views.setTextViewText(R.id.widget_timebox_min_1_brown, "");
			} else {
				views.setTextViewText(R.id.widget_timebox_min_1_white, musicPlayingTime_min_1+"");
				views.setTextViewText(R.id.widget_timebox_min_1_gray, musicPlayingTime_min_1+"");
				views.setTextViewText(R.id.widget_timebox_min_1_brown, musicPlayingTime_min_1+"");
			}
			int musicPlayingTime_min_2 = musicPlayingTime % 60 % 10;
			if(musicPlayingTime_hour == 0 && musicPlayingTime_min_1 == 0 && musicPlayingTime_min_2 == 0) {
				views.setTextViewText(R.id.widget_timebox_min_2_white, "0");
				views.setTextViewText(R.id.widget_timebox_min_2_gray, "0");
				views.setTextViewText(R.id.widget_timebox_min_2_brown, "0");
			} else {
				views.setTextViewText(R.id.widget_timebox_min_2_white, musicPlayingTime_min_2+"");
				views.setTextViewText(R.id.widget_timebox_min_2_gray, musicPlayingTime_min_2+"");
				views.setTextViewText(R.id.widget_timebox_min_2_brown, musicPlayingTime_min_2+"");
			}
			views.setTextViewText(R.id.widget_timebox_sec_1_white, "0");
			views.setTextViewText(R.id.widget_timebox_sec_1_gray, "0");
			views.setTextViewText(R.id.widget_timebox_sec_1_brown, "0");
			views.setTextViewText(R.id.widget_timebox_sec_2_white, "0");
			views.setTextViewText(R.id.widget_timebox_sec_2_gray, "0");
			views.setTextViewText(R.id.widget_timebox_sec_2_brown, "0");
		} else if("asia.utopia.musicoff.button.down.min.1".equals(intent.getAction())) {
			Log.i("MusicOff", "Widget : Button arrow min 1 down");
			// The tens-of-minutes down arrow subtracts 10, with a floor of 0. Example: 5 - 10 =
			// -5, which becomes 0.
			int musicPlayingTime = options.getInt("musicPlayingTime", 30) - 10;
			if(musicPlayingTime < 0) {
				musicPlayingTime = 0;
			} 
			SharedPreferences.Editor editor = options.edit();
			editor.putInt("musicPlayingTime", musicPlayingTime);
			editor.commit();

			int musicPlayingTime_hour = (musicPlayingTime - musicPlayingTime % 60) / 60;
			if(musicPlayingTime_hour == 0) {
				views.setTextViewText(R.id.widget_timebox_hour_white, "");
				views.setTextViewText(R.id.widget_timebox_hour_gray, "");
				views.setTextViewText(R.id.widget_timebox_hour_brown, "");
			} else {
				views.setTextViewText(R.id.widget_timebox_hour_white, musicPlayingTime_hour+"");
				views.setTextViewText(R.id.widget_timebox_hour_gray, musicPlayingTime_hour+"");
				views.setTextViewText(R.id.widget_timebox_hour_brown, musicPlayingTime_hour+"");
			}
			int musicPlayingTime_min_1 = (musicPlayingTime % 60 - musicPlayingTime % 60 % 10) / 10;
			if(musicPlayingTime_hour == 0 && musicPlayingTime_min_1 == 0) {
				views.setTextViewText(R.id.widget_timebox_min_1_white, "");
				views.setTextViewText(R.id.widget_timebox_min_1_gray, "");
				views.setTextViewText(R.id.widget_timebox_min_1_brown, "");
			} else {
				views.setTextViewText(R.id.widget_timebox_min_1_white, musicPlayingTime_min_1+"");
				views.setTextViewText(R.id.widget_timebox_min_1_gray, musicPlayingTime_min_1+"");
				views.setTextViewText(R.id.widget_timebox_min_1_brown, musicPlayingTime_min_1+"");
			}
			int musicPlayingTime_min_2 = musicPlayingTime % 60 % 10;
			if(musicPlayingTime_hour == 0 && musicPlayingTime_min_1 == 0 && musicPlayingTime_min_2 == 0) {
				views.setTextViewText(R.id.widget_timebox_min_2_white, "0");
				views.setTextViewText(R.id.widget_timebox_min_2_gray, "0");
				views.setTextViewText(R.id.widget_timebox_min_2_brown, "0");
			} else {
				views.setTextViewText(R.id.widget_timebox_min_2_white, musicPlayingTime_min_2+"");
				views.setTextViewText(R.id.widget_timebox_min_2_gray, musicPlayingTime_min_2+"");
				views.setTextViewText(R.id.widget_timebox_min_2_brown, musicPlayingTime_min_2+"");
			}
			views.setTextViewText(R.id.widget_timebox_sec_1_white, "0");
			views.setTextViewText(R.id.widget_timebox_sec_1_gray, "0");
			views.setTextViewText(R.id.widget_timebox_sec_1_brown, "0");
			views.setTextViewText(R.id.widget_timebox_sec_2_white, "0");
			views.setTextViewText(R.id.widget_timebox_sec_2_gray, "0");
			views.setTextViewText(R.id.widget_timebox_sec_2_brown, "0");
		} else if("asia.utopia.musicoff.button.up.min.2".equals(intent.getAction())) {
			Log.i("MusicOff", "Widget : Button arrow min 2 up");
			// The units-of-minutes up arrow adds 1. Example: 59 + 1 = 60, which carries into the
			// hour and shows 1, 0, 0.
			int musicPlayingTime = options.getInt("musicPlayingTime", 30) + 1;
			if(musicPlayingTime > 599) {
				musicPlayingTime = 599;
			}
			SharedPreferences.Editor editor = options.edit();
			editor.putInt("musicPlayingTime", musicPlayingTime);
			editor.commit();

			int musicPlayingTime_hour = (musicPlayingTime - musicPlayingTime % 60) / 60;
			if(musicPlayingTime_hour == 0) {
				views.setTextViewText(R.id.widget_timebox_hour_white, "");
				views.setTextViewText(R.id.widget_timebox_hour_gray, "");
				views.setTextViewText(R.id.widget_timebox_hour_brown, "");
			} else {
				views.setTextViewText(R.id.widget_timebox_hour_white, musicPlayingTime_hour+"");
				views.setTextViewText(R.id.widget_timebox_hour_gray, musicPlayingTime_hour+"");
				views.setTextViewText(R.id.widget_timebox_hour_brown, musicPlayingTime_hour+"");
			}
			int musicPlayingTime_min_1 = (musicPlayingTime % 60 - musicPlayingTime % 60 % 10) / 10;
			if(musicPlayingTime_hour == 0 && musicPlayingTime_min_1 == 0) {
				views.setTextViewText(R.id.widget_timebox_min_1_white, "");
				views.setTextViewText(R.id.widget_timebox_min_1_gray, "");
				views.setTextViewText(R.id.widget_timebox_min_1_brown, "");
			} else {
				views.setTextViewText(R.id.widget_timebox_min_1_white, musicPlayingTime_min_1+"");
				views.setTextViewText(R.id.widget_timebox_min_1_gray, musicPlayingTime_min_1+"");
				views.setTextViewText(R.id.widget_timebox_min_1_brown, musicPlayingTime_min_1+"");
			}
			int musicPlayingTime_min_2 = musicPlayingTime % 60 % 10;
			if(musicPlayingTime_hour == 0 && musicPlayingTime_min_1 == 0 && musicPlayingTime_min_2 == 0) {
				views.setTextViewText(R.id.widget_timebox_min_2_white, "0");
				views.setTextViewText(R.id.widget_timebox_min_2_gray, "0");
				views.setTextViewText(R.id.widget_timebox_min_2_brown, "0");
			} else {
				views.setTextViewText(R.id.widget_timebox_min_2_white, musicPlayingTime_min_2+"");
				views.setTextViewText(R.id.widget_timebox_min_2_gray, musicPlayingTime_min_2+"");
				views.setTextViewText(R.id.widget_timebox_min_2_brown, musicPlayingTime_min_2+"");
			}
			views.setTextViewText(R.id.widget_timebox_sec_1_white, "0");
			views.setTextViewText(R.id.widget_timebox_sec_1_gray, "0");
			views.setTextViewText(R.id.widget_timebox_sec_1_brown, "0");
			views.setTextViewText(R.id.widget_timebox_sec_2_white, "0");
			views.setTextViewText(R.id.widget_timebox_sec_2_gray, "0");
			views.setTextViewText(R.id.widget_timebox_sec_2_brown, "0");
		} else if("asia.utopia.musicoff.button.down.min.2".equals(intent.getAction())) {
			Log.i("MusicOff", "Widget : Button arrow min 2 down");
			// The units-of-minutes down arrow subtracts 1. Example: 60 - 1 = 59, which shows
			// blank, 5, 9.
			int musicPlayingTime = options.getInt("musicPlayingTime", 30) - 1;
			if(musicPlayingTime < 0) {
				musicPlayingTime = 0;
			}
			SharedPreferences.Editor editor = options.edit();
			editor.putInt("musicPlayingTime", musicPlayingTime);
			editor.commit();

			int musicPlayingTime_hour = (musicPlayingTime - musicPlayingTime % 60) / 60;
			if(musicPlayingTime_hour == 0) {
				views.setTextViewText(R.id.widget_timebox_hour_white, "");
				views.setTextViewText(R.id.widget_timebox_hour_gray, "");
				views.setTextViewText(R.id.widget_timebox_hour_brown, "");
			} else {
				views.setTextViewText(R.id.widget_timebox_hour_white, musicPlayingTime_hour+"");
				views.setTextViewText(R.id.widget_timebox_hour_gray, musicPlayingTime_hour+"");
				views.setTextViewText(R.id.widget_timebox_hour_brown, musicPlayingTime_hour+"");
			}
			int musicPlayingTime_min_1 = (musicPlayingTime % 60 - musicPlayingTime % 60 % 10) / 10;
			if(musicPlayingTime_hour == 0 && musicPlayingTime_min_1 == 0) {
				views.setTextViewText(R.id.widget_timebox_min_1_white, "");
				views.setTextViewText(R.id.widget_timebox_min_1_gray, "");
				views.setTextViewText(R.id.widget_timebox_min_1_brown, "");
			} else {
				views.setTextViewText(R.id.widget_timebox_min_1_white, musicPlayingTime_min_1+"");
				views.setTextViewText(R.id.widget_timebox_min_1_gray, musicPlayingTime_min_1+"");
				views.setTextViewText(R.id.widget_timebox_min_1_brown, musicPlayingTime_min_1+"");
			}
			int musicPlayingTime_min_2 = musicPlayingTime % 60 % 10;
			if(musicPlayingTime_hour == 0 && musicPlayingTime_min_1 == 0 && musicPlayingTime_min_2 == 0) {
				views.setTextViewText(R.id.widget_timebox_min_2_white, "0");
				views.setTextViewText(R.id.widget_timebox_min_2_gray, "0");
				views.setTextViewText(R.id.widget_timebox_min_2_brown, "0");
			} else {
				views.setTextViewText(R.id.widget_timebox_min_2_white, musicPlayingTime_min_2+"");
				views.setTextViewText(R.id.widget_timebox_min_2_gray, musicPlayingTime_min_2+"");
				views.setTextViewText(R.id.widget_timebox_min_2_brown, musicPlayingTime_min_2+"");
			}
			views.setTextViewText(R.id.widget_timebox_sec_1_white, "0");
			views.setTextViewText(R.id.widget_timebox_sec_1_gray, "0");
			views.setTextViewText(R.id.widget_timebox_sec_1_brown, "0");
			views.setTextViewText(R.id.widget_timebox_sec_2_white, "0");
			views.setTextViewText(R.id.widget_timebox_sec_2_gray, "0");
			views.setTextViewText(R.id.widget_timebox_sec_2_brown, "0");
		} else if("asia.utopia.musicoff.button.auto.checked".equals(intent.getAction()) || "asia.utopia.musicoff.button.auto.unchecked".equals(intent.getAction())) {
			// Both auto actions land here, and each tap flips the stored flag, whichever button
			// sent it.
			Log.i("MusicOff", "Widget : Button AUTO");
			// A missing flag counts as false, so the first tap turns it on.
			Boolean isChecked = Boolean.valueOf(options.getBoolean("isChecked", false));
			// Checked now: the unchecked button is shown, and false is stored.
			if(isChecked) {
				views.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_white, View.GONE);
				views.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_gray, View.GONE);
				views.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_brown, View.GONE);
				views.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_white, View.VISIBLE);
				views.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_gray, View.VISIBLE);
				views.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_brown, View.VISIBLE);

				// Committed at once, so UpdateService and the reset path see the new state.
				SharedPreferences.Editor editor = options.edit();
				editor.putBoolean("isChecked", false);
				editor.commit();
			} else {
				views.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_white, View.VISIBLE);
				views.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_gray, View.VISIBLE);
				views.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_brown, View.VISIBLE);
				views.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_white, View.GONE);
				views.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_gray, View.GONE);
				views.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_brown, View.GONE);
				
				// Was unchecked: now stored as checked, matching the buttons made visible just
				// above.
				SharedPreferences.Editor editor = options.edit();
				editor.putBoolean("isChecked", true);
				editor.commit();
			}
		} else if("asia.utopia.musicoff.button.start".equals(intent.getAction())) {
			// START begins a run only when the widget is unlocked. Otherwise it opens
			// DialogActivity.
			Log.i("MusicOff", "Widget Button START");
			// Reads the instance's options, which were loaded at the start of this method.
			if(isWidgetUnlocked()) {
				// stop service thread if it's working
				if(mStopServiceThread != null) {
					// Interrupting a StopServiceThread that is still sleeping stops it from
					// posting the reset code, which would otherwise undo this start a second
					// later.
					mStopServiceThread.interrupt();
				}
				// Cleared so the next STOP always creates a fresh StopServiceThread.
				mStopServiceThread = null;
				
				// SharedPreferences setting to send start data to service
				long currentTime = System.currentTimeMillis();
				// Copies the user's current settings into separate *Service keys, so the services
				// read a snapshot taken at START time.
				SharedPreferences.Editor editor_service = options.edit();
		        // The end time is now plus the minutes in milliseconds. Example: 30 minutes gives
		        // now + 1800000. Even at 599 minutes, the int product 35940000 fits before it is
		        // widened to long.
		        editor_service.putLong("musicOffTimeService", currentTime + (options.getInt("musicPlayingTime", 30) * 60 * 1000));
		        // Each *Service key mirrors its user key and uses the same default that the user
		        // key would give when absent.
		        editor_service.putBoolean("isCheckedService", options.getBoolean("isChecked", false));
		        editor_service.putBoolean("musicOffPlusService", options.getBoolean("musicOffPlus", false));
		        editor_service.putBoolean("radioOffService", options.getBoolean("radioOff", false));
		        editor_service.putInt("volumeDownTermService", options.getInt("volumeDownTerm", 0));
		        // Sensitivity defaults to 10, and sleepPlace to Constant.BED.
		        editor_service.putInt("sensitivityService", options.getInt("sensitivity", 10));
		        // Committed before TimerService starts below, so the service finds the values.
		        editor_service.putInt("sleepPlaceService", options.getInt("sleepPlace", Constant.BED));
		        editor_service.commit();
				// A separate commit records the start time under its own key.
				SharedPreferences.Editor editor = options.edit();
				editor.putLong("currentTime", currentTime);
				editor.commit();

				// Swaps START for STOP in every colour.
				views.setViewVisibility(R.id.widget_start_button_white, View.GONE);
				views.setViewVisibility(R.id.widget_start_button_gray, View.GONE);
				views.setViewVisibility(R.id.widget_start_button_brown, View.GONE);
				views.setViewVisibility(R.id.widget_stop_button_white, View.VISIBLE);
				views.setViewVisibility(R.id.widget_stop_button_gray, View.VISIBLE);
				views.setViewVisibility(R.id.widget_stop_button_brown, View.VISIBLE);
				
				// start widgetThread
				if(widgetThread != null) {
					// Any old polling thread is interrupted, so only one thread feeds mHandler.
					widgetThread.interrupt();
				}
				widgetThread = null;
				// The new thread polls every 200 ms and drives the live panel through mHandler.
				widgetThread = new WidgetThread(mHandler, context);
				// A daemon thread does not keep the process's VM alive at exit.
				widgetThread.setDaemon(true);
				widgetThread.start();

		        // Pushes its own update that freezes the arrows and the auto button, before the
		        // START/STOP swap is pushed at the end of the method.
		        unclickableButtons(context);

				// The service starts only after the polling thread. The thread lets two polls pass
				// without a service before it resets, which leaves time for the service to appear.
				Intent intent_service_start = new Intent(context.getApplicationContext(), TimerService.class);
				context.getApplicationContext().startService(intent_service_start);
			} else {
				// A locked widget opens DialogActivity instead of starting anything.
				Intent intent_widget_dialog = new Intent(context.getApplicationContext(), DialogActivity.class);
				// started from a receiver context, so a new task is required
				intent_widget_dialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent_widget_dialog);
			}
		} else if("asia.utopia.musicoff.button.stop".equals(intent.getAction())) {
			// STOP stops the services at once and schedules the full reset one second later.
			Log.i("MusicOff", "Widget Button STOP");
			
			// A stop that is still pending is cancelled, so only one delayed reset is ever queued.
			if(mStopServiceThread != null) {
				mStopServiceThread.interrupt();
			}
			mStopServiceThread = null;
			// After one second its reset message interrupts widgetThread and redraws the editable
			// state.
			mStopServiceThread = new StopServiceThread(mHandler, context);
			mStopServiceThread.setDaemon(true);
			mStopServiceThread.start();

			// The same six services are stopped here and again in the reset path. Repeating
			// stopService on a stopped service only returns false.
			Intent intent_service_stop = new Intent(context.getApplicationContext(), TimerService.class);
			context.stopService(intent_service_stop);
			Intent intent_volume_down_stop = new Intent(context.getApplicationContext(), VolumeDownService.class);
			context.stopService(intent_volume_down_stop);
			Intent intent_musicoff_stop = new Intent(context.getApplicationContext(), MusicOffService.class);
			context.stopService(intent_musicoff_stop);
			Intent intent_musicoffplus_stop = new Intent(context.getApplicationContext(), MusicOffPlusService.class);
			context.stopService(intent_musicoffplus_stop);
			Intent intent_radiooff_stop = new Intent(context.getApplicationContext(), RadioService.class);
			context.stopService(intent_radiooff_stop);
			Intent intent_volume_back_stop = new Intent(context.getApplicationContext(), VolumeBackService.class);
			context.stopService(intent_volume_back_stop);

			// Pushes the live arrows and the auto button right away, without waiting for the
			// delayed reset.
			clickableButtons(context);

			// START is visible again and STOP hidden, in all colours.
			views.setViewVisibility(R.id.widget_start_button_white, View.VISIBLE);
			views.setViewVisibility(R.id.widget_start_button_gray, View.VISIBLE);
			views.setViewVisibility(R.id.widget_start_button_brown, View.VISIBLE);
			views.setViewVisibility(R.id.widget_stop_button_white, View.GONE);
			views.setViewVisibility(R.id.widget_stop_button_gray, View.GONE);
			views.setViewVisibility(R.id.widget_stop_button_brown, View.GONE);
		} else if("asia.utopia.musicoff.widget.update".equals(intent.getAction())) {
			// A general refresh: it picks the colour layout and, when the widget is unlocked,
			// redraws the auto button and the duration.
			Log.i("MusicOff", "Widget UPDATE");
			
			// 투명도 조절
			int transparent = options.getInt("transparent", Constant.HALFTRANSPARENTWIDGET);
			// Exactly one of the three background layouts is left visible. A value outside the
			// three constants leaves the visibilities unchanged.
			if(transparent == Constant.TRANSPARENTWIDGET) {
				views.setViewVisibility(R.id.widget_transparent_layout, View.VISIBLE);
				views.setViewVisibility(R.id.widget_transparent_half_layout, View.GONE);
				views.setViewVisibility(R.id.widget_transparent_un_layout, View.GONE);
			} else if(transparent == Constant.HALFTRANSPARENTWIDGET) {
				views.setViewVisibility(R.id.widget_transparent_layout, View.GONE);
				views.setViewVisibility(R.id.widget_transparent_half_layout, View.VISIBLE);
				views.setViewVisibility(R.id.widget_transparent_un_layout, View.GONE);
			} else if(transparent == Constant.UNTRANSPARENTWIDGET) {
				views.setViewVisibility(R.id.widget_transparent_layout, View.GONE);
				views.setViewVisibility(R.id.widget_transparent_half_layout, View.GONE);
				views.setViewVisibility(R.id.widget_transparent_un_layout, View.VISIBLE);
			}

			// A locked widget only gets its colour layout changed here.
			if(isWidgetUnlocked()) {
				Boolean isChecked = Boolean.valueOf(options.getBoolean("isChecked", false));
				if(isChecked) {
					views.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_white, View.VISIBLE);
					views.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_gray, View.VISIBLE);
					views.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_brown, View.VISIBLE);
					views.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_white, View.GONE);
					views.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_gray, View.GONE);
					views.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_brown, View.GONE);	
				} else {
					views.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_white, View.GONE);
					views.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_gray, View.GONE);
					views.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_brown, View.GONE);
					views.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_white, View.VISIBLE);
					views.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_gray, View.VISIBLE);
					views.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_brown, View.VISIBLE);
				}

				// Redraws the stored duration with the same digit split. Example: 125 minutes
				// shows 2, 0, 5.
				int musicPlayingTime = options.getInt("musicPlayingTime", 30);
				int musicPlayingTime_hour = (musicPlayingTime - musicPlayingTime % 60) / 60;
				if(musicPlayingTime_hour == 0) {
					views.setTextViewText(R.id.widget_timebox_hour_white, "");
					views.setTextViewText(R.id.widget_timebox_hour_gray, "");
					views.setTextViewText(R.id.widget_timebox_hour_brown, "");
				} else {
					views.setTextViewText(R.id.widget_timebox_hour_white, musicPlayingTime_hour+"");
					views.setTextViewText(R.id.widget_timebox_hour_gray, musicPlayingTime_hour+"");
					views.setTextViewText(R.id.widget_timebox_hour_brown, musicPlayingTime_hour+"");
				}
				int musicPlayingTime_min_1 = (musicPlayingTime % 60 - musicPlayingTime % 60 % 10) / 10;
				if(musicPlayingTime_hour == 0 && musicPlayingTime_min_1 == 0) {
					views.setTextViewText(R.id.widget_timebox_min_1_white, "");
					views.setTextViewText(R.id.widget_timebox_min_1_gray, "");
					views.setTextViewText(R.id.widget_timebox_min_1_brown, "");
				} else {
					views.setTextViewText(R.id.widget_timebox_min_1_white, musicPlayingTime_min_1+"");
					views.setTextViewText(R.id.widget_timebox_min_1_gray, musicPlayingTime_min_1+"");
					views.setTextViewText(R.id.widget_timebox_min_1_brown, musicPlayingTime_min_1+"");
				}
				int musicPlayingTime_min_2 = musicPlayingTime % 60 % 10;
				if(musicPlayingTime_hour == 0 && musicPlayingTime_min_1 == 0 && musicPlayingTime_min_2 == 0) {
					views.setTextViewText(R.id.widget_timebox_min_2_white, "0");
					views.setTextViewText(R.id.widget_timebox_min_2_gray, "0");
					views.setTextViewText(R.id.widget_timebox_min_2_brown, "0");
				} else {
					views.setTextViewText(R.id.widget_timebox_min_2_white, musicPlayingTime_min_2+"");
					views.setTextViewText(R.id.widget_timebox_min_2_gray, musicPlayingTime_min_2+"");
					views.setTextViewText(R.id.widget_timebox_min_2_brown, musicPlayingTime_min_2+"");
				}
				views.setTextViewText(R.id.widget_timebox_sec_1_white, "0");
				views.setTextViewText(R.id.widget_timebox_sec_1_gray, "0");
				views.setTextViewText(R.id.widget_timebox_sec_1_brown, "0");
				views.setTextViewText(R.id.widget_timebox_sec_2_white, "0");
				views.setTextViewText(R.id.widget_timebox_sec_2_gray, "0");
				views.setTextViewText(R.id.widget_timebox_sec_2_brown, "0");
			}
		} else if("asia.utopia.musicoff.widget.update.start".equals(intent.getAction())) {
			// Switches the widget into the running look. It writes no end time and starts no
			// service.
			Log.i("MusicOff", "Widget UPDATE START");

			// Does nothing unless the widget is unlocked, apart from the final push of unmodified
			// views.
			if(isWidgetUnlocked()) {
				views.setViewVisibility(R.id.widget_start_button_white, View.GONE);
				views.setViewVisibility(R.id.widget_start_button_gray, View.GONE);
				views.setViewVisibility(R.id.widget_start_button_brown, View.GONE);
				views.setViewVisibility(R.id.widget_stop_button_white, View.VISIBLE);
				views.setViewVisibility(R.id.widget_stop_button_gray, View.VISIBLE);
				views.setViewVisibility(R.id.widget_stop_button_brown, View.VISIBLE);
				
				// start widgetThread
				if(widgetThread != null) {
					widgetThread.interrupt();
				}
				widgetThread = null;
				// A fresh polling thread replaces any old one.
				widgetThread = new WidgetThread(mHandler, context);
				widgetThread.setDaemon(true);
				widgetThread.start();

		        // Freezes the arrows and the auto button in a push of its own.
		        unclickableButtons(context);
			}
		} else if("asia.utopia.musicoff.widget.onupdate".equals(intent.getAction())) {
			// Does the same restart as onUpdate, without changing the stored id list.
			Log.i("MusicOff", "Widget ONUPDATE");
			ActivityManager manager=(ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
			// UpdateService is stopped if it is listed as running, and then started again below.
			for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
				if (UpdateService.class.getName().equals(service.service.getClassName())) { 
					context.stopService(new Intent(context, UpdateService.class));
				}
			}
			// Its onStart rebuilds the widget and rebinds every button.
			context.startService(new Intent(context, UpdateService.class));
			
			// Only the four timer services checked in onUpdate count as a run in progress.
			boolean isStarted = false;
			for(ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
				if(TimerService.class.getName().equals(service.service.getClassName())) {
					isStarted = true;
					break;
				}
				if(VolumeDownService.class.getName().equals(service.service.getClassName())) {
					isStarted = true;
					break;
				}
				if(RadioService.class.getName().equals(service.service.getClassName())) {
					isStarted = true;
					break;
				}
				if(VolumeBackService.class.getName().equals(service.service.getClassName())) {
					isStarted = true;
					break;
				}
			}
			
			// restart widgetThread while a timer service is running
			if(isStarted) {
				// The old thread is interrupted before a new one is created, so two pollers never
				// overlap.
				if(widgetThread != null) {
					widgetThread.interrupt();
				}
				widgetThread = null;
				widgetThread = new WidgetThread(mHandler, context);
				widgetThread.setDaemon(true);
				widgetThread.start();
			}
		}
		
		// Sends this call's views to every stored id. For STOP and START this follows the separate
		// push made by clickableButtons or unclickableButtons.
		appWidgetManager.updateAppWidget(appWidgetIds, views);
	}
	
	/**
	 * Makes the live arrows and the live auto button usable again and hides their frozen copies.
	 * It pushes this to every stored widget id.
	 */
	private void clickableButtons(Context context){
		// Reloads options itself, so it does not rely on the caller having done so.
		try {
			options = context.createPackageContext("asia.utopia.musicoff", 0).getSharedPreferences("MusicOffOption", 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// Builds the id array the same way as the other methods, with 0 for a missing key.
		int widgetLength = options.getInt("widgetLength", 0);
		int widgetIds [] = new int [widgetLength];
		for(int i = 0; i < widgetLength; i++)
			widgetIds[i] = options.getInt("widgetId" + i, 0);
		
		// This push carries only visibility changes for the arrows and the auto buttons.
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		// Live arrows are shown for all three colours.
		views.setViewVisibility(R.id.widget_arrow_up_hour_white, View.VISIBLE);
		views.setViewVisibility(R.id.widget_arrow_up_hour_gray, View.VISIBLE);
		views.setViewVisibility(R.id.widget_arrow_up_hour_brown, View.VISIBLE);
		views.setViewVisibility(R.id.widget_arrow_down_hour_white, View.VISIBLE);
		views.setViewVisibility(R.id.widget_arrow_down_hour_gray, View.VISIBLE);
		views.setViewVisibility(R.id.widget_arrow_down_hour_brown, View.VISIBLE);
		views.setViewVisibility(R.id.widget_arrow_up_min_1_white, View.VISIBLE);
		views.setViewVisibility(R.id.widget_arrow_up_min_1_gray, View.VISIBLE);
		views.setViewVisibility(R.id.widget_arrow_up_min_1_brown, View.VISIBLE);
		views.setViewVisibility(R.id.widget_arrow_down_min_1_white, View.VISIBLE);
		views.setViewVisibility(R.id.widget_arrow_down_min_1_gray, View.VISIBLE);
		views.setViewVisibility(R.id.widget_arrow_down_min_1_brown, View.VISIBLE);
		views.setViewVisibility(R.id.widget_arrow_up_min_2_white, View.VISIBLE);
		views.setViewVisibility(R.id.widget_arrow_up_min_2_gray, View.VISIBLE);
		views.setViewVisibility(R.id.widget_arrow_up_min_2_brown, View.VISIBLE);
		views.setViewVisibility(R.id.widget_arrow_down_min_2_white, View.VISIBLE);
		views.setViewVisibility(R.id.widget_arrow_down_min_2_gray, View.VISIBLE);
		views.setViewVisibility(R.id.widget_arrow_down_min_2_brown, View.VISIBLE);
		
		// Only the live auto button that matches the stored flag is shown.
		if(options.getBoolean("isChecked",false)){
			views.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_white, View.VISIBLE);
			views.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_gray, View.VISIBLE);
			views.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_brown, View.VISIBLE);
			views.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_white, View.GONE);
			views.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_gray, View.GONE);
			views.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_brown, View.GONE);
		}
		else{
			views.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_white, View.GONE);
			views.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_gray, View.GONE);
			views.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_brown, View.GONE);
			views.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_white, View.VISIBLE);
			views.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_gray, View.VISIBLE);
			views.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_brown, View.VISIBLE);
		}
		
		// Every frozen arrow and both frozen auto buttons are hidden, so none overlaps its live
		// twin.
		views.setViewVisibility(R.id.widget_arrow_up_hour_noevent_white, View.GONE);
		views.setViewVisibility(R.id.widget_arrow_up_hour_noevent_gray, View.GONE);
		views.setViewVisibility(R.id.widget_arrow_up_hour_noevent_brown, View.GONE);
		views.setViewVisibility(R.id.widget_arrow_down_hour_noevent_white, View.GONE);
		views.setViewVisibility(R.id.widget_arrow_down_hour_noevent_gray, View.GONE);
		views.setViewVisibility(R.id.widget_arrow_down_hour_noevent_brown, View.GONE);
		views.setViewVisibility(R.id.widget_arrow_up_min_1_noevent_white, View.GONE);
		views.setViewVisibility(R.id.widget_arrow_up_min_1_noevent_gray, View.GONE);
		views.setViewVisibility(R.id.widget_arrow_up_min_1_noevent_brown, View.GONE);
		views.setViewVisibility(R.id.widget_arrow_down_min_1_noevent_white, View.GONE);
		views.setViewVisibility(R.id.widget_arrow_down_min_1_noevent_gray, View.GONE);
		views.setViewVisibility(R.id.widget_arrow_down_min_1_noevent_brown, View.GONE);
		views.setViewVisibility(R.id.widget_arrow_up_min_2_noevent_white, View.GONE);
		views.setViewVisibility(R.id.widget_arrow_up_min_2_noevent_gray, View.GONE);
		views.setViewVisibility(R.id.widget_arrow_up_min_2_noevent_brown, View.GONE);
		views.setViewVisibility(R.id.widget_arrow_down_min_2_noevent_white, View.GONE);
		views.setViewVisibility(R.id.widget_arrow_down_min_2_noevent_gray, View.GONE);
		views.setViewVisibility(R.id.widget_arrow_down_min_2_noevent_brown, View.GONE);
		views.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_noevent_white, View.GONE);
		views.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_noevent_gray, View.GONE);
		views.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_noevent_brown, View.GONE);
		views.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_noevent_white, View.GONE);
		views.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_noevent_gray, View.GONE);
		views.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_noevent_brown, View.GONE);
		
		// Pushed at once, separately from the push that onReceive makes at its end.
		manager.updateAppWidget(widgetIds, views);
	}
	
	/**
	 * The counterpart of clickableButtons. It hides the live arrows and both live auto buttons and
	 * shows the frozen copies, so a running timer cannot be edited from the widget.
	 */
	private void unclickableButtons(Context context){
		try {
			options = context.createPackageContext("asia.utopia.musicoff", 0).getSharedPreferences("MusicOffOption", 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Reads the same stored id list as every other redraw.
		int widgetLength = options.getInt("widgetLength", 0);
		int widgetIds [] = new int [widgetLength];
		for(int i = 0; i < widgetLength; i++)
			widgetIds[i] = options.getInt("widgetId" + i, 0);
		
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		// The live arrows and both live auto buttons are hidden for all colours.
		views.setViewVisibility(R.id.widget_arrow_up_hour_white, View.GONE);
		views.setViewVisibility(R.id.widget_arrow_up_hour_gray, View.GONE);
		views.setViewVisibility(R.id.widget_arrow_up_hour_brown, View.GONE);
		views.setViewVisibility(R.id.widget_arrow_down_hour_white, View.GONE);
		views.setViewVisibility(R.id.widget_arrow_down_hour_gray, View.GONE);
		views.setViewVisibility(R.id.widget_arrow_down_hour_brown, View.GONE);
		views.setViewVisibility(R.id.widget_arrow_up_min_1_white, View.GONE);
		views.setViewVisibility(R.id.widget_arrow_up_min_1_gray, View.GONE);
		views.setViewVisibility(R.id.widget_arrow_up_min_1_brown, View.GONE);
		views.setViewVisibility(R.id.widget_arrow_down_min_1_white, View.GONE);
		views.setViewVisibility(R.id.widget_arrow_down_min_1_gray, View.GONE);
		views.setViewVisibility(R.id.widget_arrow_down_min_1_brown, View.GONE);
		views.setViewVisibility(R.id.widget_arrow_up_min_2_white, View.GONE);
		views.setViewVisibility(R.id.widget_arrow_up_min_2_gray, View.GONE);
		views.setViewVisibility(R.id.widget_arrow_up_min_2_brown, View.GONE);
		views.setViewVisibility(R.id.widget_arrow_down_min_2_white, View.GONE);
		views.setViewVisibility(R.id.widget_arrow_down_min_2_gray, View.GONE);
		views.setViewVisibility(R.id.widget_arrow_down_min_2_brown, View.GONE);
		// Both live auto buttons are hidden, whatever the flag says.
		views.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_white, View.GONE);
		views.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_gray, View.GONE);
		views.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_brown, View.GONE);
		views.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_white, View.GONE);
		views.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_gray, View.GONE);
		views.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_brown, View.GONE);
		
		// Frozen arrow images take their places.
		views.setViewVisibility(R.id.widget_arrow_up_hour_noevent_white, View.VISIBLE);
		views.setViewVisibility(R.id.widget_arrow_up_hour_noevent_gray, View.VISIBLE);
		views.setViewVisibility(R.id.widget_arrow_up_hour_noevent_brown, View.VISIBLE);
		views.setViewVisibility(R.id.widget_arrow_down_hour_noevent_white, View.VISIBLE);
		views.setViewVisibility(R.id.widget_arrow_down_hour_noevent_gray, View.VISIBLE);
		views.setViewVisibility(R.id.widget_arrow_down_hour_noevent_brown, View.VISIBLE);
		views.setViewVisibility(R.id.widget_arrow_up_min_1_noevent_white, View.VISIBLE);
		views.setViewVisibility(R.id.widget_arrow_up_min_1_noevent_gray, View.VISIBLE);
		views.setViewVisibility(R.id.widget_arrow_up_min_1_noevent_brown, View.VISIBLE);
		views.setViewVisibility(R.id.widget_arrow_down_min_1_noevent_white, View.VISIBLE);
		views.setViewVisibility(R.id.widget_arrow_down_min_1_noevent_gray, View.VISIBLE);
		views.setViewVisibility(R.id.widget_arrow_down_min_1_noevent_brown, View.VISIBLE);
		views.setViewVisibility(R.id.widget_arrow_up_min_2_noevent_white, View.VISIBLE);
		views.setViewVisibility(R.id.widget_arrow_up_min_2_noevent_gray, View.VISIBLE);
		views.setViewVisibility(R.id.widget_arrow_up_min_2_noevent_brown, View.VISIBLE);
		views.setViewVisibility(R.id.widget_arrow_down_min_2_noevent_white, View.VISIBLE);
		views.setViewVisibility(R.id.widget_arrow_down_min_2_noevent_gray, View.VISIBLE);
		views.setViewVisibility(R.id.widget_arrow_down_min_2_noevent_brown, View.VISIBLE);
		
		// The frozen auto button still shows the stored choice while it cannot be tapped.
		if(options.getBoolean("isChecked",false)){
			views.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_noevent_white, View.VISIBLE);
			views.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_noevent_gray, View.VISIBLE);
			views.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_noevent_brown, View.VISIBLE);
			views.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_noevent_white, View.GONE);
			views.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_noevent_gray, View.GONE);
			views.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_noevent_brown, View.GONE);
		}
		else{
			views.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_noevent_white, View.GONE);
			views.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_noevent_gray, View.GONE);
			views.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_noevent_brown, View.GONE);
			views.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_noevent_white, View.VISIBLE);
			views.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_noevent_gray, View.VISIBLE);
			views.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_noevent_brown, View.VISIBLE);
		}
		
		// Pushed at once, ahead of the final push in onReceive.
		manager.updateAppWidget(widgetIds, views);
		
	}
	
	/**
	 * Removes the deleted ids from the stored list and packs the remaining ones into keys
	 * widgetId0 upward, keeping their order.
	 */
	@Override  
    public void onDeleted(Context context, int[] appWidgetIds) {  
        super.onDeleted(context, appWidgetIds);  
        Log.i("MusicOff","Widget : onDeleted()");
        // Count of ids the system reports as removed.
        int length = appWidgetIds.length;
        try {
			options = context.createPackageContext("asia.utopia.musicoff", 0).getSharedPreferences("MusicOffOption", 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
        // One editor writes the whole new list in a single commit.
        SharedPreferences.Editor editor = options.edit();
        
        // Keeps the stored order and drops duplicates while the list is rebuilt.
        LinkedHashSet<Integer> set = new LinkedHashSet<Integer>();
        
        int widgetLength = options.getInt("widgetLength", 0);
        
        // Loads the current stored list. Example: [5, 7, 9].
        for (int i = 0; i < widgetLength; i++)
			set.add(options.getInt("widgetId" + i, 0));
			
        // Removes each deleted id. Deleting [7] leaves [5, 9]. An id that was never stored is
        // ignored.
        for (int i = 0; i < length; i++)
        	set.remove(appWidgetIds[i]);
		
        int i;
        // The new count is 2 for the example. The old widgetId2 key is left in place but is no
        // longer read, because readers stop at widgetLength.
        widgetLength = set.size();
        editor.putInt("widgetLength", widgetLength);
        Iterator<Integer> iter = set.iterator();
        // Rewrites the keys from 0: widgetId0=5, widgetId1=9.
        for (i = 0; iter.hasNext(); i++) {
			editor.putInt("widgetId" + i, iter.next());
		}
        // commit returns after the write, so a redraw that follows sees the shorter list.
        editor.commit();
    }
	
  /**
   * Service that rebuilds the whole widget from saved options and pushes it to every widget id it
   * has stored. Each control exists in white, gray and brown copies, and every change here is
   * applied to all three so the one the layout shows behaves the same.
   *
   * Nested service. Its options field is separate from the provider's field.
   */
    public static class UpdateService extends Service{

    /**
     * Loaded at the start of UpdateWidget. isWidgetUnlocked reads it, so it is only valid after
     * that load.
     */
    SharedPreferences options;

        /**
         * Each start request calls this, and it rebuilds the whole widget and all button bindings.
         */
        @Override 
        public void onStart(Intent intent, int startId){  
        	UpdateWidget(this);
        }
        
        /**
         * Redraws the widget when the configuration changes to landscape or portrait. Other
         * orientation values only reach super.
         */
        @Override
    	public void onConfigurationChanged(Configuration newConfig){
    		super.onConfigurationChanged(newConfig);
    		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
    				|| newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
    			UpdateWidget(this);
    	}
    	
    	/**
    	 * The same test as the provider's isWidgetUnlocked, but on this service's own options
    	 * field.
    	 */
    	private boolean isWidgetUnlocked() {
			if (options.getBoolean("isSettingUnlocked", false) || options.getBoolean("isWidgetUnlocked", false))
				return true;
			else
				return false;
		}

    /**
     * Rebuilds the complete widget from the preferences: it picks the colour layout and binds the
     * icon. It then binds every button broadcast and draws either the running look, the editable
     * look, or the locked look that sends taps to DialogActivity.
     */
    public void UpdateWidget(Context context) {
      
      Log.i("MusicOff",
      "Widget : UpdateService : UpdateWidget()");
    
      // Opens the shared preferences through a package context for this package. On failure the
      // exception is only printed.
      try {
        Context remoteContext = context.createPackageContext(
        "asia.utopia.musicoff",
        0);

        options = remoteContext.getSharedPreferences(
        "MusicOffOption",
        0);
      } catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
      }

      // Reads the stored id count, which onUpdate and onDeleted keep up to date.
      int widgetLength = options.getInt(
      "widgetLength",
      0);
      // One slot per stored widget. Missing keys become 0 in the loop below.
      int[] widgetId = new int[widgetLength];
      for (int i = 0; i < widgetLength; i++) {
        widgetId[i] = options.getInt(
        "widgetId" + i,
        0);
      }

      // All changes below go into this one RemoteViews, which is pushed at the end.
      RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
      
      // Selects the background layout. Values outside the three constants leave all three
      // untouched.
      int transparent = options.getInt(
      "transparent",
      Constant.HALFTRANSPARENTWIDGET);
      
      // 0 = transparent, 1 = half transparent, 2 = opaque
      if (transparent == Constant.TRANSPARENTWIDGET) {

        // Transparent background: only the first layout is visible.
        views.setViewVisibility(R.id.widget_transparent_layout, View.VISIBLE);
        views.setViewVisibility(R.id.widget_transparent_half_layout, View.GONE);
        views.setViewVisibility(R.id.widget_transparent_un_layout, View.GONE);
                
      } else if (transparent == Constant.HALFTRANSPARENTWIDGET) {

        // Half-transparent background, the default.
        views.setViewVisibility(R.id.widget_transparent_layout, View.GONE);
        views.setViewVisibility(R.id.widget_transparent_half_layout, View.VISIBLE);
        views.setViewVisibility(R.id.widget_transparent_un_layout, View.GONE);
        
      } else if (transparent == Constant.UNTRANSPARENTWIDGET) {

        // Opaque background.
        views.setViewVisibility(R.id.widget_transparent_layout, View.GONE);
        views.setViewVisibility(R.id.widget_transparent_half_layout, View.GONE);
        views.setViewVisibility(R.id.widget_transparent_un_layout, View.VISIBLE);
        
      }
      
      
      // The icon opens WidgetActivity whatever the lock state or the run state.
      Intent intent_activity = new Intent(context.getApplicationContext(), WidgetActivity.class);
  
      // Flags 0: an existing matching PendingIntent is reused as it is.
      PendingIntent pendingIntent_activity = PendingIntent.getActivity(context.getApplicationContext(), 0, intent_activity, 0);
      // The same PendingIntent is bound to all three icon copies, so whichever one is visible
      // behaves the same.
      views.setOnClickPendingIntent(R.id.widget_icon_white, pendingIntent_activity);
      views.setOnClickPendingIntent(R.id.widget_icon_gray, pendingIntent_activity);
      views.setOnClickPendingIntent(R.id.widget_icon_brown, pendingIntent_activity);
      
      // Unlocked: each control gets a broadcast whose action onReceive matches. Locked: the
      // controls are frozen, and START and STOP open DialogActivity.
      if (isWidgetUnlocked()) {

        // The Intents carry only an action. Because each action string differs, the PendingIntents
        // stay distinct even though all of them use request code 0.
        Intent intent_button_up_hour = new Intent("asia.utopia.musicoff.button.up.hour");

        // FLAG_UPDATE_CURRENT keeps the existing PendingIntent for this action and refreshes its
        // extras, of which there are none here.
        PendingIntent pendingIntent_button_up_hour = PendingIntent.getBroadcast(context.getApplicationContext(), 0, intent_button_up_hour, PendingIntent.FLAG_UPDATE_CURRENT);
        
        views.setOnClickPendingIntent(R.id.widget_arrow_up_hour_white, pendingIntent_button_up_hour);
        views.setOnClickPendingIntent(R.id.widget_arrow_up_hour_gray, pendingIntent_button_up_hour);
        views.setOnClickPendingIntent(R.id.widget_arrow_up_hour_brown, pendingIntent_button_up_hour);

        
        // The hour-down arrow broadcasts the action that subtracts 60 minutes.
        Intent intent_button_down_hour = new Intent("asia.utopia.musicoff.button.down.hour");

        PendingIntent pendingIntent_button_down_hour = PendingIntent.getBroadcast(context.getApplicationContext(), 0, intent_button_down_hour, PendingIntent.FLAG_UPDATE_CURRENT);
        
        views.setOnClickPendingIntent(R.id.widget_arrow_down_hour_white, pendingIntent_button_down_hour);
        views.setOnClickPendingIntent(R.id.widget_arrow_down_hour_gray, pendingIntent_button_down_hour);
        views.setOnClickPendingIntent(R.id.widget_arrow_down_hour_brown, pendingIntent_button_down_hour);
        
  
        // The tens-of-minutes up arrow adds 10 minutes.
        Intent intent_button_up_min_1 = new Intent("asia.utopia.musicoff.button.up.min.1");

        PendingIntent pendingIntent_button_up_min_1 = PendingIntent.getBroadcast(context.getApplicationContext(), 0, intent_button_up_min_1, PendingIntent.FLAG_UPDATE_CURRENT);
        
        views.setOnClickPendingIntent(R.id.widget_arrow_up_min_1_white, pendingIntent_button_up_min_1);
        views.setOnClickPendingIntent(R.id.widget_arrow_up_min_1_gray, pendingIntent_button_up_min_1);
        views.setOnClickPendingIntent(R.id.widget_arrow_up_min_1_brown, pendingIntent_button_up_min_1);
        
        
        // The tens-of-minutes down arrow subtracts 10 minutes.
        Intent intent_button_down_min_1 = new Intent("asia.utopia.musicoff.button.down.min.1");

        PendingIntent pendingIntent_button_down_min_1 = PendingIntent.getBroadcast(context.getApplicationContext(), 0, intent_button_down_min_1, PendingIntent.FLAG_UPDATE_CURRENT);
        
        views.setOnClickPendingIntent(R.id.widget_arrow_down_min_1_white, pendingIntent_button_down_min_1);
        views.setOnClickPendingIntent(R.id.widget_arrow_down_min_1_gray, pendingIntent_button_down_min_1);
        views.setOnClickPendingIntent(R.id.widget_arrow_down_min_1_brown, pendingIntent_button_down_min_1);
        
        
        // The units-of-minutes up arrow adds 1 minute.
        Intent intent_button_up_min_2 = new Intent("asia.utopia.musicoff.button.up.min.2");

        PendingIntent pendingIntent_button_up_min_2 = PendingIntent.getBroadcast(context.getApplicationContext(), 0, intent_button_up_min_2, PendingIntent.FLAG_UPDATE_CURRENT);
        
        views.setOnClickPendingIntent(R.id.widget_arrow_up_min_2_white, pendingIntent_button_up_min_2);
        views.setOnClickPendingIntent(R.id.widget_arrow_up_min_2_gray, pendingIntent_button_up_min_2);
        views.setOnClickPendingIntent(R.id.widget_arrow_up_min_2_brown, pendingIntent_button_up_min_2);
        
        
        // The units-of-minutes down arrow subtracts 1 minute.
        Intent intent_button_down_min_2 = new Intent("asia.utopia.musicoff.button.down.min.2");

        PendingIntent pendingIntent_button_down_min_2 = PendingIntent.getBroadcast(context.getApplicationContext(), 0, intent_button_down_min_2, PendingIntent.FLAG_UPDATE_CURRENT);
        
        views.setOnClickPendingIntent(R.id.widget_arrow_down_min_2_white, pendingIntent_button_down_min_2);
        views.setOnClickPendingIntent(R.id.widget_arrow_down_min_2_gray, pendingIntent_button_down_min_2);
        views.setOnClickPendingIntent(R.id.widget_arrow_down_min_2_brown, pendingIntent_button_down_min_2);

        
        // The checked and unchecked buttons have different actions, but onReceive treats both the
        // same way and simply flips the flag.
        Intent intent_auto_checked = new Intent("asia.utopia.musicoff.button.auto.checked");
        
        PendingIntent pendingIntent_checked = PendingIntent.getBroadcast(context.getApplicationContext(), 0, intent_auto_checked, PendingIntent.FLAG_UPDATE_CURRENT);
        
        views.setOnClickPendingIntent(R.id.widget_auto_music_off_mode_button_checked_white, pendingIntent_checked);
        views.setOnClickPendingIntent(R.id.widget_auto_music_off_mode_button_checked_gray, pendingIntent_checked);
        views.setOnClickPendingIntent(R.id.widget_auto_music_off_mode_button_checked_brown, pendingIntent_checked);
        
  
        // The unchecked button's broadcast is bound to all three colour copies.
        Intent intent_auto_unchecked = new Intent("asia.utopia.musicoff.button.auto.unchecked");
  
        PendingIntent pendingIntent_unchecked = PendingIntent.getBroadcast(context.getApplicationContext(), 0, intent_auto_unchecked, PendingIntent.FLAG_UPDATE_CURRENT);
        
        views.setOnClickPendingIntent(R.id.widget_auto_music_off_mode_button_unchecked_white, pendingIntent_unchecked);
        views.setOnClickPendingIntent(R.id.widget_auto_music_off_mode_button_unchecked_gray, pendingIntent_unchecked);
        views.setOnClickPendingIntent(R.id.widget_auto_music_off_mode_button_unchecked_brown, pendingIntent_unchecked);
     
  
        // START's broadcast. onReceive checks the lock again before it starts anything.
        Intent intent_start = new Intent("asia.utopia.musicoff.button.start");
  
        PendingIntent pendingIntent_start = PendingIntent.getBroadcast(context.getApplicationContext(), 0, intent_start, PendingIntent.FLAG_UPDATE_CURRENT);
        
        views.setOnClickPendingIntent(R.id.widget_start_button_white, pendingIntent_start);
        views.setOnClickPendingIntent(R.id.widget_start_button_gray, pendingIntent_start);
        views.setOnClickPendingIntent(R.id.widget_start_button_brown, pendingIntent_start);
     
      
        // STOP's broadcast, which schedules the delayed reset.
        Intent intent_stop = new Intent("asia.utopia.musicoff.button.stop");
  
        PendingIntent pendingIntent_stop = PendingIntent.getBroadcast(context.getApplicationContext(), 0, intent_stop, PendingIntent.FLAG_UPDATE_CURRENT);
        
        views.setOnClickPendingIntent(R.id.widget_stop_button_white, pendingIntent_stop);
        views.setOnClickPendingIntent(R.id.widget_stop_button_gray, pendingIntent_stop);
        views.setOnClickPendingIntent(R.id.widget_stop_button_brown, pendingIntent_stop);

        
        // Decides between the running look and the editable look.
        boolean isAutoPlaying = false;
        
        // Read through the service's own Context, not the one passed in.
        ActivityManager manager = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
        
        // The same four services as in onUpdate mark a run. The first match ends the search.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)){
          
            if ("asia.utopia.musicoff.service.TimerService".equals(service.service.getClassName())){
                  
              isAutoPlaying = true;              
              break;
                
            } else if ("asia.utopia.musicoff.service.VolumeDownService".equals(service.service.getClassName())){
              isAutoPlaying = true;
              break;              
            } else if ("asia.utopia.musicoff.service.RadioService".equals(service.service.getClassName())){
              isAutoPlaying = true;
              break;               
            } else if ("asia.utopia.musicoff.service.VolumeBackService".equals(service.service.getClassName())){
              isAutoPlaying = true;
              break;               
            }
            
          }
        
              
        // Running: START is hidden, STOP shown, and every editable control is replaced by its
        // frozen copy.
        if(isAutoPlaying){
          
          // Swaps START for STOP, so a tap during a run stops it.
          views.setViewVisibility(R.id.widget_start_button_white, View.GONE);
          views.setViewVisibility(R.id.widget_start_button_gray, View.GONE);
          views.setViewVisibility(R.id.widget_start_button_brown, View.GONE);          
          
          views.setViewVisibility(R.id.widget_stop_button_white, View.VISIBLE);
          views.setViewVisibility(R.id.widget_stop_button_gray, View.VISIBLE);
          views.setViewVisibility(R.id.widget_stop_button_brown, View.VISIBLE);
          
          
          // Live arrows are hidden so the duration cannot change mid-run.
          views.setViewVisibility(R.id.widget_arrow_up_hour_white, View.GONE);
          views.setViewVisibility(R.id.widget_arrow_up_hour_gray, View.GONE);
          views.setViewVisibility(R.id.widget_arrow_up_hour_brown, View.GONE);
          
          views.setViewVisibility(R.id.widget_arrow_down_hour_white, View.GONE);
          views.setViewVisibility(R.id.widget_arrow_down_hour_gray, View.GONE);
          views.setViewVisibility(R.id.widget_arrow_down_hour_brown, View.GONE);
          
          views.setViewVisibility(R.id.widget_arrow_up_min_1_white, View.GONE);
          views.setViewVisibility(R.id.widget_arrow_up_min_1_gray, View.GONE);
          views.setViewVisibility(R.id.widget_arrow_up_min_1_brown, View.GONE);
          
          views.setViewVisibility(R.id.widget_arrow_down_min_1_white, View.GONE);
          views.setViewVisibility(R.id.widget_arrow_down_min_1_gray, View.GONE);
          views.setViewVisibility(R.id.widget_arrow_down_min_1_brown, View.GONE);
          
          views.setViewVisibility(R.id.widget_arrow_up_min_2_white, View.GONE);
          views.setViewVisibility(R.id.widget_arrow_up_min_2_gray, View.GONE);
          views.setViewVisibility(R.id.widget_arrow_up_min_2_brown, View.GONE);
          
          views.setViewVisibility(R.id.widget_arrow_down_min_2_white, View.GONE);
          views.setViewVisibility(R.id.widget_arrow_down_min_2_gray, View.GONE);
          views.setViewVisibility(R.id.widget_arrow_down_min_2_brown, View.GONE);          
          
          
          // Both live auto buttons are hidden during a run.
          views.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_white, View.GONE);
          views.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_gray, View.GONE);
          views.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_brown, View.GONE);
          
          views.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_white, View.GONE);
          views.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_gray, View.GONE);
          views.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_brown, View.GONE);        
  
          
          // Frozen arrow images are shown in place of the live ones.
          views.setViewVisibility(R.id.widget_arrow_up_hour_noevent_white, View.VISIBLE);
          views.setViewVisibility(R.id.widget_arrow_up_hour_noevent_gray, View.VISIBLE);
          views.setViewVisibility(R.id.widget_arrow_up_hour_noevent_brown, View.VISIBLE);
          
          views.setViewVisibility(R.id.widget_arrow_down_hour_noevent_white, View.VISIBLE);
          views.setViewVisibility(R.id.widget_arrow_down_hour_noevent_gray, View.VISIBLE);
          views.setViewVisibility(R.id.widget_arrow_down_hour_noevent_brown, View.VISIBLE);          
          
          views.setViewVisibility(R.id.widget_arrow_up_min_1_noevent_white, View.VISIBLE);
          views.setViewVisibility(R.id.widget_arrow_up_min_1_noevent_gray, View.VISIBLE);
          views.setViewVisibility(R.id.widget_arrow_up_min_1_noevent_brown, View.VISIBLE);
          
          views.setViewVisibility(R.id.widget_arrow_down_min_1_noevent_white, View.VISIBLE);
          views.setViewVisibility(R.id.widget_arrow_down_min_1_noevent_gray, View.VISIBLE);
          views.setViewVisibility(R.id.widget_arrow_down_min_1_noevent_brown, View.VISIBLE);
                    
          views.setViewVisibility(R.id.widget_arrow_up_min_2_noevent_white, View.VISIBLE);
          views.setViewVisibility(R.id.widget_arrow_up_min_2_noevent_gray, View.VISIBLE);
          views.setViewVisibility(R.id.widget_arrow_up_min_2_noevent_brown, View.VISIBLE);
          
          views.setViewVisibility(R.id.widget_arrow_down_min_2_noevent_white, View.VISIBLE);
          views.setViewVisibility(R.id.widget_arrow_down_min_2_noevent_gray, View.VISIBLE);
          views.setViewVisibility(R.id.widget_arrow_down_min_2_noevent_brown, View.VISIBLE);          
        
          
          // The frozen auto button still reflects the stored flag.
          if(options.getBoolean("isChecked", false))
          {

            views.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_noevent_white, View.VISIBLE);
            views.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_noevent_gray, View.VISIBLE);
            views.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_noevent_brown, View.VISIBLE);
            
            views.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_noevent_white, View.GONE);
            views.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_noevent_gray, View.GONE);
            views.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_noevent_brown, View.GONE);

          } 

          else { 

            views.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_noevent_white, View.GONE);
            views.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_noevent_gray, View.GONE);
            views.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_noevent_brown, View.GONE);

            views.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_noevent_white, View.VISIBLE);
            views.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_noevent_gray, View.VISIBLE);
            views.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_noevent_brown, View.VISIBLE);

          }
          
        } else {

          // Not running: the stored duration is drawn. Example: 125 minutes gives hour (125 - 5) /
          // 60 = 2.
          int timebox = options.getInt(
            "musicPlayingTime",
            30);
  
          // A zero hour leaves its box blank, as in the other redraws.
          int hour = (timebox - timebox % 60) / 60;
  
          if (hour == 0) {
  
            views.setTextViewText(
              R.id.widget_timebox_hour_white,
              "");
            views.setTextViewText(
              R.id.widget_timebox_hour_gray,
              "");
            views.setTextViewText(
              R.id.widget_timebox_hour_brown,
              "");
  
          } else {
  
            views.setTextViewText(
              R.id.widget_timebox_hour_white,
              "" + hour);
            views.setTextViewText(
              R.id.widget_timebox_hour_gray,
              "" + hour);
            views.setTextViewText(
              R.id.widget_timebox_hour_brown,
              "" + hour);
  
          }
  
          // For 125: (5 - 5) / 10 = 0, shown as "0" because the hour is 2.
          int min_1 = (timebox % 60 - timebox % 60 % 10) / 10;
  
          if (hour == 0 && min_1 == 0) {
  
            views.setTextViewText(
              R.id.widget_timebox_min_1_white,
              "");
            views.setTextViewText(
              R.id.widget_timebox_min_1_gray,
              "");
            views.setTextViewText(
              R.id.widget_timebox_min_1_brown,
              "");
  
          } else {
  
            views.setTextViewText(
              R.id.widget_timebox_min_1_white,
              "" + min_1);
            views.setTextViewText(
              R.id.widget_timebox_min_1_gray,
              "" + min_1);
            views.setTextViewText(
              R.id.widget_timebox_min_1_brown,
              "" + min_1);
  
          }
  
          // For 125: units 5. The boxes read 2, 0, 5, 0, 0.
          int min_2 = timebox % 60 % 10;
  
          // An empty duration still shows "0" in this box.
          if (hour == 0 && min_1 == 0 && min_2 == 0) {
  
            views.setTextViewText(
              R.id.widget_timebox_min_2_white,
              "0");
            views.setTextViewText(
              R.id.widget_timebox_min_2_gray,
              "0");
            views.setTextViewText(
              R.id.widget_timebox_min_2_brown,
              "0");
  
          } else {
  
            views.setTextViewText(
              R.id.widget_timebox_min_2_white,
              "" + min_2);
            views.setTextViewText(
              R.id.widget_timebox_min_2_gray,
              "" + min_2);
            views.setTextViewText(
              R.id.widget_timebox_min_2_brown,
              "" + min_2);
  
          }
  
          // The seconds boxes always show 0 in the editable state.
          views.setTextViewText(
            R.id.widget_timebox_sec_1_white,
            "0");
          views.setTextViewText(
            R.id.widget_timebox_sec_1_gray,
            "0");
          views.setTextViewText(
            R.id.widget_timebox_sec_1_brown,
            "0");
  
          views.setTextViewText(
            R.id.widget_timebox_sec_2_white,
            "0");
          views.setTextViewText(
            R.id.widget_timebox_sec_2_gray,
            "0");
          views.setTextViewText(
            R.id.widget_timebox_sec_2_brown,
            "0");
                  

          // Live arrows are shown so the duration can be edited.
          views.setViewVisibility(R.id.widget_arrow_up_hour_white, View.VISIBLE);
          views.setViewVisibility(R.id.widget_arrow_up_hour_gray, View.VISIBLE);
          views.setViewVisibility(R.id.widget_arrow_up_hour_brown, View.VISIBLE);
          
          views.setViewVisibility(R.id.widget_arrow_down_hour_white, View.VISIBLE);
          views.setViewVisibility(R.id.widget_arrow_down_hour_gray, View.VISIBLE);
          views.setViewVisibility(R.id.widget_arrow_down_hour_brown, View.VISIBLE);
          
          views.setViewVisibility(R.id.widget_arrow_up_min_1_white, View.VISIBLE);
          views.setViewVisibility(R.id.widget_arrow_up_min_1_gray, View.VISIBLE);
          views.setViewVisibility(R.id.widget_arrow_up_min_1_brown, View.VISIBLE);
          
          views.setViewVisibility(R.id.widget_arrow_down_min_1_white, View.VISIBLE);
          views.setViewVisibility(R.id.widget_arrow_down_min_1_gray, View.VISIBLE);
          views.setViewVisibility(R.id.widget_arrow_down_min_1_brown, View.VISIBLE);
          
          views.setViewVisibility(R.id.widget_arrow_up_min_2_white, View.VISIBLE);
          views.setViewVisibility(R.id.widget_arrow_up_min_2_gray, View.VISIBLE);
          views.setViewVisibility(R.id.widget_arrow_up_min_2_brown, View.VISIBLE);
          
          views.setViewVisibility(R.id.widget_arrow_down_min_2_white, View.VISIBLE);
          views.setViewVisibility(R.id.widget_arrow_down_min_2_gray, View.VISIBLE);
          views.setViewVisibility(R.id.widget_arrow_down_min_2_brown, View.VISIBLE);          
          
          // Frozen arrows are hidden, so exactly one arrow of each pair is visible.
          views.setViewVisibility(R.id.widget_arrow_up_hour_noevent_white, View.GONE);
          views.setViewVisibility(R.id.widget_arrow_up_hour_noevent_gray, View.GONE);
          views.setViewVisibility(R.id.widget_arrow_up_hour_noevent_brown, View.GONE);
          
          views.setViewVisibility(R.id.widget_arrow_down_hour_noevent_white, View.GONE);
          views.setViewVisibility(R.id.widget_arrow_down_hour_noevent_gray, View.GONE);
          views.setViewVisibility(R.id.widget_arrow_down_hour_noevent_brown, View.GONE);          
          
          views.setViewVisibility(R.id.widget_arrow_up_min_1_noevent_white, View.GONE);
          views.setViewVisibility(R.id.widget_arrow_up_min_1_noevent_gray, View.GONE);
          views.setViewVisibility(R.id.widget_arrow_up_min_1_noevent_brown, View.GONE);
          
          views.setViewVisibility(R.id.widget_arrow_down_min_1_noevent_white, View.GONE);
          views.setViewVisibility(R.id.widget_arrow_down_min_1_noevent_gray, View.GONE);
          views.setViewVisibility(R.id.widget_arrow_down_min_1_noevent_brown, View.GONE);
                    
          views.setViewVisibility(R.id.widget_arrow_up_min_2_noevent_white, View.GONE);
          views.setViewVisibility(R.id.widget_arrow_up_min_2_noevent_gray, View.GONE);
          views.setViewVisibility(R.id.widget_arrow_up_min_2_noevent_brown, View.GONE);
          
          views.setViewVisibility(R.id.widget_arrow_down_min_2_noevent_white, View.GONE);
          views.setViewVisibility(R.id.widget_arrow_down_min_2_noevent_gray, View.GONE);
          views.setViewVisibility(R.id.widget_arrow_down_min_2_noevent_brown, View.GONE);          
          
          
          // Both frozen auto buttons are hidden before the live one is picked.
          views.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_noevent_white, View.GONE);
          views.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_noevent_gray, View.GONE);
          views.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_noevent_brown, View.GONE);
          
          views.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_noevent_white, View.GONE);
          views.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_noevent_gray, View.GONE);
          views.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_noevent_brown, View.GONE);          

          // Shows the live auto button that matches the stored flag, which defaults to unchecked.
          if(!options.getBoolean("isChecked", false)) {

            views.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_white, View.GONE);
            views.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_gray, View.GONE);
            views.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_brown, View.GONE);

            views.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_white, View.VISIBLE);
            views.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_gray, View.VISIBLE);
            views.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_brown, View.VISIBLE);

          } else {

            views.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_white, View.VISIBLE);
            views.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_gray, View.VISIBLE);
            views.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_brown, View.VISIBLE);

            views.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_white, View.GONE);
            views.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_gray, View.GONE);
            views.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_brown, View.GONE);

          }
        }
        
      } else {

        // Locked: START and STOP taps open DialogActivity.
        Intent intent_widget_dialog = new Intent(context.getApplicationContext(), DialogActivity.class);

        // Flags 0, as for the icon's activity PendingIntent.
        PendingIntent pendingIntent_widget_dialog = PendingIntent.getActivity(context.getApplicationContext(), 0, intent_widget_dialog, 0);
        
        // Live arrows are hidden, so the duration cannot be changed while locked.
        views.setViewVisibility(R.id.widget_arrow_up_hour_white, View.GONE);
        views.setViewVisibility(R.id.widget_arrow_up_hour_gray, View.GONE);
        views.setViewVisibility(R.id.widget_arrow_up_hour_brown, View.GONE);
        
        views.setViewVisibility(R.id.widget_arrow_down_hour_white, View.GONE);
        views.setViewVisibility(R.id.widget_arrow_down_hour_gray, View.GONE);
        views.setViewVisibility(R.id.widget_arrow_down_hour_brown, View.GONE);
        
        views.setViewVisibility(R.id.widget_arrow_up_min_1_white, View.GONE);
        views.setViewVisibility(R.id.widget_arrow_up_min_1_gray, View.GONE);
        views.setViewVisibility(R.id.widget_arrow_up_min_1_brown, View.GONE);
        
        views.setViewVisibility(R.id.widget_arrow_down_min_1_white, View.GONE);
        views.setViewVisibility(R.id.widget_arrow_down_min_1_gray, View.GONE);
        views.setViewVisibility(R.id.widget_arrow_down_min_1_brown, View.GONE);
        
        views.setViewVisibility(R.id.widget_arrow_up_min_2_white, View.GONE);
        views.setViewVisibility(R.id.widget_arrow_up_min_2_gray, View.GONE);
        views.setViewVisibility(R.id.widget_arrow_up_min_2_brown, View.GONE);
        
        views.setViewVisibility(R.id.widget_arrow_down_min_2_white, View.GONE);
        views.setViewVisibility(R.id.widget_arrow_down_min_2_gray, View.GONE);
        views.setViewVisibility(R.id.widget_arrow_down_min_2_brown, View.GONE);          
        
        
        // Frozen arrows are shown in their place.
        views.setViewVisibility(R.id.widget_arrow_up_hour_noevent_white, View.VISIBLE);
        views.setViewVisibility(R.id.widget_arrow_up_hour_noevent_gray, View.VISIBLE);
        views.setViewVisibility(R.id.widget_arrow_up_hour_noevent_brown, View.VISIBLE);
        
        views.setViewVisibility(R.id.widget_arrow_down_hour_noevent_white, View.VISIBLE);
        views.setViewVisibility(R.id.widget_arrow_down_hour_noevent_gray, View.VISIBLE);
        views.setViewVisibility(R.id.widget_arrow_down_hour_noevent_brown, View.VISIBLE);          
        
        views.setViewVisibility(R.id.widget_arrow_up_min_1_noevent_white, View.VISIBLE);
        views.setViewVisibility(R.id.widget_arrow_up_min_1_noevent_gray, View.VISIBLE);
        views.setViewVisibility(R.id.widget_arrow_up_min_1_noevent_brown, View.VISIBLE);
        
        views.setViewVisibility(R.id.widget_arrow_down_min_1_noevent_white, View.VISIBLE);
        views.setViewVisibility(R.id.widget_arrow_down_min_1_noevent_gray, View.VISIBLE);
        views.setViewVisibility(R.id.widget_arrow_down_min_1_noevent_brown, View.VISIBLE);
                  
        views.setViewVisibility(R.id.widget_arrow_up_min_2_noevent_white, View.VISIBLE);
        views.setViewVisibility(R.id.widget_arrow_up_min_2_noevent_gray, View.VISIBLE);
        views.setViewVisibility(R.id.widget_arrow_up_min_2_noevent_brown, View.VISIBLE);
        
        views.setViewVisibility(R.id.widget_arrow_down_min_2_noevent_white, View.VISIBLE);
        views.setViewVisibility(R.id.widget_arrow_down_min_2_noevent_gray, View.VISIBLE);
        views.setViewVisibility(R.id.widget_arrow_down_min_2_noevent_brown, View.VISIBLE);          
        
        // Both live auto buttons are hidden while locked.
        views.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_white, View.GONE);
        views.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_gray, View.GONE);
        views.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_brown, View.GONE);
        
        views.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_white, View.GONE);
        views.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_gray, View.GONE);
        views.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_brown, View.GONE);        

        
        // The frozen unchecked button is shown whatever "isChecked" holds, so a locked widget
        // always looks unchecked.
        views.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_noevent_white, View.GONE);
        views.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_noevent_gray, View.GONE);
        views.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_noevent_brown, View.GONE);
        
        // The frozen unchecked copy is made visible for all three colours.
        views.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_noevent_white, View.VISIBLE);
        views.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_noevent_gray, View.VISIBLE);
        views.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_noevent_brown, View.VISIBLE);          

        
        // START, and STOP below, lead to the dialog instead of a broadcast.
        views.setOnClickPendingIntent(R.id.widget_start_button_white, pendingIntent_widget_dialog);
        views.setOnClickPendingIntent(R.id.widget_start_button_gray, pendingIntent_widget_dialog);
        views.setOnClickPendingIntent(R.id.widget_start_button_brown, pendingIntent_widget_dialog);
     
        views.setOnClickPendingIntent(R.id.widget_stop_button_white, pendingIntent_widget_dialog);
        views.setOnClickPendingIntent(R.id.widget_stop_button_gray, pendingIntent_widget_dialog);
        views.setOnClickPendingIntent(R.id.widget_stop_button_brown, pendingIntent_widget_dialog);
        
      }
      
      // Applies the rebuilt views to every stored id.
      AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
      widgetManager.updateAppWidget(widgetId, views);
      
    }

		// Binding is not supported.
		public IBinder onBind(Intent intent) {
			// No client can bind. The service is only started.
			return null;
		}
    }

	/**
	 * Polls the running services every 200 ms and posts one status code per poll to mHandler. It
	 * runs until interrupted, which happens on reset, on START, or when another refresh replaces
	 * it.
	 */
	class WidgetThread extends Thread { // 서비스 상태 갱신을 위한 스레드
		/**
		 * These values are the message codes that handleMessage switches on.
		 */
		final int Timer = 0, VolumeDown = 1, MusicOff = 2, MusicOffPlus = 3,
				Radio = 4, VolumeBack = 5, End = -1;
		/**
		 * Passed as the message object so the handler can build views and stop services.
		 */
		Context context;
		Handler mHandler;
		
		/**
		 * Only stores its arguments. The caller sets the thread as a daemon and starts it.
		 */
		public WidgetThread(Handler h, Context c) {
			mHandler = h;
			context = c;
		}

		/**
		 * One status code is sent per poll. After two polls have found no service, every later
		 * such poll sends End until the thread is interrupted.
		 */
		public void run() {
			// serviceID is reset at the start of every poll. countEnd counts polls without a
			// service.
			int serviceID, countEnd = 0;
			// The loop has no exit condition. It leaves only through the interrupt handled at the
			// sleep.
			while(true) {
				// An interrupt during the sleep is the only way the loop ends.
				try {
					Thread.sleep(200); // 0.2초마다 상태 갱신
				} catch (InterruptedException e) {
					MODebug.error("Widget : widgetThread : Interrupted Exception Occured");
					return;
				}
				// The list is fetched fresh on every poll, so state changes show within about 200
				// ms.
				ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);// 상태 가져오기
				// Asks for every running service. Only the first one matching the six names below
				// counts.
				List<RunningServiceInfo> rs = am.getRunningServices(Integer.MAX_VALUE);
				// Starts each poll at End, meaning no known service was found.
				serviceID = -1; // initialize ID sets to closed
				// The first match in the order of the system's list wins. If two of the services
				// run at once, that order decides which panel is shown.
				for (RunningServiceInfo service : rs) {
					if ("asia.utopia.musicoff.service.TimerService".equals(service.service.getClassName())) {
						serviceID = Timer; // set ID sets to timer
						break;
					}
					else if ("asia.utopia.musicoff.service.VolumeDownService".equals(service.service.getClassName())) {
						serviceID = VolumeDown; // set ID sets to volume down
						break;
					}
					else if ("asia.utopia.musicoff.service.MusicOffService".equals(service.service.getClassName())) {
						serviceID = MusicOff; // set ID sets to music off
						break;
					}
					else if ("asia.utopia.musicoff.service.MusicOffPlusService".equals(service.service.getClassName())) {
						serviceID = MusicOffPlus; // set ID sets to music off+
						break;
					}
					else if ("asia.utopia.musicoff.service.RadioService".equals(service.service.getClassName())) {
						serviceID = Radio; // set ID sets to radio
						break;
					}
					else if ("asia.utopia.musicoff.service.VolumeBackService".equals(service.service.getClassName())) {
						serviceID = VolumeBack; // set ID sets to volume back
						break;
					}
				}
				// A found service sends its own code, and handleMessage draws the matching panel.
				if(serviceID == Timer) {
					Message msg = new Message();
					msg.what = Timer;
					msg.obj = context;
					mHandler.sendMessage(msg);
				}
				else if(serviceID == VolumeDown) {
					Message msg = new Message();
					msg.what = VolumeDown;
					msg.obj = context;
					mHandler.sendMessage(msg);
				}
				else if(serviceID == MusicOff) {
					Message msg = new Message();
					msg.what = MusicOff;
					msg.obj = context;
					mHandler.sendMessage(msg);
				}
				else if(serviceID == MusicOffPlus) {
					Message msg = new Message();
					msg.what = MusicOffPlus;
					msg.obj = context;
					mHandler.sendMessage(msg);
				}
				else if(serviceID == Radio) {
					Message msg = new Message();
					msg.what = Radio;
					msg.obj = context;
					mHandler.sendMessage(msg);
				}
				else if(serviceID == VolumeBack) {
					Message msg = new Message();
					msg.what = VolumeBack;
					msg.obj = context;
					mHandler.sendMessage(msg);
				}
				else if(serviceID == End && countEnd < 2){ // skip the first two polls without a running service
					// countEnd is never reset, so the two skipped polls are counted over the
					// thread's whole life and need not be consecutive.
					countEnd++;
				}
				else{
					// Sends the reset code on every poll after the skips, until handleMessage
					// interrupts widgetThread and this loop ends at its next sleep.
					Message msg = new Message();
					msg.what = End;
					msg.obj = context;
					mHandler.sendMessage(msg);
				}
			}
		}
	}
	
	/**
	 * Called when the first widget is placed. It only logs; the id bookkeeping happens in
	 * onUpdate.
	 */
	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		Log.i("MusicOff", "Widget : onEnabled()");
	}

	/**
	 * Called when the last widget is removed. It only logs; the stored ids are trimmed in
	 * onDeleted.
	 */
	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		Log.i("MusicOff", "Widget : onDisabled");
	}
}
