/*
 * Collects a cue's song and measure in two text fields and its patch and trigger usages in two
 * selection editors, checks them when OK is pressed, and builds a fresh Cue from them. The
 * constructor stores every list before it calls build(), because build() runs buildContent() and
 * then initialize(), and both read those fields. buildContent() makes the fields and editors,
 * initialize() fills them from the cue being edited, and verify() compares the typed song and
 * measure with every cue of the stream. getCue() reads the same fields again.
 */
package gui.components;

import common.collection.NotifyingList;
import common.swing.VerificationException;
import common.swing.dialog.OKCancelDialog;

import core.Cue;
import core.Keyboard;
import core.Patch;
import core.Trigger;

import java.awt.Component;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * Dialog for creating a cue (when given null) or editing one: its song, measure, patches and
 * triggers. OK is refused for a song and measure that another cue of the stream already has.
 */
public class CueEditDialog extends OKCancelDialog {

    private JTextField _songField;
    private JTextField _measureField;
    private PatchSelectionEditor _patchEditor;
    private TriggerSelectionEditor _triggerEditor;

    private final Cue _cue;
    private final NotifyingList<Patch> _patches;
    private final NotifyingList<Trigger> _triggers;
    private final NotifyingList<Cue> _cues;
    private final List<Keyboard> _keyboards;

    public CueEditDialog(Component parent, Cue cue, NotifyingList<Patch> patches,
            NotifyingList<Trigger> triggers, NotifyingList<Cue> cues, List<Keyboard> keyboards) {
        super(parent);
        _cue = cue;
        _patches = patches;
        _triggers = triggers;
        _cues = cues;
        _keyboards = keyboards;

        // This call must come after the assignments: build() calls buildContent() and
        // initialize(), which read _cue, _patches, _triggers and _keyboards, and these would still
        // be null if it ran earlier.
        build();
    }

    @Override
    protected JComponent buildContent() {
        _songField = new JTextField(6);
        _measureField = new JTextField(6);
        // The editors start from the cue's own usage lists and only read them.
        _patchEditor = new PatchSelectionEditor(this, _cue == null ? null : _cue.patches,
                _patches, _keyboards);
        _triggerEditor = new TriggerSelectionEditor(this, _cue == null ? null : _cue.triggers,
                _triggers, _keyboards);

        JPanel result = new JPanel(new MigLayout());
        result.add(new JLabel("Song:"));
        result.add(_songField);
        result.add(new JLabel("Measure:"), "gap unrelated");
        result.add(_measureField, "wrap");
        result.add(new JLabel("Patches:"));
        result.add(_patchEditor, "span, growx, wrap");
        result.add(new JLabel("Triggers:"));
        result.add(_triggerEditor, "span, growx");

        return result;
    }

    @Override
    protected void initialize() {
        if (_cue == null) {
            setTitle("Create Cue");
        } else {
            setTitle("Edit Cue");
            // For a new cue both fields stay empty, so verify() refuses OK until the user types a
            // song and a measure.
            _songField.setText(_cue.song);
            _measureField.setText(_cue.measure);
        }
        // The size is fixed here, where PatchEditDialog calls pack() instead.
        setSize(500, 180);
    }

    @Override
    protected void verify() throws VerificationException {
        // Both values are trimmed here and again in getCue(), so " 1 " and "1" count as the same
        // song, and the checked text is the text that gets stored.
        String song = _songField.getText().trim();
        String measure = _measureField.getText().trim();
        if (song.isEmpty())
            throw new VerificationException("Song cannot be empty.", _songField);
        if (measure.isEmpty())
            throw new VerificationException("Measure cannot be empty.", _measureField);
        // The identity test skips the cue being edited. Editing 1.1 and keeping 1.1 therefore
        // passes, while changing 2.5 to 1.1 fails when 1.1 already exists. With a null _cue, every
        // cue is compared. The error puts focus on the song field.
        for (Cue cue : _cues) {
            if (cue != _cue && cue.song.equals(song) && cue.measure.equals(measure))
                throw new VerificationException("A cue at " + song + "." + measure + " already exists.", _songField);
        }
    }

    /**
     * Builds a new cue from the fields and the selected usages, so call this only after verify has
     * passed.
     */
    public Cue getCue() {
        // The edited cue is not changed here; the result is a new Cue that holds the selected
        // usages. A null selection leaves the matching list of the new cue empty.
        Cue result = new Cue(_songField.getText().trim(), _measureField.getText().trim());
        if (_patchEditor.getSelectedPatches() != null)
            result.patches.addAll(_patchEditor.getSelectedPatches());
        if (_triggerEditor.getSelectedTriggers() != null)
            result.triggers.addAll(_triggerEditor.getSelectedTriggers());
        return result;
    }

}
