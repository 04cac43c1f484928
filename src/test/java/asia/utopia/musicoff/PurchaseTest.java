/*
 * Checks in-app purchases. Restore unlocks only what store.own marked as owned, and then reloads
 * the screen. Buying starts the store's buy screen, and a purchase result unlocks the item named
 * by its productId. A locked widget's START leads through DialogActivity to the purchase-widget
 * dialog, on a new tabs screen or on one that is already running.
 */
package asia.utopia.musicoff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import asia.utopia.musicoff.helper.MOGIAPurchase;
import asia.utopia.musicoff.model.MOSharedPref;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest extends AppTest {

	/**
	 * A reload means ReloadActivity was started while the current screen finishes.
	 */
	private static void assertReloads(Activity a) {
		assertEquals(ReloadActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void restoreUnlocksWhatTheStoreSaysIsOwnedAndReloads() {
		FragmentTabsPager a = launch();
		// With nothing owned, restore unlocks nothing and starts no activity, so there is no
		// reload.
		a.findViewById(R.id.restore_button).performClick();
		assertFalse(MOSharedPref.getIsWidgetUnlocked(app));
		assertFalse(MOSharedPref.getIsSettingUnlocked(app));
		assertNull(shadowOf(a).getNextStartedActivity());

		// Owning only the widget item unlocks the widget but leaves the setting locked.
		store.own(MOGIAPurchase.WIDGET);
		a.findViewById(R.id.restore_button).performClick();
		assertTrue(MOSharedPref.getIsWidgetUnlocked(app));
		assertFalse(MOSharedPref.getIsSettingUnlocked(app));
		assertReloads(a);
		// the next start hides the ad
		assertEquals(View.GONE, launch().findViewById(R.id.adView).getVisibility());
	}

	@Test
	public void buyingTheWidgetStartsTheStoresBuyScreen() {
		store.offerBuyScreen(app);
		FragmentTabsPager a = launch();
		a.onShopWidgetPurchase();
		// The purchase goes out through startActivityForResult with the billing PURCHASE action,
		// and nothing unlocks until a result comes back.
		assertEquals("com.android.vending.billing.PURCHASE", shadowOf(a).getNextStartedActivityForResult().intent.getAction());
		assertFalse(MOSharedPref.getIsWidgetUnlocked(app));
	}

	@Test
	public void aPurchaseResultUnlocksTheBoughtItem() {
		store.offerBuyScreen(app);
		FragmentTabsPager a = launch();
		a.onShopWidgetPurchase();
		// Answering the same intent reaches onActivityResult; the JSON's productId, here widget,
		// picks what gets unlocked.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"widget\"}"));
		assertTrue(MOSharedPref.getIsWidgetUnlocked(app));
		assertFalse(MOSharedPref.getIsSettingUnlocked(app));
		assertReloads(a);
		FragmentTabsPager b = launch();
		// Calling onActivityResult directly with REQUEST_CODE covers the setting item on a second
		// screen.
		b.onActivityResult(MOGIAPurchase.REQUEST_CODE, Activity.RESULT_OK,
				new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"setting\"}"));
		assertTrue(MOSharedPref.getIsSettingUnlocked(app));
		assertReloads(b);
	}

	/** What a locked widget's START opens: DialogActivity, which opens the tabs screen. */
	private Intent fromLockedWidget() {
		// setupActivity runs onCreate, which has already started the tabs screen with the WIDGET
		// extra and finished.
		Activity dialogActivity = Robolectric.setupActivity(DialogActivity.class);
		assertTrue(dialogActivity.isFinishing());
		return shadowOf(dialogActivity).getNextStartedActivity();
	}

	private static Dialog purchaseWidgetDialog() {
		// Scans every dialog shown so far and keeps the last one that holds dialog_widget_ad, so
		// repeated openings return the newest; null if there is none.
		Dialog found = null;
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog.findViewById(R.id.dialog_widget_ad) != null)
				found = dialog;
		return found;
	}

	private static void assertPurchaseWidgetDialog(Activity a) {
		Dialog dialog = purchaseWidgetDialog();
		assertTrue(dialog.isShowing());
		// The ad and the purchase button both open the same store page; cancel then closes the
		// dialog.
		dialog.findViewById(R.id.dialog_widget_ad).performClick();
		assertEquals("market://details?id=asia.utopia.musicoff.payed", shadowOf(a).getNextStartedActivity().getData().toString());
		dialog.findViewById(R.id.dialog_widget_purchase).performClick();
		assertEquals("market://details?id=asia.utopia.musicoff.payed", shadowOf(a).getNextStartedActivity().getData().toString());
		dialog.findViewById(R.id.dialog_widget_cancel).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void purchaseWidgetDialogShowsOnANewTabsScreen() {
		// A tabs screen built from DialogActivity's intent shows the dialog from its first setup.
		FragmentTabsPager a = Robolectric.buildActivity(FragmentTabsPager.class, fromLockedWidget()).setup().get();
		assertPurchaseWidgetDialog(a);
	}

	@Test
	public void purchaseWidgetDialogShowsOnARunningTabsScreen() {
		ActivityController<FragmentTabsPager> running = Robolectric.buildActivity(FragmentTabsPager.class,
				app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
		// A plain launch shows no such dialog.
		assertNull(purchaseWidgetDialog());
		// newIntent hands the widget intent to the screen that is already running, through
		// onNewIntent.
		running.newIntent(fromLockedWidget());
		assertPurchaseWidgetDialog(running.get());
		// After a second delivery, the newest matching dialog closes when its background is
		// tapped.
		running.get().onNewIntent(fromLockedWidget());
		purchaseWidgetDialog().findViewById(R.id.dialog_widget_background).performClick();
		assertFalse(purchaseWidgetDialog().isShowing());
	}
}
