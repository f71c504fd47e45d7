/*
 * Specialises the value-with-position pair for strings, adding nothing else.
 */
package Models.Objects;

public class IndexedString extends IndexedObject<String>
{
	public IndexedString(String object, int index)
	{
		super(object, index);
	}
}
