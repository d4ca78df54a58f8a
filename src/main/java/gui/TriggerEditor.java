/*
 * Shows the triggers in a read-only three-column table with add, remove and edit buttons, and
 * changes them only through TriggerEditDialog and the shared trigger NotifyingList. A listener on
 * that list refreshes the whole table on any change, so the table always reads from the list
 * itself. Removing a trigger also strips it from every cue in every cue stream, and editing
 * changes the existing Trigger object in place.
 */
package gui;

import common.collection.ListAdapter;
import common.collection.ListEvent;
import common.collection.NotifyingList;
import common.swing.dialog.Dialog;

import core.Cue;
import core.CueStream;
import core.Trigger;

import gui.components.TriggerEditDialog;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import net.miginfocom.swing.MigLayout;

public class TriggerEditor extends JPanel
{
	private JTable _table;
	private TriggerTableModel _tableModel;
	private JButton _addButton;
	private JButton _removeButton;
	private JButton _editButton;
	private final Component _parent;
	/**
	 * The same list the owning window holds, so every change here also reaches its Dirtyer.
	 */
	private final NotifyingList<Trigger> _triggers;
	/**
	 * Read only when a trigger is removed, to clear that trigger from every cue.
	 */
	private final NotifyingList<CueStream> _cueStreams;

	public TriggerEditor(Component parent, NotifyingList<Trigger> triggers, NotifyingList<CueStream> cueStreams)
	{
		_parent = parent;
		_triggers = triggers;
		_cueStreams = cueStreams;
		init();
	}

	private void init()
	{
		_tableModel = new TriggerTableModel();
		_table = new JTable(_tableModel);
		_addButton = new JButton(new AddTriggerAction());
		_removeButton = new JButton(new RemoveTriggerAction());
		_editButton = new JButton(new EditTriggerAction());

		// Preferred widths are relative here; the table scales them to fill the 300-pixel scroll
		// pane.
		_table.getColumnModel().getColumn(0).setPreferredWidth(6);
		_table.getColumnModel().getColumn(1).setPreferredWidth(12);
		_table.getColumnModel().getColumn(2).setPreferredWidth(8);

		JScrollPane scrollPane = new JScrollPane(_table);
		scrollPane.setPreferredSize(new Dimension(300, 250));

		_table.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent e)
			{
				// Button state is refreshed on each mouse press; selection changes made with the
				// keyboard do not update it.
				int num = _table.getSelectedRowCount();
				_removeButton.setEnabled(num >= 1);
				_editButton.setEnabled(num == 1);
			}
			@Override
			public void mouseClicked(MouseEvent e)
			{
				if (e.getClickCount() == 2) {
					(new EditTriggerAction()).actionPerformed(null);
				}
			}
		});

		// The table starts with no selection, so Edit and Remove begin disabled.
		_editButton.setEnabled(_table.getSelectedRowCount() == 1);
		_removeButton.setEnabled(_table.getSelectedRowCount() >= 1);
		setLayout(new MigLayout());
		add(_addButton);
		add(_removeButton);
		add(_editButton, "wrap");
		add(scrollPane, "span");
	}

	private class AddTriggerAction extends AbstractAction
	{
		public AddTriggerAction()
		{
			super("+");
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			// A null trigger asks the dialog for a new one; nothing is added unless OK was
			// pressed.
			TriggerEditDialog dialog = new TriggerEditDialog(_parent, null, _triggers);
			dialog.setVisible(true); // Modal; Returns when dialog finished
			if (dialog.okPressed()) {
				_triggers.add(dialog.getTrigger());
			}
		}
	}

	private class RemoveTriggerAction extends AbstractAction
	{
		public RemoveTriggerAction()
		{
			super("-");
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			List<Trigger> toRemove = new LinkedList<Trigger>();

			// Table row i shows _triggers.get(i), so selected rows map straight to list positions.
			for (int i : _table.getSelectedRows()) {
				// The Trigger objects are gathered first, because removing by index one at a time
				// would shift the rows still to be removed.
				toRemove.add(_triggers.get(i));
			}

			if (toRemove.isEmpty()) return;

			String message = "Are you sure you want to delete the selected trigger" + (toRemove.size() > 1 ? "s" : "") + "?";
			if (!Dialog.confirm(_parent, message, "Confirm Trigger Delete")) return;

			for (Trigger t : toRemove) {
				_triggers.remove(t);

				// Remove from any cues whose trigger lists contain it
				for (CueStream cs : _cueStreams) {
					for (Cue c : cs) {
						// Matches by identity, so only usages of this exact Trigger object are
						// removed.
						c.triggers.removeIf(usage -> usage.trigger == t);
						_cueStreams.notifyChange(cs);
						// Both the stream list and the cue list are told of the change for every
						// cue, whether or not anything was removed from it.
						cs.getCues().notifyChange(c);
					}
				}
			}
		}
	}

	private class EditTriggerAction extends AbstractAction
	{
		public EditTriggerAction()
		{
			super("Edit");
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			// Opens the first selected row. The button may still be enabled after a delete cleared
			// the selection.
			if (_table.getSelectedRow() == -1) return;
			Trigger trigger = _tableModel.getTrigger(_table.getSelectedRow());
			TriggerEditDialog dialog = new TriggerEditDialog(_parent, trigger, _triggers);
			dialog.setVisible(true); // Modal; Returns when dialog finished
			if (dialog.okPressed()) {
				Trigger edit = dialog.getTrigger();
				// An unchanged result fires no notification and leaves the window clean.
				if (trigger.equals(edit)) return;
				// Copied into the existing object rather than replaced, so cues that refer to this
				// trigger see the new values.
				trigger.copyFrom(edit);
				_triggers.notifyChange(trigger);
			}
		}
	}

	private class TriggerTableModel implements TableModel
	{
		private final List<TableModelListener> _listeners;

		TriggerTableModel()
		{
			_listeners = new LinkedList<TableModelListener>();
			_triggers.addListener(new ListAdapter<Trigger>()
			{
				public void anyChange(ListEvent<Trigger> event)
				{
					// A source-only TableModelEvent tells the table that every row may have
					// changed, which also covers changes in the row count.
					notifyAllListeners(new TableModelEvent(TriggerTableModel.this));
				}
			});
		}

		public Trigger getTrigger(int index)
		{
			return _triggers.get(index);
		}

		@Override
		public void addTableModelListener(TableModelListener tml)
		{
			_listeners.add(tml);
		}

		@Override
		public Class<?> getColumnClass(int column)
		{
			// They are all strings
			return String.class;
		}

		@Override
		public int getColumnCount()
		{
			return 3;
		}

		@Override
		public String getColumnName(int column)
		{
			switch (column) {
				case 0: return "Delay";
				case 1: return "Note Range";
				default: return "Reverse";
			}
		}

		@Override
		public int getRowCount()
		{
			return _triggers.size();
		}

		@Override
		public Object getValueAt(int row, int column)
		{
			// Note: Value is only for rendering; Modifications come from dialog
			Trigger t = _triggers.get(row);
			switch (column) {
				case 0: return t.delay;
				case 1: return t.noteRange;
				default: return t.reverse;
			}
		}

		@Override
		public boolean isCellEditable(int row, int column)
		{
			// No cell is editable, so JTable never calls setValueAt; all edits go through the
			// dialog.
			return false;
		}

		@Override
		public void removeTableModelListener(TableModelListener tml)
		{
			_listeners.remove(tml);
		}

		@Override
		public void setValueAt(Object obj, int row, int column)
		{
			throw new UnsupportedOperationException();
		}

		private void notifyAllListeners(TableModelEvent tme)
		{
			for (TableModelListener tml : _listeners) {
				tml.tableChanged(tme);
			}
		}
	}

}
