/*
 * Checks that Wordings gives an empty string for a null key, and that every literal key in the UI
 * source files resolves to a text other than the key itself.
 */
package cn.com.brabefen.deploy.ui.localize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class WordingsTest {

	@Test
	public void nullKeyGivesEmptyText() {
		assertEquals("", Wordings.getInstance().getText(null));
	}

	/** Every key the screens look up, directly or through a text-id field, has a text. */
	@Test
	public void everyKeyOfTheScreensHasText() throws Exception {
		// Captures the quoted key after getText(, after updateWarnLabel(, or in an assignment to a
		// name ending in Id; only word characters and dots are matched.
		Pattern key = Pattern.compile("(?:getText\\(|updateWarnLabel\\(|Id\\s*=)\\s*\"([\\w.]+)\"");
		int found = 0;
		for (Path p : Files.newDirectoryStream(Paths.get("src/main/java/cn/com/brabefen/deploy/ui"), "*.java")) {
			Matcher m = key.matcher(Files.readString(p));
			while (m.find()) {
				found++;
				// The test treats a result equal to the key as a missing text.
				assertNotEquals(p.getFileName() + ": " + m.group(1), m.group(1), Wordings.getInstance().getText(m.group(1)));
			}
		}
		// The path is relative to the working directory, so finding no keys stops the test from
		// passing when nothing was checked.
		assertNotEquals(0, found);
	}
}
