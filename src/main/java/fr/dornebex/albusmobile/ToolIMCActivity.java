/*
 * Computes body mass index from height in centimetres and weight, and labels it with a corpulence
 * band. onBtCalculateClicked parses both fields and rejects missing or zero values. It converts
 * height to metres, classifies the unrounded index, then shows it rounded to two decimals next to
 * its band.
 */
package fr.dornebex.albusmobile;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class ToolIMCActivity extends ActivityBase {
    private EditText txtTaille;
    private EditText txtPoid;
    private TextView txtResult;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.toolimcactivity_layout);

        txtTaille = (EditText) this.findViewById(R.id.toolImcTxtTaille);
        txtPoid = (EditText) this.findViewById(R.id.toolImcTxtPoids);
        txtResult = (TextView) this.findViewById(R.id.toolImcTxtResult);
    }

    @Override
    protected void onRelogin() {
    }

    public void onBtCalculateClicked(View v){
        HideKeyBoard(txtTaille);
        double taille;
        double poids;

        try {
            taille = Double.parseDouble(txtTaille.getText().toString());
        }catch(NumberFormatException ex){
            txtResult.setText("Il faut saisir la taille");
            return;
        }

        try {
            poids = Double.parseDouble(txtPoid.getText().toString());
        }catch(NumberFormatException ex){
            txtResult.setText("Il faut saisir le poids");
            return;
        }

        // A zero height would make the division below meaningless. Both checks compare with
        // exactly 0.
        if(taille == 0){
            txtResult.setText("La taille doit \u00EAtre sup\u00E9rieur \u00E0 0");
            return;
        }

        if(poids == 0){
            txtResult.setText("Le poids doit \u00EAtre sup\u00E9rieur \u00E0 0");
            return;
        }

        // Height is converted from cm to m: 175 becomes 1.75. Then 70 / (1.75 × 1.75 = 3.0625) =
        // 22.857, which falls in "Corpulence normale" and is shown as 22.86.
        taille /= 100;
        double imc = poids/(taille*taille);
        String interpret = "";

        // Each band is half-open, from its lower bound up to but not including its upper one, so
        // exactly 25 is "Surpoids". Anything at 40 or above reaches the last branch. The band uses
        // the unrounded index, so 24.999 is displayed as 25.0 but labelled "Corpulence normale".
        if(imc < 16.5){
            interpret = "Dénutrition";
        }else if(imc >= 16.5 && imc < 18.5){
            interpret = "Maigreur";
        }else if(imc >= 18.5 && imc < 25){
            interpret = "Corpulence normale";
        }else if(imc >= 25 && imc < 30){
            interpret = "Surpoids";
        }else if(imc >= 30 && imc < 35){
            interpret = "Obésité modérée";
        }else if(imc >= 35 && imc < 40){
            interpret = "Obésité sévère";
        }else{
            interpret = "Obésité morbide";
        }

        imc *= 100;
        imc = Math.rint(imc);
        imc /= 100;

        txtResult.setText("IMC : " + imc + "    " + interpret);
    }
}
