/*
 * Forwards straight to the tabs screen with a true WIDGET extra, then finishes itself so no screen
 * of its own remains.
 */
package asia.utopia.musicoff;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opened by a locked widget's START or STOP: the tabs screen shows the purchase-widget dialog.
 */
public class DialogActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(this, FragmentTabsPager.class);
		intent.putExtra("WIDGET", true);
		startActivity(intent);
		finish();
	}
}
