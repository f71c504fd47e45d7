/*
 * Drives the document capture flows end to end against a StubServer. It covers scanning a
 * prescription through OrdoScanActivity, taking photos, handing over scans and photos kept
 * offline, picking from the album, and refusals caused by subscription, camera or network. Tests
 * start from paidHome() or the local toolboxHome(). They answer chooser dialogs, pass activity
 * results back by hand with inherited helpers, and inspect the document the server received
 * through sent(). The offline tests write files in their offline half and read them in their
 * online half, so the first half must leave exactly one kept item for row 0.
 */
package fr.dornebex.albusmobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

import com.zenmevex.ordoscan.OrdoScanActivity;

import fr.dornebex.albusmobile.Helpers.Helper;

import server.StubServer;

public class ScanJobsTest extends DocumentsTestBase {
    @Test
    public void scansAPrescriptionForAPatient() throws Exception {
        HomeActivity home = paidHome();
        click(home, R.id.homeAct_NumOrdoButton);
        // In the paid flow, option 0 of the chooser leads to picking a patient for a new capture;
        // option 1 opens the CaptureActivity list of kept or album images.
        choose(0);
        pickPatient(home);
        SelectDocTypeActivity doc = next(home);
        // Row 2 is the prescription type, which asks for a treatment and then for the kind of
        // prescription.
        clickRow(doc, R.id.patientsActivityListView, 2);
        treatment(doc, 1);
        Activity kind = next(doc);
        clickText(kind, "Ordonnance");
        returnResult(doc, kind);
        OrdoScanActivity scan = next(doc);
        // shoot supplies the camera image for the capture intent that the scan screen starts on
        // opening.
        shoot(scan, started(scan));
        ImageView shown = scan.findViewById(R.id.ordoscan_image_container);
        click(scan, R.id.ordoscan_button_constrastminus2);
        // Pixel (5, 5) lies in the dark corner of the shot.
        int flattest = Color.red(((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(5, 5));
        click(scan, R.id.ordoscan_button_constrast1);
        // "+1" shows more contrast than "-2": its dark corner is darker.
        assertTrue(Color.red(((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(5, 5)) < flattest);
        click(scan, R.id.ordoscan_button_rotation_right);
        click(scan, R.id.ordoscan_button_validate);
        // Validation finishes the scan screen asynchronously, so the test polls until it is
        // finishing before reading its result.
        waitUntil(scan::isFinishing);
        returnResult(doc, scan);
        answer("Ordonnance du Dr House");
        next(doc);
        StubServer.Document sent = sent();
        // Turned a quarter to the right: 40 by 30, the dark corner at the top right.
        Bitmap stored = BitmapFactory.decodeByteArray(sent.bytes, 0, sent.bytes.length);
        // A 40 by 30 result means the shot was 30 wide and 40 high. Its dark top-left corner,
        // turned clockwise, lands at the top right, hence (35, 5) dark and (5, 5) light.
        assertEquals(40, stored.getWidth());
        assertEquals(30, stored.getHeight());
        assertTrue(Color.red(stored.getPixel(35, 5)) < 100 && Color.red(stored.getPixel(5, 5)) > 150);
        assertEquals(1, sent.type);
        // A prescription is linked to the chosen treatment T1, not to the customer. Its ".png"
        // extension follows from the ".new.png" file that OrdoScanActivity returns.
        assertEquals("T1", sent.linkId);
        assertEquals(1, sent.prescriptionType);
        assertEquals("Ordonnance du Dr House", sent.description);
        assertEquals(".png", sent.extension);
        Activity patient = patient(home);
        clickText(patient, "Voir les documents");
        doc = next(patient);
        clickRow(doc, R.id.patientsActivityListView, 2);
        returnResult(doc, next(doc));
        // Listed documents are titled with the type name, " - ", and the typed description.
        assertEquals("Prescription - Ordonnance du Dr House", rowText(next(doc), R.id.patientsActivityListView, 0, R.id.existingDataDescriptionItemTitle));
    }

    @Test
    public void takesAPhotoForAPatient() throws Exception {
        takePhoto(paidHome(), "Plaie au talon");
        StubServer.Document sent = sent();
        // A photo is sent as type 6 with ".jpg", linked to T1 like a prescription.
        assertEquals(6, sent.type);
        assertEquals("T1", sent.linkId);
        assertEquals(".jpg", sent.extension);
    }

    @Test
    public void givesAScanTakenOfflineToAPatient() throws Exception {
        HomeActivity home = paidHome();
        offline(true);
        click(home, R.id.homeAct_NumOrdoButton);
        // Offline, a notice appears first; its positive button carries on with the capture.
        press(DialogInterface.BUTTON_POSITIVE);
        scan(home);
        assertTrue(alertMessage().contains("numérisée avec succès"));
        File[] kept = new File(Helper.getScansMadeOfflineFolderPath(home)).listFiles();
        // Exactly one scan must be kept, so the online half can open it as row 0.
        assertEquals(1, kept.length);

        offline(false);
        click(home, R.id.homeAct_NumOrdoButton);
        choose(1);
        CaptureActivity capture = next(home);
        clickRow(capture, R.id.captureListView, 0);
        pickPatient(capture);
        SelectDocTypeActivity doc = next(capture);
        // Row 0 asks for no treatment. The document is type 2 and is linked to the customer C1
        // instead.
        clickRow(doc, R.id.patientsActivityListView, 0);
        answer("Attestation de droits");
        next(doc);
        assertEquals(2, sent().type);
        assertEquals("C1", sent().linkId);
        // Once sent, the kept scan is removed from disk.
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
        // The album result is a file URI. It opens OrdoScanActivity without its camera button,
        // since there is nothing to retake.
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
        assertEquals(3, sent().type);
    }

    @Test
    public void listsPhotosTakenOfflineAndGivesOneAsAPhoto() throws Exception {
        HomeActivity home = paidHome();
        click(home, R.id.homeAct_TakePhotoButton);
        choose(1);
        // With nothing kept, the list shows one placeholder row in the platform's simple text1
        // layout.
        assertEquals("Aucune photo n'a été trouvée.", rowText(next(home), R.id.captureListView, 0, android.R.id.text1));
        offline(true);
        click(home, R.id.homeAct_TakePhotoButton);
        press(DialogInterface.BUTTON_POSITIVE);
        // The offline photo is taken straight from Home, with no OrdoScanActivity step.
        shoot(home, started(home));
        offline(false);
        click(home, R.id.homeAct_TakePhotoButton);
        choose(1);
        CaptureActivity capture = next(home);
        assertEquals("Photo", rowText(capture, R.id.captureListView, 0, R.id.captureTitle));
        assertTrue(rowText(capture, R.id.captureListView, 0, R.id.captureSubtitle).startsWith("Prise le "));
        clickRow(capture, R.id.captureListView, 0);
        pickPatient(capture);
        SelectDocTypeActivity doc = next(capture);
        // A kept photo skips the type list and goes straight to the treatment choice, then is sent
        // as type 6.
        treatment(doc, 1);
        answer("Escarre");
        next(doc);
        assertEquals(6, sent().type);
    }

    @Test
    public void aToolboxAccountScansWithoutChoiceAndKeepsOfflinePhotos() throws Exception {
        HomeActivity home = toolboxHome();
        click(home, R.id.homeAct_TakePhotoButton);
        // A toolbox account gets no chooser. The photo button opens ARDPromotionActivity, and the
        // scan button opens OrdoScanActivity directly.
        assertEquals(ARDPromotionActivity.class.getName(), startedClass(home));
        click(home, R.id.homeAct_NumOrdoButton);
        assertEquals(OrdoScanActivity.class.getName(), startedClass(home));
        offline(true);
        click(home, R.id.homeAct_TakePhotoButton);
        // For this account, an offline photo starts with no notice to press and is saved in the
        // offline photos folder.
        File photo = shoot(home, started(home));
        assertTrue(alertMessage().contains("photo a été enregistrée"));
        assertEquals(Helper.getPhotosMadeOfflineFolderPath(home), photo.getParent());
    }

    @Test
    public void offlineNoticeIsSkippedOnceDismissedForGoodPerKind() throws Exception {
        HomeActivity home = paidHome();
        offline(true);
        click(home, R.id.homeAct_NumOrdoButton);
        AlertDialog notice = alert();
        // The negative button dismisses the notice for good and still starts the scan.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(OrdoScanActivity.class.getName(), startedClass(home));
        click(home, R.id.homeAct_NumOrdoButton);
        assertEquals(OrdoScanActivity.class.getName(), startedClass(home));
        // The second press opens the scan with no new dialog: the last dialog is still the first
        // notice.
        assertSame(notice, alert());
        click(home, R.id.homeAct_TakePhotoButton);
        // Dismissing the scan notice leaves the photo notice in place, so each kind is remembered
        // on its own.
        assertTrue(alertMessage().contains("prendre une photo sans connexion"));
    }

    @Test
    public void captureNeedsGedPatientsAndACamera() throws Exception {
        paidHome();
        // The flags are changed before a fresh signIn so that the new Home sees them.
        account.gedReady = false;
        HomeActivity home = signIn("ide@exemple.fr", "secret");
        click(home, R.id.homeAct_NumOrdoButton);
        choose(0);
        assertEquals("Action impossible", shadowOf(alert()).getTitle());
        account.gedReady = true;
        account.patients = false;
        home = signIn("ide@exemple.fr", "secret");
        click(home, R.id.homeAct_TakePhotoButton);
        choose(0);
        assertEquals("La gestion des patients n'est pas comprise dans votre abonnement.", alertMessage());
        // With no camera, an offline scan is refused after the notice, and nothing is started.
        shadowOf(home.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
        offline(true);
        click(home, R.id.homeAct_NumOrdoButton);
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(alertMessage().contains("munis d'un appareil photo"));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void ordoScanOffersFiveContrastsRotationRetakeAndCancel() throws Exception {
        HomeActivity home = toolboxHome();
        click(home, R.id.homeAct_NumOrdoButton);
        OrdoScanActivity scan = next(home);
        File shot = shoot(scan, started(scan));
        String base = shot.getPath().replace(".jpg", "");
        for (String level : new String[]{"p0", "p1", "p2", "p3", "p4"})
            assertTrue(level, new File(base + level + ".jpg").exists());
        click(scan, R.id.ordoscan_button_constrastminus2);
        click(scan, R.id.ordoscan_button_rotation_right);
        // After rotation, the shown image is 40 wide, like the stored one in
        // scansAPrescriptionForAPatient.
        assertEquals(40, ((BitmapDrawable) ((ImageView) scan.findViewById(R.id.ordoscan_image_container)).getDrawable()).getBitmap().getWidth());
        click(scan, R.id.ordoscan_button_validate);
        waitUntil(scan::isFinishing);
        // The "-2" contrast maps to the p0 variant, so the result path is base + "p0.new.png".
        assertEquals(base + "p0.new.png", shadowOf(scan).getResultIntent().getStringExtra("ORDOSCAN_PATH"));
        // Polls until the shot's folder holds a single file, as the other files are removed after
        // validation.
        waitUntil(() -> shot.getParentFile().list().length == 1);

        click(home, R.id.homeAct_NumOrdoButton);
        OrdoScanActivity again = next(home);
        // Consumes the camera intent started on opening, so the next started() returns the
        // retake's intent.
        started(again);
        click(again, R.id.ordoscan_button_camera);
        // Cancelling the retaken camera finishes the scan screen with RESULT_CANCELED.
        shadowOf(again).receiveResult(started(again), Activity.RESULT_CANCELED, null);
        waitIdle();
        assertTrue(again.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(again).getResultCode());
    }

    /** A toolbox-level (LoginType 1) account's Home. */
    HomeActivity toolboxHome() throws Exception {
        // Uses its own address, distinct from the one paidHome signs in with.
        server.addCabinet(server.addAccount("outils@exemple.fr", "secret", 1, true), "CAB2", "Cabinet Outils");
        return signIn("outils@exemple.fr", "secret");
    }

    @Test
    public void aLargeUprightShotIsShownSampledDownAndARetakeDropsTheFirstShot() throws Exception {
        HomeActivity home = toolboxHome();
        click(home, R.id.homeAct_NumOrdoButton);
        OrdoScanActivity scan = next(home);
        Intent capture = started(scan);
        Uri target = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI may map to a file through Media.files. Otherwise its path is taken as the
        // file itself.
        File first = Media.files.getOrDefault(target, new File(target.getPath()));
        try (FileOutputStream os = new FileOutputStream(first)) {
            // An all-zero 600 by 900 upright JPEG is enough to test downsampling of a large shot.
            Bitmap.createBitmap(600, 900, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        shadowOf(scan).receiveResult(capture, Activity.RESULT_OK, null);
        waitIdle();
        // A displayed width below 600 shows the shot was sampled down for display.
        assertTrue(((BitmapDrawable) ((ImageView) scan.findViewById(R.id.ordoscan_image_container)).getDrawable()).getBitmap().getWidth() < 600);
        // The shots are named to the second.
        Thread.sleep(1000);
        click(scan, R.id.ordoscan_button_camera);
        File second = shoot(scan, started(scan));
        assertTrue(second.exists());
        // After a retake, only the new shot remains on disk.
        assertFalse(first.exists());
    }

    @Test
    public void aDamagedOfflineScanShowsAnErrorInsteadOfWaitingForever() throws Exception {
        HomeActivity home = paidHome();
        offline(true);
        click(home, R.id.homeAct_NumOrdoButton);
        press(DialogInterface.BUTTON_POSITIVE);
        scan(home);
        try (FileOutputStream os = new FileOutputStream(new File(Helper.getScansMadeOfflineFolderPath(home)).listFiles()[0])) {
            // Replaces the kept scan with a single byte so that it no longer decodes as an image.
            os.write(1);
        }
        // As on a device, a file that is no image decodes to nothing.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        offline(false);
        click(home, R.id.homeAct_NumOrdoButton);
        choose(1);
        CaptureActivity capture = next(home);
        clickRow(capture, R.id.captureListView, 0);
        pickPatient(capture);
        SelectDocTypeActivity doc = next(capture);
        clickRow(doc, R.id.patientsActivityListView, 0);
        answer("Attestation de droits");
        assertEquals("Erreur de l'application", shadowOf(alert()).getTitle());
        // Instead of waiting forever, the upload fails with an application-error alert, and the
        // server receives no document.
        assertTrue(cabinet.documents.isEmpty());
    }

    @Test
    public void withoutAnAlbumApplicationPickingSaysSo() throws Exception {
        HomeActivity home = paidHome();
        click(home, R.id.homeAct_NumOrdoButton);
        choose(1);
        CaptureActivity capture = next(home);
        // With checkActivities on, Robolectric throws when no activity resolves an intent. The
        // album pick therefore finds no application and takes its error path.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(capture, R.id.captureBtPickFromAlbum);
        assertEquals("Une erreur est survenue. Veuillez choisir votre image à partir d'une autre application.", alertMessage());
    }
}
