package common;

import java.util.Collection;

public class Utils
{
	/**
	 * Joins the items' strings with the separator: [a, b, c] and ", " give "a, b, c".
	 */
	public static String mkString(Collection<?> items, String separator)
	{
		StringBuilder sb = new StringBuilder();
		String before = "";
		for (Object item : items)
		{
			sb.append(before).append(item);
			before = separator;
		}
		return sb.toString();
	}
}
