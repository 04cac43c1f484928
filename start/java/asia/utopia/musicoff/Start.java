package asia.utopia.musicoff;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import asia.utopia.musicoff.host.Phone;

/**
 * The start: opens the manifest's launcher activity under Robolectric as a tap on the app's icon
 * would, prints what its header, menu and like count show, and saves the screen as
 * target/screen.png. Run it as the README says.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class Start {
	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Installs the phone's parts before the activity is built, since the app's start uses
		// them.
		Phone.install(app);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity screen = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		// the like count is fetched in the background: give it a moment to come
		TextView likes = screen.findViewById(R.id.facebook_like_count);
		CharSequence stored = likes.getText().toString();
		// Polls every 50 ms for up to 3 s, idling the main looper so posted results reach the
		// view, and stops once the text differs from what setup left.
		for (long end = System.currentTimeMillis() + 3000; stored.equals(likes.getText().toString())
				&& System.currentTimeMillis() < end; Thread.sleep(50))
			shadowOf(Looper.getMainLooper()).idle();
		for (int id : new int[] { R.id.menu_bar_up, R.id.shop_text, R.id.setting_text, R.id.app_text, R.id.help_text,
				R.id.facebook_like_count })
			System.out.println(screen.getResources().getResourceEntryName(id) + ": "
					+ ((TextView) screen.findViewById(id)).getText());
		View root = screen.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, where at mdpi one dp is one pixel;
		// NATIVE graphics mode makes draw produce real pixels.
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: target/screen.png");
	}
}
