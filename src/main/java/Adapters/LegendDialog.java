/*
 * Builds a legend dialog at runtime. InitDatas turns parallel lists of captions and drawable ids
 * into legend_item rows stacked vertically, adds a close button below them, and installs the
 * result as the dialog's content.
 */
package Adapters;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.dornebex.albusmobile.R;

import java.util.ArrayList;

public class LegendDialog extends Dialog implements android.view.View.OnClickListener {

    public LegendDialog(Context context) {
        super(context);
    }

    public void InitDatas(ArrayList<String> texts, ArrayList<Integer> images){
        // When the lists differ in length, the mismatch is logged and the method returns before
        // building anything, so this call sets no content.
        if(texts.size() != images.size()) {
            Log.d("Erreur", "Les deux listes doivent avoir le même nombre d'éléments");
            return;
        }

        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // texts.get(i) is paired with images.get(i), and each image entry is a drawable resource
        // id.
        for(int i = 0; i < texts.size(); i++){
            LinearLayout legendItem = (LinearLayout) inflater.inflate(R.layout.legend_item, null);
            ((TextView)legendItem.findViewById(R.id.legendItemText)).setText(texts.get(i));
            ((ImageView)legendItem.findViewById(R.id.legendItemImage)).setImageResource(images.get(i));
            content.addView(legendItem);
        }

        Button btnClose = new Button(getContext());
        btnClose.setText("Fermer");
        // The dialog is its own click listener, and its onClick dismisses it.
        btnClose.setOnClickListener(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The margins are in pixels: 10 at the sides and bottom, 30 above the button.
        params.setMargins(10, 30, 10, 10);
        content.addView(btnClose, params);

        this.setTitle("Légende");
        this.setCancelable(true);
        // The dialog can also be closed with the back key or by touching outside it.
        this.setCanceledOnTouchOutside(true);
        this.setContentView(content);
    }

    @Override
    public void onClick(View view) {
        this.dismiss();
    }
}
