/*
 * Computes the volume in ml of a liquid drug to give, from a prescribed dose and a concentration
 * entered as two parts (amount per volume). onCreate binds the three input fields and the result
 * view. onBtCalculateClicked parses the inputs, rejects any that are missing or invalid, and
 * writes either a message or the rounded result into the same text view.
 */
package fr.dornebex.albusmobile;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class ToolDosageLiquideActivity extends ActivityBase {
    private EditText txtDosePrescrite;
    private EditText txtConcentrationPart1;
    private EditText txtConcentrationPart2;
    private TextView txtResult;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.tooldosageliquideactivity_layout);

        txtDosePrescrite = (EditText) this.findViewById(R.id.toolDosageLiquideTxtDosePrescrite);
        txtConcentrationPart1 = (EditText) this.findViewById(R.id.toolDosageLiquideTxtConcentrationPart1);
        txtConcentrationPart2 = (EditText) this.findViewById(R.id.toolDosageLiquideTxtConcentrationPart2);
        txtResult = (TextView) this.findViewById(R.id.toolDosageLiquideTxtResult);
    }

    @Override
    protected void onRelogin() {
    }

    public void onBtCalculateClicked(View v){
        HideKeyBoard(txtConcentrationPart1);
        double dosePrescrite;
        double concentrationPart1;
        double concentrationPart2;


        // Fields are parsed in order, and the first one that fails stops the calculation with its
        // own message. An empty field also throws NumberFormatException, so it is reported the
        // same way.
        try {
            dosePrescrite = Double.parseDouble(txtDosePrescrite.getText().toString());
        }catch(NumberFormatException ex){
            txtResult.setText("Il faut saisir la dose prescrite");
            return;
        }

        try {
            concentrationPart1 = Double.parseDouble(txtConcentrationPart1.getText().toString());
        }catch(NumberFormatException ex){
            txtResult.setText("Il faut saisir la premi\u00E8re partie de la concentration");
            return;
        }

        try {
            concentrationPart2 = Double.parseDouble(txtConcentrationPart2.getText().toString());
        }catch(NumberFormatException ex){
            txtResult.setText("Il faut saisir la deuxi\u00E8me partie de la concentration");
            return;
        }

        // Only the left part is a divisor, so only it is checked. Double division by zero would
        // not throw; it would display Infinity or NaN.
        if(concentrationPart1 == 0){
            txtResult.setText("La partie gauche de la concentration doit \u00EAtre diff\u00E9rente de 0");
            return;
        }

        // Volume is dose × part2 / part1: 500 prescribed at 250 per 5 ml gives 500 / 250 = 2, then
        // 2 × 5 = 10 ml.
        double dose = dosePrescrite/concentrationPart1;
        dose *= concentrationPart2;
        // Scaling by 10, rint, then dividing by 10 keeps one decimal. rint sends halves to the
        // even integer, so 12.25 gives 122.5, then 122, then 12.2.
        dose *= 10;
        dose = Math.rint(dose);
        dose /= 10;

        txtResult.setText("Dose \u00E0 administrer : " + dose + " ml");
    }
}
