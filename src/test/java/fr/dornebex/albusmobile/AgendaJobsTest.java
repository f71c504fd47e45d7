package fr.dornebex.albusmobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.time.format.DateTimeFormatter;
import java.util.List;

import org.junit.Test;

import fr.dornebex.albusmobile.Helpers.Helper;

public class AgendaJobsTest extends AgendaTestBase {
    /** Job 1: the day's visits in two-hour sections, the remaining/all toggle and the search. */
    @Test
    public void dayAgendaShowsSectionsTogglesAndSearches() throws Exception {
        fixture(0);
        a2.hidden = true;
        AgendaActivity agenda = openAgenda();
        assertEquals(day.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")), text(agenda, R.id.agendaActTextTitle));
        assertEquals(List.of("[8h à 10h]", "Jeanne MARTIN 08:30 AMI1", "[14h à 16h]", "Jeanne MARTIN 14:00 AMI1"), rows(agenda));
        ListView list = agenda.findViewById(R.id.agendaActivityListView);
        View row = list.getAdapter().getView(1, null, list);
        ImageView icon = row.findViewById(R.id.agendaItemIconeImg1);
        assertEquals(R.drawable.icone_prise_de_sang_r, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.unchecked, shadowOf(row.findViewById(R.id.agendaItemButtonCheck).getBackground()).getCreatedFromResId());

        click(agenda, R.id.agendaActivityLayoutShowAllButton);
        assertEquals(List.of("[8h à 10h]", "Jeanne MARTIN 08:30 AMI1", "Paul BERNARD 09:15 AMI4", "[14h à 16h]", "Jeanne MARTIN 14:00 AMI1"), rows(agenda));

        type(agenda, R.id.agendaActTextSearch, "martin");
        clickText(agenda, "Rechercher");
        assertEquals(List.of("Jeanne MARTIN 08:30 AMI1", "Jeanne MARTIN 14:00 AMI1"), rows(agenda));
        tapRow(agenda, 1);
        EditAgendaActivity detail = open(agenda);
        assertEquals(true, detailRows(detail).contains("Rendez-vous|Date|" + day.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")) + " à 14h00"));
    }

    /** Job 3: the check hides a visit; SyncAgenda.aspx sends the mark and the next GetAgenda returns it. */
    @Test
    public void markingAVisitSeenHidesItAndSyncsTheMark() throws Exception {
        fixture(0);
        AgendaActivity agenda = openAgenda();
        tapCheck(agenda, 1);
        assertEquals(true, Helper.FileExists(context(), "agendaMarkCacheFile.txt"));
        assertEquals(List.of("[8h à 10h]", "Paul BERNARD 09:15 AMI4", "[14h à 16h]", "Jeanne MARTIN 14:00 AMI1"), rows(agenda));
        agenda.onBackPressed();
        waitUntil(() -> !Helper.FileExists(context(), "agendaMarkCacheFile.txt"));
        synchronized (server) {
            assertEquals(true, a1.hidden);
        }

        agenda = openAgenda();
        assertEquals(List.of("[8h à 10h]", "Paul BERNARD 09:15 AMI4", "[14h à 16h]", "Jeanne MARTIN 14:00 AMI1"), rows(agenda));
        click(agenda, R.id.agendaActivityLayoutShowAllButton);
        tapCheck(agenda, 1);
        assertEquals(5, rows(agenda).size());
        agenda.onBackPressed();
        waitUntil(() -> !Helper.FileExists(context(), "agendaMarkCacheFile.txt"));
        synchronized (server) {
            assertEquals(false, a1.hidden);
        }
    }
}
