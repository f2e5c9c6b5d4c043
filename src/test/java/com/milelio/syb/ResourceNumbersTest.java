/*
 * Checks that the resource numbers aapt generates agree with the committed R.java. Both files are
 * read as text into maps from "class.field" to a normalised value, and every built entry must
 * exist in the committed map with the same value. Paths are relative to the working directory.
 */
package com.milelio.syb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** Every resource that aapt builds keeps the number that the committed R.java gives it. */
public class ResourceNumbersTest {

	@Test
	public void aaptNumbersMatchTheCommittedR() throws Exception {
		Map<String, String> committed = fields(Path.of("src/main/java/com/milelio/syb/R.java"));
		Map<String, String> built = fields(Path.of("target/aapt-r/com/milelio/syb/R.java"));
		// An empty built map would let the loop below pass without checking anything.
		assertTrue(built.size() > 0);
		for (Map.Entry<String, String> field : built.entrySet()) {
			// Only one direction is checked: the committed R.java may hold fields that aapt no
			// longer builds.
			assertTrue("R.java lacks " + field.getKey(), committed.containsKey(field.getKey()));
			assertEquals(field.getKey(), committed.get(field.getKey()), field.getValue());
		}
	}

	/** class.field to its value; arrays as their attr numbers, with R.attr names resolved. */
	private static Map<String, String> fields(Path file) throws Exception {
		Map<String, String> fields = new HashMap<>();
		// Stays null until the first class line, so a field found before one would be keyed
		// "null.name".
		String kind = null;
		Pattern classLine = Pattern.compile("static final class (\\w+)");
		Pattern intLine = Pattern.compile("static final int (\\w+)\\s*=\\s*(\\w+);");
		Pattern arrayLine = Pattern.compile("static final int\\[\\] (\\w+)\\s*=\\s*\\{([^}]*)\\}");
		for (String line : Files.readAllLines(file)) {
			Matcher m = classLine.matcher(line);
			if (m.find()) kind = m.group(1);
			m = intLine.matcher(line);
			// Integer.decode accepts hex and decimal alike, so "0x10" and "16" both become "16"; a
			// hex literal above 0x7fffffff throws NumberFormatException. An int[] line never
			// matches here, because "[" follows "int".
			if (m.find()) fields.put(kind + "." + m.group(1), String.valueOf(Integer.decode(m.group(2))));
			m = arrayLine.matcher(line);
			if (m.find()) {
				StringBuilder values = new StringBuilder();
				for (String item : m.group(2).split(",")) {
					item = item.trim().replace("R.", "");
					// Hex items are decoded; any other item is looked up among the fields read so
					// far, and an attr not yet read appends "null". For example, {0x7f010000,
					// R.attr.a}, with attr.a already read as 2130771969, gives "2130771968
					// 2130771969 ".
					values.append(item.startsWith("0x") ? String.valueOf(Integer.decode(item)) : fields.get(item)).append(' ');
				}
				fields.put(kind + "." + m.group(1), values.toString());
			}
		}
		return fields;
	}
}
