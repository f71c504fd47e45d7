/*
 * Base for model-backed activities. The constructor hands the activity to the model; onCreate
 * builds the layout, sets the title and starts the model load. Results arrive in
 * CallFinishedEventOccured, pass TreatAccessResult first, and only successful ones reach the
 * subclass's OnTreatResult, together with whether this is the first result.
 */
package fr.dornebex.albusmobile;

import Models.CallFinishedEvent;
import Models.CallFinishedEventListener;
import Models.ModelBase;
import Models.Results.ResultBase;

import android.os.Bundle;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import fr.dornebex.albusmobile.Helpers.Helper;

public abstract class ActivityBase2<TModel extends ModelBase> extends ActivityBase implements CallFinishedEventListener
{
	private TModel model;
	protected TModel getModel() { return model; }
	
	@Override
    public void onStart() {
        super.onStart();
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }
	
	/**
	 * Constructeur par défaut de la classe
	 * @param _model Le modèle
	 */
	public ActivityBase2(TModel _model)
	{
		//Assigne le modèle ...
		model = _model;
		
		//... et indique que l'activité est géré par le modèle
		model.initActivity(this);
	}
		
	/* (non-Javadoc)
	 * @see fr.dornebex.albusmobile.ActivityBase#onCreate(android.os.Bundle)
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		// Final, so subclasses use the setContentView and getActivityTitle hooks. The layout must
		// be set before the title view is looked up. Any exception from layout, title or load is
		// shown to the user instead of escaping.
		try
		{
			super.onCreate(savedInstanceState);
			
			setContentView();
			
			txtTitle = (TextView)findViewById(R.id.patientsActTxtTitle);
			updateActivityTitle();
			
			// Set before loading so the first finished call is reported as the loading stage.
			isLoadingStage = true;			
			//Appelle la méthode de chargement...
			loadModel();
		}
		catch(Exception ex)
		{
			Helper.ShowException(ex, this);
		}
	}
	
	/**
	 * Charge le modèle
	 * @throws Exception Erreur de chargement
	 */
	protected void loadModel() throws Exception
	{
		model.load();
	}
	
	/**
	 * Cleared after the first result whatever its outcome: if the load returns MAINTENANCE, a
	 * later successful call is still reported as not loading.
	 */
	private boolean isLoadingStage;
	
	@Override
	public void CallFinishedEventOccured(CallFinishedEvent e)
	{
		// Hidden before the result is checked, so it also disappears on errors.
		Helper.HideWaitingMessage();
		
		ResultBase result = (ResultBase)e.getResult();
		// false marks this as not the login screen, so LOGIN_REQUIRED offers the relogin dialog.
		if(TreatAccessResult(result, false) == true)
		{
			OnTreatResult(isLoadingStage, result);
		}
		
		isLoadingStage = false;
	}
	
	protected abstract void OnTreatResult(boolean isLoadingStage, ResultBase res);
	
	//Libellé du titre
	private TextView txtTitle;
	
	/**
	 * Needs txtTitle, which onCreate looks up first; a layout without that view makes this throw.
	 */
	protected final void updateActivityTitle()
	{
		txtTitle.setText(getActivityTitle());
	}
	
	protected abstract void setContentView();
	
	protected abstract String getActivityTitle();
}
