/*
 * Drives a QualmEdit window through the SwingDriver helpers to add, edit and delete patches,
 * triggers and cues. It checks the table contents and that each edit or delete also shows up in
 * the cue table. Each test gets a fresh window built on the event dispatch thread, with its three
 * editors and their tables found before the test starts; closeAll() afterwards closes every
 * window.
 */
package gui;

import static gui.SwingDriver.addCue;
import static gui.SwingDriver.addPatch;
import static gui.SwingDriver.addTrigger;
import static gui.SwingDriver.answer;
import static gui.SwingDriver.button;
import static gui.SwingDriver.cell;
import static gui.SwingDriver.clickRow;
import static gui.SwingDriver.closeAll;
import static gui.SwingDriver.column;
import static gui.SwingDriver.fill;
import static gui.SwingDriver.find;
import static gui.SwingDriver.onEdt;
import static gui.SwingDriver.pickNote;
import static gui.SwingDriver.press;
import static gui.SwingDriver.refused;
import static gui.SwingDriver.showing;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import gui.components.PatchSelectionEditor;
import gui.components.TriggerSelectionEditor;

import java.awt.Container;
import java.awt.Window;
import java.util.List;

import javax.swing.JTable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class EditingTest
{
	private QualmEdit _window;
	private PatchEditor _patchEditor;
	private TriggerEditor _triggerEditor;
	private CueStreamEditor _stream;
	private JTable _patches, _triggers, _cues;

	@BeforeEach
	void open()
	{
		_window = onEdt(() -> new QualmEdit());
		_patchEditor = find(_window, PatchEditor.class);
		_triggerEditor = find(_window, TriggerEditor.class);
		_stream = find(_window, CueStreamEditor.class);
		_patches = find(_patchEditor, JTable.class);
		_triggers = find(_triggerEditor, JTable.class);
		_cues = find(_stream, JTable.class);
	}

	@AfterEach
	void close()
	{
		closeAll();
	}

	@Test
	void patchesAreAddedInNameOrderEditedAndRemovedFromEveryCue()
	{
		// The patches are added out of name order; the table lists them by name.
		addPatch(_window, "Strings", "B", "12", "80");
		addPatch(_window, "Piano", "A", "5", "100");
		assertEquals(List.of("Piano", "Strings"), column(_patches, 0));
		// The patch is picked by its label, which shows its name, bank and number.
		addCue(_stream, "1", "1", "Strings (B 12)", null);

		// Clicking the Strings row twice opens Edit Patch directly, while the triggers below take
		// one click and the Edit button.
		clickRow(_patches, 1, 2);
		Window dialog = showing("Edit Patch");
		// The null values leave the name, bank and number untouched; only the volume changes to
		// 70.
		fill(dialog, null, null, null, "70");
		press(dialog, "OK");
		// After OK, a prompt titled "Choose" appears and is answered Yes.
		answer("Choose", "Yes");
		assertEquals("70", cell(_patches, 1, 3));
		// The cue column still lists Strings after the patch is edited.
		assertEquals("[Strings]", cell(_cues, 0, 2));

		clickRow(_patches, 1, 1);
		press(_patchEditor, "-");
		answer("Confirm Patch Delete", "Yes");
		assertEquals(List.of("Piano"), column(_patches, 0));
		// Deleting the patch also empties the cue's patch list.
		assertEquals("[]", cell(_cues, 0, 2));
	}

	@Test
	void triggersAreAddedEditedAndRemovedFromEveryCue()
	{
		addTrigger(_window, "50", "C4", true);
		// The trigger table's columns are delay, note and reverse.
		assertEquals("50 C4 true", cell(_triggers, 0, 0) + " " + cell(_triggers, 0, 1) + " " + cell(_triggers, 0, 2));
		addCue(_stream, "1", "1", null, "Trigger[C4 delay=50 reverse]");

		clickRow(_triggers, 0, 1);
		press(_triggerEditor, "Edit");
		Window dialog = showing("Edit Trigger");
		fill(dialog, "100");
		press(dialog, "OK");
		assertEquals("100", cell(_triggers, 0, 0));
		// The new delay reaches the cue: its trigger column now reads delay=100.
		assertEquals("[Trigger[C4 delay=100 reverse]]", cell(_cues, 0, 3));

		clickRow(_triggers, 0, 1);
		press(_triggerEditor, "-");
		answer("Confirm Trigger Delete", "Yes");
		assertEquals(List.of(), column(_triggers, 0));
		assertEquals("[]", cell(_cues, 0, 3));
	}

	@Test
	void cuesAreListedInSongThenMeasureOrderAndEditedAndRemoved()
	{
		addPatch(_window, "Piano", "A", "5", "100");
		press(_stream, "+");
		Window dialog = showing("Create Cue");
		fill(dialog, "10", "1");
		press(find(dialog, PatchSelectionEditor.class));
		Window patches = showing("Select Patches");
		// The note-range button is found by the start of its text, since its label goes on to show
		// the current range.
		press(patches, b -> b.getText().startsWith("Note Range:"));
		Window range = showing("Select Note Range");
		press(range, "Note Range");
		// The null skips the first field; the range runs from C3 to G4.
		fill(range, null, "C3", "G4");
		press(range, "OK");
		fill(patches, "80");
		press(patches, "OK");
		press(find(dialog, TriggerSelectionEditor.class));
		Window triggers = showing("Select Triggers");
		press(triggers, "New Trigger...");
		Window trigger = showing("Create Trigger");
		fill(trigger, "20");
		press(trigger, "OK");
		press(triggers, "OK");
		press(dialog, "OK");
		addCue(_stream, "2", "5", null, null);
		addCue(_stream, "10a", "1", null, null);
		// Songs are shown in the stream's order: 2, 10, then 10a.
		assertEquals(List.of("2", "10", "10a"), column(_cues, 0));
		assertEquals("[Piano C3-G4 at 80%]", cell(_cues, 1, 2));
		// A whole-keyboard trigger is shown as "[whole]", and a trigger without reverse shows no
		// reverse word.
		assertEquals("[Trigger[[whole] delay=20]]", cell(_cues, 1, 3));
		assertEquals(List.of("20"), column(_triggers, 0));

		clickRow(_cues, 1, 1);
		press(_stream, "Edit");
		Window edit = showing("Edit Cue");
		fill(edit, "1");
		press(find(edit, TriggerSelectionEditor.class));
		Window selection = showing("Select Triggers");
		// The selection dialog opens with the cue's existing trigger ticked, so editing starts
		// from the cue's own usages.
		assertTrue(button(selection, "Trigger[[whole] delay=20]").isSelected());
		press(selection, "OK");
		press(edit, "OK");
		// Changing song 10 to 1 moves the cue to the top, and it keeps its patch usage although
		// only the trigger dialog was opened.
		assertEquals(List.of("1", "2", "10a"), column(_cues, 0));
		assertEquals("[Piano C3-G4 at 80%]", cell(_cues, 0, 2));

		clickRow(_cues, 2, 1);
		press(_stream, "-");
		answer("Confirm Cue Delete", "Yes");
		assertEquals(List.of("1", "2"), column(_cues, 0));
	}

	/**
	 * A delete leaves Edit enabled with no row selected; pressing it then opens nothing.
	 */
	@Test
	void editAfterADeleteOpensNothing()
	{
		addPatch(_window, "Piano", "A", "5", "100");
		addTrigger(_window, "0", "C4", false);
		addCue(_stream, "1", "1", null, null);
		deleteThenEdit(_patchEditor, _patches, "Confirm Patch Delete");
		deleteThenEdit(_triggerEditor, _triggers, "Confirm Trigger Delete");
		deleteThenEdit(_stream, _cues, "Confirm Cue Delete");
	}

	private void deleteThenEdit(Container panel, JTable table, String confirm)
	{
		clickRow(table, 0, 1);
		press(panel, "-");
		answer(confirm, "Yes");
		assertEquals(List.of(), column(table, 0));
		// The button is clicked directly on the event dispatch thread, and nothing more is
		// asserted; the test relies on the click returning with no window opened and no error.
		onEdt(() -> button(panel, "Edit").doClick());
	}

	@Test
	void dialogsRefuseBadInput()
	{
		press(_triggerEditor, "+");
		Window trigger = showing("Create Trigger");
		press(trigger, b -> b.getText().startsWith("Note Range:"));
		Window range = showing("Select Note Range");
		press(range, "Note Range");
		// Pressing OK with the note field still empty is refused.
		refused(range, "Please enter a note value");
		fill(range, null, "H2");
		refused(range, "'H2' is not a valid note value.");
		// H2 is cleared and C10 goes into the next field, so only C10 is reported.
		fill(range, null, "", "C10");
		refused(range, "'C10' is not a valid note value.");
		press(range, "Cancel");
		fill(trigger, "-1");
		// A negative number and a word give the same message.
		refused(trigger, "Delay must be a positive integer");
		fill(trigger, "soon");
		refused(trigger, "Delay must be a positive integer");
		press(trigger, "Cancel");
		addTrigger(_window, "0", "C4", false);
		press(_triggerEditor, "+");
		Window again = showing("Create Trigger");
		// Picking C4 again, with the other fields left as they are, matches the trigger added just
		// before.
		pickNote(again, "C4");
		refused(again, "An equivalent trigger already exists");
		press(again, "Cancel");

		addPatch(_window, "Piano", "A", "5", "100");
		press(_patchEditor, "+");
		Window patch = showing("Create Patch");
		// An empty name is reported before any other check.
		refused(patch, "Name cannot be empty.");
		fill(patch, "Piano", "B", "7");
		refused(patch, "A patch named 'Piano' already exists.");
		fill(patch, "Organ", "B", "seven");
		refused(patch, "Number must be a whole number.");
		press(patch, "Cancel");

		addCue(_stream, "1", "1", null, null);
		press(_stream, "+");
		Window cue = showing("Create Cue");
		refused(cue, "Song cannot be empty.");
		fill(cue, "1", "1");
		// A duplicate is reported as song.measure.
		refused(cue, "A cue at 1.1 already exists.");
		press(find(cue, PatchSelectionEditor.class));
		Window patches = showing("Select Patches");
		press(patches, "Piano (A 5)");
		fill(patches, "loud");
		// The volume typed in the patch selection dialog is checked as well.
		refused(patches, "Volume must be a whole number.");
		press(patches, "Cancel");
		press(cue, "Cancel");
		// After every refusal and cancel, exactly one trigger, one patch and one cue remain, so no
		// rejected dialog added anything.
		assertEquals(1, column(_triggers, 0).size());
		assertEquals(1, column(_patches, 0).size());
		assertEquals(1, column(_cues, 0).size());
	}
}
