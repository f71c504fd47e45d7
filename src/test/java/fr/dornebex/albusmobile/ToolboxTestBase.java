/*
 * Holds the shared steps for the toolbox tests, which all start from a signed-in Home and move on
 * through the tools menu. The tall h1200dp screen set by @Config keeps every menu and result row
 * laid out as a child view, which rows and tapRow both depend on, since they read children rather
 * than the adapter. shownAlert finds the dialog on top by scanning Robolectric's list of shown
 * dialogs from newest to oldest.
 */
package fr.dornebex.albusmobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import server.StubServer;

/** Steps of the care-info toolbox and voice dictionary tests: sign in, open the menu, tap rows and buttons. */
@Config(qualifiers = "h1200dp")
abstract class ToolboxTestBase extends JobTestBase {
    /**
     * These are the tool ids enabled for the account; home passes the string to the account
     * unchanged.
     */
    static final String ALL_TOOLS = "1;2;3;5;6;8;9;10;11;12;13;14;15";

    /** Signs in a free (LoginType 1) account that may use the given tools, closes Home's first advice, returns Home. */
    protected HomeActivity home(String enabledTools) throws Exception {
        StubServer.Account account = server.addAccount("ide@exemple.fr", "secret", 1, true);
        account.enabledTools = enabledTools;
        server.addCabinet(account, "CAB1", "Cabinet des Lilas");
        HomeActivity home = signIn("ide@exemple.fr", "secret");
        // Home opens an advice dialog after this sign-in. If none were shown, shownAlert would
        // return null and this line would throw.
        shownAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return home;
    }

    /** Home's care-info button, accepting the disclaimer when it shows, up to the tools menu. */
    protected static ToolboxMenuActivity toolbox(HomeActivity home) throws Exception {
        click(home, R.id.homeAct_InfosSoinsButton);
        Activity next = next(home);
        // The disclaimer only appears until it is accepted, and this check lets the helper also
        // work on later visits.
        if (next instanceof ToolboxDisclaimerActivity) {
            click(next, "J'accepte");
            next = next(next);
        }
        return (ToolboxMenuActivity) next;
    }

    /** Opens the tool of the menu's row. */
    protected static <T extends Activity> T tool(ToolboxMenuActivity menu, int row) throws Exception {
        tapRow(menu, R.id.ToolBoxMenuActivityListView, row);
        return next(menu);
    }

    /** Scrolls the row into view and taps it. */
    protected static void tapRow(Activity a, int listId, int position) {
        ListView lv = a.findViewById(listId);
        // setSelection scrolls the row into the laid-out children, and the idle lets layout finish
        // before getChildAt runs. The child index is relative to the first visible row: position
        // 12 with first visible 3 is child 9.
        lv.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        lv.performItemClick(lv.getChildAt(position - lv.getFirstVisiblePosition()), position, lv.getItemIdAtPosition(position));
        waitIdle();
    }

    /** The texts of the list's shown rows, read from each row's view textId. */
    protected static List<String> rows(Activity a, int listId, int textId) {
        // Lets filtering triggered by typed text reach the list before the rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView lv = a.findViewById(listId);
        List<String> out = new ArrayList<>();
        // Only laid-out children are read, so rows scrolled off the screen are not returned.
        for (int i = 0; i < lv.getChildCount(); i++)
            out.add(((TextView) lv.getChildAt(i).findViewById(textId)).getText().toString());
        return out;
    }

    /** The dialog the user sees now, spinners left aside. */
    protected static AlertDialog shownAlert() {
        waitIdle();
        List<Dialog> all = ShadowDialog.getShownDialogs();
        // The scan runs from newest to oldest so the latest dialog wins. ProgressDialog is
        // excluded because it is a subclass of AlertDialog. isShowing drops dialogs that were
        // dismissed but are still listed. The method returns null when nothing is showing.
        for (int i = all.size() - 1; i >= 0; i--)
            if (all.get(i) instanceof AlertDialog && !(all.get(i) instanceof ProgressDialog) && all.get(i).isShowing())
                return (AlertDialog) all.get(i);
        return null;
    }
}
