/*
 * Exercises the care-info toolbox from Home: the one-time disclaimer, the tools menu, and the
 * device and drug tools, whose lists come from reference JSON loaded into the test server.
 * DEVICES_ROW and DRUGS_ROW are menu positions that only hold when ALL_TOOLS is enabled. Reading
 * and tapping go through the ToolboxTestBase helpers. Tests that shift the Joda clock rely on the
 * @After step to restore it, while the network state is put back inside the test that changes it.
 */
package fr.dornebex.albusmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.StringReader;
import java.util.List;

import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

public class ToolboxJobsTest extends ToolboxTestBase {
    /**
     * Two devices need an informed doctor and two do not, so each tab of the devices screen shows
     * exactly two rows.
     */
    static final String DEVICES = """
            {"DispMedic": [{"Name": "Bas de contention", "NeedInformedDoctor": true},
              {"Name": "Compresses stériles", "NeedInformedDoctor": false},
              {"Name": "Pansements", "NeedInformedDoctor": false},
              {"Name": "Sondes urinaires", "NeedInformedDoctor": true}]}""";
    /**
     * Each generic has two brands, which gives six rows: a "G" row for each generic, followed by
     * its "C" rows.
     */
    static final String DRUGS = """
            {"Ansm": [{"Generique": "IBUPROFENE", "Commercials": ["ADVIL", "NUROFEN"]},
              {"Generique": "PARACETAMOL", "Commercials": ["DAFALGAN", "DOLIPRANE"]}]}""";
    /**
     * These match the screens array below, where index 11 opens the equivalence tool and index 12
     * the devices tool.
     */
    static final int DRUGS_ROW = 11, DEVICES_ROW = 12;

    @After
    public void resetClock() {
        DateTimeUtils.setCurrentMillisSystem();
    }

    @Test
    public void disclaimerOnceThenMenuAndDisabledTool() throws Exception {
        // This is ALL_TOOLS without its last entry. The menu still shows 13 rows, but DEVICES_ROW
        // answers with the disabled-tool alert instead of opening a screen.
        HomeActivity home = home("1;2;3;5;6;8;9;10;11;12;13;14");
        click(home, R.id.homeAct_InfosSoinsButton);
        Activity disclaimer = next(home);
        assertTrue(disclaimer instanceof ToolboxDisclaimerActivity);
        click(disclaimer, "J'accepte");
        // Accepting finishes the disclaimer, so it does not stay on the back stack.
        assertTrue(disclaimer.isFinishing());
        ToolboxMenuActivity menu = next(disclaimer);
        assertEquals(13, menu.<ListView>findViewById(R.id.ToolBoxMenuActivityListView).getCount());
        tapRow(menu, R.id.ToolBoxMenuActivityListView, DEVICES_ROW);
        assertEquals("Cet outil a été désactivé par " + menu.getString(R.string.companyName), alertMessage());
        assertEquals("Outil désactivé", shadowOf(alert()).getTitle());
        assertNull(shadowOf(menu).getNextStartedActivity());
        assertTrue(tool(menu, 0) instanceof ToolDebitPerfIVActivity);
        // The second visit goes straight to the menu, so the acceptance has been remembered.
        click(home, R.id.homeAct_InfosSoinsButton);
        assertTrue(next(home) instanceof ToolboxMenuActivity);
    }

    @Test
    public void eachMenuRowOpensItsScreenAndTheNormalsShowTheirTables() throws Exception {
        ToolboxMenuActivity menu = toolbox(home(ALL_TOOLS));
        // The order must follow the menu rows: row i must start screens[i].
        Class<?>[] screens = {ToolDebitPerfIVActivity.class, ToolDosageSolideActivity.class, ToolDosageLiquideActivity.class,
                ToolDebitPompePerfActivity.class, ToolGlycemieActivity.class, ToolIMCActivity.class, ToolBradenEtapeActivity.class,
                ToolNormaleSanguinesActivity.class, ToolNormaleLeucocytairesActivity.class, TarifsActivity.class,
                DicoVocalHomeActivity.class, ToolMedicEquivalenceActivity.class, ToolDispMedicActivity.class};
        for (int i = 0; i < screens.length; i++) {
            tapRow(menu, R.id.ToolBoxMenuActivityListView, i);
            // getNextStartedActivity removes each intent as it reads it, so every loop turn sees
            // only the intent from its own tap.
            assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }
        // Rows 7 and 8 are the two normals screens. The path into content follows their layout,
        // where the table image is the second child of the first group.
        for (int row : new int[]{7, 8}) {
            ViewGroup content = (ViewGroup) ((ViewGroup) tool(menu, row).findViewById(android.R.id.content)).getChildAt(0);
            assertNotNull(((ImageView) ((ViewGroup) content.getChildAt(0)).getChildAt(1)).getDrawable());
        }
    }

    @Test
    public void prescribableDevicesTabsSearchAndInformation() throws Exception {
        server.loadReference(new StringReader(DEVICES));
        ToolDispMedicActivity devices = tool(toolbox(home(ALL_TOOLS)), DEVICES_ROW);
        // The first opening shows an intro dialog whose view is a TextView; its negative button
        // closes it.
        assertTrue(((TextView) shadowOf(shownAlert()).getView()).getText().toString().startsWith("Voici la liste"));
        shownAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The default tab lists the devices that do not need an informed doctor.
        assertEquals(List.of("Compresses stériles", "Pansements"), devices(devices));
        click(devices, R.id.dispMedicLayoutInformerMedecinButton);
        assertEquals(List.of("Bas de contention", "Sondes urinaires"), devices(devices));
        click(devices, R.id.btInfo);
        // The info text depends on the tab: "quatre conditions" for the informed-doctor tab and
        // "trois conditions" for the base tab.
        assertTrue(shadowOf(shownAlert()).getMessage().toString().contains("quatre conditions"));
        shownAlert().dismiss();
        click(devices, R.id.dispMedicLayoutConditionsBaseButton);
        assertEquals(List.of("Compresses stériles", "Pansements"), devices(devices));
        // The search ignores case and accents: "STERILE" matches "Compresses stériles".
        type(devices, R.id.dispMedicTextSearch, "STERILE");
        assertEquals(List.of("Compresses stériles"), devices(devices));
        click(devices, R.id.btInfo);
        assertTrue(shadowOf(shownAlert()).getMessage().toString().contains("trois conditions"));
    }

    @Test
    public void drugEquivalenceOfAGenericOrABrand() throws Exception {
        server.loadReference(new StringReader(DRUGS));
        ToolMedicEquivalenceActivity drugs = tool(toolbox(home(ALL_TOOLS)), DRUGS_ROW);
        assertEquals(List.of("G - IBUPROFENE", "C - ADVIL", "C - NUROFEN", "G - PARACETAMOL", "C - DAFALGAN", "C - DOLIPRANE"),
                drugs(drugs));
        type(drugs, R.id.patientsActTextSearch, "nurofen");
        // A brand match shows only that brand's row, without its generic.
        assertEquals(List.of("C - NUROFEN"), drugs(drugs));
        tapRow(drugs, R.id.patientsActivityListView, 0);
        Activity item = next(drugs);
        assertEquals("IBUPROFENE", text(item, R.id.ToolMedicEquivalenceItem_txtNomGenerique));
        // The item screen lists every brand of the generic, one per line, not only the brand that
        // was tapped.
        assertEquals("ADVIL\nNUROFEN", text(item, R.id.ToolMedicEquivalenceItem_txtNomsCommerciaux));
        // "Paracétamol" with its accent still finds "PARACETAMOL".
        type(drugs, R.id.patientsActTextSearch, "Paracétamol");
        tapRow(drugs, R.id.patientsActivityListView, 0);
        item = next(drugs);
        assertEquals("PARACETAMOL", text(item, R.id.ToolMedicEquivalenceItem_txtNomGenerique));
        assertEquals("DAFALGAN\nDOLIPRANE", text(item, R.id.ToolMedicEquivalenceItem_txtNomsCommerciaux));
    }

    @Test
    public void devicesAndDrugsAreKeptThirtyDaysAndServeOffline() throws Exception {
        server.loadReference(new StringReader(DEVICES));
        server.loadReference(new StringReader(DRUGS));
        ToolboxMenuActivity menu = toolbox(home(ALL_TOOLS));
        // The first opening of each tool downloads its list and caches it. The devices tool also
        // needs its intro dialog closed.
        tool(menu, DEVICES_ROW);
        shownAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        tool(menu, DRUGS_ROW);
        // The assertions below show that this adds to the server's data: one more base-tab device,
        // and one generic with one brand.
        server.loadReference(new StringReader("""
                {"DispMedic": [{"Name": "Attelles", "NeedInformedDoctor": false}],
                 "Ansm": [{"Generique": "AMOXICILLINE", "Commercials": ["CLAMOXYL"]}]}"""));
        // At day 29 the cached lists are still used: no intro dialog, and still 2 device rows and
        // 6 drug rows, ignoring the new server data.
        DateTimeUtils.setCurrentMillisOffset(29L * 24 * 3600 * 1000);
        ToolDispMedicActivity devices = tool(menu, DEVICES_ROW);
        assertNull(shownAlert());
        assertEquals(2, devices(devices).size());
        assertEquals(6, drugs(tool(menu, DRUGS_ROW)).size());
        // At exactly day 30, with no network, the expired cache is still served.
        DateTimeUtils.setCurrentMillisOffset(30L * 24 * 3600 * 1000);
        ConnectivityManager network = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        assertEquals(2, devices(tool(menu, DEVICES_ROW)).size());
        assertEquals(6, drugs(tool(menu, DRUGS_ROW)).size());
        shadowOf(network).setActiveNetworkInfo(online);
        // Back online at day 30, both lists refresh: three base-tab devices, and the new generic
        // and brand appear at positions 6 and 7.
        assertEquals(3, devices(tool(menu, DEVICES_ROW)).size());
        assertEquals(List.of("G - AMOXICILLINE", "C - CLAMOXYL"), drugs(tool(menu, DRUGS_ROW)).subList(6, 8));
    }

    private static List<String> devices(Activity a) {
        return rows(a, R.id.dispMedicListView, R.id.sentenceItemText);
    }

    private static List<String> drugs(Activity a) {
        return rows(a, R.id.patientsActivityListView, R.id.sentenceItemText);
    }

    @Test
    public void devicesOfflineBeforeAnyDownloadAskForTheConnection() throws Exception {
        ToolboxMenuActivity menu = toolbox(home(ALL_TOOLS));
        // Offline before anything has been cached, there is nothing to show, so an alert asks for
        // a connection and the list stays empty.
        online(false);
        ToolDispMedicActivity devices = tool(menu, DEVICES_ROW);
        assertEquals("Votre appareil doit être connecté à Internet pour pouvoir utiliser cette fonction", alertMessage());
        assertEquals(List.of(), devices(devices));
    }

    /** A medicament's screen, recreated by the system once its hand-off is gone, closes instead of crashing. */
    @Test
    public void medicamentRecreatedWithoutItsHandOffCloses() {
        // setup with an empty Bundle recreates the screen from saved state but with none of the
        // extras it is normally given.
        assertTrue(Robolectric.buildActivity(ToolMedicEquivalenceItemActivity.class).setup(new Bundle()).get().isFinishing());
    }
}
