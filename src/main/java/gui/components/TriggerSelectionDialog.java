/*
 * Lets the user tick any of the given triggers and pick a keyboard for each, producing
 * TriggerUsage pairs. Three lists run in parallel by index: the triggers, their check boxes and
 * their keyboard selectors. Every row that is added keeps these lists aligned. Rows start checked
 * for triggers found in the incoming selection. The New Trigger button appends a row for a trigger
 * made in TriggerEditDialog.
 */
package gui.components;

import common.swing.VerificationException;
import common.swing.dialog.OKCancelDialog;

import core.Keyboard;
import core.Trigger;
import core.TriggerUsage;

import gui.components.corecomponents.KeyboardSelector;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

public class TriggerSelectionDialog extends OKCancelDialog {
    
    private final List<Trigger> _triggers;
    /**
     * Current selection, used only to pre-check rows; may be null.
     */
    private final List<TriggerUsage> _selectedTriggers;
    private final List<Keyboard> _keyboards;

    private List<JCheckBox> _checkBoxes;
    private List<KeyboardSelector> _keyboardSelectors;
    private JPanel _selectionSubpanel;
    
    public TriggerSelectionDialog(Component parent, List<Trigger> allTriggers,
            List<TriggerUsage> selectedTriggers, List<Keyboard> keyboards) {
        super(parent);
        
        _triggers = allTriggers;
        _selectedTriggers = selectedTriggers;
        _keyboards = keyboards;
        
        build();
    }

    @Override
    protected JComponent buildContent() {
        // Sized to the trigger count, though New Trigger can append more entries later.
        _checkBoxes = new ArrayList<>(_triggers.size());
        _keyboardSelectors = new ArrayList<>(_triggers.size());

        _selectionSubpanel = new JPanel(new MigLayout());
        for (Trigger trigger : _triggers) {
            JCheckBox box = new JCheckBox(trigger.toString());
            _checkBoxes.add(box);
            KeyboardSelector selector = new KeyboardSelector(_keyboards);
            _keyboardSelectors.add(selector);

            _selectionSubpanel.add(box);
            _selectionSubpanel.add(new JLabel("Keyboard:"), "gap unrelated");
            _selectionSubpanel.add(selector, "wrap");
        }

        if (_selectedTriggers != null) {
            for (TriggerUsage triggerUsage : _selectedTriggers) {
                // Rows are matched through indexOf, so by Trigger.equals. Each selected usage's
                // trigger must therefore be in the trigger list for the index to address a row.
                int index = _triggers.indexOf(triggerUsage.trigger);
                _checkBoxes.get(index).setSelected(true);
                _keyboardSelectors.get(index).setSelectedItem(triggerUsage.keyboard);
            }
        }

        // The scroll pane lets a long trigger list fit the fixed 400 by 400 size set in
        // initialize.
        return new JScrollPane(_selectionSubpanel);
    }

    @Override
    protected void initialize() {
        setSize(new Dimension(400, 400));
        setTitle("Select Triggers");
    }
    
    /**
     * Any set of checked rows is accepted, including none.
     */
    @Override
    protected void verify() throws VerificationException {
        
    }

    @Override
    protected JButton[] declareAdditionalButtons() {
        JButton newTriggerButton = new JButton("New Trigger...");
        newTriggerButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The shared trigger list is passed in so the edit dialog can reject a duplicate
                // of any listed trigger, including ones added earlier through this button.
                TriggerEditDialog dialog = new TriggerEditDialog(TriggerSelectionDialog.this, null, _triggers);
                dialog.setVisible(true);
                if (dialog.okPressed()) {
                    Trigger trigger = dialog.getTrigger();
                    // The new trigger goes into the list given to the constructor as soon as the
                    // edit dialog is confirmed, whether or not this dialog is later confirmed. Its
                    // row starts checked.
                    _triggers.add(trigger);
                    JCheckBox box = new JCheckBox(trigger.toString(), true);
                    _checkBoxes.add(box);
                    KeyboardSelector selector = new KeyboardSelector(_keyboards);
                    _keyboardSelectors.add(selector);
                    _selectionSubpanel.add(box);
                    _selectionSubpanel.add(new JLabel("Keyboard:"), "gap unrelated");
                    _selectionSubpanel.add(selector, "wrap");
                    // revalidate makes the layout take in the components just added.
                    _selectionSubpanel.revalidate();
                }
            }
        });
        newTriggerButton.setMnemonic(KeyEvent.VK_N);
        return new JButton[] { newTriggerButton };
    }

    public List<TriggerUsage> getSelectedTriggers() {
        List<TriggerUsage> result = new ArrayList<TriggerUsage>();
        // Index i addresses the same trigger in all three lists. For triggers [A, B] with only B
        // checked, the result holds one usage: B with its selected keyboard.
        for (int i=0 ; i<_triggers.size() ; i++) {
            if (_checkBoxes.get(i).isSelected()) {
                result.add(new TriggerUsage(_triggers.get(i),
                        _keyboardSelectors.get(i).getSelectedKeyboard()));
            }
        }
        return result;
    }
}
