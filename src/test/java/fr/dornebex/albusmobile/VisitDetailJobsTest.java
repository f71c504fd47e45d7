/*
 * Robolectric tests of a visit's detail screens, run against StubServer. Each test calls
 * fixture(0), opens a visit from the agenda list, and checks the rows, dialogs and activities the
 * visit leads to. Geocoder lookups are answered by the Places shadow from a static map; each test
 * fills that map, and it is cleared before every test. Server data is changed between steps while
 * holding the server object's lock, which StubServer's handler also takes around each routed
 * request, so a change never lands halfway through a reply. The helpers for opening, tapping,
 * typing and waiting are inherited from AgendaTestBase.
 */
package fr.dornebex.albusmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.maps.MapView;
import com.zenmevex.ordoscan.OrdoScanActivity;
import com.google.android.maps.OverlayItem;

import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import server.StubServer;

/**
 * Registers the Places shadow for every test in this class, so every Geocoder.getFromLocationName
 * call the app makes answers from Places.found.
 */
@Config(shadows = VisitDetailJobsTest.Places.class)
public class VisitDetailJobsTest extends AgendaTestBase {
    /** The device's geocoder: the places it knows by the address text asked for. */
    @Implements(Geocoder.class)
    public static class Places {
        /**
         * Static so the test can fill it without reaching the Geocoder instance the app creates.
         * Keys are the exact text the app searches for.
         */
        static final Map<String, Address> found = new HashMap<>();

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            // Ignores max and gives at most one address. Text not in the map gives an empty list,
            // as for a place that cannot be found.
            return found.containsKey(name) ? List.of(found.get(name)) : List.of();
        }
    }

    /**
     * The visit's day as the detail screen writes dates: day/month/year, each with leading zeros.
     */
    private final String today = day.format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));

    @Before
    public void forgetPlaces() {
        // Static state outlives a test; without this, a place put by one test would still be found
        // by the next.
        Places.found.clear();
    }

    /** Job 5: the visit's groups, the legend, a call after its confirmation, the map and the patient's editor. */
    @Test
    public void visitDetailShowsItsGroupsAndLeadsToCallMapAndEditor() throws Exception {
        fixture(0);
        EditAgendaActivity detail = openVisit(1);
        assertEquals("Jeanne MARTIN", text(detail, R.id.editAgendaActTextTitle));
        // The whole list of group|label|value strings is compared, so a change of order, or an
        // extra or missing row, fails the test. The patient was born 80 years and one day before
        // day, so she has just turned 80 and Âge reads 80 ans.
        assertEquals(List.of("Actes|AMI1 (AMI 1.0)|Injection", "Actions|Voir les documents|", "Actions|Numériser un document|",
                "Coordonnées|Nom|Jeanne MARTIN", "Coordonnées|Visites|Prochaines visites", "Coordonnées|Adresse|12 rue des Lilas\n69001 Lyon",
                "Coordonnées|Observation|Diabétique", "Coordonnées|Tél fixe|0478000000", "Coordonnées|Tél portable|0600000000",
                "Coordonnées|Date de naissance|" + day.minusYears(80).minusDays(1).format(DateTimeFormatter.ofPattern("dd/MM/yyyy")),
                "Coordonnées|Âge|80 ans", "Rendez-vous|Légende|", "Rendez-vous|Date|" + today + " à 08h30",
                "Rendez-vous|Rendez-vous suivant|" + day.plusDays(1).format(DateTimeFormatter.ofPattern("dd/MM/yyyy")) + " à 08h30"),
                detailRows(detail));

        detailLine(detail, "Légende").performClick();
        Dialog legend = ShadowDialog.getLatestDialog();
        // The dialog's items are reached from the first item's text view, two parents up; each
        // child of that container is one legend entry, in display order.
        ViewGroup items = (ViewGroup) legend.findViewById(R.id.legendItemText).getParent().getParent();
        assertEquals("Prise de sang", text(items.getChildAt(0), R.id.legendItemText));
        assertEquals("Observation(s)", text(items.getChildAt(1), R.id.legendItemText));
        legend.dismiss();

        // With telephony present, the row asks before calling. Without it, the device-limit alert
        // shows instead, as checked in deviceAndServerLimitsAreReported.
        shadowOf(detail.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        detailLine(detail, "Tél portable").performClick();
        assertEquals("Souhaitez-vous appeler le 0600000000 ?", alertMessage());
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The intent is read after waitIdle because the call may be started after the click
        // handler returns rather than inside it.
        waitIdle();
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0600000000", call.getDataString());

        Address found = new Address(Locale.FRANCE);
        found.setLatitude(45.7675);
        found.setLongitude(4.8344);
        // The detail shows the address on two lines, but the map screen searches for the two lines
        // joined by ", ". That exact text is therefore the key; any other text would find nothing.
        Places.found.put("12 rue des Lilas, 69001 Lyon", found);
        detailLine(detail, "Adresse").performClick();
        PersonAddressActivity map = open(detail);
        assertEquals("12 rue des Lilas, 69001 Lyon", text(map, R.id.personAddrActTxtAddress));
        MapView view = map.findViewById(R.id.personAddrActMapView);
        // The centre stays null until the looked-up address has been applied, so the test waits
        // for it instead of reading it at once.
        waitUntil(() -> view.getMapCenter() != null);
        // 45.7675 degrees times 1,000,000 gives 45767500 microdegrees.
        assertEquals(45767500, view.getMapCenter().getLatitudeE6());
        assertEquals(17, view.getZoomLevel());
        // The first overlay is expected to be a MapOverlay, and its first marker carries the
        // patient's displayed name.
        OverlayItem marker = ((MapOverlay) view.getOverlays().get(0)).getItem(0);
        assertEquals("Jeanne MARTIN", marker.getTitle());
        back(map, detail, false);

        click(detail, R.id.btEditCustomer);
        EditCustomerActivity editor = open(detail);
        // The editor holds the surname as stored, Martin, while the detail's title shows it
        // upper-cased after the first name.
        assertEquals("Martin", text(editor, R.id.editcustomer_txtName));
        assertEquals("12 rue des Lilas", text(editor, R.id.editcustomer_txtAddress1));
    }

    /** Job 5: all nine legend icons fill the row's seven slots; the amount to cash in is in euros. */
    @Test
    public void visitWithEveryIconAndAnAmountToCashIn() throws Exception {
        fixture(0);
        // Holding the server's lock keeps these edits from interleaving with a request the server
        // is answering on its own thread.
        synchronized (server) {
            // STAMP is ddMMyyyyHHmm, so a birth at the start of the day ends in 0000; this is
            // exactly 80 years back.
            cab.customers.get("C1").addProperty("BirthdayDate", day.minusYears(80).atStartOfDay().format(StubServer.STAMP));
            cab.customers.get("C1").addProperty("Flags", 3);
            cab.treatments.get("T1").addProperty("Flags", 3);
            // Set on the visit's first act; the agenda reply sends these values as its Flags and
            // ToCashIn.
            a1.acts.get(0).flags = 3;
            a1.acts.get(0).toCashIn = 12.5;
        }
        EditAgendaActivity visit = openVisit(1);
        // The amount appears as sent, 12.5, followed by the euro sign, in its own Rendez-vous row.
        assertTrue(detailRows(visit).contains("Rendez-vous|A encaisser|12.5 €"));
        // Only the seventh and last slot is checked; getCreatedFromResId tells which resource its
        // drawable was made from.
        ImageView last = detailLine(visit, "Légende").findViewById(R.id.editAgendaItemIconeImg7);
        assertEquals(R.drawable.icone_memoriser_fse_r, shadowOf(last.getDrawable()).getCreatedFromResId());
    }

    /** Job 6: the act, its treatment and prescriber; seeing and scanning documents lead to the documents flow. */
    @Test
    public void actDetailShowsTreatmentPrescriberAndDocumentsActions() throws Exception {
        fixture(0);
        synchronized (server) {
            // NextExecutionDate is sent only when set, and here it yields the Prochaine
            // intervention row.
            a1.acts.get(0).nextExecution = day.plusDays(1).atTime(8, 30);
        }
        EditAgendaActivity visit = openVisit(1);
        detailLine(visit, "AMI1 (AMI 1.0)").performClick();
        EditActActivity act = open(visit);
        assertEquals("AMI1 (AMI 1.0)", text(act, R.id.editAgendaActTextTitle));
        // The act screen shares the visit screen's view ids but hides the patient editor button.
        assertEquals(View.GONE, act.findViewById(R.id.btEditCustomer).getVisibility());
        assertEquals(List.of("Actions|Voir les documents|", "Actions|Numériser un document|",
                "Traitement|Observation|Pansement tous les jours", "Traitement|Début du traitement|01/01/2024",
                "Traitement|Prochaine intervention|" + day.plusDays(1).format(DateTimeFormatter.ofPattern("dd/MM/yyyy")) + " à 08h30",
                "Prescripteur|Nom|Dr House", "Prescripteur|Identifiant|12 3 45678 9", "Prescripteur|Tél fixe|0472000000"),
                detailRows(act));

        detailLine(act, "Voir les documents").performClick();
        SelectDocTypeActivity docs = open(act);
        ListView types = docs.findViewById(R.id.patientsActivityListView);
        assertEquals(3, types.getAdapter().getCount());
        shadowOf(types).performItemClick(0);
        // Choosing the first type from the act starts treatment selection, with the act's
        // treatment T1 left in the static TreatmentFromAgenda.
        assertEquals(SelectTreatmentActivity.class.getName(), shadowOf(docs).getNextStartedActivity().getComponent().getClassName());
        assertEquals("T1", SelectTreatmentActivity.TreatmentFromAgenda.getKey());
        back(docs, act, false);

        // With a camera present, scanning goes ahead, and the same first type then starts
        // OrdoScanActivity.
        shadowOf(act.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        detailLine(act, "Numériser un document").performClick();
        docs = open(act);
        shadowOf((ListView) docs.findViewById(R.id.patientsActivityListView)).performItemClick(0);
        assertEquals(OrdoScanActivity.class.getName(), shadowOf(docs).getNextStartedActivity().getComponent().getClassName());
    }

    /** Job 7: the observation saved and shown; changed meanwhile, the server's text and the code's message. */
    @Test
    public void observationIsSavedOrReloadedOnAConflict() throws Exception {
        fixture(0);
        EditAgendaActivity visit = openVisit(1);
        detailLine(visit, "Observation").performClick();
        EditObservationActivity edit = open(visit);
        assertEquals("Diabétique", text(edit, R.id.editObservationActTextObservation));
        type(edit, R.id.editObservationActTextObservation, "Diabétique, insuline le soir");
        // The server stores the new text only if the previous text sent equals its current one;
        // here both are Diabétique.
        click(edit, "Enregistrer");
        waitUntil(edit::isFinishing);
        back(edit, visit, false);
        assertTrue(detailRows(visit).contains("Coordonnées|Observation|Diabétique, insuline le soir"));
        synchronized (server) {
            assertEquals("Diabétique, insuline le soir", cab.customers.get("C1").get("Observation").getAsString());
            // Changed on the server behind the app, so the next save's previous text no longer
            // matches. The server then answers QueryResult 3 along with its own text.
            cab.customers.get("C1").addProperty("Observation", "Allergie à la pénicilline");
        }

        detailLine(visit, "Observation").performClick();
        edit = open(visit);
        type(edit, R.id.editObservationActTextObservation, "Insuline le matin");
        click(edit, "Enregistrer");
        assertEquals("La valeur de l'observation a été modifiée par un autre utilisateur. Celle-ci a été chargée et vous pouvez maintenant la modifier.", alertMessage());
        // The screen loads the server's text and stays open for a new edit, without saving what
        // was typed.
        assertEquals("Allergie à la pénicilline", text(edit, R.id.editObservationActTextObservation));
        assertEquals(false, edit.isFinishing());
    }

    /** Job 8: a patient's next visits from GetCustomerAgenda, grouped by day; one opens without the next-visits row. */
    @Test
    public void nextVisitsAreGroupedByDay() throws Exception {
        fixture(0);
        // A7 has no nurse and is shown as Non attribué; A6 and A8 name nurses N1 and N2.
        cab.addAppointment("A6", "C1", day.plusDays(1).atTime(8, 30), "N1").addAct("T1", "AMI1", "AMI", 1);
        cab.addAppointment("A7", "C1", day.plusDays(1).atTime(18, 0), null).addAct("T1", "AMI1", "AMI", 1);
        cab.addAppointment("A8", "C1", day.plusDays(3).atTime(10, 0), "N2").addAct("T1", "AMI1", "AMI", 1);
        EditAgendaActivity visit = openVisit(1);
        synchronized (server) {
            // Removed after the visit is open, so GetCustomerAgenda, which lists the patient's
            // appointments from now on, answers only A6 to A8.
            cab.appointments.remove("A1");
            cab.appointments.remove("A3");
        }
        detailLine(visit, "Visites").performClick();
        NextVisitesActivity next = open(visit);
        assertEquals("Jeanne MARTIN", text(next, R.id.agendaActTextTitle));
        DateTimeFormatter header = DateTimeFormatter.ofPattern("dd-MM-yyyy");
        // The list gets its adapter only once the server's answer has arrived.
        waitUntil(() -> ((ListView) next.findViewById(R.id.agendaActivityListView)).getAdapter() != null);
        // Day headers use dd-MM-yyyy in brackets, unlike the detail's dd/MM/yyyy. Each visit row
        // shows nurse, time and act name.
        assertEquals(List.of("[" + day.plusDays(1).format(header) + "]", "Marie DURAND 08:30 AMI1", "Non attribué 18:00 AMI1",
                "[" + day.plusDays(3).format(header) + "]", "Luc PETIT 10:00 AMI1"), rows(next));
        // Row 4 counts the two headers: row 0 is a header, 1 is A6, 2 is A7, 3 is a header and 4
        // is A8.
        tapRow(next, 4);
        EditAgendaActivity later = open(next);
        assertTrue(detailRows(later).contains("Rendez-vous|Date|" + day.plusDays(3).format(DateTimeFormatter.ofPattern("dd/MM/yyyy")) + " à 10h00"));
        assertEquals(false, detailRows(later).contains("Coordonnées|Visites|Prochaines visites"));
    }

    /** Job 7: a login that says DisableUpdateCustomerObservationFeature keeps the observation read-only. */
    @Test
    public void observationIsReadOnlyWhenTheLoginSaysSo() throws Exception {
        fixture(0);
        account.observationLocked = true;
        EditAgendaActivity visit = openVisit(1);
        // The row is expected to be unclickable, and a forced click must start no activity.
        assertEquals(false, detailLine(visit, "Observation").isClickable());
        detailLine(visit, "Observation").performClick();
        assertNull(shadowOf(visit).getNextStartedActivity());
    }

    @Test
    public void deviceAndServerLimitsAreReported() throws Exception {
        fixture(0);
        EditAgendaActivity visit = openVisit(1);
        // Without telephony, tapping a phone row shows an alert instead of the call prompt.
        shadowOf(visit.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
        detailLine(visit, "Tél fixe").performClick();
        assertEquals("Votre appareil ne peux pas passer d'appels téléphoniques", alertMessage());

        // Offline, the next visits cannot be fetched. online(true) afterwards restores the
        // connection for the save below.
        online(false);
        detailLine(visit, "Visites").performClick();
        assertEquals("Votre appareil doit être connecté à Internet pour pouvoir utiliser cette fonction", alertMessage());
        assertNull(shadowOf(visit).getNextStartedActivity());
        online(true);

        synchronized (server) {
            // With the patient gone, the save is answered QueryResult 2; the screen shows the
            // deleted message and stays open.
            cab.customers.remove("C1");
        }
        detailLine(visit, "Observation").performClick();
        EditObservationActivity edit = open(visit);
        click(edit, "Enregistrer");
        assertEquals("La valeur de l'observation a été supprimée par un autre utilisateur.", alertMessage());
        assertEquals(false, edit.isFinishing());
    }

    /**
     * Opens the agenda, taps the given list row and returns the visit screen that tap starts.
     */
    private EditAgendaActivity openVisit(int row) throws Exception {
        AgendaActivity agenda = openAgenda();
        tapRow(agenda, row);
        return open(agenda);
    }

    /** The visit's screens, recreated by the system once their caller's hand-off is gone, close instead of crashing. */
    @Test
    public void visitScreensRecreatedWithoutTheirHandOffClose() {
        // Each screen is built with no intent extras but with a saved-state Bundle, as when
        // Android recreates it. The assertion message names the screen that failed to finish.
        for (Class<? extends Activity> screen : List.of(EditAgendaActivity.class, EditActActivity.class, EditObservationActivity.class,
                NextVisitesActivity.class, PersonAddressActivity.class))
            assertTrue(screen.getSimpleName(), Robolectric.buildActivity(screen).setup(new Bundle()).get().isFinishing());
    }
}
