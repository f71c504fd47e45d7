/*
 * Holds list items from either an ArrayList or an array and answers count, item lookup and
 * fast-scroll sections for them. Each constructor stores one source and then scans it, so sections
 * are built before a subclass constructor continues. Items that are IItemHeader give their header
 * text as section key.
 */
package Adapters;

import Models.Objects.IItemHeader;

import android.util.Log;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class AlbusMobileAdapterCore<T> extends BaseAdapter implements SectionIndexer
{
	private T[] __items;
	private HashMap<String, Integer> sectionIndexes;
	private ArrayList<String> sectionKeys;
	private ArrayList<T> array;
	
	/**
	 * The list takes precedence over the array. With neither source, the lookup is logged and null
	 * is returned.
	 */
	public T getItemAt(int index) {
		if(array != null)
			return this.array.get(index);
		else if(__items != null)
			return this.__items[index];
		else {
			Log.d("AlbusMobileAdapterCore", "items & array sont nul");
			return null;
		}
	}
	
	/**
	 * Compares by reference, so an equal but distinct object is not found. Returns -1 when the
	 * item is absent.
	 */
	public int getIndexOf(T item) {
		for(int goIndex = 0;goIndex<this.getCount(); goIndex++) {
			if(getItemAt(goIndex) == item)
				return goIndex;
		}
		
		return -1;
	}
	
	public abstract void highLightPosition(int position);
	
	public AlbusMobileAdapterCore(ArrayList<T> array)
	{
		this.array = array;
		defaultCtor();
	}
	
	public AlbusMobileAdapterCore(T[] items)
	{
		this.__items = items;
		defaultCtor();
	}
	
	
	private void defaultCtor()
	{
		this.sectionIndexes = new HashMap<String, Integer>();
		this.sectionKeys = new ArrayList<String>();
		// Each IItemHeader adds its header text as a key with its position. A repeated text keeps
		// the later position in the map but is listed twice.
		for(int i = 0;i < this.getCount();i++) {
			if(this.getItemAt(i) instanceof IItemHeader) {
				T item = this.getItemAt(i);
	            this.sectionIndexes.put(getSectionIndex(item), i);
	            this.sectionKeys.add(getSectionIndex(item));
			}
		}
	}
	
	/**
	 * Both hooks return the header text, and only getSectionIndex is used when the sections are
	 * built.
	 */
	protected String getSectionIndex(T item) { return ((IItemHeader) item).getHeaderText(); }
	protected String getSectionKey(T item) { return ((IItemHeader) item).getHeaderText(); }
	
	@Override
	public final int getPositionForSection(int arg0) {
		if(this.sectionKeys.size()==0) {
			return 0;
		}
		else if(arg0 < this.sectionKeys.size()) {
			return this.sectionIndexes.get(this.sectionKeys.get(arg0));
		}
		else {
			return 0;
		}
	}
	
	@Override
	public final Object[] getSections() {
		return this.sectionKeys.toArray();
	}
	
	@Override
	public final int getCount()
	{
		if(array != null)
			return array.size();
		else if(__items != null)
			return __items.length;
		else {
			Log.d("AlbusMobileAdapterCore", "items & array sont nul");
			return 0;
		}
	}
	
	@Override
	public final Object getItem(int position) {
		return null;
	}
	
	@Override
	public final long getItemId(int position) {
		return 0;
	}
	
	@Override
	public final int getSectionForPosition(int position) {
		return 1;
	}
}
