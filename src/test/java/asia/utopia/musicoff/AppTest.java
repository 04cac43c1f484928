/*
 * Base for the Robolectric tests: before each test it clears MOSharedPref's static cache, routes
 * HTTP to a closed local port, takes the StoreBillingService that Phone.install returns and
 * creates a ServiceHost, which the tests use to step and wait, and which is shut down after each
 * test. Its helpers read broadcasts, views, the music volume and the tabs screen's pages, so each
 * test stays short.
 */
package asia.utopia.musicoff;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import asia.utopia.musicoff.host.Phone;
import asia.utopia.musicoff.host.ServiceHost;
import asia.utopia.musicoff.host.StoreBillingService;
import asia.utopia.musicoff.model.MOSharedPref;

public abstract class AppTest {
	protected Application app;
	protected StoreBillingService store;
	protected ServiceHost host;

	/**
	 * Robolectric gives each test a new application but keeps static fields: MOSharedPref's cached
	 * preferences would belong to an earlier test's application, so each test starts without them.
	 * The like count's page server is pointed at a closed port of this machine unless a test
	 * starts one.
	 */
	@Before
	public void setUpPhone() throws Exception {
		// Reflection reaches the private cache; passing null as the target to set works because
		// the field is static.
		Field pref = MOSharedPref.class.getDeclaredField("mPref");
		pref.setAccessible(true);
		pref.set(null, null);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "1");
		app = RuntimeEnvironment.getApplication();
		store = Phone.install(app);
		host = new ServiceHost(app);
	}

	@After
	public void shutDown() {
		// Runs after every test, failed ones included, and pairs with the ServiceHost that
		// setUpPhone creates.
		host.shutDown();
	}

	/** The broadcasts the app has sent; the services' threads may send more meanwhile. */
	protected List<Intent> broadcasts() {
		// The copy is a snapshot, so the loops in states() and sent() walk a fixed list.
		return new ArrayList<Intent>(shadowOf(app).getBroadcastIntents());
	}

	/** The serviceState of each broadcast on the app's receiver action, in the order sent. */
	protected List<Integer> states() {
		List<Integer> states = new ArrayList<Integer>();
		// A broadcast without the extra counts as 0, so a 0 in the list may mean a missing state.
		for (Intent intent : broadcasts())
			if (Constant.MusicOffReceiver.equals(intent.getAction()))
				states.add(intent.getIntExtra("serviceState", 0));
		return states;
	}

	/** Whether the app sent a broadcast with this action. */
	protected boolean sent(String action) {
		for (Intent intent : broadcasts())
			if (action.equals(intent.getAction()))
				return true;
		return false;
	}

	/** The drawable resource that a view's background was made from. */
	protected static int background(View view) {
		// Relies on the shadow of the background drawable recording the resource id it was
		// inflated from.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	protected static boolean shown(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** The app's receiver action with this serviceState, as a service sends it. */
	protected void state(int serviceState) {
		// Idling the main looper delivers the broadcast to registered receivers before this
		// returns, so a test can assert right after.
		app.sendBroadcast(new Intent(Constant.MusicOffReceiver).putExtra("serviceState", serviceState));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Another app, such as Facebook's, is installed on the phone. */
	protected void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		// Once the shadow package manager holds this PackageInfo, getPackageInfo succeeds and
		// PackagesHelper.isInstalled reports true for the name.
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected int volume() {
		// Both volume helpers act on the music stream; setVolume passes flags 0, so no volume UI
		// is requested.
		return ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	protected void setVolume(int volume) {
		((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
	}

	/** The last screen that launch() opened, to leave it as the system does. */
	protected ActivityController<FragmentTabsPager> screen;

	/** Opens the app as a tap on its launcher icon does. */
	protected FragmentTabsPager launch() {
		// Builds the same launcher intent a real tap sends; setup() takes the screen through
		// create, start and resume, and each call replaces screen.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		screen = Robolectric.buildActivity(FragmentTabsPager.class, intent).setup();
		return screen.get();
	}

	/** The fragment that the tabs screen's pager holds at this page. */
	protected static Fragment fragment(FragmentTabsPager a, int page) {
		// The tag follows FragmentPagerAdapter's android:switcher:<pager id>:<item id> form; it
		// finds a page only once the pager has created it, and returns null otherwise.
		return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + page);
	}

	/** The page that the tabs screen shows. */
	protected static int page(FragmentTabsPager a) {
		// The pager's current item is the page index, for example 2 for the Music Off page.
		return a.mViewPager.getCurrentItem();
	}
}
