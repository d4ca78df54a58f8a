/*
 * Runs the text-to-XML converter on a small show and checks lines of the XML it writes. It then
 * checks that a missing title or a wrong argument count ends the run with a message. The success
 * case calls main in this JVM with System.out captured. The failing cases go through runMain in a
 * new JVM, so their exit code can be checked.
 */
package text;

import static gui.SwingDriver.runMain;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class QualmTextTest
{
	@TempDir
	File _dir;

	@Test
	void aTextShowBecomesQualmXml() throws Exception
	{
		File input = new File(_dir, "show.txt");
		// Patch volume defaults to 100% when left out, and cue lines may be indented or not. The
		// \s keeps a trailing space after Cues: that the text block would otherwise strip.
		Files.writeString(input.toPath(), """
			Title: Spring Show
			Device: Roland JV-1080

			Patches:
			Piano = A 5 80%
			Strings = B 12
			Piano2 = A 6

			Cues:\s
			1.1:
			  Piano C3-G4 70%
			  Trigger C8 delay=200
			10.5:
			Strings
			Trigger A0 reverse=yes
			20.1:
			  Piano2
			""");
		File output = new File(_dir, "show.xml");
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try
		{
			QualmText.main(new String[] {input.getPath(), output.getPath()});
		}
		finally
		{
			// Restored in finally, so a failing run does not leave System.out redirected for later
			// tests.
			System.setOut(out);
		}
		assertTrue(printed.toString().endsWith("Success!" + System.lineSeparator()), printed.toString());
		String xml = Files.readString(output.toPath());
		// Patch ids join name and volume. A cue patch with a note range becomes a map from channel
		// 1 to channel 2, and 10.5 becomes song 10, measure 5.
		for (String line : new String[] {
			"  <title>Spring Show</title>",
			"    <channel num='1' device-type='Roland JV-1080'>1 (Keyboard)</channel>",
			"    <channel num='2' device-type='Roland JV-1080'>1</channel>",
			"    <patch id='Piano 70%' bank='A' num='5' volume='70%'>Piano</patch>",
			"    <patch id='Strings 100%' bank='B' num='12' volume='100%'>Strings</patch>",
			"        <program-change channel='2' patch='Piano 70%'/>",
			"      <map-events><map-from><note-on channel='1' note='C3-G4'/></map-from><map-to><note-on channel='2'/></map-to></map-events>",
			"      <trigger delay='200'><note-on channel='1' note='C8'/></trigger>",
			"    <cue song='10' measure='5'>",
			"        <program-change channel='2' patch='Strings 100%'/>",
			"      <trigger reverse='yes'><note-on channel='1' note='A0'/></trigger>\n    </cue>",
			"    <cue song='20' measure='1'>\n      <events>\n        <program-change channel='2' patch='Piano2 100%'/>"})
			assertTrue(xml.contains(line), line + " in\n" + xml);
	}

	@Test
	void aMissingTitleOrAWrongArgumentCountEndsTheRun() throws Exception
	{
		File input = new File(_dir, "show.txt");
		Files.writeString(input.toPath(), "Device: Roland JV-1080\nPatches:\nCues:\n");
		assertEquals("Title expected on line 1", runMain(255, "text.QualmText", input.getPath(), "out.xml"));
		assertEquals("QualmText expects exactly 2 arguments, the input filename and the output filename.",
			runMain(255, "text.QualmText", input.getPath()));
	}
}
