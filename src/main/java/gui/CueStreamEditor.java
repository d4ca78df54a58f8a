/*
 * Shows one cue stream as a read-only table of cues, with buttons to add, remove and edit cues,
 * edit the stream's keyboards, rename the stream, and delete it. Each button's action opens a
 * dialog or confirmation and then changes the stream's notifying cue list. The table model listens
 * to that list and redraws the whole table on any change. No row sorter is installed, so a table
 * row index is always the cue's position in the stream's list. The patch and trigger lists are
 * only passed on to the cue dialog and never changed here.
 */
package gui;

import common.collection.ListAdapter;
import common.collection.ListEvent;
import common.collection.NotifyingList;
import common.swing.dialog.Dialog;
import common.swing.table.ListRenderer;

import core.Cue;
import core.CueStream;
import core.Keyboard;
import core.Patch;
import core.PatchUsage;
import core.Trigger;
import core.TriggerUsage;

import gui.components.CueEditDialog;
import gui.components.KeyboardEditDialog;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import net.miginfocom.swing.MigLayout;

public class CueStreamEditor extends JPanel {
    
    private JTable _table;

    private CueTableModel _tableModel;
    
    private JButton _addButton, _removeButton, _editButton, _editKeyboardsButton,
                    _renameStreamButton, _deleteStreamButton;

    /**
     * Received from the caller and handed to CueEditDialog for both adding and editing cues; this
     * panel never modifies them.
     */
    private final NotifyingList<Patch> _patches;

    private final NotifyingList<Trigger> _triggers;

    private final CueStream _cueStream;

    /**
     * Owns the dialogs, and is called to retitle or remove this stream's tab.
     */
    private final QualmEdit _parent;

    public CueStreamEditor(QualmEdit parent, CueStream cueStream, NotifyingList<Patch> patches,
            NotifyingList<Trigger> triggers) {
        _patches = patches;
        _triggers = triggers;
        _cueStream = cueStream;
        _parent = parent;
        init();
    }
    
    public CueStream getCueStream() {
        return _cueStream;
    }

    private void init() {
        // The model must exist before the table, because its constructor sorts the cues and
        // subscribes to the cue list the table will show.
        _tableModel = new CueTableModel();

        _table = new JTable(_tableModel);

        // These column indices match CueTableModel: 0 is song, 1 is measure, 2 is patches and 3 is
        // triggers, with the two list columns getting most of the width.
        _table.getColumnModel().getColumn(0).setPreferredWidth(30);
        _table.getColumnModel().getColumn(1).setPreferredWidth(50);
        _table.getColumnModel().getColumn(2).setPreferredWidth(300);
        _table.getColumnModel().getColumn(3).setPreferredWidth(300);

        // The patches and triggers cells hold lists, so these columns use ListRenderer instead of
        // the default renderer that their String column class would select.
        _table.getColumnModel().getColumn(2).setCellRenderer(new ListRenderer());
        _table.getColumnModel().getColumn(3).setCellRenderer(new ListRenderer());

        _addButton = new JButton(new AddCueAction());
        _removeButton = new JButton(new RemoveCueAction());
        _editButton = new JButton(new EditCueAction());
        _editKeyboardsButton = new JButton(new EditKeyboardsAction());
        _renameStreamButton = new JButton(new RenameStreamAction());
        _deleteStreamButton = new JButton(new DeleteStreamAction());

        JScrollPane scrollPane = new JScrollPane(_table);
        scrollPane.setPreferredSize(new Dimension(1000, 1000));
        
        // Button states follow the selection at each mouse press: remove needs at least one
        // selected row and edit needs exactly one.
        _table.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                int num = _table.getSelectedRowCount();
                _removeButton.setEnabled(num >= 1);
                _editButton.setEnabled(num == 1);
            }
            
            @Override
            public void mouseClicked(MouseEvent e) {
                // A double-click runs the edit action directly with a null event, which that
                // action never reads.
                if (e.getClickCount() == 2)
                    new EditCueAction().actionPerformed(null);
            }
        });
        // Sets the same states once before any click; a new table has nothing selected, so both
        // buttons start disabled.
        _editButton.setEnabled(_table.getSelectedRowCount() == 1);
        _removeButton.setEnabled(_table.getSelectedRowCount() >= 1);
        setLayout(new MigLayout());
        add(_addButton);
        add(_removeButton);
        add(_editButton);
        // The gaps separate the cue buttons from the stream buttons, "wrap" ends the button row,
        // and the scroll pane spans the next row.
        add(_editKeyboardsButton, "gapleft 40");
        add(_renameStreamButton, "gapleft 40");
        add(_deleteStreamButton, "wrap");
        add(scrollPane, "span");
    }

    /** Add Cue */
    private class AddCueAction extends AbstractAction {
        public AddCueAction() {
            super("+");
        }
        public void actionPerformed(ActionEvent ae) {
            CueEditDialog dialog = new CueEditDialog(_parent, null,
                    _patches, _triggers, _cueStream.getCues(), _cueStream.getKeyboards());
            dialog.setVisible(true);
            // Nothing changes unless OK was pressed. A new cue goes through the stream's addCue,
            // while an edited cue is resorted here directly.
            if (dialog.okPressed()) {
                _cueStream.addCue(dialog.getCue());
            }
        }
    }

    /** Remove Cue */
    private class RemoveCueAction extends AbstractAction {
        public RemoveCueAction() {
            super("-");
        }
        public void actionPerformed(ActionEvent e) {
            // All selected cues are collected before any removal, because removing by row index
            // would shift later rows. For example, with rows 2 and 3 selected, removing row 2
            // first would move the old row 3 up to row 2.
            List<Cue> toRemove = new LinkedList<>();
            for (int rowIndex : _table.getSelectedRows()) {
                toRemove.add(_cueStream.getCue(rowIndex));
            }
            if (toRemove.isEmpty())
                return;
            // Uses the plural for more than one row, so selecting two rows asks about "the
            // selected cues".
            String message = new StringBuilder(
                    "Are you sure you want to delete the selected cue")
                    .append(toRemove.size() > 1 ? "s" : "")
                    .append("?").toString();
            if (!Dialog.confirm(_parent, message, "Confirm Cue Delete"))
                return;
            for (Cue cue : toRemove) {
                // Each removal goes through the notifying list, so the table model redraws after
                // every cue removed.
                _cueStream.getCues().remove(cue);
            }
        }
    }

    /** Edit Cue */
    private class EditCueAction extends AbstractAction {
        public EditCueAction() {
            super("Edit");
        }
        public void actionPerformed(ActionEvent e) {
            // The button may still be enabled after a delete cleared the selection.
            if (_table.getSelectedRow() == -1)
                return;
            // The selected row is also the cue's index in the stream, because the model reads rows
            // straight from the cue list.
            Cue cue = _tableModel.getCue(_table.getSelectedRow());
            CueEditDialog dialog = new CueEditDialog(_parent, cue,
                    _patches, _triggers, _cueStream.getCues(), _cueStream.getKeyboards());
            dialog.setVisible(true);
            if (dialog.okPressed()) {
                Cue edit = dialog.getCue();
                // An unchanged result returns early, so no change event is fired and the list is
                // not resorted.
                if (cue.equals(edit))
                    return;
                // The edit is copied into the existing cue instead of replacing it, so other
                // references keep the same object. The change is then announced and the list
                // resorted, since the edit may move the cue's sort position.
                cue.copyFrom(edit);
                _cueStream.getCues().notifyChange(cue);
                Collections.sort(_cueStream.getCues());
            }
        }
    }

    /** Edit Keyboards */
    private class EditKeyboardsAction extends AbstractAction {
        public EditKeyboardsAction() {
            super("Edit Keyboards");
        }
        public void actionPerformed(ActionEvent e) {
            KeyboardEditDialog dialog = new KeyboardEditDialog(_parent, _cueStream.getKeyboards());
            dialog.setVisible(true);
            if (dialog.okPressed()) {
                List<Keyboard> newKeyboards = dialog.getKeyboards();
                // If the dialog returns a list equal to the current one, nothing is remapped or
                // announced.
                if (!newKeyboards.equals(_cueStream.getKeyboards())) {
                    _cueStream.setKeyboards(newKeyboards);
                    // The main and secondary keyboards are found after setKeyboards, so they come
                    // from the new list.
                    Keyboard mainKeyboard = Keyboard.findMain(_cueStream.getKeyboards());
                    Keyboard secondaryKeyboard = Keyboard.findSecondary(_cueStream.getKeyboards());
                    // Any patch or trigger usage still pointing at a keyboard no longer in the
                    // stream is moved to the new main keyboard if the old one was main, otherwise
                    // to the secondary one.
                    for (Cue cue : _cueStream) {
                        for (PatchUsage patchUsage : cue.patches) {
                            Keyboard used = patchUsage.keyboard;
                            // The check uses the list's contains, which relies on Keyboard.equals;
                            // a usage whose keyboard equals one still in the list keeps it.
                            if (!_cueStream.getKeyboards().contains(used))
                                patchUsage.keyboard = used.isMain ? mainKeyboard : secondaryKeyboard;
                        }
                        for (TriggerUsage triggerUsage : cue.triggers) {
                            Keyboard used = triggerUsage.keyboard;
                            if (!_cueStream.getKeyboards().contains(used))
                                triggerUsage.keyboard = used.isMain ? mainKeyboard : secondaryKeyboard;
                        }
                    }
                    // The keyboards changed rather than one cue, so no cue is named.
                    _cueStream.getCues().notifyChange(null);
                }
            }
        }
    }

    /** Rename Stream */
    private class RenameStreamAction extends AbstractAction {
        public RenameStreamAction() {
            super("Rename Stream");
        }
        public void actionPerformed(ActionEvent e) {
            String oldName = _cueStream.getID();
            String newName = JOptionPane.showInputDialog(_parent,
                    "Enter new name:", oldName);
            // Cancelling gives null and an empty entry is refused; both leave the name unchanged.
            // A name equal to the old one is not rejected.
            if (newName == null || newName.isEmpty())
                return;
            // The parent receives both names so it can retitle the tab, and then the stream's own
            // ID is changed.
            _parent.setTabTitle(oldName, newName);
            _cueStream.setID(newName);
        }
    }

    /** Delete Stream */
    private class DeleteStreamAction extends AbstractAction {
        public DeleteStreamAction() {
            super("Delete Stream");
        }
        public void actionPerformed(ActionEvent e) {
            if (Dialog.confirm(_parent,
                    "Are you sure you want to delete this cue stream?",
                    "Confirm Cue Stream Delete")) {
                // Runs only after confirmation; the parent performs the removal.
                _parent.removeCueStream(_cueStream);
            }
        }
    }

    /**
     * Enables or disables the delete stream button.
     */
    public void setDeleteEnabled(boolean enabled) {
        _deleteStreamButton.setEnabled(enabled);
    }

    /** Read-only table model listing the cues of the stream. */
    private class CueTableModel implements TableModel {

        /**
         * Holds listeners added by the JTable. The list is kept here because this class implements
         * TableModel directly and has no base class to store them.
         */
        private final List<TableModelListener> _listeners = new LinkedList<>();

        public CueTableModel() {
            // Sorts once at creation so rows start in order; later edits are resorted in
            // EditCueAction.
            Collections.sort(_cueStream.getCues());
            _cueStream.getCues().addListener(new ListAdapter<Cue>() {
                public void anyChange(ListEvent<Cue> event) {
                    // Any kind of change to the cue list fires one event built from the source
                    // alone, which in Swing means all rows may have changed.
                    notifyAllListeners(new TableModelEvent(CueTableModel.this));
                }
            });
        }

        public Cue getCue(int index) {
            return _cueStream.getCue(index);
        }

        public void addTableModelListener(TableModelListener tml) {
            _listeners.add(tml);
        }

        /**
         * Every column reports String; the two list columns get their own renderer in init.
         */
        public Class<?> getColumnClass(int column) {
            return String.class;
        }

        public int getColumnCount() {
            return 4;
        }

        public String getColumnName(int column) {
            switch (column) {
                case 0: return "Song";
                case 1: return "Measure";
                case 2: return "Patches";
                // The default case covers column 3 and any higher index.
                default: return "Triggers";
            }
        }

        public int getRowCount() {
            return _cueStream.getCues().size();
        }

        public Object getValueAt(int row, int column) {
            // The row index goes straight to the cue list in its current sorted order.
            Cue cue = _cueStream.getCue(row);
            switch (column) {
                case 0: return cue.song;
                case 1: return cue.measure;
                case 2: return cue.patches;
                default: return cue.triggers;
            }
        }

        public boolean isCellEditable(int row, int column) {
            return false;
        }

        public void removeTableModelListener(TableModelListener tml) {
            _listeners.remove(tml);
        }

        public void setValueAt(Object obj, int row, int column) {
            // JTable does not call this, because isCellEditable is always false.
            throw new UnsupportedOperationException("Table not supposed to be editable");
        }

        private void notifyAllListeners(TableModelEvent tme) {
            // Listeners are called in the order they were added, on the thread that changed the
            // list.
            for (TableModelListener tml : _listeners)
                tml.tableChanged(tme);
        }
    }

}
