package core;

import common.collection.NotifyingList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A stream of cues.  This identifies a group of cues together logically so
 * that they can be manipulated together.  For example, each cue stream may
 * need to be assigned to a different MIDI device, so a cue stream may contain
 * all the cues to be performed with a given keyboard or instrument.
 */
public class CueStream implements Iterable<Cue>, Comparable<CueStream>, Serializable
{
	/**
	 * ID string identifies which stream of cues this is.
	 */
	private String _id;

	/**
	 * List of the cues in the cue stream.  This is stored in sorted order.
	 */
	private final NotifyingList<Cue> _cues;

	private List<Keyboard> _keyboards;

	/**
	 * Creates a new cue stream.
	 */
	public CueStream(String id)
	{
		_id = id;
		_cues = new NotifyingList<Cue>();
		_keyboards = new ArrayList<Keyboard>();
		// Every new stream starts with one main keyboard over the default range, so
		// findMainKeyboard succeeds until setKeyboards replaces the list.
		Keyboard keyboard = new Keyboard();
		keyboard.isMain = true;
		_keyboards.add(keyboard);
	}

	/**
	 * Adds a cue to this cue stream.
	 */
	public void addCue(Cue cue)
	{
		// Re-sorting after every add keeps the list in Cue order. The sort is stable, so cues with
		// equal song and measure keep their insertion order.
		_cues.add(cue);
		Collections.sort(_cues);
	}

	/**
	 * Adds multiple cues to this cue stream.
	 */
	public void addCues(Collection<Cue> cues)
	{
		for (Cue cue : cues)
			addCue(cue);
	}

	/**
	 * Gets the ID string for this cue stream.
	 */
	public String getID()
	{
		return _id;
	}

	/**
	 * Sets the ID string for this cue stream.
	 */
	public void setID(String id)
	{
		_id = id;
	}

	public List<Keyboard> getKeyboards()
	{
		return _keyboards;
	}

	public void setKeyboards(List<Keyboard> keyboards)
	{
		_keyboards = keyboards;
	}

	/**
	 * Returns null when no keyboard is flagged main. Unlike Keyboard.findMain, there is no
	 * fallback.
	 */
	Keyboard findMainKeyboard()
	{
		for (Keyboard keyboard : _keyboards)
		{
			if (keyboard.isMain)
				return keyboard;
		}
		return null;
	}

	/**
	 * Returns the notifying list of cues for this cue stream.
	 * @return notifying list of the cues for this cue stream.
	 */
	public NotifyingList<Cue> getCues()
	{
		return _cues;
	}

	/**
	 * Gets a particular cue from this cue stream.
	 */
	public Cue getCue(int index)
	{
		return _cues.get(index);
	}

	/**
	 * This is the largest number of patches any single cue puts on this keyboard, matched by
	 * equals. Cues with 1, 3 and 2 such patches need 3, and a stream with no cues needs 0.
	 */
	public int getInputChannelsNeededFor(Keyboard keyboard)
	{
		int max = 0;
		for (Cue cue : _cues)
		{
			int num = 0;
			for (PatchUsage patchUsage : cue.patches)
			{
				if (patchUsage.keyboard.equals(keyboard))
					num++;
			}
			max = Math.max(max, num);
		}
		return max;
	}

	public int getTotalInputChannelsNeeded()
	{
		int total = 0;
		for (Keyboard keyboard : _keyboards)
			total += getInputChannelsNeededFor(keyboard);
		return total;
	}

	// iterators

	/**
	 * Returns an iterator to iterate over the cues in order.
	 * @return an iterator to iterate over the cues in order.
	 */
	public Iterator<Cue> iterator()
	{
		return _cues.iterator();
	}

	// overrides from Comparable

	/**
	 * Compares two cue streams for ordering.  Cue streams sort by their ID
	 * strings.
	 * @return an int giving the sorting order of this cue stream to the other.
	 */
	public int compareTo(CueStream cs)
	{
		return _id.compareTo(cs._id);
	}
}
