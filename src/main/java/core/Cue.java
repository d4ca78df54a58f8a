package core;

import common.tuple.Pair;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * An individual cue, or entry point for a song.  For our purposes a cue is
 * identified by a song number and a measure number.  Cues
 * have an order that is compatible with the order they would appear in a
 * musical score for a song.
 */
public class Cue implements Comparable<Cue>, Serializable
{
	/**
	 * Song string identifies which song the cue is for.
	 */
	public String song;
	/**
	 * Measure string identifies which measure within the song the cue starts
	 * at.
	 */
	public String measure;
	public List<PatchUsage> patches;
	public List<TriggerUsage> triggers;

	public Cue(String song, String measure)
	{
		this.song = song;
		this.measure = measure;
		patches = new ArrayList<PatchUsage>();
		triggers = new ArrayList<TriggerUsage>();
	}

	/**
	 * The lists are shared, not copied, so patches or triggers added later through either cue
	 * appear in both.
	 */
	public void copyFrom(Cue other)
	{
		song = other.song;
		measure = other.measure;
		patches = other.patches;
		triggers = other.triggers;
	}

	public void addPatch(Patch patch, NoteRangeOptions noteRange, Keyboard keyboard, int volume)
	{
		addPatch(new PatchUsage(patch, noteRange, keyboard, volume));
	}

	public void addPatch(PatchUsage patchUsage)
	{
		patches.add(patchUsage);
	}

	public void addTrigger(Trigger trigger, Keyboard keyboard)
	{
		addTrigger(new TriggerUsage(trigger, keyboard));
	}

	public void addTrigger(TriggerUsage triggerUsage)
	{
		triggers.add(triggerUsage);
	}

	/**
	 * The song decides first, and the measure only breaks ties. Both use the numeric-prefix rule
	 * below.
	 */
	public int compareTo(Cue cue)
	{
		int songOrder = songAndMeasureComparator.compare(song, cue.song);
		if (songOrder == 0)
			return songAndMeasureComparator.compare(measure, cue.measure);
		else
			return songOrder;
	}

	public boolean equals(Object obj)
	{
		Cue cue = (Cue) obj;
		if (song.equals(cue.song) && measure.equals(cue.measure) &&
				patches.equals(cue.patches) && triggers.equals(cue.triggers))
		{
			return true;
		}
		return false;
	}

	/**
	 * Orders strings by their leading decimal digits as a number, then by the rest as a plain
	 * string. "12a" splits into 12 and "a", so "2" < "10" < "10a" < "10b". A string with no
	 * leading digits counts as 0, so "A" sorts before "1".
	 */
	private static Comparator<String> songAndMeasureComparator = new Comparator<String>()
	{
		public int compare(String s1, String s2)
		{
			Pair<Integer,String> nl1 = getNumberAndLetter(s1);
			Pair<Integer,String> nl2 = getNumberAndLetter(s2);
			int numberOrder = nl1._1() - nl2._1();
			if (numberOrder == 0)
				return nl1._2().compareTo(nl2._2());
			else
				return numberOrder;
		}

		private Pair<Integer,String> getNumberAndLetter(String s)
		{
			StringBuilder sb = new StringBuilder();
			for (char c : s.toCharArray())
			{
				if (Character.isDigit(c))
					sb.append(c);
				else
					break;
			}
			int number = (sb.length() == 0) ? 0 : Integer.parseInt(sb.toString());
			return Pair.make(number, s.substring(sb.length()));
		}
	};
}
