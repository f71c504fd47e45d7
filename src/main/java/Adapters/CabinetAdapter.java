/*
 * Lists Cabinet items by name in the existingdatadescription_item layout, relying on the generic
 * adapter for row building and recycling.
 */
package Adapters;

import Adapters.ViewHolder.CabinetViewHolder;

import Models.Objects.Cabinet;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import fr.dornebex.albusmobile.R;

public class CabinetAdapter extends AlbusMobileAdapter<Cabinet, CabinetViewHolder>
{
	public CabinetAdapter(Context context, Cabinet[] items) { super(context, items); }
	
	@Override
	protected CabinetViewHolder buildViewHolder(View vi)
	{
		final CabinetViewHolder holder = new CabinetViewHolder();
		
		holder.title = (TextView)vi.findViewById(R.id.existingDataDescriptionItemTitle);
		// The description line is blanked once when the row is built and is not kept in the
		// holder, so it stays empty on every reuse.
		final TextView description = (TextView)vi.findViewById(R.id.existingDataDescriptionItemDescription);
		description.setText("");
		
		return holder;
	}

	@Override
	protected void initViewHolder(CabinetViewHolder holder, Cabinet currentCabinet)
	{
		// If reading the name fails, the error is logged with the app name in the tag, and a
		// recycled row keeps its previous title.
		try {
			holder.title.setText(currentCabinet.getName());
		} catch(Exception ex) {
			Log.e("Erreur " + getContext().getString(R.string.app_name), "Erreur lors de la récupération de la description", ex);
		}
	}

	@Override
	protected int getItemViewResourceId() { return R.layout.existingdatadescription_item; }
}
