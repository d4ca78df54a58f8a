package common.collection;

/**
 * Receives the change events of a NotifyingList.
 */
public abstract class ListAdapter<T>
{
	/**
	 * Called after any add, remove or notified change of the list.
	 */
	public abstract void anyChange(ListEvent<T> event);
}
