/*
 * Builds the shared fixture for document tests. A @Before step registers a fake media-store
 * provider, reports a camera and grants storage. paidHome seeds the stub server with an account, a
 * cabinet, patient C1 and treatment T1, then signs in. The static helpers drive the UI by tapping
 * dialogs, rows and texts, each ending in waitIdle. Screens are followed through started and next,
 * and children started for result hand their answer back through returnResult. shoot plays the
 * camera, mapping content Uris back to files through Media's shared map, which setUpDevice empties
 * before each test.
 */
package fr.dornebex.albusmobile;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.zenmevex.ordoscan.OrdoScanActivity;

import server.StubServer;

/** Steps shared by the document jobs: a paid account with a patient and a treatment, the patient picker, the camera. */
public abstract class DocumentsTestBase extends JobTestBase {
    /**
     * Both are set by paidHome. sent and serverDocument dereference cabinet, so they throw a
     * NullPointerException unless paidHome (or a subclass) set it first.
     */
    protected StubServer.Account account;
    protected StubServer.Cabinet cabinet;

    /** The device's media store: a file:// capture target is scanned into a content Uri, as on Android 11 and later. */
    public static class Media extends ContentProvider {
        /**
         * Static so that shoot, a static helper, can look a Uri back up. It outlives a single
         * test, hence the clear in setUpDevice.
         */
        static final Map<Uri, File> files = new HashMap<>();

        /**
         * Answers any method name the same way: arg is taken as a file path, and extras are
         * ignored.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // The id is derived from the map size, so the first call gives .../file/1 and the
            // second .../file/2; after a clear, numbering starts again at 1.
            Uri uri = Uri.parse("content://media/external/file/" + (files.size() + 1));
            files.put(uri, new File(arg));
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, uri);
            return out;
        }

        /**
         * The other operations are inert: queries return null and writes change nothing, so only
         * call has behaviour.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void setUpDevice() {
        // Cleared before registering so ids restart at 1 and a Uri from an earlier test cannot
        // resolve to that test's file.
        Media.files.clear();
        // Registers Media under the media store's authority, so calls made to that authority's
        // provider reach it.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        shadowOf(context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // Granted at install, as for any app that targets API 22.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** A paid (LoginType 0) account with the patients feature and IsGedReady; patient C1 with treatment T1. */
    protected HomeActivity paidHome() throws Exception {
        account = server.addAccount("ide@exemple.fr", "secret", 0, true);
        account.patients = true;
        account.gedReady = true;
        cabinet = server.addCabinet(account, "CAB1", "Cabinet des Lilas");
        cabinet.addCustomer("C1", "MARTIN", "Jeanne");
        cabinet.addTreatment("T1", "C1", null);
        // Signs in only after the server holds the data, so the new session sees the patient and
        // the treatment.
        return signIn("ide@exemple.fr", "secret");
    }

    /** Takes the device off the network, or puts it back on. */
    protected static void offline(boolean off) {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the shadow reports no connection; otherwise a connected
        // Wi-Fi network is installed.
        shadowOf(cm).setActiveNetworkInfo(off ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Taps the entry of the latest list dialog. */
    protected static void choose(int item) {
        // item counts from 0 in the dialog's list. waitIdle lets the click handlers, and any work
        // they post, run before the test goes on.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        waitIdle();
    }

    /** Taps a button of the latest dialog. */
    protected static void press(int which) {
        // which is a DialogInterface.BUTTON_ constant, as getButton expects.
        alert().getButton(which).performClick();
        waitIdle();
    }

    /** Types the text into the latest dialog's field and taps its positive button. */
    protected static void answer(String text) {
        AlertDialog d = alert();
        // With null text, find returns the first EditText in depth-first order, so a dialog with
        // two fields has only the first one filled.
        View field = find(d.getWindow().getDecorView(), null);
        assertTrue("no field in the dialog", field != null);
        ((EditText) field).setText(text);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitIdle();
    }

    /** Taps the first view that shows the text (or the row around it that takes the tap). */
    protected static void clickText(Activity a, String text) {
        View v = find(a.getWindow().getDecorView(), text);
        assertTrue("no view shows " + text, v != null);
        // Climbs from the matched view to the nearest ancestor with a click listener, such as a
        // row around a label. If none has one, the walk stops at the root, and the click reaches a
        // view with no listener.
        while (!v.hasOnClickListeners() && v.getParent() instanceof View)
            v = (View) v.getParent();
        v.performClick();
        waitIdle();
    }

    /**
     * Pre-order depth-first search: a view is tested before its children, and children left to
     * right, so the first match in layout order wins.
     */
    private static View find(View v, String text) {
        // Null text matches any EditText. Otherwise it matches any TextView, Buttons included,
        // whose text is exactly equal, case-sensitive.
        if (text == null ? v instanceof EditText : v instanceof TextView && text.equals(((TextView) v).getText().toString()))
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null)
                    return f;
            }
        return null;
    }

    /** Taps the row at the position of the list. */
    protected static void clickRow(Activity a, int listId, int position) {
        // Builds a fresh row from the adapter, with no recycled view, and passes position and id
        // to performItemClick. The item listener gets what a real tap would give, even for a row
        // not laid out.
        ListView lv = a.findViewById(listId);
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, lv.getItemIdAtPosition(position));
        waitIdle();
    }

    /** The text of a view in a row of a list. */
    protected static String rowText(Activity a, int listId, int position, int viewId) {
        ListView lv = a.findViewById(listId);
        // Reads a freshly built row, not the screen. A missing viewId throws a
        // NullPointerException, and a view that is not a TextView throws a ClassCastException.
        return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(viewId)).getText().toString();
    }

    /** Search screen started by the given one, "Rechercher", then the patient's row. */
    protected static void pickPatient(Activity from) throws Exception {
        Activity search = next(from);
        clickText(search, "Rechercher");
        Activity customers = next(search);
        // With paidHome's data, row 0 is C1, the only patient seeded.
        clickRow(customers, R.id.patientsActivityListView, 0);
    }

    /** The treatment list started by the given screen: taps a row (0 none, 1 T1) and hands the choice back. */
    protected static void treatment(Activity doc, int row) throws Exception {
        SelectTreatmentActivity treatments = next(doc);
        clickRow(treatments, R.id.patientsActivityListView, row);
        // The treatment list was started for result. Its answer reaches doc only once returnResult
        // delivers it.
        returnResult(doc, treatments);
    }

    /** OrdoScan started by the given screen: the camera, then validate; the result goes back. */
    protected static void scan(Activity parent) throws Exception {
        OrdoScanActivity scan = next(parent);
        // started waits for OrdoScan's capture intent before shoot answers it.
        shoot(scan, started(scan));
        click(scan, R.id.ordoscan_button_validate);
        // Validation finishes the screen asynchronously, so this wait must come before
        // returnResult, which asserts that the child is finishing.
        waitUntil(scan::isFinishing);
        returnResult(parent, scan);
    }

    /** Waits for the server to hold one document, and returns it. */
    protected StubServer.Document sent() {
        // Waits for exactly one document: a second one would keep the size off 1.
        // iterator().next() then returns the only value.
        waitUntil(() -> cabinet.documents.size() == 1);
        return cabinet.documents.values().iterator().next();
    }

    /** Patients, Rechercher, the patient's row: the patient's screen. */
    protected static Activity patient(HomeActivity home) throws Exception {
        click(home, R.id.homeAct_PatientsButton);
        Activity search = next(home);
        clickText(search, "Rechercher");
        Activity customers = next(search);
        clickRow(customers, R.id.patientsActivityListView, 0);
        // Returns the screen that the patient list opens for the chosen row.
        return next(customers);
    }

    /** Waits for the intent the activity started last. */
    protected static Intent started(Activity from) {
        // A one-slot array lets the lambda keep the intent it polled, since a lambda cannot assign
        // a local variable.
        Intent[] found = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each call consumes one launch;
        // asking again for the same launch waits for another one.
        waitUntil(() -> (found[0] = shadowOf(from).getNextStartedActivity()) != null);
        return found[0];
    }

    protected static String startedClass(Activity from) {
        // Throws a NullPointerException for an implicit intent, which has no component.
        return started(from).getComponent().getClassName();
    }

    /** Hands a finished child's result back to the activity that started it for result. */
    protected static void returnResult(Activity parent, Activity child) {
        // Refuses to deliver before the child has called finish, when its result code may not be
        // set yet.
        assertTrue(child.isFinishing());
        // child.getIntent() is the intent the parent launched. receiveResult looks it up among the
        // parent's launches for result to recover the request code.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        waitIdle();
    }

    /** Plays the camera: answers the capture intent by writing an image at its EXTRA_OUTPUT path. */
    protected static File shoot(Activity a, Intent capture) throws Exception {
        // Fails unless the intent is an image capture.
        assertTrue(MediaStore.ACTION_IMAGE_CAPTURE.equals(capture.getAction()));
        Uri target = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File out = Media.files.getOrDefault(target, new File(target.getPath()));
        writeImage(out);
        // Answers RESULT_OK with no data Intent, so the picture exists only in the file written
        // above.
        shadowOf(a).receiveResult(capture, Activity.RESULT_OK, null);
        waitIdle();
        return out;
    }

    protected static void writeImage(File out) throws Exception {
        // The mkdirs result is ignored, so a failure shows up as the FileOutputStream's exception.
        out.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) {
            os.write(image());
        }
    }

    /** A small JPEG picture, 30 by 40, light with a dark top-left corner. */
    protected static byte[] image() {
        // 30 wide by 40 high, 1200 pixels. The loops below paint the 100 pixels at x and y from 0
        // to 9.
        Bitmap b = Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.rgb(200, 180, 160));
        for (int x = 0; x < 10; x++)
            for (int y = 0; y < 10; y++)
                b.setPixel(x, y, Color.rgb(40, 30, 20));
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // JPEG at quality 90 of 100. The bytes are rebuilt on every call.
        b.compress(Bitmap.CompressFormat.JPEG, 90, os);
        return os.toByteArray();
    }

    /** A document the cabinet's server already holds, linked to a patient or a treatment. */
    protected StubServer.Document serverDocument(String id, int type, String linkId, String description) {
        // Skips any upload: the document goes straight into the cabinet's map under id, so a
        // repeated id replaces the earlier one. clientId is always C1, paidHome's patient.
        StubServer.Document d = new StubServer.Document();
        d.id = id;
        d.type = type;
        d.linkId = linkId;
        d.clientId = "C1";
        d.description = description;
        d.extension = ".jpg";
        d.date = "150320241030";
        d.bytes = image();
        cabinet.documents.put(id, d);
        return d;
    }

    /** Home's photo button, the patient, treatment T1, the camera and a description. */
    void takePhoto(HomeActivity home, String description) throws Exception {
        click(home, R.id.homeAct_TakePhotoButton);
        // Takes the first entry of the list dialog that the photo button opens.
        choose(0);
        pickPatient(home);
        SelectDocTypeActivity doc = next(home);
        treatment(doc, 1);
        // started waits for the capture intent that doc launches after the treatment comes back.
        shoot(doc, started(doc));
        // Fills the description dialog shown after the picture.
        answer(description);
        // Waits for the screen doc starts once the description is confirmed.
        next(doc);
    }
}
