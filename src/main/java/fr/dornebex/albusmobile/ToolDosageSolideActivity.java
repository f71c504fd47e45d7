/*
 * Computes how many solid units to give, from a prescribed quantity and the quantity in one unit.
 * A radio group picks µg, mg or g, but the choice only changes the unit labels beside both inputs.
 * Both values share that unit, so their ratio does not depend on it. onCreate binds the views and
 * registers this activity as the group's listener. onBtCalculateClicked parses, divides and rounds
 * to one decimal.
 */
package fr.dornebex.albusmobile;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

public class ToolDosageSolideActivity extends ActivityBase implements RadioGroup.OnCheckedChangeListener {
    private RadioGroup rdUnite;
    private EditText txtQttPrescrite;
    private TextView txtQttPrescriteUnite;
    private EditText txtQttDansSolide;
    private TextView txtQttDansSolideUnite;
    private TextView txtResult;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.tooldosagesolideactivity_layout);

        rdUnite = (RadioGroup) this.findViewById(R.id.toolDosageSolideRdUnite);
        rdUnite.setOnCheckedChangeListener(this);

        txtQttPrescrite = (EditText) this.findViewById(R.id.toolDosageSolideTxtQttPrescrite);
        txtQttPrescriteUnite = (TextView) this.findViewById(R.id.toolDosageSolideTxtUniteQttPrescrite);
        txtQttDansSolide = (EditText) this.findViewById(R.id.toolDosageSolideTxtQttDansSolide);
        txtQttDansSolideUnite = (TextView) this.findViewById(R.id.toolDosageSolideTxtUniteQttDansSolide);
        txtResult = (TextView) this.findViewById(R.id.toolDosageSolideTxtResult);
    }

    @Override
    protected void onRelogin() {
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if(checkedId == R.id.toolDosageSolideRdMicroG){
            txtQttDansSolideUnite.setText("\u00b5g");
            txtQttPrescriteUnite.setText("\u00b5g");
        }else if(checkedId == R.id.toolDosageSolideRdMiliG){
            txtQttDansSolideUnite.setText("mg");
            txtQttPrescriteUnite.setText("mg");
        }else if(checkedId == R.id.toolDosageSolideRdG){
            txtQttDansSolideUnite.setText("g");
            txtQttPrescriteUnite.setText("g");
        }

        HideKeyBoard(txtQttDansSolide);
    }

    public void onBtCalculateClicked(View v){
        HideKeyBoard(txtQttDansSolide);
        double dosePrescrite;
        double dansSolide;

        try {
            dosePrescrite = Double.parseDouble(txtQttPrescrite.getText().toString());
        }catch(NumberFormatException ex){
            txtResult.setText("Il faut saisir la quantit\u00e9 prescrite");
            return;
        }

        try {
            dansSolide = Double.parseDouble(txtQttDansSolide.getText().toString());
        }catch(NumberFormatException ex){
            txtResult.setText("Il faut saisir la quantit\u00e9 disponible");
            return;
        }

        // A zero quantity per unit would be the divisor, so it gets the same message as a missing
        // value.
        if(dansSolide == 0){
            txtResult.setText("Il faut saisir la quantit\u00e9 disponible");
            return;
        }

        // For example, 750 prescribed with 500 per unit gives 1.5, then 15 after scaling, rint
        // keeps 15, and the result is 1.5 units.
        double dose = dosePrescrite/dansSolide;
        dose *= 10;
        dose = Math.rint(dose);
        dose /= 10;

        // The plural wording is used only for counts strictly above 1, so exactly 1.0 and
        // fractions stay singular.
        if(dose > 1){
            txtResult.setText("Solides \u00E0 administrer : " + dose);
        }else{
            txtResult.setText("Solide \u00E0 administrer : " + dose);
        }
    }
}
