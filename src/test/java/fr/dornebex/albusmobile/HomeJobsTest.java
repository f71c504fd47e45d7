/*
 * Drives the home screen end to end against the stub server. Each test seeds an account by
 * loginType, with its cabinets, and signs in. It then taps home buttons and checks the screen or
 * intent that follows, the alerts shown, and what the server recorded. Time-dependent checks fix
 * Joda's clock through DateTimeUtils, and realClock restores the system clock after each test. The
 * local started helper reads the next launched intent without waiting and renders it as a short
 * class name, or as action plus data.
 */
package fr.dornebex.albusmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Test;

import server.StubServer;

/** Home: forum teaser, upsell screen, referral, leaving the cabinet, and signing in again when asked. */
public class HomeJobsTest extends JobTestBase {
    @After
    public void realClock() {
        // Runs even when a test fails midway, so a fixed clock from the offer-screen tests never
        // reaches later tests.
        DateTimeUtils.setCurrentMillisSystem();
    }

    /**
     * Every test uses the same login. Each id becomes a cabinet named "Cabinet " plus the id, so
     * CAB1 gives "Cabinet CAB1".
     */
    private StubServer.Account account(int loginType, String... cabinets) {
        StubServer.Account a = server.addAccount("ide@exemple.fr", "secret", loginType, true);
        for (String id : cabinets)
            server.addCabinet(a, id, "Cabinet " + id);
        return a;
    }

    /**
     * Adds one forum item to the server's Rss reference data. The rotation test expects the item
     * added first to show first.
     */
    private void rss(String link, String title, String question, int replies) {
        JsonObject r = new JsonObject();
        r.addProperty("Link", link);
        r.addProperty("Title", title);
        r.addProperty("Question", question);
        r.addProperty("NbResponse", replies);
        server.addReference("Rss", r);
    }

    private static String started(Activity a) {
        // Does not wait: the launch must already be queued, otherwise i is null and the next line
        // throws. The intent is consumed.
        Intent i = shadowOf(a).getNextStartedActivity();
        // Explicit intents give the short name, such as .AgendaActivity. Implicit ones give the
        // action, a space, then the data Uri.
        return i.getComponent() != null ? i.getComponent().getShortClassName() : i.getAction() + " " + i.getDataString();
    }

    @Test
    public void forumTeaserRotatesAndOpensItsItem() throws Exception {
        account(0, "CAB1");
        rss("https://forum.example/q/1", "Cotation", "Comment coter un pansement lourd ?", 3);
        rss("https://forum.example/q/2", "Déplacements", "IK en montagne : quel tarif ?", 0);
        HomeActivity home = signIn("ide@exemple.fr", "secret");
        // Home shows the waiting text until the forum data arrives.
        waitUntil(() -> !text(home, R.id.homeAct_txtRssTitle).equals("Veuillez patienter"));
        assertEquals("Cotation", text(home, R.id.homeAct_txtRssTitle));
        assertEquals("Comment coter un pansement lourd ?", text(home, R.id.homeAct_txtRssQuestion));
        assertEquals("3", text(home, R.id.homeAct_txtRssNbRep));
        assertEquals(View.VISIBLE, home.findViewById(R.id.homeAct_linearRssNbRep).getVisibility());
        click(home, R.id.homeAct_RssButton);
        assertEquals("android.intent.action.VIEW https://forum.example/q/1", started(home));
        // Advances the main looper by 10.5 s, running every delayed task due by then; afterwards
        // the second item must show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10500));
        assertEquals("IK en montagne : quel tarif ?", text(home, R.id.homeAct_txtRssQuestion));
        // With zero replies, the replies row is hidden rather than showing 0.
        assertEquals(View.GONE, home.findViewById(R.id.homeAct_linearRssNbRep).getVisibility());
        click(home, R.id.homeAct_RssButton);
        assertEquals("android.intent.action.VIEW https://forum.example/q/2", started(home));
    }

    @Test
    public void toolboxAccountGetsTheOfferScreen() throws Exception {
        account(1, "CAB1");
        HomeActivity home = signIn("ide@exemple.fr", "secret");
        // For a loginType 1 account, both buttons open the promotion screen instead of their own
        // screen.
        for (int button : new int[]{R.id.homeAct_PatientsButton, R.id.homeAct_PrescripteursButton}) {
            click(home, button);
            assertEquals(".ARDPromotionActivity", started(home));
        }
        // A Tuesday at 10:00: the adviser can be called.
        DateTimeUtils.setCurrentMillisFixed(new DateTime(2024, 3, 12, 10, 0).getMillis());
        // Declares a telephony feature so the device can place the call that the offer screen
        // offers.
        shadowOf(context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        click(home, R.id.homeAct_AgendaButton);
        Activity offer = next(home);
        assertEquals("Gérer votre cabinet", text(offer, R.id.patientsActTxtTitle));
        click(offer, "Demander un devis gratuit");
        assertEquals("android.intent.action.VIEW http://www.exemple.example/devis-gratuit", started(offer));
        click(offer, R.id.ardPromotion_callButton);
        assertEquals("Souhaitez-vous appeler le 0123456789 ?", alertMessage());
        // Confirms the call dialog; the CALL intent must carry the number shown in the message.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("android.intent.action.CALL tel:0123456789", started(offer));
    }

    @Test
    public void accessRulesOfHomeButtons() throws Exception {
        // Outside office hours the call button is hidden.
        account(1, "CAB1");
        HomeActivity home = signIn("ide@exemple.fr", "secret");
        // A weekend morning, then a weekday evening: both fall outside the hours in which the call
        // button shows.
        for (DateTime t : Arrays.asList(new DateTime(2024, 3, 16, 10, 0), new DateTime(2024, 3, 12, 18, 0))) {
            DateTimeUtils.setCurrentMillisFixed(t.getMillis());
            click(home, R.id.homeAct_AgendaButton);
            // Each pass opens a new offer screen from home.
            assertEquals(View.GONE, next(home).findViewById(R.id.ardPromotion_callButton).getVisibility());
        }
        // Restores the real clock before the paid part, which does not depend on the time.
        DateTimeUtils.setCurrentMillisSystem();
        // Paid levels reach the screens; the patients feature is a purchase of its own.
        StubServer.Account paid = server.addAccount("cabinet@exemple.fr", "secret", 0, true);
        server.addCabinet(paid, "CAB1", "Cabinet CAB1");
        home = signIn("cabinet@exemple.fr", "secret");
        click(home, R.id.homeAct_AgendaButton);
        assertEquals(".AgendaActivity", started(home));
        click(home, R.id.homeAct_PrescripteursButton);
        assertEquals(".SearchPrescripteurActivity", started(home));
        click(home, R.id.homeAct_PatientsButton);
        // The refusal is an alert only: no activity is queued, as the next assert checks.
        assertEquals("La gestion des patients n'est pas comprise dans votre abonnement.", alertMessage());
        assertNull(shadowOf(home).getNextStartedActivity());
        // Changes made to the account on the server reach home only through a fresh sign-in.
        paid.patients = true;
        home = signIn("cabinet@exemple.fr", "secret");
        click(home, R.id.homeAct_PatientsButton);
        assertEquals(".SearchCustomerActivity", started(home));
        // A cabinet account without a nurse of its own has no agenda.
        paid.loginType = 3;
        home = signIn("cabinet@exemple.fr", "secret");
        click(home, R.id.homeAct_AgendaButton);
        assertEquals("Vous n'avez pas encore associé d'infirmier à votre compte.", alertMessage());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /**
     * Fills every field. The sponsor email and the phone vary so referralChecks can trip each
     * validation in turn.
     */
    private static void fillReferral(Activity form, String sponsorEmail, String phone) {
        type(form, R.id.parrainageAct_txtParrainFirstName, "Marie");
        type(form, R.id.parrainageAct_txtParrainName, "Durand");
        type(form, R.id.parrainageAct_txtParrainEMail, sponsorEmail);
        type(form, R.id.parrainageAct_txtFilleulFirstName, "Paul");
        type(form, R.id.parrainageAct_txtFilleulName, "Martin");
        type(form, R.id.parrainageAct_txtFilleulEMail, "paul@exemple.fr");
        type(form, R.id.parrainageAct_txtFilleulTel, phone);
    }

    /**
     * Opens the nurse-count picker, picks by index and confirms. In these tests, index 3 shows
     * "3", 5 shows "5 et +" and 0 clears the field.
     */
    private static void nurses(Activity form, int index) {
        click(form, R.id.parrainageAct_txtFilleulNbInf);
        shadowOf(alert()).clickOnItem(index);
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    private static Activity referral(HomeActivity home) throws Exception {
        click(home, R.id.homeAct_ParrainButton);
        return next(home);
    }

    @Test
    public void referralIsSentAndStored() throws Exception {
        account(1, "CAB1");
        Activity form = referral(signIn("ide@exemple.fr", "secret"));
        assertEquals("Parrainage", text(form, R.id.patientsActTxtTitle));
        fillReferral(form, "marie@exemple.fr", "06 12 34 56 78");
        nurses(form, 3);
        assertEquals("3", text(form, R.id.parrainageAct_txtFilleulNbInf));
        click(form, "Envoyer");
        // The stub server records one map per referral; the keys checked are _nbInf, _email,
        // _phone and account.
        assertEquals(1, server.referrals.size());
        Map<String, String> sent = server.referrals.get(0);
        assertEquals("3", sent.get("_nbInf"));
        assertEquals("paul@exemple.fr", sent.get("_email"));
        assertEquals("06 12 34 56 78", sent.get("_phone"));
        assertEquals("ide@exemple.fr", sent.get("account"));
        // A successful send closes the form.
        assertTrue(form.isFinishing());
    }

    @Test
    public void referralChecks() throws Exception {
        account(0, "CAB1");
        HomeActivity home = signIn("ide@exemple.fr", "secret");
        Activity form = referral(home);
        // An empty form fails the first check, the sponsor's first name.
        click(form, "Envoyer");
        assertEquals("Le prénom du parrain doit être défini", alertMessage());
        // An email without @ fails the sponsor email check.
        fillReferral(form, "marie.exemple.fr", "06 12 34 56 78");
        click(form, "Envoyer");
        assertEquals("L'email du parrain n'est pas correct", alertMessage());
        // Two pairs of digits fail the referred nurse's phone check.
        fillReferral(form, "marie@exemple.fr", "12 34");
        click(form, "Envoyer");
        assertEquals("Le téléphone du filleul n'est pas correct", alertMessage());
        fillReferral(form, "marie@exemple.fr", "06 12 34 56 78");
        click(form, "Envoyer");
        assertEquals("Le nombre d'infirmier dans le cabinet doit être défini", alertMessage());
        nurses(form, 5);
        assertEquals("5 et +", text(form, R.id.parrainageAct_txtFilleulNbInf));
        // Index 0 empties the count, which counts as unset again.
        nurses(form, 0);
        assertEquals("", text(form, R.id.parrainageAct_txtFilleulNbInf));
        click(form, "Envoyer");
        assertEquals("Le nombre d'infirmier dans le cabinet doit être défini", alertMessage());
        nurses(form, 5);
        // Every field is now valid, so only the missing network stops the send: nothing is
        // recorded and the form stays open.
        online(false);
        click(form, "Envoyer");
        assertEquals("Votre appareil doit être connecté à Internet pour pouvoir utiliser cette fonction", alertMessage());
        assertTrue(server.referrals.isEmpty());
        assertFalse(form.isFinishing());
    }

    @Test
    public void backOnHomeLeavesTheCabinet() throws Exception {
        StubServer.Account account = account(0, "CAB1", "CAB2");
        Activity login = launch();
        type(login, R.id.LoginAct_txtUserName, "ide@exemple.fr");
        type(login, R.id.LoginAct_txtPassword, "secret");
        click(login, R.id.btConnect);
        Activity cabinets = next(login);
        pick(cabinets, R.id.patientsActivityListView, 1);
        HomeActivity home = next(cabinets);
        // After the choice, the server's session holds CAB1.
        assertEquals(List.of("CAB1"), server.sessionCabinets(account));
        home.onBackPressed();
        waitIdle();
        assertTrue(home.isFinishing());
        // Going back leaves the session with a single null cabinet, while the cabinet picker stays
        // open for another choice.
        assertEquals(Arrays.asList((String) null), server.sessionCabinets(account));
        assertFalse(cabinets.isFinishing());
        pick(cabinets, R.id.patientsActivityListView, 0);
        assertTrue(next(cabinets) instanceof HomeActivity);
    }

    @Test
    public void backWithASingleCabinetReturnsToTheLoginScreen() throws Exception {
        account(0, "CAB1");
        Activity login = launch();
        type(login, R.id.LoginAct_txtUserName, "ide@exemple.fr");
        type(login, R.id.LoginAct_txtPassword, "secret");
        click(login, R.id.btConnect);
        Activity cabinet = next(login);
        HomeActivity home = next(cabinet);
        // With one cabinet, the picker opens home at once and finishes itself, so back from home
        // lands on the login screen.
        assertTrue(cabinet.isFinishing());
        home.onBackPressed();
        waitIdle();
        assertTrue(home.isFinishing());
        assertFalse(login.isFinishing());
    }

    @Test
    public void expiredSessionAsksToSignInAgainThenWorkGoesOn() throws Exception {
        account(0, "CAB1");
        Activity form = referral(signIn("ide@exemple.fr", "secret"));
        fillReferral(form, "marie@exemple.fr", "06 12 34 56 78");
        nurses(form, 2);
        // Sessions are voided only after the form is filled, so the send is what meets the expired
        // session.
        server.expireSessions();
        click(form, "Envoyer");
        assertTrue(alertMessage().startsWith("Vous devez vous reconnecter"));
        answer(DialogInterface.BUTTON_POSITIVE);
        Activity login = next(form);
        assertTrue(login instanceof LoginActivity);
        type(login, R.id.LoginAct_txtUserName, "ide@exemple.fr");
        type(login, R.id.LoginAct_txtPassword, "secret");
        click(login, R.id.btConnect);
        // next(login) is the cabinet screen, which, with a single cabinet, opens home at once.
        HomeActivity home = next(next(login));
        form = referral(home);
        fillReferral(form, "marie@exemple.fr", "06 12 34 56 78");
        nurses(form, 2);
        click(form, "Envoyer");
        // The send made with the fresh session is the first one recorded, hence index 0.
        assertEquals("2", server.referrals.get(0).get("_nbInf"));
    }
}
