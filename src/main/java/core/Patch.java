package core;

import java.io.Serializable;

/**
 * A sound of the device, chosen by bank and number. Patches sort by name, and the name is the
 * patch's id in the exported file.
 */
public class Patch implements Comparable<Patch>, Serializable
{
	public String name;
	public String bank;
	public int number;
	public int defaultVolume;

	public Patch(String name, String bank, int number, int defaultVolume)
	{
		this.name = name;
		this.bank = bank;
		this.number = number;
		this.defaultVolume = defaultVolume;
	}

	public Patch(String name, String bank, int number)
	{
		this(name, bank, number, 100);
	}

	/**
	 * Overwrites this instance in place, so the cues that use it see the edit.
	 */
	public void copyFrom(Patch other)
	{
		name = other.name;
		bank = other.bank;
		number = other.number;
		defaultVolume = other.defaultVolume;
	}

	public String toString()
	{
		return name;
	}

	public boolean equals(Object obj)
	{
		Patch p = (Patch) obj;
		return name.equals(p.name) && bank.equals(p.bank) && number == p.number &&
			defaultVolume == p.defaultVolume;
	}

	public int hashCode()
	{
		int hashCode = name.hashCode();
		hashCode = hashCode * 31 + bank.hashCode();
		hashCode = hashCode * 31 + number;
		return hashCode * 31 + defaultVolume;
	}

	public int compareTo(Patch o)
	{
		return name.compareTo(o.name);
	}
}
