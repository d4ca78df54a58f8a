/*
 * Records one patch placed in a cue: which patch, on which keyboard, over which notes and at what
 * volume. Equality over all four fields lets cues compare their patch lists by value.
 */
package core;

import java.io.Serializable;

public class PatchUsage implements Serializable
{
	public Patch patch;
	public NoteRangeOptions noteRange;
	public Keyboard keyboard;
	public int volume;

	public PatchUsage(Patch patch, NoteRangeOptions noteRange, Keyboard keyboard, int volume)
	{
		this.patch = patch;
		this.noteRange = noteRange;
		this.keyboard = keyboard;
		this.volume = volume;
	}

	public String toString()
	{
		StringBuilder sb = new StringBuilder(patch.name);
		// The range is added only when it is not the whole keyboard, and the volume only when it
		// differs from the patch default, e.g. "Strings C3-G5 at 80%".
		if (noteRange.type != NoteRangeOptions.Type.WHOLE_KEYBOARD)
		{
			sb.append(" ");
			sb.append(noteRange);
		}
		if (volume != patch.defaultVolume)
		{
			sb.append(" at ");
			sb.append(volume);
			sb.append("%");
		}
		return sb.toString();
	}

	public boolean equals(Object obj)
	{
		PatchUsage pu = (PatchUsage) obj;
		if (patch.equals(pu.patch) && noteRange.equals(pu.noteRange) &&
			keyboard.equals(pu.keyboard) && volume == pu.volume)
		{
			return true;
		}
		return false;
	}

	public int hashCode()
	{
		int hashCode = patch.hashCode();
		hashCode = hashCode * 31 + noteRange.hashCode();
		hashCode = hashCode * 31 + keyboard.hashCode();
		hashCode = hashCode * 31 + volume;
		return hashCode;
	}
}
