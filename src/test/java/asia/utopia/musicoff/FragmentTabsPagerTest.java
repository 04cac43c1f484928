/*
 * Checks the tabs screen: the header and menu texts on launch, the update notice limited to two
 * launches, how the menu buttons move the pager, header and selection, and that the volume keys
 * step the music stream while Back leaves the screen open.
 */
package asia.utopia.musicoff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import asia.utopia.musicoff.fragment.ConfirmDialogFragment;
import asia.utopia.musicoff.model.MOSharedPref;

@RunWith(RobolectricTestRunner.class)
public class FragmentTabsPagerTest extends AppTest {

	/**
	 * The notice is a ConfirmDialogFragment added under its class name as tag; null means it did
	 * not appear on that launch.
	 */
	private static DialogFragment updateNotice(FragmentTabsPager a) {
		return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(ConfirmDialogFragment.class.getName());
	}

	@Test
	public void launchOpensMusicOffWithMenuAndUpdateNotice() {
		FragmentTabsPager a = launch();
		assertEquals("Music Off", text(a, R.id.menu_bar_up));
		assertEquals("Shop", text(a, R.id.shop_text));
		assertEquals("Setting", text(a, R.id.setting_text));
		assertEquals("Music Off", text(a, R.id.app_text));
		assertEquals("Help", text(a, R.id.help_text));
		// A launch opens the tab at index 2, which is the Music Off page.
		assertEquals(2, a.mTabHost.getCurrentTab());
		assertTrue(a.findViewById(R.id.app_button).isSelected());
		// A first launch stores nonzero values for getNotiV3 and the joined date.
		assertNotEquals(0, MOSharedPref.getNotiV3(a));
		assertNotEquals(0, MOSharedPref.getJoinedDate(a));
		assertEquals(View.VISIBLE, a.findViewById(R.id.adView).getVisibility());
		assertTrue(updateNotice(a).getDialog().isShowing());
	}

	@Test
	public void updateNoticeShowsOnTheFirstTwoLaunchesOnly() {
		// Each launch() builds a fresh screen on the same app, so preferences carry over: the
		// notice appears twice, and the stored dialog count of 2 keeps it away on the third
		// launch.
		assertNotNull(updateNotice(launch()));
		assertNotNull(updateNotice(launch()));
		assertNull(updateNotice(launch()));
		assertEquals(2, MOSharedPref.getDialogCount(app));
	}

	@Test
	public void menuButtonsSwitchPageHeaderAndSelection() throws Exception {
		FragmentTabsPager a = launch();
		a.findViewById(R.id.setting_button).performClick();
		// Paging is animated, so the test waits up to two seconds through the host for the current
		// item to reach 1.
		host.runUntil(() -> page(a) == 1, 2000);
		assertEquals("Setting", text(a, R.id.menu_bar_up));
		assertTrue(a.findViewById(R.id.setting_button).isSelected());
		assertFalse(a.findViewById(R.id.app_button).isSelected());

		a.findViewById(R.id.help_button).performClick();
		host.runUntil(() -> page(a) == 3, 2000);
		assertEquals("Help", text(a, R.id.menu_bar_up));

		a.findViewById(R.id.app_button).performClick();
		host.runUntil(() -> page(a) == 2, 2000);
		assertEquals("Music Off", text(a, R.id.menu_bar_up));

		// Shop goes to the first copy, then slides on to the second
		a.findViewById(R.id.shop_button).performClick();
		assertEquals(0, page(a));
		// Pages 4 and 5 repeat Shop and Setting, so the wait ends on the second Shop page.
		host.runUntil(() -> page(a) == 4, 2000);
		assertEquals("Shop", text(a, R.id.menu_bar_up));
		assertTrue(a.findViewById(R.id.shop_button).isSelected());

		// from the second copies, the buttons stay among them
		a.findViewById(R.id.setting_button).performClick();
		// From page 4, Setting lands on 5 rather than 1.
		host.runUntil(() -> page(a) == 5, 2000);
		assertEquals("Setting", text(a, R.id.menu_bar_up));
	}

	@Test
	public void volumeKeysStepMusicVolumeAndBackKeepsTheScreen() {
		FragmentTabsPager a = launch();
		AudioManager am = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
		// From 5, one up gives 6 and two downs give 4: each press moves the music stream one step,
		// and onKeyDown returns true to consume the key.
		am.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertEquals(6, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
		assertEquals(4, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		// Back does not finish the screen, so the activity stays open.
		a.onBackPressed();
		assertFalse(a.isFinishing());
	}
}
