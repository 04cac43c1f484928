/*
 * Robolectric tests for the Shop page, page 4 of FragmentTabsPager, covering the widget offer, the
 * partner-app button and the kept scroll position. The widget offer stores the unlock and starts
 * ReloadActivity, and a later shop no longer shows it. The partner button links to the market
 * while the app is not installed and opens it once installed. Touching the scroll view stores its
 * position, and the stored position is restored on the next launch.
 */
package asia.utopia.musicoff.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import asia.utopia.musicoff.AppTest;
import asia.utopia.musicoff.FragmentTabsPager;
import asia.utopia.musicoff.R;
import asia.utopia.musicoff.ReloadActivity;
import asia.utopia.musicoff.model.MOSharedPref;

@RunWith(RobolectricTestRunner.class)
public class ShopFragmentTest extends AppTest {

	/**
	 * The shop button moves the pager, and the test waits up to two seconds for page 4.
	 */
	private FragmentTabsPager openShop() throws Exception {
		FragmentTabsPager a = launch();
		a.findViewById(R.id.shop_button).performClick();
		host.runUntil(() -> page(a) == 4, 2000);
		return a;
	}

	@Test
	public void widgetOfferBuysTheWidgetAndHidesOnceUnlocked() throws Exception {
		// The test store reports the widget as already owned.
		store.own("widget");
		FragmentTabsPager a = openShop();
		assertEquals(View.VISIBLE, a.findViewById(R.id.purchase_widget_ad_layout).getVisibility());
		a.findViewById(R.id.purchase_widget_ad).performClick();
		// the store shows no buy screen here, so restore runs and finds the widget owned
		assertTrue(MOSharedPref.getIsWidgetUnlocked(app));
		// Unlocking the widget starts ReloadActivity.
		assertEquals(ReloadActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// A newly opened shop hides the offer once the widget is unlocked.
		assertEquals(View.GONE, openShop().findViewById(R.id.purchase_widget_ad_layout).getVisibility());
	}

	@Test
	public void partnerAppButtonDownloadsOrOpensIt() throws Exception {
		FragmentTabsPager a = openShop();
		assertEquals("Download", text(a, R.id.download_vingle_ad));
		a.findViewById(R.id.download_vingle_ad).performClick();
		// While the partner app is not installed, the button opens its market page.
		assertEquals("market://details?id=com.vingle.android", shadowOf(a).getNextStartedActivity().getData().toString());

		install("com.vingle.android");
		FragmentTabsPager b = openShop();
		assertEquals("Open app", text(b, R.id.download_vingle_ad));
		b.findViewById(R.id.download_vingle_ad).performClick();
		Intent open = shadowOf(b).getNextStartedActivity();
		// Once it is installed, the button opens the app itself with this action and a party id of
		// 1456.
		assertEquals("com.vingle.intent.action.SHOW_PARTY", open.getAction());
		assertEquals(1456, open.getIntExtra("party_id", 0));
	}

	@Test
	@Config(qualifiers = "w320dp-h260dp")
	public void scrollPositionIsKept() throws Exception {
		MOSharedPref.setHelpScrollY(app, 0);
		MOSharedPref.setShopScrollY(app, 30);
		FragmentTabsPager a = openShop();
		View scroll = a.findViewById(R.id.shop_scroll_view);
		assertEquals(30, scroll.getScrollY());
		scroll.scrollTo(0, 12);
		// A touch-down on the scroll view stores its current offset, here 12.
		scroll.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertEquals(12, MOSharedPref.getShopScrollY(app));
	}
}
