/*
 * Shows an array of DescriptionValuePair entries as description and value rows from
 * agendadetail_item, reusing each row's holder through the view tag.
 */
package Adapters;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import fr.dornebex.albusmobile.R;

import java.util.ArrayList;
import java.util.HashMap;

public class AgendaDetailAdapter extends BaseAdapter implements SectionIndexer {

	private LayoutInflater inflater;
	private DescriptionValuePair[] elements;
	/**
	 * Nothing in this class adds to these collections, so getSections is empty and
	 * getPositionForSection returns 0 for any section.
	 */
	private HashMap<String, Integer> sectionIndexes = new HashMap<String, Integer>();
	private ArrayList<String> sectionKeys = new ArrayList<String>();
	
	@Override
	public int getPositionForSection(int arg0) {
		if(this.sectionKeys.size()==0)
			return 0;
		else if(arg0 < this.sectionKeys.size())
			return this.sectionIndexes.get(this.sectionKeys.get(arg0));
		else
			return 0;
	}

	@Override
	public Object[] getSections() {
		return this.sectionKeys.toArray();
	}


	public AgendaDetailAdapter(DescriptionValuePair[] elements, LayoutInflater inflater) {
		this.inflater = inflater;
		this.elements = elements;
	}


	@Override
	public int getCount() {
		return elements.length;
	}

	@Override
	public Object getItem(int position) {
		// getItem gives null for every position, so list callbacks cannot read the pair back from
		// the adapter.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View vi = convertView;
		
		try {
			// Views are looked up only for a newly inflated row; recycled rows reuse the tagged
			// holder. Both text fields are rewritten on every bind.
			if(vi == null) {
				holder = new ViewHolder();
				vi = inflater.inflate(R.layout.agendadetail_item, null);
				holder.tvName = (TextView)vi.findViewById(R.id.agendaDetailItemTvDescription);
				holder.tvDetails = (TextView)vi.findViewById(R.id.agendaDetailItemTvValue);
				vi.setTag(holder);
			} else
				holder=(ViewHolder)vi.getTag();
			
			holder.tvName.setText(this.elements[position].getDescription());
			holder.tvDetails.setText(this.elements[position].getValueString());
		} catch(Exception ex) {
			// A failed bind is logged at debug level and the row is returned as it is.
			Log.d("Erreur", String.valueOf(ex.getMessage()));
		}
		
		return vi;
	}
	
	private class ViewHolder {
		TextView tvName;
		TextView tvDetails;
	}

}
