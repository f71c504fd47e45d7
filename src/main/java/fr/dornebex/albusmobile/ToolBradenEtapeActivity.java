/*
 * Runs the six-question pressure-sore assessment as a chain of activity instances, one per
 * question. The static Etape and Score fields carry the step index and running total from one
 * instance to the next, because every answer finishes the current screen and starts a fresh one.
 * The clicked button's rank, 1 to 4, is the number of points for that answer. After the sixth
 * answer the total is handed to ToolBradenResultActivity through its static Score.
 */
package fr.dornebex.albusmobile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ToolBradenEtapeActivity extends ActivityBase {

	private TextView txtTitle;
	private TextView txtEtape;
	private Button btRep1;
	private Button btRep2;
	private Button btRep3;
	private Button btRep4;
	
	private String[] titles;
	private String[] sensButtons;
	private String[] humiditeButtons;
	private String[] activiteButtons;
	private String[] mobiliteButtons;
	private String[] nutritionButtons;
	private String[] frottementsButtons;
	
	/**
	 * Answer lists are in the same order as titles, so buttons.get(Etape) gives the labels for
	 * titles[Etape].
	 */
	private List<String[]> buttons;
	
	/**
	 * Zero-based index into titles, from 0 to 5; it is static so it survives the finish and
	 * restart between steps.
	 */
	public static int Etape;
	/**
	 * Points from the answers already given, not counting the current step.
	 */
	public static int Score;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.toolbradenetapeactivity_layout);
		
		titles = new String[]{"Sensibilité", "Humidité", "Activité", "Mobilité", "Nutrition", "Frottements"};
		sensButtons = new String[]{"Complètement limitée", "Trés limitée", "Légérement limitée", "Pas de géne"};
		humiditeButtons = new String[]{"Constamment humide", "Trés humide", "Parfois humide", "Rarement humide"};
		activiteButtons = new String[]{"Confiné au lit", "Confiné en chaise", "Marche parfois", "Marche fréquemment"};
		mobiliteButtons = new String[]{"Totalement immobile", "Très limité", "Légérement limitée", "Pas de limitation"};
		nutritionButtons = new String[]{"Très pauvre", "Probablement inadéquate", "Correct", "Excellente"};
		frottementsButtons = new String[]{"Problème permanent", "Problème potentiel", "Pas de problème apparent"};
		
		buttons = new ArrayList<String[]>();
		buttons.add(sensButtons);
		buttons.add(humiditeButtons);
		buttons.add(activiteButtons);
		buttons.add(mobiliteButtons);
		buttons.add(nutritionButtons);
		buttons.add(frottementsButtons);
		
		txtTitle = (TextView)findViewById(R.id.toolBradenEtapeTxtTitle);
		txtEtape = (TextView)findViewById(R.id.toolBradenEtapeTxtEtape);
		btRep1 = (Button)findViewById(R.id.toolBradenEtapeBtRep1);
		btRep2 = (Button)findViewById(R.id.toolBradenEtapeBtRep2);
		btRep3 = (Button)findViewById(R.id.toolBradenEtapeBtRep3);
		btRep4 = (Button)findViewById(R.id.toolBradenEtapeBtRep4);
		
		txtTitle.setText(titles[Etape]);
		txtEtape.setText("Sélectionnez la réponse appropriée (Etape " + (Etape + 1) + "/" + titles.length + ")");
		String[] buttonsTitles = buttons.get(Etape);
		btRep1.setText(buttonsTitles[0]);
		btRep2.setText(buttonsTitles[1]);
		btRep3.setText(buttonsTitles[2]);
		
		// Only the friction question has three answers, so its fourth button is hidden and its
		// maximum is 3 points.
		if (buttonsTitles.length > 3)
			btRep4.setText(buttonsTitles[3]);
		else
			btRep4.setVisibility(View.GONE);
	}
	
	public void onBtRep1Clicked(View v) {
		ShowNextEtape(1);
	}
	
	public void onBtRep2Clicked(View v) {
		ShowNextEtape(2);
	}
	
	public void onBtRep3Clicked(View v) {
		ShowNextEtape(3);
	}
	
	public void onBtRep4Clicked(View v) {
		ShowNextEtape(4);
	}
	
	/**
	 * Adds score to the running total. Example: answering 4 on the first five questions and 3 on
	 * the last gives 4*5 + 3 = 23 for the result screen.
	 */
	private void ShowNextEtape(int score) {
		if (Etape == titles.length - 1) {
			Intent myIntent = new Intent(this, ToolBradenResultActivity.class);
			// The last answer is added here instead of into Score, so the result screen receives
			// the full sum.
			ToolBradenResultActivity.Score = Score + score;
			finish();
			startActivity(myIntent);
		}
		else {
			Intent myIntent = new Intent(this, ToolBradenEtapeActivity.class);
			Etape++;
			Score += score;
			finish();
			startActivity(myIntent);
		}
	}

	@Override
	protected void onRelogin() {
		
	}

}
