package fr.dornebex.albusmobile;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.FrameLayout;

import org.junit.Test;

import com.zenmevex.ordoscan.OrdoScanActivity;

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
}
