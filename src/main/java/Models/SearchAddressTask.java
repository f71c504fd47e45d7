/*
 * Geocodes one place name on a background thread and passes the resulting point to registered
 * listeners. doInBackground turns the first match into a GeoPoint or returns null, and
 * onPostExecute wraps that value, possibly null, in a CallFinishedEvent sent to each listener in
 * registration order.
 */
package Models;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.maps.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class SearchAddressTask extends AsyncTask<String, Void, GeoPoint>
{
	protected ArrayList<CallFinishedEventListener> listenerList = new ArrayList<CallFinishedEventListener>();     

	
	
	public void addMyEventListener(CallFinishedEventListener listener)     {
	    listenerList.add(listener);
	}
	public void removeMyEventListener(CallFinishedEventListener listener) {
	    listenerList.remove(listener);     
	}
	
	private void FireCallFinishedEvent(CallFinishedEvent evt) throws Exception {
		for (CallFinishedEventListener ccel : listenerList) {
			ccel.CallFinishedEventOccured(evt);	
		}
	}	
	
	private Context context;

	public SearchAddressTask(Context context) {
		super();
		this.context = context;
	}

	@Override
	protected GeoPoint doInBackground(String... params) {
		try {
			Geocoder codeur = new Geocoder(context);
			// Only the first parameter is used. An empty match list makes get(0) throw, and the
			// catch below turns that into a null result.
			List<Address> result = codeur.getFromLocationName(params[0], 1);
			Address first = result.get(0);
			if (first == null)
				return null;
			else
		  		return new GeoPoint((int)(first.getLatitude() * 1000000), (int)(first.getLongitude() * 1000000));		  		
		} catch (Exception e) {
			Log.d("Erreur JSON", String.valueOf(e.getMessage()));
		}
		
		return null;
	}
	
	@Override
	protected void onPostExecute(GeoPoint result) {
		super.onPostExecute(result);
				
		try {
			FireCallFinishedEvent(new CallFinishedEvent(this, result));
		} catch (Exception e) {
			e.printStackTrace();
			
			Log.d("Erreur", String.valueOf(e.getMessage()));
		}
	}
}
