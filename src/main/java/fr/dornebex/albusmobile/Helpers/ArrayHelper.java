/*
 * Null-or-empty checks for raw ArrayLists and object arrays, returning true for null or zero size.
 */
package fr.dornebex.albusmobile.Helpers;

import java.util.ArrayList;

public class ArrayHelper 
{
	@SuppressWarnings("unchecked")
	public static boolean arrayIsNullOrEmpty(ArrayList array)
	{
		return (array == null || array.size() == 0);
	}
	
	public static <T> boolean arrayIsNullOrEmpty(T[] array)
	{
		return (array == null || array.length == 0);
	}
}
