/*
 * Runs the prescribers, fees and treatment-choice screens end to end against a StubServer. The
 * private home() seeds one paid account with a cabinet, three prescribers, three fee references,
 * two customers and three treatments, then signs in. Each test starts from that Home, moves
 * through activities with next(), and checks list rows flattened by agendaRows or rows. patients()
 * and treatments() chain the navigation shared by the two treatment-choice tests. The last two
 * tests build activities bare to check that they close when their hand-off state is missing.
 */
package fr.dornebex.albusmobile;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import Models.Objects.Person;
import server.StubServer;

public class PrescribersFeesJobsTest extends JobTestBase {
    /**
     * Set by home() and used by treatment(), so it stays null until home() has run.
     */
    private StubServer.Cabinet cabinet;

    /** A paid account with the patients feature and documents, its prescribers, fees, a patient and treatments. */
    private HomeActivity home() throws Exception {
        // The 0 here differs from toolboxHome in ScanJobsTest, which passes 1 and documents it
        // there as the toolbox LoginType.
        StubServer.Account account = server.addAccount("ide@exemple.fr", "secret", 0, true);
        account.patients = true;
        account.gedReady = true;
        account.enabledTools = "12";
        cabinet = server.addCabinet(account, "CAB1", "Cabinet des Lilas");
        // Only Martin gets a phone, zip code and city. So only his row has "69003 Lyon" in its
        // third column, and the call test has a number to dial.
        JsonObject martin = cabinet.addPrescriber("P1", "Martin");
        martin.addProperty("Phone", "0478123456");
        martin.addProperty("ZipCode", "69003");
        martin.addProperty("City", "Lyon");
        cabinet.addPrescriber("P2", "Bernard");
        cabinet.addPrescriber("P3", "Morel");
        // Prices are strings with decimal commas and appear verbatim in the expected fee rows.
        // Added in the order AMI 1, IFD, AMI 2, they are expected grouped as AMI 1, AMI 2 under
        // "Actes infirmiers", then IFD, so the screen orders them by Group.
        fee("AMI 1", "3,15", "1,58", "Actes infirmiers");
        fee("IFD", "2,50", "1,25", "Déplacements");
        fee("AMI 2", "6,30", "3,15", "Actes infirmiers");
        cabinet.addCustomer("C1", "Dupont", "Marie");
        cabinet.addCustomer("C2", "Roux", "Anne");
        // Dates are day, month, year, then hours and minutes: "010320240000" is expected as
        // 01/03/2024. T1 and T2 belong to C1 and T3 to C2, so one patient has two treatments and
        // the other has one.
        treatment("T1", "C1", "P1", "010320240000", "310320240000");
        treatment("T2", "C1", "P2", "010420240000", "300420240000");
        treatment("T3", "C2", "P3", "010520240000", "310520240000");
        return signIn("ide@exemple.fr", "secret");
    }

    /**
     * Adds one "Tarifs" reference row holding the key, the full price, the half price (Price50)
     * and its group.
     */
    private void fee(String cle, String full, String half, String group) {
        JsonObject t = new JsonObject();
        t.addProperty("QuotedCle", cle);
        t.addProperty("Price100", full);
        t.addProperty("Price50", half);
        t.addProperty("Group", group);
        server.addReference("Tarifs", t);
    }

    /**
     * Needs cabinet, so it may only be called from home() after addCabinet.
     */
    private void treatment(String key, String customer, String prescriber, String begin, String end) {
        JsonObject t = cabinet.addTreatment(key, customer, prescriber);
        t.addProperty("TreatmentBeginDate", begin);
        t.addProperty("TreatmentEndDate", end);
    }

    static List<String> agendaRows(Activity a) {
        // As the expected strings show, each row becomes its section header, name and hour texts
        // joined by "|". An empty header yields a leading bar.
        return rows(a.findViewById(R.id.patientsActivityListView), R.id.agendaItemSectionHeader, R.id.agendaItemTvName, R.id.agendaItemTvHour);
    }

    /** Home → Patients → the list of all patients. */
    private Activity patients(HomeActivity home) throws Exception {
        click(home, R.id.homeAct_PatientsButton);
        Activity search = next(home);
        // Searching with no criteria lists every patient.
        click(search, "Rechercher");
        return next(search);
    }

    /** The patient's detail → "Voir les documents" or "Numériser un document" → Prescription → the treatments. */
    private Activity treatments(Activity patients, int position, String action) throws Exception {
        shadowOf((ListView) patients.findViewById(R.id.patientsActivityListView)).performItemClick(position);
        Activity detail = next(patients);
        tapRow(detail, action);
        Activity types = next(detail);
        // Item 2 of the document-type list is the Prescription entry; reordering that list would
        // change which screen opens here.
        shadowOf((ListView) types.findViewById(R.id.patientsActivityListView)).performItemClick(2);
        return next(types);
    }

    @Test
    public void findsPrescribersAndCallsOne() throws Exception {
        HomeActivity home = home();
        click(home, R.id.homeAct_PrescripteursButton);
        Activity search = next(home);
        // For prescribers, the search screen hides the new-customer button.
        assertEquals(View.GONE, search.findViewById(R.id.btNewCust).getVisibility());
        click(search, "Rechercher");
        Activity list = next(search);
        assertEquals("Prescripteurs", text(list, R.id.patientsActTxtTitle));
        // A letter header appears only when the first letter changes. Morel shares Martin's "M",
        // so its header is empty.
        assertEquals(List.of("B|Bernard|", "M|Martin|69003 Lyon", "|Morel|"), agendaRows(list));
        type(list, R.id.patientsActTextSearch, "mar");
        click(list, R.id.patientBtSearchInListPatient);
        // After filtering inside the list, the lone match is shown with no header. "mar" matches
        // "Martin" despite the capital, so the match ignores case.
        assertEquals(List.of("|Martin|69003 Lyon"), agendaRows(list));

        shadowOf((ListView) list.findViewById(R.id.patientsActivityListView)).performItemClick(0);
        Activity doctor = next(list);
        assertEquals("Martin", text(doctor, R.id.editAgendaActTextTitle));
        // The call prompt is checked with the telephony feature switched on through the package
        // manager shadow.
        shadowOf(context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        tapRow(doctor, Person.TELFIX);
        assertEquals("Souhaitez-vous appeler le 0478123456 ?", alertMessage());
        press(alert(), BUTTON_POSITIVE);
        Intent call = shadowOf(doctor).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // Confirming starts ACTION_CALL with the stored number as a tel: URI.
        assertEquals("tel:0478123456", call.getDataString());
    }

    @Test
    public void searchesPrescribersAgainFromTheList() throws Exception {
        HomeActivity home = home();
        click(home, R.id.homeAct_PrescripteursButton);
        Activity search = next(home);
        type(search, R.id.searchCustomerAct_txtName, "mo");
        click(search, "Rechercher");
        Activity list = next(search);
        // Here Morel is the first row, so it gets its own "M" header, unlike in the full list.
        assertEquals(List.of("M|Morel|"), agendaRows(list));
        click(list, R.id.patientActBtSearchPatient);
        Activity again = next(list);
        // Reopening the search from the list brings back the previous name criterion.
        assertEquals("mo", text(again, R.id.searchCustomerAct_txtName));
        // The spaced fragment "04 78 12" with the name cleared is expected to find Martin, whose
        // number is stored as 0478123456 without spaces.
        type(again, R.id.searchCustomerAct_txtTel, "04 78 12");
        type(again, R.id.searchCustomerAct_txtName, "");
        click(again, "Rechercher");
        // The list started the search for a result, but Robolectric does not return it by itself.
        // The test hands back the search's result code with no data, then waits for the reload.
        ShadowActivity.IntentForResult asked = shadowOf(list).getNextStartedActivityForResult();
        shadowOf(list).receiveResult(asked.intent, shadowOf(again).getResultCode(), null);
        waitIdle();
        assertEquals(List.of("M|Martin|69003 Lyon"), agendaRows(list));
    }

    @Test
    public void showsFeesBySectionFromHomeAndToolbox() throws Exception {
        HomeActivity home = home();
        click(home, "Tarifs");
        Activity fees = next(home);
        assertEquals("Tarifs", text(fees, R.id.patientsActTxtTitle));
        // The fee list hides its search bar.
        assertEquals(View.GONE, fees.findViewById(R.id.patientActSearchLinearLayout).getVisibility());
        // Each row's third column is the key with its full price, then the key with "/ 2" and its
        // half price, separated by tabs. AMI 2 shares its group with AMI 1, so its header is
        // empty.
        List<String> expected = List.of("Actes infirmiers|AMI 1|AMI 1\t\t\t: 3,15\nAMI 1 / 2 \t: 1,58", "|AMI 2|AMI 2\t\t\t: 6,30\nAMI 2 / 2 \t: 3,15",
                "Déplacements|IFD|IFD\t\t\t: 2,50\nIFD / 2 \t: 1,25");
        assertEquals(expected, agendaRows(fees));

        click(home, R.id.homeAct_InfosSoinsButton);
        Activity disclaimer = next(home);
        click(disclaimer, "J'accepte");
        Activity tools = next(disclaimer);
        // Item 9 of the toolbox menu opens the same fee list. This index is hard-coded, as is the
        // disclaimer step before it.
        shadowOf((ListView) tools.findViewById(R.id.ToolBoxMenuActivityListView)).performItemClick(9);
        assertEquals(expected, agendaRows(next(tools)));
    }

    @Test
    public void feesAndSearchesAskForTheNetworkOffline() throws Exception {
        HomeActivity home = home();
        click(home, R.id.homeAct_PrescripteursButton);
        Activity search = next(home);
        // The network is dropped after the search screen was opened online, so the search button
        // itself must check connectivity.
        shadowOf(context().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        click(home, "Tarifs");
        assertEquals("Votre appareil doit être connecté à Internet pour pouvoir utiliser cette fonction", alertMessage());
        // Offline, neither the Home button nor the search may start any activity, only show the
        // alert.
        assertNull(shadowOf(home).getNextStartedActivity());
        click(search, "Rechercher");
        assertEquals("Votre appareil doit être connecté à Internet pour pouvoir utiliser cette fonction", alertMessage());
        assertNull(shadowOf(search).getNextStartedActivity());
    }

    @Test
    public void choosesThePatientsTreatmentForItsDocuments() throws Exception {
        Activity choice = treatments(patients(home()), 0, "Voir les documents");
        assertEquals("Traitements", text(choice, R.id.patientsActTxtTitle));
        // Only C1's treatments appear: T3 belongs to C2. Each title is the date range, and each
        // description starts with a line break before "Prescrit par".
        assertEquals(List.of("Du 01/03/2024 au 31/03/2024|\nPrescrit par Martin", "Du 01/04/2024 au 30/04/2024|\nPrescrit par Bernard"),
                rows(choice.findViewById(R.id.patientsActivityListView), R.id.existingDataDescriptionItemTitle, R.id.existingDataDescriptionItemDescription));
        shadowOf((ListView) choice.findViewById(R.id.patientsActivityListView)).performItemClick(1);
        assertTrue(choice.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(choice).getResultCode());
        // The choice is handed back through the static SelectedTreatment, which keeps its value
        // after the activity finishes.
        assertEquals("T2", SelectTreatmentActivity.SelectedTreatment.getKey());
    }

    @Test
    public void treatmentChoiceOffersNoTreatmentWhenScanningAndPicksALoneOne() throws Exception {
        Activity patients = patients(home());
        Activity choice = treatments(patients, 0, "Numériser un document");
        List<String> titles = rows(choice.findViewById(R.id.patientsActivityListView), R.id.existingDataDescriptionItemTitle);
        // When scanning, an extra first row offers no treatment, so the real treatments move down
        // by one.
        assertEquals(List.of("Le traitement n'existe pas", "Du 01/03/2024 au 31/03/2024", "Du 01/04/2024 au 30/04/2024"), titles);
        shadowOf((ListView) choice.findViewById(R.id.patientsActivityListView)).performItemClick(0);
        assertTrue(SelectTreatmentActivity.SelectedTreatment.getIsEmptyTreatment());
        // Cleared so that the next check cannot pass on the previous selection.
        SelectTreatmentActivity.SelectedTreatment = null;

        choice = treatments(patients, 1, "Voir les documents");
        // C2 has only T3, so the screen picks it and finishes without any click.
        assertTrue(choice.isFinishing());
        assertEquals("T3", SelectTreatmentActivity.SelectedTreatment.getKey());
    }

    /** The prescribers' list, recreated by the system after its onDestroy cleared the model, closes instead of crashing. */
    @Test
    public void prescribersListRecreatedWithoutItsModelCloses() {
        // A non-null Bundle passed to setup makes the activity start as if restored from saved
        // state.
        assertTrue(Robolectric.buildActivity(PrescripteursActivity.class).setup(new Bundle()).get().isFinishing());
    }

    /** The treatments' list, recreated by the system once its customer's hand-off is gone, closes instead of crashing. */
    @Test
    public void treatmentChoiceRecreatedWithoutItsCustomerCloses() {
        assertTrue(Robolectric.buildActivity(SelectTreatmentActivity.class).setup(new Bundle()).get().isFinishing());
    }
}
