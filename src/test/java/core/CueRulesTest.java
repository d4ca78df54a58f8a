/*
 * Checks two rules of the core classes: the order in which a CueStream returns its cues, and how
 * NoteRangeOptions.parseOptions reads note-range text or refuses it.
 */
package core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class CueRulesTest
{
	@Test
	void cuesSortBySongNumberThenLetterThenMeasure()
	{
		CueStream stream = new CueStream("1");
		// Each string is split at the dot into song and measure. They are added out of order, so
		// the order checked below comes from the stream.
		for (String cue : List.of("10a.1", "10.12", "2.5", "A.1", "10.2", "10.2b"))
			stream.addCue(new Cue(cue.split("\\.")[0], cue.split("\\.")[1]));
		List<String> order = new ArrayList<>();
		for (Cue cue : stream)
			order.add(cue.song + "." + cue.measure);
		// Letter-only songs such as "A" come first. Numeric songs then go by number, so 2 comes
		// before 10, and "10a" comes after every cue of 10. Measures also go by number, so 2 comes
		// before 12, and "2b" comes right after "2".
		assertEquals(List.of("A.1", "2.5", "10.2", "10.2b", "10.12", "10a.1"), order);
	}

	@Test
	void noteRangeTextIsParsedOrRefused()
	{
		// null, the empty string and "[WHOLE]" all give the whole keyboard.
		for (String whole : new String[] {null, "", "[WHOLE]"})
			assertEquals(NoteRangeOptions.Type.WHOLE_KEYBOARD, NoteRangeOptions.parseOptions(whole).type);
		NoteRangeOptions single = NoteRangeOptions.parseOptions("C#4");
		assertEquals(NoteRangeOptions.Type.SINGLE_NOTE, single.type);
		assertEquals("C#4", single.single);
		assertEquals("C3-G4", NoteRangeOptions.parseOptions("C3-G4").toString());
		assertEquals("-G4", NoteRangeOptions.parseOptions("-G4").toString());
		assertEquals("Bb3-", NoteRangeOptions.parseOptions("Bb3-").toString());
		// A trailing "+" is read as an open upper end and is written back as "C3-".
		assertEquals("C3-", NoteRangeOptions.parseOptions("C3+").toString());
		// Each of these strings gives null rather than an exception; the string itself is the
		// assertion message.
		for (String wrong : new String[] {"H2", "C10", "C3-G", "C3--G4"})
			assertNull(NoteRangeOptions.parseOptions(wrong), wrong);
	}
}
