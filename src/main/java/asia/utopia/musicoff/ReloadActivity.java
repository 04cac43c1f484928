/*
 * Shows the reload layout, then after two seconds opens FragmentTabsPager with a fade transition
 * and finishes itself, so this activity leaves the back stack once the pager opens.
 */
package asia.utopia.musicoff;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

public class ReloadActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reload);
		
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				Intent intent = new Intent(ReloadActivity.this, FragmentTabsPager.class);
		    	startActivity(intent);
		    	overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		    	finish();
			}
		}, 2000);
	}
}
