package common.tuple;

/**
 * An immutable pair of two values. Pairs are equal when both parts are equal.
 */
public class Pair<A, B>
{
	private final A _first;
	private final B _second;

	private Pair(A first, B second)
	{
		_first = first;
		_second = second;
	}

	public static <A, B> Pair<A, B> make(A first, B second)
	{
		return new Pair<A, B>(first, second);
	}

	public A _1()
	{
		return _first;
	}

	public B _2()
	{
		return _second;
	}

	public boolean equals(Object obj)
	{
		if (!(obj instanceof Pair))
			return false;
		Pair<?, ?> pair = (Pair<?, ?>) obj;
		return _first.equals(pair._first) && _second.equals(pair._second);
	}

	public int hashCode()
	{
		return _first.hashCode() * 31 + _second.hashCode();
	}
}
