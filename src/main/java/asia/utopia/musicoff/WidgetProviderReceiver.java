package asia.utopia.musicoff;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.RemoteViews;

import asia.utopia.musicoff.service.MusicOffPlusService;
import asia.utopia.musicoff.service.MusicOffService;
import asia.utopia.musicoff.service.RadioService;
import asia.utopia.musicoff.service.TimerService;
import asia.utopia.musicoff.service.VolumeBackService;
import asia.utopia.musicoff.service.VolumeDownService;

public class WidgetProviderReceiver extends AppWidgetProvider {

	/**
	 * Within this class it is only interrupted and cleared, in the stop path of handleMessage.
	 */
	private WidgetThread widgetThread;
	/**
	 * This is read first on every message, so it must be assigned before the handler receives
	 * anything.
	 */
	SharedPreferences options;

	/**
	 * This Handler is bound to the looper of the thread that constructs the receiver, so
	 * handleMessage runs there, not on StopServiceThread. mesg.what picks the panel: 0 is the
	 * timer, 1 and 5 are volume, 2 is music off, 3 is music off plus, 4 is airplane or 3G/Wifi,
	 * and -1 stops everything and resets the timer. mesg.obj must carry a Context, because it is
	 * cast without a check.
	 */
	Handler mHandler = new Handler() {
		@Override
		@SuppressLint("NewApi")
		public void handleMessage(Message mesg) {
			/** 위젯Id 숫자만큼 int[] 선언 */
			int widgetLength = options.getInt("widgetLength", 0);
			int[] appWidgetIds = new int[widgetLength];
			/** appWidgetIds에 id넣기 */
			for (int i = 0; i < widgetLength; i++) {
				// Keys that are missing within the range come back as 0.
				appWidgetIds[i] = options.getInt("widgetId" + i, 0);
			}
			/** 위젯을 만드는데 필요한 Context는 Message로 받는다. */
			Context context = (Context) mesg.obj;
			// A fresh RemoteViews is built for every message, and updateAppWidget replaces the
			// widget's whole view state with it. Any view this method does not set falls back to
			// its layout default. That is why every branch sets the visibility of all six panels,
			// not only the one it shows.
			RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget);
			
			/** transparent: 0=white 1=gray 2=brown*/
			int transparent = options.getInt("transparent",1);
			// The white, gray and brown branches repeat the same logic with ids of their own
			// suffix, so a change to one must be copied to the other two.
			if(transparent==0){ //white
				if(mesg.what==0){ //타이머
					remoteViews.setViewVisibility(R.id.widget_timer_white, View.VISIBLE);
					remoteViews.setViewVisibility(R.id.widget_volume_white, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_music_off_white, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_music_off_plus_white, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_airplane_white, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_threeg_wifi_white, View.GONE);

	    			// Remaining ms is the stored end time minus now. If the key is missing, the
	    			// default is now minus a later now, which is zero or slightly negative. The
	    			// clamps below then turn it into 0 and every digit blank.
	    			long musicPlayingTime_long = options.getLong("musicOffTimeService", System.currentTimeMillis()) - System.currentTimeMillis();
		    		// The cast applies to the long before the division. The remaining milliseconds
		    		// are narrowed to int first, so they must fit in an int, which is about 24.8
		    		// days. l is whole minutes; 3,745,000 ms gives l = 62.
		    		int l = (int) musicPlayingTime_long/60000; //정수형으로 바꿔주기 위함
	    			// l is clamped on its own because it was taken from the value before
	    			// musicPlayingTime_long is clamped on the next line.
	    			if(l<0) l = 0;
	    			if(musicPlayingTime_long<0) musicPlayingTime_long = 0;
	    			
		    		// These are whole hours. With l = 62: h = 1, m1 = 0, m2 = 2. The hour field
		    		// has no upper limit and can show more than one digit.
		    		int h = ((l - l%60) / 60);
	    			/** 아무 시간도 남아있지 않을 때는 빈칸을 넣는다.*/
	    			if(h==0){
	    				remoteViews.setTextViewText(R.id.widget_timebox_hour_white, "");
	    			} else {
	    				remoteViews.setTextViewText(R.id.widget_timebox_hour_white, ""+h);
	    			}
	    			
	    			int m1 = (((l%60)-(l%60)%10) / 10);
	    			if(h==0 && m1==0){
	    				remoteViews.setTextViewText(R.id.widget_timebox_min_1_white, "");
	    			} else {
	    			remoteViews.setTextViewText(R.id.widget_timebox_min_1_white, ""+m1);
	    			}
	    			
	    			int m2 = (l%60)%10;
	    			if(h==0 && m1==0 && m2==0){
	    				remoteViews.setTextViewText(R.id.widget_timebox_min_2_white, "");
	    			} else {
	    				remoteViews.setTextViewText(R.id.widget_timebox_min_2_white, ""+m2);
	    			}
	    			
	    			// This is the tens of seconds. Taking off the last millisecond digit does not
	    			// change the result, because dividing by 10000 drops it anyway. 3,745,000 ms
	    			// leaves 25,000 within the minute, so s1 = 2.
	    			int s1 = 
	    					(int) (((musicPlayingTime_long%60000) - (musicPlayingTime_long%60000)%10) / 10000);
	    			if(h==0 && m1==0 && m2==0 && s1==0){
	    				remoteViews.setTextViewText(R.id.widget_timebox_sec_1_white, "");
	    			} else {
	    				remoteViews.setTextViewText(R.id.widget_timebox_sec_1_white, ""+s1);
	    			}
	    			
	    			// Because 60000 is a multiple of 10000, ms % 10000 gives the units of seconds
	    			// in milliseconds. 3,745,000 ms gives s2 = 5, so the display reads 1, 0, 2, 2,
	    			// 5.
	    			int s2 = (int) (((musicPlayingTime_long%10000)) / 1000);
	    			if(h==0 && m1==0 && m2==0 && s1==0 && s2 == 0){
	    				remoteViews.setTextViewText(R.id.widget_timebox_sec_2_white, "");
	    			} else {
	    				remoteViews.setTextViewText(R.id.widget_timebox_sec_2_white, ""+s2);
	    			}
	    			
				} else if(mesg.what==1||mesg.what==5){ //볼륨조절
					remoteViews.setViewVisibility(R.id.widget_timer_white, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_volume_white, View.VISIBLE);
					remoteViews.setViewVisibility(R.id.widget_music_off_white, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_music_off_plus_white, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_airplane_white, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_threeg_wifi_white, View.GONE);
					
					// The level shown is the current STREAM_MUSIC volume, read at the moment the
					// message is handled.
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
					
					// Exactly one of the sixteen level images is shown. The loop above hid them
					// all first.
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
						remoteViews.setViewVisibility(R.id.widget_volume_0_white, View.VISIBLE);
						break;
					}
					}
					
				} else if(mesg.what==2){ //노래끄기
					remoteViews.setViewVisibility(R.id.widget_timer_white, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_volume_white, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_music_off_white, View.VISIBLE);
					remoteViews.setViewVisibility(R.id.widget_music_off_plus_white, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_airplane_white, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_threeg_wifi_white, View.GONE);
					
				} else if(mesg.what==3){ //노래끄기+
					remoteViews.setViewVisibility(R.id.widget_timer_white, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_volume_white, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_music_off_white, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_music_off_plus_white, View.VISIBLE);
					remoteViews.setViewVisibility(R.id.widget_airplane_white, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_threeg_wifi_white, View.GONE);
					
				} else if(mesg.what==4){ //3G/Wifi Off
					remoteViews.setViewVisibility(R.id.widget_timer_white, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_volume_white, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_music_off_white, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_music_off_plus_white, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_airplane_white, View.VISIBLE);
					remoteViews.setViewVisibility(R.id.widget_threeg_wifi_white, View.GONE);
					
					/** 비행기 모드로 자동 전환되기까지 남은 시간을 문자열로 보여준다.*/
					long airplaneModeTurnOffTime_long = options.getLong("radioOffTime", System.currentTimeMillis());
					airplaneModeTurnOffTime_long = airplaneModeTurnOffTime_long - System.currentTimeMillis();
		    		// The 300000 ms cap keeps the minutes to a single digit, which is all the
		    		// "m:ss" text below has room for.
		    		if(airplaneModeTurnOffTime_long > 300000) { //남은 시간이 5분 이상이면 5분으로 고정
		    			airplaneModeTurnOffTime_long = 300000;
		    		}
	    			if(airplaneModeTurnOffTime_long<0) { 
	    				airplaneModeTurnOffTime_long = 0;
	    			}
	    			
	    			String airplaneModeTurnOffTime = "";
	    			int airplaneModeTurnOffTime_int = 
	    					((int)airplaneModeTurnOffTime_long)/60000; 
	    			// The extra % 60 % 10 never changes the value here, because the cap keeps
	    			// minutes within 0..5.
	    			int airplaneModeTurnOffTime_m1 = (airplaneModeTurnOffTime_int)%60%10;
	    			airplaneModeTurnOffTime = airplaneModeTurnOffTime + airplaneModeTurnOffTime_m1 + ":";
	    			
	    			// 125,000 ms gives m1 = 2, s1 = 0, s2 = 5, so the text is "2:05". 300,000 ms
	    			// gives "5:00".
	    			int airplaneModeTurnOffTime_s1 = (int) (((airplaneModeTurnOffTime_long%60000) - (airplaneModeTurnOffTime_long%60000)%10) / 10000);
	    			airplaneModeTurnOffTime = airplaneModeTurnOffTime + airplaneModeTurnOffTime_s1;
	    			int airplaneModeTurnOffTime_s2 = (int) ((airplaneModeTurnOffTime_long%10000)/1000);
	    			airplaneModeTurnOffTime = airplaneModeTurnOffTime + airplaneModeTurnOffTime_s2;
	    			
	    			remoteViews.setTextViewText(R.id.widget_airplane_text_white, airplaneModeTurnOffTime);
	    			
	    			/** 비행기모드가 아님을 확인하고 -> 3g/Wifi 버튼으로 교체.*/
	    			int isAirplaneMode;
	    			// From API 17 the airplane-mode flag lives in Settings.Global, and the
	    			// Settings.System key is deprecated for it. Both reads default to 0 (off) when
	    			// the setting is absent.
	    			if(Build.VERSION.SDK_INT>=17){
	    				isAirplaneMode = Settings.Global.getInt(context.getContentResolver(),
	    						Settings.Global.AIRPLANE_MODE_ON, 0);
	    			}else{
	    				isAirplaneMode = Settings.System.getInt(context.getContentResolver(),
	    						Settings.System.AIRPLANE_MODE_ON, 0);
	    			}
	    			
	    			// The panel switches to the 3G/Wifi button only when the countdown has reached
	    			// 0 and the device is not in airplane mode. A finished countdown with airplane
	    			// mode on keeps the airplane panel showing "0:00".
	    			if((airplaneModeTurnOffTime_long==0)&&(isAirplaneMode==0)){
	    				remoteViews.setViewVisibility(R.id.widget_airplane_white, View.GONE);
						remoteViews.setViewVisibility(R.id.widget_threeg_wifi_white, View.VISIBLE);
	    			}
				} else if(mesg.what==-1){ //위젯끄기
					// This is the stop path, reached from StopServiceThread. The thread is
					// interrupted if present, and the field is cleared in either case.
					if(widgetThread!=null){
	    				widgetThread.interrupt();
	    			}
	    			widgetThread = null;
		    		
	    			// All six services are stopped every time. stopService on a service that is
	    			// not running just returns false, so the order and repetition do no harm.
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
	    			
					remoteViews.setViewVisibility(R.id.widget_timer_white, View.VISIBLE);
					remoteViews.setViewVisibility(R.id.widget_volume_white, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_music_off_white, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_music_off_plus_white, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_airplane_white, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_threeg_wifi_white, View.GONE);
					
					// The stored preset is in minutes and defaults to 30. The panel shows it as a
					// stopped timer: 30 gives blank, "3", "0", "0", "0", and 90 gives "1", "3",
					// "0", "0", "0".
					int setHour = options.getInt("musicPlayingTime", 30);
	    			int leftHour = setHour - (setHour%60);
	    			leftHour = leftHour/60;
	    			if(leftHour==0){
	    				// This path writes the text for all three themes' ids, not just the
	    				// current theme's, in the same RemoteViews.
	    				remoteViews.setTextViewText(R.id.widget_timebox_hour_white, ""); 
	    				remoteViews.setTextViewText(R.id.widget_timebox_hour_gray, ""); 
	    				remoteViews.setTextViewText(R.id.widget_timebox_hour_brown, ""); 
	    			} else {
	    				remoteViews.setTextViewText(R.id.widget_timebox_hour_white, ""+leftHour);
	    				remoteViews.setTextViewText(R.id.widget_timebox_hour_gray, ""+leftHour);
	    				remoteViews.setTextViewText(R.id.widget_timebox_hour_brown, ""+leftHour);
	    			}
	    			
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
	    			
	    			// Unlike the running timer, the last minute digit is never blank here. A
	    			// preset of 0 shows blank, blank, "0", "0", "0".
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
	    			
	    			// The seconds always reset to "0" "0", because a preset is whole minutes.
	    			remoteViews.setTextViewText(R.id.widget_timebox_sec_1_white, "0"); 
	    			remoteViews.setTextViewText(R.id.widget_timebox_sec_1_gray, "0"); 
	    			remoteViews.setTextViewText(R.id.widget_timebox_sec_1_brown, "0");
	    			remoteViews.setTextViewText(R.id.widget_timebox_sec_2_white, "0");
	    			remoteViews.setTextViewText(R.id.widget_timebox_sec_2_gray, "0");
	    			remoteViews.setTextViewText(R.id.widget_timebox_sec_2_brown, "0");
	    			
	    			// Every arrow has a noevent twin. This block shows the normal arrows, and the
	    			// next block hides the twins in all three themes.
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
					remoteViews.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_noevent_gray, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_noevent_brown, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_noevent_white, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_noevent_gray, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_noevent_brown, View.GONE);

					// If "isChecked" is missing it defaults to false, which shows the unchecked
					// button.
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
		    		remoteViews.setViewVisibility(R.id.widget_start_button_gray, View.VISIBLE);
		    		remoteViews.setViewVisibility(R.id.widget_start_button_brown, View.VISIBLE);
					remoteViews.setViewVisibility(R.id.widget_stop_button_white, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_stop_button_gray, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_stop_button_brown, View.GONE);

				}
			} else if(transparent==1){ //gray
				if(mesg.what==0){ //타이머
					remoteViews.setViewVisibility(R.id.widget_timer_gray, View.VISIBLE);
					remoteViews.setViewVisibility(R.id.widget_volume_gray, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_music_off_gray, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_music_off_plus_gray, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_airplane_gray, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_threeg_wifi_gray, View.GONE);

	    			// This is the same remaining-time arithmetic as the white timer branch. The
	    			// cast here also narrows to int before dividing.
	    			long musicPlayingTime_long = options.getLong("musicOffTimeService", System.currentTimeMillis()) - System.currentTimeMillis();
		    		int l = (int) musicPlayingTime_long/60000; //정수형으로 바꿔주기 위함
	    			if(l<0) l = 0;
	    			if(musicPlayingTime_long<0) musicPlayingTime_long = 0;
	    			
		    		int h = ((l - l%60) / 60);
	    			/** 아무 시간도 남아있지 않을 때는 빈칸을 넣는다.*/
	    			if(h==0){
	    				remoteViews.setTextViewText(R.id.widget_timebox_hour_gray, "");
	    			} else {
	    				remoteViews.setTextViewText(R.id.widget_timebox_hour_gray, ""+h);
	    			}
	    			
	    			int m1 = (((l%60)-(l%60)%10) / 10);
	    			if(h==0 && m1==0){
	    				remoteViews.setTextViewText(R.id.widget_timebox_min_1_gray, "");
	    			} else {
	    			remoteViews.setTextViewText(R.id.widget_timebox_min_1_gray, ""+m1);
	    			}
	    			
	    			int m2 = (l%60)%10;
	    			if(h==0 && m1==0 && m2==0){
	    				remoteViews.setTextViewText(R.id.widget_timebox_min_2_gray, "");
	    			} else {
	    				remoteViews.setTextViewText(R.id.widget_timebox_min_2_gray, ""+m2);
	    			}
	    			
	    			int s1 = 
	    					(int) (((musicPlayingTime_long%60000) - (musicPlayingTime_long%60000)%10) / 10000);
	    			if(h==0 && m1==0 && m2==0 && s1==0){
	    				remoteViews.setTextViewText(R.id.widget_timebox_sec_1_gray, "");
	    			} else {
	    				remoteViews.setTextViewText(R.id.widget_timebox_sec_1_gray, ""+s1);
	    			}
	    			
	    			int s2 = (int) (((musicPlayingTime_long%10000)) / 1000);
	    			if(h==0 && m1==0 && m2==0 && s1==0 && s2 == 0){
	    				remoteViews.setTextViewText(R.id.widget_timebox_sec_2_gray, "");
	    			} else {
	    				remoteViews.setTextViewText(R.id.widget_timebox_sec_2_gray, ""+s2);
	    			}
	    			
				} else if(mesg.what==1||mesg.what==5){ //볼륨조절
					remoteViews.setViewVisibility(R.id.widget_timer_gray, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_volume_gray, View.VISIBLE);
					remoteViews.setViewVisibility(R.id.widget_music_off_gray, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_music_off_plus_gray, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_airplane_gray, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_threeg_wifi_gray, View.GONE);
					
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
						remoteViews.setViewVisibility(R.id.widget_volume_0_gray, View.VISIBLE);
						break;
					}
					}
					
				} else if(mesg.what==2){ //노래끄기
					remoteViews.setViewVisibility(R.id.widget_timer_gray, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_volume_gray, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_music_off_gray, View.VISIBLE);
					remoteViews.setViewVisibility(R.id.widget_music_off_plus_gray, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_airplane_gray, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_threeg_wifi_gray, View.GONE);
					
				} else if(mesg.what==3){ //노래끄기+
					remoteViews.setViewVisibility(R.id.widget_timer_gray, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_volume_gray, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_music_off_gray, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_music_off_plus_gray, View.VISIBLE);
					remoteViews.setViewVisibility(R.id.widget_airplane_gray, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_threeg_wifi_gray, View.GONE);
					
				} else if(mesg.what==4){ //3G/Wifi Off
					remoteViews.setViewVisibility(R.id.widget_timer_gray, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_volume_gray, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_music_off_gray, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_music_off_plus_gray, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_airplane_gray, View.VISIBLE);
					remoteViews.setViewVisibility(R.id.widget_threeg_wifi_gray, View.GONE);
					
					/** 비행기 모드로 자동 전환되기까지 남은 시간을 문자열로 보여준다.*/
					long airplaneModeTurnOffTime_long = options.getLong("radioOffTime", System.currentTimeMillis());
					airplaneModeTurnOffTime_long = airplaneModeTurnOffTime_long - System.currentTimeMillis();
		    		if(airplaneModeTurnOffTime_long > 300000) { //남은 시간이 5분 이상이면 5분으로 고정
		    			airplaneModeTurnOffTime_long = 300000;
		    		}
	    			if(airplaneModeTurnOffTime_long<0) { 
	    				airplaneModeTurnOffTime_long = 0;
	    			}
	    			
	    			String airplaneModeTurnOffTime = "";
	    			int airplaneModeTurnOffTime_int = 
	    					((int)airplaneModeTurnOffTime_long)/60000; 
	    			int airplaneModeTurnOffTime_m1 = (airplaneModeTurnOffTime_int)%60%10;
	    			airplaneModeTurnOffTime = airplaneModeTurnOffTime + airplaneModeTurnOffTime_m1 + ":";
	    			
	    			int airplaneModeTurnOffTime_s1 = (int) (((airplaneModeTurnOffTime_long%60000) - (airplaneModeTurnOffTime_long%60000)%10) / 10000);
	    			airplaneModeTurnOffTime = airplaneModeTurnOffTime + airplaneModeTurnOffTime_s1;
	    			int airplaneModeTurnOffTime_s2 = (int) ((airplaneModeTurnOffTime_long%10000)/1000);
	    			airplaneModeTurnOffTime = airplaneModeTurnOffTime + airplaneModeTurnOffTime_s2;
	    			
	    			remoteViews.setTextViewText(R.id.widget_airplane_text_gray, airplaneModeTurnOffTime);
	    			
	    			/** 비행기모드가 아님을 확인하고 -> 3g/Wifi 버튼으로 교체.*/
	    			int isAirplaneMode;
	    			if(Build.VERSION.SDK_INT>=17){
	    				isAirplaneMode = Settings.Global.getInt(context.getContentResolver(),
	    						Settings.Global.AIRPLANE_MODE_ON, 0);
	    			}else{
	    				isAirplaneMode = Settings.System.getInt(context.getContentResolver(),
	    						Settings.System.AIRPLANE_MODE_ON, 0);
	    			}
	    			
	    			if((airplaneModeTurnOffTime_long==0)&&(isAirplaneMode==0)){
	    				remoteViews.setViewVisibility(R.id.widget_airplane_gray, View.GONE);
						remoteViews.setViewVisibility(R.id.widget_threeg_wifi_gray, View.VISIBLE);
	    			}
				} else if(mesg.what==-1){ //위젯끄기
					if(widgetThread!=null){
	    				widgetThread.interrupt();
	    			}
	    			widgetThread = null;
		    		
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
	    			
					remoteViews.setViewVisibility(R.id.widget_timer_gray, View.VISIBLE);
					remoteViews.setViewVisibility(R.id.widget_volume_gray, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_music_off_gray, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_music_off_plus_gray, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_airplane_gray, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_threeg_wifi_gray, View.GONE);
					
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
	    			
	    			remoteViews.setTextViewText(R.id.widget_timebox_sec_1_white, "0"); 
	    			remoteViews.setTextViewText(R.id.widget_timebox_sec_1_gray, "0"); 
	    			remoteViews.setTextViewText(R.id.widget_timebox_sec_1_brown, "0");
	    			remoteViews.setTextViewText(R.id.widget_timebox_sec_2_white, "0");
	    			remoteViews.setTextViewText(R.id.widget_timebox_sec_2_gray, "0");
	    			remoteViews.setTextViewText(R.id.widget_timebox_sec_2_brown, "0");
	    			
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
					remoteViews.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_noevent_gray, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_noevent_brown, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_noevent_white, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_noevent_gray, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_noevent_brown, View.GONE);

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
		    		remoteViews.setViewVisibility(R.id.widget_start_button_gray, View.VISIBLE);
		    		remoteViews.setViewVisibility(R.id.widget_start_button_brown, View.VISIBLE);
					remoteViews.setViewVisibility(R.id.widget_stop_button_white, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_stop_button_gray, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_stop_button_brown, View.GONE);
				}
			} else if(transparent==2){ //brown
				if(mesg.what==0){ //타이머
					remoteViews.setViewVisibility(R.id.widget_timer_brown, View.VISIBLE);
					remoteViews.setViewVisibility(R.id.widget_volume_brown, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_music_off_brown, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_music_off_plus_brown, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_airplane_brown, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_threeg_wifi_brown, View.GONE);

	    			// This is the same remaining-time arithmetic as the white timer branch.
	    			long musicPlayingTime_long = options.getLong("musicOffTimeService", System.currentTimeMillis()) - System.currentTimeMillis();
		    		int l = (int) musicPlayingTime_long/60000; //정수형으로 바꿔주기 위함
	    			if(l<0) l = 0;
	    			if(musicPlayingTime_long<0) musicPlayingTime_long = 0;
	    			
		    		int h = ((l - l%60) / 60);
	    			/** 아무 시간도 남아있지 않을 때는 빈칸을 넣는다.*/
	    			if(h==0){
	    				remoteViews.setTextViewText(R.id.widget_timebox_hour_brown, "");
	    			} else {
	    				remoteViews.setTextViewText(R.id.widget_timebox_hour_brown, ""+h);
	    			}
	    			
	    			int m1 = (((l%60)-(l%60)%10) / 10);
	    			if(h==0 && m1==0){
	    				remoteViews.setTextViewText(R.id.widget_timebox_min_1_brown, "");
	    			} else {
	    			remoteViews.setTextViewText(R.id.widget_timebox_min_1_brown, ""+m1);
	    			}
	    			
	    			int m2 = (l%60)%10;
	    			if(h==0 && m1==0 && m2==0){
	    				remoteViews.setTextViewText(R.id.widget_timebox_min_2_brown, "");
	    			} else {
	    				remoteViews.setTextViewText(R.id.widget_timebox_min_2_brown, ""+m2);
	    			}
	    			
	    			int s1 = 
	    					(int) (((musicPlayingTime_long%60000) - (musicPlayingTime_long%60000)%10) / 10000);
	    			if(h==0 && m1==0 && m2==0 && s1==0){
	    				remoteViews.setTextViewText(R.id.widget_timebox_sec_1_brown, "");
	    			} else {
	    				remoteViews.setTextViewText(R.id.widget_timebox_sec_1_brown, ""+s1);
	    			}
	    			
	    			int s2 = (int) (((musicPlayingTime_long%10000)) / 1000);
	    			if(h==0 && m1==0 && m2==0 && s1==0 && s2 == 0){
	    				remoteViews.setTextViewText(R.id.widget_timebox_sec_2_brown, "");
	    			} else {
	    				remoteViews.setTextViewText(R.id.widget_timebox_sec_2_brown, ""+s2);
	    			}
	    			
				} else if(mesg.what==1||mesg.what==5){ //볼륨조절
					remoteViews.setViewVisibility(R.id.widget_timer_brown, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_volume_brown, View.VISIBLE);
					remoteViews.setViewVisibility(R.id.widget_music_off_brown, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_music_off_plus_brown, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_airplane_brown, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_threeg_wifi_brown, View.GONE);
					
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
						remoteViews.setViewVisibility(R.id.widget_volume_0_brown, View.VISIBLE);
						break;
					}
					}
					
				} else if(mesg.what==2){ //노래끄기
					remoteViews.setViewVisibility(R.id.widget_timer_brown, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_volume_brown, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_music_off_brown, View.VISIBLE);
					remoteViews.setViewVisibility(R.id.widget_music_off_plus_brown, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_airplane_brown, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_threeg_wifi_brown, View.GONE);
					
				} else if(mesg.what==3){ //노래끄기+
					remoteViews.setViewVisibility(R.id.widget_timer_brown, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_volume_brown, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_music_off_brown, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_music_off_plus_brown, View.VISIBLE);
					remoteViews.setViewVisibility(R.id.widget_airplane_brown, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_threeg_wifi_brown, View.GONE);

				} else if(mesg.what==4){ //3G/Wifi Off
					remoteViews.setViewVisibility(R.id.widget_timer_brown, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_volume_brown, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_music_off_brown, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_music_off_plus_brown, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_airplane_brown, View.VISIBLE);
					remoteViews.setViewVisibility(R.id.widget_threeg_wifi_brown, View.GONE);
					
					/** 비행기 모드로 자동 전환되기까지 남은 시간을 문자열로 보여준다.*/
					long airplaneModeTurnOffTime_long = options.getLong("radioOffTime", System.currentTimeMillis());
					airplaneModeTurnOffTime_long = airplaneModeTurnOffTime_long - System.currentTimeMillis();
		    		if(airplaneModeTurnOffTime_long > 300000) { //남은 시간이 5분 이상이면 5분으로 고정
		    			airplaneModeTurnOffTime_long = 300000;
		    		}
	    			if(airplaneModeTurnOffTime_long<0) { 
	    				airplaneModeTurnOffTime_long = 0;
	    			}
	    			
	    			String airplaneModeTurnOffTime = "";
	    			int airplaneModeTurnOffTime_int = 
	    					((int)airplaneModeTurnOffTime_long)/60000; 
	    			int airplaneModeTurnOffTime_m1 = (airplaneModeTurnOffTime_int)%60%10;
	    			airplaneModeTurnOffTime = airplaneModeTurnOffTime + airplaneModeTurnOffTime_m1 + ":";
	    			
	    			int airplaneModeTurnOffTime_s1 = (int) (((airplaneModeTurnOffTime_long%60000) - (airplaneModeTurnOffTime_long%60000)%10) / 10000);
	    			airplaneModeTurnOffTime = airplaneModeTurnOffTime + airplaneModeTurnOffTime_s1;
	    			int airplaneModeTurnOffTime_s2 = (int) ((airplaneModeTurnOffTime_long%10000)/1000);
	    			airplaneModeTurnOffTime = airplaneModeTurnOffTime + airplaneModeTurnOffTime_s2;
	    			
	    			remoteViews.setTextViewText(R.id.widget_airplane_text_brown, airplaneModeTurnOffTime);
	    			
	    			/** 비행기모드가 아님을 확인하고 -> 3g/Wifi 버튼으로 교체.*/
	    			int isAirplaneMode;
	    			if(Build.VERSION.SDK_INT>=17){
	    				isAirplaneMode = Settings.Global.getInt(context.getContentResolver(),
	    						Settings.Global.AIRPLANE_MODE_ON, 0);
	    			}else{
	    				isAirplaneMode = Settings.System.getInt(context.getContentResolver(),
	    						Settings.System.AIRPLANE_MODE_ON, 0);
	    			}
	    			
	    			if((airplaneModeTurnOffTime_long==0)&&(isAirplaneMode==0)){
	    				remoteViews.setViewVisibility(R.id.widget_airplane_brown, View.GONE);
						remoteViews.setViewVisibility(R.id.widget_threeg_wifi_brown, View.VISIBLE);
	    			}
				} else if(mesg.what==-1){ //위젯끄기
					if(widgetThread!=null){
	    				widgetThread.interrupt();
	    			}
	    			widgetThread = null;
		    		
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
	    			
					remoteViews.setViewVisibility(R.id.widget_timer_brown, View.VISIBLE);
					remoteViews.setViewVisibility(R.id.widget_volume_brown, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_music_off_brown, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_music_off_plus_brown, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_airplane_brown, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_threeg_wifi_brown, View.GONE);
					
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
	    			
	    			remoteViews.setTextViewText(R.id.widget_timebox_sec_1_white, "0"); 
	    			remoteViews.setTextViewText(R.id.widget_timebox_sec_1_gray, "0"); 
	    			remoteViews.setTextViewText(R.id.widget_timebox_sec_1_brown, "0");
	    			remoteViews.setTextViewText(R.id.widget_timebox_sec_2_white, "0");
	    			remoteViews.setTextViewText(R.id.widget_timebox_sec_2_gray, "0");
	    			remoteViews.setTextViewText(R.id.widget_timebox_sec_2_brown, "0");
	    			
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
					remoteViews.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_noevent_gray, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_noevent_brown, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_noevent_white, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_noevent_gray, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_noevent_brown, View.GONE);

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
		    		remoteViews.setViewVisibility(R.id.widget_start_button_gray, View.VISIBLE);
		    		remoteViews.setViewVisibility(R.id.widget_start_button_brown, View.VISIBLE);
					remoteViews.setViewVisibility(R.id.widget_stop_button_white, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_stop_button_gray, View.GONE);
					remoteViews.setViewVisibility(R.id.widget_stop_button_brown, View.GONE);
				}
			}

			/** 이제 다 됐으므로 변경 사항 전달. */
			AppWidgetManager manager = AppWidgetManager.getInstance(context);
	        // This pushes the same RemoteViews to every id read from preferences. With
	        // widgetLength 0 the array is empty and no widget changes. A missing "widgetId" key
	        // contributes id 0.
	        manager.updateAppWidget(appWidgetIds, remoteViews);
		}
	};

	/** stopServiceThread */
	class StopServiceThread extends Thread {
		/**
		 * This must equal the what value that handleMessage treats as the stop path (-1).
		 */
		final int End = -1;
    	Handler mHandler;
    	Context context;
    	
    	/**
    	 * The handler passed in must be one whose handleMessage accepts a Context in obj, like the
    	 * one above.
    	 */
    	public StopServiceThread(Handler mHandler, Context context){
    		this.mHandler = mHandler;
    		this.context = context;
    	}
    	
    	@Override
    	public void run(){
    		try {
				// The one-second delay comes before the message, so an interrupt inside that
				// second cancels the stop.
				sleep(1000);
				Message msg = new Message(); /** Message 선언 */
				msg.what = End;
				// The handler casts obj straight to Context, so this must be a Context.
				msg.obj = context;
				// sendMessage queues the message on the handler's looper. The widget update then
				// happens there and not on this thread.
				mHandler.sendMessage(msg); /** Handler에 context 보냄 - widget Update 위함 */
    		} catch(InterruptedException e) {
    			MODebug.log("Widget : stopServiceThread : Interrupted Exception Occured");
    		}
		}
    }
    private StopServiceThread mStopServiceThread;
	
}
