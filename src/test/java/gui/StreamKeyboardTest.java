/*
 * Drives a fresh editor window through its buttons and modal dialogs. Cue streams are added,
 * renamed and deleted, and the Edit Keyboards dialog changes a stream's keyboards or refuses bad
 * input. Edits put the unsaved marker on the title. Each press returns once the event thread has
 * run the click, so a test waits for the next dialog with showing before filling it.
 */
package gui;

import static gui.SwingDriver.addCue;
import static gui.SwingDriver.addPatch;
import static gui.SwingDriver.addTrigger;
import static gui.SwingDriver.answer;
import static gui.SwingDriver.button;
import static gui.SwingDriver.choose;
import static gui.SwingDriver.closeAll;
import static gui.SwingDriver.fill;
import static gui.SwingDriver.find;
import static gui.SwingDriver.findAll;
import static gui.SwingDriver.menu;
import static gui.SwingDriver.onEdt;
import static gui.SwingDriver.press;
import static gui.SwingDriver.refused;
import static gui.SwingDriver.showing;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import core.Cue;
import core.CueStream;
import core.Keyboard;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTabbedPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StreamKeyboardTest
{
	private QualmEdit _window;
	private JTabbedPane _tabs;

	@BeforeEach
	void open()
	{
		_window = onEdt(() -> new QualmEdit());
		_tabs = find(_window, JTabbedPane.class);
	}

	@AfterEach
	void close()
	{
		closeAll();
	}

	/**
	 * Opens the name prompt, types the name and closes it with the given button; Cancel or a blank
	 * name must add no tab.
	 */
	private void newStream(String button, String name)
	{
		press(_window, "New Cue Stream");
		Window input = showing("Input");
		fill(input, name);
		press(input, button);
	}

	private List<String> tabTitles()
	{
		return onEdt(() -> {
			List<String> titles = new ArrayList<>();
			for (int i = 0; i < _tabs.getTabCount(); i++)
				titles.add(_tabs.getTitleAt(i));
			return titles;
		});
	}

	@Test
	void streamsAreAddedRenamedAndDeletedButNeverTheLastOne()
	{
		CueStreamEditor first = find(_window, CueStreamEditor.class);
		// Delete is disabled while this is the only stream, and enabled once a second one exists.
		assertFalse(button(first, "Delete Stream").isEnabled());
		newStream("Cancel", "Band");
		newStream("OK", "  ");
		assertEquals(List.of("Cue Stream 1"), tabTitles());
		newStream("OK", "Band");
		assertEquals(List.of("Cue Stream 1", "Band"), tabTitles());
		assertEquals(1, (int) onEdt(_tabs::getSelectedIndex));
		assertTrue(button(first, "Delete Stream").isEnabled());

		CueStreamEditor band = (CueStreamEditor) onEdt(_tabs::getSelectedComponent);
		press(band, "Rename Stream");
		Window input = showing("Input");
		fill(input, "Choir");
		press(input, "OK");
		// Renaming changes both the tab title and the stream's ID, and adds the trailing asterisk
		// to the window title.
		assertEquals(List.of("Cue Stream 1", "Choir"), tabTitles());
		assertEquals("Choir", band.getCueStream().getID());
		assertEquals("QualmEdit - [unsaved] *", _window.getTitle());

		press(first, "Delete Stream");
		// Deleting asks for confirmation. After Yes only Choir's editor remains, and as the last
		// stream it cannot be deleted.
		answer("Confirm Cue Stream Delete", "Yes");
		assertEquals(List.of("Choir"), tabTitles());
		assertEquals(List.of(band), findAll(_window, CueStreamEditor.class));
		assertFalse(button(band, "Delete Stream").isEnabled());
	}

	@Test
	void editedKeyboardsGoOnTheStreamAndItsCuesFollow(@TempDir File dir) throws Exception
	{
		addPatch(_window, "Piano", "A", "5", "100");
		addTrigger(_window, "0", "E5", false);
		CueStreamEditor stream = find(_window, CueStreamEditor.class);
		// The patch label is its name with bank and number, as given to addPatch.
		addCue(stream, "1", "1", "Piano (A 5)", "Trigger[E5]");

		press(stream, "Edit Keyboards");
		Window dialog = showing("Edit Keyboards");
		// Text fields come in row order, name then low note then high note. This renames the
		// default keyboard and moves its low note to C4, while its high note stays C8.
		fill(dialog, "Upper", "C4");
		press(dialog, "New Keyboard...");
		press(dialog, "New Keyboard...");
		// The nulls skip the first row's three fields; the second row gets Lower, A0 and B3.
		fill(dialog, null, null, null, "Lower", "A0", "B3");
		// Deleting the third row keeps what was typed in the second.
		press(findAll(dialog, JButton.class).stream().filter(b -> b.getText().equals("-")).toList().get(2));
		press(dialog, "OK");

		CueStream cueStream = stream.getCueStream();
		Keyboard upper = new Keyboard("C4", "C8", "Upper", true);
		assertEquals(List.of(upper, new Keyboard("A0", "B3", "Lower", false)), cueStream.getKeyboards());
		Cue cue = cueStream.getCue(0);
		// The cue's patch and trigger now point at the keyboard with the new name and range.
		assertEquals(upper, cue.patches.get(0).keyboard);
		assertEquals(upper, cue.triggers.get(0).keyboard);

		File xml = new File(dir, "show.xml");
		_window.writeToFile(xml.getPath());
		List<String> lines = Files.readAllLines(xml.toPath());
		// Each keyboard becomes its own channel, numbered in order and named by stream and
		// keyboard. The trigger's note-on goes to channel 1, which is Upper's.
		assertTrue(lines.contains("    <channel num='1' device-type='Roland JV-1080'>Cue Stream 1 (Upper)</channel>"));
		assertTrue(lines.contains("    <channel num='2' device-type='Roland JV-1080'>Cue Stream 1 (Lower)</channel>"));
		assertTrue(lines.contains("      <trigger><note-on channel='1' note='E5'/></trigger>"), String.join("\n", lines));
	}

	@Test
	void cueAndKeyboardChangesMarkTheWindowUnsaved(@TempDir File dir)
	{
		CueStreamEditor first = find(_window, CueStreamEditor.class);
		newStream("OK", "Band");
		CueStreamEditor band = (CueStreamEditor) onEdt(_tabs::getSelectedComponent);
		menu(_window, "Save As...");
		// The chosen name has no extension, yet the title shows show.qualm.
		choose("Save", new File(dir, "show"));
		assertEquals("QualmEdit - show.qualm", _window.getTitle());
		// A null patch and trigger skip their selection dialogs, so this cue has neither.
		addCue(band, "1", "1", null, null);
		assertEquals("QualmEdit - show.qualm *", _window.getTitle());

		// Saving first means the asterisk asserted below has to come from the keyboard rename
		// alone.
		menu(_window, "Save");
		press(first, "Edit Keyboards");
		Window dialog = showing("Edit Keyboards");
		fill(dialog, "Upper");
		press(dialog, "OK");
		assertEquals("QualmEdit - show.qualm *", _window.getTitle());
	}

	@Test
	void keyboardsAreRefusedWithoutANameWithOneNameTwiceWithABadNoteOrWhenNoneIsLeft()
	{
		CueStreamEditor stream = find(_window, CueStreamEditor.class);
		press(stream, "Edit Keyboards");
		Window dialog = showing("Edit Keyboards");
		fill(dialog, " ");
		refused(dialog, "Name cannot be empty.");
		press(dialog, "New Keyboard...");
		fill(dialog, "Keyboard", "A0", "C8", "Keyboard");
		refused(dialog, "Two keyboards have the same name.");
		fill(dialog, null, null, null, "Lower", "H2");
		refused(dialog, "'H2' is not a valid note value.");
		// Each press removes a row, so two presses leave no keyboard at all.
		for (int i = 0; i < 2; i++)
			press(dialog, "-");
		refused(dialog, "Please specify at least one keyboard.");
		press(dialog, "Cancel");
		// Cancel drops every edit, leaving the default keyboard as it was.
		assertEquals(List.of(new Keyboard("A0", "C8", "Keyboard", true)), stream.getCueStream().getKeyboards());
	}
}
