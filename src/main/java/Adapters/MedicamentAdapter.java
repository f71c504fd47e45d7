/*
 * Lists IndexedString values in sentence_item rows and limits each row's text to two lines.
 */
package Adapters;

import Adapters.ViewHolder.MedicamentViewHolder;

import Models.Objects.IndexedString;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import fr.dornebex.albusmobile.R;

public class MedicamentAdapter extends AlbusMobileAdapter<IndexedString, MedicamentViewHolder> {

    public MedicamentAdapter(Context context, IndexedString[] medics ){
        super(context, medics);
    }

    @Override
    protected MedicamentViewHolder buildViewHolder(View v) {
        MedicamentViewHolder holder = new MedicamentViewHolder();
        holder.title = (TextView)v.findViewById(R.id.sentenceItemText);
        // Text longer than two lines is cut, with an ellipsis at the end, so no row grows past two
        // lines.
        holder.title.setMaxLines(2);
        holder.title.setEllipsize(TextUtils.TruncateAt.END);
        return holder;
    }

    @Override
    protected void initViewHolder(MedicamentViewHolder holder, IndexedString data) {
        try {
            // A failure is logged under 'Erreur ' plus the app name, and the row keeps its
            // previous text.
            holder.title.setText(data.getObject());
        } catch(Exception ex){
            Log.e("Erreur " + getContext().getString(R.string.app_name), "Erreur lors de la récupération de la description", ex);
        }
    }

    @Override
    protected int getItemViewResourceId() {
        return R.layout.sentence_item;
    }
}
