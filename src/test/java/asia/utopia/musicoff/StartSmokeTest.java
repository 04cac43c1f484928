package asia.utopia.musicoff;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartSmokeTest extends AppTest {
	@Test
	public void opens() {
		FragmentTabsPager a = Robolectric.setupActivity(FragmentTabsPager.class);
		System.out.println("HEADER " + ((android.widget.TextView) a.findViewById(R.id.menu_bar_up)).getText());
	}
}
