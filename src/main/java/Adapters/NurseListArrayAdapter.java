/*
 * Shows nurses in a list, each row with the nurse's full name and a colour swatch. The placeholder
 * entry keyed by AgendaActivity.FAKE_NURSE_KEY gets its name shown but no visible swatch.
 */
package Adapters;

import Models.Objects.Nurse;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import fr.dornebex.albusmobile.AgendaActivity;
import fr.dornebex.albusmobile.R;

import java.util.ArrayList;

public class NurseListArrayAdapter extends ArrayAdapter<Nurse> {
    /**
     * The same list is handed to ArrayAdapter, so positions in getView match the adapter's items.
     */
    private ArrayList<Nurse> list = null;
    Context context;

    public NurseListArrayAdapter(Activity context, ArrayList<Nurse> list) {
        super(context, R.layout.agendafilternurseactivity_layout,list);

        this.context = context;
        this.list = list;
    }

    public View getView(int position, View convertView, ViewGroup parent){
        ViewHolder holder = null;

        if (null == convertView) {
            // The cast holds because the constructor accepts only an Activity.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            // Passing parent with false applies the parent's layout params without attaching the
            // row, which the list attaches itself.
            convertView = inflater.inflate(R.layout.agendafilternurseactivity_layout, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.color = (ImageView) convertView.findViewById(R.id.color);
            convertView.setTag(holder);
        }
        else{
            holder = (ViewHolder) convertView.getTag();
        }

        Nurse nurse = list.get(position);
        holder.name.setText(nurse.getFullName());
        // Color.parseColor throws on a format it does not accept. A null colour clears the swatch
        // a recycled row may still show from its previous nurse.
        if(nurse.getColor() != null)
            holder.color.setBackgroundColor(Color.parseColor(nurse.getColor()));
        else
            holder.color.setBackgroundColor(Color.TRANSPARENT);

        // INVISIBLE rather than GONE keeps the swatch's space, so the placeholder's name lines up
        // with the other names.
        if(nurse.getKey().equals(AgendaActivity.FAKE_NURSE_KEY)) {
            holder.color.setVisibility(View.INVISIBLE);
        } else {
            holder.color.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    private static class ViewHolder {
        protected TextView name;
        protected ImageView color;
    }
}
