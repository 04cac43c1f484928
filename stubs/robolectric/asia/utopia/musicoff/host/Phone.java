/*
 * Stand-in for the parts of a phone that the app's start needs from its host: the store's billing
 * service bound as the store binds it, one volume per stream, the beep's media player and an
 * accelerometer. Call install before the app starts.
 */
package asia.utopia.musicoff.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;

public class Phone {
	public static StoreBillingService install(Application app) {
		StoreBillingService store = new StoreBillingService();
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), store);
		// the app plays one sound, the beep: a 200 ms tone
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
		PhoneAudioManager.clearVolumes();
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
				.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		return store;
	}
}
