/*
 * Lets the user tick patches from a list and give each ticked patch a note range, a volume
 * percentage and a keyboard. One row is built per patch, with its widgets in parallel lists
 * indexed like _patches. Rows for patches already in use are filled in from the PatchUsage values
 * passed in. The New Patch button opens a PatchEditDialog and, on OK, adds the result to _patches,
 * keeping the parallel lists aligned with it. getSelectedPatches turns the ticked rows back into
 * PatchUsage objects.
 */
package gui.components;

import common.swing.VerificationException;
import common.swing.dialog.OKCancelDialog;

import core.Keyboard;
import core.Patch;
import core.PatchUsage;

import gui.components.corecomponents.KeyboardSelector;
import gui.components.corecomponents.NoteRangeEditor;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class PatchSelectionDialog extends OKCancelDialog {

	/**
	 * The caller's list itself; New Patch adds to it and sorts it, so the caller sees the new
	 * patch.
	 */
	private final List<Patch> _patches;
	private final List<PatchUsage> _selectedPatches;
	private final List<Keyboard> _keyboards;
	private List<JCheckBox> _checkBoxes;
	private List<NoteRangeEditor> _noteRangeEditors;
	private List<JTextField> _percentageFields;
	private List<KeyboardSelector> _keyboardCombos;
	private JPanel _selectionSubpanel;

	public PatchSelectionDialog(final Component parent, final List<Patch> allPatches, final List<PatchUsage> selectedPatches, final List<Keyboard> keyboards) {

		super(parent);
		_patches = allPatches;
		_selectedPatches = selectedPatches;
		_keyboards = keyboards;
		build();

	}

	@Override
	protected JComponent buildContent() {

		final int size = _patches.size();
		_checkBoxes = new ArrayList<JCheckBox>(size);
		_noteRangeEditors = new ArrayList<NoteRangeEditor>(size);
		_percentageFields = new ArrayList<JTextField>(size);
		_keyboardCombos = new ArrayList<KeyboardSelector>(size);
		_selectionSubpanel = new JPanel(new MigLayout());
		for (final Patch patch : _patches) {
			final JCheckBox box = new JCheckBox(displayPatch(patch));
			_checkBoxes.add(box);
			final NoteRangeEditor nre = new NoteRangeEditor(this);
			_noteRangeEditors.add(nre);
			final JTextField volumeField = new JTextField(3);
			_percentageFields.add(volumeField);
			volumeField.setText(String.valueOf(patch.defaultVolume));
			final KeyboardSelector selector = new KeyboardSelector(_keyboards);
			_keyboardCombos.add(selector);
			// Changing a row's note range ticks that row's box, so the edit is not lost by being
			// left unselected.
			nre.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(final ActionEvent e) {

					box.setSelected(true);

				}

			});

			_selectionSubpanel.add(box);
			_selectionSubpanel.add(nre);
			_selectionSubpanel.add(new JLabel("Volume (%):"), "gap unrelated");
			_selectionSubpanel.add(volumeField);
			_selectionSubpanel.add(new JLabel("Keyboard:"), "gap unrelated");
			_selectionSubpanel.add(selector, "wrap");

		}

		// A null selection simply leaves every row unticked, with default volumes.
		if (_selectedPatches != null) {

			for (final PatchUsage patchUsage : _selectedPatches) {
				final Patch patch = patchUsage.patch;
				// The lookup uses Patch equality. A usage whose patch is not in the list is only
				// reported on the console and is left out, so it is missing from the result on OK.
				final int index = _patches.indexOf(patch);
				if (index != -1) {
					_checkBoxes.get(index).setSelected(true);
					_noteRangeEditors.get(index).setSelectedOptions(patchUsage.noteRange);
					_percentageFields.get(index).setText(String.valueOf(patchUsage.volume));
					_keyboardCombos.get(index).setSelectedItem(patchUsage.keyboard);
				} else {
					System.out.println("Warning: Patch " + patch + " could not be found.");
				}
			}

		}

		return new JScrollPane(_selectionSubpanel);

	}

	@Override
	protected void initialize() {

		setSize(new Dimension(720, 800));
		setTitle("Select Patches");

	}

	@Override
	protected JButton[] declareAdditionalButtons() {

		final JButton newPatchButton = new JButton("New Patch...");
		newPatchButton.addActionListener(new ActionListener() {

			@SuppressWarnings("synthetic-access")
			@Override
			public void actionPerformed(final ActionEvent e) {

				final PatchEditDialog dialog = new PatchEditDialog(PatchSelectionDialog.this, null, _patches);
				dialog.setVisible(true);
				if (dialog.okPressed()) {

					final Patch patch = dialog.getPatch();
					_patches.add(patch);
					// After sorting, the patch's index tells where to insert its widgets, so index
					// i of every list still matches _patches.get(i).
					Collections.sort(_patches);
					final int index = _patches.indexOf(patch);
					// The new patch starts ticked, with the default note range and the patch's
					// default volume.
					final JCheckBox box = new JCheckBox(displayPatch(patch), true);
					_checkBoxes.add(index, box);
					final NoteRangeEditor nre = new NoteRangeEditor(PatchSelectionDialog.this);
					_noteRangeEditors.add(index, nre);
					final JTextField volumeField = new JTextField(3);
					_percentageFields.add(index, volumeField);
					volumeField.setText(String.valueOf(patch.defaultVolume));
					final KeyboardSelector selector = new KeyboardSelector(_keyboards);
					_keyboardCombos.add(index, selector);
					_selectionSubpanel.add(box);
					_selectionSubpanel.add(nre);
					_selectionSubpanel.add(new JLabel("Volume (%):"), "gap unrelated");
					_selectionSubpanel.add(volumeField);
					_selectionSubpanel.add(new JLabel("Keyboard:"), "gap unrelated");
					_selectionSubpanel.add(selector, "wrap");
					_selectionSubpanel.revalidate();

				}

			}

		});
		newPatchButton.setMnemonic(KeyEvent.VK_N);

		return new JButton[] { newPatchButton };

	}

	/**
	 * Builds the checkbox label; for example, name "Piano", bank "A" and number 3 give "Piano (A
	 * 3)".
	 */
	private static String displayPatch(final Patch patch) {
		return patch.name + " (" + patch.bank + " " + patch.number + ")";
	}

	public List<PatchUsage> getSelectedPatches() {

		final List<PatchUsage> result = new ArrayList<PatchUsage>();
		for (int i = 0; i < _patches.size(); i++) {
			if (_checkBoxes.get(i).isSelected()) {
				// Walks the list in _patches order, so the result keeps the patch list's order.
				// The volume text is trimmed, as verify checks it.
				result.add(new PatchUsage(_patches.get(i), _noteRangeEditors.get(i).getNoteRangeOptions(), _keyboardCombos.get(i).getSelectedKeyboard(), Integer.parseInt(_percentageFields.get(i).getText().trim())));
			}
		}
		return result;

	}

	@Override
	protected void verify() throws VerificationException {

		// Every ticked row needs a whole-number volume.
		for (int i = 0; i < _checkBoxes.size(); i++) {
			// Unticked rows are not checked, so a bad volume there does not block OK.
			if (_checkBoxes.get(i).isSelected()) {
				PatchEditDialog.checkWholeNumber(_percentageFields.get(i), "Volume");
			}
		}
		// This runs after the volume checks, so a bad volume is reported before the "at least one"
		// rule. The loop returns at the first ticked box.
		for (final JCheckBox checkBox : _checkBoxes) {
			if (checkBox.isSelected()) {
				return;
			}
		}
		// No component is given here, because the error is not tied to any single row.
		throw new VerificationException("Please select at least one Patch", null);

	}

}
