/*
 * Shows DicoVocalCountry items as country_item rows, each with the country's name and its image.
 */
package Adapters;

import Adapters.ViewHolder.DVCViewHolder;

import Models.Objects.DicoVocalCountry;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import fr.dornebex.albusmobile.R;

public class DicoVocalCountryAdapter extends AlbusMobileAdapter<DicoVocalCountry, DVCViewHolder> {

    public DicoVocalCountryAdapter(Context context, DicoVocalCountry[] objects) {
        super(context, objects);
    }

    @Override
    protected DVCViewHolder buildViewHolder(View v) {
        DVCViewHolder holder = new DVCViewHolder();
        holder.headerTxt = (TextView)v.findViewById(R.id.countryItemHeader);
        holder.countryImage = (ImageView)v.findViewById(R.id.countryItemImage);
        holder.txt = (TextView)v.findViewById(R.id.countryItemText);

        return holder;
    }

    @Override
    protected void initViewHolder(DVCViewHolder holder, DicoVocalCountry dvc) {
        holder.txt.setText(dvc.getName());
        // getImageResource must give a drawable resource id; an id of 0 leaves the image view
        // empty.
        holder.countryImage.setImageResource(dvc.getImageResource());
    }

    @Override
    protected int getItemViewResourceId() {
        return R.layout.country_item;
    }
}
