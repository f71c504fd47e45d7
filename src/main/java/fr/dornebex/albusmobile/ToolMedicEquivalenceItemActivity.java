package fr.dornebex.albusmobile;

import Models.Objects.Medicament;

import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows one medicament's generic name and its commercial names.
 */
public class ToolMedicEquivalenceItemActivity extends ActivityBase {
    private Medicament medicamentToShow;

    public static Medicament MedicamentToShow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.toolmedicequivalenceitemactivity_layout);

        // The caller must set MedicamentToShow before starting this screen, and a missing value
        // fails at once. It is cleared after reading so a later launch cannot show a stale
        // medicament. A screen that the system recreates (after a configuration change the
        // manifest does not list, or in a restored process) has lost it, so it closes instead.
        if(MedicamentToShow == null){
            if(savedInstanceState == null)
                throw new NullPointerException("ToolMedicEquivalenceItemActivity.MedicamentToShow n'est pas d\u00e9finis");
            finish();
            return;
        }else{
            medicamentToShow = MedicamentToShow;
            MedicamentToShow = null;
        }

        final TextView txtNomGenerique = (TextView) this.findViewById(R.id.ToolMedicEquivalenceItem_txtNomGenerique);
        final TextView txtNomsCommerciaux = (TextView) this.findViewById(R.id.ToolMedicEquivalenceItem_txtNomsCommerciaux);

        txtNomGenerique.setText(medicamentToShow.getGeneriqueName());
        txtNomsCommerciaux.setText(medicamentToShow.getCommercialNamesWithReturn());
    }

    @Override
    protected void onRelogin() {

    }
}
