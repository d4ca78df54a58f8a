/*
 * Button that shows the selected triggers and, when clicked, opens TriggerSelectionDialog on the
 * current selection. Confirming replaces the selection and relabels the button; cancelling leaves
 * both unchanged.
 */
package gui.components;

import common.Utils;

import core.Keyboard;
import core.Trigger;
import core.TriggerUsage;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JButton;

public class TriggerSelectionEditor extends JButton {
    
    private List<TriggerUsage> _selectedTriggers;
    private final List<Keyboard> _keyboards;
    
    public TriggerSelectionEditor(Component parent, List<TriggerUsage> selectedTriggers,
            List<Trigger> allTriggers, List<Keyboard> keyboards) {
        _keyboards = keyboards;
        setSelectedTriggers(selectedTriggers);
        init(parent, allTriggers);
    }
    
    /**
     * parent, allTriggers and _keyboards are captured by the listener and reused on every click.
     */
    private void init(final Component parent, final List<Trigger> allTriggers) {
        addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                TriggerSelectionDialog dialog = new TriggerSelectionDialog(parent, allTriggers,
                            _selectedTriggers, _keyboards);
                dialog.setVisible(true);
                if (dialog.okPressed())
                    setSelectedTriggers(dialog.getSelectedTriggers());
            }
        });
    }
    
    public List<TriggerUsage> getSelectedTriggers() {
        // Returns the stored list object itself, which may be null.
        return _selectedTriggers;
    }

    public void setSelectedTriggers(List<TriggerUsage> selectedTriggers) {
        _selectedTriggers = selectedTriggers;
        // Null and an empty list both show "[none]". Otherwise the triggers' toString values are
        // passed to Utils.mkString with ", " as the separator.
        if (selectedTriggers == null || selectedTriggers.isEmpty())
            setText("[none]");
        else {
            List<String> names = new LinkedList<String>();
            for (TriggerUsage triggerUsage : selectedTriggers)
                names.add(triggerUsage.trigger.toString());
            setText(Utils.mkString(names, ", "));
        }
    }

}
