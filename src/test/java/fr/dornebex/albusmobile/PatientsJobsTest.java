/*
 * Covers patients from Home: search and list, the detail screen, the create and edit form with its
 * checks, the city picker with the new-locality editor, and the map of an address. home seeds one
 * cabinet with a locality carrying 4 km of plain and four patients, C1 with an address in that
 * locality and C2 with a Vitale mutuelle; patient walks search and list to a detail screen. Saves
 * are checked on the cabinet's customers on the server, where a new patient is taken as the fifth
 * key. PlayedGeocoder replaces Geocoder only in the test that names it in @Config, and concurrent
 * server edits play another user's change.
 */
package fr.dornebex.albusmobile;

import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import Models.Objects.Person;
import server.StubServer;

public class PatientsJobsTest extends JobTestBase {
    /**
     * The section header, name and hour views of a list row, in the order rows joins them.
     */
    private static final int[] ROW = {R.id.agendaItemSectionHeader, R.id.agendaItemTvName, R.id.agendaItemTvHour};
    private StubServer.Cabinet cabinet;

    /** The device's geocoder, played by the test: it answers the address asked with the places set here. */
    @Implements(Geocoder.class)
    public static class PlayedGeocoder {
        /**
         * Static, so a test can set the answer before the shadow instance exists; it is never
         * reset, so any test using the shadow must set places first.
         */
        static List<Address> places = new ArrayList<>();
        /**
         * The last name asked for, kept so the map test can compare it with the address shown.
         */
        static String asked;

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            asked = name;
            // max is ignored: every place set is returned.
            return places;
        }
    }

    /** A paid account (LoginType 0) with the patients feature, its cabinet, a locality and patients. */
    private HomeActivity home(boolean patients) throws Exception {
        StubServer.Account account = server.addAccount("ide@exemple.fr", "secret", 0, true);
        // False makes the Patients button refuse with the function-disabled alert.
        account.patients = patients;
        cabinet = server.addCabinet(account, "CAB1", "Cabinet des Lilas");
        // KMP 4 is the plain km that a patient in this locality takes.
        cabinet.addLocality("L1", "Lyon", "69001").addProperty("KMP", 4);
        JsonObject dupont = cabinet.addCustomer("C1", "Dupont", "Marie");
        dupont.addProperty("Address1", "2 place Bellecour");
        dupont.addProperty("ZipCode", "69001");
        dupont.addProperty("City", "Lyon");
        dupont.addProperty("LocalityKey", "L1");
        // Only C2 has a Vitale mutuelle, which its detail screen lists.
        cabinet.addCustomer("C2", "Durand", "Paul").add("VitalMutuelle", new JsonObject());
        cabinet.addCustomer("C3", "Martin", "Luc");
        cabinet.addCustomer("C4", "Bernard", "Anne");
        return signIn("ide@exemple.fr", "secret");
    }

    /** Home → Patients → search by name without mutuelles → the list; the row at the position opens the patient's detail. */
    private Activity patient(HomeActivity home, String name, int position) throws Exception {
        click(home, R.id.homeAct_PatientsButton);
        Activity search = next(home);
        type(search, R.id.searchCustomerAct_txtName, name);
        ((CheckBox) search.findViewById(R.id.searchCustomerAct_chkLoadMutuelles)).setChecked(false);
        click(search, "Rechercher");
        Activity list = next(search);
        // Positions follow the sorted list: 0 is the first surname in order among the matches.
        shadowOf((ListView) list.findViewById(R.id.patientsActivityListView)).performItemClick(position);
        return next(list);
    }

    /**
     * FIND_VIEWS_WITH_TEXT matches views whose text contains the given text, ignoring case, and
     * only in the activity's own window.
     */
    static boolean shows(Activity a, String text) {
        ArrayList<View> found = new ArrayList<>();
        a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    @Test
    public void findsPatientsAndOpensOne() throws Exception {
        HomeActivity home = home(true);
        click(home, R.id.homeAct_PatientsButton);
        Activity search = next(home);
        // "d" matches every surname containing it, three of the four; the rows come sorted, and a
        // letter header shows only where the initial changes.
        type(search, R.id.searchCustomerAct_txtName, "d");
        ((CheckBox) search.findViewById(R.id.searchCustomerAct_chkLoadMutuelles)).setChecked(true);
        click(search, "Rechercher");
        Activity list = next(search);
        ListView lv = list.findViewById(R.id.patientsActivityListView);
        // C2's header is hidden because C1 above it starts the D section; only C1 shows a zip and
        // city, the others having none.
        assertEquals(List.of("B|BERNARD Anne|", "D|DUPONT Marie|69001 Lyon", "|DURAND Paul|"), rows(lv, ROW));

        // Typed without Filtrer, the text leaves the whole list shown, and a tap opens its row.
        type(list, R.id.patientsActTextSearch, "rand");
        // Typing alone does not filter, so row 1 is still C1.
        shadowOf(lv).performItemClick(1);
        assertEquals("Marie DUPONT", text(next(list), R.id.editAgendaActTextTitle));
        // Filtrer applies the text: only C2's surname contains it, so it becomes row 0.
        click(list, R.id.patientBtSearchInListPatient);
        assertEquals(List.of("|DURAND Paul|"), rows(lv, ROW));
        shadowOf(lv).performItemClick(0);
        Activity detail = next(list);
        assertEquals("Paul DURAND", text(detail, R.id.editAgendaActTextTitle));
        assertTrue(shows(detail, "Mutuelle Vitale"));
    }

    @Test
    public void patientsAnswerFunctionDisabledWithoutTheFeature() throws Exception {
        HomeActivity home = home(false);
        click(home, R.id.homeAct_PatientsButton);
        assertEquals("Fonction désactivée", shadowOf(alert()).getTitle().toString());
        assertEquals("La gestion des patients n'est pas comprise dans votre abonnement.", alertMessage());
        // The refusal starts no activity.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void createsPatientWithNewLocality() throws Exception {
        HomeActivity home = home(true);
        click(home, R.id.homeAct_PatientsButton);
        Activity search = next(home);
        click(search, R.id.btNewCust);
        Activity edit = next(search);
        type(edit, R.id.editcustomer_txtName, "Roux");
        type(edit, R.id.editcustomer_txtFirstName, "Anne");
        // No locality in the cabinet has this zip, so the city picker opens empty.
        type(edit, R.id.editcustomer_txtCP, "38000");
        type(edit, R.id.editcustomer_txtTelPort, "0612345678");
        type(edit, R.id.editcustomer_txtNumSecu, "2 85 05 38 185 123 77");
        click(edit, R.id.editcustomer_txtBirthdate);
        pickDate(1985, 5, 12);
        click(edit, R.id.editcustomer_txtCity);
        assertEquals(0, alert().getListView().getCount());
        // The neutral button opens the locality editor with the zip already filled in.
        press(alert(), BUTTON_NEUTRAL);
        Activity locality = next(edit);
        assertEquals("38000", text(locality, R.id.editlocality_txtCP));
        type(locality, R.id.editlocality_txtCity, "Grenoble");
        // Only the mountain km is filled, so the locality and the patient take the mountain type,
        // sent as 2.
        type(locality, R.id.editlocality_txtKmMontagne, "12");
        click(locality, "Enregistrer");
        assertTrue(locality.isFinishing());
        assertEquals("Grenoble", text(edit, R.id.editcustomer_txtCity));
        assertEquals("Type de km : Montagne", text(edit, R.id.editcustomer_txtKmType));

        click(edit, "Enregistrer");
        waitUntil(edit::isFinishing);
        // Index 4 is taken as the new patient, after the four seeded ones.
        JsonObject sent = cabinet.customers.get(cabinet.customers.keySet().toArray()[4]);
        // The new locality is the cabinet's second, after L1.
        JsonObject town = cabinet.localities.get(1);
        assertEquals("Grenoble", town.get("City").getAsString());
        assertEquals("2", town.get("KMT").getAsString());
        assertEquals(town.get("Key"), sent.get("LocalityKey"));
        // The birth date follows the same day, month, year and 0000 pattern as the date picked;
        // KMM holds the mountain km and KMT the type.
        assertEquals("Roux|Grenoble|38000|0612345678|120519850000|12|2", String.join("|", sent.get("Name").getAsString(),
                sent.get("City").getAsString(), sent.get("ZipCode").getAsString(), sent.get("Gsm").getAsString(),
                sent.get("BirthdayDate").getAsString(), sent.get("KMM").getAsString(), sent.get("KMT").getAsString()));
    }

    @Test
    public void editsPatientAndReloadsTheServerCopyAfterAnotherUsersChange() throws Exception {
        HomeActivity home = home(true);
        // C1 gets a Vitale mutuelle on the server, so the check below shows that a save without
        // mutuelles does not drop it.
        cabinet.customers.get("C1").add("VitalMutuelle", new JsonObject());
        Activity detail = patient(home, "dupont", 0);
        click(detail, R.id.btEditCustomer);
        Activity edit = next(detail);
        assertEquals("Lyon", text(edit, R.id.editcustomer_txtCity));
        type(edit, R.id.editcustomer_txtCP, "75001");
        click(edit, "Enregistrer");
        // A zip that no longer matches the chosen city is refused before anything is sent.
        assertEquals("La ville sélectionnée ne correspond pas au code postal saisi", alertMessage());
        type(edit, R.id.editcustomer_txtCP, "69001");
        // The TimeStamp before saving; a successful save replaces it, which the last assert of
        // this part checks.
        String stamp = cabinet.customers.get("C1").get("TimeStamp").getAsString();
        type(edit, R.id.editcustomer_txtTelFix, "0478000000");
        click(edit, "Enregistrer");
        waitUntil(edit::isFinishing);
        assertEquals("0478000000", cabinet.customers.get("C1").get("Phone").getAsString());
        // Searched without its mutuelles, the patient keeps them on the server.
        assertTrue(cabinet.customers.get("C1").has("VitalMutuelle"));
        assertFalse(stamp.equals(cabinet.customers.get("C1").get("TimeStamp").getAsString()));

        // Someone else saves the patient meanwhile: the app's copy is out of date.
        click(detail, R.id.btEditCustomer);
        edit = next(detail);
        synchronized (server) {
            cabinet.customers.get("C1").addProperty("Phone", "0400000000");
            // A new TimeStamp is what makes the app's copy out of date; the phone shows which copy
            // the app reloads.
            cabinet.customers.get("C1").addProperty("TimeStamp", "AUTRE");
        }
        type(edit, R.id.editcustomer_txtTelFix, "0478111111");
        click(edit, "Enregistrer");
        assertEquals("Les données que vous tentez de modifier ont été modifiées par un autre utilisateur. Cliquez sur OK pour les recharger.", alertMessage());
        // The form already shows the server's copy, over the phone just typed, and stays open.
        assertEquals("0400000000", text(edit, R.id.editcustomer_txtTelFix));
        assertFalse(edit.isFinishing());
        // Typed again on the reloaded copy, the save now goes through.
        type(edit, R.id.editcustomer_txtTelFix, "0478111111");
        click(edit, "Enregistrer");
        waitUntil(edit::isFinishing);
        assertEquals("0478111111", cabinet.customers.get("C1").get("Phone").getAsString());
    }

    @Test
    @Config(shadows = PlayedGeocoder.class)
    public void showsThePatientsAddressOnTheMap() throws Exception {
        // Coordinates picked so the E6 values are exact: 45.7578 gives 45757800 and 4.832 gives
        // 4832000.
        Address place = new Address(Locale.FRANCE);
        place.setLatitude(45.7578);
        place.setLongitude(4.832);
        PlayedGeocoder.places = List.of(place);
        Activity detail = patient(home(true), "dupont", 0);
        // The Person constant itself is passed, because tapRow compares labels with ==.
        tapRow(detail, Person.ADDRESS1);
        Activity map = next(detail);
        assertEquals("Marie DUPONT", text(map, R.id.personAddrActTxtName));
        assertEquals(text(map, R.id.personAddrActTxtAddress), PlayedGeocoder.asked);
        assertTrue(PlayedGeocoder.asked.contains("2 place Bellecour") && PlayedGeocoder.asked.contains("69001"));
        MapView view = map.findViewById(R.id.personAddrActMapView);
        assertEquals(45757800, view.getMapCenter().getLatitudeE6());
        assertEquals(4832000, view.getMapCenter().getLongitudeE6());
        // Zoom 17, with a single pin titled with the patient at the map centre.
        assertEquals(17, view.getZoomLevel());
        ItemizedOverlay<?> pin = (ItemizedOverlay<?>) view.getOverlays().get(0);
        assertEquals(1, pin.size());
        assertEquals("Marie DUPONT", pin.getItem(0).getTitle());
        assertEquals(view.getMapCenter(), pin.getItem(0).getPoint());

        // An address the geocoder does not know: a message, no pin.
        PlayedGeocoder.places = List.of();
        tapRow(detail, Person.ADDRESS1);
        map = next(detail);
        assertEquals("L'adresse n'a pas été trouvée", alertMessage());
        // No overlay at all, not merely an empty pin.
        assertTrue(((MapView) map.findViewById(R.id.personAddrActMapView)).getOverlays().isEmpty());
    }

    @Test
    public void patientFormRefusesWrongInputAndSendsNothing() throws Exception {
        HomeActivity home = home(true);
        click(home, R.id.homeAct_PatientsButton);
        Activity search = next(home);
        click(search, R.id.btNewCust);
        Activity edit = next(search);
        click(edit, "Enregistrer");
        // Name is checked first: with every field empty, only the name is reported.
        assertEquals("Il faut saisir le nom du patient", alertMessage());

        type(edit, R.id.editcustomer_txtName, "Roux");
        // The same number as the valid one in createsPatientWithNewLocality but for its last
        // digit, so its key check fails.
        type(edit, R.id.editcustomer_txtNumSecu, "2 85 05 38 185 123 78");
        click(edit, "Enregistrer");
        assertEquals("Le numéro de sécurité sociale n'est pas valide", alertMessage());

        // This number passes, since the next refusal is about the city.
        type(edit, R.id.editcustomer_txtNumSecu, "1 85 05 2A 123 456 33");
        type(edit, R.id.editcustomer_txtCP, "69001");
        click(edit, "Enregistrer");
        // A zip on its own is refused: a city must be picked too.
        assertEquals("Si un code postal est saisi, il faut sélectionner une ville", alertMessage());

        // A known zip: the city picker offers its localities; the chosen one brings its km.
        click(edit, R.id.editcustomer_txtCity);
        AlertDialog cities = alert();
        // 69001 matches only L1, so there is one choice.
        assertEquals(1, cities.getListView().getCount());
        shadowOf(cities).clickOnItem(0);
        press(cities, BUTTON_POSITIVE);
        assertEquals("Lyon", text(edit, R.id.editcustomer_txtCity));
        // Choosing L1 puts its KMP 4 into the plain km field and sets the plain type.
        assertEquals("4", text(edit, R.id.editcustomer_txtKmPlaine));
        assertEquals("Type de km : Plaine", text(edit, R.id.editcustomer_txtKmType));

        // Two km kinds filled: the km type must be chosen among them.
        type(edit, R.id.editcustomer_txtKmSpecial, "7");
        click(edit, R.id.editcustomer_txtKmType);
        AlertDialog kinds = alert();
        // Item 2, mountain, is empty here and is refused with an alert; item 3, special, is then
        // accepted.
        shadowOf(kinds).clickOnItem(2);
        press(kinds, BUTTON_POSITIVE);
        assertEquals("Le type de km \"Km en montagne\" ne peut pas être sélectionné si le champ \"Km en montagne\" est vide ou à zéro", alertMessage());
        press(alert(), BUTTON_POSITIVE);
        shadowOf(alert()).clickOnItem(3);
        press(alert(), BUTTON_POSITIVE);
        assertEquals("Type de km : Spécial", text(edit, R.id.editcustomer_txtKmType));
        // Nothing has reached the server while the form was being refused.
        assertEquals(4, cabinet.customers.size());

        click(edit, "Enregistrer");
        waitUntil(edit::isFinishing);
        JsonObject sent = cabinet.customers.get(cabinet.customers.keySet().toArray()[4]);
        // Sent: locality L1, plain 4, special 7, and type 3 for special.
        assertEquals("L1|4|7|3", String.join("|", sent.get("LocalityKey").getAsString(), sent.get("KMP").getAsString(),
                sent.get("KMS").getAsString(), sent.get("KMT").getAsString()));
    }

    /** A zip typed in the editor preselects its first locality, whose km the km button restores and the save keeps. */
    @Test
    public void kmButtonRestoresTheLocalityOfTheZipTyped() throws Exception {
        HomeActivity home = home(true);
        click(home, R.id.homeAct_PatientsButton);
        Activity search = next(home);
        click(search, R.id.btNewCust);
        Activity edit = next(search);
        type(edit, R.id.editcustomer_txtName, "Roux");
        // Focus goes into the zip field and then leaves it; leaving is what looks up the zip and
        // fills the city.
        edit.findViewById(R.id.editcustomer_txtCP).requestFocus();
        type(edit, R.id.editcustomer_txtCP, "69001");
        edit.findViewById(R.id.editcustomer_txtName).requestFocus();
        assertEquals("Lyon", text(edit, R.id.editcustomer_txtCity));
        // Plain km overwritten with 1, which the km button puts back to the locality's 4.
        type(edit, R.id.editcustomer_txtKmPlaine, "1");
        click(edit, R.id.editcustomer_btKmPlaine);
        assertEquals("4", text(edit, R.id.editcustomer_txtKmPlaine));
        click(edit, "Enregistrer");
        waitUntil(edit::isFinishing);
        JsonObject sent = cabinet.customers.get(cabinet.customers.keySet().toArray()[4]);
        assertEquals("L1|4", sent.get("LocalityKey").getAsString() + "|" + sent.get("KMP").getAsString());
    }

    /** The server copy reloaded after another user's change has no birth date nor social security number: the fields empty, and stay so once saved. */
    @Test
    public void reloadedServerCopyWithoutBirthdateNorSecuEmptiesTheirFields() throws Exception {
        HomeActivity home = home(true);
        // Both fields get values first so the editor shows them; they are then removed on the
        // server along with a new TimeStamp.
        cabinet.customers.get("C1").addProperty("BirthdayDate", "120519850000");
        cabinet.customers.get("C1").addProperty("SocialSecurityNumber", "285053818512377");
        Activity detail = patient(home, "dupont", 0);
        click(detail, R.id.btEditCustomer);
        Activity edit = next(detail);
        assertEquals("285053818512377", text(edit, R.id.editcustomer_txtNumSecu));
        synchronized (server) {
            cabinet.customers.get("C1").remove("BirthdayDate");
            cabinet.customers.get("C1").remove("SocialSecurityNumber");
            cabinet.customers.get("C1").addProperty("TimeStamp", "AUTRE");
        }
        // The first save meets the changed TimeStamp and reloads the server copy, which empties
        // both fields.
        click(edit, "Enregistrer");
        assertEquals("|", text(edit, R.id.editcustomer_txtBirthdate) + "|" + text(edit, R.id.editcustomer_txtNumSecu));
        click(edit, "Enregistrer");
        waitUntil(edit::isFinishing);
        JsonObject saved = cabinet.customers.get("C1");
        // The save may drop the number or change it, but it must not send the old one back.
        assertFalse(saved.has("SocialSecurityNumber") && saved.get("SocialSecurityNumber").getAsString().equals("285053818512377"));
    }

    /** The new locality's editor, recreated by the system once its caller's delegate is gone, closes instead of standing half set up. */
    @Test
    public void localityEditorRecreatedWithoutItsDelegateCloses() {
        // A saved-state Bundle with no caller means no delegate, and the editor finishes during
        // setup.
        assertTrue(Robolectric.buildActivity(EditLocalityActivity.class).setup(new Bundle()).get().isFinishing());
    }

    /** The patients' list, recreated by the system after its onDestroy cleared the model, closes instead of crashing. */
    @Test
    public void patientsListRecreatedWithoutItsModelCloses() {
        // setup with a Bundle plays the recreation; the list must finish during setup rather than
        // throw.
        assertTrue(Robolectric.buildActivity(CustomersActivity.class).setup(new Bundle()).get().isFinishing());
    }
}
