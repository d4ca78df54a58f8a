/*
 * Three-column text field for one note name that selects all its text on focus, so typing replaces
 * it.
 */
package gui.components.corecomponents;

import common.swing.VerificationException;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.regex.Pattern;

import javax.swing.JTextField;

public class NoteField extends JTextField {

    public NoteField() {
        this("");
    }

    public NoteField(String text) {
        super(text, 3);
        addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                selectAll();
            }
        });
    }

    /**
     * Must match the whole text: a letter A to G in either case, an optional # or b, then exactly
     * one digit. So "C#4" and "eb3" pass, while "C10" and "H2" fail.
     */
    private static final Pattern _pattern = Pattern.compile("[A-Ga-g][#b]?\\d");

    public void verify() throws VerificationException {
        if (!_pattern.matcher(getText()).matches())
            throw new VerificationException("'" + getText() + "' is not a valid note value.", this);
    }
}
