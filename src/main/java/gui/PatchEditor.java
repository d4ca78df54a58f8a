/*
 * Shows the shared patch list as a read-only table of name, bank, number and default volume, with
 * buttons to add, remove and edit patches. Actions change the notifying patch list, and the table
 * model redraws the whole table on any change to it. Removing a patch also walks every cue of
 * every cue stream to drop usages of that patch. Editing a patch's default volume can carry the
 * new value into usages still set to the old default. Table rows index straight into the patch
 * list.
 */
package gui;

import common.collection.ListAdapter;
import common.collection.ListEvent;
import common.collection.NotifyingList;
import common.swing.dialog.Dialog;

import core.Cue;
import core.CueStream;
import core.Patch;
import core.PatchUsage;

import gui.components.PatchEditDialog;

import java.awt.Component;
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

public class PatchEditor extends JPanel {

    private JTable _table;

    private PatchTableModel _tableModel;

    private JButton _addButton, _removeButton, _editButton;

    /**
     * Owns the patch dialogs and confirmations.
     */
    private final Component _parent;

    private final NotifyingList<Patch> _patches;

    /**
     * Searched when a patch is removed or its default volume changes, so cue usages stay
     * consistent with the patch list.
     */
    private final NotifyingList<CueStream> _cueStreams;

    public PatchEditor(Component parent,
            NotifyingList<Patch> patches,
            NotifyingList<CueStream> cueStreams) {
        _parent = parent;
        _patches = patches;
        _cueStreams = cueStreams;
        init();
    }

    private void init() {
        _tableModel = new PatchTableModel();

        _table = new JTable(_tableModel);
        
        _addButton = new JButton(new AddPatchAction());
        _removeButton = new JButton(new RemovePatchAction());
        _editButton = new JButton(new EditPatchAction());
        
        // These indices match PatchTableModel's columns: 0 is name, 1 is bank, 2 is number and 3
        // is default volume.
        _table.getColumnModel().getColumn(0).setPreferredWidth(400);
        _table.getColumnModel().getColumn(1).setPreferredWidth(100);
        _table.getColumnModel().getColumn(2).setPreferredWidth(100);
        _table.getColumnModel().getColumn(3).setPreferredWidth(200);

        JScrollPane scrollPane = new JScrollPane(_table);
        scrollPane.setPreferredSize(new Dimension(700, 600));
        
        // As in the cue editor, button states follow the selection at each mouse press, and a
        // double-click runs the edit action with a null event.
        _table.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                int num = _table.getSelectedRowCount();
                _removeButton.setEnabled(num >= 1);
                _editButton.setEnabled(num == 1);
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    (new EditPatchAction()).actionPerformed(null);
                }
            }
        });
        
        // Starts with both buttons disabled, because a new table has nothing selected.
        _editButton.setEnabled(_table.getSelectedRowCount() == 1);
        _removeButton.setEnabled(_table.getSelectedRowCount() >= 1);

        setLayout(new MigLayout());
        add(_addButton);
        add(_removeButton);
        add(_editButton, "wrap");
        add(scrollPane, "span");
    }

    /** Add Patch */
    private class AddPatchAction extends AbstractAction {
        public AddPatchAction() {
            super("+");
        }

        public void actionPerformed(ActionEvent e) {
            PatchEditDialog dialog = new PatchEditDialog(_parent, null, _patches);
            dialog.setVisible(true);
            // On OK the new patch is appended, and the list is resorted so rows stay in order.
            if (dialog.okPressed()) {
                _patches.add(dialog.getPatch());
                Collections.sort(_patches);
            }
        }
    }

    /** Remove Patch(es) */
    private class RemovePatchAction extends AbstractAction {
        public RemovePatchAction() {
            super("-");
        }
        public void actionPerformed(ActionEvent e) {
            // Patches are collected by row before any removal, since each removal shifts the later
            // rows.
            List<Patch> toRemove = new LinkedList<>();
            for (int rowIndex : _table.getSelectedRows()) {
                toRemove.add(_patches.get(rowIndex));
            }
            if (toRemove.isEmpty())
                return;
            String message = new StringBuilder(
                    "Are you sure you want to delete the selected patch")
                    .append(toRemove.size() > 1 ? "es" : "")
                    .append("?").toString();
            if (!Dialog.confirm(_parent, message, "Confirm Patch Delete"))
                return;
            for (Patch patch : toRemove) {
                _patches.remove(patch);
                for (CueStream cueStream : _cueStreams) {
                    for (Cue cue : cueStream) {
                        // Matching usages are gathered in a separate list and removed after the
                        // loop over cue.patches. Removing inside that for-each loop would throw
                        // ConcurrentModificationException if it is a standard Java list.
                        List<PatchUsage> usagesToRemove = new LinkedList<>();
                        for (PatchUsage usage : cue.patches) {
                            // Matches by identity, so only usages of this exact patch object are
                            // removed, not usages of an equal patch.
                            if (usage.patch == patch) {
                                usagesToRemove.add(usage);
                            }
                        }
                        for (PatchUsage usage : usagesToRemove) {
                            cue.patches.remove(usage);
                            // Both the stream list and that stream's cue list are notified for
                            // each removed usage, so views of either redraw.
                            _cueStreams.notifyChange(cueStream);
                            cueStream.getCues().notifyChange(cue);
                        }
                    }
                }
            }
        }
    }

    /** Edit Patch */
    private class EditPatchAction extends AbstractAction {
        public EditPatchAction() {
            super("Edit");
        }
        public void actionPerformed(ActionEvent e) {
            // The button may still be enabled after a delete cleared the selection.
            if (_table.getSelectedRow() == -1)
                return;
            // The selected row is also the patch's index in the list.
            Patch patch = _tableModel.getPatch(_table.getSelectedRow());
            PatchEditDialog dialog = new PatchEditDialog(_parent, patch, _patches);
            dialog.setVisible(true);
            if (dialog.okPressed()) {
                Patch edit = dialog.getPatch();
                // An unchanged result returns early, so usages are untouched and no event fires.
                if (patch.equals(edit))
                    return;
                
                // Asks only when the default volume changed. For example, if the default goes from
                // 80 to 70, a usage at 80 becomes 70, while a usage set to 60 keeps 60.
                if (patch.defaultVolume != edit.defaultVolume) {
                    int result = JOptionPane.showConfirmDialog(
                            _parent,
                            "Persist change to default volume?",
                            "Choose",
                            JOptionPane.YES_NO_OPTION);
                    if (result == JOptionPane.YES_OPTION) {
                        for (CueStream stream : _cueStreams) {
                            for (Cue cue : stream) {
                                for (PatchUsage patchUsage : cue.patches) {
                                    // patch.defaultVolume still holds the old value here because
                                    // copyFrom runs afterward. If copyFrom ran first, this would
                                    // match usages at the new value instead.
                                    if ((patchUsage.patch == patch)
                                            && (patchUsage.volume == patch.defaultVolume)) {
                                        patchUsage.volume = edit.defaultVolume;
                                        stream.getCues().notifyChange(cue);
                                    }
                                }
                            }
                        }
                    }
                }
                
                // The edit is copied into the existing patch because usages hold references to
                // this object. The change is then announced and the list resorted for a possibly
                // new position.
                patch.copyFrom(edit);
                _patches.notifyChange(patch);
                Collections.sort(_patches);
            }
        }
    }

    /** Read-only table model listing the patches. */
    private class PatchTableModel implements TableModel {

        final List<TableModelListener> _listeners = new LinkedList<>();

        PatchTableModel() {
            // Any change to the patch list fires one event built from the source alone, which in
            // Swing means all rows may have changed.
            _patches.addListener(new ListAdapter<Patch>() {
                public void anyChange(ListEvent<Patch> event) {
                    notifyAllListeners(new TableModelEvent(PatchTableModel.this));
                }
            });
        }

        public Patch getPatch(int index) {
            return _patches.get(index);
        }

        public void addTableModelListener(TableModelListener tml) {
            _listeners.add(tml);
        }

        /**
         * Name and bank report String, while number and default volume report Integer, so JTable's
         * default renderer shows them as numbers.
         */
        public Class<?> getColumnClass(int column) {
            switch (column) {
                case 0:
                case 1: return String.class;
                default: return Integer.class;
            }
        }

        public int getColumnCount() {
            return 4;
        }

        public String getColumnName(int column) {
            switch (column) {
                case 0: return "Name";
                case 1: return "Bank";
                case 2: return "Number";
                default: return "Default Volume (%)";
            }
        }

        public int getRowCount() {
            return _patches.size();
        }

        public Object getValueAt(int row, int column) {
            // A row past the end returns null instead of causing an index error.
            if (row >= _patches.size())
                return null;
            
            Patch p = _patches.get(row);
            switch (column) {
                case 0: return p.name;
                case 1: return p.bank;
                case 2: return p.number;
                // The default case covers column 3 and any higher index.
                default: return p.defaultVolume;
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
