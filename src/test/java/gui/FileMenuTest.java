/*
 * Exercises QualmEdit's File menu with real files in a temporary folder: Save As, Open, Save, New,
 * Close, Quit, the title-bar close, and Create Qualm File. The window title shows the file name,
 * or "[unsaved]", and ends with " *" while there are unsaved changes. The helpers build a sample
 * show, turn everything a window shows and holds into text so two windows can be compared, pick
 * out the second open window, count the open handles on a file, and send a window-closing event.
 */
package gui;

import static gui.SwingDriver.answer;
import static gui.SwingDriver.choose;
import static gui.SwingDriver.closeAll;
import static gui.SwingDriver.editors;
import static gui.SwingDriver.fill;
import static gui.SwingDriver.find;
import static gui.SwingDriver.findAll;
import static gui.SwingDriver.menu;
import static gui.SwingDriver.onEdt;
import static gui.SwingDriver.press;
import static gui.SwingDriver.showing;
import static gui.SwingDriver.start;
import static gui.SwingDriver.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import common.collection.NotifyingList;

import core.Cue;
import core.CueStream;
import core.Keyboard;
import core.NoteRangeOptions;
import core.Patch;
import core.PatchUsage;
import core.QualmData;
import core.Trigger;
import core.TriggerUsage;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileMenuTest
{
	@TempDir
	File _dir;

	@AfterEach
	void close()
	{
		closeAll();
	}

	/**
	 * Two streams, the first with two keyboards and cues using several patches and a trigger.
	 */
	static QualmData show()
	{
		// Piano's default volume is 80; Strings takes the default of 100.
		Patch piano = new Patch("Piano", "A", 5, 80);
		Patch strings = new Patch("Strings", "B", 12);
		Trigger trigger = new Trigger(100, NoteRangeOptions.singleNote("C4"), true);
		Keyboard upper = new Keyboard("C3", "C8", "Upper", true);
		Keyboard lower = new Keyboard("A0", "B2", "Lower", false);
		CueStream band = new CueStream("Band");
		band.setKeyboards(new ArrayList<>(List.of(upper, lower)));
		Cue cue = new Cue("1", "1");
		cue.addPatch(piano, NoteRangeOptions.noteRange("C3", "G4"), upper, 80);
		cue.addPatch(strings, NoteRangeOptions.wholeKeyboard(), upper, 60);
		// Piano is used on both keyboards at its default volume of 80.
		cue.addPatch(piano, NoteRangeOptions.wholeKeyboard(), lower, 80);
		cue.addTrigger(trigger, lower);
		band.addCue(cue);
		Cue second = new Cue("2", "1");
		second.addPatch(strings, NoteRangeOptions.wholeKeyboard(), upper, 100);
		band.addCue(second);
		return new QualmData("Spring Show", "Roland JV-1080", new NotifyingList<>(List.of(piano, strings)),
			new NotifyingList<>(List.of(trigger)), new NotifyingList<>(List.of(band, new CueStream("Choir"))));
	}

	/**
	 * All that a window shows and holds: fields, tables, and each stream's keyboards and usages.
	 */
	static String describe(QualmEdit window)
	{
		StringBuilder sb = new StringBuilder();
		// The text covers the fields, then every table cell, then each stream's keyboards and each
		// usage with the keyboard it belongs to. That last part is not shown in the tables, so
		// equal texts also mean equal models.
		for (JTextField field : findAll(window, JTextField.class))
			sb.append(field.getText()).append('\n');
		for (JTable table : findAll(window, JTable.class))
		{
			for (int row = 0; row < table.getRowCount(); row++)
			{
				for (int column = 0; column < table.getColumnCount(); column++)
					sb.append(table.getValueAt(row, column)).append(' ');
				sb.append('\n');
			}
		}
		for (CueStreamEditor editor : findAll(window, CueStreamEditor.class))
		{
			sb.append(editor.getCueStream().getID()).append(':');
			for (Keyboard keyboard : editor.getCueStream().getKeyboards())
				sb.append(' ').append(keyboard.name + " " + keyboard.low + "-" + keyboard.high + " " + keyboard.isMain);
			for (Cue cue : editor.getCueStream())
			{
				sb.append('\n').append(cue.song).append('.').append(cue.measure);
				for (PatchUsage usage : cue.patches)
					sb.append(' ').append(usage + " on " + usage.keyboard);
				for (TriggerUsage usage : cue.triggers)
					sb.append(' ').append(usage + " on " + usage.keyboard);
			}
			sb.append('\n');
		}
		return sb.toString();
	}

	static QualmEdit other(QualmEdit window)
	{
		// This waits until exactly two editors are open. Removing the given window from the list
		// leaves the other one.
		waitFor(() -> editors().size() == 2, "a second window");
		List<QualmEdit> windows = editors();
		windows.remove(window);
		return windows.get(0);
	}

	/**
	 * How many of this process's open files are the given file, as Linux lists them in
	 * /proc/self/fd.
	 */
	static long openHandles(File file) throws IOException
	{
		// The real path resolves links so that it can match the targets of the /proc/self/fd
		// entries. An entry whose link cannot be read, such as one that closes during the listing,
		// throws an IOException and counts as no match.
		Path target = file.toPath().toRealPath();
		try (Stream<Path> fds = Files.list(Path.of("/proc/self/fd")))
		{
			return fds.filter(fd -> {
				try
				{
					return Files.readSymbolicLink(fd).equals(target);
				}
				catch (IOException e)
				{
					return false;
				}
			}).count();
		}
	}

	/**
	 * Closes the window as its title bar's close button does.
	 */
	static void closeBox(Window window)
	{
		// The event is dispatched through start, and the test then answers any prompt that the
		// close opens.
		start(() -> window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING)));
	}

	@Test
	void saveAsWritesTheShowAndOpenFileReadsItBack() throws Exception
	{
		QualmEdit window = onEdt(() -> new QualmEdit(show()));
		// The first text field holds the title; changing it marks the unsaved window with " *".
		fill(window, "Summer Show");
		assertEquals("QualmEdit - [unsaved] *", window.getTitle());
		menu(window, "Save As...");
		// Saving as "show" adds the ".qualm" ending.
		choose("Save", new File(_dir, "show"));
		assertEquals("QualmEdit - show.qualm", window.getTitle());

		menu(window, "Open File...");
		// Folders pass the chooser's filter, so the user can browse into them.
		JFileChooser chooser = find(showing("Open"), JFileChooser.class);
		assertTrue(onEdt(() -> chooser.accept(_dir)));
		choose("Open", new File(_dir, "show.qualm"));
		QualmEdit opened = other(window);
		assertEquals("QualmEdit - show.qualm", opened.getTitle());
		assertEquals(describe(window), onEdt(() -> describe(opened)));
		// A usage shows its range unless it covers the whole keyboard, and "at N%" only when its
		// volume differs from the patch's default. Piano at 80 shows no volume, while Strings at
		// 60 shows "at 60%".
		assertTrue(describe(opened).contains("Piano C3-G4 on Upper Strings at 60% on Upper Piano on Lower"
			+ " Trigger[C4 delay=100 reverse] on Lower"));

		// The null skips the title; the second field, the device type, becomes JD-990.
		fill(opened, null, "JD-990");
		assertEquals("QualmEdit - show.qualm *", opened.getTitle());
		menu(opened, "Save");
		assertEquals("QualmEdit - show.qualm", opened.getTitle());
		// No handle on the saved file is left open.
		assertEquals(0, openHandles(new File(_dir, "show.qualm")));
	}

	@Test
	void aFileGivenAtStartIsOpened() throws Exception
	{
		File file = new File(_dir, "show.qualm");
		QualmEdit window = onEdt(() -> new QualmEdit(show()));
		menu(window, "Save As...");
		choose("Save", file);
		// A path given to main opens that file in a new window.
		QualmEdit.main(new String[] {file.getPath()});
		QualmEdit started = other(window);
		assertEquals("QualmEdit - show.qualm", started.getTitle());
		assertEquals(describe(window), onEdt(() -> describe(started)));
	}

	@Test
	void newOpensAWindowAndCloseAndQuitAskToSaveEachDirtyWindow()
	{
		QualmEdit first = onEdt(() -> new QualmEdit());
		menu(first, "New");
		QualmEdit second = other(first);
		assertEquals("QualmEdit - [unsaved]", second.getTitle());
		fill(first, "Changed");
		menu(first, "Close");
		// Cancel keeps the dirty window open, and No then closes it without saving.
		answer("Unsaved Changes", "Cancel");
		assertTrue(first.isShowing());
		menu(first, "Close");
		answer("Unsaved Changes", "No");
		assertEquals(List.of(second), editors());

		fill(second, "Changed");
		menu(second, "Quit");
		// Quit first asks for confirmation, then asks about each dirty window that is still open.
		answer("Quit", "Yes");
		// Only the open window asks; the one closed with "No" is not asked again.
		answer("Unsaved Changes", "No");
		waitFor(() -> editors().isEmpty(), "every window to close");
	}

	@Test
	void theTitleBarCloseAsksToSaveAndAFailedSaveOrAClosedPromptKeepsTheWindow() throws Exception
	{
		QualmEdit window = onEdt(() -> new QualmEdit());
		File file = new File(_dir, "show.qualm");
		menu(window, "Save As...");
		choose("Save", file);
		fill(window, "Changed");
		closeBox(window);
		// Closing the prompt with its close box keeps the window, just as Cancel does.
		closeBox(showing("Unsaved Changes"));
		assertEquals(List.of(window), editors());

		// A folder where the file was makes Save fail.
		Files.delete(file.toPath());
		Files.createDirectory(file.toPath());
		closeBox(window);
		// Yes tries to save onto the folder and fails. The window stays open, and its title still
		// ends with " *".
		answer("Unsaved Changes", "Yes");
		Window error = showing("Error");
		assertEquals("Unable to write file", find(error, JOptionPane.class).getMessage());
		press(error, "OK");
		assertEquals(List.of(window), editors());
		assertEquals("QualmEdit - show.qualm *", window.getTitle());
	}

	@Test
	void createQualmFileWritesTheShowAsXml() throws Exception
	{
		QualmEdit window = onEdt(() -> new QualmEdit(show()));
		menu(window, "Create Qualm File...");
		choose("Save", new File(_dir, "show"));
		Window success = showing("Success!");
		File xml = new File(_dir, "show.xml");
		// "show" gets the ".xml" ending, and the message gives the absolute path.
		assertEquals("File successfully created at:\n" + xml.getAbsolutePath(), find(success, JOptionPane.class).getMessage());
		press(success, "OK");
		List<String> lines = Files.readAllLines(xml.toPath());
		// The three keyboards take inputs 1 to 3, so outputs begin at 4. In the first cue, Piano
		// C3-G4 on Upper maps to 4 and Strings at 60% goes to 5. Piano at 80% is listed once
		// although it is used twice. The trigger on Lower uses input 2.
		assertTrue(lines.containsAll(List.of(
			"  <title>Spring Show</title>",
			"    <channel num='1' device-type='Roland JV-1080'>Band (Upper)</channel>",
			"    <channel num='2' device-type='Roland JV-1080'>Band (Lower)</channel>",
			"    <channel num='3' device-type='Roland JV-1080'>Choir (Keyboard)</channel>",
			"    <patch id='Piano 80%' bank='A' num='5' volume='80%'>Piano</patch>",
			"    <patch id='Strings 60%' bank='B' num='12' volume='60%'>Strings</patch>",
			"    <patch id='Strings 100%' bank='B' num='12' volume='100%'>Strings</patch>",
			"        <program-change channel='5' patch='Strings 60%'/>",
			"      <map-events><map-from><note-on channel='1' note='C3-G4'/></map-from><map-to><note-on channel='4'/></map-to></map-events>",
			"      <trigger delay='100' reverse='yes'><note-on channel='2' note='C4'/></trigger>")), String.join("\n", lines));
	}

	@Test
	void namesGetTheirEndingsAndFilesThatAreNoShowAreRefused() throws Exception
	{
		QualmEdit window = onEdt(() -> new QualmEdit(show()));
		menu(window, "Save As...");
		choose("Save", new File(_dir, "Show.QUALM"));
		// An ending in another case, ".QUALM", is accepted as it stands, and "out.xml" also gets
		// no second ending.
		assertEquals("QualmEdit - Show.QUALM", window.getTitle());
		menu(window, "Create Qualm File...");
		choose("Save", new File(_dir, "out.xml"));
		answer("Success!", "OK");
		assertEquals(List.of("Show.QUALM", "out.xml"), List.of(_dir.list()).stream().sorted().toList());

		File text = new File(_dir, "notes.qualm");
		Files.writeString(text.toPath(), "not a show");
		File foreign = new File(_dir, "file.qualm");
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(foreign)))
		{
			// This is a valid Java serialization stream, but the object it holds is not a show.
			out.writeObject(new File("outside the filter"));
		}
		for (File file : List.of(text, foreign))
		{
			menu(window, "Open File...");
			choose("Open", file);
			Window error = showing("Error");
			assertEquals("Unable to read file", find(error, JOptionPane.class).getMessage());
			press(error, "OK");
			// Each refused file shows the same error and leaves no handle open, and no second
			// window appears.
			assertEquals(0, openHandles(file));
		}
		assertEquals(List.of(window), editors());
	}
}
