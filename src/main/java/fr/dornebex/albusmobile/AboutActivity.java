/*
 * Shows the application version on the about screen; onRelogin has nothing to reload here, so it
 * stays empty.
 */
package fr.dornebex.albusmobile;

import android.os.Bundle;
import android.widget.TextView;

import fr.dornebex.albusmobile.Helpers.Helper;

public class AboutActivity extends ActivityBase {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.aboutactivity_layout);
		
		TextView txtVersionNumber = (TextView)findViewById(R.id.aboutActTxtVersion);
		txtVersionNumber.setText("Version : " + Helper.GetApplicationVersion(this));
	}
	
	protected void onRelogin()
	{
	}
}
