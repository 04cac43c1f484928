package asia.utopia.musicoff;

import android.app.ActivityManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import asia.utopia.musicoff.service.MusicOffPlusService;
import asia.utopia.musicoff.service.MusicOffService;
import asia.utopia.musicoff.service.RadioService;
import asia.utopia.musicoff.service.TimerService;
import asia.utopia.musicoff.service.VolumeBackService;
import asia.utopia.musicoff.service.VolumeDownService;

/**
 * Receives the widget's button and refresh broadcasts. Each branch changes one freshly built
 * RemoteViews, and the last line pushes it to every widget id stored in the preferences. Every
 * visual change is applied to all three colour variants (white, gray, brown) so they stay in step
 * whichever one the layout shows.
 */
public class WidgetProviderReceiver extends AppWidgetProvider {
	SharedPreferences options;
	private StopServiceThread mStopServiceThread;
	/**
	 * Sends the End message to the handler one second after it starts. If interrupted during that
	 * second it sends nothing and only logs, which is how the START branch cancels a pending stop.
	 */
	class StopServiceThread extends Thread {
		/**
		 * Message code the handler receives. The message's obj carries the Context given to the
		 * constructor.
		 */
		final int End = -1;
		Handler mHandler;
		Context context;
		
		public StopServiceThread(Handler handler, Context context) {
			mHandler = handler;
			this.context = context;
		}
		
		@Override
		public void run() {
			try {
				// If interrupt() arrives while sleeping, control jumps to the catch and the
				// message below is never sent.
				Thread.sleep(1000);
				Message msg = new Message();
				msg.what = End;
				msg.obj = context;
				mHandler.sendMessage(msg);
			} catch (InterruptedException e) {
				MODebug.log("Widget : stopServiceThread : Interrupted Exception Occured");
			}
		}
	}
	
	private WidgetThread widgetThread;

	@Override
	public void onReceive(Context context, Intent intent) {
		// The base class dispatches the standard widget broadcasts to onUpdate, onDeleted and the
		// like. The custom actions below are not among them, so they are handled here.
		super.onReceive(context, intent);
		Log.i("MusicOff", "Widget : onReceive()");
		
        try {
        	// Reads the "MusicOffOption" preferences of the asia.utopia.musicoff package. Mode 0
        	// is MODE_PRIVATE.
        	Context otherContext = context.createPackageContext("asia.utopia.musicoff", 0);
			options = otherContext.getSharedPreferences("MusicOffOption", 0);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
        
        // The widget ids are stored as a count plus keys widgetId0 .. widgetId(n-1). A count of 0
        // gives an empty array, so the final update reaches no widget. A missing index reads as id
        // 0.
        int widgetLength = options.getInt("widgetLength", 0);
        int[] appWidgetIds = new int[widgetLength];
        for(int i = 0; i < widgetLength; i++) {
        	appWidgetIds[i] = options.getInt("widgetId" + i, 0);
        }
		
        // updateAppWidget replaces the widget's views with this object. Anything a branch does not
        // set here falls back to what the layout defines.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		
		if("asia.utopia.musicoff.button.up.hour".equals(intent.getAction())) {
			Log.i("MusicOff", "Widget : Button arrow hour up");
			// musicPlayingTime is a whole number of minutes with a default of 30. The cap of 599
			// (9 h 59 min) keeps the hour to a single digit. Example: 570 + 60 = 630 is stored as
			// 599.
			int musicPlayingTime = options.getInt("musicPlayingTime", 30) + 60;
			if(musicPlayingTime > 599) {
				musicPlayingTime = 599;
			}
			// commit() writes synchronously, so the new value is saved before the views are built
			// from it.
			SharedPreferences.Editor editor = options.edit();
			editor.putInt("musicPlayingTime", musicPlayingTime);
			editor.commit();

			// The stored minutes are split into digits h:m1m2. Example: 125 gives hour 2, min_1 2,
			// min_2 5. Leading zeros are blanked, so 5 shows as "", "", "5".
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
			// Tens of minutes. Example: 125 % 60 = 5 gives 0, and 185 % 60 = 5 also gives 0. It
			// shows as blank only when the hour is blank too.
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
			// A total of 0 still shows "0" in the last digit, so the time box is never empty.
			if(musicPlayingTime_hour == 0 && musicPlayingTime_min_1 == 0 && musicPlayingTime_min_2 == 0) {
				views.setTextViewText(R.id.widget_timebox_min_2_white, "0");
				views.setTextViewText(R.id.widget_timebox_min_2_gray, "0");
				views.setTextViewText(R.id.widget_timebox_min_2_brown, "0");
			} else {
				views.setTextViewText(R.id.widget_timebox_min_2_white, musicPlayingTime_min_2+"");
				views.setTextViewText(R.id.widget_timebox_min_2_gray, musicPlayingTime_min_2+"");
				views.setTextViewText(R.id.widget_timebox_min_2_brown, musicPlayingTime_min_2+"");
			}
			// Seconds always show "00" because the setting holds whole minutes. This same
			// digit-rendering block repeats in every time branch below.
			views.setTextViewText(R.id.widget_timebox_sec_1_white, "0");
			views.setTextViewText(R.id.widget_timebox_sec_1_gray, "0");
			views.setTextViewText(R.id.widget_timebox_sec_1_brown, "0");
			views.setTextViewText(R.id.widget_timebox_sec_2_white, "0");
			views.setTextViewText(R.id.widget_timebox_sec_2_gray, "0");
			views.setTextViewText(R.id.widget_timebox_sec_2_brown, "0");
		} else if("asia.utopia.musicoff.button.down.hour".equals(intent.getAction())) {
			Log.i("MusicOff", "Widget : Button arrow hour down");
			// The result is clamped at 0 rather than kept at the remaining minutes. Example: 45 -
			// 60 = -15 is stored as 0, not 45.
			int musicPlayingTime = options.getInt("musicPlayingTime", 30) - 60;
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
		} else if("asia.utopia.musicoff.button.up.min.1".equals(intent.getAction())) {
			Log.i("MusicOff", "Widget : Button arrow min 1 up");
			// Steps by 10 minutes with the same 599 cap. Example: 595 + 10 = 605 is stored as 599.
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
			// Steps down by 10 minutes with a floor of 0. Example: 7 - 10 = -3 is stored as 0.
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
			// Steps by 1 minute with the same 599 cap.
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
			// Steps down by 1 minute with a floor of 0.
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
			Log.i("MusicOff", "Widget : Button AUTO");
			Boolean isChecked = Boolean.valueOf(options.getBoolean("isChecked", false));
			if(isChecked) {
				views.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_white, View.GONE);
				views.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_gray, View.GONE);
				views.setViewVisibility(R.id.widget_auto_music_off_mode_button_checked_brown, View.GONE);
				views.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_white, View.VISIBLE);
				views.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_gray, View.VISIBLE);
				views.setViewVisibility(R.id.widget_auto_music_off_mode_button_unchecked_brown, View.VISIBLE);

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
				
				SharedPreferences.Editor editor = options.edit();
				editor.putBoolean("isChecked", true);
				editor.commit();
			}
		} else if("asia.utopia.musicoff.button.start".equals(intent.getAction())) {
			Log.i("MusicOff", "Widget Button START");
			// START proceeds only when isWidgetUnlocked() is true. Otherwise it opens
			// DialogActivity and changes no preferences or views.
			if(isWidgetUnlocked()) {
				// stop service thread if it's working
				if(mStopServiceThread != null) {
					// If the StopServiceThread is still inside its one-second sleep, this
					// interrupt means its End message is never sent after this start.
					mStopServiceThread.interrupt();
				}
				mStopServiceThread = null;
				
				// SharedPreferences setting to send start data to service
				long currentTime = System.currentTimeMillis();
				// Copies the current settings into the *Service keys in one commit. This happens
				// before startService below, so the service sees the settings as they were when
				// START was pressed.
				SharedPreferences.Editor editor_service = options.edit();
		        editor_service.putLong("musicOffTimeService", currentTime + (options.getInt("musicPlayingTime", 30) * 60 * 1000));
		        editor_service.putBoolean("isCheckedService", options.getBoolean("isChecked", false));
		        editor_service.putBoolean("musicOffPlusService", options.getBoolean("musicOffPlus", false));
		        editor_service.putBoolean("radioOffService", options.getBoolean("radioOff", false));
		        editor_service.putInt("volumeDownTermService", options.getInt("volumeDownTerm", 0));
		        editor_service.putInt("sensitivityService", options.getInt("sensitivity", 10));
		        editor_service.putInt("sleepPlaceService", options.getInt("sleepPlace", 1));
		        editor_service.commit();
				// Stores the same timestamp used for musicOffTimeService as the start time.
				SharedPreferences.Editor editor = options.edit();
				editor.putLong("currentTime", currentTime);
				editor.commit();

				// Swaps START for STOP in all three colour variants.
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
				widgetThread = new WidgetThread(mHandler, context);
				widgetThread.setDaemon(true);
				widgetThread.start();

		        unclickableButtons(context);

				// Starts the service only after both commits above, so the saved values are
				// already on disk.
				Intent intent_service_start = new Intent(context.getApplicationContext(), TimerService.class);
				context.getApplicationContext().startService(intent_service_start);
			} else {
				Intent intent_widget_dialog = new Intent(context.getApplicationContext(), DialogActivity.class);
				// started from a receiver context, so a new task is required
				intent_widget_dialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent_widget_dialog);
			}
		} else if("asia.utopia.musicoff.button.stop".equals(intent.getAction())) {
			Log.i("MusicOff", "Widget Button STOP");
			
			// A repeated STOP replaces the pending StopServiceThread. Only the latest one can
			// deliver End.
			if(mStopServiceThread != null) {
				mStopServiceThread.interrupt();
			}
			mStopServiceThread = null;
			// The End message reaches the handler about one second after the stopService calls
			// below.
			mStopServiceThread = new StopServiceThread(mHandler, context);
			mStopServiceThread.setDaemon(true);
			mStopServiceThread.start();

			// Every service the timer may have started is stopped, whichever ones are actually
			// running. stopService on a service that is not running just returns false.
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

			clickableButtons(context);

			// Swaps STOP back to START in all three colour variants.
			views.setViewVisibility(R.id.widget_start_button_white, View.VISIBLE);
			views.setViewVisibility(R.id.widget_start_button_gray, View.VISIBLE);
			views.setViewVisibility(R.id.widget_start_button_brown, View.VISIBLE);
			views.setViewVisibility(R.id.widget_stop_button_white, View.GONE);
			views.setViewVisibility(R.id.widget_stop_button_gray, View.GONE);
			views.setViewVisibility(R.id.widget_stop_button_brown, View.GONE);
		} else if("asia.utopia.musicoff.widget.update".equals(intent.getAction())) {
			Log.i("MusicOff", "Widget UPDATE");
			
			// 투명도 조절
			int transparent = options.getInt("transparent", 1);
			// 0, 1 and 2 each show exactly one of the three background layouts. The default is 1.
			// Any other value sets none of them, leaving the layout's own visibility.
			if(transparent == 0) {
				views.setViewVisibility(R.id.widget_transparent_layout, View.VISIBLE);
				views.setViewVisibility(R.id.widget_transparent_half_layout, View.GONE);
				views.setViewVisibility(R.id.widget_transparent_un_layout, View.GONE);
			} else if(transparent == 1) {
				views.setViewVisibility(R.id.widget_transparent_layout, View.GONE);
				views.setViewVisibility(R.id.widget_transparent_half_layout, View.VISIBLE);
				views.setViewVisibility(R.id.widget_transparent_un_layout, View.GONE);
			} else if(transparent == 2) {
				views.setViewVisibility(R.id.widget_transparent_layout, View.GONE);
				views.setViewVisibility(R.id.widget_transparent_half_layout, View.GONE);
				views.setViewVisibility(R.id.widget_transparent_un_layout, View.VISIBLE);
			}

			// When isWidgetUnlocked() is false, only the background is refreshed. The AUTO button
			// and time digits keep their layout defaults.
			if(isWidgetUnlocked()) {
				// Redraws the AUTO button from the stored value without changing it, unlike the
				// toggle branch.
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

				// Redraws the time box from the saved minutes, with the same digit rules as the
				// arrow branches.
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
			// Shows STOP and restarts the WidgetThread as START does. It writes no preferences and
			// starts no service, and does nothing unless isWidgetUnlocked() is true.
			Log.i("MusicOff", "Widget UPDATE START");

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
				widgetThread = new WidgetThread(mHandler, context);
				widgetThread.setDaemon(true);
				widgetThread.start();

		        unclickableButtons(context);
			}
		} else if("asia.utopia.musicoff.widget.onupdate".equals(intent.getAction())) {
			Log.i("MusicOff", "Widget ONUPDATE");
			// On newer platform versions getRunningServices lists only the caller's own services,
			// which is all these checks need.
			ActivityManager manager=(ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
			// Any running UpdateService is stopped before a new start, so the start below always
			// follows a stop when one was running.
			for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
				if (UpdateService.class.getName().equals(service.service.getClassName())) { 
					context.stopService(new Intent(context, UpdateService.class));
				}
			}
			context.startService(new Intent(context, UpdateService.class));
			
			// isStarted is true when any of these four services is running. MusicOffService and
			// MusicOffPlusService are not checked here.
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
				if(widgetThread != null) {
					widgetThread.interrupt();
				}
				widgetThread = null;
				widgetThread = new WidgetThread(mHandler, context);
				widgetThread.setDaemon(true);
				widgetThread.start();
			}
		}
		
		// The ids come from the preferences, not from the intent. An action that matches no branch
		// still pushes the layout unchanged to every stored id.
		appWidgetManager.updateAppWidget(appWidgetIds, views);
	}
}
