package common.collection;

/**
 * Tells a ListAdapter which element was added, removed or changed.
 */
public class ListEvent<T>
{
	public final T element;

	public ListEvent(T element)
	{
		this.element = element;
	}
}
