/*
 * Dialog wrapping a NoteSelectionPanel seeded with the given options. verify and
 * getSelectedOptions both delegate to that panel, so the result is a new NoteRangeOptions read
 * from its controls, not the object passed in.
 */
package gui.components.corecomponents;

import common.swing.VerificationException;
import common.swing.dialog.OKCancelDialog;

import core.NoteRangeOptions;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JComponent;

public class NoteRangeDialog extends OKCancelDialog {
    
    private NoteSelectionPanel _selectionPanel;
    private final NoteRangeOptions _options;

    /**
     * options must be non-null, because the panel switches on its type field when built.
     */
    public NoteRangeDialog(Component parent, NoteRangeOptions options) {
        super(parent);

        _options = options;

        build();
    }

    @Override
    protected JComponent buildContent() {
        _selectionPanel = new NoteSelectionPanel(_options);
        return _selectionPanel;
    }

    @Override
    protected void initialize() {
        setTitle("Select Note Range");
        setResizable(false);
        setSize(new Dimension(334, 188));
    }

    @Override
    public void verify() throws VerificationException {
        _selectionPanel.verify();
    }

    public NoteRangeOptions getSelectedOptions() {
        return _selectionPanel.getSelectedOptions();
    }
}
