/*
 * Drives the login screen against the StubServer. Version rows seeded in the server's reference
 * data decide whether sign-in is allowed, and accounts and cabinets decide where sign-in leads.
 * The forgotten-password dialog reports whatever the server answers. Tests that move the Joda
 * clock depend on realClock to put it back after each test. Offline paths are reached by stopping
 * the server or by online(false), and they need a login remembered from an earlier online sign-in.
 */
package fr.dornebex.albusmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;

import java.util.List;

import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Test;

import fr.dornebex.albusmobile.Helpers.AppContext;
import fr.dornebex.albusmobile.Helpers.PreferenceHelper;
import server.StubServer;

/** Start of the app: version check, sign-in online and offline, forgotten password. */
public class LoginJobsTest extends JobTestBase {
    /**
     * Shared by the two tests that expect a refused password.
     */
    static final String BAD_LOGIN = "L'identifiant ou le mot de passe que vous avez saisi est incorrect";

    @After
    public void realClock() {
        // The version test shifts the Joda clock by an offset; without this reset, that offset
        // would carry into later tests in the same JVM.
        DateTimeUtils.setCurrentMillisSystem();
    }

    private void versions(int validity, String message) {
        // Drops any Versions rows already present, so the row added below is the only one on the
        // server.
        server.reference.remove("Versions");
        JsonObject row = new JsonObject();
        row.addProperty("Version", "3.7.1");
        // The tests show what the values do: 1 keeps sign-in open with a message and an update
        // button, 2 hides the login fields and the connect button.
        row.addProperty("Validity", validity);
        row.addProperty("Message", message);
        row.addProperty("AndroideLink", "market://details?id=fr.dornebex.albusmobile");
        server.addReference("Versions", row);
    }

    /**
     * Unlike signIn, returns the login screen itself so a test can read the alert or check that
     * nothing started.
     */
    private static Activity connect(String login, String password) throws Exception {
        Activity a = launch();
        type(a, R.id.LoginAct_txtUserName, login);
        type(a, R.id.LoginAct_txtPassword, password);
        click(a, R.id.btConnect);
        return a;
    }

    private static int visibility(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    @Test
    public void endOfLifeShowsTheMessageAndTheUpdateLink() throws Exception {
        versions(1, "Cette version arrive en fin de vie.");
        Activity login = launch();
        // Validity 1 is only a warning: the message shows while the login fields stay visible.
        assertEquals("Cette version arrive en fin de vie.", alertMessage());
        assertEquals(View.VISIBLE, visibility(login, R.id.loginActLoginInfosLinearLayout));
        click(login, R.id.btUpdate);
        // The update button starts a view intent on the row's link.
        Intent store = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=fr.dornebex.albusmobile", store.getDataString());
    }

    @Test
    public void versionIsAskedAgainAfterEndOfLifeAndKeptADayOtherwise() throws Exception {
        // End of life is asked again at the next start, even after a sign-in in the same process.
        StubServer.Account account = server.addAccount("ide@exemple.fr", "secret", 0, true);
        // LoginType 0 with one cabinet, so signIn can reach Home through the chooser.
        server.addCabinet(account, "CAB1", "Cabinet des Lilas");
        versions(1, "Fin de vie");
        // A completed sign-in does not keep the end-of-life answer, so the next launch asks the
        // server again and gets the refusal.
        signIn("ide@exemple.fr", "secret");
        versions(2, "Version refusée");
        Activity login = launch();
        assertEquals("Version refusée", alertMessage());
        assertEquals(View.INVISIBLE, visibility(login, R.id.loginActLoginInfosLinearLayout));
        assertEquals(View.INVISIBLE, visibility(login, R.id.btConnect));
        assertEquals(View.VISIBLE, visibility(login, R.id.btUpdate));
        // A refused version is kept for a day without asking the server.
        server.reference.remove("Versions");
        // 23 hours after the refusal the Versions rows are gone, so only the kept answer can still
        // hide the connect button.
        DateTimeUtils.setCurrentMillisOffset(23 * 3600000L);
        assertEquals(View.INVISIBLE, visibility(launch(), R.id.btConnect));
        // After a day the server is asked again, and a valid version changes nothing.
        DateTimeUtils.setCurrentMillisOffset(25 * 3600000L);
        login = launch();
        assertEquals(View.VISIBLE, visibility(login, R.id.btConnect));
        assertEquals(View.VISIBLE, visibility(login, R.id.loginActLoginInfosLinearLayout));
        // The update button is GONE rather than INVISIBLE once the version is accepted.
        assertEquals(View.GONE, visibility(login, R.id.btUpdate));
    }

    @Test
    public void signsInToTheChosenCabinetWithItsNurse() throws Exception {
        // Two cabinets, with the nurse tied only to the second, so picking row 1 must select N7.
        StubServer.Account account = server.addAccount("ide@exemple.fr", "secret", 3, true);
        server.addCabinet(account, "CAB1", "Cabinet des Lilas");
        StubServer.Cabinet port = server.addCabinet(account, "CAB2", "Cabinet du Port");
        port.addNurse("N7", "Durand", "Marie", "#3366CC");
        port.addLocality("L1", "Lyon", "69001");
        account.nurseByCabinet.put("CAB2", "N7");
        Activity login = connect("ide@exemple.fr", "secret");
        Activity cabinets = next(login);
        ListView list = cabinets.findViewById(R.id.patientsActivityListView);
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 is the second cabinet in the order they were added.
        pick(cabinets, R.id.patientsActivityListView, 1);
        assertTrue(next(cabinets) instanceof HomeActivity);
        assertEquals("N7", new PreferenceHelper(context()).getSelectedNurse().getKey());
        // The server records each cabinet a session opened; exactly one, the chosen one.
        assertEquals(List.of("CAB2"), server.sessionCabinets(account));
        // Localities load in the background after Home opens, so the test waits for a non-empty
        // list before reading it.
        waitUntil(() -> AppContext.getAppContext().getLocalities() != null && !AppContext.getAppContext().getLocalities().isEmpty());
        assertEquals("Lyon", AppContext.getAppContext().getLocalities().get(0).getCity());
        // The chooser stays alive beneath Home.
        assertFalse(cabinets.isFinishing());
    }

    @Test
    public void wrongPasswordStaysOnTheLoginScreen() throws Exception {
        server.addCabinet(server.addAccount("ide@exemple.fr", "secret", 0, true), "CAB1", "Cabinet des Lilas");
        Activity login = connect("ide@exemple.fr", "faux");
        assertEquals(BAD_LOGIN, alertMessage());
        // A refused password starts no activity.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void signInRefusals() throws Exception {
        // An account of type 1 that is not validated, and a validated account with no cabinet:
        // each ends on its own alert.
        server.addAccount("nouveau@exemple.fr", "secret", 1, false);
        server.addAccount("vide@exemple.fr", "secret", 0, true);
        Activity login = connect("nouveau@exemple.fr", "secret");
        assertTrue(alertMessage().startsWith("Vous n'avez pas validé votre compte."));
        assertNull(shadowOf(login).getNextStartedActivity());
        login = connect("vide@exemple.fr", "secret");
        assertEquals("Le nombre de cabinets ne peut valoir 0.", alertMessage());
        assertNull(shadowOf(login).getNextStartedActivity());
        // No answer after three tries: the offline way, which needs the login remembered.
        server.stop();
        login = connect("vide@exemple.fr", "secret");
        assertTrue(alertMessage().contains("votre identifiant de connexion et votre mot de passe doivent être retenus"));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void signsInOfflineWithTheRememberedLogin() throws Exception {
        server.addCabinet(server.addAccount("ide@exemple.fr", "secret", 0, true), "CAB1", "Cabinet des Lilas");
        HomeActivity home = signIn("ide@exemple.fr", "secret");
        // Turns on the remember-login setting through SettingsJobsTest's helpers; without it, the
        // offline sign-in below would be refused as in signInRefusals.
        SettingsJobsTest.tap(SettingsJobsTest.open(home), "retainConnectionId");
        // A mistyped password online keeps the last accepted sign-in for the offline way.
        connect("ide@exemple.fr", "faux");
        assertEquals(BAD_LOGIN, alertMessage());
        // From here on the app sees no network, although the server is still running.
        online(false);
        Activity login = launch();
        // The remembered login is already filled in on the new login screen.
        assertEquals("ide@exemple.fr", text(login, R.id.LoginAct_txtUserName));
        type(login, R.id.LoginAct_txtPassword, "secret");
        click(login, R.id.btConnect);
        // Offline, the chooser and Home still open, and Home shows that its feed could not load.
        home = next(next(login));
        assertEquals("Chargement impossible", text(home, R.id.homeAct_txtRssTitle));
        // Offline, only the credentials of the last sign-in are accepted.
        login = launch();
        // The username stays as remembered; only the password differs.
        type(login, R.id.LoginAct_txtPassword, "autre");
        click(login, R.id.btConnect);
        assertTrue(alertMessage().contains("qu'avec les identifiants utilisés lors de votre dernière connexion"));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /**
     * Opens the dialog from its link text, types the id into the dialog's EditText, confirms it,
     * and returns the message of the alert that follows.
     */
    private static String forgotPassword(Activity login, String id) {
        click(login, "Mot de passe oublié ?");
        AlertDialog dialog = alert();
        ((EditText) shadowOf(dialog).getView()).setText(id);
        answer(DialogInterface.BUTTON_POSITIVE);
        return alertMessage();
    }

    @Test
    public void forgottenPasswordIsSentByEmail() throws Exception {
        server.addAccount("ide@exemple.fr", "secret", 1, true);
        Activity login = launch();
        type(login, R.id.LoginAct_txtUserName, "ide@exemple.fr");
        click(login, "Mot de passe oublié ?");
        AlertDialog dialog = alert();
        // The dialog comes filled with the username already typed on the login screen.
        assertEquals("ide@exemple.fr", ((EditText) shadowOf(dialog).getView()).getText().toString());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Nous vous avons envoyé un email contenant votre mot de passe !", alertMessage());
    }

    @Test
    public void forgottenPasswordAnswers() throws Exception {
        server.addAccount("cabinet@exemple.fr", "secret", 0, true);
        Activity login = launch();
        // An unknown id and the id of a LoginType 0 account each get their own answer.
        assertTrue(forgotPassword(login, "inconnu@exemple.fr").startsWith("Cet identifiant n'est rattaché à aucun compte"));
        assertTrue(forgotPassword(login, "cabinet@exemple.fr").startsWith("Votre identifiant est rattaché à un compte Albus."));
        // A blank id asks again; offline nothing is sent.
        assertEquals("Veuillez saisir votre identifiant de connexion", forgotPassword(login, " "));
        alert().dismiss();
        online(false);
        assertEquals("Pour utiliser l'application votre appareil doit être connecté à Internet", forgotPassword(login, "ide@exemple.fr"));
    }
}
