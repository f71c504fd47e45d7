/*
 * Shows the pressure-sore total received in the static Score and maps it to a risk band: below 8
 * is très élevé, 8 to 12 élevé, 13 to 17 modéré, and 18 or more bas; for example, 23 gives bas.
 */
package fr.dornebex.albusmobile;

import android.os.Bundle;
import android.widget.TextView;

public class ToolBradenResultActivity extends ActivityBase {

	private TextView txtScore;
	private TextView txtEval;
	
	public static int Score;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.toolbradenresultactivity_layout);
		
		txtScore = (TextView)findViewById(R.id.toolBradenResultTxtScore);
		txtEval = (TextView)findViewById(R.id.toolBradenResultTxtEvaluation);
		
		int score = Score;
		// Cleared after reading so the next visit starts from zero.
		Score = 0;
		
		if (score < 2)
			txtScore.setText("Le score du patient est de " + score + " point");
		else
			txtScore.setText("Le score du patient est de " + score + " points");
			
		String risque;
		if (score < 8)
			risque = "très élevé";
		else if (score >= 8 && score < 13)
			risque = "élevé";
		else if (score >= 13 && score < 18)
			risque = "modéré";
		else
			risque = "bas";
		txtEval.setText("Le risque d'escarres est donc " + risque);
	}
	
	@Override
	protected void onRelogin() {
		
	}

}
