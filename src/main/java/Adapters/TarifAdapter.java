/*
 * Lists Tarif entries in sections named after the first three letters of each header's group. The
 * constructor walks the array once and keeps, for each truncated group name, the position of the
 * first header that carries it. getSections and getPositionForSection read from those collections.
 * getView reuses agenda_item rows through a ViewHolder tag, shows the full header title on header
 * entries, and shows the quoted key with its full and half prices on every entry.
 */
package Adapters;

import Models.Objects.Tarif;
import Models.Objects.TarifHeader;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import fr.dornebex.albusmobile.Helpers.StringHelper;
import fr.dornebex.albusmobile.R;

import java.util.ArrayList;
import java.util.HashMap;

public class TarifAdapter extends BaseAdapter implements SectionIndexer  { 
    private Tarif[] tarifs;
	private LayoutInflater inflater;
	private HashMap<String, Integer> sectionIndexes;
	private ArrayList<String> sectionKeys;
	
	@Override
	public int getPositionForSection(int section) {
		// With headers Cardio at 0, Cardiaque at 4 and Soins at 9, the keys are [Car., Soi.].
		// Section 0 gives 0, section 1 gives 9, and any section from 2 up gives 0.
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
	
	
	public TarifAdapter(Context context, Tarif[] theListeTarifs) {
		inflater  = LayoutInflater.from(context);
		
		this.tarifs = theListeTarifs;
		
		// on crée la liste des headers
		sectionIndexes = new HashMap<String, Integer>();
		sectionKeys = new ArrayList<String>();
		TarifHeader tarifHeader;
		for(int i = 0; i < this.tarifs.length; i++){
			if (this.tarifs[i] instanceof TarifHeader){
				tarifHeader = (TarifHeader)this.tarifs[i];
				// Two groups sharing their first three letters make one section, which starts at
				// the first of them. The header row still shows the full getHeaderTitle().
				if (!sectionIndexes.containsKey(GetTruncatedGroupName(tarifHeader))) {
					sectionIndexes.put(GetTruncatedGroupName(tarifHeader), i);
					sectionKeys.add(GetTruncatedGroupName(tarifHeader));
				}
			}
		}
	}
	
  @Override
	public int getCount() {
		return this.tarifs.length;
	}
	
	@Override
	public Object getItem(int position) {
		return null;
	}
	
	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
		// Views are looked up only when a row is first inflated and are kept in its tag. The 16 sp
		// description size is set at that point and carries over when the row is reused.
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
        		// la description : "cas d'un header" ou pas
        		if (this.tarifs[position] instanceof TarifHeader){
        			TarifHeader tarifHeader = (TarifHeader)this.tarifs[position];
        			viewHolder.tvSectionHeader.setText(tarifHeader.getHeaderTitle());
        			viewHolder.tvSectionHeader.setVisibility(View.VISIBLE);
        		} else{
        			// A reused row may have shown a header before, so the header must be hidden
        			// here.
        			viewHolder.tvSectionHeader.setVisibility(View.GONE);
        		}

        		// Header entries are Tarif objects too, so they also show their key and prices.
        		viewHolder.tvName.setText(tarifs[position].getQuotedCle());
        		viewHolder.tvDescription.setText(getDescription(this.tarifs[position]));
        				
        		viewHolder.tvActesNames.setVisibility(View.GONE);
        		viewHolder.buttonCheck.setVisibility(View.GONE);
        		
      
		}catch (Exception ex){
			// Binding failures are only logged, and the row is returned as far as it was filled.
			Log.d("Erreur", String.valueOf(ex.getMessage()));
		}
		
		return convertView;
	}
	
	/**
	 * Groups longer than three characters become their first three plus a dot: "Cardio" gives
	 * "Car." and "Soin" gives "Soi.". A group of three or fewer characters, such as "ABC", is
	 * returned unchanged.
	 */
	private String GetTruncatedGroupName(Tarif tarif){
		if (tarif.getGroupe().length() > 3){
			return tarif.getGroupe().substring(0, 3) + ".";
		} else {
			return tarif.getGroupe();
		}
	}
	
	
	private String getDescription(Tarif theTarif){
		// With K as getQuotedCle(), both prices give "K\t\t\t: p100", a newline, then "K / 2 \t:
		// p50". Only a half price gives "K / 2 : p50" without tabs. Only a full price gives the
		// first line alone, and neither gives "".
		String description ="";
		if (theTarif.getPrice100() != null){
			description = theTarif.getQuotedCle() + "\t\t\t: " + theTarif.getPrice100();
		}
		if (!StringHelper.stringIsNullOrEmpty(description) && theTarif.getPrice50() != null){
			description = description + "\n" + theTarif.getQuotedCle() + " / 2 \t: " +  theTarif.getPrice50();
		}else if (theTarif.getPrice50() != null){
			description = theTarif.getQuotedCle() + " / 2 : " + theTarif.getPrice50();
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
