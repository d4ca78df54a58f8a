/*
 * Holds which keys a patch or trigger answers to: the whole keyboard, one note, or a range whose
 * ends may be open. parseOptions turns typed text into one of these forms or null, and toString
 * gives the text QualmData writes into note attributes.
 */
package core;

import java.io.Serializable;
import java.util.Objects;

public class NoteRangeOptions implements Serializable
{
	public enum Type
	{
		WHOLE_KEYBOARD, SINGLE_NOTE, NOTE_RANGE
	}

	private static String WHOLE_KEYBOARD_DISP = "[whole]";

	public Type type;
	public String single;
	public String lower;
	public String upper;

	public static NoteRangeOptions getDefaultOptions()
	{
		NoteRangeOptions result = new NoteRangeOptions();
		result.type = Type.WHOLE_KEYBOARD;
		return result;
	}

	public String toString()
	{
		switch (type)
		{
			case WHOLE_KEYBOARD: return WHOLE_KEYBOARD_DISP;
			case SINGLE_NOTE: return single;
			// An open end prints as nothing, so noteRange("C3", "") shows "C3-".
			case NOTE_RANGE: return lower + "-" + upper;
			default: return "";
		}
	}

	/**
	 * Options are equal when their type and notes are, so usages and cues can be compared by value.
	 */
	public boolean equals(Object obj)
	{
		NoteRangeOptions o = (NoteRangeOptions) obj;
		return type == o.type && Objects.equals(single, o.single) && Objects.equals(lower, o.lower) &&
			Objects.equals(upper, o.upper);
	}

	public int hashCode()
	{
		return Objects.hash(type, single, lower, upper);
	}

	public static NoteRangeOptions parseOptions(String string)
	{
		// Null, empty or "[whole]" in any case gives the whole keyboard; one note such as "C#4"
		// (letter, optional # or b, one digit) gives a single note; "C3-G5", "-G5", "C3-" and
		// "C3+" give ranges; anything else returns null.
		if (string == null || string.isEmpty() || string.equalsIgnoreCase(WHOLE_KEYBOARD_DISP))
			return wholeKeyboard();
		else if (string.matches("[A-Ga-g][#b]?\\d"))
			return singleNote(string);
		else if (string.matches("(([A-Ga-g][#b]?\\d)?-[A-Ga-g][#b]?\\d)|[A-Ga-g][#b]?\\d[-\\+]?"))
			return noteRange(string);
		else
			return null;
	}

	public static NoteRangeOptions wholeKeyboard()
	{
		return getDefaultOptions();
	}

	public static NoteRangeOptions singleNote(String note)
	{
		NoteRangeOptions result = new NoteRangeOptions();
		result.type = Type.SINGLE_NOTE;
		result.single = note;
		return result;
	}

	public static NoteRangeOptions noteRange(String range)
	{
		// Turning + into - lets "C3+" split like "C3-"; split drops trailing empty parts, so "C3-"
		// gives ["C3"] and an upper end of "", while "-G5" gives ["", "G5"] and a lower end of "".
		String parts[] = range.trim().replace('+', '-').split("-");
		if (parts.length == 1 && range.startsWith("-"))
			return noteRange("", parts[0]);
		else if (parts.length == 1 && (range.endsWith("-") || range.endsWith("+")))
			return noteRange(parts[0], "");
		else
			return noteRange(parts[0], parts[1]);
	}

	public static NoteRangeOptions noteRange(String lower, String upper)
	{
		NoteRangeOptions result = new NoteRangeOptions();
		result.type = Type.NOTE_RANGE;
		result.lower = lower;
		result.upper = upper;
		return result;
	}

}
