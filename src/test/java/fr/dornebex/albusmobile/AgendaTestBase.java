/*
 * Shared setup and view readers for the agenda jobs. fixture fills the stub server with the
 * account, cabinet, patients, treatments and visits. openAgenda signs in and waits for the day's
 * list. open starts whatever a screen last launched and keeps its controller in controllers, and
 * back restarts a parent from that map, so only screens reached through open can be returned to.
 * rows, checkOf, detailRows and detailLine turn what the list and the detail screens show into
 * strings or resource ids that the jobs compare.
 */
package fr.dornebex.albusmobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import server.StubServer;

/**
 * The agenda jobs' fixture: a paid account whose cabinet has today's visits (two between 8h and
 * 10h, one at 14h), and the steps that read the agenda and detail screens as shown.
 */
public abstract class AgendaTestBase extends JobTestBase {
    /**
     * Set by fixture and null until it runs; the jobs change a1 to a3 to shape what the server
     * returns.
     */
    protected StubServer.Account account;
    protected StubServer.Cabinet cab;
    protected StubServer.Appointment a1, a2, a3;
    protected HomeActivity home;
    /**
     * The day is taken once per test instance, and the visit times and the expected date text all
     * derive from it.
     */
    protected final LocalDate day = LocalDate.now();
    /**
     * Each activity opened through open, mapped to its controller, so back can pause a child and
     * restart its parent.
     */
    private final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();

    /** Patients, prescriber, treatments and today's three visits; N1 is this user's nurse. */
    protected void fixture(int loginType) {
        account = server.addAccount("ide@exemple.fr", "secret", loginType, true);
        account.patients = true;
        account.gedReady = true;
        cab = server.addCabinet(account, "CAB1", "Cabinet des Lilas");
        cab.addNurse("N1", "Durand", "Marie", "#3366CC");
        cab.addNurse("N2", "Petit", "Luc", "#CC3333");
        // Ties the cabinet to N1, the user's own nurse, whose visits are the ones whose done acts
        // can be unticked in the jobs.
        account.nurseByCabinet.put("CAB1", "N1");
        JsonObject c1 = cab.addCustomer("C1", "Martin", "jeanne");
        c1.addProperty("Address1", "12 rue des Lilas");
        c1.addProperty("ZipCode", "69001");
        c1.addProperty("City", "Lyon");
        c1.addProperty("Phone", "0478000000");
        c1.addProperty("Gsm", "0600000000");
        // Born eighty years and one day before today, so the patient turned 80 yesterday; the date
        // is written in the stub's STAMP pattern.
        c1.addProperty("BirthdayDate", day.minusYears(80).minusDays(1).atStartOfDay().format(StubServer.STAMP));
        c1.addProperty("Observation", "Diabétique");
        cab.addCustomer("C2", "Bernard", "paul");
        JsonObject p1 = cab.addPrescriber("P1", "Dr House");
        p1.addProperty("Phone", "0472000000");
        p1.addProperty("InvoicingNumber", "123456789");
        JsonObject t1 = cab.addTreatment("T1", "C1", "P1");
        t1.addProperty("Observation", "Pansement tous les jours");
        t1.addProperty("TreatmentBeginDate", "010120240000");
        cab.addTreatment("T2", "C2", "P1");
        cab.addNomenclature("AMI1", "Injection");
        cab.addNomenclature("AMI4", "Pansement lourd");
        // a1 at 8:30 and a2 at 9:15 fall in the 8h to 10h group, and a3 at 14h is N2's visit.
        a1 = cab.addAppointment("A1", "C1", day.atTime(8, 30), "N1");
        a1.addAct("T1", "AMI1", "AMI", 1).flags = 2;
        // Gives a1 a following visit tomorrow at the same hour, which its detail screen lists.
        a1.nextVisit = day.plusDays(1).atTime(8, 30);
        a2 = cab.addAppointment("A2", "C2", day.atTime(9, 15), "N1");
        a2.addAct("T2", "AMI4", "AMI", 4);
        a3 = cab.addAppointment("A3", "C1", day.atTime(14, 0), "N2");
        a3.addAct("T1", "AMI1", "AMI", 1);
    }

    /** Signs in, taps Home's agenda button and waits for the day's list. */
    protected AgendaActivity openAgenda() throws Exception {
        // Reuses home when a job has already signed in, as the failed-load job does so it can go
        // offline before the agenda opens.
        if (home == null)
            home = signIn(account.login, account.password);
        click(home, R.id.homeAct_AgendaButton);
        AgendaActivity agenda = open(home);
        ListView list = agenda.findViewById(R.id.agendaActivityListView);
        // The adapter is set even when the load fails, which lets the offline job read the list as
        // empty.
        waitUntil(() -> list.getAdapter() != null);
        return agenda;
    }

    /** Starts the activity that from started last, as next() does, and keeps it to come back to. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T open(Activity from) throws Exception {
        // A one-slot array lets the lambda hand back the intent it found, since the locals a
        // lambda captures must be effectively final.
        Intent[] found = new Intent[1];
        waitUntil(() -> (found[0] = shadowOf(from).getNextStartedActivity()) != null);
        // Builds the class the intent names and passes it that same intent, so the new screen gets
        // the extras the app sent.
        Class<? extends Activity> c = Class.forName(found[0].getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> ctl = Robolectric.buildActivity(c, found[0]).setup();
        controllers.put(ctl.get(), ctl);
        // A launcher that did not come through open, such as home, has no controller here and is
        // left running.
        if (controllers.containsKey(from))
            controllers.get(from).pause().stop();
        waitIdle();
        return (T) ctl.get();
    }

    /** Leaves child (with the back key unless it finished) and shows parent again, given child's result if asked for. */
    protected void back(Activity child, Activity parent, boolean forResult) {
        // A child that has already finished itself needs no back key.
        if (!child.isFinishing())
            child.onBackPressed();
        ActivityController<? extends Activity> ctl = controllers.get(parent);
        controllers.remove(child).pause();
        // The parent is restarted before any result is delivered and resumed after it, which is
        // the order a returning activity sees.
        ctl.restart();
        if (forResult)
            shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        ctl.resume();
        waitIdle();
    }

    /** The rows as shown: "[header]" or "name hour acts", in list order. */
    protected static List<String> rows(Activity a) {
        ListView list = a.findViewById(R.id.agendaActivityListView);
        // populateItems lays out the children; each row is then rebuilt from the adapter, so rows
        // beyond the screen are read too.
        shadowOf(list).populateItems();
        List<String> out = new ArrayList<>();
        ListAdapter ad = list.getAdapter();
        for (int i = 0; i < ad.getCount(); i++) {
            View row = ad.getView(i, null, list);
            TextView header = row.findViewById(R.id.agendaItemSectionHeader);
            // A row with a visible section header reads "[8h à 10h]"; any other row joins name,
            // hour and acts, such as "Jeanne MARTIN 08:30 AMI1".
            out.add(header.getVisibility() == View.VISIBLE ? "[" + header.getText() + "]"
                    : text(row, R.id.agendaItemTvName) + " " + text(row, R.id.agendaItemTvHour) + " " + text(row, R.id.agendaItemTvActesNames));
        }
        return out;
    }

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Taps the check mark of the list row at position and lets its slide-out end. */
    protected static void tapCheck(Activity a, int position) {
        ListView list = a.findViewById(R.id.agendaActivityListView);
        shadowOf(list).populateItems();
        // Children are indexed from the first visible row, so the position must be on screen; the
        // click goes to the shown child, not to a rebuilt view.
        list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.agendaItemButtonCheck).performClick();
        // Runs the main-looper tasks due within 400 ms so the row's slide-out ends before the next
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** The check mark's image of the list row at position, 0 for none. */
    protected static int checkOf(Activity a, int position) {
        ListView list = a.findViewById(R.id.agendaActivityListView);
        // A freshly built view shows the adapter's current state for that row without touching the
        // shown list.
        Drawable d = list.getAdapter().getView(position, null, list).findViewById(R.id.agendaItemButtonCheck).getBackground();
        // The result is the drawable resource the background was made from, such as
        // R.drawable.checked.
        return d == null ? 0 : shadowOf(d).getCreatedFromResId();
    }

    /** Taps the list row at position, as a user would. */
    protected static void tapRow(Activity a, int position) {
        ListView list = a.findViewById(R.id.agendaActivityListView);
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, 0);
    }

    /** The detail screens' rows: "group|label|value" for each line of editAgendaGroups. */
    protected static List<String> detailRows(Activity a) {
        List<String> out = new ArrayList<>();
        ViewGroup groups = a.findViewById(R.id.editAgendaGroups);
        for (int g = 0; g < groups.getChildCount(); g++) {
            // Each group holds its title at child 0 and its lines container at child 1, the same
            // layout that detailLine walks.
            ViewGroup group = (ViewGroup) groups.getChildAt(g);
            String title = ((TextView) group.getChildAt(0)).getText().toString();
            ViewGroup lines = (ViewGroup) group.getChildAt(1);
            for (int i = 0; i < lines.getChildCount(); i++)
                out.add(title + "|" + text(lines.getChildAt(i), R.id.agendaDetailItemTvDescription) + "|"
                        + text(lines.getChildAt(i), R.id.agendaDetailItemTvValue));
        }
        return out;
    }

    /** The clickable line of the detail row whose label is given. */
    protected static View detailLine(Activity a, String label) {
        ViewGroup groups = a.findViewById(R.id.editAgendaGroups);
        for (int g = 0; g < groups.getChildCount(); g++) {
            ViewGroup lines = (ViewGroup) ((ViewGroup) groups.getChildAt(g)).getChildAt(1);
            for (int i = 0; i < lines.getChildCount(); i++)
                if (text(lines.getChildAt(i), R.id.agendaDetailItemTvDescription).equals(label))
                    return lines.getChildAt(i).findViewById(R.id.agendaDetailItemGroupLine);
        }
        // A missing label fails the job and names the label.
        throw new AssertionError("no row " + label);
    }
}
