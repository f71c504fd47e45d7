/*
 * Shows DicoVocalSentence items as sentence_item rows holding the sentence text.
 */
package Adapters;

import Adapters.ViewHolder.DVSViewHolder;

import Models.Objects.DicoVocalSentence;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import fr.dornebex.albusmobile.R;

public class DicoVocalSentenceAdapter extends AlbusMobileAdapter<DicoVocalSentence, DVSViewHolder> {
    public DicoVocalSentenceAdapter(Context context, DicoVocalSentence[] objects) {
        super(context, objects);
    }

    @Override
    protected DVSViewHolder buildViewHolder(View v) {
        DVSViewHolder holder = new DVSViewHolder();
        holder.headerTxt = (TextView)v.findViewById(R.id.sentenceItemHeader);
        holder.txt = (TextView)v.findViewById(R.id.sentenceItemText);
        holder.rootLayout = v.findViewById(R.id.sentenceRootLayout);
        return holder;
    }

    @Override
    protected void initViewHolder(DVSViewHolder holder, final DicoVocalSentence s) {
        // The sentence replaces any text a recycled row still showed.
        holder.txt.setText(s.getSentence());
    }

    @Override
    protected int getItemViewResourceId() {
        // The GedDocType, Medicament and DispMedic adapters share sentence_item, and each writes
        // into its sentenceItemText view.
        return R.layout.sentence_item;
    }
}
