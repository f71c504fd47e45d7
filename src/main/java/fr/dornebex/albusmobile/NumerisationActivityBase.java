/*
 * Base for screens that offer scanning or viewing documents: subclasses supply the customer, data
 * owner and treatments, and treatAction maps the two menu descriptions to one of the two
 * SelectDocTypeActivity modes.
 */
package fr.dornebex.albusmobile;

import Adapters.DescriptionValuePair;

import Models.Objects.Customer;
import Models.Objects.Treatment;
import Models.Objects.eDataOwner;

import android.content.Intent;

public abstract class NumerisationActivityBase extends ActivityBase {
	protected abstract Customer getCustomer();
	protected abstract eDataOwner getDataOwner();
	protected abstract Treatment getTreatment();
	protected abstract Treatment getTreatmentFromAgenda();

	static protected String ACTION_TAKENUMERISATION = "Numériser un document";
	static protected String ACTION_SHOWNUMERISATIONS = "Voir les documents";

	/**
	 * Returns true when the action was one of the two document actions, so a subclass can handle
	 * other actions when this returns false.
	 */
	protected boolean treatAction(DescriptionValuePair action)
	{
		if(action.getDescription() == ACTION_SHOWNUMERISATIONS)
		{
			// Si l'utilisateur a choisi de voir les documents
			ShowArdNumerisations();
			return true;
		}
		else if (action.getDescription() == ACTION_TAKENUMERISATION)
		{
			TakeNumerisation();
			return true;
		}

		return false;
	}

	private void TakeNumerisation()
	{
		launchSelectDocTypeActivity(fr.dornebex.albusmobile.SelectDocTypeActivity.eSelectDocTypeActivityMode.SelectAndScan);
	}

	private void ShowArdNumerisations()
	{
		launchSelectDocTypeActivity(fr.dornebex.albusmobile.SelectDocTypeActivity.eSelectDocTypeActivityMode.OnlySelect);
	}

	/**
	 * The target screen reads its inputs from static fields, so they are all written before it is
	 * started.
	 */
	private void launchSelectDocTypeActivity(SelectDocTypeActivity.eSelectDocTypeActivityMode mode) {
		// On préparre l'activité qui va gérer la numérisation et l'enregistrement sur le serveur
		SelectDocTypeActivity.Customer = getCustomer();
		SelectDocTypeActivity.DataOwner = getDataOwner();
		SelectDocTypeActivity.Treatment = getTreatment();
		SelectDocTypeActivity.TreatmentFromAgenda = getTreatmentFromAgenda();
		
		// SelectAndScan comes from the scan action and OnlySelect from the view action.
		SelectDocTypeActivity.SelectDocTypeActivityMode = mode;
		
		startActivity(new Intent(this, fr.dornebex.albusmobile.SelectDocTypeActivity.class));
	}
}
