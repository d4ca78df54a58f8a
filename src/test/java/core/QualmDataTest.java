package core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import common.collection.NotifyingList;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class QualmDataTest
{
	@TempDir
	File _dir;

	private String write(QualmData data, String name) throws Exception
	{
		data.writeToFile(new File(_dir, name).getPath());
		return Files.readString(new File(_dir, name.endsWith(".xml") ? name : name + ".xml").toPath());
	}

	@Test
	void outputChannelsFollowEveryKeyboardsInputAndEachCueStartsAtItsKeyboardsFirstChannel() throws Exception
	{
		Patch piano = new Patch("Piano", "A", 1);
		Patch organ = new Patch("Organ", "B", 2);
		CueStream band = new CueStream("Band");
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
		Cue third = new Cue("1", "1");
		third.addPatch(piano, NoteRangeOptions.wholeKeyboard(), choir.getKeyboards().get(0), 50);
		choir.addCue(third);
		QualmData data = new QualmData("Show", "JV", new NotifyingList<>(List.of(piano, organ)),
			new NotifyingList<>(), new NotifyingList<>(List.of(band, choir, new CueStream("Strings"))));

		String xml = write(data, "show");
		// Inputs 1 to 4 go to the keyboards in list order, including the two with no patches, and
		// the outputs follow them, so no number is written twice.
		assertEquals(List.of("1", "2", "3", "4", "5", "6", "7"), Pattern.compile("<channel num='(\\d+)'")
			.matcher(xml).results().map(match -> match.group(1)).sorted().toList(), xml);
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
		assertTrue(xml.contains("""
			    <patch id='Piano 100%' bank='A' num='1' volume='100%'>Piano</patch>
			    <patch id='Organ 100%' bank='B' num='2' volume='100%'>Organ</patch>
			    <patch id='Piano 50%' bank='A' num='1' volume='50%'>Piano</patch>
			"""), xml);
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
	}

	@Test
	void cueTriggersKeepTheirDelayAndReverse() throws Exception
	{
		CueStream stream = new CueStream("1");
		Keyboard keyboard = stream.getKeyboards().get(0);
		Cue cue = new Cue("1", "1");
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
		assertEquals(List.of("show.xml"), List.of(_dir.list()));
	}
}
