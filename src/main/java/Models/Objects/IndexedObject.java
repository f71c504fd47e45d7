/*
 * Immutable pairing of a value of any type with an int position, both fixed at construction.
 */
package Models.Objects;

public class IndexedObject<T> extends ObjectBase
{
	private T object;
	private int index;
	
	public T getObject() { return this.object; }
	public int getIndex() { return this.index; }

	public IndexedObject(T object, int index)
	{
		this.object = object;
		this.index = index;
	}
}
