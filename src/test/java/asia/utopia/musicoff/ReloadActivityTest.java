/*
 * Checks that ReloadActivity shows the loading string and, after about two seconds of main-looper
 * time, starts the tabs screen and finishes.
 */
package asia.utopia.musicoff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReloadActivityTest extends AppTest {
	@Test
	public void showsReloadForTwoSecondsThenTheTabsScreen() {
		ReloadActivity a = Robolectric.setupActivity(ReloadActivity.class);
		ViewGroup content = a.findViewById(android.R.id.content);
		// The loading text is the first child of the first child of the content view, so a layout
		// change there breaks this lookup.
		TextView loading = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		assertEquals(a.getString(R.string.loading_), loading.getText().toString());
		// After 1900 ms nothing has started; another 200 ms, 2100 in all, passes the delay, which
		// pins it to within 200 ms of two seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertNull(shadowOf(a).getNextStartedActivity());
		assertFalse(a.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(FragmentTabsPager.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}
}
