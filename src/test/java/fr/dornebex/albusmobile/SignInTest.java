package fr.dornebex.albusmobile;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;

import server.StubServer;

public class SignInTest extends JobTestBase {
    @Test
    public void signsInThroughTheServerAndReachesHome() throws Exception {
        StubServer.Account account = server.addAccount("ide@exemple.fr", "secret", 0, true);
        server.addCabinet(account, "CAB1", "Cabinet des Lilas");
        HomeActivity home = signIn("ide@exemple.fr", "secret");
        assertNotNull(home.findViewById(R.id.homeAct_txtRssTitle));
    }
}
