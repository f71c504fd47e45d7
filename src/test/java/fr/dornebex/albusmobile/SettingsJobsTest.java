/*
 * Drives the settings screen the way a user would, starting from the signed-in Home that the
 * @Before step builds. Each test checks the summary a preference shows and also what the app then
 * does with the stored choice. The static helpers open, tap and choose find rows through the
 * preference list's adapter and then let pending work finish, so every assertion sees a settled
 * screen. Tests that move the Joda-Time clock with an offset rely on the @After step to restore
 * the system clock, because the offset is process-wide and would otherwise leak into later tests.
 */
package fr.dornebex.albusmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.preference.Preference;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.File;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import Models.Objects.ePhotoSendingMode;
import fr.dornebex.albusmobile.Helpers.Helper;

/** Settings reached from Home, and what each setting changes in the app. */
public class SettingsJobsTest extends JobTestBase {
    /**
     * The idle-time test replaces this with the Home reached after signing in again, so its later
     * steps act on the screen that is actually current.
     */
    private HomeActivity home;

    /**
     * Runs before every test, so each one starts from a fresh sign-in with one cabinet registered
     * on the test server for the account.
     */
    @Before
    public void signedIn() throws Exception {
        server.addCabinet(server.addAccount("ide@exemple.fr", "secret", 0, true), "CAB1", "Cabinet des Lilas");
        home = signIn("ide@exemple.fr", "secret");
    }

    @After
    public void realClock() {
        // Clears any setCurrentMillisOffset a test left behind. Without it, a shifted clock would
        // carry over into the next test run in the same JVM.
        DateTimeUtils.setCurrentMillisSystem();
    }

    /**
     * Settings is reached only through Home's settings button, and next is relied on to return the
     * activity that click started.
     */
    static SettingsActivity open(HomeActivity home) throws Exception {
        click(home, R.id.homeAct_ReglagesButton);
        return next(home);
    }

    /** Taps the preference's row in the settings list. */
    static void tap(SettingsActivity s, String key) {
        // Rows are found by preference key rather than by position, so reordering the preferences
        // does not break callers. An unknown key clicks nothing and only fails at the caller's
        // next assertion. If several rows shared a key, each of them would be clicked.
        ListView list = s.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++)
            if (adapter.getItem(i) instanceof Preference && key.equals(((Preference) adapter.getItem(i)).getKey()))
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
        // Lets the dialog or activity opened by the click appear before the caller inspects it.
        waitIdle();
    }

    /** Opens a list setting and picks the entry at index. */
    static void choose(SettingsActivity s, String key, int index) {
        tap(s, key);
        // The index counts the dialog's entries from 0. alert() is expected to return the list
        // dialog that tap has just opened.
        shadowOf(alert()).clickOnItem(index);
        waitIdle();
    }

    private static String summary(SettingsActivity s, String key) {
        // String.valueOf turns a null summary into "null", so a missing summary fails the equality
        // checks with a readable value instead of throwing.
        return String.valueOf(s.findPreference(key).getSummary());
    }

    /** The user leaves the app and comes back to this screen. */
    private static void comeBack(Activity a) {
        // Pausing and then resuming runs the activity's own onPause and onResume, so anything it
        // checks on resume, such as the idle time tested below, runs against the current, possibly
        // shifted, clock.
        Instrumentation i = new Instrumentation();
        i.callActivityOnPause(a);
        i.callActivityOnResume(a);
        waitIdle();
    }

    @Test
    public void settingsChangeTheApp() throws Exception {
        SettingsActivity s = open(home);
        // Password retention starts disabled; it only becomes usable once the login itself is
        // retained.
        assertFalse(s.findPreference("retainPassword").isEnabled());
        tap(s, "retainConnectionId");
        assertEquals("Le nom d'utilisateur sera enregistré lors de votre prochaine connexion", alertMessage());
        assertEquals("Oui", summary(s, "retainConnectionId"));
        // Entry 4 of the retention list is "Toujours"; entry 1, chosen later, is "1 heure".
        choose(s, "retainPassword", 4);
        assertEquals("Toujours", summary(s, "retainPassword"));
        choose(s, "conserveHistory", 1);
        assertEquals("14 jours", summary(s, "conserveHistory"));
        // Checks the value the rest of the app reads, not just the summary text.
        assertEquals(14, Helper.getDaysToConserveHistory(context()));
        choose(s, "PhotoSendingMode", 1);
        assertEquals("À la demande", summary(s, "PhotoSendingMode"));
        assertEquals(ePhotoSendingMode.OnDemand, Helper.getPhotoSendingMode(context()));
        tap(s, "aboutButton");
        assertEquals("Version : 3.7.1", text(next(s), R.id.aboutActTxtVersion));
        // The next sign-in remembers the login and the password.
        signIn("ide@exemple.fr", "secret");
        Activity login = launch();
        assertEquals("ide@exemple.fr", text(login, R.id.LoginAct_txtUserName));
        assertEquals("secret", text(login, R.id.LoginAct_txtPassword));
    }

    @Test
    public void transfersAndClearingTheCache() throws Exception {
        SettingsActivity s = open(home);
        tap(s, "seeTransferts");
        // Only the intent is checked: the transfers screen is identified by its class name,
        // without being created.
        assertEquals(PhotoTransferActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
        // An empty file in the customers folder is enough to test cache clearing. mkdirs is there
        // because the folder may not exist yet, and createNewFile returns false if the file was
        // already there, which would fail the assertion.
        File photo = new File(Helper.getCustomersFolderPath(context()), "photo.jpg");
        photo.getParentFile().mkdirs();
        assertTrue(photo.createNewFile());
        tap(s, "clearCacheButton");
        // The negative answer must leave the file in place; the positive answer below must delete
        // it.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(photo.exists());
        tap(s, "clearCacheButton");
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(photo.exists());
    }

    @Test
    public void idleTimeAsksToSignInAgainAfterTheChosenRetention() throws Exception {
        // "Jamais" (the default) never asks again.
        DateTimeUtils.setCurrentMillisOffset(5 * 3600000L);
        // The clock is 5 hours ahead (5 × 3,600,000 ms) while retention is still at its default,
        // and resuming must start nothing.
        comeBack(home);
        assertNull(shadowOf(home).getNextStartedActivity());
        SettingsActivity s = open(home);
        tap(s, "retainConnectionId");
        choose(s, "retainPassword", 1);
        assertEquals("Le mot de passe sera enregistré lors de votre prochaine connexion", alertMessage());
        // 5 h 50 min is 50 minutes after the one-hour retention was chosen at the 5 h mark, so
        // resuming still starts nothing.
        DateTimeUtils.setCurrentMillisOffset(5 * 3600000L + 50 * 60000L);
        comeBack(home);
        assertNull(shadowOf(home).getNextStartedActivity());
        // Two hours later the login screen asks for the password again, then work goes on.
        DateTimeUtils.setCurrentMillisOffset(8 * 3600000L);
        // At 8 h, well over an hour has passed since the resume at 5 h 50, so resuming now opens
        // the login screen.
        comeBack(home);
        Activity login = next(home);
        assertEquals("ide@exemple.fr", text(login, R.id.LoginAct_txtUserName));
        // Only the password is asked for again; the retained user name is kept.
        assertEquals("", text(login, R.id.LoginAct_txtPassword));
        type(login, R.id.LoginAct_txtPassword, "secret");
        click(login, R.id.btConnect);
        // The connection passes through one more screen before Home, which is why next is applied
        // twice.
        home = next(next(login));
        // Forgetting the login also forgets the password and its retention.
        s = open(home);
        tap(s, "retainConnectionId");
        // Unticking the login resets the password retention to "Jamais" and disables the setting.
        assertEquals("Jamais", summary(s, "retainPassword"));
        assertFalse(s.findPreference("retainPassword").isEnabled());
        login = launch();
        assertEquals("", text(login, R.id.LoginAct_txtUserName));
        assertEquals("", text(login, R.id.LoginAct_txtPassword));
        // Ticking it again, the previous retention can be picked again.
        tap(s, "retainConnectionId");
        choose(s, "retainPassword", 1);
        assertEquals("Le mot de passe sera enregistré lors de votre prochaine connexion", alertMessage());
        assertEquals("1 heure", summary(s, "retainPassword"));
        // The enum the app reads must match the restored "1 heure" summary.
        assertEquals(eRetainPasswordLength.OneHour, Helper.AppParamsRetainPassword(context()));
    }

    @Test
    public void signInDropsAgendaDaysOlderThanTheHistoryRetention() throws Exception {
        // Entry 1 of the history list is "14 jours", as the first test shows.
        choose(open(home), "conserveHistory", 1);
        // The agenda of 20 and of 10 days ago, each picked in the agenda's date picker.
        click(home, R.id.homeAct_AgendaButton);
        Activity agenda = next(home);
        // 20 days is past the 14-day retention and 10 days is within it, so exactly one of the two
        // files should be dropped.
        for (int days : new int[]{20, 10}) {
            DateTime day = DateTime.now().minusDays(days);
            click(agenda, R.id.btSelectDate);
            pickDate(day.getYear(), day.getMonthOfYear(), day.getDayOfMonth());
        }
        File folder = new File(Helper.getCabinetFolderPath(context()));
        // Agenda files live in the cabinet folder, named by the day formatted as ddMMyyyy followed
        // by the ".agendaalbusmobile.json" suffix.
        File old = new File(folder, DateTime.now().minusDays(20).toString("ddMMyyyy") + ".agendaalbusmobile.json");
        File recent = new File(folder, DateTime.now().minusDays(10).toString("ddMMyyyy") + ".agendaalbusmobile.json");
        assertTrue(old.exists() && recent.exists());
        // Signing in is the step that prunes old agenda days; the assertions that follow check its
        // result.
        signIn("ide@exemple.fr", "secret");
        assertFalse(old.exists());
        assertTrue(recent.exists());
    }
}
