/*
 * Robolectric tests for two MOSharedPref rules: the dialog count goes up by one on each call, and
 * the joined date keeps the first real value it is given.
 */
package asia.utopia.musicoff.model;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import asia.utopia.musicoff.AppTest;

@RunWith(RobolectricTestRunner.class)
public class MOSharedPrefTest extends AppTest {

	@Test
	public void dialogCountAddsOnePerCall() {
		Context ctx = RuntimeEnvironment.getApplication();
		assertEquals(0, MOSharedPref.getDialogCount(ctx));
		// setDialogCount takes no value and adds one each time, so two calls from 0 give 2.
		MOSharedPref.setDialogCount(ctx);
		MOSharedPref.setDialogCount(ctx);
		assertEquals(2, MOSharedPref.getDialogCount(ctx));
	}

	@Test
	public void joinedDateIsStoredOnlyOnce() {
		Context ctx = RuntimeEnvironment.getApplication();
		MOSharedPref.setJoinedDate(ctx, 0);
		MOSharedPref.setJoinedDate(ctx, 1000);
		MOSharedPref.setJoinedDate(ctx, 2000);
		// A zero date does not count as set, so 1000 is kept and 2000 is ignored.
		assertEquals(1000, MOSharedPref.getJoinedDate(ctx));
	}
}
