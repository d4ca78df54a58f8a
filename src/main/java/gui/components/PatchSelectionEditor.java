/*
 * Shows a button whose text sums up the chosen patches; clicking it opens a PatchSelectionDialog
 * preset with the current selection. If OK is pressed, the dialog's result replaces the selection
 * and the button text.
 */
package gui.components;

import common.Utils;
import common.collection.NotifyingList;

import core.Keyboard;
import core.Patch;
import core.PatchUsage;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JButton;

public class PatchSelectionEditor extends JButton {

	private List<PatchUsage> _selectedPatches;
	private final List<Keyboard> _keyboards;

	public PatchSelectionEditor(final Component parent, final List<PatchUsage> selectedPatches, final NotifyingList<Patch> allPatches, final List<Keyboard> keyboards) {

		_keyboards = keyboards;
		// Runs before the listener is added. It accepts null, which shows "[none]".
		setSelectedPatches(selectedPatches);
		init(parent, allPatches);

	}

	private void init(final Component parent, final NotifyingList<Patch> allPatches) {

		addActionListener(new ActionListener() {

			@SuppressWarnings("synthetic-access")
			@Override
			public void actionPerformed(final ActionEvent e) {

				final PatchSelectionDialog dialog = new PatchSelectionDialog(parent, allPatches, _selectedPatches, _keyboards);
				dialog.setVisible(true);
				if (dialog.okPressed()) {
					setSelectedPatches(dialog.getSelectedPatches());
				}

			}

		});

	}

	public List<PatchUsage> getSelectedPatches() {
		// Returns the stored list itself, not a copy.
		return _selectedPatches;
	}

	public void setSelectedPatches(final List<PatchUsage> patches) {

		_selectedPatches = patches;
		if (patches == null || patches.isEmpty()) {
			setText("[none]");
			setToolTipText("Click to select patches");
		} else {
			final List<String> names = new LinkedList<String>();
			for (final PatchUsage patchUsage : patches) {
				names.add(patchUsage.patch.name);
			}
			// With five patches A to E, the text shows "A, B, C" plus "and 2 more", while the
			// tooltip lists all five names.
			if (names.size() > 3) {
				final List<String> disp = new LinkedList<String>(names.subList(0, 3));
				disp.add("and " + (names.size() - 3) + " more");
				setText(Utils.mkString(disp, ", "));
			} else {
				setText(Utils.mkString(names, ", "));
			}
			setToolTipText(Utils.mkString(names, ", "));
		}

	}

}
