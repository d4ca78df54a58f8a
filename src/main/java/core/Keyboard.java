/*
 * Describes a keyboard by its note range, display name and main flag, with equality over all four
 * fields and ordering by name alone. The static finders pick one keyboard from a stream's list and
 * fall back to its first entry.
 */
package core;

import java.io.Serializable;
import java.util.List;

public class Keyboard implements Comparable<Keyboard>, Serializable
{
	public String low;
	public String high;
	public String name;
	public boolean isMain;

	public Keyboard()
	{
		low = "A0";
		high = "C8";
		name = "Keyboard";
		isMain = false;
	}
	public Keyboard(String low, String high, String name, boolean isMain)
	{
		this.low = low;
		this.high = high;
		this.name = name;
		this.isMain = isMain;
	}

	public String toString()
	{
		return name;
	}

	public int hashCode()
	{
		int hashCode = low.hashCode();
		hashCode = hashCode * 31 + high.hashCode();
		hashCode = hashCode * 31 + name.hashCode();
		// Doubling and adding the flag keeps keyboards that differ only in isMain apart, as equals
		// does.
		hashCode = hashCode * 2 + (isMain ? 1 : 0);
		return hashCode;
	}

	public boolean equals(Object obj)
	{
		Keyboard k = (Keyboard) obj;
		if (low.equals(k.low) && high.equals(k.high) &&
			name.equals(k.name) && isMain == k.isMain)
		{
			return true;
		}
		return false;
	}

	public static Keyboard findMain(List<Keyboard> keyboards)
	{
		for (Keyboard keyboard : keyboards)
		{
			if (keyboard.isMain)
				return keyboard;
		}
		// With no main keyboard the first one is returned; an empty list makes get(0) throw.
		return keyboards.get(0);
	}

	public static Keyboard findSecondary(List<Keyboard> keyboards)
	{
		for (Keyboard keyboard : keyboards)
		{
			if (!keyboard.isMain)
				return keyboard;
		}
		return keyboards.get(0);
	}

	public int compareTo(Keyboard o)
	{
		return name.compareTo(o.name);
	}
}
