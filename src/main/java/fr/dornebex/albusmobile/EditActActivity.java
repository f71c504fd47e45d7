/*
 * Shows the details of one act, or of one prescriber alone, and turns taps on its rows into
 * navigation, phone calls or scan actions. A caller places the object in the public static
 * hand-off fields before starting the activity, and the constructor moves them into instance
 * fields and clears the static slots. onCreate then builds the title and detail groups for the
 * chosen mode. Each tapped row carries a DescriptionValuePair as its view tag, which onClick
 * passes to treatAction. The base class reads the act's customer and treatment back through the
 * overridden getters.
 */
package fr.dornebex.albusmobile;

import Adapters.DescriptionValuePair;
import Adapters.UIDetailGroup;
import Adapters.eUIDEtailGroupType;

import Models.Objects.Acte;
import Models.Objects.Customer;
import Models.Objects.Person;
import Models.Objects.Prescripteur;
import Models.Objects.Treatment;
import Models.Objects.eDataOwner;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.dornebex.albusmobile.Helpers.StringHelper;

import java.util.ArrayList;

public class EditActActivity extends NumerisationActivityBase implements View.OnClickListener {

    /**
     * Static hand-off slots, read and cleared once by the constructor, so a later instance does
     * not reuse a stale object.
     */
    public static Acte ActToEdit = null;
    public static Prescripteur PrescripteurToEdit = null;
    public static Customer Customer = null;
    private Acte acte;
    private Customer customer;
    private Prescripteur prescripteur;
    /**
     * Acte mode shows actions, treatment and prescriber groups; Prescripteur mode shows only the
     * prescriber group.
     */
    private enum eEditActActivityShowMode {Acte, Prescripteur};
    private eEditActActivityShowMode showMode;

    private Button btEditCustomer;


    @Override
    public void onClick(View v){
        // Assumes every clickable view was tagged with a DescriptionValuePair; a view with another
        // kind of tag fails the cast with a ClassCastException.
        DescriptionValuePair pair = (DescriptionValuePair)v.getTag();
        treatAction(pair);
    }

    @Override
    protected boolean treatAction(DescriptionValuePair description)
    {
        boolean treated = true;
        // The base class gets the first chance, so scan actions such as showing or taking
        // numerisations are handled there; only rows it declines fall through to the
        // prescriber-specific branches below.
        if (! super.treatAction(description))
        {
            // The rows that reach these branches were built in getPrescripteurUIGroup, so
            // prescripteur is non-null for them.
            if (description.getDescription() == Person.ADDRESS1)
            {
                PersonAddressActivity.PersonToEdit = prescripteur;
                Intent intent = new Intent(this, PersonAddressActivity.class);
                startActivity(intent);
            }
            else if (description.getDescription() == Person.TELFIX)
            {
                MakeCall(prescripteur.getPhone());
            }
            else if (description.getDescription() == Person.TELPORT)
            {
                MakeCall(prescripteur.getGsm());
            }
            else if (description.getDescription() == Prescripteur.PRIVATEPHONE)
            {
                MakeCall(prescripteur.getPrivatePhone());
            }
            else
            {
                // Returns false only when neither the base class nor any branch here recognised
                // the description.
                treated = false;
                Log.e(getString(R.string.app_name), String.format("Action '%s' supportée", description.getDescription()));
            }
        }

        return treated;
    }

    @Override
    public void onCreate(android.os.Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A screen that the system recreates (after a configuration change the manifest does not
        // list, or in a restored process) has lost its hand-off, so it closes back to its caller.
        if (showMode == null) {
            // On a fresh start (no saved state) without a hand-off, the constructor left showMode
            // null, and this throws instead of closing.
            if (savedInstanceState == null) throw  new NullPointerException("Au moins EditActActivity.AppointementToEdit OU EditActActivity.PrescripteurToEdit doit être renseigné");
            finish();
            return;
        }
        setContentView(R.layout.editagendaactivity_layout);

        TextView textTitle = (TextView)findViewById(R.id.editAgendaActTextTitle);
        LinearLayout linearGroups = (LinearLayout)findViewById(R.id.editAgendaGroups);

        btEditCustomer = (Button)findViewById(R.id.btEditCustomer);
        // The customer edit button is hidden in both modes.
        btEditCustomer.setVisibility(View.GONE);
        if (showMode == eEditActActivityShowMode.Acte) {
            // The actions group always holds two rows, so its layout is added without a null
            // check.
            linearGroups.addView(getActionsUIGroup().getGroupUI());
            LinearLayout of = getTreatmentUIGroup().getGroupUI();
            // A group built from no rows comes from UIDetailGroup.Empty(), and the null check
            // skips any group whose layout is null.
            if (of != null) linearGroups.addView(of);
            textTitle.setText(acte.getFullActeName());
        }
        else
        {
            textTitle.setText(prescripteur.getFullName());
        }
        // Added last in both modes, so in Acte mode the prescriber appears under the actions and
        // treatment groups.
        LinearLayout pf = getPrescripteurUIGroup().getGroupUI();
        if (pf != null) linearGroups.addView(pf);

    }

    public EditActActivity() {

        // Runs when the activity is instantiated, before onCreate, so a caller must set exactly
        // one of ActToEdit or PrescripteurToEdit (and Customer along with ActToEdit) before
        // starting this activity. With neither set, the fields stay null and onCreate decides.
        if(EditActActivity.this.ActToEdit == null && EditActActivity.this.PrescripteurToEdit == null) return;
        // Both slots set at once is rejected, because the object to show would be ambiguous.
        if(EditActActivity.this.ActToEdit != null && EditActActivity.this.PrescripteurToEdit != null) throw  new NullPointerException("Seul EditActActivity.AppointementToEdit OU EditActActivity.PrescripteurToEdit doit être renseigné");
        // The act mode needs a customer, because getCustomer hands it to the base class.
        if (EditActActivity.this.ActToEdit != null && EditActActivity.this.Customer == null) throw  new NullPointerException("Quand ActToEdit est renseigné, Customer doit être renseigné");

        if (EditActActivity.this.ActToEdit != null) {
            this.acte = EditActActivity.this.ActToEdit;
            EditActActivity.this.ActToEdit = null;
            // In Acte mode the prescriber is not handed off separately; it is read from the act's
            // treatment and may be null.
            this.prescripteur = acte.getTreatment().getPrescripteur();
            this.showMode = eEditActActivityShowMode.Acte;
            this.customer = EditActActivity.this.Customer;
            EditActActivity.this.Customer = null;
        }
        else
        {
            this.prescripteur = EditActActivity.this.PrescripteurToEdit;
            EditActActivity.this.PrescripteurToEdit = null;
            this.showMode = eEditActActivityShowMode.Prescripteur;
        }
    }

    /**
     * Builds one row per treatment field that is present, so missing dates or observations leave
     * no empty rows. Every row is bound to the act.
     */
    private UIDetailGroup getTreatmentUIGroup() {
        ArrayList<Adapters.DescriptionValuePair> details = new ArrayList<DescriptionValuePair>();

        Treatment treatment = acte.getTreatment();
        if (treatment.getObservation() != null) details.add(new DescriptionValuePair(Treatment.OBSERVATION, treatment.getObservation(), acte));

        if (treatment.getPrescriptionDate() != null) details.add(new DescriptionValuePair(Treatment.PRESCRIPTIONDATE, treatment.getPrescriptionDate().toString("dd/MM/yyyy"), acte));
        if (treatment.getTreatmentBeginDate() != null) details.add(new DescriptionValuePair(Treatment.BEGINDATE, treatment.getTreatmentBeginDate().toString("dd/MM/yyyy"), acte));
        if (treatment.getTreatmentEndDate() != null) details.add(new DescriptionValuePair(Treatment.ENDDATE, treatment.getTreatmentEndDate().toString("dd/MM/yyyy"), acte));
        // The next execution includes a time as hours and minutes, as in "09h30", while the
        // treatment dates show only the day.
        if (acte.getNextExecutionDate() != null) details.add(new DescriptionValuePair(Acte.NEXTEXECUTIONDATE, acte.getNextExecutionDate().toString("dd/MM/yyyy 'à' HH'h'mm"), acte));

        // The warning row also appears for an act needing prior agreement, even when the treatment
        // itself has no warning message.
        if (treatment.hasWarningMessage() || acte.isEntentePrealable()) {
            details.add(new DescriptionValuePair(Treatment.WARNINGMESSAGE,  treatment.getWarningMessage() , acte));
        }


        if (details.size() > 0) {
            LayoutInflater inflater = getLayoutInflater();
            return new UIDetailGroup(this, "Traitement", details, inflater, eUIDEtailGroupType.EditAct);
        }
        else
        {
            return UIDetailGroup.Empty();
        }
    }

    /**
     * A null prescriber yields a single placeholder row, so this group is never empty in that
     * case.
     */
    private UIDetailGroup getPrescripteurUIGroup() {
        ArrayList<Adapters.DescriptionValuePair> details = new ArrayList<DescriptionValuePair>();


        if (prescripteur == null)
        {
            details.add(new DescriptionValuePair(Person.FULLNAME, "Pas de prescripteur !", acte));
        }
        else {
            if (prescripteur.getName() != null) {
                details.add(new DescriptionValuePair(Person.FULLNAME, prescripteur.getName(), acte));
            }
            if (!StringHelper.stringIsNullOrEmpty(prescripteur.getPrescripteurId())) {
                details.add(new DescriptionValuePair(Prescripteur.IDENTIFIANT, prescripteur.getFormatedIdentifiant(), acte));
            }
            if (prescripteur.getAddress1() != null || prescripteur.getZipCode() != null || prescripteur.getCity() != null)
                details.add(new DescriptionValuePair(Person.ADDRESS1, prescripteur.getFullAddress(true), acte, true));
            if (prescripteur.getAddress2() != null) details.add(new DescriptionValuePair(Person.ADDRESS2, prescripteur.getAddress2(), acte));
            // These three phone rows are actionable, and treatAction dials the matching number.
            if (prescripteur.getPhone() != null) details.add(new DescriptionValuePair(Person.TELFIX, prescripteur.getPhone(), acte, true));
            if (prescripteur.getGsm() != null) details.add(new DescriptionValuePair(Person.TELPORT, prescripteur.getGsm(), acte, true));
            if (prescripteur.getPrivatePhone() != null) details.add(new DescriptionValuePair(Prescripteur.PRIVATEPHONE, prescripteur.getPrivatePhone(), acte, true));
        }

        if (details.size() > 0) {
            LayoutInflater inflater = getLayoutInflater();
            return new UIDetailGroup(this, "Prescripteur", details, inflater, eUIDEtailGroupType.EditAct);
        }
        else
        {
            return UIDetailGroup.Empty();
        }
    }

    /**
     * Both rows carry an empty value and are resolved by the base class's treatAction through the
     * ACTION_ constants.
     */
    private UIDetailGroup getActionsUIGroup() {
        ArrayList<Adapters.DescriptionValuePair> details = new ArrayList<DescriptionValuePair>();
        details.add(new DescriptionValuePair(ACTION_SHOWNUMERISATIONS, "", acte, true));
        details.add(new DescriptionValuePair(ACTION_TAKENUMERISATION, "", acte, true));

        if (details.size() > 0) {
            LayoutInflater inflater = getLayoutInflater();
            return new UIDetailGroup(this, "Actions", details, inflater, eUIDEtailGroupType.EditAct);
        }
        else
        {
            return UIDetailGroup.Empty();
        }
    }

    /**
     * Null in Prescripteur mode, since only the act hand-off sets a customer.
     */
    @Override
    protected Customer getCustomer() {
        return this.customer;
    }

    /**
     * Reads through acte, so it can only be used in Acte mode; in Prescripteur mode acte is null.
     */
    @Override
    protected Treatment getTreatment() {
        return acte.getTreatment();
    }

    @Override
    protected Treatment getTreatmentFromAgenda() {
        return acte.getTreatment();
    }

    @Override
    protected void onRelogin() {

    }

    @Override
    protected eDataOwner getDataOwner() {
        // Reports Treatment as the data owner to the base class in both show modes.
        return eDataOwner.Treatment;
    }

}
