/*
 * Walks the account wizard against a stub server and checks each step's refusal messages. It also
 * checks the exact registration the server records, and the first-step choices that send the user
 * elsewhere or stop when the device is offline. identity, credentials and done each return the
 * activity or alert text the next stage needs, so a test chains them in order.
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

import java.util.Map;

import org.junit.Test;

import server.StubServer;

/** Account creation from the login screen, in four steps, through register.aspx. */
public class AccountJobsTest extends JobTestBase {
    /**
     * Runs step one, taking its first entry, and fills step two. It returns step two so a refused
     * field can be fixed and submitted again on the same screen.
     */
    private static Activity identity(Activity login, String firstName, String lastName, String phone) throws Exception {
        click(login, "Créer un compte");
        Activity step1 = next(login);
        pick(step1, R.id.createAccountStep1ActivityListView, 0);
        Activity step2 = next(step1);
        type(step2, R.id.createAccountStep2_txtFirstName, firstName);
        type(step2, R.id.createAccountStep2_txtLastName, lastName);
        type(step2, R.id.createAccountStep2_txtPhone, phone);
        click(step2, R.id.createAccountStep2_btnNext);
        return step2;
    }

    private static Activity credentials(Activity step2) throws Exception {
        Activity step3 = next(step2);
        // Takes the fifth entry of step three; the first test expects _infCount "5" after this
        // choice.
        pick(step3, R.id.createAccountStep3ActivityListView, 4);
        return next(step3);
    }

    /**
     * Fills and submits step four, then returns the alert text. Step four stays open when a field
     * is refused, so a test can call this again on the same activity.
     */
    private static String done(Activity step4, String email, String password, String confirm) {
        type(step4, R.id.createAccountStep4_txtEmail, email);
        type(step4, R.id.createAccountStep4_txtPassword, password);
        type(step4, R.id.createAccountStep4_txtPasswordConfirm, confirm);
        click(step4, R.id.createAccountStep4_btnDone);
        return alertMessage();
    }

    @Test
    public void createsAnAccountThenReturnsToTheLoginScreen() throws Exception {
        // A phone number with spaces passes step two.
        Activity step4 = credentials(identity(launch(), "Marie", "Durand", "06 12 34 56 78"));
        assertEquals("N'oubliez pas de consulter vos mails pour valider votre inscription.",
                done(step4, "marie@exemple.fr", "secret", "secret"));
        // Dismissing the confirmation with the negative button leads back to the login screen.
        answer(DialogInterface.BUTTON_NEGATIVE);
        Intent back = shadowOf(step4).peekNextStartedActivity();
        // CLEAR_TOP removes the wizard's activities that sit above the login screen.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(next(step4) instanceof LoginActivity);
        StubServer.Account account = server.accounts.get("marie@exemple.fr");
        // The new account exists on the server but is not yet validated.
        assertFalse(account.validated);
        // Map equality is exact, so any extra or missing parameter fails this check; the phone
        // number is sent with its spaces as typed.
        assertEquals(Map.of("_name", "Durand", "_firstName", "Marie", "_phone", "06 12 34 56 78", "_email", "marie@exemple.fr",
                "_infCount", "5", "_customerType", "not"), account.registration);
    }

    @Test
    public void stepChecksAndTakenLogin() throws Exception {
        // An existing account with the same email makes the final submission fail.
        server.addAccount("marie@exemple.fr", "secret", 1, true);
        Activity login = launch();
        // A first name made only of a space counts as missing.
        Activity step2 = identity(login, " ", "Durand", "0612345678");
        assertEquals("Votre prénom doit être défini.", alertMessage());
        type(step2, R.id.createAccountStep2_txtFirstName, "Marie");
        type(step2, R.id.createAccountStep2_txtLastName, "");
        click(step2, R.id.createAccountStep2_btnNext);
        assertEquals("Votre nom doit être défini.", alertMessage());
        type(step2, R.id.createAccountStep2_txtLastName, "Durand");
        // Nine digits after the leading 0 do not match the phone pattern.
        type(step2, R.id.createAccountStep2_txtPhone, "061234567");
        click(step2, R.id.createAccountStep2_btnNext);
        assertEquals("Votre numéro de téléphone doit être correctement défini.", alertMessage());
        // No activity was started, so step three stays closed while any field is refused.
        assertNull(shadowOf(step2).getNextStartedActivity());
        // A +33 number written with spaces is accepted.
        type(step2, R.id.createAccountStep2_txtPhone, "+33 6 12 34 56 78");
        click(step2, R.id.createAccountStep2_btnNext);
        Activity step4 = credentials(step2);
        assertEquals("Votre email doit être correctement défini.", done(step4, "marie@", "secret", "secret"));
        // A password made only of a space is refused, just like an empty one.
        assertEquals("Votre mot de passe doit être défini.", done(step4, "marie@exemple.fr", " ", "secret"));
        assertEquals("Vous devez saisir votre mot de passe à deux reprises.", done(step4, "marie@exemple.fr", "secret", ""));
        assertEquals("Le deuxième mot de passe ne correspond pas au premier.", done(step4, "marie@exemple.fr", "secret", "secrte"));
        // startsWith is used because the message continues after its first sentence.
        assertTrue(done(step4, "marie@exemple.fr", "secret", "secret").startsWith("Cette adresse email est déjà utilisée."));
        // Only the prepared account exists, so no refused attempt registered anything.
        assertEquals(1, server.accounts.size());
    }

    @Test
    public void customersOfTheOtherProductsAreSentElsewhere() throws Exception {
        Activity login = launch();
        click(login, "Créer un compte");
        Activity step1 = next(login);
        // The fourth entry is for customers of another product; they are told to use that
        // product's credentials, and closing the alert ends step one.
        pick(step1, R.id.createAccountStep1ActivityListView, 3);
        assertTrue(alertMessage().startsWith("Rien de plus simple, utilisez simplement les identifiants de votre compte Albus Air"));
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(step1.isFinishing());
        click(login, "Créer un compte");
        step1 = next(login);
        // On the third entry, the positive answer starts an ACTION_VIEW intent and closes step
        // one.
        pick(step1, R.id.createAccountStep1ActivityListView, 2);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Intent.ACTION_VIEW, shadowOf(step1).getNextStartedActivity().getAction());
        assertTrue(step1.isFinishing());
        // Offline the steps do not open.
        online(false);
        click(login, "Créer un compte");
        assertEquals("Pour utiliser l'application votre appareil doit être connecté à Internet", alertMessage());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
