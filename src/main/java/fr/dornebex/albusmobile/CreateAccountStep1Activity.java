package fr.dornebex.albusmobile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import fr.dornebex.albusmobile.Helpers.Helper;

/**
 * First account creation step, where the user chooses a client type. Two types end here with an
 * explanation. The others store a server code and continue to step 2.
 */
public class CreateAccountStep1Activity extends CreateAccountActivityBase{


	/*
	 * ******************************************* VARIABLES ********************************************
	 */

	private ListView listView;

	/**
	 * These strings are both labels and keys. The comparisons below use == and hold only because
	 * the adapter returns these same String instances from the value array.
	 */
	private String PAS_ENCORE_CLIENT = "Pas encore client";
	private String CLIENT_ALBUS = "Client Albus";
	private String CLIENT_ARD = "Client Albus Réseau Distant";
	private String CLIENT_ALBUS_AIR = "Client Albus Air";


	/*
	 * ******************************************* METHODES ********************************************
	 */

	// ************** GENERIQUES **************

	@Override
	protected void onResume() {
		loadListView();
		super.onResume();
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.createaccountstep1activity_layout);

		TextView txtTitle = (TextView) findViewById(R.id.createAccountStep1_txtTitle);
		txtTitle.setText("Créer un compte");

		// Définition des variables
		listView = (ListView)findViewById(R.id.createAccountStep1ActivityListView);
		loadListView();
	}


	// ************** SPECIFIQUES **************


	private void loadListView(){

		final String[] value = new String[]{
				PAS_ENCORE_CLIENT,
				CLIENT_ALBUS,
				CLIENT_ARD,
				CLIENT_ALBUS_AIR
		};

		// Création des listes et adapter
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, android.R.id.text1, value){
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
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

				// Si un CLIENT_ARD est sélectionné, il faut qu'il soit redirigé vers sa suite d'utilisation
				if(item == CLIENT_ARD){
					AlertDialog.Builder builder = new AlertDialog.Builder(CreateAccountStep1Activity.this);
					builder.setTitle("Vous êtes déjà client").setMessage("Vous devez créer votre compte Albus depuis votre logiciel\nAlbus Réseau Distant.").setCancelable(true)
					.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							// Closing this step returns to the previous screen.
							CreateAccountStep1Activity.this.finish();
						}
					}).setPositiveButton("Comment faire ?", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://support.example/knowledgebase/articles/creation-acces-mobile"));
							startActivity(intent);
							CreateAccountStep1Activity.this.finish();
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
				}
				// Si un CLIENT_ALBUS_AIR est sélectionné il peut directement se connecter, inutile donc d'aller plus loin
				else if(item == CLIENT_ALBUS_AIR){
					AlertDialog.Builder builder = new AlertDialog.Builder(CreateAccountStep1Activity.this);
					builder.setTitle("Vous êtes déjà client").setMessage("Rien de plus simple, utilisez simplement les identifiants de votre compte Albus Air pour vous connecter à Albus Mobile !").setCancelable(true)
					.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							CreateAccountStep1Activity.this.finish();
						}
					});
					AlertDialog alert = builder.create();
					alert.show();
				}
				else{
					// Only PAS_ENCORE_CLIENT and CLIENT_ALBUS reach this point, giving "not" or
					// "albus".
					setClientType(getClientTypeForString(item));
					showNextActivity();
				}
			}

		});

	}

	// Traduit le choix de l'utilisateur en code pour le serveur
	private String getClientTypeForString(String string){
		// Maps a label to its server code, for example CLIENT_ALBUS to "albus". On an unknown
		// label, an error is shown and "Erreur" is returned, which the caller still stores before
		// moving on.
		if(string == PAS_ENCORE_CLIENT)
			return "not";
		else if(string == CLIENT_ALBUS)
			return "albus";
		else if(string == CLIENT_ARD)
			return "ard";
		else if(string == CLIENT_ALBUS_AIR)
			return "albusair";
		else{
			Helper.ShowErrorMessage(CreateAccountStep1Activity.this);
			return "Erreur";
		}
	}

	private void showNextActivity(){
		startActivity(new Intent(CreateAccountStep1Activity.this, CreateAccountStep2Activity.class));
	}
}
