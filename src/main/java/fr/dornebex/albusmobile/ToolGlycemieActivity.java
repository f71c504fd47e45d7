/*
 * Converts a blood glucose value between g/l and mmol/l. Each radio button names the target unit,
 * so onCheckedChanged sets the input label to the opposite unit. onBtCalculateClicked reads the
 * checked button to pick the factor and unit, then rounds the result to two decimals.
 */
package fr.dornebex.albusmobile;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

public class ToolGlycemieActivity extends ActivityBase implements RadioGroup.OnCheckedChangeListener {
    private RadioGroup rdUnite;
    private EditText txtGlycemie;
    private TextView txtGlycemieUnit;
    private TextView txtResult;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.toolglycemieactivity_layout);

        rdUnite = (RadioGroup) this.findViewById(R.id.toolGlycemieRdGlycemieUnit);
        rdUnite.setOnCheckedChangeListener(this);

        txtGlycemie = (EditText) this.findViewById(R.id.toolGlycemieGlycemie);
        txtGlycemieUnit = (TextView) this.findViewById(R.id.toolGlycemieGlycemieUnit);
        txtResult = (TextView) this.findViewById(R.id.toolGlycemieResult);
    }

    @Override
    protected void onRelogin() {
    }

    /**
     * The mmol/l button means the input is in g/l, and the g/l button means the input is in
     * mmol/l.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if(checkedId == R.id.toolGlycemieRdGlycemieMMolL) {
            txtGlycemieUnit.setText("g/l");
        }else if(checkedId == R.id.toolGlycemieRdGlycemieGL){
            txtGlycemieUnit.setText("mmol/l");
        }

        HideKeyBoard(txtGlycemie);
    }

    public void onBtCalculateClicked(View v){
        HideKeyBoard(txtGlycemie);
        double glycemie;
        // These defaults are used when no button is checked: neither branch runs, and the result
        // shows 0.0 with no unit.
        double glycConverti=0;
        String uniteConverti="";

        try {
            glycemie = Double.parseDouble(txtGlycemie.getText().toString());
        }catch(NumberFormatException ex){
            txtResult.setText("Il faut saisir la glyc\u00e9mie \u00E0 convertir");
            return;
        }

        // For example, 1.2 g/l × 5.555 = 6.666. Scaling by 100 gives 666.6, rint gives 667, and
        // the result is 6.67 mmol/l.
        if(rdUnite.getCheckedRadioButtonId() == R.id.toolGlycemieRdGlycemieMMolL) {
            glycConverti = glycemie * 5.555;
            uniteConverti = "mmol/l";
        }else if(rdUnite.getCheckedRadioButtonId() == R.id.toolGlycemieRdGlycemieGL){
            glycConverti = glycemie * 0.18;
            uniteConverti = "g/l";
        }

        // Rounds to two decimals, with halves going to the even integer because of rint.
        glycConverti *= 100;
        glycConverti = Math.rint(glycConverti);
        glycConverti /= 100;

        txtResult.setText("Conversion : " + glycConverti + " " + uniteConverti);
    }
}
