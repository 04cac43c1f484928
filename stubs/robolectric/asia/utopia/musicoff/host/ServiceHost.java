/*
 * Stand-in for the phone system's part in started services. Robolectric only records startService
 * and stopService; this does what the system does with them: it creates and starts each service
 * that the app starts, destroys each one that is stopped or stops itself, lets the main thread
 * handle what the services' threads post while they sleep, and answers
 * ActivityManager.getRunningServices with the services that run.
 */
package asia.utopia.musicoff.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

public class ServiceHost {
	private final Application app;
	private final Map<ComponentName, ServiceController<? extends Service>> running = new LinkedHashMap<ComponentName, ServiceController<? extends Service>>();
	private int startId;

	public ServiceHost(Application app) {
		this.app = app;
	}

	/** The running service of that class, or null. */
	public <T extends Service> T get(Class<T> cls) {
		ServiceController<? extends Service> c = running.get(new ComponentName(app, cls));
		return c == null ? null : cls.cast(c.get());
	}

	public boolean isRunning(Class<? extends Service> cls) {
		return running.containsKey(new ComponentName(app, cls));
	}

	/** One look of the system: what the main thread has to do, stops, starts, and again. */
	public void step() {
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent;
		while ((intent = shadowOf(app).getNextStoppedService()) != null)
			destroy(intent.getComponent());
		while ((intent = shadowOf(app).getNextStartedService()) != null)
			start(intent);
		for (ComponentName name : new ArrayList<ComponentName>(running.keySet()))
			if (shadowOf(running.get(name).get()).isStoppedBySelf())
				destroy(name);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the services run until done holds, or fails after timeoutMillis. */
	public void runUntil(BooleanSupplier done, long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (true) {
			step();
			if (done.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out; running: " + running.keySet());
			Thread.sleep(20);
		}
	}

	/** Lets the services run for millis. */
	public void runFor(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		runUntil(() -> System.currentTimeMillis() >= end, millis + 1000);
	}

	/**
	 * The phone turns off: every running service is destroyed and the app's threads end, so that
	 * none of them acts on the next test's phone.
	 */
	public void shutDown() {
		for (ComponentName name : new ArrayList<ComponentName>(running.keySet()))
			destroy(name);
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread.getClass().getName().startsWith(app.getPackageName() + "."))
				thread.interrupt();
	}

	@SuppressWarnings("unchecked")
	private void start(Intent intent) {
		ComponentName name = intent.getComponent();
		if (name == null)
			return; // Robolectric records a bind to the store's billing service here too
		ServiceController<? extends Service> c = running.get(name);
		if (c == null) {
			try {
				c = Robolectric.buildService((Class<? extends Service>) Class.forName(name.getClassName()), intent).create();
			} catch (ClassNotFoundException e) {
				return; // another app's service
			}
			running.put(name, c);
			publish();
		}
		// Unlike Android, which numbers each service's starts separately from 1, the start id here
		// is one counter for all services, and the flags are always 0.
		c.withIntent(intent).startCommand(0, ++startId);
	}

	private void destroy(ComponentName name) {
		ServiceController<? extends Service> c = running.remove(name);
		if (c != null) {
			publish();
			c.destroy();
		}
	}

	private void publish() {
		List<ActivityManager.RunningServiceInfo> infos = new ArrayList<ActivityManager.RunningServiceInfo>();
		for (ComponentName name : running.keySet()) {
			// Only service is filled in; on a phone the system also gives the pid, the process,
			// whether it was started and more.
			ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
			info.service = name;
			infos.add(info);
		}
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(infos);
	}
}
