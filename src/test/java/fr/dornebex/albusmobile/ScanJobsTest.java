package fr.dornebex.albusmobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.io.File;

import org.junit.Test;

import com.zenmevex.ordoscan.OrdoScanActivity;

import fr.dornebex.albusmobile.Helpers.Helper;

import server.StubServer;

public class ScanJobsTest extends DocumentsTestBase {
    @Test
    public void scansAPrescriptionForAPatient() throws Exception {
        HomeActivity home = paidHome();
        click(home, R.id.homeAct_NumOrdoButton);
        choose(0);
        pickPatient(home);
        SelectDocTypeActivity doc = next(home);
        clickRow(doc, R.id.patientsActivityListView, 2);
        SelectTreatmentActivity treatments = next(doc);
        clickRow(treatments, R.id.patientsActivityListView, 1);
        returnResult(doc, treatments);
        Activity kind = next(doc);
        clickText(kind, "Ordonnance");
        returnResult(doc, kind);
        OrdoScanActivity scan = next(doc);
        shoot(scan, started(scan));
        click(scan, R.id.ordoscan_button_constrast1);
        click(scan, R.id.ordoscan_button_rotation_right);
        click(scan, R.id.ordoscan_button_validate);
        waitUntil(scan::isFinishing);
        returnResult(doc, scan);
        answer("Ordonnance du Dr House");
        GalleryActivity gallery = next(doc);
        waitUntil(() -> cabinet.documents.size() == 1);
        StubServer.Document sent = cabinet.documents.values().iterator().next();
        assertEquals(1, sent.type);
        assertEquals("T1", sent.linkId);
        assertEquals(1, sent.prescriptionType);
        assertEquals("Ordonnance du Dr House", sent.description);
        assertEquals(".png", sent.extension);
    }

    @Test
    public void takesAPhotoForAPatient() throws Exception {
        HomeActivity home = paidHome();
        click(home, R.id.homeAct_TakePhotoButton);
        choose(0);
        pickPatient(home);
        SelectDocTypeActivity doc = next(home);
        SelectTreatmentActivity treatments = next(doc);
        clickRow(treatments, R.id.patientsActivityListView, 1);
        returnResult(doc, treatments);
        shoot(doc, started(doc));
        answer("Plaie au talon");
        GalleryActivity gallery = next(doc);
        waitUntil(() -> cabinet.documents.size() == 1);
        StubServer.Document sent = cabinet.documents.values().iterator().next();
        assertEquals(6, sent.type);
        assertEquals("T1", sent.linkId);
        assertEquals(".jpg", sent.extension);
    }

    @Test
    public void givesAScanTakenOfflineToAPatient() throws Exception {
        HomeActivity home = paidHome();
        offline(true);
        click(home, R.id.homeAct_NumOrdoButton);
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        OrdoScanActivity scan = next(home);
        shoot(scan, started(scan));
        click(scan, R.id.ordoscan_button_validate);
        waitUntil(scan::isFinishing);
        returnResult(home, scan);
        assertTrue(alertMessage().contains("numérisée avec succès"));
        File[] kept = new File(Helper.getScansMadeOfflineFolderPath(home)).listFiles();
        assertEquals(1, kept.length);

        offline(false);
        click(home, R.id.homeAct_NumOrdoButton);
        choose(1);
        CaptureActivity capture = next(home);
        clickRow(capture, R.id.captureListView, 0);
        pickPatient(capture);
        SelectDocTypeActivity doc = next(capture);
        clickRow(doc, R.id.patientsActivityListView, 0);
        answer("Attestation de droits");
        next(doc);
        waitUntil(() -> cabinet.documents.size() == 1);
        StubServer.Document sent = cabinet.documents.values().iterator().next();
        assertEquals(2, sent.type);
        assertEquals("C1", sent.linkId);
        assertFalse(kept[0].exists());
    }

    @Test
    public void scansAnImageFromTheAlbumForAPatient() throws Exception {
        HomeActivity home = paidHome();
        click(home, R.id.homeAct_NumOrdoButton);
        choose(1);
        CaptureActivity capture = next(home);
        click(capture, R.id.captureBtPickFromAlbum);
        Intent pick = started(capture);
        File picked = new File(context().getExternalFilesDir(null), "ordo.jpg");
        writeImage(picked);
        shadowOf(capture).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        OrdoScanActivity scan = next(capture);
        assertEquals(View.GONE, scan.findViewById(R.id.ordoscan_button_camera).getVisibility());
        click(scan, R.id.ordoscan_button_validate);
        waitUntil(scan::isFinishing);
        returnResult(capture, scan);
        pickPatient(capture);
        SelectDocTypeActivity doc = next(capture);
        clickRow(doc, R.id.patientsActivityListView, 1);
        answer("Mutuelle");
        next(doc);
        waitUntil(() -> cabinet.documents.size() == 1);
        assertEquals(3, cabinet.documents.values().iterator().next().type);
    }
}
