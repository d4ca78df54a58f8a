/*
 * Holds a serializable trigger setting made of a delay, a note range and a reverse flag. Equality
 * covers all three fields, and the text form leaves out default values.
 */
package core;

import java.io.Serializable;

public class Trigger implements Serializable {
    
    public int delay;
    public NoteRangeOptions noteRange;
    public boolean reverse;
    
    public Trigger(int delay, NoteRangeOptions noteRange, boolean reverse) {
        this.delay = delay;
        this.noteRange = noteRange;
        this.reverse = reverse;
    }

    /**
     * Copies the values into this existing instance, so holders of this object see the change. The
     * note range reference is shared with the source, not duplicated.
     */
    public void copyFrom(Trigger other) {
        this.delay = other.delay;
        this.noteRange = other.noteRange;
        this.reverse = other.reverse;
    }

    public boolean equals(Object obj) {
        Trigger t = (Trigger) obj;
        if ((delay == t.delay) && noteRange.equals(t.noteRange) && (reverse == t.reverse))
            return true;
        return false;
    }

    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal triggers hash alike. For
        // example, delay 2 with reverse true gives 62 + 3 * noteRange.hashCode() + 1.
        return 31 * delay + 3 * noteRange.hashCode() + (reverse ? 1 : 0);
    }

    public String toString() {
        StringBuilder s = new StringBuilder();
        s.append("Trigger[");
        s.append(noteRange);
        // The delay is printed only when non-zero, so a plain trigger shows just its range in
        // brackets.
        if (delay != 0)
            s.append(" delay=").append(delay);
        if (reverse)
            s.append(" reverse");
        s.append("]");
        return s.toString();
    }
}
