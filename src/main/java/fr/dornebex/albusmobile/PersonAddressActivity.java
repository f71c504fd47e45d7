/*
 * Shows one person on a map. The person handed over through the static PersonToEdit is named on
 * screen, and their address is geocoded by a SearchAddressTask. The task's result arrives in
 * CallFinishedEventOccured, which centres the map and adds a marker. A waiting message covers the
 * time between starting the task in onCreate and that callback.
 */
package fr.dornebex.albusmobile;

import Models.CallFinishedEvent;
import Models.CallFinishedEventListener;
import Models.Objects.Person;
import Models.SearchAddressTask;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;

import fr.dornebex.albusmobile.Helpers.Helper;

public class PersonAddressActivity extends MapActivity implements CallFinishedEventListener
{
	/**
	 * One-launch hand-off slot that the constructor reads and clears, so it must be set just
	 * before this screen starts.
	 */
	public static Person PersonToEdit;
	
	private Person person;
	private SearchAddressTask searchTask;
	
	public PersonAddressActivity() 
	{
		super();		
		// Starting this screen without setting PersonToEdit first leaves person null, and onCreate
		// then fails.
		person = PersonAddressActivity.PersonToEdit;
		PersonAddressActivity.PersonToEdit = null;
	}
	
	@Override
	protected boolean isRouteDisplayed() {
		// MapActivity requires this method; returning true declares that the map shows route
		// information.
		return true;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // A screen that the system recreates (after a configuration change the manifest does not
        // list, or in a restored process) has lost its hand-off, so it closes back to its caller.
        if(person == null)
        {
        	if(savedInstanceState == null)
        		throw new NullPointerException("PersonAddressActivity.PersonToEdit doit être renseigné");
        	finish();
        	return;
        }
        this.setContentView(R.layout.personaddressactivity_layout);
        
        searchTask = new SearchAddressTask(this);
        // The listener is registered before execute so the task's result is delivered here.
        searchTask.addMyEventListener(this);
        
        TextView txtName = (TextView)findViewById(R.id.personAddrActTxtName);
        TextView txtAddress = (TextView)findViewById(R.id.personAddrActTxtAddress);
        
        txtName.setText(person.getFullName());
        txtAddress.setText(person.getFullAddress(false));
        
        Helper.ShowWaitingMessage(this, "Recherche en cours...");
        
        searchTask.execute(person.getFullAddress(false));
    }

	@SuppressWarnings("deprecation")
	@Override
	public void CallFinishedEventOccured(CallFinishedEvent evt) 
	{
		// Hidden first, outside the try, so the message goes away whatever happens below.
		Helper.HideWaitingMessage();
		
		try
		{		
			MapView mapView = (MapView) findViewById(R.id.personAddrActMapView);
	        MapController mapController = mapView.getController();
	        mapView.setBuiltInZoomControls(true);
	        mapController.setZoom(17);
			
	        GeoPoint point = (GeoPoint)evt.getResult();
	        // A null result means the address was not found. The map then keeps its default
	        // position and only an error message is shown.
	        if(point == null)
			{
				Helper.ShowMessage(this, "Erreur", "L'adresse n'a pas été trouvée");
			}
			else
			{
				mapController.animateTo(point);
		
				Resources r = getResources();
				Drawable drawable = r.getDrawable(android.R.drawable.star_on);
		        int markerWidth = drawable.getIntrinsicWidth();
		        int markerHeight = drawable.getIntrinsicHeight();
		        drawable.setBounds(0, markerHeight, markerWidth, 0);

		        MapOverlay itemizedoverlay = new MapOverlay(drawable);
		        mapView.getOverlays().add(itemizedoverlay);
	            // The marker is labelled with the person's name and with the address from
	            // getFullAddress(true), while the lookup and the on-screen text use
	            // getFullAddress(false).
	            itemizedoverlay.addItem(point, person.getFullName(), person.getFullAddress(true));        
			}
	    }
		catch(Exception ex)
		{
			// Failures are only logged, and the screen stays open with whatever map state was
			// reached.
			Log.d("Error", String.valueOf(ex.getMessage()));
			ex.printStackTrace();
		}
	}
}
