/*
 * Parses every public entry in the values public.xml with a regex. For each entry it checks that
 * the R field of that type and name holds the listed hex id, and that the runtime resources map
 * the id back to the same type and name.
 */
package asia.utopia.musicoff;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RTest extends AppTest {
	@Test
	public void eachDefinedResourceResolvesToItsOwnTypeAndName() throws Exception {
		Resources res = app.getResources();
		// The path is relative, so the test has to run with the module directory as its working
		// directory.
		String publicXml = new String(Files.readAllBytes(Paths.get("src/main/res/values/public.xml")), "UTF-8");
		Matcher m = Pattern.compile("<public type=\"(\\w+)\" name=\"(\\w+)\" id=\"0x([0-9a-f]+)\"").matcher(publicXml);
		int defined = 0;
		while (m.find()) {
			Field field = Class.forName("asia.utopia.musicoff.R$" + m.group(1)).getField(m.group(2));
			int id = field.getInt(null);
			// parseUnsignedInt also accepts ids at or above 0x80000000, which parseInt would
			// reject.
			assertEquals(Integer.parseUnsignedInt(m.group(3), 16), id);
			assertEquals(m.group(1), res.getResourceTypeName(id));
			assertEquals(m.group(2), res.getResourceEntryName(id));
			defined++;
		}
		// The total catches the regex silently matching fewer entries, for example after the
		// attribute order changes.
		assertEquals(387, defined);
	}
}
