/*
 * Binds DataDescription items to rows of the existingdatadescription_item layout by filling the
 * three hooks AlbusMobileAdapter declares: which layout to use, which views a row holds, and how
 * one item is written into them.
 */
package Adapters;

import Adapters.ViewHolder.DataDescriptionViewHolder;

import Models.Objects.DataDescription;
import Models.Objects.PhotoInfo;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import fr.dornebex.albusmobile.R;

public class DataDescriptionAdapter extends AlbusMobileAdapter<DataDescription, DataDescriptionViewHolder> {

    public DataDescriptionAdapter(Context context, DataDescription[] datas ){
        super(context, datas);
    }

    @Override
    protected DataDescriptionViewHolder buildViewHolder(View v){
        DataDescriptionViewHolder holder = new DataDescriptionViewHolder();
        holder.title = (TextView) v.findViewById(R.id.existingDataDescriptionItemTitle);
        holder.description = (TextView) v.findViewById(R.id.existingDataDescriptionItemDescription);
        return holder;
    }

    @Override
    protected void initViewHolder(DataDescriptionViewHolder holder, DataDescription data){
        try {
            // The title comes from PhotoInfo.getDescriptionForType, given the item's type and
            // description. The date line uses the pattern day/month/year followed by 'à' and the
            // time, so a 14:07 time prints as 'à 14h07'.
            holder.title.setText(PhotoInfo.getDescriptionForType(data.getType(), data.getDataDescription()));
            holder.description.setText(data.getDate().toString("dd/MM/yyyy 'à' HH'h'mm"));
        } catch(Exception ex){
            // Any failure, such as a null date, is only logged under 'Erreur ' plus the app name,
            // and the row keeps whatever text its views already held.
            Log.e("Erreur " + getContext().getString(R.string.app_name), "Erreur lors de la récupération de la description", ex);
        }
    }

    @Override
    protected int getItemViewResourceId() {
        return R.layout.existingdatadescription_item;
    }
}
