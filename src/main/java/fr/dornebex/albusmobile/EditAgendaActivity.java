/*
 * Shows one agenda appointment, or one customer, as a vertical stack of grouped rows, and opens
 * other screens from those rows. The subject arrives through static hand-off fields that the
 * constructor reads and clears; onCreate then reads ComesFromNextVisite the same way, sets the
 * title and builds the groups, and onResume rebuilds them each time the screen comes back. onClick
 * casts the tapped view's tag to a DescriptionValuePair and passes it to treatAction, which tries
 * the base class first and then its own branches. Those branches hand the customer, act or
 * appointment to the next screen through that screen's static fields before starting it.
 */
package fr.dornebex.albusmobile;

import Adapters.DescriptionValuePair;
import Adapters.LegendDialog;
import Adapters.UIDetailGroup;
import Adapters.eUIDEtailGroupType;

import Models.Objects.Acte;
import Models.Objects.Appointment;
import Models.Objects.Customer;
import Models.Objects.Mutuelle;
import Models.Objects.Person;
import Models.Objects.Treatment;
import Models.Objects.eDataOwner;
import Models.Objects.eMutuelleManagementType;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.dornebex.albusmobile.Helpers.Helper;
import fr.dornebex.albusmobile.Helpers.PreferenceHelper;
import fr.dornebex.albusmobile.Helpers.StringHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class EditAgendaActivity extends NumerisationActivityBase implements View.OnClickListener {

    public static Appointment AppointementToEdit;
    public static Customer CustomerToEdit;
    /**
     * Read and cleared in onCreate rather than in the constructor; null counts as false.
     */
    public static Boolean ComesFromNextVisite;
    /**
     * Becomes true only after onCreate has passed its guard and is about to set the content view,
     * so onResume never builds groups for a screen that returned early.
     */
    private boolean isBuilded = false;
    private Appointment appointment;
    private Customer customer;
    private eEditAgendaShowMode showMode;
    private Boolean comesFromNextVisite;
    /**
     * Container that holds every group; BuildGroupsUI fills it, and refreshActes reuses it.
     */
    private LinearLayout groups;
    /**
     * The acts group currently at index 0 of groups, kept so refreshActes can remove exactly that
     * view.
     */
    private LinearLayout grpActes;

    /**
     * Exactly one of AppointementToEdit and CustomerToEdit must be set: both set throws a
     * NullPointerException, none set leaves the fields null for onCreate. Both fields are cleared
     * once read, so a later instance never reuses a stale value.
     */
    public EditAgendaActivity(){
        if(AppointementToEdit==null && CustomerToEdit==null){
            return;
        }

        if(AppointementToEdit!=null && CustomerToEdit!=null){
            throw new NullPointerException("Seul le customer OU le appoitment doit être renseigné");
        }

        appointment = AppointementToEdit;
        AppointementToEdit = null;
        customer = CustomerToEdit;
        CustomerToEdit = null;

        // In appointment mode the customer comes from the appointment, so the customer field is
        // never null after a construction that was handed its subject.
        if(customer == null){
            showMode = eEditAgendaShowMode.AppointmentDetails;
            customer = appointment.getCustomer();
        }else{
            showMode = eEditAgendaShowMode.CustomerDetails;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rebuilds every group from customer and appointment whenever the screen returns, so the
        // rows show those objects as they are after another screen was in front.
        if(isBuilded)
            BuildGroupsUI();
    }

    @Override
    protected Customer getCustomer() {
        return customer;
    }

    @Override
    public void onClick(View v) {
        // The cast requires each view that reports to this listener to carry a
        // DescriptionValuePair tag.
        DescriptionValuePair dvp = (DescriptionValuePair)v.getTag();
        treatAction(dvp);
    }

    @Override
    protected boolean treatAction(DescriptionValuePair dvp) {
        // The base class gets the first chance, for example at the two action rows; once it
        // returns true, no branch below runs.
        if(super.treatAction(dvp))
            return true;

        // Descriptions are compared by reference, so a row matches only when it was built with the
        // Person or Appointment constant itself, as the group builders below do.
        if(dvp.getDescription() == Person.NEXTVISITESDATES){
            // When the connection check fails, the tap still counts as handled, so it is not
            // logged as unknown.
            if(Helper.CheckInternetConnectionForFunctionnality(this, false)) {
                NextVisitesActivity.SelectedCustomer = customer;
                startActivity(new Intent(this, NextVisitesActivity.class));
            }
            return true;
        }

        if(dvp.getDescription() == Person.ADDRESS1){
            PersonAddressActivity.PersonToEdit = customer;
            startActivity(new Intent(this, PersonAddressActivity.class));
            return true;
        }

        if(dvp.getDescription() == Person.TELFIX){
            MakeCall(customer.getPhone());
            return true;
        }

        if(dvp.getDescription() == Person.TELPORT){
            MakeCall(customer.getGsm());
            return true;
        }

        // Act rows are recognised by their value object, because their description is the act's
        // full name rather than a shared constant.
        if(dvp.getValueObject() instanceof Acte){
            EditActActivity.ActToEdit = (Acte) dvp.getValueObject();
            EditActActivity.Customer=customer;
            startActivity(new Intent(this, EditActActivity.class));
            return true;
        }

        if(dvp.getDescription() == Person.OBSERVATION){
            EditObservationActivity.CustomerToEdit = customer;
            startActivity(new Intent(this, EditObservationActivity.class));
            return true;
        }

        // The legend row exists only when an appointment was handed over, so appointment is set
        // here; the dialog reads the texts and icons from it, not from the row's value.
        if(dvp.getDescription() == Appointment.LEGENDE){
            LegendDialog dialog = new LegendDialog(this);
            dialog.InitDatas(appointment.getLegendTexts(), appointment.getLegendIcons());
            dialog.show();
            return true;
        }

        //Erreur
        Log.e(getString(R.string.app_name), String.format("Action '%s' supportée", dvp.getDescription()));
        return false;
    }

    @Override
    protected eDataOwner getDataOwner() {
        return eDataOwner.Customer;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A screen that the system recreates (after a configuration change the manifest does not
        // list, or in a restored process) has lost its hand-off, so it closes back to its caller.
        if (showMode == null) {
            if (savedInstanceState == null)
                throw new NullPointerException("EditAgendaActivity.AppointementToEdit ou EditAgendaActivity.CustomerToEdit doit être renseigné");
            finish();
            return;
        }

        // Set past the guard only, so onResume rebuilds only once the content view exists.
        isBuilded = true;

        if (ComesFromNextVisite == null) {
            comesFromNextVisite = false;
        } else {
            comesFromNextVisite = ComesFromNextVisite;
        }
        // Cleared so the flag cannot carry over to the next instance of this screen; when true,
        // getCoordinatesUIGroup leaves out the next-visits row.
        ComesFromNextVisite = null;

        // Must run before findViewById and BuildGroupsUI, which both look up views in this layout.
        setContentView(R.layout.editagendaactivity_layout);

        //Affichage du customer
        TextView text = ((TextView) findViewById(R.id.editAgendaActTextTitle));
        text.setText(customer.getFullName());

        BuildGroupsUI();
    }

    /**
     * Replaces only the acts group. It does nothing while groups or grpActes is null: before the
     * first build, and after a build whose acts group produced no view.
     */
    public void refreshActes(){

        if(groups==null || grpActes==null)
            return;

        // Removing the view and re-adding it at index 0 keeps the acts at the top without
        // rebuilding the other groups.
        groups.removeView(grpActes);

        addActesToGroup();
    }

    private void addActesToGroup() {
        // Overwritten even with null, so after a build that produced no acts view, refreshActes
        // stops until the next full build.
        grpActes = getActesUIGroup().getGroupUI();
        if(grpActes!=null)
            groups.addView(grpActes,0);
    }

    private void BuildGroupsUI() {

        groups = (LinearLayout) findViewById(R.id.editAgendaGroups);
        // Clearing first keeps the repeated calls from onResume from stacking duplicate groups.
        groups.removeAllViews();

        //ajout des actes
        addActesToGroup();

        //Ajout des actions
        LinearLayout grpActions = getActionsUIGroup().getGroupUI();
        if(grpActions!=null)
            groups.addView(grpActions);

        //Ajout des coordonnees
        LinearLayout grpInfoperso = getCoordinatesUIGroup().getGroupUI();
        if(grpInfoperso!=null)
            groups.addView(grpInfoperso);

        //Ajout du rendez vous
        if(showMode == eEditAgendaShowMode.AppointmentDetails){
            LinearLayout grpRDV = getAppointmentUIGroup().getGroupUI();
            if(grpRDV!=null)
                groups.addView(grpRDV);
        }

        //ajout des mutuelles
        if(customer.getVitalMutuelle()!=null){
            LinearLayout grpVital = getMutuelUIGroup(customer.getVitalMutuelle(), "Mutuelle Vitale").getGroupUI();
            if(grpVital!=null)
                groups.addView(grpVital);
        }

        if(customer.getAttestationMutuelle()!=null){
            LinearLayout grpAttest = getMutuelUIGroup(customer.getAttestationMutuelle(), "Mutuelle Attestation").getGroupUI();
            if(grpAttest!=null)
                groups.addView(grpAttest);
        }

    }

    private UIDetailGroup getActionsUIGroup(){

        ArrayList<DescriptionValuePair> datas = new ArrayList<DescriptionValuePair>();
        // Both numerisation rows are always added with the customer as value, so this group is
        // never empty.
        datas.add(new DescriptionValuePair(ACTION_SHOWNUMERISATIONS, "", customer, true));
        datas.add(new DescriptionValuePair(ACTION_TAKENUMERISATION, "", customer, true));

        if(datas.size()>0){
            LayoutInflater inflater = getLayoutInflater();
            return new UIDetailGroup(this, "Actions", datas,inflater, eUIDEtailGroupType.EditAgenda);
        }

        return UIDetailGroup.Empty();
    }

    private UIDetailGroup getCoordinatesUIGroup(){

        ArrayList<DescriptionValuePair> datas = new ArrayList<DescriptionValuePair>();

        // The full-name row is always added first, so the coordinates group always has at least
        // one row.
        datas.add(new DescriptionValuePair(Person.FULLNAME, customer.getFullName(), customer));

        if(!comesFromNextVisite)
            datas.add(new DescriptionValuePair(Person.NEXTVISITESDATES, "Prochaines visites", customer, true));

        // One address row stands for address1, zip code and city together; any one of them being
        // set is enough to show getFullAddress(true).
        if(customer.getAddress1()!=null || customer.getZipCode()!=null || customer.getCity()!=null)
            datas.add(new DescriptionValuePair(Person.ADDRESS1, customer.getFullAddress(true), customer, true));

        if(customer.getAddress2()!=null)
            datas.add(new DescriptionValuePair(Person.ADDRESS2, customer.getAddress2(), customer));

        PreferenceHelper prefsHlp = new PreferenceHelper(this);

        // An observation row is always present, with an empty value when there is no observation;
        // the last argument comes from the preference that allows editing observations.
        if(customer.getObservation()==null)
            datas.add(new DescriptionValuePair(Person.OBSERVATION, "", customer, prefsHlp.isAuthorizedToEditObservations()));
        else
            datas.add(new DescriptionValuePair(Person.OBSERVATION, customer.getObservation(), customer, prefsHlp.isAuthorizedToEditObservations()));

        if(customer.getPhone()!=null)
            datas.add(new DescriptionValuePair(Person.TELFIX, customer.getPhone(), customer, true));

        if(customer.getGsm()!=null)
            datas.add(new DescriptionValuePair(Person.TELPORT, customer.getGsm(), customer, true));

        // A birth date is shown only when one is set and the customer does not ask to hide it.
        if(customer.getBirthdayDate()!=null && !customer.hideBirthdayDate())
            datas.add(new DescriptionValuePair(Person.BIRTHDATE, customer.getBirthdayDate().toString("dd/MM/yyyy"), customer));

        // The age row shows the number followed by " ans", for example 42 gives "42 ans".
        if(customer.getHasAge())
            datas.add(new DescriptionValuePair(Person.AGE, customer.getAge()+" ans", customer));

        if(customer.getSecuritySocialNumber()!=null)
            datas.add(new DescriptionValuePair(Person.SOCIALSECURITYNUMBER, customer.getSecuritySocialNumber(), customer));

        if(customer.getKmPlaine()!=null)
            datas.add(new DescriptionValuePair(Person.KMP, customer.getKmPlaine(), customer));

        if(customer.getKmMontagne()!=null)
            datas.add(new DescriptionValuePair(Person.KMM, customer.getKmMontagne(), customer));

        if(customer.getKmSpecial()!=null)
            datas.add(new DescriptionValuePair(Person.KMS, customer.getKmSpecial(), customer));

        if(datas.size()>0){
            LayoutInflater inflater = getLayoutInflater();
            return new UIDetailGroup(this, "Coordonnées", datas, inflater, eUIDEtailGroupType.EditAgenda);
        }

        return UIDetailGroup.Empty();
    }

    private UIDetailGroup getAppointmentUIGroup(){

        ArrayList<DescriptionValuePair> datas = new ArrayList<DescriptionValuePair>();

        // In customer mode there is no appointment, so this group comes back empty.
        if(appointment == null)
            return UIDetailGroup.Empty();

        if(appointment.getLegendIcons().size()>0)
            datas.add(new DescriptionValuePair(Appointment.LEGENDE, "", appointment.getLegendIcons(), true));

        if(appointment.getDateTime()!=null)
            datas.add(new DescriptionValuePair(Appointment.DATE, appointment.getDateTime().toString("dd/MM/yyyy 'à' HH'h'mm"), appointment));

        if(appointment.getNextVisiteDate()!=null)
            datas.add(new DescriptionValuePair(Appointment.NEXTVISITDATE, appointment.getNextVisiteDate().toString("dd/MM/yyyy 'à' HH'h'mm"), appointment));

        // One TOCASHIN row is added for each act to be cashed in, all with the same description.
        // With "#.##", 12.0 shows as "12 €" and 7.5 as "7.5 €" or "7,5 €", depending on the
        // default locale's decimal separator.
        for(Acte act : appointment.getActes()){
            if(act.isToCashIn()) {
                DecimalFormat df = new DecimalFormat("#.##");
                datas.add(new DescriptionValuePair(Acte.TOCASHIN, df.format(act.getToCashIn()) + " €", appointment));
            }
        }

        if(datas.size()>0){
            LayoutInflater inflater = getLayoutInflater();
            return new UIDetailGroup(this, "Rendez-vous", datas, inflater, eUIDEtailGroupType.EditAgenda);
        }

        return UIDetailGroup.Empty();
    }

    private UIDetailGroup getActesUIGroup(){

        if(appointment == null)
            return UIDetailGroup.Empty();

        ArrayList<DescriptionValuePair> datas = new ArrayList<DescriptionValuePair>();

        if(appointment == null)
            return UIDetailGroup.Empty();

        for(Acte act : appointment.getActes()){

            // The label is the nomenclature's libellé only when the act has both a name and a
            // nomenclature; otherwise it is empty.
            String description = "";
            if(act.getName()!=null && act.getNomenclature()!=null)
                description = act.getNomenclature().getLibelle();

            //On rattache le rendez-vous à l'acte
            act.setAppointment(appointment);

            datas.add(new DescriptionValuePair(act.getFullActeName(), description, act, true));
        }

        if(datas.size()>0){
            LayoutInflater inflater = getLayoutInflater();
            return new UIDetailGroup(this, "Actes", datas, inflater, eUIDEtailGroupType.EditAgenda);
        }

        return UIDetailGroup.Empty();
    }

    private UIDetailGroup getMutuelUIGroup(Mutuelle mut, String libelle){
        ArrayList<DescriptionValuePair> datas = new ArrayList<DescriptionValuePair>();

        // Each text field becomes a row only when it is neither null nor empty, so a mutuelle with
        // no filled fields gives an empty group that BuildGroupsUI leaves out.
        if(!StringHelper.stringIsNullOrEmpty(mut.getName()))
            datas.add(new DescriptionValuePair(Mutuelle.Name, mut.getName(), mut));

        if(!StringHelper.stringIsNullOrEmpty(mut.getMutuelleNumber()))
            datas.add(new DescriptionValuePair(Mutuelle.MutNumber, mut.getMutuelleNumber(), mut));

        if(!StringHelper.stringIsNullOrEmpty(mut.getAmcRnmNumber()))
            datas.add(new DescriptionValuePair(Mutuelle.AmcNumber, mut.getAmcRnmNumber(), mut));

        if(!StringHelper.stringIsNullOrEmpty(mut.getConventionType()))
            datas.add(new DescriptionValuePair(Mutuelle.ConventionType, mut.getConventionType(), mut));

        if(!StringHelper.stringIsNullOrEmpty(mut.getSecondaryCriterion()))
            datas.add(new DescriptionValuePair(Mutuelle.SecondaryCriterion, mut.getSecondaryCriterion(), mut));

        if(!StringHelper.stringIsNullOrEmpty(mut.getAdherentNumber()))
            datas.add(new DescriptionValuePair(Mutuelle.AdherentNumber, mut.getAdherentNumber(), mut));

        if(!StringHelper.stringIsNullOrEmpty(mut.getAmcAssureId()))
            datas.add(new DescriptionValuePair(Mutuelle.AmcAssureId, mut.getAmcAssureId(), mut));

        if(!StringHelper.stringIsNullOrEmpty(mut.getRightInfo()))
            datas.add(new DescriptionValuePair(Mutuelle.RightInfo, mut.getRightInfo(), mut));

        if(!StringHelper.stringIsNullOrEmpty(mut.getFormulaCode()))
            datas.add(new DescriptionValuePair(Mutuelle.FormulaCode, mut.getFormulaCode(), mut));

        if(!StringHelper.stringIsNullOrEmpty(mut.getFormulaExpression()))
            datas.add(new DescriptionValuePair(Mutuelle.FormulaExpression, mut.getFormulaExpression(), mut));

        // Unknow adds no row; Unique and Seprate get French labels; any other value is only logged
        // and adds no row.
        if(mut.getManagementType()!=eMutuelleManagementType.Unknow){
            if(mut.getManagementType() == eMutuelleManagementType.Unique){
                datas.add(new DescriptionValuePair(Mutuelle.ManagementType,"Unique", mut));
            }else if(mut.getManagementType() == eMutuelleManagementType.Seprate){
                datas.add(new DescriptionValuePair(Mutuelle.ManagementType, "Séparée", mut));
            }else{
                Log.d("Error","Not implemented Exception - _mut.getManagementType() : " + mut.getManagementType());
            }
        }


        if(datas.size()>0){
            LayoutInflater inflater = getLayoutInflater();
            return new UIDetailGroup(this, libelle, datas, inflater, eUIDEtailGroupType.EditAgenda);
        }

        return UIDetailGroup.Empty();
    }

    public void onBtEditCustomerClicked(View v) {
        // The customer is handed over through the static field; when the edit screen closes,
        // onResume rebuilds the groups.
        EditCustomerActivity.CustomerToEdit = customer;
        startActivity(new Intent(this, EditCustomerActivity.class));
    }

    @Override
    protected Treatment getTreatmentFromAgenda() {
        // Only the first act's treatment is used. The result is null in customer mode or when the
        // appointment has no acts.
        if(appointment != null && appointment.getActes().size()>0)
            return appointment.getActes().get(0).getTreatment();

        return null;
    }

    @Override
    protected Treatment getTreatment() {
        return null;
    }

    @Override
    protected void onRelogin() {
    }

    /**
     * Picked in the constructor: AppointmentDetails when an appointment was handed over,
     * CustomerDetails otherwise. It decides whether BuildGroupsUI adds the appointment group.
     */
    private enum eEditAgendaShowMode {
        AppointmentDetails,
        CustomerDetails
    }
}
