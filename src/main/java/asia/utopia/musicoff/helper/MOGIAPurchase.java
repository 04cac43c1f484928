/*
 * Reads prices, starts purchases and lists owned items through the billing service that
 * FragmentTabsPager supplies. Each method works only when the given activity is a
 * FragmentTabsPager, and otherwise returns null or false. All calls use billing API version 3 with
 * item type "inapp". Purchase results come back to the activity under request code 1001.
 */
package asia.utopia.musicoff.helper;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

import asia.utopia.musicoff.FragmentTabsPager;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MOGIAPurchase extends Object{
	public static String SETTING = "setting";
	public static String WIDGET = "widget"; 
	/**
	 * Equals the literal 1001 that showInAppPurchase passes, so result handling can match against
	 * this constant.
	 */
	public static int REQUEST_CODE = 1001;

	public static String showPrice(Activity activity, String item){
		if (activity instanceof FragmentTabsPager) {
			FragmentTabsPager activityMO = (FragmentTabsPager) activity;
			IInAppBillingService mService = activityMO.getBillingService();
			try {
				ArrayList<String> skuList = new ArrayList<String>();
				skuList.add(SETTING);
				skuList.add(WIDGET);
				Bundle querySkus = new Bundle();
				querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
				// Both SKUs are always queried, and the one whose productId equals item supplies
				// the price. The result is null on a non-zero response, an unknown item, or a
				// remote or JSON failure.
				Bundle skuDetails = mService.getSkuDetails(3,
						activity.getPackageName(), "inapp", querySkus);
				int response = skuDetails.getInt("RESPONSE_CODE");
				if (response == 0) {
					ArrayList<String> responseList = skuDetails
							.getStringArrayList("DETAILS_LIST");
					for (String thisResponse : responseList) {
						JSONObject object = new JSONObject(thisResponse);
						String sku = object.getString("productId");
						String price = object.getString("price");
						if (item.equals(sku)) {
							return price;
						}
					}
				}
			} catch (RemoteException e) {
				return null;
			} catch (JSONException e) {
				return null;
			}
		}
		return null;
	}

	public static boolean showInAppPurchase(Activity activity, String item) {
		boolean result = false;
		if (activity instanceof FragmentTabsPager) {
			FragmentTabsPager activityMO = (FragmentTabsPager) activity;
			IInAppBillingService mService = activityMO.getBillingService();
			try {
				// Any exception, including a missing bundle or intent, leaves result false. True
				// means only that the purchase screen was launched, not that the purchase
				// completed.
				Bundle buyIntentBundle = mService.getBuyIntent(3,
						activity.getPackageName(), item, "inapp",
						"developerPayload");
				PendingIntent pendingIntent = buyIntentBundle
						.getParcelable("BUY_INTENT");
				activity.startIntentSenderForResult(pendingIntent.getIntentSender(),
						1001, new Intent(), Integer.valueOf(0),
						Integer.valueOf(0), Integer.valueOf(0));
				result = true;
			} catch (Exception e) {
			}
		}
		return result;
	}
	
	public static ArrayList<String> getPurchasedItem(Activity activity) {
		ArrayList<String> purchasedItems = null;
		if (activity instanceof FragmentTabsPager) {
			FragmentTabsPager activityMO = (FragmentTabsPager) activity;
			IInAppBillingService mService = activityMO.getBillingService();
			try {
				// Passing null as the continuation token requests the first page of owned items.
				// The method returns null on a non-zero response or a RemoteException.
				Bundle ownedItems = mService.getPurchases(3,
						activity.getPackageName(), "inapp", null);
				int response = ownedItems.getInt("RESPONSE_CODE");
				if (response == 0) {
					purchasedItems = ownedItems
							.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
				}
			} catch (RemoteException e) {
			}
		}
		return purchasedItems;
	}

}
