/*
 * Stand-in for the Play Store's billing service, bound as the store binds it. It answers as for
 * an unpaid user: nothing owned, no buy screen. Only a test's own call (own, offerBuyScreen)
 * changes that.
 */
package asia.utopia.musicoff.host;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

public class StoreBillingService extends IInAppBillingService.Stub {
	private final ArrayList<String> owned = new ArrayList<String>();
	private PendingIntent buyScreen;

	/** A test's own call: the user's account owns sku. */
	public void own(String sku) {
		owned.add(sku);
	}

	/** A test's own call: the store shows its buy screen, an activity the test can see start. */
	public void offerBuyScreen(Context context) {
		buyScreen = PendingIntent.getActivity(context, 0, new Intent("com.android.vending.billing.PURCHASE"), 0);
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		Bundle result = new Bundle();
		result.putInt("RESPONSE_CODE", 0);
		result.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
		return result;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle result = new Bundle();
		result.putInt("RESPONSE_CODE", buyScreen == null ? 3 : 0);
		result.putParcelable("BUY_INTENT", buyScreen);
		return result;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle result = new Bundle();
		result.putInt("RESPONSE_CODE", 0);
		// Only the item list is filled, with none of the purchase data or signature lists that the
		// real store sends alongside it.
		result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(owned));
		return result;
	}
}
