/*
 * Creates or edits a customer. onCreate takes the customer placed in the static CustomerToEdit,
 * builds workingCustomer from it and fills the fields. The zip code field, the city picker and the
 * locality-creation callback keep workingLocality, localitiesForCp and selectedCityIndex in step.
 * SaveDatas validates through CheckFields, copies the fields into workingCustomer and starts an
 * asynchronous save. CallFinishedEventOccured handles the server's answer and passes the edits to
 * the original customer only on success. With the AUTO_SAVE extra set, onResume saves at once and
 * the callback finishes the activity.
 */
package fr.dornebex.albusmobile;

import Models.CallFinishedEvent;
import Models.CallFinishedEventListener;
import Models.Objects.Customer;
import Models.Objects.Locality;
import Models.Objects.LocalityList;
import Models.Objects.Mutuelle;
import Models.Objects.eKMType;
import Models.Results.SyncCustomerResult;
import Models.Results.eUpdateResult;
import Models.SaveCustomerModel;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import fr.dornebex.albusmobile.Helpers.AppContext;
import fr.dornebex.albusmobile.Helpers.Helper;
import fr.dornebex.albusmobile.Helpers.StringHelper;

import org.joda.time.DateTime;

public class EditCustomerActivity extends EditWithKMTypeActivityBase implements DidEditLocalityDelegate, DidEditMutuelleDelegate, CallFinishedEventListener {

    /**
     * Hand-off slot read once in onCreate and then cleared, so a null value at that moment starts
     * a new customer.
     */
    public  static Customer CustomerToEdit;
    /**
     * Intent extra key; when true, onResume calls SaveDatas and CallFinishedEventOccured finishes
     * the activity whatever the result.
     */
    public static String AUTO_SAVE = "AUTO_SAVE";
    /**
     * Client en édition
     */
    private Customer customerToEdit;

    /**
     * Le client en cours de modification
     */
    private Customer workingCustomer;

    /**
     * La ville sélectionnée
     */
    private Locality workingLocality;

    /**
     * True when nothing was handed over; on success it decides between taking the server's new key
     * and taking the new timestamp plus resetting customerToEdit.
     */
    private boolean isNew;

    /**
     * L'ensemble des communes connues
     */
    private LocalityList allLocalities;

    /**
     * Liste des villes correspondant au code postal
     */
    private LocalityList localitiesForCp;
    /**
     * Index de la ville sélectionnée parmi celles proposées dans localitiesForCp
     */
    private int selectedCityIndex;

    // =========================================================================
    //
    // Liaisons avec les vues
    //
    // =========================================================================
    private TextView lblTitle;
    private EditText txtName;
    private EditText txtFirstName;
    private EditText txtAddress1;
    private EditText txtAddress2;
    private EditText txtCP;
    private EditText txtCity;
    private EditText txtTelFixe;
    private EditText txtTelPort;
    private EditText txtBirthdate;
    private EditText txtNumSecu;

    // =========================================================================
    //
    // CallFinishedEventListener Implementation
    //
    // =========================================================================
    @Override
    public void CallFinishedEventOccured(CallFinishedEvent event) throws Exception {
        // Hidden first so the message shown by SaveDatas disappears on every path, including the
        // early return and the thrown exceptions below.
        Helper.HideWaitingMessage();

        // finish() does not stop this method, so in auto-save mode the result below is still
        // processed.
        if(this.getIntent().getBooleanExtra(AUTO_SAVE, false)){
            finish();
        }

        // On a null result workingCustomer keeps the user's edits, so the user can save again.
        if(event.getResult() == null)
        {
            Helper.ShowServerReturnNullMessage(EditCustomerActivity.this);
            return;
        }

        SyncCustomerResult result = (SyncCustomerResult)event.getResult();


        // The update outcome is examined only after the access check passes.
        if(TreatAccessResult(result, false)){
            if(TreatUpdateResult(result)){
                // A locality created along with this save has no key yet and takes the one
                // returned; a later SaveDatas then links it by key instead of sending it again as
                // a new locality.
                if(workingLocality != null && workingLocality.getKey() == null){
                    workingLocality.setKey(result.getLocalityKey());
                }
                // A new customer takes the key the server assigned; an existing one takes the new
                // timestamp, and customerToEdit is reset from the working copy so the object that
                // was handed in receives the edits.
                if(isNew){
                    workingCustomer.setKey(result.getCustomerKey());
                }else{
                    workingCustomer.setTimeStamp(result.getTimeStamp());
                    customerToEdit.Reset(workingCustomer);
                }
                finish();
            }else{
                // The server's current version replaces workingCustomer and the fields are
                // refilled from it, so the user's unsaved screen edits are overwritten and the
                // user can edit and save again.
                if(result.getUpdateResult() == eUpdateResult.SERVERDATACHANGED){
                    // A missing server version is turned into an exception rather than leaving
                    // workingCustomer null.
                    if(result.getCustomerFromDbConcurency() == null){
                        throw new NullPointerException("result.getCustomerFromDbConcurency() a retourné null");
                    }
                    workingCustomer = result.getCustomerFromDbConcurency();
                    InitWithWorkingCustomer();
                }
                else if(result.getUpdateResult() == eUpdateResult.NOTFOUND || result.getUpdateResult() == eUpdateResult.ALREADYLOCKED){

                }else{
                    // Any update result value other than the ones handled above throws, so a new
                    // enum value must be added here.
                    throw new Exception("La valeur de l'enum n'est pas gérée");
                }
            }
        }
    }

    // **************************************************************************************************
    //
    // Gestion des couplages rétroactifs
    //
    // **************************************************************************************************

    // ===========================================
    // Retour d'édition de la mutuelle
    // ===========================================
    @Override
    public void DidEditMutuelle(Mutuelle mutuelle, boolean isAttestation) {
        // The edited mutuelle and its kind are applied to workingCustomer, the copy being edited,
        // not to customerToEdit.
        Mutuelle.EditMutuelle(mutuelle, isAttestation, workingCustomer);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onResume runs after onCreate and again each time the screen comes back to the front; if
        // CheckFields rejects the data, nothing is saved and the screen stays open.
        if(this.getIntent().getBooleanExtra(AUTO_SAVE, false)){
            SaveDatas();
        }
    }

    // ===========================================
    // Retour d'édition de la ville
    // ===========================================
    @Override
    public void DidEditLocality(Locality locality) {
        // A null locality leaves the current selection untouched.
        if (locality != null) {
            // Added to allLocalities before selecting, so the lookup by zip code in SelectLocality
            // finds it and selectedCityIndex points at it instead of -1.
            allLocalities.add(locality);

            SelectLocality(locality);
        }
    }

    /**
     * Sélectionne une ville
     *
     * @param locality La ville sélectionnée
     */
    private void SelectLocality(Locality locality) {
        // Stored so the km buttons can restore this locality's values later.
        workingLocality = locality;
        SelectLocalityInternal(workingLocality);
        txtCP.setText(workingLocality.getZipCode());
        // City and zip code are copied here; the locality key is set later, in SaveDatas, from
        // localitiesForCp.
        workingCustomer.setCity(workingLocality.getCity());
        workingCustomer.setZipCode(workingLocality.getZipCode());

        // Mise à jour de la sélection dans la liste éventuelle de codes postaux
        localitiesForCp = allLocalities.getLocalitiesByZC(workingLocality.getZipCode());
        // SaveDatas reads localitiesForCp.get(selectedCityIndex), so the list and index are
        // recomputed here for the new locality's zip code.
        selectedCityIndex = localitiesForCp.indexOfName(workingLocality.getCity());
    }

    /**
     * Fills the city and the three km fields from the locality and adopts its km type, overwriting
     * any km values typed by hand.
     */
    private void SelectLocalityInternal(Locality locality) {
        txtCity.setText(locality.getCity());
        txtKmMontagne.setText(String.valueOf(locality.getKmm()));
        txtKmPlaine.setText(String.valueOf(locality.getKmp()));
        txtKmSpeciaux.setText(String.valueOf(locality.getKms()));
        selectedKmType = locality.getKmType();
        checkKmType(false);
    }

    // **************************************************************************************************
    //
    // Gestion du cycle de vie
    //
    // **************************************************************************************************
    @Override
    public void onCreate(Bundle bundle) {
        // The layout must be set before the findViewById calls below can find the widgets.
        super.onCreate(bundle);
        setContentView(R.layout.editcustomer_layout);

        //
        // Liaisons avec les widgets
        //
        if(lblTitle == null) lblTitle = (TextView) findViewById(R.id.editcustomer_title);
        // The null guards skip views already bound; txtKmPlaine, txtKmMontagne, txtKmSpeciaux,
        // txtKmType and selectedKmType are inherited members.
        if(txtName == null) txtName = (EditText) findViewById(R.id.editcustomer_txtName);
        if(txtFirstName == null) txtFirstName = (EditText) findViewById(R.id.editcustomer_txtFirstName);
        if(txtAddress1 == null) txtAddress1 = (EditText) findViewById(R.id.editcustomer_txtAddress1);
        if(txtAddress2 == null) txtAddress2 = (EditText) findViewById(R.id.editcustomer_txtAddress2);
        if(txtCP == null) txtCP = (EditText) findViewById(R.id.editcustomer_txtCP);
        if(txtCity == null) txtCity = (EditText) findViewById(R.id.editcustomer_txtCity);
        if(txtKmPlaine == null) txtKmPlaine = (EditText) findViewById(R.id.editcustomer_txtKmPlaine);
        if(txtKmMontagne == null) txtKmMontagne = (EditText) findViewById(R.id.editcustomer_txtKmMontagne);
        if(txtKmSpeciaux == null) txtKmSpeciaux = (EditText) findViewById(R.id.editcustomer_txtKmSpecial);
        if(txtKmType == null) txtKmType = (EditText) findViewById(R.id.editcustomer_txtKmType);
        if(txtTelFixe == null) txtTelFixe = (EditText) findViewById(R.id.editcustomer_txtTelFix);
        if(txtTelPort == null) txtTelPort = (EditText) findViewById(R.id.editcustomer_txtTelPort);
        if(txtBirthdate == null) txtBirthdate = (EditText) findViewById(R.id.editcustomer_txtBirthdate);
        if(txtNumSecu == null) txtNumSecu = (EditText) findViewById(R.id.editcustomer_txtNumSecu);

        // The birthdate and city fields open pickers on click instead of taking typed text.
        txtBirthdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowBirthdateDialog();
            }
        });
        txtCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowCityPicker();
            }
        });
        // When the zip code field loses focus, the first locality for that code is selected
        // automatically; with three localities for the code, index 0 is chosen and the others stay
        // reachable through the city picker.
        txtCP.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(!hasFocus){
                    String zipCode = txtCP.getText().toString();
                    // An empty zip code leaves the current selection as it was.
                    if(!StringHelper.stringIsNullOrEmpty(zipCode)){
                        localitiesForCp = allLocalities.getLocalitiesByZC(zipCode);

                        if(localitiesForCp.size() > 0){
                            selectedCityIndex = 0;
                            Locality loc = localitiesForCp.get(selectedCityIndex);
                            // Stored first, because the km buttons read it.
                            workingLocality = loc;
                            SelectLocalityInternal(loc);
                            workingCustomer.setCity(loc.getCity());
                            // Unlike SelectLocality, this path sets the locality key but not the
                            // zip code; SaveDatas takes the zip code from the selected locality.
                            workingCustomer.setLocalityKey(loc.getKey());
                        }else{
                            // With no locality for the code, the city is cleared, so CheckFields
                            // will reject the non-empty zip code until a city is chosen.
                            selectedCityIndex = -1;
                            txtCity.setText("");
                            workingCustomer.setCity(null);
                        }
                    }
                }
            }
        });


        // Cleared right after reading so a later launch with nothing handed over starts a new
        // customer rather than reusing this one.
        customerToEdit = CustomerToEdit;
        CustomerToEdit = null;

        if(customerToEdit == null){
            // Nouveau client
            workingCustomer = new Customer();
            isNew = true;
        }else{
            // Modifier le client
            workingCustomer = new Customer(customerToEdit);
            isNew = false;
        }

        InitWithWorkingCustomer();

        InitWhenViewsAffected();

        lblTitle.setText("Coordonnées");
    }

    /**
     * Also called after a concurrency conflict, so it reloads allLocalities and the locality
     * selection as well as the fields.
     */
    private void InitWithWorkingCustomer(){
        txtName.setText(workingCustomer.getName());
        txtFirstName.setText(workingCustomer.getFirstName());
        txtAddress1.setText(workingCustomer.getAddress1());
        txtAddress2.setText(workingCustomer.getAddress2());
        txtCP.setText(workingCustomer.getZipCode());
        txtCity.setText(workingCustomer.getCity());
        txtKmPlaine.setText(String.valueOf(workingCustomer.getKmPlaineInt()));
        txtKmMontagne.setText(String.valueOf(workingCustomer.getKmMontagneInt()));
        txtKmSpeciaux.setText(String.valueOf(workingCustomer.getKmSpecialInt()));
        txtTelFixe.setText(workingCustomer.getPhone());
        txtTelPort.setText(workingCustomer.getGsm());
        // A missing birthdate shows an empty field rather than a formatted date.
        if(workingCustomer.getBirthdayDate() != null){
            txtBirthdate.setText(workingCustomer.getBirthdayDate().toString("dd/MM/yyyy"));
        }else{
            txtBirthdate.setText("");
        }
        if(workingCustomer.getSecuritySocialNumber() != null){
            // Spaces are stripped from the stored number before display.
            txtNumSecu.setText(workingCustomer.getSecuritySocialNumber().replace(" ", ""));
        }else{
            txtNumSecu.setText("");
        }
        selectedKmType = workingCustomer.getKmType();

        allLocalities = AppContext.getAppContext().getLocalities();
        // Reset so a customer without a locality key has no selection.
        selectedCityIndex = -1;
        if(workingCustomer.getLocalityKey() != null){
            // With a key, the locality is looked up, and its position among the localities sharing
            // the customer's zip code becomes the index; a key that is second under that code
            // gives index 1.
            workingLocality = allLocalities.getLocalityByKey(workingCustomer.getLocalityKey());
            localitiesForCp = allLocalities.getLocalitiesByZC(workingCustomer.getZipCode());
            if(localitiesForCp.size() > 0){
                selectedCityIndex = localitiesForCp.indexOfKey(workingCustomer.getLocalityKey());
            }
        }
    }

    /**
     * Affiche un calendrier pour saisir la date de naissance
     */
    private void ShowBirthdateDialog(){
        final DateTime defaultDateTime;

        // With no birthdate the picker opens on today.
        if(workingCustomer.getBirthdayDate() == null){
            defaultDateTime = DateTime.now();
        }else{
            defaultDateTime = workingCustomer.getBirthdayDate();
        }

        // DatePicker months run from 0 to 11 and Joda months from 1 to 12, so 1 is subtracted here
        // and added back in onDateSet; picking 15 March gives month 2, stored as DateTime(year, 3,
        // 15, 0, 0).
        DatePickerDialog dialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        DateTime dateTime = new DateTime(year, month + 1, day, 0, 0);
                        workingCustomer.setBirthdayDate(dateTime);
                        txtBirthdate.setText(dateTime.toString("dd/MM/yyyy"));
                    }
                },
                defaultDateTime.getYear(), defaultDateTime.getMonthOfYear() - 1, defaultDateTime.getDayOfMonth()
        );
        dialog.show();
    }

    /**
     * Affiche la liste pour choisir la ville
     */
    private void ShowCityPicker(){

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle("Ville");

        // Récupération ou réinitialisation des villes en fonction du code postal
        String zipCode = txtCP.getText().toString();

        // With no zip code the picker is not shown at all.
        if(StringHelper.stringIsNullOrEmpty(zipCode)){
            return;
        }


        // Rebuilt from the typed zip code each time, so a changed code is reflected even if focus
        // never left the field.
        localitiesForCp = allLocalities.getLocalitiesByZC(zipCode);

        // Preselects the entry matching workingCustomer's city; with an empty list the previous
        // index is kept and reset to -1 when OK is pressed.
        if(localitiesForCp.size() > 0){
            // Mise à jour de la sélection dans la liste qui va être proposée
            selectedCityIndex = localitiesForCp.indexOfName(workingCustomer.getCity());
        }


        String[] cities = new String[localitiesForCp.size()];
        localitiesForCp.getLocalitiesName().toArray(cities);

        // Taps only move the check mark; the choice is read from the list view when OK is pressed.
        dialogBuilder.setSingleChoiceItems(cities, selectedCityIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                ListView lw = ((AlertDialog)dialogInterface).getListView();
                // An empty list clears the selection; a list with nothing checked keeps the
                // preselected index.
                if(lw.getCount() == 0){
                    selectedCityIndex = -1;
                }
                else{
                    if(lw.getCheckedItemPosition() != -1){
                        selectedCityIndex = lw.getCheckedItemPosition();
                    }
                }

                // Checked position 1 selects the second locality for the zip code through
                // SelectLocality.
                if(selectedCityIndex >= 0){
                    SelectLocality(localitiesForCp.get(selectedCityIndex));
                }
                else {
                    // Only the city is cleared; the zip code stays, so CheckFields will ask for a
                    // city.
                    workingCustomer.setCity("");
                    txtCity.setText("");
                }
            }
        });
        dialogBuilder.setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Cancel leaves every field and the selection as they were.
                Log.d("", "");
            }
        });
        dialogBuilder.setNeutralButton("Créer", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Créer une nouvelle ville
                Intent editLocalityIntent = new Intent(EditCustomerActivity.this, EditLocalityActivity.class);
                // The new locality comes back through DidEditLocality, set here as the static
                // delegate together with the customer and zip code.
                EditLocalityActivity.DidEditLocalityDelegate = EditCustomerActivity.this;
                EditLocalityActivity.CustomerToEdit = workingCustomer;
                EditLocalityActivity.LocalityZipCode = txtCP.getText().toString();
                startActivity(editLocalityIntent);
            }
        });
        AlertDialog dialog = dialogBuilder.create();
        dialog.show();
    }

    @Override
    protected void SaveDatas() {
        // CheckFields must run before the fields are read below: it checks the connection and may
        // zero km fields for the AlbusAir client type.
        if (!CheckFields()) {
            return;
        }

        // Hidden again in CallFinishedEventOccured once the server answers.
        Helper.ShowWaitingMessage(this, "Enregistrement en cours...");

       workingCustomer.setName(txtName.getText().toString());
        workingCustomer.setFirstName(txtFirstName.getText().toString());
        workingCustomer.setAddress1(txtAddress1.getText().toString());
        workingCustomer.setAddress2(txtAddress2.getText().toString());
        workingCustomer.setPhone(txtTelFixe.getText().toString());
        workingCustomer.setGsm(txtTelPort.getText().toString());
        workingCustomer.setSecuritySocialNumber(txtNumSecu.getText().toString());

        workingCustomer.setKmPlaineInt(StringHelper.ParseInt(txtKmPlaine.getText().toString()));
        workingCustomer.setKmMontagneInt(StringHelper.ParseInt(txtKmMontagne.getText().toString()));
        workingCustomer.setKmSpecialInt(StringHelper.ParseInt(txtKmSpeciaux.getText().toString()));
        workingCustomer.setKmType(selectedKmType);
        // Built only after all three km values and the km type are set.
        workingCustomer.BuildKmString();

        Locality locality;

        // selectedCityIndex was just recomputed by CheckFields from the zip code and the
        // customer's city, so the zip code and city come from the matched locality.
        if (selectedCityIndex != -1) {
            locality = localitiesForCp.get(selectedCityIndex);
            if (locality != null) {
                workingCustomer.setZipCode(locality.getZipCode());
                workingCustomer.setCity(locality.getCity());
            }
        }else{
            locality = null;
        }

        // Without a locality the key, city and zip code are all cleared.
        if (locality == null) {
            workingCustomer.setLocalityKey(null);
            workingCustomer.setCity(null);
            workingCustomer.setZipCode(null);
        }
        else if(locality.getKey() == null){
            // On créera la localité avec l'enregistrement du patient
        }
        else{
            workingCustomer.setLocalityKey(locality.getKey());
        }

        SaveCustomerModel model = new SaveCustomerModel(this, this);
        // The second argument is the locality only when it has no key yet, so the server creates
        // it with the customer; a known locality travels by key alone. The answer arrives in
        // CallFinishedEventOccured, which this class implements.
        model.StartSaveCustomers(workingCustomer, locality == null || locality.getKey() != null ? null : locality);
    }

    /**
     * Save button handler; same path as auto-save and relogin.
     */
    public void onSaveCustomerBtClicked(View view) {
        SaveDatas();
    }

    /**
     * Vérifie la validité des données saisies.
     *
     * @return True si les données sont correctes, sinon false.
     */
    private boolean CheckFields() {

        // Without a connection the check stops here, before any field message is shown.
        if(Helper.CheckInternetConnectionForFunctionnality(this, false) == false) return false;

        // The name is the only mandatory field.
        if (StringHelper.stringIsNullOrEmpty(txtName.getText().toString())) {
            Helper.ShowMessage(this, "Erreur de saisie","Il faut saisir le nom du patient");
            return false;
        }

        // The social security number is checked only when one is typed.
        if (!StringHelper.stringIsNullOrEmpty(txtNumSecu.getText().toString())) {
            if (StringHelper.checkSecuritySocialNumber(this, txtNumSecu.getText().toString()) == false) return false;
        }

        // Zip code and city must be both filled or both empty.
        if (StringHelper.stringIsNullOrEmpty(txtCP.getText().toString()) && !StringHelper.stringIsNullOrEmpty(txtCity.getText().toString())) {
            Helper.ShowMessage(this, "Erreur de saisie", "Si une ville est sélectionnée, le code postal doit être saisi");
            return false;
        }

        if (!StringHelper.stringIsNullOrEmpty(txtCP.getText().toString()) && StringHelper.stringIsNullOrEmpty(txtCity.getText().toString())) {
            Helper.ShowMessage(this, "Erreur de saisie", "Si un code postal est saisi, il faut sélectionner une ville");
            return false;
        }

        // Vérification du code postal s'il est saisi
        String zipCode = txtCP.getText().toString();
        if (!StringHelper.stringIsNullOrEmpty(zipCode)) {
            localitiesForCp = allLocalities.getLocalitiesByZC(zipCode);
            // This compares against workingCustomer's city, not the text field. With no
            // localities for the zip code, the index is -1.
            selectedCityIndex = localitiesForCp.indexOfName(workingCustomer.getCity());
            if (selectedCityIndex == -1) {
                Helper.ShowMessage(this, "Erreur de saisie", "La ville sélectionnée ne correspond pas au code postal saisi");
                return false;
            }
        }


        // The km type check follows the locality checks and can still reject the data.
        if(checkKmType(true) == false) return false;

        // For the AlbusAir client type only the km of the selected type are kept; with KMP
        // selected and fields 12, 30 and 5, plaine keeps 12 while montagne and special become 0
        // before SaveDatas reads them.
        if (Helper.getClientType() == eClientType.AlbusAir) {
            if (selectedKmType == eKMType.KMP){
                txtKmMontagne.setText("0");
                txtKmSpeciaux.setText("0");
            }
            else if (selectedKmType == eKMType.KMM){
                txtKmPlaine.setText("0");
                txtKmSpeciaux.setText("0");
            }
            else if (selectedKmType == eKMType.KMS){
                txtKmMontagne.setText("0");
                txtKmPlaine.setText("0");
            }
        }

        return true;
    }


    /**
     * The km buttons restore the selected locality's value and do nothing when no locality is
     * selected.
     */
    public void onBtKmPlaineClicked(View view) {
        if (workingLocality != null) {
            txtKmPlaine.setText(String.valueOf(workingLocality.getKmp()));
        }
    }

    public void onBtKmMontagneClicked(View view) {
        if (workingLocality != null) {
            txtKmMontagne.setText(String.valueOf(workingLocality.getKmm()));
        }
    }

    public void onBtKmSpecialClicked(View view) {
        if (workingLocality != null) {
            txtKmSpeciaux.setText(String.valueOf(workingLocality.getKms()));
        }
    }

    /**
     * The editor receives the attestation mutuelle and this activity as delegate through statics;
     * its result comes back in DidEditMutuelle.
     */
    public void onBtEditAttestationMutuelleClicked(View view) {
        EditAttestationMutuelleActivity.MutuelleToEdit = workingCustomer.getAttestationMutuelle();
        EditAttestationMutuelleActivity.DidEditMutuelleDelegate = this;
        startActivity(new Intent(EditCustomerActivity.this, EditAttestationMutuelleActivity.class));
    }

    public void onBtEditVitalMutuelleClicked(View view) {
        // A vitale mutuelle cannot be created here, only edited, and editing also needs a
        // connection.
        if(workingCustomer.getVitalMutuelle() == null){
            Helper.ShowMessage(this, "Mutuelle Vitale", "Ce patient n'a pas de mutuelle vitale. Merci de la créer depuis " + getString(R.string.companyName) + " pour pouvoir forcer ses dates.");
        }else {
            if(Helper.CheckInternetConnectionForFunctionnality(this, false) == false) return;
            EditVitaleMutuelleActivity.MutuelleToEdit = workingCustomer.getVitalMutuelle();
            EditVitaleMutuelleActivity.DidEditMutuelleDelegate = this;
            startActivity(new Intent(EditCustomerActivity.this, EditVitaleMutuelleActivity.class));
        }
    }

    /**
     * A relogin retries the save.
     */
    @Override
    protected void onRelogin() {
        SaveDatas();
    }

}
