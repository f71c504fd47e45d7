/*
 * Checks the agenda screens against a stub server that the test prepares with fixture, whose
 * argument matches the LoginType named in each job comment. A test opens a screen, acts on its
 * rows, and then compares the visible row texts or the stub server's objects. Those objects are
 * read or changed only while holding the server's lock. Steps that reach the server after leaving
 * a screen are awaited with waitUntil on a file or on the rows. The last two tests bind a row into
 * a view built for another row, to show that the adapters reset every field.
 */
package fr.dornebex.albusmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.time.Duration;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import fr.dornebex.albusmobile.Helpers.Helper;
import server.StubServer;

public class AgendaJobsTest extends AgendaTestBase {
    /** Job 1: the day's visits in two-hour sections, the remaining/all toggle and the search. */
    @Test
    public void dayAgendaShowsSectionsTogglesAndSearches() throws Exception {
        fixture(0);
        // a2 is the 09:15 visit. Hiding it on the server removes it from the remaining list but
        // not from show-all.
        a2.hidden = true;
        AgendaActivity agenda = openAgenda();
        assertEquals(day.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")), text(agenda, R.id.agendaActTextTitle));
        // Each section is labelled with the two-hour slot that holds its visits' times; slots
        // without visits get no header.
        assertEquals(List.of("[8h à 10h]", "Jeanne MARTIN 08:30 AMI1", "[14h à 16h]", "Jeanne MARTIN 14:00 AMI1"), rows(agenda));
        ListView list = agenda.findViewById(R.id.agendaActivityListView);
        View row = list.getAdapter().getView(1, null, list);
        ImageView icon = row.findViewById(R.id.agendaItemIconeImg1);
        // A row view is built fresh at position 1, the first visit under the header, and its first
        // icon is checked.
        assertEquals(R.drawable.icone_prise_de_sang_r, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // A visit not yet marked seen shows the unchecked drawable.
        assertEquals(R.drawable.unchecked, checkOf(agenda, 1));

        click(agenda, R.id.agendaActivityLayoutShowAllButton);
        // Show-all brings back the hidden 09:15 visit inside the section that already exists.
        assertEquals(List.of("[8h à 10h]", "Jeanne MARTIN 08:30 AMI1", "Paul BERNARD 09:15 AMI4", "[14h à 16h]", "Jeanne MARTIN 14:00 AMI1"), rows(agenda));

        type(agenda, R.id.agendaActTextSearch, "martin");
        click(agenda, "Rechercher");
        // The search ignores case, and its result has no section headers.
        assertEquals(List.of("Jeanne MARTIN 08:30 AMI1", "Jeanne MARTIN 14:00 AMI1"), rows(agenda));
        // Row 1 of the search result is the 14:00 visit, as the date line in the detail confirms.
        tapRow(agenda, 1);
        EditAgendaActivity detail = open(agenda);
        assertEquals(true, detailRows(detail).contains("Rendez-vous|Date|" + day.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")) + " à 14h00"));
    }

    /** Job 3: the check hides a visit; SyncAgenda.aspx sends the mark and the next GetAgenda returns it. */
    @Test
    public void markingAVisitSeenHidesItAndSyncsTheMark() throws Exception {
        fixture(0);
        AgendaActivity agenda = openAgenda();
        // Checking row 1, the 08:30 visit, first writes the mark to a cache file.
        tapCheck(agenda, 1);
        assertEquals(true, Helper.FileExists(context(), "agendaMarkCacheFile.txt"));
        assertEquals(List.of("[8h à 10h]", "Paul BERNARD 09:15 AMI4", "[14h à 16h]", "Jeanne MARTIN 14:00 AMI1"), rows(agenda));
        // Leaving the screen sends the mark. The test waits for the cache file to disappear and
        // then finds the visit hidden on the server.
        agenda.onBackPressed();
        waitUntil(() -> !Helper.FileExists(context(), "agendaMarkCacheFile.txt"));
        synchronized (server) {
            assertEquals(true, a1.hidden);
        }

        // Reopening loads the agenda again, and the server now returns the visit as hidden.
        agenda = openAgenda();
        assertEquals(List.of("[8h à 10h]", "Paul BERNARD 09:15 AMI4", "[14h à 16h]", "Jeanne MARTIN 14:00 AMI1"), rows(agenda));
        click(agenda, R.id.agendaActivityLayoutShowAllButton);
        // In show-all mode the check removes the mark again, and all five rows stay: two headers
        // and three visits.
        tapCheck(agenda, 1);
        assertEquals(5, rows(agenda).size());
        agenda.onBackPressed();
        waitUntil(() -> !Helper.FileExists(context(), "agendaMarkCacheFile.txt"));
        synchronized (server) {
            assertEquals(false, a1.hidden);
        }
    }

    /** Job 9: offline, the day's agenda comes from the cache that the last load wrote. */
    @Test
    public void offlineAgendaComesFromTheLastLoadsCache() throws Exception {
        fixture(0);
        AgendaActivity agenda = openAgenda();
        // The rows of the online load are what the offline cache must reproduce.
        List<String> shown = rows(agenda);
        agenda.onBackPressed();
        synchronized (server) {
            // A3 is removed on the server, so an unchanged list must have come from the cache.
            cab.appointments.remove("A3");
        }
        online(false);
        agenda = openAgenda();
        // When offline, the screen warns that the data is old and shows the date of the cache.
        assertTrue(alertMessage().startsWith("Votre appareil n'est pas connecté à Internet. Les données affichées datent du "));
        assertEquals(shown, rows(agenda));
    }

    /** Job 2 (LoginType 3): the filter's date and nurse list, then that day's agenda of that nurse. */
    @Test
    public void filterShowsAnotherDayOfAnotherNurse() throws Exception {
        fixture(3);
        // A4 and A5 are on the next day: A4 at 10:00 for N2 and A5 at 11:00 for N1. Choosing the
        // nurse at position 2 must leave A4 alone.
        cab.addAppointment("A4", "C2", day.plusDays(1).atTime(10, 0), "N2").addAct("T2", "AMI4", "AMI", 4);
        // This birthday falls on the next day, so that day's row should show the cake icon.
        cab.customers.get("C2").addProperty("BirthdayDate", day.plusDays(1).minusYears(70).atStartOfDay().format(StubServer.STAMP));
        cab.addAppointment("A5", "C1", day.plusDays(1).atTime(11, 0), "N1").addAct("T1", "AMI1", "AMI", 1);
        AgendaActivity agenda = openAgenda();
        // The subtitle names the nurse whose agenda is shown.
        assertEquals("Marie DURAND", text(agenda, R.id.agendaActTextSubtitle));
        assertEquals(List.of("[8h à 10h]", "Jeanne MARTIN 08:30 AMI1", "Paul BERNARD 09:15 AMI4"), rows(agenda));
        assertEquals("Filtrer", text(agenda, R.id.btSelectDate));

        click(agenda, R.id.btSelectDate);
        AgendaFilterActivity filter = open(agenda);
        click(filter, R.id.agendafilter_txtDate);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at zero, so one is subtracted from getMonthValue.
        picker.updateDate(day.plusDays(1).getYear(), day.plusDays(1).getMonthValue() - 1, day.plusDays(1).getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(filter, R.id.agendafilter_txtNurse);
        AgendaFilterNurseActivity nurses = open(filter);
        ListView names = nurses.getListView();
        shadowOf(names).populateItems();
        // Position 0 is the entry for visits with no nurse; named nurses follow it.
        assertEquals("Rendez-vous non affectés", text(names.getChildAt(0), R.id.name));
        assertEquals("Luc PETIT", text(names.getChildAt(2), R.id.name));
        shadowOf(names).performItemClick(2);
        back(nurses, filter, true);
        assertEquals("Luc PETIT", text(filter, R.id.agendafilter_txtNurse));
        click(filter, "Valider");
        back(filter, agenda, true);
        // The new day's agenda arrives only some time after the filter closes, so the test waits
        // for it.
        waitUntil(() -> rows(agenda).equals(List.of("[10h à 12h]", "Paul BERNARD 10:00 AMI4")));
        // That day's birthday shows the cake.
        ListView list = agenda.findViewById(R.id.agendaActivityListView);
        ImageView icon = list.getAdapter().getView(1, null, list).findViewById(R.id.agendaItemIconeImg1);
        assertEquals(R.drawable.icone_gateau_r, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(day.plusDays(1).format(DateTimeFormatter.ofPattern("dd/MM/yyyy")), text(agenda, R.id.agendaActTextTitle));
        assertEquals("Luc PETIT", text(agenda, R.id.agendaActTextSubtitle));
    }

    /** Job 4 (LoginType 3): acts ticked done are sent by SyncActs; those the server refuses come back unticked. */
    @Test
    public void ticksActsDoneAndShowsTheRefusedOnes() throws Exception {
        fixture(3);
        AgendaActivity agenda = openAgenda();
        tapRow(agenda, 1);
        EditAgendaActivity detail = open(agenda);
        // The act line is found by its label: the act code, then the type and the coefficient
        // written with one decimal.
        View check = detailLine(detail, "AMI1 (AMI 1.0)").findViewById(R.id.agendaItemButtonCheck);
        check.performClick();
        // The line is fetched again after the click, so the assertion reads whatever row view is
        // shown now.
        assertEquals(R.drawable.checked, shadowOf(detailLine(detail, "AMI1 (AMI 1.0)").findViewById(R.id.agendaItemButtonCheck).getBackground()).getCreatedFromResId());
        back(detail, agenda, false);
        // Leaving the detail sends the tick, and a visit whose acts are all done drops out of the
        // remaining list.
        waitUntil(() -> rows(agenda).equals(List.of("[8h à 10h]", "Paul BERNARD 09:15 AMI4")));
        synchronized (server) {
            assertEquals(1, a1.acts.get(0).rtcState);
            // Setting 2 on a2's act makes the next sync report that act in the "Actes non cochés"
            // alert.
            a2.acts.get(0).rtcState = 2;
        }

        tapRow(agenda, 1);
        detail = open(agenda);
        detailLine(detail, "AMI4 (AMI 4.0)").findViewById(R.id.agendaItemButtonCheck).performClick();
        back(detail, agenda, false);
        waitUntil(() -> alert() != null && shadowOf(alert()).getTitle().equals("Actes non cochés"));
        // The alert lists each refused act with its code, its patient and the visit's date and
        // time.
        assertTrue(alertMessage().endsWith("- AMI4 pour Paul BERNARD le " + day.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")) + " à 09h15"));
        synchronized (server) {
            assertEquals(2, a2.acts.get(0).rtcState);
        }
        click(agenda, R.id.agendaActivityLayoutShowAllButton);
        waitUntil(() -> rows(agenda).equals(List.of("[8h à 10h]", "Jeanne MARTIN 08:30 AMI1", "Paul BERNARD 09:15 AMI4")));
        // The visit whose act was accepted shows as checked in show-all mode.
        assertEquals(R.drawable.checked, checkOf(agenda, 1));
        assertEquals(0, checkOf(agenda, 2));
    }

    /** Job 3: two visits of a section checked within the slide's 350 ms both go, and so does their header. */
    @Test
    public void twoVisitsCheckedQuicklyBothLeaveTheList() throws Exception {
        fixture(0);
        AgendaActivity agenda = openAgenda();
        ListView list = agenda.findViewById(R.id.agendaActivityListView);
        shadowOf(list).populateItems();
        // Both clicks happen before the 350 ms slide of the first one ends.
        list.getChildAt(1).findViewById(R.id.agendaItemButtonCheck).performClick();
        list.getChildAt(2).findViewById(R.id.agendaItemButtonCheck).performClick();
        // Idling for 400 ms lets both removals finish; the 8h section then has no visits and loses
        // its header too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(List.of("[14h à 16h]", "Jeanne MARTIN 14:00 AMI1"), rows(agenda));
    }

    /** A visit without acts bound in a row that showed another visit keeps none of that visit's acts or icons. */
    @Test
    public void aVisitWithoutActsInARecycledRow() throws Exception {
        fixture(0);
        cab.addAppointment("A4", "C2", day.atTime(9, 45), "N1");
        AgendaActivity agenda = openAgenda();
        ListView list = agenda.findViewById(R.id.agendaActivityListView);
        // Row 3 is A4 at 09:45, which has no acts. It is bound into the view built for row 1, a
        // visit with acts, so anything the adapter fails to reset would still show.
        View row = list.getAdapter().getView(3, list.getAdapter().getView(1, null, list), list);
        assertEquals("Paul BERNARD", text(row, R.id.agendaItemTvName));
        assertEquals("", text(row, R.id.agendaItemTvActesNames));
        assertEquals(null, ((ImageView) row.findViewById(R.id.agendaItemIconeImg1)).getDrawable());
    }

    /** A nurse without a colour, shown in a row that showed a coloured nurse, gets no swatch colour. */
    @Test
    public void aNurseWithoutColourInARecycledRow() throws Exception {
        fixture(3);
        cab.addNurse("N3", "Roux", "Anne", null);
        AgendaActivity agenda = openAgenda();
        click(agenda, R.id.btSelectDate);
        AgendaFilterActivity filter = open(agenda);
        click(filter, R.id.agendafilter_txtNurse);
        AgendaFilterNurseActivity nurses = open(filter);
        ListView names = nurses.getListView();
        // Row 3 is the new nurse without a colour, bound into the view built for row 1, a nurse
        // with a colour.
        View row = names.getAdapter().getView(3, names.getAdapter().getView(1, null, names), names);
        assertEquals("Anne ROUX", text(row, R.id.name));
        android.graphics.drawable.Drawable swatch = row.findViewById(R.id.color).getBackground();
        // Either no background or a transparent colour counts as no swatch.
        assertTrue(swatch == null || ((android.graphics.drawable.ColorDrawable) swatch).getColor() == android.graphics.Color.TRANSPARENT);
    }
}
