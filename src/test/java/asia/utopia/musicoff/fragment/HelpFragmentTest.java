/*
 * Checks the Help tab. Its three guides open and close and keep their state across new screens.
 * The contact buttons open web pages, or app links when the social app is installed, and the
 * marketer's blog link follows the default locale. The phone image shakes on a three-second cycle,
 * and opening Help stops a sensitivity test that Setting is running.
 */
package asia.utopia.musicoff.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.os.Looper;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import asia.utopia.musicoff.AppTest;
import asia.utopia.musicoff.FragmentTabsPager;
import asia.utopia.musicoff.R;

@RunWith(RobolectricTestRunner.class)
public class HelpFragmentTest extends AppTest {

	/**
	 * Each pair holds a guide button and the GuideTextView it shows or hides.
	 */
	private static final int[][] GUIDES = { { R.id.what_it_does_guide_button, R.id.what_it_does_guide },
			{ R.id.how_to_use_guide_button, R.id.how_to_use_guide },
			{ R.id.how_it_works_guide_button, R.id.how_it_works_guide } };

	@Test
	public void threeGuidesOpenCloseAndStaySo() {
		FragmentTabsPager a = launch();
		for (int[] guide : GUIDES) {
			assertFalse(shown(a, guide[1]));
			a.findViewById(guide[0]).performClick();
			assertTrue(shown(a, guide[1]));
			// An open guide's button takes the close drawable.
			assertEquals(R.drawable.help_guide_close, background(a.findViewById(guide[0])));
			// each guide keeps its own state when the tab is built again
			FragmentTabsPager again = launch();
			for (int[] other : GUIDES)
				assertEquals(other == guide, shown(again, other[1]));
			a.findViewById(guide[0]).performClick();
			assertFalse(shown(a, guide[1]));
			// After closing, a new screen also shows that guide closed.
			assertFalse(shown(launch(), guide[1]));
		}
	}

	/**
	 * Returns the data URI of the activity that the button starts.
	 */
	private String opened(FragmentTabsPager a, int button) {
		a.findViewById(button).performClick();
		return shadowOf(a).getNextStartedActivity().getData().toString();
	}

	@Test
	public void contactButtonsOpenTheirPages() {
		FragmentTabsPager a = launch();
		assertEquals("http://m.facebook.com/example.developer", opened(a, R.id.facebook_developer));
		assertEquals("http://m.facebook.com/example.app", opened(a, R.id.facebook));
		assertEquals("http://m.blog.naver.com/example_designer", opened(a, R.id.naver_blog));
		a.findViewById(R.id.gmail_utopia).performClick();
		Intent mail = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:support@mail.example", mail.getData().toString());
		assertEquals("Questions & Suggestions", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		// With the app's package installed, the two social buttons switch to app-scheme links with
		// numeric ids.
		install("com.facebook.katana");
		assertEquals("fb://profile/100000000000001", opened(a, R.id.facebook_developer));
		assertEquals("fb://page/100000000000002", opened(a, R.id.facebook));
	}

	@Test
	public void marketersBlogFollowsTheLanguage() {
		FragmentTabsPager a = launch();
		// Locale.setDefault is process-wide, so the old value is restored in finally for later
		// tests.
		Locale before = Locale.getDefault();
		try {
			// Each of the three languages maps to a different post.
			Locale.setDefault(Locale.KOREAN);
			assertEquals("http://m.blog.naver.com/example_marketer/100000001", opened(a, R.id.naver_blog_marketer));
			Locale.setDefault(Locale.JAPANESE);
			assertEquals("http://m.blog.naver.com/example_marketer/100000002", opened(a, R.id.naver_blog_marketer));
			Locale.setDefault(Locale.FRENCH);
			assertEquals("http://m.blog.naver.com/example_marketer/100000003", opened(a, R.id.naver_blog_marketer));
		} finally {
			Locale.setDefault(before);
		}
	}

	/** Waits for the phone's next shake, and returns when it started. */
	private static long nextShake(View phone) throws InterruptedException {
		// Gives up after four seconds, more than one three-second cycle.
		long end = System.currentTimeMillis() + 4000;
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		while (System.currentTimeMillis() < end) {
			// a shake runs its animation at once when the looper idles, so look after each task
			while (!main.isIdle()) {
				// Running one task at a time lets the moment an animation is set be timed; idle
				// then lets that animation run.
				main.runOneTask();
				if (phone.getAnimation() != null) {
					main.idle();
					return System.currentTimeMillis();
				}
			}
			// Sleeping 10 ms while the looper is empty leaves room for the shaking thread to post.
			Thread.sleep(10);
		}
		throw new AssertionError("the phone did not shake");
	}

	@Test
	public void phoneShakesTwiceEveryThreeSeconds() throws Exception {
		FragmentTabsPager a = launch();
		// the view's shaking thread ends with the view, when Setting is shown two pages away
		Thread shaking = ReflectionHelpers.getField(fragment(a, 3), "mHelpThread");
		a.findViewById(R.id.setting_button).performClick();
		// Waiting until the thread is dead confirms that it ended before the test returns to page
		// 2.
		host.runUntil(() -> !shaking.isAlive(), 2000);
		a.findViewById(R.id.app_button).performClick();
		host.runUntil(() -> page(a) == 2, 2000);
		View phone = a.findViewById(R.id.phone);
		// Three shakes give two gaps, one short and one long, in whichever order they come.
		long first = nextShake(phone);
		long second = nextShake(phone);
		long third = nextShake(phone);
		// right, then left half a second later, then a pause to the next right: one cycle of 3 s
		long shortGap = Math.min(second - first, third - second);
		long longGap = Math.max(second - first, third - second);
		assertTrue(shortGap + " " + longGap, shortGap >= 350 && shortGap < 1200);
		assertTrue(shortGap + " " + longGap, shortGap + longGap >= 2800 && shortGap + longGap < 3700);
	}

	@Test
	public void openingHelpStopsARunningSettingTest() throws Exception {
		FragmentTabsPager a = launch();
		a.findViewById(R.id.setting_button).performClick();
		host.runUntil(() -> page(a) == 1, 2000);
		// While a test runs, the test button's text reads Stop test.
		a.findViewById(R.id.sensitivity_test_button).performClick();
		assertEquals("Stop test", text(a, R.id.sensitivity_test_button));
		// Counting the states first limits the check to broadcasts sent after Help opens.
		int before = states().size();
		a.findViewById(R.id.help_button).performClick();
		host.runUntil(() -> page(a) == 3, 2000);
		// One of the new broadcasts must carry serviceState 13, and a toast with the
		// sensitivity-test-end string must appear.
		assertTrue(states().subList(before, states().size()).contains(13));
		assertNotNull(ShadowToast.getLatestToast());
		assertEquals(a.getString(R.string.sensitivity_test_end_news),
				((android.widget.TextView) ShadowToast.getLatestToast().getView()).getText().toString());
	}
}
