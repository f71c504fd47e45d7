/*
 * Drives a sectioned appointment list. The list mixes AppointmentHeader entries with ordinary
 * Appointment entries, and every position uses the nextvisite_item layout to show either a header
 * title or the visit's nurse, hour, acts and legend icons. The constructor scans the list once to
 * build the section index that getSections and getPositionForSection read for fast scrolling.
 * getView recycles rows through a private ViewHolder and puts icons into up to seven image slots,
 * which getNextImageView claims in order.
 */
package Adapters;

import Models.Objects.Appointment;
import Models.Objects.AppointmentHeader;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TableLayout;
import android.widget.TextView;

import fr.dornebex.albusmobile.R;

import java.util.ArrayList;
import java.util.HashMap;

public class NextVisitesAdapter extends BaseAdapter implements SectionIndexer {
    private LayoutInflater inflater;
    private ArrayList<Appointment> appointments;
    /**
     * sectionIndexes maps the first word of each header title to that header's position, and
     * sectionKeys keeps those words in list order. With headers 'Morning slot' at 0 and 'Evening
     * slot' at 5, the keys are [Morning, Evening] and the map is {Morning=0, Evening=5}.
     */
    private HashMap<String, Integer> sectionIndexes;
    private ArrayList<String> sectionKeys;

    public NextVisitesAdapter(Context context, ArrayList<Appointment> appointments) {
        inflater = LayoutInflater.from(context);
        this.appointments = appointments;

        sectionIndexes = new HashMap<String, Integer>();
        sectionKeys = new ArrayList<String>();
        //Populate sectionIndexes & sectionKeys
        for (int i = 0; i < appointments.size(); i++) {
            if (this.appointments.get(i) instanceof AppointmentHeader) {
                AppointmentHeader header = (AppointmentHeader)this.appointments.get(i);
                // A title without a space keeps its whole text as the key. A repeated first word
                // goes into sectionKeys twice, but the map keeps only the later position.
                sectionIndexes.put(header.getHeaderTitle().split(" ")[0], i);
                sectionKeys.add(header.getHeaderTitle().split(" ")[0]);
            }
        }
    }

    @Override
    public int getCount() {
        return appointments.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }


    /**
     * Cached on each row view through setTag. The seven image fields are not filled when the row
     * is inflated; getNextImageView looks them up one at a time as icons are placed.
     */
    private class ViewHolder {

        TextView tvSectionHeader;
        TextView tvName;
        TextView tvHour;
        TextView tvActesNames;
        ImageView image1;
        ImageView image2;
        ImageView image3;
        ImageView image4;
        ImageView image5;
        ImageView image6;
        ImageView image7;
        TableLayout contentTableLayout;
    }

    @Override
    public int getSectionForPosition(int i) {
        // Every position reports section 1, whichever header comes before it.
        return 1;
    }

    @Override
    public int getPositionForSection(int i) {
        if(sectionKeys.size() == 0)
            return 0;

        // A section number out of range falls back to position 0. With the keys above, section 1
        // gives 5 and section 2 gives 0.
        if (i < sectionKeys.size())
            return sectionIndexes.get(sectionKeys.get(i));
        else
            return 0;
    }

    @Override
    public Object[] getSections() {
        // The first words of the header titles serve as the section labels.
        return sectionKeys.toArray();
    }

    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;

        try{
            if (view != null) {
                // A recycled view brings back the holder stored on it. A new view gets a holder
                // that is filled once and attached with setTag.
                holder = (ViewHolder) view.getTag();
            } else {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.nextvisite_item, null);
                holder.tvSectionHeader = (TextView) view.findViewById(R.id.agendaItemSectionHeader);
                holder.tvName = (TextView) view.findViewById(R.id.agendaItemTvName);
                holder.tvHour = (TextView) view.findViewById(R.id.agendaItemTvHour);
                holder.tvActesNames = (TextView) view.findViewById(R.id.agendaItemTvActesNames);
                holder.contentTableLayout = (TableLayout) view.findViewById(R.id.agendaItemContentTableLayout);
                view.setTag(holder);
            }

            // Both branches set both visibilities, because a recycled view may last have shown the
            // other kind of row.
            if (appointments.get(position) instanceof AppointmentHeader) {
                holder.tvSectionHeader.setVisibility(View.VISIBLE);
                holder.contentTableLayout.setVisibility(View.GONE);
                AppointmentHeader header = (AppointmentHeader) appointments.get(position);
                holder.tvSectionHeader.setText(header.getHeaderTitle());
            } else {
                holder.tvSectionHeader.setVisibility(View.GONE);
                holder.contentTableLayout.setVisibility(View.VISIBLE);
            }

            // Name, hour and acts are set for header rows too, though the table that shows them is
            // hidden then. An appointment with no nurse shows 'Non attribué'.
            if(appointments.get(position).getNurse() == null) {
                holder.tvName.setText("Non attribué");
            }else{
                holder.tvName.setText(appointments.get(position).getNurse().getFullName());
            }
            holder.tvHour.setText(appointments.get(position).getDateTime().toString("HH:mm"));
            holder.tvActesNames.setText(appointments.get(position).getActesNamesDescriptions());

            // Clears the icons that the previous appointment left on this recycled view. The slots
            // are then reset so that getNextImageView starts again from the first one.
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

            holder.image1 = null;
            holder.image2 = null;
            holder.image3 = null;
            holder.image4 = null;
            holder.image5 = null;
            holder.image6 = null;
            holder.image7 = null;

            // Icons fill slots 1 to 7 in list order, and icone_observation_r is skipped. After
            // seven icons getNextImageView returns null, and the exception that follows ends
            // binding in the catch below.
            for (Integer iconId : appointments.get(position).getLegendIcons()) {
                if(iconId != R.drawable.icone_observation_r){
                    getNextImageView(holder, view).setImageResource(iconId);
                }
            }
        } catch (Exception ex) {
            // Any failure is logged with its message, since String.valueOf also handles a null
            // message. The view is returned as far as it was bound.
            Log.d("Erreur", String.valueOf(ex.getMessage()));
        }
        return view;
    }

    /**
     * Returns the first unclaimed slot, looking it up and storing it in the holder. Once all seven
     * slots are taken it returns null.
     */
    private ImageView getNextImageView(ViewHolder holder, View view) {
        if(holder.image1 == null) {
            holder.image1 = (ImageView) view.findViewById(R.id.agendaItemIconeImg1);
            return holder.image1;
        }
        if(holder.image2 == null) {
            holder.image2 = (ImageView) view.findViewById(R.id.agendaItemIconeImg2);
            return holder.image2;
        }
        if(holder.image3 == null) {
            holder.image3 = (ImageView) view.findViewById(R.id.agendaItemIconeImg3);
            return holder.image3;
        }
        if(holder.image4 == null) {
            holder.image4 = (ImageView) view.findViewById(R.id.agendaItemIconeImg4);
            return holder.image4;
        }
        if(holder.image5 == null) {
            holder.image5 = (ImageView) view.findViewById(R.id.agendaItemIconeImg5);
            return holder.image5;
        }
        if(holder.image6 == null) {
            holder.image6 = (ImageView) view.findViewById(R.id.agendaItemIconeImg6);
            return holder.image6;
        }
        if(holder.image7 == null) {
            holder.image7 = (ImageView) view.findViewById(R.id.agendaItemIconeImg7);
            return holder.image7;
        }

        return null;
    }
}
