/*
 * Promotion screen with no server data. It offers a free-quote web page and a call to an advisor.
 * The call button is only shown from Monday to Friday, between 9:00 and 17:59.
 */
package fr.dornebex.albusmobile;

import Models.NoCallModel;
import Models.Results.ResultBase;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;

public class ARDPromotionActivity extends ActivityBase2<NoCallModel> {

	public ARDPromotionActivity()
	{
		// The base constructor hands this activity to the model before onCreate runs.
		super(new NoCallModel());
	}
	
	protected void OnTreatResult(boolean isLoadingStage, ResultBase result)
	{
		
	}

	protected void setContentView()
	{
		setContentView(R.layout.ardpromotionactivity_layout);

		Button btCallConseil = (Button)findViewById(R.id.ardPromotion_callButton);
	
		//Le bouton d'appel n'est affiché que du lundi au vendredi, de 9h à 18h
		DateTime now = DateTime.now();
		// Only the hour is checked, so on Friday 17:59 the hour is 17 and the button shows, while
		// at 18:00 it is hidden. The check runs once, when the layout is built in onCreate, and is
		// not redone on resume.
		if(now.getDayOfWeek() == DateTimeConstants.SATURDAY || now.getDayOfWeek() == DateTimeConstants.SUNDAY || now.getHourOfDay() < 9 || now.getHourOfDay() >= 18)
			btCallConseil.setVisibility(View.GONE);
		else
			btCallConseil.setVisibility(View.VISIBLE);
	}
	
	protected void onRelogin()
	{
	
	}

	protected String getActivityTitle()
	{
		return "Gérer votre cabinet";
	}

	public void btDevisClicked(View view)
	{
		Intent devisIntent = new Intent(Intent.ACTION_VIEW);
		devisIntent.setData(Uri.parse("http://www.exemple.example/devis-gratuit"));
		startActivity(devisIntent);		
	}
	
	public void btCallConseillerClicked(View view)
	{
		// MakeCall asks for confirmation first and shows a message instead on devices without
		// telephony.
		MakeCall("0123456789");
	}
}
