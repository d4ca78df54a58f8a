/*
 * Edits a list of keyboards as one row per keyboard, each row holding a name field, low and high
 * note fields, a delete button and a "Main" radio button. The row widgets are kept in parallel
 * lists, where index i of every list belongs to the i-th keyboard, and getKeyboards reads them
 * back in that order. Adding or deleting a keyboard first copies the typed field text back into
 * the list with saveKeyboards, then rebuilds every row with createContent. verify checks the
 * number of keyboards, the names and the note fields.
 */
package gui.components;

import common.swing.VerificationException;
import common.swing.dialog.OKCancelDialog;

import core.Keyboard;

import gui.components.corecomponents.NoteField;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class KeyboardEditDialog extends OKCancelDialog {

	/**
	 * The dialog's own working list, which saveKeyboards replaces with new objects built from the
	 * fields.
	 */
	private List<Keyboard> _keyboards;
	private JComponent _mainContent;
	private List<JTextField> _nameFields;
	private List<NoteField> _lowFields, _highFields;
	private List<JButton> _deleteButtons;
	private List<JRadioButton> _mainButtons;
	private ButtonGroup _buttonGroup;
	private JButton _newKeyboardButton;

	public KeyboardEditDialog(final Component parent, final List<Keyboard> keyboards) {
		super(parent);
		// Copying the list means that adding or deleting rows never changes the list the caller
		// passed in.
		_keyboards = new ArrayList<Keyboard>(keyboards);
		build();
	}

	@Override
	protected JComponent buildContent() {

		_mainContent = new JPanel(new MigLayout());
		// The New Keyboard button is created once here and placed again at the bottom after each
		// rebuild.
		_newKeyboardButton = new JButton(new NewKeyboardAction());
		createContent();
		return new JScrollPane(_mainContent);

	}

	@Override
	protected void initialize() {

		setTitle("Edit Keyboards");
		setSize(620, 300); // FIXME hardcoded value

	}

	/**
	 * Builds the rows from _keyboards. For example, two keyboards give two wrapped rows followed
	 * by the New Keyboard button spanning its own row.
	 */
	private void createContent() {

		final int size = _keyboards.size();
		_nameFields = new ArrayList<JTextField>(size);
		_lowFields = new ArrayList<NoteField>(size);
		_highFields = new ArrayList<NoteField>(size);
		_deleteButtons = new ArrayList<JButton>(size);
		_mainButtons = new ArrayList<JRadioButton>(size);
		// A fresh group is needed so that radio buttons from rows already removed are not left
		// grouped with the new ones.
		_buttonGroup = new ButtonGroup();
		_mainContent.removeAll();
		for (final Keyboard keyboard : _keyboards) {
			final JTextField nameField = new JTextField(keyboard.name, 16);
			_nameFields.add(nameField);
			final NoteField lowField = new NoteField(keyboard.low);
			_lowFields.add(lowField);
			final NoteField highField = new NoteField(keyboard.high);
			_highFields.add(highField);
			final JButton deleteButton = new JButton(new DeleteKeyboardAction(keyboard));
			_deleteButtons.add(deleteButton);
			final JRadioButton mainButton = new JRadioButton("Main");
			// Because all the buttons share one ButtonGroup, at most one stays selected even if
			// several keyboards are marked main.
			if (keyboard.isMain) {
				mainButton.setSelected(true);
			}
			_mainButtons.add(mainButton);
			_buttonGroup.add(mainButton);

			_mainContent.add(new JLabel("Name:"));
			_mainContent.add(nameField);
			_mainContent.add(new JLabel("Range:"), "gap unrelated");
			_mainContent.add(lowField);
			_mainContent.add(new JLabel("to"));
			_mainContent.add(highField);
			_mainContent.add(deleteButton);
			_mainContent.add(mainButton, "wrap");

		}

		_mainContent.add(_newKeyboardButton, "span");

		// The panel may already be on screen, so its layout has to be redone after removeAll and
		// the new adds.
		_mainContent.revalidate();
		_mainContent.repaint();

	}

	private class NewKeyboardAction extends AbstractAction {

		public NewKeyboardAction() {
			super("New Keyboard...");
		}

		@Override
		public void actionPerformed(final ActionEvent e) {

			// Saving first keeps typed edits; without it, the rebuild would reset every row to the
			// old keyboard values.
			saveKeyboards();
			_keyboards.add(new Keyboard());
			createContent();

		}

	}

	private class DeleteKeyboardAction extends AbstractAction {

		private final Keyboard _keyboard;

		public DeleteKeyboardAction(final Keyboard keyboard) {
			super("-");
			_keyboard = keyboard;
		}

		@Override
		public void actionPerformed(final ActionEvent e) {

			// Finds this row by the Keyboard object captured for it, since another row may equal it.
			// The field text of every row is copied into _keyboards first, as New Keyboard does, so
			// typed edits in the other rows stay when the rows are rebuilt from the rest.
			int row = 0;
			while (_keyboards.get(row) != _keyboard)
				row++;
			saveKeyboards();
			_keyboards.remove(row);
			createContent();

		}

	}

	@Override
	protected void verify() throws VerificationException {

		// When there are no keyboards, the error points at the New Keyboard button.
		if (_keyboards.isEmpty()) {
			throw new VerificationException("Please specify at least one keyboard.", _newKeyboardButton);
		}
		// Names are compared after trimming and by exact equality, so "Lead" and " Lead" count as
		// the same name, while "Lead" and "lead" do not.
		final List<String> names = new ArrayList<String>(_keyboards.size());
		for (final JTextField nameField : _nameFields) {
			final String name = nameField.getText().trim();
			if (name.isEmpty()) {
				throw new VerificationException("Name cannot be empty.", nameField);
			} else if (names.contains(name)) {
				throw new VerificationException("Two keyboards have the same name.", nameField);
			}
			names.add(name);
		}
		for (final NoteField lowField : _lowFields) {
			lowField.verify();
		}
		for (final NoteField highField : _highFields) {
			highField.verify();
		}

	}

	/**
	 * Each call makes new Keyboard objects, so the delete actions only match again after
	 * createContent has rebuilt the rows from this list.
	 */
	public void saveKeyboards() {
		_keyboards = getKeyboards();
	}

	public List<Keyboard> getKeyboards() {

		final List<Keyboard> result = new ArrayList<Keyboard>();
		for (int i = 0; i < _nameFields.size(); i++) {
			// The name is passed untrimmed, and it comes from the same row index as the note
			// fields and radio button.
			result.add(new Keyboard(_lowFields.get(i).getText(), _highFields.get(i).getText(), _nameFields.get(i).getText(), _mainButtons.get(i).isSelected()));
		}

		return result;

	}

}
