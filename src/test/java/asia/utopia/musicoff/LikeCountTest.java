/*
 * Checks the like count on the tabs screen. When a local PageServer serves as the HTTP proxy, the
 * fetched count replaces the stored one. When the proxy port is closed, the stored count stays.
 * The like button opens the page in the installed app or on the web.
 */
package asia.utopia.musicoff;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;


import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import asia.utopia.musicoff.host.PageServer;
import asia.utopia.musicoff.model.MOSharedPref;

@RunWith(RobolectricTestRunner.class)
public class LikeCountTest extends AppTest {

	@Test
	public void showsAndStoresThePagesLikes() throws Exception {
		Path pages = Files.createTempFile("pages", ".txt");
		// The pages file holds one line; the test expects its last number, 4321, to become the
		// shown and stored count.
		Files.write(pages, "examplepage 42 4321\n".getBytes(StandardCharsets.UTF_8));
		PageServer server = new PageServer(pages, 0);
		try {
			// The server's port replaces the closed port 1 from setUpPhone, so the app's HTTP
			// requests reach this server.
			System.setProperty("http.proxyPort", String.valueOf(server.port()));
			// A stored 777 that must be overwritten shows that the fetched value wins.
			MOSharedPref.setFacebookLikeCount(app, 777);
			FragmentTabsPager a = launch();
			host.runUntil(() -> text(a, R.id.facebook_like_count).equals("4321"), 5000);
			assertEquals(4321, MOSharedPref.getFacebookLikeCount(app));
		} finally {
			// Stopped in finally, so a failed wait does not leave the server running into later
			// tests.
			server.stop();
		}
	}

	@Test
	public void theStoredCountStaysWhenThePageServerIsDown() throws Exception {
		MOSharedPref.setFacebookLikeCount(app, 777);
		FragmentTabsPager a = launch();
		assertEquals("777", text(a, R.id.facebook_like_count));
		// Half a second gives the background fetch time to fail against port 1 before host.step,
		// after which both the shown and the stored 777 must be unchanged.
		Thread.sleep(500);
		host.step();
		assertEquals("777", text(a, R.id.facebook_like_count));
		assertEquals(777, MOSharedPref.getFacebookLikeCount(app));
	}

	@Test
	public void likeButtonOpensThePageInTheAppOrOnTheWeb() {
		FragmentTabsPager a = launch();
		a.findViewById(R.id.facebook_like_bt).performClick();
		assertEquals("http://m.facebook.com/examplepage", shadowOf(a).getNextStartedActivity().getData().toString());
		// Once the app's package is installed, the same button switches from the web URL to the
		// app's own scheme.
		install("com.facebook.katana");
		a.findViewById(R.id.facebook_like_bt).performClick();
		assertEquals("fb://page/PAGE_ID", shadowOf(a).getNextStartedActivity().getData().toString());
	}
}
