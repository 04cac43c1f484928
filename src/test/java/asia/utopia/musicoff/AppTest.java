package asia.utopia.musicoff;

import java.lang.reflect.Field;

import org.junit.Before;

import asia.utopia.musicoff.model.MOSharedPref;

/**
 * Robolectric gives each test a new application but keeps static fields: MOSharedPref's cached
 * preferences would belong to an earlier test's application, so each test starts without them.
 */
public abstract class AppTest {
	@Before
	public void clearPreferenceCache() throws Exception {
		Field pref = MOSharedPref.class.getDeclaredField("mPref");
		pref.setAccessible(true);
		pref.set(null, null);
	}
}
