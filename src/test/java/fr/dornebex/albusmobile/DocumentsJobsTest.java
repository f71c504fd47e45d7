package fr.dornebex.albusmobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;

import com.zenmevex.ordoscan.ImageViewZoom;
import com.zenmevex.ordoscan.OrdoScanActivity;

import fr.dornebex.albusmobile.Helpers.AppContext;

public class DocumentsJobsTest extends DocumentsTestBase {
    static final String GUID = "6f1c2a9e-0b1d-4c55-9a77-2f7f3d0c1e11";

    @Test
    public void seesAPatientsDocumentsAndOpensOne() throws Exception {
        HomeActivity home = paidHome();
        serverDocument(GUID, 1, "T1", "Ordonnance initiale");
        click(home, R.id.homeAct_PatientsButton);
        Activity search = next(home);
        clickText(search, "Rechercher");
        Activity customers = next(search);
        clickRow(customers, R.id.patientsActivityListView, 0);
        Activity patient = next(customers);
        clickText(patient, "Voir les documents");
        SelectDocTypeActivity doc = next(patient);
        clickRow(doc, R.id.patientsActivityListView, 2);
        SelectTreatmentActivity treatments = next(doc);
        returnResult(doc, treatments);
        ExistingPhotoOnServerActivity list = next(doc);
        ListView rows = list.findViewById(R.id.patientsActivityListView);
        assertEquals(1, rows.getAdapter().getCount());
        clickRow(list, R.id.patientsActivityListView, 0);
        GalleryActivity gallery = next(list);
        ImageViewZoom image = gallery.findViewById(R.id.imageId);
        assertEquals(30, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        assertNotNull(AppContext.getAppContext().getCache().getFilesSent().getByName(GUID));
        float fitted = scale(image);
        pinch(image, 100, 900);
        assertEquals(4 * fitted, scale(image), 0.01);
        pinch(image, 1000, 300);
        pinch(image, 1000, 300);
        assertEquals(fitted, scale(image), 0.01);
    }

    @Test
    public void replacesATreatmentsPrescription() throws Exception {
        HomeActivity home = paidHome();
        serverDocument(GUID, 1, "T1", "Ordonnance initiale");
        SelectDocTypeActivity doc = scanPrescriptionOf(home);
        assertEquals("Document existant", shadowOf(alert()).getTitle());
        alert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        OrdoScanActivity scan = next(doc);
        shoot(scan, started(scan));
        click(scan, R.id.ordoscan_button_validate);
        waitUntil(scan::isFinishing);
        returnResult(doc, scan);
        answer("Ordonnance renouvelée");
        next(doc);
        waitUntil(() -> "Ordonnance renouvelée".equals(cabinet.documents.get(GUID).description));
        assertEquals(1, cabinet.documents.size());
        assertEquals(".png", cabinet.documents.get(GUID).extension);
    }

    /** Numériser, the patient, Prescription, treatment T1, Ordonnance: up to the scan or the "Document existant" choice. */
    static SelectDocTypeActivity scanPrescriptionOf(HomeActivity home) throws Exception {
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
        return doc;
    }

    static float scale(ImageView v) {
        float[] m = new float[9];
        v.getImageMatrix().getValues(m);
        return m[Matrix.MSCALE_X];
    }

    /** Two fingers on the view, moved from one distance apart to another. */
    static void pinch(View v, float from, float to) {
        long t = SystemClock.uptimeMillis();
        touch(v, t, MotionEvent.ACTION_DOWN, 1, from);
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
            coords[i].x = 500 + (i == 0 ? -span : span) / 2;
            coords[i].y = 500;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        MotionEvent e = MotionEvent.obtain(t, t, action, fingers, props, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
        v.onTouchEvent(e);
        e.recycle();
    }
}
