/*
 * Tests the IsBlacklisted Pig UDF directly, by wrapping field values in a Tuple, and end to end
 * through a local PigServer script run over a temporary tab-separated file. It also checks the
 * static hasBlacklistedKeyword against caller-supplied regex patterns and captures what main
 * prints. Every direct call shares one udf instance.
 */
package com.ebay.ecg.bolt.bigdata.pig.udf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.pig.ExecType;
import org.apache.pig.PigServer;
import org.apache.pig.data.Tuple;
import org.apache.pig.data.TupleFactory;
import org.junit.Test;

public class IsBlacklistedTest {
	private final IsBlacklisted udf = new IsBlacklisted();

	/**
	 * Wraps the arguments in a tuple in order, so exec() with no arguments yields an empty tuple
	 * rather than a null one.
	 */
	private Boolean exec(Object... fields) throws Exception {
		return udf.exec(TupleFactory.getInstance().newTuple(Arrays.asList(fields)));
	}

	@Test
	public void flagsEachRowOfAPigScript() throws Exception {
		File input = File.createTempFile("ads", ".tsv");
		input.deleteOnExit();
		// Four rows of country and text; the expected flags further down follow this row order.
		Files.write(input.toPath(), "IE\tfree stuff\nUS\tcall 555-1234\nUS\tused bike\nGB\tfree stuff\n".getBytes("UTF-8"));
		PigServer pig = new PigServer(ExecType.LOCAL);
		try {
			// The alias defined here is the name the FOREACH statement calls, so it needs the
			// fully qualified class name.
			pig.registerQuery("DEFINE IsBlacklisted " + IsBlacklisted.class.getName() + "();");
			// Java's "\\t" becomes \t in the Pig Latin text, which Pig reads as a tab delimiter.
			pig.registerQuery("ads = LOAD '" + input.getAbsolutePath() + "' USING PigStorage('\\t') AS (country:chararray, text:chararray);");
			pig.registerQuery("flags = FOREACH ads GENERATE IsBlacklisted(country, text);");
			List<Object> flags = new ArrayList<Object>();
			// Opening the iterator runs the script, and get(0) takes the single generated field of
			// each row.
			for (Iterator<Tuple> it = pig.openIterator("flags"); it.hasNext();) {
				flags.add(it.next().get(0));
			}
			assertEquals(Arrays.<Object>asList(true, true, false, false), flags);
		} finally {
			// Shutting down in finally releases the Pig server even when the assertion fails.
			pig.shutdown();
		}
	}

	@Test
	public void mainPrintsTheFiveIeLines() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Standard output is swapped for a buffer and restored in finally so later output is
		// unaffected.
		System.setOut(new PrintStream(printed, true));
		try {
			IsBlacklisted.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// Splitting on the line separator drops the trailing empty element, so exactly five lines
		// must appear.
		assertArrayEquals(new String[] {
			"Value: any sex word is blacklisted?true",
			"Value: simple sex is blacklisted?true",
			"Value: sex items is blacklisted?false",
			"Value: simple sex items is blacklisted?true",
			"Value: simple  items is blacklisted?false"
		}, printed.toString().split(System.lineSeparator()));
	}

	@Test
	public void checksAValueAgainstACallersOwnList() {
		// The \b boundaries keep "motorbikes" from matching, while car\d matches "car5" inside
		// longer text.
		String [] patterns = {"\\bbike\\b", "car\\d"};
		assertTrue(IsBlacklisted.hasBlacklistedKeyword("old car5 here", patterns));
		assertFalse(IsBlacklisted.hasBlacklistedKeyword("motorbikes", patterns));
		assertFalse(IsBlacklisted.hasBlacklistedKeyword(null, patterns));
		assertFalse(IsBlacklisted.hasBlacklistedKeyword("", patterns));
		assertFalse(IsBlacklisted.hasBlacklistedKeyword("car5", null));
		assertFalse(IsBlacklisted.hasBlacklistedKeyword("car5", new String[0]));
	}

	@Test
	public void noInputGivesNull() throws Exception {
		assertNull(udf.exec(null));
		// A null tuple and an empty tuple are both expected to give null.
		assertNull(exec());
	}

	@Test
	public void missingCountryOrTextGivesFalse() throws Exception {
		assertFalse(exec(null, "free stuff"));
		assertFalse(exec("", "free stuff"));
		assertFalse(exec("GB", "free stuff"));
		// Lowercase "us" is expected to give false.
		assertFalse(exec("us", "free stuff"));
		assertFalse(exec("IE", null));
		assertFalse(exec("IE", ""));
	}

	@Test
	public void eachListFlagsItsOwnTerms() throws Exception {
		assertTrue(exec("MX", "ropa desnudos"));
		assertTrue(exec("US", "call 555-1234"));
		assertTrue(exec("ZA", "mail me@example.org"));
		assertTrue(exec("IE", "a free offer"));
		assertTrue(exec("IE", "  12 "));
		assertTrue(exec("MX", "visita tienda.com hoy"));
		assertFalse(exec("MX", "vendo auto como nuevo"));
		assertFalse(exec("US", "shop at ecom - today"));
	}

	@Test
	public void matchingIsCaseSensitive() throws Exception {
		assertTrue(exec("IE", "free stuff"));
		// A capital F is expected not to match "free".
		assertFalse(exec("IE", "Free stuff"));
	}
}
