/*
 * Shows an array of customers, with CustomerHeader entries as section titles, reusing the
 * agenda_item row layout. The hour field carries a description built from age, zip code and city,
 * while the acts line and check button are hidden. The constructor records each header title with
 * its position for fast scrolling, and getView fills rows through a tagged holder.
 */
package Adapters;

import Models.Objects.Customer;
import Models.Objects.CustomerHeader;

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

public class CustomerAdapter extends BaseAdapter implements SectionIndexer {

	private LayoutInflater inflater;
	private Customer[] customers;
	private HashMap<String, Integer> sectionIndexes;
	private ArrayList<String> sectionKeys;
    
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

	public CustomerAdapter(Context context, Customer[] customers) {
		this.inflater = LayoutInflater.from(context);
		this.customers = customers;
		this.sectionIndexes = new HashMap<String, Integer>();
		this.sectionKeys = new ArrayList<String>();
	
		// Header titles are used whole as keys. With two equal titles the map keeps the later
		// position.
		for(int i = 0;i < this.customers.length;i++)
		{
			
			if(this.customers[i] instanceof CustomerHeader){
				CustomerHeader head = (CustomerHeader)this.customers[i];
	            this.sectionIndexes.put(head.getHeaderTitle(), i);
	            this.sectionKeys.add(head.getHeaderTitle());
			}

		}
	}
	
	@Override
	public int getCount() {
		return customers.length;
	}

	@Override
	public Object getItem(int position) {
		return customers[position];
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
			if(vi == null) {
				holder = new ViewHolder();
				// In the reused agenda row, the hour view is set to text size 16 (sp) once at
				// inflation and keeps that size on reuse.
				vi = this.inflater.inflate(R.layout.agenda_item, null);
					holder.tvSectionHeader = (TextView)vi.findViewById(R.id.agendaItemSectionHeader);
					holder.tvName = (TextView)vi.findViewById(R.id.agendaItemTvName);
					holder.tvDescription = (TextView)vi.findViewById(R.id.agendaItemTvHour);
					holder.tvDescription.setTextSize(16);
					holder.tvActesNames = (TextView)vi.findViewById(R.id.agendaItemTvActesNames);
					holder.buttonCheck = (ImageView)vi.findViewById(R.id.agendaItemButtonCheck);
				vi.setTag(holder);
			} else {
				holder=(ViewHolder)vi.getTag();
			}
				
			// Only headers show the title. The header view is hidden for other rows so that a
			// recycled header row does not keep it.
			if(this.customers[position] instanceof CustomerHeader){
				CustomerHeader head = (CustomerHeader)this.customers[position];
				holder.tvSectionHeader.setText(head.getHeaderTitle());
				holder.tvSectionHeader.setVisibility(View.VISIBLE);
			}
			else{
				holder.tvSectionHeader.setVisibility(View.GONE);
			}
				
			holder.tvName.setText(this.customers[position].getFullNameInverse());
			holder.tvDescription.setText(this.getDescription(this.customers[position]));				
			// The acts line and check button are hidden on every bind, for headers and customers
			// alike.
			holder.tvActesNames.setVisibility(View.GONE);
			holder.buttonCheck.setVisibility(View.GONE);
				
		} catch(Exception ex) {
			Log.d("Erreur", String.valueOf(ex.getMessage()));
		}
		
		return vi;
	}
	
	/**
	 * Joins the parts that are present. An age above 0 gives "N ans", the zip code follows after "
	 * - " and the city after a space, and each part starts the text when nothing precedes it. Age
	 * 42, zip "12345" and city "Springfield" give "42 ans - 12345 Springfield". With no age the
	 * result is "12345 Springfield", and with nothing it is empty.
	 */
	private String getDescription(Customer curCustomer){
		String desc = "";
		if(curCustomer.getAge()>0){
			desc += curCustomer.getAge() + " ans";
		}
		
		if(desc.equals("") && curCustomer.getZipCode() != null){
			desc += curCustomer.getZipCode();
		}
		else if(curCustomer.getZipCode() != null){
			desc += " - " + curCustomer.getZipCode();
		}
		
		if(desc.equals("") && curCustomer.getCity() != null){
			desc += curCustomer.getCity();
		}
		else if(curCustomer.getCity() != null){
			desc += " " + curCustomer.getCity();
		}
		
		return desc;
	}
	
	private class ViewHolder {
		TextView tvSectionHeader;
		TextView tvName;
		TextView tvDescription;
		TextView tvActesNames;
		ImageView buttonCheck;
	}
}
