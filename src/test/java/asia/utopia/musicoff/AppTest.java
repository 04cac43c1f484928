package asia.utopia.musicoff;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import asia.utopia.musicoff.host.Phone;
import asia.utopia.musicoff.host.StoreBillingService;
import asia.utopia.musicoff.model.MOSharedPref;

public abstract class AppTest {
	protected Application app;
	protected StoreBillingService store;

	/**
	 * Robolectric gives each test a new application but keeps static fields: MOSharedPref's cached
	 * preferences would belong to an earlier test's application, so each test starts without them.
	 * The like count's page server is pointed at a closed port of this machine unless a test
	 * starts one.
	 */
	@Before
	public void setUpPhone() throws Exception {
		Field pref = MOSharedPref.class.getDeclaredField("mPref");
		pref.setAccessible(true);
		pref.set(null, null);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "1");
		app = RuntimeEnvironment.getApplication();
		store = Phone.install(app);
	}

	/** Opens the app as a tap on its launcher icon does. */
	protected FragmentTabsPager launch() {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return Robolectric.buildActivity(FragmentTabsPager.class, intent).setup().get();
	}

	/** Lets the app's threads run, and the main thread handle what they post, until done holds. */
	protected static void waitFor(BooleanSupplier done, long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}
}
