/*
 * Writes QualmData to a temporary folder through writeToFile and checks the resulting XML: channel
 * numbering across streams and keyboards, patch ids built from name and volume, the events of each
 * cue, the escaping of markup characters, and the trigger attributes. The write() helper returns
 * the text of the written file.
 */
package core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import common.collection.NotifyingList;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

class QualmDataTest
{
	@TempDir
	File _dir;

	private String write(QualmData data, String name) throws Exception
	{
		data.writeToFile(new File(_dir, name).getPath());
		// The name is read back with ".xml" added unless it already ends that way. "show" is
		// expected as show.xml, and "show.xml" must not become show.xml.xml.
		return Files.readString(new File(_dir, name.endsWith(".xml") ? name : name + ".xml").toPath());
	}

	@Test
	void outputChannelsFollowEveryKeyboardsInputAndEachCueStartsAtItsKeyboardsFirstChannel() throws Exception
	{
		Patch piano = new Patch("Piano", "A", 1);
		Patch organ = new Patch("Organ", "B", 2);
		CueStream band = new CueStream("Band");
		// A new CueStream already has one keyboard; setKeyboards replaces the list with it and a
		// pedal.
		Keyboard keyboard = band.getKeyboards().get(0);
		Keyboard pedal = new Keyboard("C1", "C3", "Pedal", false);
		band.setKeyboards(List.of(keyboard, pedal));
		Cue first = new Cue("1", "1");
		first.addPatch(piano, NoteRangeOptions.wholeKeyboard(), keyboard, 100);
		first.addPatch(organ, NoteRangeOptions.singleNote("C4"), keyboard, 100);
		first.addTrigger(new Trigger(0, NoteRangeOptions.singleNote("C2"), false), pedal);
		band.addCue(first);
		Cue second = new Cue("1", "2");
		second.addPatch(organ, NoteRangeOptions.wholeKeyboard(), keyboard, 100);
		band.addCue(second);
		CueStream choir = new CueStream("Choir");
		// With no keyboard flagged main, the first one takes the stream's global triggers.
		choir.getKeyboards().get(0).isMain = false;
		Cue third = new Cue("1", "1");
		third.addPatch(piano, NoteRangeOptions.wholeKeyboard(), choir.getKeyboards().get(0), 50);
		choir.addCue(third);
		// Three streams are written, and Strings has no cues, yet it still gets an input channel.
		QualmData data = new QualmData("Show", "JV", new NotifyingList<>(List.of(piano, organ)),
			new NotifyingList<>(), new NotifyingList<>(List.of(band, choir, new CueStream("Strings"))));

		String xml = write(data, "show");
		// Inputs 1 to 4 go to the keyboards in list order, including the two with no patches, and
		// the outputs follow them, so no number is written twice.
		assertEquals(List.of("1", "2", "3", "4", "5", "6", "7"), Pattern.compile("<channel num='(\\d+)'")
			.matcher(xml).results().map(match -> match.group(1)).sorted().toList(), xml);
		// Inputs go out in stream and keyboard order: Band's two keyboards take 1 and 2, Choir
		// takes 3, Strings takes 4. Band needs two outputs, named "(L1)" and "(L2)", on 5 and 6.
		// Choir needs one, named just "Choir", on 7.
		for (String channel : List.of("<channel num='1' device-type='JV'>Band (Keyboard)</channel>",
				"<channel num='2' device-type='JV'>Band (Pedal)</channel>",
				"<channel num='3' device-type='JV'>Choir (Keyboard)</channel>",
				"<channel num='4' device-type='JV'>Strings (Keyboard)</channel>",
				"<channel num='7' device-type='JV'>Choir</channel>"))
			assertTrue(xml.contains(channel), xml);
		assertTrue(xml.contains("""
			    <channel num='5' device-type='JV'>Band (L1)</channel>
			    <channel num='6' device-type='JV'>Band (L2)</channel>
			"""), xml);
		// There is one patch entry for each pair of patch and volume. Organ is used twice at 100%
		// but is listed once, while Piano at 100% and at 50% gives two entries.
		assertTrue(xml.contains("""
			    <patch id='Piano 100%' bank='A' num='1' volume='100%'>Piano</patch>
			    <patch id='Organ 100%' bank='B' num='2' volume='100%'>Organ</patch>
			    <patch id='Piano 50%' bank='A' num='1' volume='50%'>Piano</patch>
			"""), xml);
		// Program changes go to the output channels in usage order. The second cue's only patch is
		// on 5, although Organ was on 6 in the first cue. A whole-keyboard mapping has no note
		// attribute, and a single-note mapping carries note='C4'. The trigger set on the pedal
		// uses the pedal's input 2.
		assertTrue(xml.contains("""
			    <cue song='1' measure='1'>
			      <events>
			        <program-change channel='5' patch='Piano 100%'/>
			        <program-change channel='6' patch='Organ 100%'/>
			      </events>
			      <map-events><map-from><note-on channel='1'/></map-from><map-to><note-on channel='5'/></map-to></map-events>
			      <map-events><map-from><note-on channel='1' note='C4'/></map-from><map-to><note-on channel='6'/></map-to></map-events>
			      <trigger><note-on channel='2' note='C2'/></trigger>
			    </cue>
			    <cue song='1' measure='2'>
			      <events>
			        <program-change channel='5' patch='Organ 100%'/>
			"""), xml);
		assertTrue(xml.contains("<program-change channel='7' patch='Piano 50%'/>"), xml);
		// Choir's global trigger is written on channel 3, the input of Choir's only keyboard.
		assertTrue(xml.contains("<trigger><note-on channel='3' note='C8'/></trigger>"), xml);
	}

	@Test
	void markupCharactersInNamesAreEscaped() throws Exception
	{
		// Every name below contains apostrophes, angle brackets, ampersands or quotes.
		Patch patch = new Patch("Bell's <Soft>", "A&B", 1);
		CueStream stream = new CueStream("Rock & Roll");
		Keyboard keyboard = stream.getKeyboards().get(0);
		keyboard.name = "Upper \"1\"";
		Cue cue = new Cue("1'", "2");
		cue.addPatch(patch, NoteRangeOptions.wholeKeyboard(), keyboard, 100);
		stream.addCue(cue);
		write(new QualmData("Tom & Jerry's <Show>", "JV & Co", new NotifyingList<>(List.of(patch)),
			new NotifyingList<>(), new NotifyingList<>(List.of(stream))), "show");

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// This Xerces feature keeps the parser from loading any external DTD that the file names.
		// The document must parse, and getTextContent and getAttribute return unescaped text,
		// which is compared with the original names.
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		Document xml = factory.newDocumentBuilder().parse(new File(_dir, "show.xml"));
		assertEquals("Tom & Jerry's <Show>", xml.getElementsByTagName("title").item(0).getTextContent());
		Element channel = (Element) xml.getElementsByTagName("channel").item(0);
		assertEquals("JV & Co", channel.getAttribute("device-type"));
		// A channel's text is the stream name followed by the keyboard name in brackets.
		assertEquals("Rock & Roll (Upper \"1\")", channel.getTextContent());
		Element patchElement = (Element) xml.getElementsByTagName("patch").item(0);
		assertEquals("Bell's <Soft> 100%", patchElement.getAttribute("id"));
		assertEquals("A&B", patchElement.getAttribute("bank"));
		assertEquals("Bell's <Soft>", patchElement.getTextContent());
		assertEquals("Rock & Roll", ((Element) xml.getElementsByTagName("cue-stream").item(0)).getAttribute("id"));
		assertEquals("1'", ((Element) xml.getElementsByTagName("cue").item(0)).getAttribute("song"));
		assertEquals("Bell's <Soft> 100%", ((Element) xml.getElementsByTagName("program-change").item(0)).getAttribute("patch"));
	}

	@Test
	void cueTriggersKeepTheirDelayAndReverse() throws Exception
	{
		CueStream stream = new CueStream("1");
		Keyboard keyboard = stream.getKeyboards().get(0);
		Cue cue = new Cue("1", "1");
		// A delay of 0 and reverse set to false write no attribute, and noteRange("C4", "") is
		// written open-ended as "C4-".
		cue.addTrigger(new Trigger(0, NoteRangeOptions.singleNote("A0"), true), keyboard);
		cue.addTrigger(new Trigger(250, NoteRangeOptions.wholeKeyboard(), false), keyboard);
		cue.addTrigger(new Trigger(50, NoteRangeOptions.noteRange("C4", ""), true), keyboard);
		stream.addCue(cue);
		QualmData data = new QualmData("Show", "JV", new NotifyingList<>(), new NotifyingList<>(),
			new NotifyingList<>(List.of(stream)));

		assertTrue(write(data, "show.xml").contains("""
			      <trigger reverse='yes'><note-on channel='1' note='A0'/></trigger>
			      <trigger delay='250'><note-on channel='1'/></trigger>
			      <trigger delay='50' reverse='yes'><note-on channel='1' note='C4-'/></trigger>
			    </cue>
			"""));
		// The folder holds only show.xml, so a name that already ends in .xml gets no second
		// ending.
		assertEquals(List.of("show.xml"), List.of(_dir.list()));
	}
}
