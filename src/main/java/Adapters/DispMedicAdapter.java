/*
 * Lists IndexedString values in the shared sentence_item layout and reshapes each row so that its
 * height follows its text instead of the layout's own height.
 */
package Adapters;

import Adapters.ViewHolder.DispMedicViewHolder;

import Models.Objects.IndexedString;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.dornebex.albusmobile.R;

public class DispMedicAdapter extends AlbusMobileAdapter<IndexedString, DispMedicViewHolder> {

    public DispMedicAdapter(Context context, IndexedString[] objects) {
        super(context, objects);
    }

    @Override
    protected DispMedicViewHolder buildViewHolder(View v) {
        // Padding values are raw pixels: 10 left and right, 35 top and bottom. Height is switched
        // to WRAP_CONTENT on the root's existing LayoutParams object.
        LinearLayout ll = (LinearLayout)v.findViewById(R.id.sentenceRootLayout);
        ll.setPadding(10, 35, 10, 35);
        ll.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

        TextView title = (TextView)v.findViewById(R.id.sentenceItemText);
        // Unlike the other holders here, this one receives its TextView through its constructor.
        return new DispMedicViewHolder(title);
    }

    @Override
    protected void initViewHolder(DispMedicViewHolder holder, IndexedString data){
        try {
            // A failure is logged as in the other adapters, and the row keeps its previous text.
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
