/*
 * Binds a list of appointments, with AppointmentHeader rows mixed in, to agenda_item rows for an
 * Android list with fast-scroll sections. The constructor scans the list once and records each
 * header's first title word with its position, which getSections and getPositionForSection serve.
 * getView reuses each row's tagged ViewHolder, switches between header and content display, and
 * fills name, hour and acts. It then shows either a read-only check derived from done acts or a
 * check button that reports its appointment to the IOnCheckButtonClicked caller. Legend icons fill
 * up to seven image slots that are cleared and refilled on each bind.
 */
package Adapters;

import Models.Objects.Appointment;
import Models.Objects.AppointmentHeader;

import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TableLayout;
import android.widget.TextView;

import fr.dornebex.albusmobile.Helpers.Helper;
import fr.dornebex.albusmobile.R;

import java.util.ArrayList;
import java.util.HashMap;

public class AgendaAdapter extends BaseAdapter implements SectionIndexer {

	private IOnCheckButtonClicked caller;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Held by reference. Sections are built only in the constructor, so headers added to this list
	 * later get no section.
	 */
	private ArrayList<Appointment> appointments;
	
	/**
	 * Read once from Helper.isAlbuAir, and used in getView to choose between the read-only check
	 * and the clickable check button.
	 */
	private Boolean isAlbusAir;
	private HashMap<String, Integer> sectionIndexes;

	/**
	 * Holds the same keys as sectionIndexes but in list order, so a section number maps to a key
	 * and then to a position.
	 */
	private ArrayList<String> sectionKeys; 
	
	@Override
	public int getPositionForSection(int arg0) {
		if(sectionIndexes.size() > 0)
			return sectionIndexes.get(sectionKeys.get(arg0));
		else
			return  0;
	}

	@Override
	public Object[] getSections() {
		return sectionKeys.toArray();
	}
	
	public AgendaAdapter(Context context, ArrayList<Appointment> appointments, IOnCheckButtonClicked caller) {
		this.context = context;
		this.isAlbusAir = Helper.isAlbuAir(this.context);
		this.inflater = LayoutInflater.from(this.context);
		this.appointments = appointments;
		this.caller = caller;
		this.sectionIndexes = new HashMap<String, Integer>();
		this.sectionKeys = new ArrayList<String>();
	
		// Only header rows become sections. A header titled "Morning slots" at position 4 gives
		// the key "Morning" mapped to 4. If two headers share a first word, the map keeps the
		// later position while the key is listed twice, so both sections jump to the later header.
		for(int i = 0;i < appointments.size();i++)
		{
			
			if(this.appointments.get(i) instanceof AppointmentHeader){
				AppointmentHeader head = (AppointmentHeader)this.appointments.get(i);
	            this.sectionIndexes.put(head.getHeaderTitle().split(" ")[0], i);
	            this.sectionKeys.add(head.getHeaderTitle().split(" ")[0]);
			}

		}
	}
	
	@Override
	public int getCount() {
		return this.appointments.size();
	}

	@Override
	public Object getItem(int position) {
		return this.appointments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View vi = convertView;
		
		try {
			if(vi == null) {
				holder = new ViewHolder();
				vi = inflater.inflate(R.layout.agenda_item, null);
					holder.tvSectionHeader = (TextView)vi.findViewById(R.id.agendaItemSectionHeader);
					holder.tvName = (TextView)vi.findViewById(R.id.agendaItemTvName);
					holder.tvHour = (TextView)vi.findViewById(R.id.agendaItemTvHour);
					holder.tvActesNames = (TextView)vi.findViewById(R.id.agendaItemTvActesNames);
					holder.contentTableLayout = (TableLayout)vi.findViewById(R.id.agendaItemContentTableLayout);
					holder.buttonCheck = (ImageView)vi.findViewById(R.id.agendaItemButtonCheck);
				vi.setTag(holder);
			} else {
				holder=(ViewHolder)vi.getTag();
			}
				
			// Both branches set visibility because a recycled row may last have shown the other
			// kind.
			if(this.appointments.get(position) instanceof AppointmentHeader){
				holder.tvSectionHeader.setVisibility(View.VISIBLE);
				holder.contentTableLayout.setVisibility(View.GONE);
				AppointmentHeader head = (AppointmentHeader)this.appointments.get(position);
				holder.tvSectionHeader.setText(head.getHeaderTitle());
			}
			else{
				holder.tvSectionHeader.setVisibility(View.GONE);
				holder.contentTableLayout.setVisibility(View.VISIBLE);
			}
				
			holder.tvName.setText(this.appointments.get(position).getCustomer().getFullName());
			holder.tvHour.setText(this.appointments.get(position).getDateTime().toString("HH:mm"));			
			// A visit without acts has no names, which Html.fromHtml refuses: the field is cleared
			// so that a recycled row shows neither the earlier visit's acts nor its check.
			String actesNames = this.appointments.get(position).getActesNamesDescriptions(true);
			holder.tvActesNames.setText(actesNames == null ? "" : Html.fromHtml(actesNames));
				
			holder.appointment = this.appointments.get(position);

			// In read-only mode, whether any act is done is stored on the appointment through
			// setIsHidden. It is shown as the checked drawable or as no background, and clicks are
			// disabled.
			if(this.isAlbusAir) {
				Boolean isHidden = this.appointments.get(position).oneActesOrMoreDone();
				this.appointments.get(position).setIsHidden(isHidden);
				holder.buttonCheck.setClickable(false);
				if(isHidden)
					holder.buttonCheck.setBackgroundResource(R.drawable.checked);
				else
					holder.buttonCheck.setBackgroundResource(0);
			}
			else {
				holder.buttonCheck.setBackgroundResource(this.appointments.get(position).getCheckImageId());
				// A new listener is made on each bind and carries this position's appointment, so
				// a recycled button reports the appointment it now shows.
				holder.buttonCheck.setOnClickListener(new MyClickListener(this.appointments.get(position)){
					@Override
					public void onClick(View v) {
						caller.OnCheckButtonClicked(this.getAppointment());
					}
				});
			}
			
			// Icons from the previous bind are cleared and all slot references are reset, so
			// getNextImageView starts again at slot 1.
			if(holder.image1 != null)
				holder.image1.setImageResource(0);
			if(holder.image2 != null)
				holder.image2.setImageResource(0);
			if(holder.image3 != null)
				holder.image3.setImageResource(0);
			if(holder.image4 != null)
				holder.image4.setImageResource(0);
			if(holder.image5 != null)
				holder.image5.setImageResource(0);
			if(holder.image6 != null)
				holder.image6.setImageResource(0);
			if(holder.image7 != null)
				holder.image7.setImageResource(0);
			
			holder.image1 = holder.image2 = holder.image3 = holder.image4 = holder.image5 = holder.image6 = holder.image7 = null;
			
			ArrayList<Integer> iconIds = this.appointments.get(position).getLegendIcons();
			
			// Each legend icon except icone_observation_r takes the next free slot, so icons [A,
			// observation, B] fill slots 1 and 2.
			for (Integer currentIconId : iconIds) {
				if(currentIconId != R.drawable.icone_observation_r)
					getNextImageView(holder, vi).setImageResource(currentIconId);
			}
		} catch(Exception ex) {
			// Any bind failure is only logged at debug level. The row is still returned, possibly
			// half filled.
			Log.d("Erreur", String.valueOf(ex.getMessage()));
		}
		
		return vi;
	}
	
	/**
	 * Returns the first slot whose reference is null, finding its ImageView by id as the slot is
	 * claimed. Once all seven slots are taken it returns null.
	 */
	private ImageView getNextImageView(ViewHolder holder, View vi)
	{
		if(holder.image1 == null) {
			holder.image1 = (ImageView)vi.findViewById(R.id.agendaItemIconeImg1);
			return holder.image1;
		}
		else if(holder.image2 == null) {
			holder.image2 = (ImageView)vi.findViewById(R.id.agendaItemIconeImg2);
			return holder.image2;
		}
		else if(holder.image3 == null) {
			holder.image3 = (ImageView)vi.findViewById(R.id.agendaItemIconeImg3);
			return holder.image3;
		}
		else if(holder.image4 == null) {
			holder.image4 = (ImageView)vi.findViewById(R.id.agendaItemIconeImg4);
			return holder.image4;
		}
		else if(holder.image5 == null) {
			holder.image5 = (ImageView)vi.findViewById(R.id.agendaItemIconeImg5);
			return holder.image5;
		}
		else if(holder.image6 == null) {
			holder.image6 = (ImageView)vi.findViewById(R.id.agendaItemIconeImg6);
			return holder.image6;
		}
		else if(holder.image7 == null) {
			holder.image7 = (ImageView)vi.findViewById(R.id.agendaItemIconeImg7);
			return holder.image7;
		}
		
		return null;
	}
	
	private class ViewHolder {
		Appointment appointment;
		TextView tvSectionHeader;
		TableLayout contentTableLayout;
		TextView tvName;
		TextView tvHour;
		TextView tvActesNames;
		ImageView buttonCheck;
		ImageView image1;
		ImageView image2;
		ImageView image3;
		ImageView image4;
		ImageView image5;
		ImageView image6;
		ImageView image7;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 1;
	}

	/**
	 * Stores the appointment a row was bound to. Its own onClick does nothing; the subclass made
	 * in getView forwards the stored appointment to the caller.
	 */
	private class MyClickListener implements View.OnClickListener{

		private Appointment appointment;
		
		public MyClickListener(Appointment appointment)
        {
            this.appointment = appointment;
        }

		public Appointment getAppointment() {
			return appointment;
		}

		@Override
		public void onClick(View v) {
		}
	}
}
