/*
 * Gives every Robolectric job test the same fresh start and a user's hands on the app. Before each
 * test it clears static app state that would otherwise leak between tests in one JVM, starts a new
 * StubServer and points Helper at its url. After each test it waits for any photo upload to end,
 * then stops the server. The helpers drive screens as a user does: launch resolves the manifest's
 * launcher, next builds whatever activity was started last, and click, type, pick and press act on
 * views and dialogs. Nearly every helper ends in waitIdle, so a test can assert on the screen as
 * soon as a call returns.
 */
package fr.dornebex.albusmobile;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import Adapters.DescriptionValuePair;
import fr.dornebex.albusmobile.Helpers.AppContext;
import fr.dornebex.albusmobile.Helpers.Helper;
import server.StubServer;

/**
 * Base of the job tests: a fresh server stand-in per test, the app pointed at it through
 * Helper.setServerAddress, and the steps a user takes from the launcher activity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {
    /**
     * Created fresh in startServer and stopped in stopServer; subclasses seed accounts, cabinets
     * and reference rows on it before they launch any screen.
     */
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        // Clears Helper's private static waitingIndicator through reflection; if that field is
        // renamed, every test here fails with NoSuchFieldException before it starts.
        Field waiting = Helper.class.getDeclaredField("waitingIndicator");
        waiting.setAccessible(true);
        waiting.set(null, null);
        // Static fields outlive a test in the same JVM, so each one is put back to null or reset
        // before the server starts.
        ActivityBase.IsRelogin = null;
        HomeActivity.AgendaDate = null;
        Models.WebServiceCaller.ResetInstance();
        // Hand-offs that the list screens clear only in onDestroy, which a test never reaches.
        CustomersActivity.CustomerModelToEdit = null;
        PrescripteursActivity.PrescripteurModelToEdit = null;
        // The server must be running before setServerAddress, which takes its url, so every test
        // talks only to its own instance.
        server = StubServer.start();
        Helper.setServerAddress(server.url());
    }

    @After
    public void stopServer() {
        // A photo still on its way ends against this server, not in the next test.
        waitUntil(() -> AppContext.getAppContext().getPhotoSender() == null || !AppContext.getAppContext().getPhotoSender().getIsSending());
        // Because the wait above runs first, a test that leaves a photo sending for more than 15
        // seconds fails with "timed out" here rather than in its own body.
        server.stop();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds: server calls answer from real background threads. */
    protected static void waitUntil(BooleanSupplier condition) {
        // Each call has a 15 second budget; each pass idles the main looper, reads the condition
        // and sleeps 10 ms, so a condition that becomes true after 40 ms of background work is
        // seen after about four sleeps.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idling first runs the callbacks that background threads posted to the main thread,
            // so the condition is read after they have acted.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            // fail throws AssertionError, so the loop never runs past the deadline.
            if (System.currentTimeMillis() > end)
                fail("timed out");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt is rethrown unchecked so that callers need no throws clause.
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits until no "please wait" spinner shows. */
    protected static void waitIdle() {
        waitUntil(() -> {
            // Only the latest dialog is looked at: a spinner under a newer alert counts as idle.
            Dialog d = ShadowDialog.getLatestDialog();
            // With no dialog at all, null is not a ProgressDialog, so the condition also holds.
            return !(d instanceof ProgressDialog) || !d.isShowing();
        });
    }

    protected static AlertDialog alert() {
        // Waiting first lets a pending server answer put up its alert; the result is null when no
        // alert has been shown yet.
        waitIdle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static String alertMessage() {
        AlertDialog d = alert();
        // Null when there is no alert, so a test can assertNull on it.
        return d == null ? null : shadowOf(d).getMessage().toString();
    }

    /** Presses a button of the dialog on screen (DialogInterface.BUTTON_POSITIVE...). */
    protected static void answer(int button) {
        press(alert(), button);
    }

    /** The launcher activity of the manifest, started as Android starts it. */
    protected static Activity launch() throws Exception {
        // Builds the same intent Android uses at start, limited to this package, and asks the
        // package manager which activity answers it, so the test follows the manifest instead of
        // naming a class.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context().getPackageName());
        String name = context().getPackageManager().resolveActivity(main, 0).activityInfo.name;
        // setup drives the activity through create, start and resume until it is visible; the
        // launch intent is passed so getIntent sees what a real launch gives.
        Activity a = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), main).setup().get();
        waitIdle();
        return a;
    }

    /** Starts the activity that the given one started last, once it has. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from) throws Exception {
        Intent[] found = new Intent[1];
        // The one-element array lets the lambda keep the intent it read; getNextStartedActivity
        // takes it off the queue, so each start is returned only once.
        waitUntil(() -> (found[0] = shadowOf(from).getNextStartedActivity()) != null);
        // Robolectric only records the start, so the activity is built here from the recorded
        // intent's component; that intent must name its class explicitly.
        Class<? extends Activity> c = Class.forName(found[0].getComponent().getClassName()).asSubclass(Activity.class);
        // The unchecked cast lets callers assign the result to their own type; a wrong screen
        // shows up only as ClassCastException at the caller.
        T a = (T) Robolectric.buildActivity(c, found[0]).setup().get();
        waitIdle();
        return a;
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The visible view that shows this text (links and buttons that have no id). */
    protected static View withText(Activity a, String text) {
        // The search starts at the activity's decor view, so views inside dialogs are never found
        // here.
        View found = withText(a.getWindow().getDecorView(), text);
        if (found == null)
            fail("no view shows " + text);
        return found;
    }

    private static View withText(View v, String text) {
        // A hidden view hides its whole subtree, so GONE or INVISIBLE containers are skipped
        // together with all their children.
        if (v.getVisibility() != View.VISIBLE)
            return null;
        // contentEquals compares the characters of the shown CharSequence, plain or spanned, and
        // the whole text must match, not a part of it.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()))
            return v;
        // Depth-first in child order, so when several views show the same text the first one in
        // layout order wins.
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    protected static void click(Activity a, String text) {
        // performClick runs the listener at once on this thread; waitIdle then covers any server
        // call it started.
        withText(a, text).performClick();
        waitIdle();
    }

    /** Taps the row at this position of the list. */
    protected static void pick(Activity a, int listId, int position) {
        ListView list = a.findViewById(listId);
        // getView builds a new row rather than the one on screen; performItemClick hands it to the
        // listener along with the position and id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        waitIdle();
    }

    /** The device has a network, or none. */
    protected static void online(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Connected gives Robolectric an active Wi-Fi network; false sets null, so
        // getActiveNetworkInfo reports none.
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        waitIdle();
    }

    /** Presses a button of a dialog (DialogInterface.BUTTON_POSITIVE...) and lets it act. */
    protected static void press(AlertDialog dialog, int which) {
        // getButton is null until the dialog has been shown, so the dialog must already be on
        // screen.
        dialog.getButton(which).performClick();
        waitIdle();
    }

    /** Sets the date of the date picker shown last (month 1-12) and presses its OK. */
    protected static void pickDate(int year, int month, int day) {
        // The latest dialog must be the date picker; any other dialog fails this cast.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months run from 0 to 11, hence month - 1: month 12 becomes 11.
        picker.updateDate(year, month - 1, day);
        press(picker, DialogInterface.BUTTON_POSITIVE);
    }

    /** Taps the row of a detail screen whose label is the given one (Person.ADDRESS1, Person.TELFIX...). */
    protected static void tapRow(Activity a, String label) {
        // Breadth-first over the whole view tree, hidden views included, unlike withText.
        ArrayDeque<View> views = new ArrayDeque<>(List.of(a.getWindow().getDecorView()));
        while (!views.isEmpty()) {
            View v = views.poll();
            // Labels are compared with ==, so the caller must pass the very String instance the
            // screen stored, such as the Person constants; an equal string built elsewhere is not
            // found.
            if (v.getTag() instanceof DescriptionValuePair && ((DescriptionValuePair) v.getTag()).getDescription() == label) {
                v.performClick();
                waitIdle();
                return;
            }
            // Only a ViewGroup queues children; for any other view the loop condition is false at
            // once.
            for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
                views.add(((ViewGroup) v).getChildAt(i));
        }
        fail("no row " + label);
    }

    /** The rows of a list, each as the texts of the given views joined by "|" (a hidden one as ""). */
    protected static List<String> rows(ListView list, int... ids) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are built by the adapter rather than read from the screen, so rows scrolled out
            // of view are listed too.
            View row = list.getAdapter().getView(i, null, list);
            List<String> texts = new ArrayList<>();
            for (int id : ids) {
                TextView t = row.findViewById(id);
                // A hidden view gives "", so each row keeps one slot per id: with header and hour
                // hidden, a row reads "|name|".
                texts.add(t.getVisibility() == View.VISIBLE ? t.getText().toString() : "");
            }
            rows.add(String.join("|", texts));
        }
        return rows;
    }

    /** Signs in from the launcher with the login and password, and returns Home. */
    protected static HomeActivity signIn(String login, String password) throws Exception {
        Activity login1 = launch();
        type(login1, R.id.LoginAct_txtUserName, login);
        type(login1, R.id.LoginAct_txtPassword, password);
        click(login1, R.id.btConnect);
        // The login opens the cabinet chooser first; whatever the chooser then starts is returned
        // as HomeActivity, and the cast fails if another screen opens.
        Activity cabinets = next(login1);
        return next(cabinets);
    }
}
