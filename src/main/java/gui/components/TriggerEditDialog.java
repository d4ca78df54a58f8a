/*
 * Dialog that creates a trigger when given null, or edits an existing one, by collecting a delay,
 * a note range and a reverse flag. The note range comes from a NoteRangeEditor button that opens
 * its own dialog. verify rejects a bad delay and any combination already in the supplied trigger
 * list. getTrigger then builds a new Trigger from the controls rather than changing the one passed
 * in.
 */
package gui.components;

import common.swing.VerificationException;
import common.swing.dialog.OKCancelDialog;

import core.Trigger;

import gui.components.corecomponents.NoteRangeEditor;

import java.awt.Component;
import java.awt.Dimension;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class TriggerEditDialog extends OKCancelDialog {

    private JTextField _delayField;
    private NoteRangeEditor _noteRangeEditor;
    private JCheckBox _reverseBox;

    private final Trigger _trigger;
    /**
     * Existing triggers, read by verify to reject duplicates.
     */
    private final List<Trigger> _triggers;

    public TriggerEditDialog(Component parent, Trigger trigger, List<Trigger> triggers) {
        super(parent);
        _trigger = trigger;
        _triggers = triggers;

        build();
    }

    @Override
    protected JComponent buildContent() {
        _delayField = new JTextField(6);
        _noteRangeEditor = new NoteRangeEditor(this);
        _reverseBox = new JCheckBox("Reverse");

        JPanel result = new JPanel(new MigLayout());
        result.add(new JLabel("Delay:"));
        result.add(_delayField);
        result.add(_noteRangeEditor, "gap unrelated");
        result.add(_reverseBox, "span");

        return result;
    }

    @Override
    protected void initialize() {
        // A null trigger means create mode: the delay starts at 0 and the note range editor keeps
        // its default options.
        if (_trigger == null) {
            setTitle("Create Trigger");
            _delayField.setText("0");
            _delayField.selectAll();
        } else {
            setTitle("Edit Trigger");
            _delayField.setText(String.valueOf(_trigger.delay));
            _noteRangeEditor.setSelectedOptions(_trigger.noteRange);
            _reverseBox.setSelected(_trigger.reverse);
        }
        setResizable(false);
        setSize(new Dimension(426, 124));
        _delayField.requestFocus();
    }

    @Override
    protected void verify() throws VerificationException {
        int delay;
        try {
            // A parse failure and a negative value end in the same VerificationException, since
            // the catch also catches the one thrown inside the try.
            delay = Integer.parseInt(_delayField.getText());
            if (delay < 0)
                throw new VerificationException("Delay must be a positive integer", _delayField);
        } catch (Exception e) {
            throw new VerificationException("Delay must be a positive integer", _delayField);
        }
        
        for (Trigger trigger : _triggers) {
            // Note ranges are compared by their toString forms. For example, if an existing
            // trigger has delay 0, the same range text and reverse unchecked, then entering 0 with
            // that range fails.
            if (trigger.delay == delay &&
                    trigger.noteRange.toString().equals(_noteRangeEditor.getNoteRangeOptions().toString()) &&
                    trigger.reverse == _reverseBox.isSelected())
                throw new VerificationException("An equivalent trigger already exists", _delayField);
        }
    }
    
    /**
     * Parses the delay text again, so call this only after verify has passed; otherwise parseInt
     * can throw NumberFormatException.
     */
    public Trigger getTrigger() {
        return new Trigger(Integer.parseInt(_delayField.getText()),
                    _noteRangeEditor.getNoteRangeOptions(), _reverseBox.isSelected());
    }

}
