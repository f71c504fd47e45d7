/*
 * Lists prescribers for the PrescripteursModel handed over through the static
 * PrescripteurModelToEdit, reusing the patients list layout. The model loads the list and calls
 * back CallFinishedEventOccured. The full result is kept in allPrescripteurs, and a new adapter is
 * set each time the list is shown or filtered. The search button lends the same model to
 * SearchPrescripteurActivity and reloads when that screen returns OK. Tapping a row opens
 * EditActActivity on that prescriber. Both static hand-off fields are cleared in onDestroy.
 */
package fr.dornebex.albusmobile;

import Adapters.PrescripteurAdapter;

import Models.CallFinishedEvent;
import Models.CallFinishedEventListener;
import Models.Objects.Prescripteur;
import Models.Objects.PrescripteurHeader;
import Models.PrescripteursModel;
import Models.Results.GetPrescripteursResult;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import fr.dornebex.albusmobile.Helpers.Helper;

import java.util.ArrayList;

public class PrescripteursActivity extends ActivityBase implements CallFinishedEventListener
{
	/**
	 * Request code that onActivityResult checks to recognise the search screen's return.
	 */
	private final int SEARCHACTIVITY = 1; 
	
	public static PrescripteursModel PrescripteurModelToEdit;
	
	private PrescripteursModel model;
	
	/**
	 * The complete loaded list, kept apart from what the list view shows so each filter starts
	 * from every entry.
	 */
	private ArrayList<Prescripteur> allPrescripteurs;
	
	private ListView lvPrescripteurs;
	private EditText txtSearch;
	
	//===================================================================================
    //Event Handlers
    //===================================================================================
	public void CallFinishedEventOccured(CallFinishedEvent evt) 
	{
		Helper.HideWaitingMessage();
		
		GetPrescripteursResult result = (GetPrescripteursResult)evt.getResult();
		
		// Only a result the base class accepts replaces the list; otherwise the previous entries
		// stay.
		if(TreatAccessResult(result, false))
		{
			// Copied into a new list, so later filtering never touches the result's own
			// collection.
			allPrescripteurs = new ArrayList<Prescripteur>(result.getPrescripteurs());
			lvPrescripteurs.setAdapter(new PrescripteurAdapter(PrescripteursActivity.this, allPrescripteurs.toArray(new Prescripteur[allPrescripteurs.size()])));
		}
	}
	
	@Override
	protected void onRelogin() 
	{
		// After logging in again, the whole load starts over.
		LoadPrescripteursDatas();
	}

	//===================================================================================
    //Initialisation
    //===================================================================================
    @Override
	public void onCreate(Bundle savedInstanceState) 
    {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.patientsactivity_layout);
        
		// Launching without a model fails immediately. A screen that the system recreates (after a
		// configuration change the manifest does not list, or in a restored process) finds it
		// cleared by the first instance's onDestroy, so it closes back to its caller.
		if(PrescripteurModelToEdit == null)
		{
			if(savedInstanceState == null)
				throw new NullPointerException("PrescripteurModelToEdit n'est pas définis");
			finish();
			return;
		}
		else
			model = PrescripteurModelToEdit;
		
		if(lvPrescripteurs == null)
			lvPrescripteurs = (ListView) this.findViewById(R.id.patientsActivityListView);
		
		if(txtSearch == null)
    		txtSearch = (EditText) this.findViewById(R.id.patientsActTextSearch);
		
		TextView txtTitle = (TextView)this.findViewById(R.id.patientsActTxtTitle);
		txtTitle.setText("Prescripteurs");
		
		// Starts empty, so filtering before the first load completes finds nothing.
		allPrescripteurs =  new ArrayList<Prescripteur>();

		lvPrescripteurs.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
			@Override
			public void onItemClick(AdapterView inAdapter, View view, int position, long id) 
			{
				// Passes the picked entry of the list shown (whole or filtered) to EditActActivity
				// through its static field before starting it.
				EditActActivity.PrescripteurToEdit = (Prescripteur) inAdapter.getItemAtPosition(position);
				Intent intent = new Intent(PrescripteursActivity.this, EditActActivity.class);
                startActivity(intent);
			}
        });
		
		LoadPrescripteursDatas();
    }
    
    private void LoadPrescripteursDatas()
    {
    	Helper.ShowWaitingMessage(this, "Chargement en cours...");
		// The filter box is emptied because a load always ends by showing the full list.
		txtSearch.setText("");
		
		// Context and listener are set before starting, so the model's callback comes back to this
		// activity.
		model.setContext(this);
		model.setListener(this);
		model.StartLoadPrescripteurs();
    }
    
    //===================================================================================
    //Button callback
    //===================================================================================
    public void onBtSearchInListClicked(View sender)
    {
    	// An empty filter shows every loaded entry again.
    	if(txtSearch.getText() == null || txtSearch.getText().length() == 0)
    	{
    		lvPrescripteurs.setAdapter(new PrescripteurAdapter(PrescripteursActivity.this, allPrescripteurs.toArray(new Prescripteur[allPrescripteurs.size()])));
    	}
    	else
    	{
    		ArrayList<Prescripteur> prescripteurToShow = new ArrayList<Prescripteur>();
    		
    		for(int i = 0; i < allPrescripteurs.size(); i++)
    		{
    			// Case-insensitive substring match on the full name. For example, "mar" matches
    			// "Dr Martin" because both sides are lowercased before the test.
    			if(allPrescripteurs.get(i).getFullName().toLowerCase().contains(txtSearch.getText().toString().toLowerCase()))
    			{
    				// A matching PrescripteurHeader is replaced by a plain Prescripteur built from
    				// it; other matches are added as they are.
    				if(allPrescripteurs.get(i) instanceof PrescripteurHeader)
    					prescripteurToShow.add(new Prescripteur(allPrescripteurs.get(i)));
    				else
    					prescripteurToShow.add(allPrescripteurs.get(i));
    			}
    		}
    		
    		lvPrescripteurs.setAdapter(new PrescripteurAdapter(PrescripteursActivity.this, prescripteurToShow.toArray(new Prescripteur[prescripteurToShow.size()])));
    	}
    }
    
    public void onBtSearchCustomersClicked(View sender)
    {
    	// Lending this screen's model makes the search screen take its return-with-result path
    	// instead of opening a new list.
    	SearchPrescripteurActivity.PrescripteurModelToEdit = model;
    	
    	Intent intent = new Intent(PrescripteursActivity.this, SearchPrescripteurActivity.class);
        startActivityForResult(intent, SEARCHACTIVITY);
    }
    
    //===================================================================================
    //Activity handlers
    //===================================================================================
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(requestCode == SEARCHACTIVITY && resultCode == Activity.RESULT_OK)
		{			
			// The search screen has just stored its criteria in the shared model, so the reload
			// runs with the model as that screen left it.
			LoadPrescripteursDatas();			
		}
	}
    
    @Override
	protected void onDestroy() 
	{		
    	// Clearing both slots removes the static references to the model. A recreated instance
    	// then finds null and closes, as onCreate describes.
    	PrescripteurModelToEdit = null;
    	SearchPrescripteurActivity.PrescripteurModelToEdit = null;
    	    	
		super.onDestroy();
	}
}
