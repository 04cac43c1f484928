package asia.utopia.musicoff;

import java.util.List;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.Service;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

public class WidgetProviderReceiver extends AppWidgetProvider{
	public static class UpdateService extends Service {
		// Binding is not supported.
		public IBinder onBind(Intent intent) {
			return null;
		}
	}
	
	class WidgetThread extends Thread { // 서비스 상태 갱신을 위한 스레드
		/**
		 * These values become msg.what for the handler. End must stay -1, because it doubles as
		 * the "nothing running" value and must match StopServiceThread.End.
		 */
		final int Timer = 0, VolumeDown = 1, MusicOff = 2, MusicOffPlus = 3,
				Radio = 4, VolumeBack = 5, End = -1;
		Context context;
		Handler mHandler;
		
		public WidgetThread(Handler h, Context c) {
			mHandler = h;
			context = c;
		}

		public void run() {
			int serviceID, countEnd = 0;
			// Runs until interrupted. The interrupt is only noticed during sleep.
			while(true) {
				try {
					Thread.sleep(200); // 0.2초마다 상태 갱신
				} catch (InterruptedException e) {
					MODebug.error("Widget : widgetThread : Interrupted Exception Occured");
					return;
				}
				ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);// 상태 가져오기
				List<RunningServiceInfo> rs = am.getRunningServices(Integer.MAX_VALUE);
				serviceID = -1; // initialize ID sets to closed
				// The loop stops at the first match in the order the system lists services, so if
				// two of these services run at once, the one reported depends on that order, not
				// on the order of these checks.
				for (RunningServiceInfo service : rs) {
					// These names must equal the services' fully qualified class names. A renamed
					// service is silently reported as not running.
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
					countEnd++;
				}
				else{
					Message msg = new Message();
					msg.what = End;
					msg.obj = context;
					mHandler.sendMessage(msg);
				}
			}
		}
	}
	
	class StopServiceThread extends Thread { // 1초 대기를 위한 스레드
		final int End = -1;
		Context context;
		Handler mHandler;
		
		public StopServiceThread (Handler h, Context c) {
			mHandler = h;
			context = c;
		}

		public void run() {
			try {
				// If interrupted here, End is never sent.
				Thread.sleep(1000); // 1초 대기 (서비스 종료를 위해)
				Message msg = new Message();
				msg.what = End;
				msg.obj = context;
				mHandler.sendMessage(msg);
			}
			catch (InterruptedException e) {
				MODebug.log("Widget : stopServiceThread : Interrupted Exception Occured");
			}
		}
	}
}
