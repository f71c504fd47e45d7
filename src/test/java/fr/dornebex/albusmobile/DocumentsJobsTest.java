/*
 * Runs the document jobs against the stub server: listing and opening a patient's documents,
 * zooming the gallery image, replacing or leaving an existing prescription, sending new scans and
 * photos, and falling back to the device cache offline. Each job starts from a paid Home and adds
 * documents to the stub's cabinet with serverDocument. It then walks the screens with next and
 * returnResult and reads the shown rows or what the stub received. pinch and touch build
 * two-finger gestures by hand, and the zoom is read back from the image matrix.
 */
package fr.dornebex.albusmobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import androidx.test.platform.app.InstrumentationRegistry;

import com.zenmevex.ordoscan.ImageViewZoom;

import Models.Objects.PhotoInfo;

import fr.dornebex.albusmobile.Helpers.AppContext;

import server.StubServer;

public class DocumentsJobsTest extends DocumentsTestBase {
    /**
     * Fixed document ids; OLD is the second document of the list job.
     */
    static final String GUID = "6f1c2a9e-0b1d-4c55-9a77-2f7f3d0c1e11", OLD = "0a2b4c6d-1e3f-4a5b-8c7d-9e0f1a2b3c4d";

    @Test
    public void seesAPatientsDocumentsAndOpensOne() throws Exception {
        HomeActivity home = paidHome();
        serverDocument(GUID, 1, "T1", "Ordonnance initiale");
        Activity patient = patient(home);
        clickText(patient, "Voir les documents");
        SelectDocTypeActivity doc = next(patient);
        // Row 2 leads to a further choice, whose result returns to doc before the list opens.
        clickRow(doc, R.id.patientsActivityListView, 2);
        returnResult(doc, next(doc));
        ExistingPhotoOnServerActivity list = next(doc);
        assertEquals(1, count(list));
        clickRow(list, R.id.patientsActivityListView, 0);
        GalleryActivity gallery = next(list);
        ImageViewZoom image = gallery.findViewById(R.id.imageId);
        // The served image is 30 pixels wide, and the file is now held in the sent-files cache
        // under its id.
        assertEquals(30, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        assertNotNull(AppContext.getAppContext().getCache().getFilesSent().getByName(GUID));
        // The scale of the image fitted to the view, the base that the zoom is measured from.
        float fitted = scale(image);
        pinch(image, 100, 900);
        // Spreading from 100 to 900 is ninefold, yet the scale stops at four times the fitted one.
        assertEquals(4 * fitted, scale(image), 0.01);
        pinch(image, 1000, 300);
        pinch(image, 1000, 300);
        // Two pinches of 0.3 each would take 4 down to 0.36 of the fitted scale; it stops at the
        // fitted value instead.
        assertEquals(fitted, scale(image), 0.01);
    }

    @Test
    public void replacesATreatmentsPrescription() throws Exception {
        HomeActivity home = paidHome();
        serverDocument(GUID, 1, "T1", "Ordonnance initiale");
        SelectDocTypeActivity doc = scanPrescriptionOf(home, 1);
        // An existing prescription for T1 raises a choice before any scan.
        assertEquals("Document existant", shadowOf(alert()).getTitle());
        // The negative button replaces the document, so the scan below keeps the same id.
        press(DialogInterface.BUTTON_NEGATIVE);
        scan(doc);
        answer("Ordonnance renouvelée");
        next(doc);
        // The stub still holds one document under GUID, now with the new scan's description and
        // extension.
        waitUntil(() -> "Ordonnance renouvelée".equals(cabinet.documents.get(GUID).description));
        assertEquals(1, cabinet.documents.size());
        assertEquals(".png", cabinet.documents.get(GUID).extension);
    }

    @Test
    public void anExistingPrescriptionCanBeViewedOrLeftAlone() throws Exception {
        HomeActivity home = paidHome();
        serverDocument(GUID, 1, "T1", "Ordonnance initiale");
        SelectDocTypeActivity doc = scanPrescriptionOf(home, 1);
        // Neutral leaves the prescription alone and starts nothing; positive opens it in the
        // gallery.
        press(DialogInterface.BUTTON_NEUTRAL);
        assertNull(shadowOf(doc).getNextStartedActivity());
        doc = scanPrescriptionOf(home, 1);
        press(DialogInterface.BUTTON_POSITIVE);
        GalleryActivity gallery = next(doc);
        assertTrue(text(gallery, R.id.descriptionId).startsWith("Prescription - Ordonnance initiale - 15/03/2024"));
    }

    @Test
    public void withoutATreatmentAScanIsATemporaryDocumentOfThePatient() throws Exception {
        HomeActivity home = paidHome();
        SelectDocTypeActivity doc = scanPrescriptionOf(home, 0);
        scan(doc);
        // A description of 300 characters reaches the stub cut to 239.
        answer(new String(new char[300]).replace('\0', 'x'));
        next(doc);
        StubServer.Document sent = sent();
        // With treatment row 0 the document is linked to patient C1 rather than to a treatment.
        assertEquals(7, sent.type);
        assertEquals("C1", sent.linkId);
        assertEquals(1, sent.prescriptionType);
        assertEquals(239, sent.description.length());
    }

    @Test
    public void documentListIsNewestFirstFollowsTheServerAndFallsBackToTheCache() throws Exception {
        HomeActivity home = paidHome();
        serverDocument(GUID, 2, "C1", "Droits 2024");
        // OLD dates from an earlier year, so it lists second.
        serverDocument(OLD, 2, "C1", "Droits 2023").date = "010120230900";
        Activity patient = patient(home);
        ExistingPhotoOnServerActivity list = documents(patient);
        assertEquals("Attestation AMO - Droits 2024", row(list, 0));
        assertEquals("Attestation AMO - Droits 2023", row(list, 1));
        clickRow(list, R.id.patientsActivityListView, 0);
        // Opening both documents stores them in the device cache.
        next(list);
        clickRow(list, R.id.patientsActivityListView, 1);
        next(list);
        // Once OLD leaves the server, reloading the list drops it from the cache as well.
        cabinet.documents.remove(OLD);
        list = documents(patient);
        assertEquals(1, count(list));
        assertNull(AppContext.getAppContext().getCache().getFilesInCache().getByName(OLD));
        // Offline, only cached documents show, with an alert that says so.
        offline(true);
        list = documents(patient);
        assertTrue(alertMessage().startsWith("Seules les numérisations stockées dans votre appareil"));
        assertEquals("Attestation AMO - Droits 2024", row(list, 0));

        offline(false);
        // OLD returns with a newer date and heads the list, but it is no longer cached.
        serverDocument(OLD, 2, "C1", "Droits 2025").date = "010120250900";
        list = documents(patient);
        server.stop();
        clickRow(list, R.id.patientsActivityListView, 0);
        // Opening it with the stub stopped raises the application error and starts no screen.
        assertEquals("Erreur de l'application", shadowOf(alert()).getTitle());
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    /** "Voir les documents", then the patient's Attestation AMO documents. */
    static ExistingPhotoOnServerActivity documents(Activity patient) throws Exception {
        clickText(patient, "Voir les documents");
        SelectDocTypeActivity doc = next(patient);
        clickRow(doc, R.id.patientsActivityListView, 0);
        return next(doc);
    }

    static String row(ExistingPhotoOnServerActivity list, int position) {
        return rowText(list, R.id.patientsActivityListView, position, R.id.existingDataDescriptionItemTitle);
    }

    static int count(ExistingPhotoOnServerActivity list) {
        return ((ListView) list.findViewById(R.id.patientsActivityListView)).getAdapter().getCount();
    }

    /** Numériser, the patient, Prescription, the treatment row (0 none, 1 T1), Ordonnance: up to the scan or the "Document existant" choice. */
    static SelectDocTypeActivity scanPrescriptionOf(HomeActivity home, int treatment) throws Exception {
        click(home, R.id.homeAct_NumOrdoButton);
        choose(0);
        pickPatient(home);
        SelectDocTypeActivity doc = next(home);
        clickRow(doc, R.id.patientsActivityListView, 2);
        treatment(doc, treatment);
        // The kind screen returns Ordonnance to doc as an activity result.
        Activity kind = next(doc);
        clickText(kind, "Ordonnance");
        returnResult(doc, kind);
        return doc;
    }

    static float scale(ImageView v) {
        float[] m = new float[9];
        v.getImageMatrix().getValues(m);
        // The horizontal scale factor read from the image matrix.
        return m[Matrix.MSCALE_X];
    }

    /** Two fingers on the view, moved from one distance apart to another. */
    static void pinch(View v, float from, float to) {
        // All events share the down time t, and the moves come every 20 ms.
        long t = SystemClock.uptimeMillis();
        touch(v, t, MotionEvent.ACTION_DOWN, 1, from);
        // Second finger down, with pointer index 1 packed into the action's index bits.
        touch(v, t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, from);
        for (int i = 1; i <= 10; i++)
            touch(v, t + i * 20, MotionEvent.ACTION_MOVE, 2, from + (to - from) * i / 10);
        touch(v, t + 220, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, to);
        touch(v, t + 240, MotionEvent.ACTION_UP, 1, to);
    }

    static void touch(View v, long t, int action, int fingers, float span) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
        for (int i = 0; i < fingers; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            // The fingers sit on either side of x 500, span apart: finger 0 at 500 − span/2 and
            // finger 1 at 500 + span/2.
            coords[i].x = 500 + (i == 0 ? -span : span) / 2;
            coords[i].y = 500;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // The event carries every pointer's properties and coordinates from the touchscreen
        // source, goes straight to the view and is then recycled.
        MotionEvent e = MotionEvent.obtain(t, t, action, fingers, props, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
        v.onTouchEvent(e);
        e.recycle();
    }

    /** The gallery, recreated by the system once its photos' hand-off is gone, closes instead of crashing. */
    @Test
    public void galleryRecreatedWithoutItsPhotosCloses() {
        ActivityController<GalleryActivity> gallery = Robolectric.buildActivity(GalleryActivity.class).setup(new Bundle());
        assertTrue(gallery.get().isFinishing());
        gallery.destroy();
    }

    @Test
    public void aPhotoAfterAPrescriptionLeftAloneIsANewDocument() throws Exception {
        HomeActivity home = paidHome();
        serverDocument(GUID, 1, "T1", "Ordonnance initiale");
        scanPrescriptionOf(home, 1);
        press(DialogInterface.BUTTON_NEUTRAL);
        takePhoto(home, "Plaie au talon");
        // A second document appears, and the prescription that was left alone keeps its
        // description.
        waitUntil(() -> cabinet.documents.size() == 2);
        assertEquals("Ordonnance initiale", cabinet.documents.get(GUID).description);
    }

    @Test
    public void photosTheServerHoldsWhileStillQueuedAreListedAsQueued() throws Exception {
        HomeActivity home = paidHome();
        // The two photos stay in the send queue, as the loop below reads them there.
        TransfersJobsTest.sendingMode(home, "1");
        takePhoto(home, "Pansement du lundi");
        takePhoto(home, "Pansement du mardi");
        for (PhotoInfo queued : AppContext.getAppContext().getCache().getFilesToSend())
            serverDocument(queued.getName(), 6, "T1", "Copie serveur");
        Activity patient = patient(home);
        clickText(patient, "Voir les documents");
        SelectDocTypeActivity doc = next(patient);
        clickRow(doc, R.id.patientsActivityListView, 4);
        returnResult(doc, next(doc));
        ExistingPhotoOnServerActivity list = next(doc);
        // Each photo is listed once, not twice.
        assertEquals(2, count(list));
        assertTrue(row(list, 0).startsWith("Photo - Pansement du "));
        assertTrue(row(list, 1).startsWith("Photo - Pansement du "));
    }

    @Test
    public void aDescriptionLeftOpenByAClosedScreenIsNotShownAgain() throws Exception {
        HomeActivity home = paidHome();
        click(home, R.id.homeAct_TakePhotoButton);
        choose(0);
        pickPatient(home);
        SelectDocTypeActivity doc = next(home);
        treatment(doc, 1);
        // The shot leaves the description dialog open while its screen is destroyed.
        shoot(doc, started(doc));
        AlertDialog left = alert();
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(doc);
        takePhoto(home, "Plaie au talon");
        // The dialog of the destroyed screen is no longer showing, and the new photo is sent with
        // its own description.
        assertFalse(left.isShowing());
        assertEquals("Plaie au talon", sent().description);
    }

    /** The document type choice and the documents' list, recreated by the system once their hand-off is gone, close instead of crashing or standing half set up. */
    @Test
    public void documentScreensRecreatedWithoutTheirHandOffClose() {
        assertTrue(Robolectric.buildActivity(SelectDocTypeActivity.class).setup(new Bundle()).get().isFinishing());
        assertTrue(Robolectric.buildActivity(ExistingPhotoOnServerActivity.class).setup(new Bundle()).get().isFinishing());
    }

    @Test
    public void aDocumentWithoutADateOpensWithoutOne() throws Exception {
        HomeActivity home = paidHome();
        serverDocument(GUID, 1, "T1", "Ordonnance initiale").date = null;
        SelectDocTypeActivity doc = scanPrescriptionOf(home, 1);
        press(DialogInterface.BUTTON_POSITIVE);
        GalleryActivity gallery = next(doc);
        // With no date, nothing follows the description.
        assertEquals("Prescription - Ordonnance initiale", text(gallery, R.id.descriptionId));
    }
}
