/*
 * Exercises the two mutuelle editors opened from a patient's editor: Vitale rights with forced
 * dates, and an attestation typed by hand or read from a scanned code. The home helper seeds one
 * cabinet with a nurse, a patient C1 with an open Vitale mutuelle, a patient C2 without one, and
 * an insurer; editor walks from Home to the patient editor with mutuelles loaded. Each mutuelle
 * editor hands its data back to the patient editor, and only that editor's save sends it, which
 * saved then reads from the cabinet's customers on the server. The scanner never runs: scan
 * answers the result request that the app recorded.
 */
package fr.dornebex.albusmobile;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.zxing.client.android.Intents;
import com.google.zxing.integration.android.IntentIntegrator;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import server.StubServer;

public class MutuelleJobsTest extends JobTestBase {
    /**
     * Set by home and read by saved, so home must run first in each test.
     */
    private StubServer.Cabinet cabinet;

    /** A paid account with the patients feature; LoginType 3 is the one that may flash attestations. */
    private HomeActivity home(int loginType) throws Exception {
        StubServer.Account account = server.addAccount("ide@exemple.fr", "secret", loginType, true);
        // Without the patients feature the Patients button refuses, as PatientsJobsTest shows.
        account.patients = true;
        cabinet = server.addCabinet(account, "CAB1", "Cabinet des Lilas");
        cabinet.addNurse("N1", "Durand", "Marie", "#3366CC");
        account.nurseByCabinet.put("CAB1", "N1");
        JsonObject vitale = new JsonObject();
        vitale.addProperty("IsOpen", true);
        // C1's open Vitale mutuelle lets its rights screen open; C2 has none, which the app
        // refuses.
        cabinet.addCustomer("C1", "Dupont", "Marie").add("VitalMutuelle", vitale);
        cabinet.addCustomer("C2", "Martin", "Luc");
        // The AMC number typed and scanned in these tests is this insurer's; its TP convention
        // type is what the scanned fields show.
        server.addInsurer("88888888", "Mutuelle des Alpes").addProperty("ConventionType", "TP");
        return signIn("ide@exemple.fr", "secret");
    }

    /** Home → Patients → search by name, with mutuelles → the patient → its editor. */
    private Activity editor(HomeActivity home, String name) throws Exception {
        click(home, R.id.homeAct_PatientsButton);
        Activity search = next(home);
        type(search, R.id.searchCustomerAct_txtName, name);
        ((CheckBox) search.findViewById(R.id.searchCustomerAct_chkLoadMutuelles)).setChecked(true);
        click(search, "Rechercher");
        Activity list = next(search);
        // Row 0: the search by name is expected to find just the one patient.
        shadowOf((ListView) list.findViewById(R.id.patientsActivityListView)).performItemClick(0);
        Activity detail = next(list);
        click(detail, R.id.btEditCustomer);
        return next(detail);
    }

    private JsonObject saved(Activity edit, String key, String mutuelle) {
        click(edit, "Enregistrer");
        // The save goes through the server, so the test waits for the editor to finish before
        // reading the record.
        waitUntil(edit::isFinishing);
        // getAsJsonObject gives null when the save stored no such mutuelle.
        return cabinet.customers.get(key).getAsJsonObject(mutuelle);
    }

    /** The scanner the app started for a result answers with the code read. */
    private static void scan(Activity from, String code) {
        // The app must have started the scanner for a result; this takes the start off the queue,
        // so every scan needs a start of its own.
        IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(AnyOrientationCaptureActivity.class.getName(), started.intent.getComponent().getClassName());
        // Both the scanner class and the request code are checked before the answer is sent back.
        assertEquals(IntentIntegrator.REQUEST_CODE, started.requestCode);
        // The code read goes back under the scan result extra, as the scanner itself returns it.
        shadowOf(from).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, code));
        waitIdle();
    }

    @Test
    public void forcesVitaleRightsSavedWithThePatient() throws Exception {
        HomeActivity home = home(0);
        Activity edit = editor(home, "dupont");
        click(edit, "Droits Vitale");
        Activity vitale = next(edit);
        // Rights never forced show no forced notice, an empty start date and the rights box
        // checked.
        assertEquals(View.GONE, vitale.findViewById(R.id.editVitMut_lblAlreadyForced).getVisibility());
        assertEquals("", text(vitale, R.id.editVitMut_txtStartDate));
        assertTrue(((CheckBox) vitale.findViewById(R.id.editVitMut_chkDroits)).isChecked());
        click(vitale, R.id.editVitMut_txtStartDate);
        // Months here run from 1 to 12; pickDate converts them for the picker.
        pickDate(2024, 1, 1);
        click(vitale, R.id.editVitMut_txtEndDate);
        pickDate(2024, 12, 31);
        click(vitale, "Enregistrer");
        assertTrue(vitale.isFinishing());
        JsonObject sent = saved(edit, "C1", "VitalMutuelle");
        // Each date is sent as day, month and year in digits followed by 0000, as the dates picked
        // above show.
        assertEquals("010120240000|311220240000|true", sent.get("StartDate").getAsString() + "|"
                + sent.get("EndDate").getAsString() + "|" + sent.get("IsOpen").getAsString());

        // Opened again, the rights tell they were forced; closing them clears the dates.
        edit = editor(home, "dupont");
        click(edit, "Droits Vitale");
        vitale = next(edit);
        assertEquals(View.VISIBLE, vitale.findViewById(R.id.editVitMut_lblAlreadyForced).getVisibility());
        // Reopened, the saved start date shows in slash form.
        assertEquals("01/01/2024", text(vitale, R.id.editVitMut_txtStartDate));
        ((CheckBox) vitale.findViewById(R.id.editVitMut_chkDroits)).setChecked(false);
        // Unchecking the rights clears the dates on screen at once, before any save.
        assertEquals("", text(vitale, R.id.editVitMut_txtEndDate));
        click(vitale, "Enregistrer");
        sent = saved(edit, "C1", "VitalMutuelle");
        assertEquals("false", sent.get("IsOpen").getAsString());
        // Closed rights are sent with IsOpen false and no date fields at all.
        assertFalse(sent.has("StartDate") || sent.has("EndDate"));
    }

    @Test
    public void entersAnAttestationSavedWithThePatient() throws Exception {
        Activity edit = editor(home(0), "martin");
        click(edit, "Droits Vitale");
        // C2 has no Vitale mutuelle, so the rights screen does not open and an alert explains why.
        assertEquals("Ce patient n'a pas de mutuelle vitale. Merci de la créer depuis Albus pour pouvoir forcer ses dates.", alertMessage());

        click(edit, "Mutuelle / attestation");
        Activity att = next(edit);
        type(att, R.id.editAttMut_txtNumMut, "MUT77");
        type(att, R.id.editAttMut_txtNumAMC, "88888888");
        type(att, R.id.editAttMut_txtAdherentNumber, "4455");
        click(att, R.id.editAttMut_txtStartDate);
        pickDate(2024, 3, 1);
        click(att, R.id.editAttMut_txtGestionType);
        AlertDialog kinds = alert();
        // Item 2 of the management types shows as separate management and is sent as 2.
        shadowOf(kinds).clickOnItem(2);
        press(kinds, BUTTON_POSITIVE);
        assertEquals("Gestion séparée", text(att, R.id.editAttMut_txtGestionType));
        click(att, "Enregistrer");
        JsonObject sent = saved(edit, "C2", "AttestationMutuelle");
        // Name is filled from the insurer whose AMC number was typed.
        assertEquals("MUT77|88888888|4455|010320240000|2|true|Mutuelle des Alpes", String.join("|",
                sent.get("Mutnum").getAsString(), sent.get("AmcRnmNumber").getAsString(), sent.get("AdherentNumber").getAsString(),
                sent.get("StartDate").getAsString(), sent.get("ManagementType").getAsString(), sent.get("IsOpen").getAsString(),
                sent.get("Name").getAsString()));
    }

    @Test
    public void flashesAnAttestationFromItsScreen() throws Exception {
        // LoginType 3, which the flash needs.
        Activity edit = editor(home(3), "martin");
        click(edit, "Mutuelle / attestation");
        Activity att = next(edit);
        click(att, "Flasher le QR code");
        // The Java literal puts a backslash before the first semicolon; the DataMatrix asserted at
        // the end has none, so the backslash does not reach the saved code.
        scan(att, "ATT\\;AMC=88888888;ADH=4455;ASS=0123");
        // The AMC, adherent and insured numbers come from the code; the convention type comes from
        // the insurer on the server.
        assertEquals("88888888|4455|0123|TP|Gestion unique", text(att, R.id.editAttMut_txtNumAMC) + "|"
                + text(att, R.id.editAttMut_txtAdherentNumber) + "|" + text(att, R.id.editAttMut_txtIdAssureAmc) + "|"
                + text(att, R.id.editAttMut_txtConventionType) + "|" + text(att, R.id.editAttMut_txtGestionType));
        assertTrue(alertMessage().startsWith("Le code est reconnu, les données de Mutuelle des Alpes ont été ajoutées."));

        // A code no insurer answers to: the server's error, the fields as they were.
        press(alert(), BUTTON_POSITIVE);
        click(att, "Flasher le QR code");
        // An AMC number with no insurer on the server: the earlier fields stay, and the DataMatrix
        // kept is the first code's.
        scan(att, "ATT;AMC=12345678");
        assertEquals("Organisme complémentaire inconnu", alertMessage());
        assertEquals("88888888", text(att, R.id.editAttMut_txtNumAMC));
        click(att, "Enregistrer");
        JsonObject sent = saved(edit, "C2", "AttestationMutuelle");
        assertEquals("ATT;AMC=88888888;ADH=4455;ASS=0123", sent.get("DataMatrix").getAsString());
    }

    @Test
    public void flashesAnAttestationFromHomeForThePatientChosen() throws Exception {
        HomeActivity home = home(3);
        click(home, "Flash mutuelle");
        Activity search = next(home);
        type(search, R.id.searchCustomerAct_txtName, "martin");
        click(search, "Rechercher");
        Activity list = next(search);
        shadowOf((ListView) list.findViewById(R.id.patientsActivityListView)).performItemClick(0);
        // Choosing the patient closes the list, and the scanner is then started from Home.
        assertTrue(list.isFinishing());
        scan(home, "ATT;AMC=88888888;ADH=4455");
        AlertDialog found = alert();
        // A recognised code is announced by this alert title.
        assertEquals("Bingo !", shadowOf(found).getTitle().toString());
        press(found, BUTTON_POSITIVE);
        // The attestation screen shows over the patient's editor, which saves once it comes back.
        Activity att = next(home);
        assertEquals("4455", text(att, R.id.editAttMut_txtAdherentNumber));
        click(att, "Enregistrer");
        // next(home) takes the following start recorded on Home, here the patient's editor.
        Activity edit = next(home);
        // The editor saves and finishes by itself once the attestation screen has returned.
        waitUntil(edit::isFinishing);
        assertEquals("Mutuelle des Alpes", cabinet.customers.get("C2").getAsJsonObject("AttestationMutuelle").get("Name").getAsString());
    }

    @Test
    public void flashIsOfferedOnlyForLoginType3() throws Exception {
        HomeActivity home = home(0);
        click(home, "Flash mutuelle");
        assertEquals("Le flash de mutuelle n'est disponible que sur Albus Air !", alertMessage());
        // The refusal starts no activity.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /** The mutuelle editors, recreated by the system once their caller's delegate is gone, close instead of standing half set up. */
    @Test
    public void mutuelleEditorsRecreatedWithoutTheirDelegateClose() {
        // setup with a Bundle gives onCreate saved state and no caller, so no delegate is set;
        // each editor must finish during setup.
        assertTrue(Robolectric.buildActivity(EditAttestationMutuelleActivity.class).setup(new Bundle()).get().isFinishing());
        assertTrue(Robolectric.buildActivity(EditVitaleMutuelleActivity.class).setup(new Bundle()).get().isFinishing());
    }
}
