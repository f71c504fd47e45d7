/*
 * Checks that the manifest's launcher is LoginActivity, with both credential fields as EditText
 * and the version label filled in, using only launch against an empty StubServer.
 */
package fr.dornebex.albusmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;

public class LoginScreenTest extends JobTestBase {
    @Test
    public void launcherShowsTheLoginFieldsAndVersion() throws Exception {
        Activity login = launch();
        assertTrue(login instanceof LoginActivity);
        assertTrue(login.findViewById(R.id.LoginAct_txtUserName) instanceof EditText);
        assertTrue(login.findViewById(R.id.LoginAct_txtPassword) instanceof EditText);
        assertEquals("Version : 3.7.1", text(login, R.id.LoginAct_LblVersion));
    }
}
