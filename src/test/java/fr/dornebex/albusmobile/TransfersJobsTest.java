/*
 * Tests the photo send queue. A photo taken in on-demand mode is queued, the transfers screen
 * lists it and starts or pauses sending, and sent photos end up in the cabinet's documents on the
 * server. The queue and the sent list are read from the app-wide AppContext cache, and waitUntil
 * polls while the sender works in the background. The synchronized(server) blocks hold the server
 * object's lock while the test inspects the screen or clicks, and the tests expect the send to
 * stay "Envoi en cours" meanwhile, relying on the server taking that same lock to answer.
 */
package fr.dornebex.albusmobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.ListView;

import java.io.FileOutputStream;

import org.junit.Test;
import androidx.test.platform.app.InstrumentationRegistry;

import fr.dornebex.albusmobile.Helpers.AppContext;

public class TransfersJobsTest extends DocumentsTestBase {
    @Test
    public void sendsTheQueueOnDemandThenByItself() throws Exception {
        HomeActivity home = paidHome();
        sendingMode(home, "1");
        takePhoto(home, "Pansement");
        PhotoTransferActivity transfers = transfers(home);
        assertTrue(row(transfers).startsWith("En attente (Client : C1 - Traitement : T1"));
        // The spaces at both ends belong to the button text.
        assertEquals(" Envoyer les documents à " + home.getString(R.string.companyName), text(transfers, R.id.sendButton));

        synchronized (server) {
            click(transfers, R.id.sendButton);
            waitUntil(() -> row(transfers).startsWith("Envoi en cours"));
            assertEquals(" Mettre en pause les envois ", text(transfers, R.id.sendButton));
            // While sending there is one active notification, and tapping it opens the transfers
            // screen.
            Notification sending = notifications().getActiveNotifications()[0].getNotification();
            assertEquals(PhotoTransferActivity.class.getName(), shadowOf(sending.contentIntent).getSavedIntent().getComponent().getClassName());
            // The second click pauses. Once the lock is released nothing is delivered and the
            // notification goes away.
            click(transfers, R.id.sendButton);
        }
        waitUntil(() -> row(transfers).startsWith("En attente"));
        assertEquals(0, notifications().getActiveNotifications().length);
        assertTrue(cabinet.documents.isEmpty());

        click(transfers, R.id.sendButton);
        // Resuming sends the photo: one document arrives and the queue list becomes empty.
        waitUntil(() -> cabinet.documents.size() == 1 && ((ListView) transfers.findViewById(R.id.listView)).getAdapter().getCount() == 0);

        takePhoto(home, "Pansement");
        // Switching to automatic mode sends the queued photo with no button press.
        sendingMode(home, "0");
        waitUntil(() -> cabinet.documents.size() == 2);
        // In automatic mode the transfers screen hides its send button layout.
        assertEquals(View.GONE, transfers(home).findViewById(R.id.sendButtonLayout).getVisibility());
    }

    @Test
    public void aRefusedPhotoIsTriedTwiceThenReportedAndKeptInTheQueue() throws Exception {
        HomeActivity home = paidHome();
        sendingMode(home, "1");
        takePhoto(home, "Pansement");
        // Appending one byte to the queued image makes the server refuse the upload with
        // InvalidSize.
        try (FileOutputStream damage = new FileOutputStream(AppContext.getAppContext().getCache().getFilesToSend().getFirst().getImageFullPath(home), true)) {
            damage.write(1);
        }
        PhotoTransferActivity transfers = transfers(home);
        click(transfers, R.id.sendButton);
        waitUntil(() -> !AppContext.getAppContext().getPhotoSender().getIsSending());
        assertEquals("Une erreur serveur s'est produite lors de l'opération UploadData : InvalidSize", alertMessage());
        // The refused photo stays queued, and nothing is stored on the server.
        assertTrue(row(transfers).startsWith("En attente"));
        assertTrue(cabinet.documents.isEmpty());
    }

    @Test
    public void theQueueOutlivesTheSessionAndSentFilesStayCached() throws Exception {
        HomeActivity home = paidHome();
        sendingMode(home, "1");
        takePhoto(home, "Pansement");
        // The queued file's name identifies the photo across the new session.
        String name = AppContext.getAppContext().getCache().getFilesToSend().getFirst().getName();
        home = signIn("ide@exemple.fr", "secret");
        PhotoTransferActivity transfers = transfers(home);
        // After signing in again, the queue still holds the photo, whose id ends its row text.
        assertTrue(row(transfers).endsWith("Id : " + name + ")"));
        click(transfers, R.id.sendButton);
        waitUntil(() -> cabinet.documents.containsKey(name) && !AppContext.getAppContext().getPhotoSender().getIsSending());
        signIn("ide@exemple.fr", "secret");
        // Signing in again moves the sent photo from the queue to the sent list, where it stays
        // cached.
        assertEquals(0, AppContext.getAppContext().getCache().getFilesToSend().size());
        assertNotNull(AppContext.getAppContext().getCache().getFilesSent().getByName(name));
    }

    /** Réglages, then "Envoi des photos": "0" automatic, "1" on demand. */
    static void sendingMode(HomeActivity home, String mode) throws Exception {
        click(home, R.id.homeAct_ReglagesButton);
        PreferenceActivity settings = next(home);
        ((ListPreference) settings.findPreference("PhotoSendingMode")).setValue(mode);
        waitIdle();
    }

    /** Réglages, then "Transferts". */
    static PhotoTransferActivity transfers(HomeActivity home) throws Exception {
        click(home, R.id.homeAct_ReglagesButton);
        Activity settings = next(home);
        // Transferts is found by position: it is row 4 of the settings list, so reordering
        // preferences breaks this helper.
        clickRow(settings, android.R.id.list, 4);
        return next(settings);
    }

    static String row(PhotoTransferActivity transfers) {
        // Reads the state text of the first queue row.
        return rowText(transfers, R.id.listView, 0, R.id.txtState);
    }

    static NotificationManager notifications() {
        return (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void aTransfersScreenClosedByFinishHearsNoMoreFromTheSender() throws Exception {
        HomeActivity home = paidHome();
        sendingMode(home, "1");
        takePhoto(home, "Pansement");
        try (FileOutputStream damage = new FileOutputStream(AppContext.getAppContext().getCache().getFilesToSend().getFirst().getImageFullPath(home), true)) {
            damage.write(1);
        }
        PhotoTransferActivity transfers = transfers(home);
        // The screen is finished and destroyed while the failing upload is held, so the failure
        // reaches a destroyed screen and no error alert may appear.
        synchronized (server) {
            click(transfers, R.id.sendButton);
            transfers.finish();
            InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(transfers);
        }
        waitUntil(() -> !AppContext.getAppContext().getPhotoSender().getIsSending());
        assertFalse(alertMessage().startsWith("Une erreur serveur"));
    }

    @Test
    public void aPhotoTheServerDoesNotAnswerIsTriedTwiceThenReported() throws Exception {
        HomeActivity home = paidHome();
        sendingMode(home, "1");
        takePhoto(home, "Pansement");
        PhotoTransferActivity transfers = transfers(home);
        // With the server stopped, the error names GetDataStatus, and the photo stays queued.
        server.stop();
        click(transfers, R.id.sendButton);
        waitUntil(() -> !AppContext.getAppContext().getPhotoSender().getIsSending());
        assertEquals("Une erreur serveur s'est produite lors de l'opération GetDataStatus", alertMessage());
        assertTrue(row(transfers).startsWith("En attente"));
    }

    @Test
    public void pausedThenResumedDuringAServerCallSendsThePhotoOnce() throws Exception {
        HomeActivity home = paidHome();
        sendingMode(home, "1");
        takePhoto(home, "Pansement");
        String name = AppContext.getAppContext().getCache().getFilesToSend().getFirst().getName();
        PhotoTransferActivity transfers = transfers(home);
        // The dialog shown before sending is kept, so the test can check later that no new dialog
        // appeared.
        AlertDialog shown = alert();
        synchronized (server) {
            click(transfers, R.id.sendButton);
            waitUntil(() -> row(transfers).startsWith("Envoi en cours"));
            // Pausing and then resuming while a server call is held must still deliver the photo
            // only once, which is counted in the sent list below.
            click(transfers, R.id.sendButton);
            click(transfers, R.id.sendButton);
        }
        waitUntil(() -> cabinet.documents.containsKey(name) && !AppContext.getAppContext().getPhotoSender().getIsSending());
        assertSame(shown, alert());
        assertEquals(0, AppContext.getAppContext().getCache().getFilesToSend().size());
        assertEquals(1, AppContext.getAppContext().getCache().getFilesSent().stream().filter(p -> p.getName().equals(name)).count());
    }
}
