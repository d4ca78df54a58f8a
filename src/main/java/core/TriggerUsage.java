/*
 * Pairs a trigger with a keyboard. Equality and hashing cover both, so the same trigger on another
 * keyboard counts as a different usage, but the text form shows only the trigger.
 */
package core;

import java.io.Serializable;

public class TriggerUsage implements Serializable {
    
    public Trigger trigger;
    public Keyboard keyboard;

    public TriggerUsage(Trigger trigger, Keyboard keyboard) {
        this.trigger = trigger;
        this.keyboard = keyboard;
    }

    public boolean equals(Object obj) {
        TriggerUsage tu = (TriggerUsage) obj;
        if (trigger.equals(tu.trigger) && keyboard.equals(tu.keyboard))
            return true;
        return false;
    }

    public int hashCode() {
        int hashCode = trigger.hashCode();
        // Computed as 31 times the trigger hash plus the keyboard hash, which matches the two
        // fields that equals checks.
        return 31 * hashCode + keyboard.hashCode();
    }

    public String toString() {
        return trigger.toString();
    }
}
