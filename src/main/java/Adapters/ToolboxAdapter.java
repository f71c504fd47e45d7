/*
 * Shows an array of InfoSoinsItem entries as toolbox_item rows, each with a title text beside an
 * icon image. getView inflates a row only when the list supplies no view to reuse, and stores the
 * two looked-up views in a ViewHolder tag so later calls skip findViewById.
 */
package Adapters;

import Models.Objects.InfoSoinsItem;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import fr.dornebex.albusmobile.R;

public class ToolboxAdapter extends BaseAdapter {
    private InfoSoinsItem[] infoSoinItems;
	private LayoutInflater inflater;

	
	public ToolboxAdapter(Context context, InfoSoinsItem[] items) {
		inflater  = LayoutInflater.from(context);
		
		this.infoSoinItems = items;		
	}
		
     
	@Override
	public int getCount() {
		// The count follows the array reference passed to the constructor.
		return this.infoSoinItems.length;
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
		try{
            // récupère ou etablie le layout utilsé
            if(convertView==null){
            	viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.toolbox_item, null); 	
                
                // set ui elements
                viewHolder.tvText = (TextView)convertView.findViewById(R.id.toolboxItemText);
                viewHolder.icone = (ImageView)convertView.findViewById(R.id.toolboxItemIcone);
                
            	// save references
            	convertView.setTag(viewHolder);
            }else{
                // récupère les références
            	viewHolder = (ViewHolder) convertView.getTag();
            }
			
            		// fill level.
            viewHolder.tvText.setText(this.infoSoinItems[position].getTitle());
            // The value from getIcone() is used as a drawable resource id.
            viewHolder.icone.setImageResource(infoSoinItems[position].getIcone());
      
		}catch (Exception ex){
			// Errors are only logged, and the view is returned as it stands.
			Log.d("Erreur", String.valueOf(ex.getMessage()));
		}
		
		return convertView;
	}
	
	private class ViewHolder {
        TextView tvText;
        ImageView icone;
    }
}
