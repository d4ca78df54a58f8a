package common.collection;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * A list that tells its listeners of every add and remove, and of changes announced through
 * notifyChange. Only the elements are serialized: the listeners are GUI objects, so a list read
 * back from a file starts with none and takes them again.
 */
public class NotifyingList<T> extends AbstractList<T> implements Serializable
{
	private final ArrayList<T> _list;
	private transient List<ListAdapter<T>> _listeners = new ArrayList<ListAdapter<T>>();

	public NotifyingList()
	{
		_list = new ArrayList<T>();
	}

	public NotifyingList(int initialCapacity)
	{
		_list = new ArrayList<T>(initialCapacity);
	}

	public NotifyingList(List<T> list)
	{
		_list = new ArrayList<T>(list);
	}

	public void addListener(ListAdapter<T> listener)
	{
		_listeners.add(listener);
	}

	/**
	 * Tells every listener that the given element has changed.
	 */
	public void notifyChange(T element)
	{
		ListEvent<T> event = new ListEvent<T>(element);
		for (ListAdapter<T> listener : _listeners)
			listener.anyChange(event);
	}

	public T get(int index)
	{
		return _list.get(index);
	}

	public int size()
	{
		return _list.size();
	}

	public T set(int index, T element)
	{
		return _list.set(index, element);
	}

	public void add(int index, T element)
	{
		_list.add(index, element);
		modCount++;
		notifyChange(element);
	}

	public T remove(int index)
	{
		T element = _list.remove(index);
		modCount++;
		notifyChange(element);
		return element;
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
	{
		in.defaultReadObject();
		_listeners = new ArrayList<ListAdapter<T>>();
	}
}
