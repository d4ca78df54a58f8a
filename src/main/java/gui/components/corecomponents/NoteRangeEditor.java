/*
 * Button labelled with the current note range options that opens NoteRangeDialog seeded with them
 * when clicked. Confirming replaces the options and the label; cancelling keeps both.
 */
package gui.components.corecomponents;

import core.NoteRangeOptions;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

public class NoteRangeEditor extends JButton {

    private NoteRangeOptions _selectedOptions;
    
    public NoteRangeEditor(Component parent) {
        init(parent);
    }

    private void init(final Component parent) {
        // Starting from the default options means getNoteRangeOptions returns a value even before
        // any click.
        setSelectedOptions(NoteRangeOptions.getDefaultOptions());
        addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                NoteRangeDialog dialog = new NoteRangeDialog(parent, _selectedOptions);
                dialog.setVisible(true);
                if (dialog.okPressed())
                    setSelectedOptions(dialog.getSelectedOptions());
            }
        });
    }
    
    public NoteRangeOptions getNoteRangeOptions() {
        return _selectedOptions;
    }
    
    /**
     * options must be non-null, since its toString builds the label.
     */
    public void setSelectedOptions(NoteRangeOptions options) {
        _selectedOptions = options;
        setText("Note Range: " + _selectedOptions.toString());
    }
}
