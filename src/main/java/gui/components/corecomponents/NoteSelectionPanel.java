/*
 * Panel for choosing a note range as the whole keyboard, a single note, or a range between two
 * notes, using three radio buttons in one ButtonGroup. Each button's listener enables only the
 * fields that choice uses and focuses the first of them. The constructor fills the fields from the
 * given options, then clicks the matching button so those listeners set the initial enabled state.
 * getSelectedOptions and verify both branch on which button is selected.
 */
package gui.components.corecomponents;

import common.swing.VerificationException;

import core.NoteRangeOptions;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import net.miginfocom.swing.MigLayout;

public class NoteSelectionPanel extends JPanel {
    
    private JRadioButton _wholeRangeButton;
    private JRadioButton _singleNoteButton;
    private JRadioButton _noteRangeButton;
    /**
     * Grouping makes the three buttons exclusive, so at most one is selected.
     */
    private ButtonGroup _buttonGroup;
    private NoteField _singleNoteField;
    private NoteField _noteRangeLowerField;
    private NoteField _noteRangeUpperField;
    private JLabel _hintLabel;
    
    public NoteSelectionPanel() {
        this(NoteRangeOptions.getDefaultOptions());
    }
    
    public NoteSelectionPanel(NoteRangeOptions options) {
        initGui(options);
    }
    
    private void initGui(NoteRangeOptions options) {
        _wholeRangeButton = new JRadioButton("Whole Range");
        _singleNoteButton = new JRadioButton("Single Note");
        _noteRangeButton = new JRadioButton("Note Range");
        _buttonGroup = new ButtonGroup();
        _buttonGroup.add(_wholeRangeButton);
        _buttonGroup.add(_singleNoteButton);
        _buttonGroup.add(_noteRangeButton);
        _singleNoteField = new NoteField();
        _noteRangeLowerField = new NoteField();
        _noteRangeUpperField = new NoteField();
        _hintLabel = new JLabel("(leave one endpoint blank to extend to end of keyboard)");
        // deriveFont(10f) sets the size, and the second call adds italic to that smaller font.
        _hintLabel.setFont(_hintLabel.getFont().deriveFont(10f).deriveFont(Font.ITALIC));
        
        _wholeRangeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Whole Range needs no note, so every field and the hint are disabled.
                _singleNoteField.setEnabled(false);
                _noteRangeLowerField.setEnabled(false);
                _noteRangeUpperField.setEnabled(false);
                _hintLabel.setEnabled(false);
            }
        });
        _singleNoteButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                _singleNoteField.setEnabled(true);
                _noteRangeLowerField.setEnabled(false);
                _noteRangeUpperField.setEnabled(false);
                _hintLabel.setEnabled(false);
                // Focus moves to the field that just became usable, so the user can type at once.
                _singleNoteField.requestFocus();
            }
        });
        _noteRangeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                _singleNoteField.setEnabled(false);
                _noteRangeLowerField.setEnabled(true);
                _noteRangeUpperField.setEnabled(true);
                _hintLabel.setEnabled(true);
                _noteRangeLowerField.requestFocus();
            }
        });
        
        // typing '-' in the lower field jumps to the upper field
        _noteRangeLowerField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent e) {
                if (e.getKeyChar() == '-') {
                    // Consuming the event keeps the '-' out of the lower field.
                    e.consume();
                    _noteRangeUpperField.requestFocus();
                }
            }
        });
        
        // doClick fires the buttons' action listeners as a real click would, so the enabled fields
        // match the restored type. The text is set first so it is in place when the field gets
        // focus.
        switch (options.type) {
        case WHOLE_KEYBOARD:
            _wholeRangeButton.doClick();
            break;
        case SINGLE_NOTE:
            _singleNoteField.setText(options.single);
            _singleNoteButton.doClick();
            break;
        case NOTE_RANGE:
            _noteRangeLowerField.setText(options.lower);
            _noteRangeUpperField.setText(options.upper);
            _noteRangeButton.doClick();
            break;
        }
        
        // Rows are: whole range alone; single note with its field; note range with lower field,
        // "to" and upper field; then the hint spanning a row.
        setLayout(new MigLayout());
        add(_wholeRangeButton, "wrap");
        add(_singleNoteButton);
        add(_singleNoteField, "wrap");
        add(_noteRangeButton);
        add(_noteRangeLowerField);
        add(new JLabel("to"));
        add(_noteRangeUpperField, "wrap");
        add(_hintLabel, "span");
    }
    
    public NoteRangeOptions getSelectedOptions() {
        NoteRangeOptions result = new NoteRangeOptions();
        // Any state that is neither whole range nor single note is read as a note range. Each call
        // returns a new object, with field texts copied untrimmed.
        if (_wholeRangeButton.isSelected()) {
            result.type = NoteRangeOptions.Type.WHOLE_KEYBOARD;
        } else if (_singleNoteButton.isSelected()) {
            result.type = NoteRangeOptions.Type.SINGLE_NOTE;
            result.single = _singleNoteField.getText();
        } else {
            result.type = NoteRangeOptions.Type.NOTE_RANGE;
            result.lower = _noteRangeLowerField.getText();
            result.upper = _noteRangeUpperField.getText();
        }
        return result;
    }
    
    public void verify() throws VerificationException {
        // Whole range needs no checks. Blankness is tested after trimming, while NoteField.verify
        // matches the untrimmed text.
        if (_singleNoteButton.isSelected()) {
            if (_singleNoteField.getText().trim().isEmpty())
                throw new VerificationException("Please enter a note value", _singleNoteField);
            _singleNoteField.verify();
        } else if (_noteRangeButton.isSelected()) {
            String low = _noteRangeLowerField.getText().trim();
            String high = _noteRangeUpperField.getText().trim();
            boolean lowEmpty = low.isEmpty();
            boolean highEmpty = high.isEmpty();
            // At least one endpoint is required. A blank endpoint extends the range to that end of
            // the keyboard, as the hint says, so only filled endpoints are checked. For example,
            // with lower "C3" and upper blank, only the lower field is verified.
            if (lowEmpty && highEmpty) {
                throw new VerificationException("Please enter a note value", _noteRangeLowerField);
            }
            if (lowEmpty) _noteRangeUpperField.verify();
            else if (highEmpty) _noteRangeLowerField.verify();
            else {
                _noteRangeLowerField.verify();
                _noteRangeUpperField.verify();
            }
        }
    }
}
