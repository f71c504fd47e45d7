/*
 * Shows each String from the array, as it stands, in the sentenceItemText view of a sentence_item
 * row.
 */
package Adapters;

import Adapters.ViewHolder.GedDocTypeViewHolder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import fr.dornebex.albusmobile.R;

public class GedDocTypeAdapter extends AlbusMobileAdapter<String, GedDocTypeViewHolder> {

    public GedDocTypeAdapter(Context context, String[] objects) {
        super(context, objects);
    }

    @Override
    protected GedDocTypeViewHolder buildViewHolder(View v) {
        GedDocTypeViewHolder holder = new GedDocTypeViewHolder();
        holder.title = (TextView)v.findViewById(R.id.sentenceItemText);
        return holder;
    }

    @Override
    protected void initViewHolder(GedDocTypeViewHolder holder, String data) {
        // A null entry shows as empty text, because TextView treats null as an empty string.
        holder.title.setText(data);
    }

    @Override
    protected int getItemViewResourceId() {
        return R.layout.sentence_item;
    }
}
