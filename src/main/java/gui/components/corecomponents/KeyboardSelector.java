/*
 * Combo box listing the given keyboards. It starts on the first keyboard flagged isMain; without
 * one, it keeps JComboBox's default selection of the first item.
 */
package gui.components.corecomponents;

import core.Keyboard;

import java.util.List;

import javax.swing.JComboBox;

public class KeyboardSelector extends JComboBox {
    
    public KeyboardSelector(List<Keyboard> keyboards) {
        super(keyboards.toArray());
        
        for (Keyboard keyboard : keyboards) {
            if (keyboard.isMain) {
                setSelectedItem(keyboard);
                break;
            }
        }
    }
    
    public Keyboard getSelectedKeyboard() {
        return (Keyboard) getSelectedItem();
    }
}
