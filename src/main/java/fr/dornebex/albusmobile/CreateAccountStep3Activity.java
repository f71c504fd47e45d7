/*
 * Third account-creation step: it lists the cabinet sizes and, on a tap, turns the chosen label
 * into the server's code, stores it in the shared registration fields and opens the fourth step.
 */
package fr.dornebex.albusmobile;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import fr.dornebex.albusmobile.Helpers.Helper;

public class CreateAccountStep3Activity extends CreateAccountActivityBase{


	/*
	 * ******************************************* VARIABLES ********************************************
	 */

	private ListView listView;

	/**
	 * These labels also act as identity keys: getCabinetSizeForString compares them by reference
	 * with the strings the adapter was given.
	 */
	private String NB_1 = "1";
	private String NB_2 = "2";
	private String NB_3 = "3";
	private String NB_4 = "4";
	private String NB_4_PLUS = "Plus de 4";
	private String NB_EXERCICE_HOSPITALIER = "Exercice hospitalier";


	/*
	 * ******************************************* METHODES ********************************************
	 */

	// ************** GENERIQUES **************

	@Override
	protected void onResume() {
		// Rebuilds the list and its listener on every resume; on first start this follows the call
		// in onCreate.
		loadListView();
		super.onResume();
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.createaccountstep3activity_layout);

		TextView txtTitle = (TextView) findViewById(R.id.createAccountStep3_txtTitle);
		txtTitle.setText("Exercice");

		// Définition des variables
		listView = (ListView)findViewById(R.id.createAccountStep3ActivityListView);
		loadListView();
	}


	// ************** SPECIFIQUES **************


	private void loadListView(){

		final String[] value = new String[]{
				NB_1,
				NB_2,
				NB_3,
				NB_4,
				NB_4_PLUS,
				NB_EXERCICE_HOSPITALIER
		};
		
		// Création des listes et adapter
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, android.R.id.text1, value){
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Only the text color and a 14 sp size are changed on the default row.
				View view = super.getView(position, convertView, parent);
				TextView text = (TextView) view.findViewById(android.R.id.text1);
				text.setTextColor(Color.BLACK);
				text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				
				return view;
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,int position, long id) {

				// Lorsque l'on click sur un élément
				String item = (String) parent.getItemAtPosition(position);
				
				// For example, tapping "Plus de 4" stores "5" and the hospital choice stores "0",
				// before the next step opens.
				setClientCabinetSize(getCabinetSizeForString(item));
				showNextActivity();
			}

		});

	}

	// Traduit le choix de l'utilisateur en code pour le serveur
	private String getCabinetSizeForString(String string){
		// The reference comparison matches because the clicked item is one of the same String
		// objects placed in value.
		if(string == NB_1)
			return "1";
		else if(string == NB_2)
			return "2";
		else if(string == NB_3)
			return "3";
		else if(string == NB_4)
			return "4";
		else if(string == NB_4_PLUS)
			return "5";
		else if(string == NB_EXERCICE_HOSPITALIER)
			return "0";
		else{
			// Any other label shows this message and returns "Erreur", which the caller stores
			// before still opening the next step.
			Helper.ShowMessage(CreateAccountStep3Activity.this, "Erreur", "La taille de cabinet n'est pas reconnue. Veuillez contacter le support.");
			return "Erreur";
		}
	}

	private void showNextActivity(){
		startActivity(new Intent(CreateAccountStep3Activity.this, CreateAccountStep4Activity.class));
	}
}
