/*
 * Stand-in for the parts of a phone that the app's start needs from its host: the store's billing
 * service bound as the store binds it, and the beep's media player. Call install before the app
 * starts.
 */
package asia.utopia.musicoff.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.shadows.ShadowMediaPlayer;

public class Phone {
	public static StoreBillingService install(Application app) {
		StoreBillingService store = new StoreBillingService();
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), store);
		// the app plays one sound, the beep: a 200 ms tone
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
		return store;
	}
}
