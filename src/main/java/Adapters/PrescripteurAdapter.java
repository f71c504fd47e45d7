/*
 * Feeds a list with Prescripteur rows and lets it jump between header sections. The constructor
 * scans the array once and records each PrescripteurHeader's title and position. getSections and
 * getPositionForSection then answer from those two collections. getView reuses agenda_item rows
 * through a ViewHolder kept in the view tag, shows header text only on header entries, and fills
 * the name and the postcode-city line from the same array.
 */
package Adapters;

import Models.Objects.Prescripteur;
import Models.Objects.PrescripteurHeader;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import fr.dornebex.albusmobile.R;

import java.util.ArrayList;
import java.util.HashMap;

public class PrescripteurAdapter extends BaseAdapter implements SectionIndexer  { 
    private Prescripteur[] prescripteurs;
	private LayoutInflater inflater;
	/**
	 * Maps a header title to its array position; it is filled only in the constructor.
	 */
	private HashMap<String, Integer> sectionIndexes;
	private ArrayList<String> sectionKeys;
	
	@Override
	public int getPositionForSection(int section) {
		// A list with no headers and an out-of-range section both give position 0. Example:
		// headers at 0 and 5 give the keys [A, B], so section 1 returns 5 and section 2 returns 0.
		if (sectionKeys.size() == 0) {
			return 0;
		}
		if (section < sectionKeys.size()){
			return sectionIndexes.get(sectionKeys.get(section));
		}
		else {
			return 0;
		}
	}
	
	@Override
	public int getSectionForPosition(int position) {
		return 1;
	}
	
	@Override
	public Object[] getSections() {
		return sectionKeys.toArray();
	}
	
	
	public PrescripteurAdapter(Context context, Prescripteur[] theListePrescripteurs) {
		inflater  = LayoutInflater.from(context);
		
		this.prescripteurs = theListePrescripteurs;
		
		// on crée la liste des headers
		sectionIndexes = new HashMap<String, Integer>();
		sectionKeys = new ArrayList<String>();
		PrescripteurHeader ph;
		// A repeated title is added twice to sectionKeys, but put overwrites its index, so both
		// entries point to the later position.
		for(int i = 0; i < this.prescripteurs.length; i++){
			if (this.prescripteurs[i] instanceof PrescripteurHeader){
				ph = (PrescripteurHeader)this.prescripteurs[i];
				sectionIndexes.put(ph.getHeaderTitle(), i);
				sectionKeys.add(ph.getHeaderTitle());
			}
		}
	}
	
  @Override
	public int getCount() {
		return this.prescripteurs.length;
	}
	
	@Override
	public Object getItem(int position) {
		return prescripteurs[position];
	}
	
	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
		// A new agenda_item is inflated only when no convertView is supplied, and its views are
		// looked up once and stored in the tag. The 16 sp description size is set only at that
		// point and stays on the row when it is reused.
		try{
            // récupère ou etablie le layout utilsé
            if(convertView==null){
            	viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.agenda_item, null); 	
                
                // set ui elements
                viewHolder.tvSectionHeader = (TextView)convertView.findViewById(R.id.agendaItemSectionHeader);
                viewHolder.tvName = (TextView)convertView.findViewById(R.id.agendaItemTvName);
                viewHolder.tvDescription = (TextView)convertView.findViewById(R.id.agendaItemTvHour);
                viewHolder.tvDescription.setTextSize(16);
                viewHolder.tvActesNames = (TextView)convertView.findViewById(R.id.agendaItemTvActesNames);
                viewHolder.buttonCheck = (ImageView)convertView.findViewById(R.id.agendaItemButtonCheck);
                
            	// save references
                convertView.setTag(viewHolder);
            }else{
                // récupère les références
            	viewHolder = (ViewHolder) convertView.getTag();
            }
           
            	// fill level.
        		// cas d'un header
        		if (this.prescripteurs[position] instanceof PrescripteurHeader){
        			PrescripteurHeader ph = (PrescripteurHeader)this.prescripteurs[position];
        			viewHolder.tvSectionHeader.setText(ph.getHeaderTitle());
        			viewHolder.tvSectionHeader.setVisibility(View.VISIBLE);
        		} else{
        			// A reused view may come from a header row, so the header has to be hidden
        			// explicitly.
        			viewHolder.tvSectionHeader.setVisibility(View.GONE);
        		}

        		// A header entry is itself a Prescripteur, so it also shows a name and a
        		// description under its header text.
        		viewHolder.tvName.setText(prescripteurs[position].getFullNameInverse());
        		viewHolder.tvDescription.setText(getDescription(this.prescripteurs[position]));
        				
        		viewHolder.tvActesNames.setVisibility(View.GONE);
        		viewHolder.buttonCheck.setVisibility(View.GONE);
        		
      
		}catch (Exception ex){
			// An exception while binding is only logged, and the view, possibly half filled, is
			// still returned.
			Log.d("Erreur", String.valueOf(ex.getMessage()));
		}
		
		return convertView;
	}
	
	/**
	 * On récupère la description du prescripteur : code postal et ville
	 */
	private String getDescription(Prescripteur theprescript){
		// With 75001 and Paris the result is "75001 Paris". A null or empty postcode with Paris
		// gives "Paris", a null city keeps the postcode alone, and both null give "".
		String description ="";
		if (theprescript.getZipCode() != null){
			description = theprescript.getZipCode();
		}
		if (description.equals("") && theprescript.getCity() != null){
			 description = theprescript.getCity();
		}else if (theprescript.getCity() != null){
			description = description + " " +  theprescript.getCity();
		}
		
		return description;
	}
	
	private class ViewHolder {
		TextView tvSectionHeader;
        TextView tvName;
        TextView tvDescription;
        TextView tvActesNames;
        ImageView buttonCheck;
    }
}
