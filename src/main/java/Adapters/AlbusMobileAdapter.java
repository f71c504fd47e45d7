/*
 * Base for list adapters that inflate one layout per row, keep a holder in each row's tag and
 * highlight one position. The final getView builds the view and holder through the subclass hooks
 * on first use, records the holder under its position, shows or hides an IItemHeader's header
 * text, paints the highlight and then calls initViewHolder. highLightPosition repaints rows
 * through those recorded holders, so it depends on getView having bound the positions involved.
 */
package Adapters;

import Adapters.ViewHolder.AMAViewHolder;

import Models.Objects.IItemHeader;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.dornebex.albusmobile.R;

import java.util.ArrayList;

public abstract class AlbusMobileAdapter<T, TViewHolder extends AMAViewHolder> extends AlbusMobileAdapterCore<T>
{
	private Context context;
	private LayoutInflater inflater;
	protected SparseArray<TViewHolder> viewHolders;
	/**
	 * -1 means no row is highlighted.
	 */
	protected int currentHighLightPosition;
	private int selectedItemColor;
	protected Context getContext() { return context; }
	
	public AlbusMobileAdapter(Context context, T[] items)
	{
		super(items);
		defaultCTOR(context, items.length);
	}
	
	public AlbusMobileAdapter(Context context, ArrayList<T> array)
	{
		super(array);
		defaultCTOR(context, array.size());
	}
	
	private void defaultCTOR(Context context, int count)
	{
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.currentHighLightPosition = -1;
		this.viewHolders = new SparseArray<TViewHolder>(count);
		this.selectedItemColor = context.getResources().getColor(R.color.listSelectedColor);
	}
	
	@Override
	public void highLightPosition(int position)
	{
		// Passing the same position again does nothing. Otherwise the old row turns white and the
		// new one takes the selected colour, and -1 only clears.
		if(currentHighLightPosition == position)
			return;
		
		if(currentHighLightPosition != -1)
			viewHolders.get(currentHighLightPosition).rootLayout.setBackgroundColor(Color.WHITE);
		currentHighLightPosition = position;
		
		if(currentHighLightPosition != -1)
			viewHolders.get(currentHighLightPosition).rootLayout.setBackgroundColor(selectedItemColor);
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		TViewHolder holder = null;
		View vi = convertView;
		
		try {
			// Si aucun viewholder n'a été créé pour cette convert view on le fait
			if(vi == null) {
				// Lazyload de la view et de son viewholder
				vi = buildView(parent);
				holder = buildViewHolder(vi);
				vi.setTag(holder);
			} else {
				// Sinon on récupère le viewholder
				holder = (TViewHolder)vi.getTag();
			}
			
			//Et on mémorise le viewholder qui correspond à la position afin de récupérer la view correspondante
			viewHolders.put(position, holder);
			
			// On récupère l'élément qui permettra d'initialiser les vues (text,image,...)
			T item = this.getItemAt(position);
			
			
			// Header text shows only for IItemHeader items whose getIsHeader is true. Otherwise it
			// is hidden, when the layout has one, so a recycled row drops it.
			if(item instanceof IItemHeader && ((IItemHeader)item).getIsHeader()) {
				holder.headerTxt.setText(((IItemHeader)item).getHeaderText());
				holder.headerTxt.setVisibility(View.VISIBLE);
			}
			else
				if(holder.headerTxt != null) holder.headerTxt.setVisibility(View.GONE);
			
			//On initialise la view en cours
			if(currentHighLightPosition != -1) {
				// Once any highlight exists, every bound row is painted selected or white, which
				// clears a stale highlight on recycled rows. Before that, backgrounds stay as
				// inflated.
				if(currentHighLightPosition == position)
					holder.rootLayout.setBackgroundColor(selectedItemColor);
				else
					holder.rootLayout.setBackgroundColor(Color.WHITE);
			}
			
			initViewHolder(holder, this.getItemAt(position));
		} catch(Exception ex) {
			Log.d("Error", String.valueOf(ex.getMessage()));
		}
		
		return vi;
	}
	
	protected abstract int getItemViewResourceId();
	protected abstract TViewHolder buildViewHolder(View vi);
	protected abstract void initViewHolder(TViewHolder holder, T item);
	
	protected View buildView(ViewGroup parent) { return inflater.inflate(getItemViewResourceId(), null); }
}
