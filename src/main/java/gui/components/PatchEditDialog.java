/*
 * Edits the four values of a Patch as text, checks them on OK, and turns them into a new Patch.
 * The constructor stores the patch and the list of existing patches before build(), which runs
 * buildContent() to make the fields and initialize() to fill them. verify() stops at the first
 * failed check, in this order: name, bank, number, volume, then a duplicate name. getPatch()
 * parses the same trimmed text that verify() already accepted.
 */
package gui.components;

import common.swing.VerificationException;
import common.swing.dialog.OKCancelDialog;

import core.Patch;

import java.awt.Component;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * Dialog for creating a patch (when given null) or editing one. OK is refused for a name that
 * another patch of the given list already has, since the name is the patch's id in the export.
 */
public class PatchEditDialog extends OKCancelDialog {

    private JTextField _nameField;
    private JTextField _bankField;
    private JTextField _numberField;
    private JTextField _volumeField;

    private final Patch _patch;
    private final List<Patch> _patches;

    public PatchEditDialog(Component parent, Patch patch, List<Patch> patches) {
        super(parent);
        _patch = patch;
        _patches = patches;

        build();
    }

    @Override
    protected JComponent buildContent() {
        _nameField = new JTextField(20);
        _bankField = new JTextField(6);
        _numberField = new JTextField(4);
        _volumeField = new JTextField(4);

        JPanel result = new JPanel(new MigLayout());
        result.add(new JLabel("Name:"));
        result.add(_nameField, "span, wrap");
        result.add(new JLabel("Bank:"));
        result.add(_bankField);
        result.add(new JLabel("Number:"), "gap unrelated");
        result.add(_numberField, "wrap");
        result.add(new JLabel("Default Volume (%):"), "span 3");
        result.add(_volumeField);

        return result;
    }

    @Override
    protected void initialize() {
        if (_patch == null) {
            setTitle("Create Patch");
            // A new patch starts at volume 100, the same default that Patch's three-argument
            // constructor uses.
            _volumeField.setText("100");
        } else {
            setTitle("Edit Patch");
            _nameField.setText(_patch.name);
            _bankField.setText(_patch.bank);
            _numberField.setText(String.valueOf(_patch.number));
            _volumeField.setText(String.valueOf(_patch.defaultVolume));
        }
        // pack() sizes the dialog to the preferred widths of the fields, which are set in columns
        // in buildContent().
        pack();
    }

    @Override
    protected void verify() throws VerificationException {
        String name = _nameField.getText().trim();
        if (name.isEmpty())
            throw new VerificationException("Name cannot be empty.", _nameField);
        if (_bankField.getText().trim().isEmpty())
            throw new VerificationException("Bank cannot be empty.", _bankField);
        // The order of the checks decides which message the user sees. Name "Organ", bank "B" and
        // number "seven" report the number. A duplicate name together with a bad number also
        // reports the number, because the duplicate check runs last.
        checkWholeNumber(_numberField, "Number");
        checkWholeNumber(_volumeField, "Default volume");
        // Names are compared after trimming and with case: "piano" does not clash with "Piano".
        // The patch being edited is skipped by identity, so keeping its own name passes.
        for (Patch patch : _patches) {
            if (patch != _patch && patch.name.equals(name))
                throw new VerificationException("A patch named '" + name + "' already exists.", _nameField);
        }
    }

    /**
     * Integer.parseInt accepts a leading sign, so "-5" passes. Blank text, words such as "seven",
     * and numbers outside the int range throw, and each becomes the refusal message for that
     * field.
     */
    static void checkWholeNumber(JTextField field, String what) throws VerificationException {
        try {
            Integer.parseInt(field.getText().trim());
        } catch (NumberFormatException e) {
            throw new VerificationException(what + " must be a whole number.", field);
        }
    }

    /**
     * Builds a new patch from the fields, so call this only after verify has passed.
     */
    public Patch getPatch() {
        // These parses cannot throw once verify() has passed, because the same trimmed text parsed
        // there.
        return new Patch(_nameField.getText().trim(), _bankField.getText().trim(),
                Integer.parseInt(_numberField.getText().trim()),
                Integer.parseInt(_volumeField.getText().trim()));
    }

}
