package asia.utopia.musicoff;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager.NameNotFoundException;

import java.util.LinkedHashSet;

public class WidgetProviderReceiver extends AppWidgetProvider {
	SharedPreferences options;

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		MODebug.log("Widget : onUpdate");
		final int N = appWidgetIds.length;

		try {
			// Preferences are read through a context for this package so they live in the same
			// "MusicOffOption" file however the receiver is called.
			final Context moContext = context.createPackageContext("asia.utopia.musicoff", 0);
			options = moContext.getSharedPreferences("MusicOffOption", 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		Editor prefEditor = options.edit();

		// Merge the stored widget ids with the ones being updated, keeping order
		final LinkedHashSet<Integer> ids = new LinkedHashSet<Integer>();
		// Stored ids sit under keys widgetId0 to widgetId(widgetLength-1); an empty store gives
		// length 0.
		final int widgetLength = options.getInt("widgetLength", 0);

		for (int i = 0; i < widgetLength; i++) {
			ids.add(options.getInt("widgetId" + i, 0));
		}

		for (int i = 0; i < N; i++) {
			ids.add(appWidgetIds[i]);
			MODebug.log("widget id : " + appWidgetIds[i]);
		}

		// Duplicates collapse, keeping stored ids first: stored [3, 5] plus update [5, 7] saves
		// widgetLength 3 with ids 3, 5, 7.
		final int len = ids.size();
		prefEditor.putInt("widgetLength", len);

		int c = 0;
		for (final int id : ids) {
			prefEditor.putInt("widgetId" + c++, id);
		}

		// commit writes synchronously, so the merged list is saved before the service starts.
		prefEditor.commit();

		final ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		// Restart the update service if it is already running
		for (final RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {

			// The "$" form is the nested class's runtime name.
			if ("asia.utopia.musicoff.WidgetProviderReceiver$UpdateService".equals(service.service.getClassName())) {
				context.stopService(new Intent(context, UpdateService.class));
			}
		}

		context.startService(new Intent(context, UpdateService.class));

		boolean isRunning = false;

		// Any one of these four services counts as running.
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

		if (isRunning) {
			// The old thread is interrupted before it is replaced, so only one is kept.
			if (widgetThread != null)
				widgetThread.interrupt();
			widgetThread = null;
			widgetThread = new WidgetThread(mHandler, context);
			widgetThread.setDaemon(true);
			widgetThread.start();
		}
	}

	private boolean isWidgetUnlocked() {
		final boolean isUnlocked = options.getBoolean("isSettingUnlocked", false) || options.getBoolean("isWidgetUnlocked", false);

		return isUnlocked;
	}

	private WidgetThread widgetThread;
}
