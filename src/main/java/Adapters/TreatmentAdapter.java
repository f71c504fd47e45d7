/*
 * Fills existingdatadescription_item rows for Treatment objects by overriding three hooks of
 * AlbusMobileAdapter: the layout id, a holder with the title and description TextViews, and the
 * binding of one treatment into that holder. Binding writes a period title from the treatment
 * dates and a description from the care names, adding the prescriber when one is set.
 */
package Adapters;

import Adapters.ViewHolder.TreatmentViewHolder;

import Models.Objects.Treatment;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import fr.dornebex.albusmobile.R;

import org.joda.time.DateTime;

public class TreatmentAdapter extends AlbusMobileAdapter<Treatment, TreatmentViewHolder> {

	public TreatmentAdapter(Context context, Treatment[] theListeExistingData) {
		super(context, theListeExistingData);
	}

	@Override
	protected TreatmentViewHolder buildViewHolder(View convertView) {
		TreatmentViewHolder viewHolder = new TreatmentViewHolder();
		viewHolder.title = (TextView)convertView.findViewById(R.id.existingDataDescriptionItemTitle);
		viewHolder.description = (TextView)convertView.findViewById(R.id.existingDataDescriptionItemDescription);
		
		return viewHolder;
	}

	@Override
	protected void initViewHolder(TreatmentViewHolder viewHolder, Treatment theTreatment) {
        try{
        	// An empty treatment gets a fixed message and a blank description instead of its dates
        	// and names.
        	if(theTreatment.getIsEmptyTreatment()){
        		viewHolder.title.setText("Le traitement n'existe pas");
        		viewHolder.description.setText("");
        		
        	} else {
        		DateTime beginDate = theTreatment.getTreatmentBeginDate();
        		DateTime endDate = theTreatment.getTreatmentEndDate();
        		// Both dates are needed to print "Du dd/MM/yyyy au dd/MM/yyyy" through Joda's
        		// pattern formatting. If either one is null, the missing-appointment text is
        		// shown.
        		if (beginDate != null && endDate != null){
        			viewHolder.title.setText("Du " + beginDate.toString("dd/MM/yyyy") + " au " + endDate.toString("dd/MM/yyyy"));
        		} else {
        			viewHolder.title.setText("Absence de RDV (peut-être purgé)");
        		}
        		
        		if (theTreatment.getPrescripteur() != null){
        			viewHolder.description.setText(theTreatment.getSoinsNames() + "\n" + "Prescrit par " + theTreatment.getPrescripteur().getFullName());
        		}else {
        			viewHolder.description.setText(theTreatment.getSoinsNames());
        		}
        	}
			
		}catch (Exception ex){
			// Failures are logged at error level with the stack trace, under a tag that ends with
			// the app name.
			Log.e("Erreur " + getContext().getString(R.string.app_name), "Erreur lors de la récupération de la description", ex);
		}
	}
	
	@Override
	protected int getItemViewResourceId() {
		return R.layout.existingdatadescription_item;
	}

}
