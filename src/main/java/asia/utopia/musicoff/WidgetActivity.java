/*
 * Forwards straight to the tabs screen without extras and finishes itself, so the icon leaves no
 * screen behind.
 */
package asia.utopia.musicoff;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opened by the widget's icon: it opens the app.
 */
public class WidgetActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, FragmentTabsPager.class));
		finish();
	}
}
