/*
 * Drives the agenda screens against the stub server and checks the rules for marks. Visit marks
 * follow the search filter and the last tap wins. Only a visit's own nurse can untick a done act.
 * Failed loads raise the matching alert, and an offline day shows the cached acts. Each job builds
 * the fixture, opens the agenda from Home and acts through the views, then waits for a mark cache
 * file to vanish before reading the stub's appointments under its lock.
 */
package fr.dornebex.albusmobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;

import java.time.format.DateTimeFormatter;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import Models.AgendaMarksHistory;
import Models.Objects.Appointment;
import Models.Objects.Treatment;
import fr.dornebex.albusmobile.Helpers.Helper;

public class AgendaRulesTest extends AgendaTestBase {
    @Test
    public void marksFollowTheFilterAndTheLastOneWins() throws Exception {
        fixture(0);
        AgendaActivity agenda = openAgenda();
        // A check tapped in a search's result leaves it and the unsearched list.
        type(agenda, R.id.agendaActTextSearch, "martin");
        click(agenda, "Rechercher");
        tapCheck(agenda, 1);
        // Only Jeanne's 8:30 visit is left in the search results after the tap, and the tapped
        // mark does not drop it from them.
        assertEquals(List.of("Jeanne MARTIN 08:30 AMI1"), rows(agenda));
        type(agenda, R.id.agendaActTextSearch, "");
        click(agenda, "Rechercher");
        // Clearing the search brings back the 8h to 10h group only; after the show-all button the
        // list counts five rows, the three visits and two headers.
        assertEquals(List.of("[8h à 10h]", "Jeanne MARTIN 08:30 AMI1", "Paul BERNARD 09:15 AMI4"), rows(agenda));
        click(agenda, R.id.agendaActivityLayoutShowAllButton);
        // Two taps on row 1 leave it unmarked, because the last tap decides, and one tap marks row
        // 2.
        tapCheck(agenda, 1);
        tapCheck(agenda, 1);
        tapCheck(agenda, 2);
        assertEquals(5, rows(agenda).size());
        assertEquals(R.drawable.unchecked, checkOf(agenda, 1));
        assertEquals(R.drawable.checked, checkOf(agenda, 2));
        agenda.onBackPressed();
        // The mark cache file exists until the marks reach the server, so its removal is the
        // signal that the stub can be read.
        waitUntil(() -> !Helper.FileExists(context(), "agendaMarkCacheFile.txt"));
        // The stub's appointments are read under its lock so the hidden flags are not read while
        // it writes them.
        synchronized (server) {
            assertEquals(List.of(false, true, true), List.of(a1.hidden, a2.hidden, a3.hidden));
        }
    }

    @Test
    public void failedLoadsAreReported() throws Exception {
        fixture(0);
        home = signIn(account.login, account.password);
        // With no connection and no cached copy of today, the alert names the day as never loaded
        // and the list stays empty.
        online(false);
        AgendaActivity agenda = openAgenda();
        assertEquals("Votre appareil n'est pas connecté à Internet. Les données du "
                + day.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")) + " n'ont jamais été chargées", alertMessage());
        assertEquals(List.of(), rows(agenda));

        online(true);
        // Back online but with the stub stopped, confirming the date picker reloads the day, and
        // the request fails.
        server.stop();
        click(agenda, R.id.btSelectDate);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> "Le chargement des données a échoué. Merci de réessayer dans quelques instants".equals(alertMessage()));
    }

    @Test
    public void onlyTheVisitsOwnNurseUnticksADoneAct() throws Exception {
        fixture(3);
        // A1's act and the act on A8, N2's visit three days on, both start ticked, and N1 is this
        // user's nurse.
        a1.acts.get(0).rtcState = 1;
        cab.addAppointment("A8", "C1", day.plusDays(3).atTime(10, 0), "N2").addAct("T1", "AMI1", "AMI", 1).rtcState = 1;
        AgendaActivity agenda = openAgenda();
        click(agenda, R.id.agendaActivityLayoutShowAllButton);
        tapRow(agenda, 1);
        EditAgendaActivity visit = open(agenda);
        // Unticking the act on A1, a visit of the user's own nurse, succeeds at once.
        detailLine(visit, "AMI1 (AMI 1.0)").findViewById(R.id.agendaItemButtonCheck).performClick();
        assertEquals(R.drawable.unchecked, shadowOf(detailLine(visit, "AMI1 (AMI 1.0)").findViewById(R.id.agendaItemButtonCheck).getBackground()).getCreatedFromResId());

        detailLine(visit, "Visites").performClick();
        NextVisitesActivity next = open(visit);
        waitUntil(() -> rows(next).size() > 0);
        // The last of the following visits is N2's, and its ticked act refuses the untick and
        // keeps its check.
        tapRow(next, rows(next).size() - 1);
        EditAgendaActivity other = open(next);
        detailLine(other, "AMI1 (AMI 1.0)").findViewById(R.id.agendaItemButtonCheck).performClick();
        assertEquals("Vous ne pouvez pas décocher un acte validé par un autre infirmier.", alertMessage());
        assertEquals(R.drawable.checked, shadowOf(detailLine(other, "AMI1 (AMI 1.0)").findViewById(R.id.agendaItemButtonCheck).getBackground()).getCreatedFromResId());
        // Going back up through the three screens returns to the agenda, after which the act mark
        // cache empties and A1's act reaches the server with state 0.
        back(other, next, false);
        back(next, visit, false);
        back(visit, agenda, false);
        waitUntil(() -> !Helper.FileExists(context(), "agendaActMarkCacheFile.txt"));
        synchronized (server) {
            assertEquals(0, a1.acts.get(0).rtcState);
        }
    }

    @Test
    public void offlineAnUntickedInvoicedActStaysUnticked() throws Exception {
        fixture(3);
        a2.acts.get(0).rtcState = 3;
        AgendaActivity agenda = openAgenda();
        click(agenda, R.id.agendaActivityLayoutShowAllButton);
        tapRow(agenda, 2);
        EditAgendaActivity visit = open(agenda);
        detailLine(visit, "AMI4 (AMI 4.0)").findViewById(R.id.agendaItemButtonCheck).performClick();
        // The mark cannot be sent, so the retried load shows the cached day with the act's own state.
        online(false);
        server.stop();
        back(visit, agenda, false);
        waitUntil(() -> String.valueOf(alertMessage()).startsWith("Votre appareil n'est pas connecté à Internet. Les données affichées datent du "));
        // The cached row for Paul shows no check image, since checkOf returns 0 for a button with
        // no background.
        assertEquals("Paul BERNARD 09:15 AMI4", rows(agenda).get(2));
        assertEquals(0, checkOf(agenda, 2));
    }

    @Test
    public void markAndParsingRules() throws Exception {
        // A mark written to CSV and read back keeps its appointment id and its hidden flag.
        AgendaMarksHistory mark = AgendaMarksHistory.deserializeFromCSV(
                new AgendaMarksHistory("A12", null, true, AgendaMarksHistory.CACHE_FILE_NAME_RDV).serializeToCSV());
        assertEquals("A12", mark.getAppointmentId());
        assertEquals(true, mark.getIsHidden());
        // Hidden false in the JSON gives getIsHidden false, with both lookup tables empty.
        assertEquals(false, Appointment.buildFromJSONObject(new JSONObject("{\"Key\":\"A1\",\"Hidden\":false}"),
                new Hashtable<>(), new Hashtable<>()).getIsHidden());
        // A numeric Quantity of 2 reads "2 x AMI1", while the AMI4 entry whose Quantity is the
        // text "deux" does not appear in the names.
        assertEquals("2 x AMI1", Treatment.buildFromJSONObject(new JSONObject(
                "{\"Key\":\"T1\",\"Soins\":[{\"Name\":\"AMI1\",\"Quantity\":2},{\"Name\":\"AMI4\",\"Quantity\":\"deux\"}]}")).getSoinsNames());
    }
}
